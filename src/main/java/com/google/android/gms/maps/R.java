package com.google.android.gms.maps;

public final class R {

  private R() {
  }

  public static final class attr {
    public static final int ambientEnabled = 2130968620;
    public static final int backgroundColor = 2130968631;
    public static final int cameraBearing = 2130968674;
    public static final int cameraMaxZoomPreference = 2130968675;
    public static final int cameraMinZoomPreference = 2130968676;
    public static final int cameraTargetLat = 2130968677;
    public static final int cameraTargetLng = 2130968678;
    public static final int cameraTilt = 2130968679;
    public static final int cameraZoom = 2130968680;
    public static final int latLngBoundsNorthEastLatitude = 2130968888;
    public static final int latLngBoundsNorthEastLongitude = 2130968889;
    public static final int latLngBoundsSouthWestLatitude = 2130968890;
    public static final int latLngBoundsSouthWestLongitude = 2130968891;
    public static final int liteMode = 2130968973;
    public static final int mapColorScheme = 2130968976;
    public static final int mapId = 2130968977;
    public static final int mapType = 2130968978;
    public static final int uiCompass = 2130969162;
    public static final int uiMapToolbar = 2130969163;
    public static final int uiRotateGestures = 2130969164;
    public static final int uiScrollGestures = 2130969165;
    public static final int uiScrollGesturesDuringRotateOrZoom = 2130969166;
    public static final int uiTiltGestures = 2130969167;
    public static final int uiZoomControls = 2130969168;
    public static final int uiZoomGestures = 2130969169;
    public static final int useViewLifecycle = 2130969172;
    public static final int zOrderOnTop = 2130969185;

    private attr() {}
  }

  public static final class id {
    public static final int dark = 2131296432;
    public static final int follow_system = 2131296474;
    public static final int hybrid = 2131296489;
    public static final int light = 2131296547;
    public static final int none = 2131296678;
    public static final int normal = 2131296679;
    public static final int satellite = 2131296743;
    public static final int terrain = 2131296823;

    private id() {}
  }

  public static final class styleable {
    public static final int[] MapAttrs = new int[] {2130968620, 2130968631, 2130968674, 2130968675, 2130968676, 2130968677, 2130968678, 2130968679, 2130968680, 2130968888, 2130968889, 2130968890, 2130968891, 2130968973, 2130968976, 2130968977, 2130968978, 2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969172, 2130969185};
    public static final int MapAttrs_ambientEnabled = 0;
    public static final int MapAttrs_backgroundColor = 1;
    public static final int MapAttrs_cameraBearing = 2;
    public static final int MapAttrs_cameraMaxZoomPreference = 3;
    public static final int MapAttrs_cameraMinZoomPreference = 4;
    public static final int MapAttrs_cameraTargetLat = 5;
    public static final int MapAttrs_cameraTargetLng = 6;
    public static final int MapAttrs_cameraTilt = 7;
    public static final int MapAttrs_cameraZoom = 8;
    public static final int MapAttrs_latLngBoundsNorthEastLatitude = 9;
    public static final int MapAttrs_latLngBoundsNorthEastLongitude = 10;
    public static final int MapAttrs_latLngBoundsSouthWestLatitude = 11;
    public static final int MapAttrs_latLngBoundsSouthWestLongitude = 12;
    public static final int MapAttrs_liteMode = 13;
    public static final int MapAttrs_mapColorScheme = 14;
    public static final int MapAttrs_mapId = 15;
    public static final int MapAttrs_mapType = 16;
    public static final int MapAttrs_uiCompass = 17;
    public static final int MapAttrs_uiMapToolbar = 18;
    public static final int MapAttrs_uiRotateGestures = 19;
    public static final int MapAttrs_uiScrollGestures = 20;
    public static final int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 21;
    public static final int MapAttrs_uiTiltGestures = 22;
    public static final int MapAttrs_uiZoomControls = 23;
    public static final int MapAttrs_uiZoomGestures = 24;
    public static final int MapAttrs_useViewLifecycle = 25;
    public static final int MapAttrs_zOrderOnTop = 26;

    private styleable() {}
  }
}
