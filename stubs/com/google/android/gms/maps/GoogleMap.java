// Stands in for the Google Maps SDK, a renderer backed by Google Play services that cannot run here.
// It keeps what the code adds (markers, polylines, circles, tile overlays, camera, map type, listeners),
// so a run can read them back and fire a polyline or circle click; it draws nothing.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnCameraMoveStartedListener {
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveCanceledListener {
        void onCameraMoveCanceled();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface OnCircleClickListener {
        void onCircleClick(Circle circle);
    }

    private final View view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(2).build();
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnCameraMoveStartedListener moveStartedListener;
    private OnCameraMoveListener moveListener;
    /**
     * Stored but never called in this stub; the SDK calls it when a camera movement is
     * interrupted.
     */
    private OnCameraMoveCanceledListener moveCanceledListener;
    private OnCameraIdleListener idleListener;
    private OnPolylineClickListener polylineClickListener;
    private OnCircleClickListener circleClickListener;

    GoogleMap(View view) {
        this.view = view;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline p = new Polyline(options, polylines);
        polylines.add(p);
        return p;
    }

    public Circle addCircle(CircleOptions options) {
        Circle c = new Circle(options, circles);
        circles.add(c);
        return c;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options, markers);
        markers.add(m);
        return m;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay t = new TileOverlay(options, tileOverlays);
        tileOverlays.add(t);
        return t;
    }

    public void clear() {
        polylines.clear();
        circles.clear();
        markers.clear();
        tileOverlays.clear();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera);
        // as on a device, the camera listeners hear of the move after the call returns
        main.post(() -> {
            if (moveStartedListener != null) moveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
            if (moveListener != null) moveListener.onCameraMove();
            if (idleListener != null) idleListener.onCameraIdle();
        });
    }

    /**
     * Unlike the SDK, which animates over time, this stub jumps straight to the new position as
     * moveCamera does, so a single onCameraMove follows.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** The region the view shows: its size in dp at 256 dp per world width at zoom 0 (Web Mercator). */
    public Projection getProjection() {
        // Unlike the SDK, which reports the region it actually drew, this stub derives the region
        // from the camera target and zoom and the view's size, taking 256 dp for a side not yet
        // measured.
        float density = view.getResources().getDisplayMetrics().density;
        double w = view.getWidth() > 0 ? view.getWidth() / density : 256;
        double h = view.getHeight() > 0 ? view.getHeight() / density : 256;
        double world = 256 * Math.pow(2, camera.zoom);
        double x = (camera.target.longitude + 180) / 360 * world;
        double s = Math.sin(Math.toRadians(camera.target.latitude));
        double y = (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * world;
        return new Projection(new LatLng(latitude(y + h / 2, world), (x - w / 2) / world * 360 - 180),
                new LatLng(latitude(y - h / 2, world), (x + w / 2) / world * 360 - 180));
    }

    private static double latitude(double y, double world) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    /**
     * The SDK throws SecurityException when location permission is not granted; this stub only
     * stores the flag.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener l) {
        moveStartedListener = l;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener l) {
        moveListener = l;
    }

    public void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener l) {
        moveCanceledListener = l;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener l) {
        idleListener = l;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener l) {
        polylineClickListener = l;
    }

    public void setOnCircleClickListener(OnCircleClickListener l) {
        circleClickListener = l;
    }

    // Read-back for a run: what is on the map now, and a user's tap on a shape.
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public List<Circle> getCircles() {
        return new ArrayList<>(circles);
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<TileOverlay> getTileOverlays() {
        return new ArrayList<>(tileOverlays);
    }

    /** A tap on a polyline: heard only when it is on the map, visible and clickable, as on a device. */
    public boolean clickPolyline(Polyline p) {
        if (polylineClickListener == null || !polylines.contains(p) || !p.isVisible() || !p.isClickable()) return false;
        polylineClickListener.onPolylineClick(p);
        return true;
    }

    public boolean clickCircle(Circle c) {
        if (circleClickListener == null || !circles.contains(c) || !c.isVisible() || !c.isClickable()) return false;
        circleClickListener.onCircleClick(c);
        return true;
    }
}
