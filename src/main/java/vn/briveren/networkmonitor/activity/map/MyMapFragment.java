/*
 * Shows live and stored network measurements as coloured dots on a Google map, plus an info panel
 * and legend. Points reach onAddMeasurePoint from two places: MapReceiver, which is registered
 * between onResume and onPause, and readMeasuementFromDB, which replays stored rows when the map
 * becomes ready. Each marker keeps its Measurement as a tag. That tag lets the spinner recolour
 * every marker, through changeMeasurementInfo, for the metric it names, using icon arrays built in
 * onViewCreated from preference thresholds and colours. Checkboxes and site-view preferences
 * decide, on each camera stop, which cell sites the map handler draws.
 */
package vn.briveren.networkmonitor.activity.map;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import vn.briveren.networkmonitor.R;
import vn.briveren.networkmonitor.Utils;
import vn.briveren.networkmonitor.activity.MainActivity;
import vn.briveren.networkmonitor.object.Cell;
import vn.briveren.networkmonitor.object.IMeasurePointChange;
import vn.briveren.networkmonitor.object.Measurement;
import vn.briveren.networkmonitor.sqllitehandler.DBAdapter;

/**
 * Of the listener methods, only onMapReady, onAddMeasurePoint and onCameraIdle do any work. The
 * three camera-move callbacks and onMeasurePointsChange have empty bodies.
 */
public class MyMapFragment extends Fragment implements OnMapReadyCallback, IMeasurePointChange
        , GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraIdleListener {

    /**
     * The MapView gets its lifecycle calls by hand here: onCreate and onResume in onCreateView,
     * then onResume, onPause and onLowMemory from the matching fragment callbacks.
     */
    MapView                 mMapView;
    /**
     * Null until onMapReady, which creates a MyOnlineMapHandler. That handler is swapped for a
     * MyOfflineMapHandler when the showSite preference is on. The checkbox listeners and
     * onClearMap check it for null; onCameraIdle does not.
     */
    IMapHandler             myMapHandler;

    /**
     * Kept in insertion order, oldest first. onAddMeasurePoint trims from index 0, and onMapReady
     * focuses the camera on the last entry.
     */
    ArrayList<Marker>              markers = new ArrayList<>();

    private GoogleMap googleMap;

    private CheckBox chbox2G;
    private CheckBox chbox3G;
    private CheckBox chbox4G;

    /**
     * Formats the serving distance with no decimals, so 123.6 m shows as "124".
     */
    private static final DecimalFormat df0 = new DecimalFormat("0");
    /**
     * Each of these keys is compared against the spinner's selected item text. The spinner entries
     * must spell them exactly, or no switch case matches.
     */
    public static final String LEVEL = "LEVEL";
    public static final String QUAL ="QUAL";
    public static final String DLRATE = "DLRATE";
    public static final String ULRATE= "ULRATE";
    public static final String SPEED = "SPEED";
    public static final String SNR = "SNR";
    public static final String CELL = "CELL";

    /**
     * A single polyline is reused for every point: it is created on first use, and afterwards only
     * its two points are replaced.
     */
    Polyline    servingLine;
    boolean     showServingLine;
    boolean     showSite;
    boolean     showCellName;

    private  TextView   txt_map_nw_type;
    private  TextView   txt_map_cell_info;
    private  TextView   txt_map_level;
    private  TextView   txt_map_qual;
    private  TextView   txt_map_distance;
    private  TextView   txt_map_locationSource;
    private  TextView   txt_map_msCount;

    // region changing
    // NOTE: change when new type added
    private BitmapDescriptor [] levelBDArray    = new BitmapDescriptor[8];
    private BitmapDescriptor [] qualBDArray     = new BitmapDescriptor[8];
    private BitmapDescriptor [] dlBitrateBDArray    = new BitmapDescriptor[8];
    private BitmapDescriptor [] ulBitrateBDArray    = new BitmapDescriptor[8];
    private BitmapDescriptor [] speedBDArray    = new BitmapDescriptor[8];
    private BitmapDescriptor [] snrBDArray      = new BitmapDescriptor[8];
    /**
     * Used when the selected metric is null, "" or "-" for a point, so the point still appears,
     * just without a band colour.
     */
    private BitmapDescriptor  bdWhite;

    /**
     * Copies of the three checkbox states, refreshed in onMapReady (when sites are shown) and in
     * every onCameraIdle.
     */
    boolean showCell2G= false;
    boolean showCell3G= false;
    boolean showCell4G=false;
    /**
     * Starts as "4G" in onCreateView, then takes the network mode of the latest broadcast in
     * changeCellInfo. changeMapLegend repaints the LEVEL legend only while it is "4G".
     */
    String  ModeType = "";
    /**
     * Trimming runs before each add, so after an add the list holds at most limitMarker + 1
     * markers, that is 501.
     */
    int limitMarker = 500;
    /**
     * Counts every point that passes the checks in onAddMeasurePoint, replayed ones included.
     * onClearMap does not reset it.
     */
    int count = 0;

    private final MapReceiver mapReceiver = new MapReceiver();
    /**
     * Maps a "mode_lac_cell" key to its colour. It is created lazily in onAddMeasurePoint and read
     * by lacCiColorValue.
     */
    private HashMap<String, Integer> lacCiMap;
    private Spinner spnMeasurementInfo;

    // map legend
    private TextView mapLegend1     ;
    private TextView mapLegend2;
    private TextView mapLegend3;
    private TextView mapLegend4;
    private TextView mapLegend5;
    private TextView mapLegend6;
    private TextView mapLegend7;
    private TextView mapLegend8;
    private TextView mapTextLegend1;
    private TextView mapTextLegend2;
    private TextView mapTextLegend3;
    private TextView mapTextLegend4;
    private TextView mapTextLegend5;
    private TextView mapTextLegend6;
    private TextView mapTextLegend7;

    // map setting parameter
    private String level1Color = "#0000FF";
    private String level2Color = "#1C823E";
    private String level3Color = "#00FF00";
    private String level4Color = "#FFFF00";
    private String level5Color = "#FF0000";
    private String level6Color = "#000000";
    private String level7Color = "#000000";
    private String level8Color = "#000000";

    /**
     * These defaults are overwritten in readMapSetting. createLevelBitmap compares them in order
     * and needs them in descending order to give one band per range.
     */
    private long level1Threshold = -65;
    private long level2Threshold = -80;
    private long level3Threshold = -95;
    private long level4Threshold = -110;
    private long level5Threshold = -125;
    private long level6Threshold = -200;
    private long level7Threshold = -192;

    /**
     * Radius in pixels of the dot drawn on each 100x100 marker bitmap.
     */
    private int pointSize    = 8;

    // endregion

    public static final String MAP_RECEIVER = "MAP_RECEIVER";

    /**
     * Android recreates fragments through a public no-argument constructor, so this must stay.
     */
    public MyMapFragment() {}

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_map, container, false);
        mMapView = view.findViewById(R.id.mapView);

        // MapView must get onCreate with the saved state before getMapAsync. The immediate
        // onResume lets it start rendering without waiting for the fragment's own onResume.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();

        // A failure here is only printed; getMapAsync still runs, and onMapReady follows only if
        // the map can load.
        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMapView.getMapAsync(this);

        // Preset so the LEVEL legend gets painted before any broadcast has supplied a network
        // mode.
        ModeType = "4G";
        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Selecting a metric repaints the legend and recolours every existing marker. Later points
        // read the same selection in onAddMeasurePoint.
        spnMeasurementInfo = getView().findViewById(R.id.spinnerMapInfo);
        // region set listener to spinner
        spnMeasurementInfo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                changeMapLegend(spnMeasurementInfo.getSelectedItem().toString());
                changeMeasurementInfo(spnMeasurementInfo.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // endregion

        Button btnClearMap = getView().findViewById(R.id.mapClearBtn);
        btnClearMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClearMap();
            }
        });

        // The panel views below are written by changeCellInfo, the distance by showServingLine and
        // the count by onAddMeasurePoint.
        txt_map_nw_type     = getView().findViewById(R.id.txt_map_nw_type);
        txt_map_cell_info   = getView().findViewById(R.id.txt_map_cell_info);
        txt_map_level       = getView().findViewById(R.id.txt_map_level);
        txt_map_qual        = getView().findViewById(R.id.txt_map_qual);
        txt_map_distance    = getView().findViewById(R.id.txt_map_distance);
        txt_map_locationSource = getView().findViewById(R.id.txt_map_locationSource);
        txt_map_msCount        = getView().findViewById(R.id.txt_map_msCount);

        // Eight colour swatches and seven labels: each label sits at a boundary between two
        // neighbouring swatches.
        mapLegend1       = getView().findViewById(R.id.mapLegend1);
        mapLegend2       = getView().findViewById(R.id.mapLegend2);
        mapLegend3       = getView().findViewById(R.id.mapLegend3);
        mapLegend4       = getView().findViewById(R.id.mapLegend4);
        mapLegend5       = getView().findViewById(R.id.mapLegend5);
        mapLegend6       = getView().findViewById(R.id.mapLegend6);
        mapLegend7       = getView().findViewById(R.id.mapLegend7);
        mapLegend8       = getView().findViewById(R.id.mapLegend8);

        mapTextLegend1       = getView().findViewById(R.id.mapTextLegend1);
        mapTextLegend2       = getView().findViewById(R.id.mapTextLegend2);
        mapTextLegend3       = getView().findViewById(R.id.mapTextLegend3);
        mapTextLegend4       = getView().findViewById(R.id.mapTextLegend4);
        mapTextLegend5       = getView().findViewById(R.id.mapTextLegend5);
        mapTextLegend6       = getView().findViewById(R.id.mapTextLegend6);
        mapTextLegend7       = getView().findViewById(R.id.mapTextLegend7);

        // The same pattern repeats for 3G and 4G: tell the handler if it exists, then persist the
        // state under the matching key.
        chbox2G = getView().findViewById(R.id.showCell2G);
        chbox2G.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // myMapHandler is created in onMapReady; before that only the choice is saved, and
                // onCameraIdle reads it. The stored value is upper-cased to match readMapSetting's
                // "TRUE" check.
                if(myMapHandler!=null) myMapHandler.showCell2G(chbox2G.isChecked());
                Utils.saveToPrefs(getContext(), getResources().getString(R.string.key_cell2g_check),String.valueOf(chbox2G.isChecked()).toUpperCase());
            }
        });

        chbox3G = getView().findViewById(R.id.showCell3G);
        chbox3G.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(myMapHandler!=null) myMapHandler.showCell3G(chbox3G.isChecked());
                Utils.saveToPrefs(getContext(), getResources().getString(R.string.key_cell3g_check),String.valueOf(chbox3G.isChecked()).toUpperCase());
            }
        });

        chbox4G = getView().findViewById(R.id.showCell4G);
        chbox4G.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(myMapHandler!=null) myMapHandler.showCell4G(chbox4G.isChecked());
                Utils.saveToPrefs(getContext(), getResources().getString(R.string.key_cell4g_check),String.valueOf(chbox4G.isChecked()).toUpperCase());
            }
        });

        // read map setting from preferences
        readMapSetting();
        createBitmapDescriptorIcon();
    }

    /**
     * Runs once the map is loaded. It wires the camera listeners and handler, then, given location
     * permission, sets the map type, replays stored points, optionally switches to the offline
     * site handler, and moves the camera.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // A screen left before its map was ready has no context and nothing to draw on.
        if (getContext() == null) return;
        this.googleMap = googleMap;
        // The fragment registers itself for all four camera events, but only onCameraIdle has a
        // body.
        googleMap.setOnCameraIdleListener(this);
        googleMap.setOnCameraMoveStartedListener(this);
        googleMap.setOnCameraMoveListener(this);
        googleMap.setOnCameraMoveCanceledListener(this);
        myMapHandler = new MyOnlineMapHandler(googleMap, getContext());

        // Without either location permission the method returns early. Map type, my-location,
        // replay of stored points and camera focus are all skipped; markers stays empty.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Defaults to "TRUE", so satellite view is used until the preference is set otherwise. The
        // upper-casing accepts any case of "true".
        String typeMapFromSetting = Utils.getFromPrefs(getContext(), getResources().getString(R.string.key_map_sattelite),"TRUE");
        if(typeMapFromSetting.toUpperCase().equals("TRUE")){
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }else{
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }

        // Showing the device location needs a location permission, which the check above ensures.
        this.googleMap.setMyLocationEnabled(true);

        // draw measument point
        if(markers == null) markers = new ArrayList<>();
        // Must come after this.googleMap is assigned, since onAddMeasurePoint returns early while
        // it is null.
        readMeasuementFromDB();
        // With site view enabled, the online handler created above is replaced by the offline one,
        // and the checkbox states are copied for it.
        if(showSite){
            showCell2G = chbox2G.isChecked();
            showCell3G = chbox3G.isChecked();
            showCell4G = chbox4G.isChecked();
            myMapHandler = new MyOfflineMapHandler(googleMap, showCellName);
        }

        // region focus on point
        LatLng myLatLng = null;
        if(markers.size()>0) {
            myLatLng = markers.get(markers.size() - 1).getPosition();
        } else {
            Measurement currentMeasurement = Utils.getMeasurement();
            if (currentMeasurement.getLatitude()!=null&&!currentMeasurement.getLatitude().trim().equals("")&&!currentMeasurement.getLatitude().trim().equals("-")
                    && currentMeasurement.getLongitude()!=null&&!currentMeasurement.getLongitude().trim().equals("")&&!currentMeasurement.getLongitude().trim().equals("-")){

                // Double.valueOf throws NumberFormatException if the text passes the checks above
                // but is not a number.
                myLatLng = new LatLng(Double.valueOf(currentMeasurement.getLatitude()),Double.valueOf(currentMeasurement.getLongitude()));
            }
        }

        if(myLatLng ==null) {
            LocationManager locationManager = (LocationManager) this.getContext().getSystemService(Context.LOCATION_SERVICE);
            // getLastKnownLocation returns null when a provider has no cached fix, hence the GPS
            // fallback and the null check.
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if(location == null) location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            }
        }

        if(myLatLng!=null) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(myLatLng)
                    .zoom(16)
                    .build();
            this.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
        // endregion
    }

    /**
     * A null descriptor hides the marker instead of giving it a default icon.
     * changeMeasurementInfo first sets each marker visible, so a hidden marker reappears once a
     * later metric gives it an icon.
     */
    private void changeMarkerIcon(Marker marker, BitmapDescriptor bd){
        if(bd!=null) {
            marker.setIcon(bd);
        }else{
            marker.setVisible(false);
        }
    }

    private Bitmap createCircleBitMap(String hexColor, int size){
        return createCircleBitMap(Color.parseColor(hexColor), size);
    }

    private Bitmap createCircleBitMap(int iColor, int size){
        // The canvas is always 100x100, whatever the size. With pointSize 8 the result is a
        // 16-pixel dot centred in a transparent square, and a radius above 50 is clipped at the
        // edges.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // copy(..., true) gives a mutable bitmap for the Canvas to draw on.
        bitmap = bitmap.copy(bitmap.getConfig(), true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(iColor);
        canvas.drawCircle(50, 50, size, paint);
        return bitmap;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MAP_RECEIVER);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, so only its own
        // MAP_RECEIVER intents arrive.
        getContext().registerReceiver(mapReceiver, intentFilter,ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        try {
            // Paired with the registration in onResume, so each point arrives once and none while
            // the map is hidden.
            getContext().unregisterReceiver(mapReceiver);
        } catch (Exception e) {
            // unregisterReceiver throws if the receiver is not registered; the exception is
            // printed and the pause carries on.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * Returns a stable colour per cell. The key joins the trimmed parts, so "4G", " 12" and "7"
     * give "4G_12_7". On a miss it draws random RGB colours, each channel 0 to 254, until one is
     * not used by any other key, then records it.
     */
    private int lacCiColorValue(String nwType ,String lac, String cid){
        String nwKey = nwType.trim()+"_"+lac.trim()+"_"+cid.trim();
        Integer result = 0;
        if(lacCiMap.containsKey(nwKey)){
            result = lacCiMap.get(nwKey);
        }else{
            // miss: pick a random color not used by another cell yet
            do{
                // A fresh Random on each attempt. The loop ends only when the colour is not
                // already a value in the map.
                Random rnd = new Random();
                result = Color.rgb(rnd.nextInt(255), rnd.nextInt(255), rnd.nextInt(255));
            }while(lacCiMap.containsValue(result));

            lacCiMap.put(nwKey,result);
        }
        return result;
    }

    /**
     * Validates a measurement, trims old markers, adds a marker coloured for the selected metric,
     * updates the count, then handles the serving line. Live broadcasts and database replay both
     * come through here.
     */
    @Override
    public void onAddMeasurePoint(Measurement mm){
        // A level is required because LEVEL mode and changeMeasurementInfo parse it with
        // Long.parseLong. Points without it are dropped silently.
        if(mm.getNw_level()==null||mm.getNw_level().trim().equals("")||mm.getNw_level().trim().equals("-")) return;
        // Points without a position fix ("", "-" or missing, as onMapReady checks) cannot be placed.
        if(mm.getLatitude()==null||mm.getLatitude().trim().equals("")||mm.getLatitude().trim().equals("-")
                ||mm.getLongitude()==null||mm.getLongitude().trim().equals("")||mm.getLongitude().trim().equals("-")) return;
        // Before the map is ready there is nothing to draw on; the point is already stored, and
        // readMeasuementFromDB replays it in onMapReady.
        if(googleMap==null) return;

        // limit mapMarker if markers is larger than limit number
        count++;
        // Removes from the oldest end until the size is at most limitMarker. With 501 markers, one
        // is removed here before the new one is added.
        if(markers!=null&&markers.size()>limitMarker){
            while(markers.size()>limitMarker){
                Marker removeMarker = markers.get(0);
                // The tag is cleared, then the marker is removed from the map and finally from the
                // list, so list and map stay in step.
                removeMarker.setTag(null);
                removeMarker.remove();
                markers.remove(0);
            }
        }

        // Latitude and longitude were checked above for "" and "-", as in onMapReady.
        LatLng measurementPosition = new LatLng(Double.valueOf(mm.getLatitude()),Double.valueOf(mm.getLongitude()));
        MarkerOptions markerOptions = new MarkerOptions()
                .position(measurementPosition)
                .title("Level: "+mm.getNw_level())
                .snippet("Time: "+ mm.getTimestamp().split("_")[1].replace(".",":"));
        if(lacCiMap==null) {
            lacCiMap = new HashMap<>();
        }
        // Called for every point whatever the selected metric, so each cell has its colour
        // reserved in arrival order. The returned colour is not used here.
        lacCiColorValue(mm.getNetwork_mode(),mm.getLac(),mm.getCellid());

        BitmapDescriptor bitmapDescriptor = null;
        switch (spnMeasurementInfo.getSelectedItem().toString()){
            case LEVEL:
                // Level was checked non-empty above, but Long.parseLong still throws on a decimal
                // such as "-95.5".
                bitmapDescriptor = createLevelBitmap(Long.parseLong(mm.getNw_level()));
                break;
            case QUAL:
                // The optional metrics fall back to bdWhite when the value is missing. Otherwise
                // they are parsed as whole numbers, speed and SNR included, even though their band
                // methods take doubles.
                bitmapDescriptor = mm.getQual()!=null&&!mm.getQual().trim().equals("")&&!mm.getQual().trim().equals("-")?createQualBitmap(Long.parseLong(mm.getQual())):bdWhite;
                break;
            case DLRATE:
                bitmapDescriptor = mm.getDl_bitrate()!=null&&!mm.getDl_bitrate().trim().equals("")&&!mm.getDl_bitrate().trim().equals("-")?createDlBitmap(Long.parseLong(mm.getDl_bitrate())):bdWhite;
                break;
            case ULRATE:
                bitmapDescriptor = mm.getUl_bitrate()!=null&&!mm.getUl_bitrate().trim().equals("")&&!mm.getUl_bitrate().trim().equals("-")?createUlBitmap(Long.parseLong(mm.getUl_bitrate())):bdWhite;
                break;
            case SPEED:
                bitmapDescriptor = mm.getSpeed()!=null&&!mm.getSpeed().trim().equals("")&&!mm.getSpeed().trim().equals("-") ?createSpeedBitmap(Long.parseLong(mm.getSpeed())):bdWhite;
                break;
            case SNR:
                bitmapDescriptor = mm.getSnr()!=null&&!mm.getSnr().trim().equals("")&&!mm.getSnr().trim().equals("-") ?createSNRBitmap(Long.parseLong(mm.getSnr())):bdWhite;
                break;
            case CELL:
                // Builds a fresh bitmap per point, but lacCiColorValue keeps the colour the same
                // for every point of one cell.
                bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(createCellBitmap(mm.getLac(), mm.getCellid(), mm.getNetwork_mode()));
                break;
        }
        markerOptions.icon(bitmapDescriptor);
        Marker newPoint = googleMap.addMarker(markerOptions);
        // The tag is what changeMeasurementInfo reads back to recolour this marker later.
        newPoint.setTag(mm);
        markers.add(newPoint);
        txt_map_msCount.setText(String.valueOf(count));

        showServingLine(mm, measurementPosition);
    }

    /**
     * Finds the serving cell in MainActivity's per-technology table, projects a short segment from
     * the site along its azimuth, and draws a line from the measurement to that segment's end. It
     * also shows the distance between them. Modes other than 2G, 3G and 4G find no cell and change
     * nothing.
     */
    private void showServingLine(Measurement mm, LatLng measurementPosition) {
        Cell servingCell = null;
        String lineColor ="#FF0000";
        if(mm.getNetwork_mode().equals("2G")){
            servingCell =  MainActivity.cells2G.get(mm.getNetwork_mode()+"_"+mm.getLac()+"_"+mm.getCellid());
            lineColor ="#0000FF";
        } else if(mm.getNetwork_mode().equals("3G")){
            servingCell =  MainActivity.cells3G.get(mm.getNetwork_mode()+"_"+mm.getLac()+"_"+mm.getCellid());
            lineColor ="#FF0000";
        } else if(mm.getNetwork_mode().equals("4G")){
            // 4G cells are keyed by node instead of lac, so the key must be built the same way
            // where cells4G is filled.
            servingCell =  MainActivity.cells4G.get(mm.getNetwork_mode()+"_"+mm.getNode()+"_"+mm.getCellid());
            lineColor ="#00FF00";
        }

        // Passed to Utils.getSecondPoint as the segment length. For an azimuth of exactly "360"
        // only half is used.
        Double lineLength = 0.00057;
        // A cell with no azimuth, or an empty one, leaves both the line and the distance text
        // unchanged.
        if(servingCell!=null&&servingCell.getAzimuth()!=null&&!servingCell.getAzimuth().trim().equals("")){
            LatLng endOfLine;
            if(servingCell.getAzimuth().equals("360")) {
                endOfLine = Utils.getSecondPoint(servingCell.getLatLong(), Double.parseDouble(servingCell.getAzimuth()), lineLength / 2);
            } else{
                endOfLine = Utils.getSecondPoint(servingCell.getLatLong(), Double.parseDouble(servingCell.getAzimuth()), lineLength );
            }
            // Both site-view preferences must be on to draw the line. The distance below is
            // updated either way.
            if(showSite&&showServingLine) {
                if (servingLine == null) {
                    PolylineOptions plo = new PolylineOptions()
                            .add(measurementPosition)
                            .add(endOfLine)
                            .color(Color.parseColor(lineColor))
                            .width(4);
                    servingLine = googleMap.addPolyline(plo);
                } else {
                    ArrayList<LatLng> points = new ArrayList<>();
                    points.add(measurementPosition);
                    points.add(endOfLine);
                    servingLine.setPoints(points);
                }
            }
            // computeDistanceBetween returns metres along the sphere, measured to the projected
            // end point, not to the site itself.
            Double distance = SphericalUtil.computeDistanceBetween(measurementPosition, endOfLine);
            txt_map_distance.setText("DISTANCE: "+df0.format(distance)+ " m");
        }
    }

    private void readMeasuementFromDB(){
        DBAdapter dbAdapter = DBAdapter.getINSTANCE(getContext());
        // Asks the adapter for 100 measurements and draws them in the order it returns them. Each
        // one goes through the normal checks and raises count.
        ArrayList<Measurement> measurements = dbAdapter.getMeasurements(100);

        for(int i = 0; i<measurements.size(); i++){
            onAddMeasurePoint(measurements.get(i));
        }
    }

    public void onClearMap(){
        // Iterating from the end means remove(i) never shifts an index that has not been visited
        // yet. count, lacCiMap and servingLine are left as they are. Before the map is ready there
        // is no handler yet and nothing of its to release.
        for(int i = markers.size()-1; i>=0; i--) {
            Marker marker = markers.get(i);
            marker.setTag(null);
            marker.remove();
            markers.remove(i);
        }
        if(myMapHandler!=null) myMapHandler.releaseAllResource();
    }

    /**
     * Loads thresholds, colours, site-view flags, point size and checkbox states from preferences.
     * Every level threshold and colour read goes through one try block: if one value fails to
     * parse, the reads after it are skipped and those fields keep their current values. For
     * example, a bad LT3 threshold leaves LT3 to LT7, all colours and the site flags unchanged.
     */
    private void readMapSetting(){
        Context context = getContext();
        try {
            level1Threshold = Long.parseLong(Utils.getFromPrefs(context, getString(R.string.key_levelThreshold_LT1), "-65"));
            level2Threshold = Long.parseLong(Utils.getFromPrefs(context, getString(R.string.key_levelThreshold_LT2), "-80"));
            level3Threshold = Long.parseLong(Utils.getFromPrefs(context, getString(R.string.key_levelThreshold_LT3), "-95"));
            level4Threshold = Long.parseLong(Utils.getFromPrefs(context, getString(R.string.key_levelThreshold_LT4), "-110"));
            level5Threshold = Long.parseLong(Utils.getFromPrefs(context, getString(R.string.key_levelThreshold_LT5), "-125"));
            level6Threshold = Long.parseLong(Utils.getFromPrefs(context, getString(R.string.key_levelThreshold_LT6), "-200"));
            level7Threshold = Long.parseLong(Utils.getFromPrefs(context, getString(R.string.key_levelThreshold_LT7), "-201"));

            // Colours are stored without "#", which is added here so Color.parseColor accepts
            // them.
            level1Color = "#" + Utils.getFromPrefs(context, getString(R.string.key_levelColors_LT1), "0000FF");
            level2Color = "#" + Utils.getFromPrefs(context, getString(R.string.key_levelColors_LT2), "1C823E");
            level3Color = "#" + Utils.getFromPrefs(context, getString(R.string.key_levelColors_LT3), "00FF00");
            level4Color = "#" + Utils.getFromPrefs(context, getString(R.string.key_levelColors_LT4), "FFFF00");
            level5Color = "#" + Utils.getFromPrefs(context, getString(R.string.key_levelColors_LT5), "FF0000");
            level6Color = "#" + Utils.getFromPrefs(context, getString(R.string.key_levelColors_LT6), "000000");
            level7Color = "#" + Utils.getFromPrefs(context, getString(R.string.key_levelColors_LT7), "000000");
            level8Color = "#" + Utils.getFromPrefs(context, getString(R.string.key_levelColors_LT8), "000000");

            // Boolean.parseBoolean does not throw; anything other than a case-insensitive "true"
            // gives false.
            showSite = Boolean.parseBoolean(Utils.getFromPrefs(getContext(), getResources().getString(R.string.key_siteView_showSite), "false"));
            showServingLine = Boolean.parseBoolean(Utils.getFromPrefs(getContext(), getResources().getString(R.string.key_siteView_showServingLine), "false"));
            showCellName = Boolean.parseBoolean(Utils.getFromPrefs(getContext(), getResources().getString(R.string.key_siteView_showCellName), "false"));
        } catch (Exception e){}

        // map setting value
        try {
            // A missing or non-numeric size falls back to 8.
            pointSize = Integer.parseInt(Utils.getFromPrefs(getContext(),getString(R.string.key_map_pointSize),"8"));
        } catch (Exception e){pointSize = 8;}
        // shared preference value for checkbox
        String cell2g = Utils.getFromPrefs(getContext(), getResources().getString(R.string.key_cell2g_check), "TRUE");
        String cell3g = Utils.getFromPrefs(getContext(), getResources().getString(R.string.key_cell3g_check), "TRUE");
        String cell4g = Utils.getFromPrefs(getContext(), getResources().getString(R.string.key_cell4g_check), "TRUE");

        if(cell2g.equals("TRUE")){
            chbox2G.setChecked(true);
        }else{
            chbox2G.setChecked(false);
        }

        if(cell3g.equals("TRUE")){
            chbox3G.setChecked(true);
        }else{
            chbox3G.setChecked(false);
        }

        if(cell4g.equals("TRUE")){
            chbox4G.setChecked(true);
        }else{
            chbox4G.setChecked(false);
        }
    }

    /**
     * Builds every icon once, from the colours and pointSize read in readMapSetting. Later changes
     * to those preferences reach the icons only when the view is created again.
     */
    private void createBitmapDescriptorIcon() {
        // NOTE: change when new type added
        // level:           -65      -80     -95     -110    -125    -200    -201
        // level1Threshold  level2Threshold level3Threshold level4Threshold level5Threshold level6Threshold level7Threshold
        levelBDArray[0] = BitmapDescriptorFactory.fromBitmap(createCircleBitMap(level1Color, pointSize));
        levelBDArray[1] = BitmapDescriptorFactory.fromBitmap(createCircleBitMap(level2Color, pointSize));
        levelBDArray[2] = BitmapDescriptorFactory.fromBitmap(createCircleBitMap(level3Color, pointSize));
        levelBDArray[3] = BitmapDescriptorFactory.fromBitmap(createCircleBitMap(level4Color, pointSize));
        levelBDArray[4] = BitmapDescriptorFactory.fromBitmap(createCircleBitMap(level5Color, pointSize));
        levelBDArray[5] = BitmapDescriptorFactory.fromBitmap(createCircleBitMap(level6Color, pointSize));
        levelBDArray[6] = BitmapDescriptorFactory.fromBitmap(createCircleBitMap(level7Color, pointSize));
        levelBDArray[7] = BitmapDescriptorFactory.fromBitmap(createCircleBitMap(level8Color, pointSize));

        // qual:           -6      -10     -14     -18     -100    -101    -102
        qualBDArray[0]  = BitmapDescriptorFactory.fromBitmap(createCircleBitMap("#0000A0", pointSize));
        qualBDArray[1]  = BitmapDescriptorFactory.fromBitmap(createCircleBitMap("#4E9258", pointSize));
        qualBDArray[2]  = BitmapDescriptorFactory.fromBitmap(createCircleBitMap("#00FF00", pointSize));
        qualBDArray[3]  = BitmapDescriptorFactory.fromBitmap(createCircleBitMap("#FFFF00", pointSize));
        qualBDArray[4]  = BitmapDescriptorFactory.fromBitmap(createCircleBitMap("#FF0000", pointSize));
        qualBDArray[5]  = BitmapDescriptorFactory.fromBitmap(createCircleBitMap("#FF0000", pointSize));
        qualBDArray[6]  = BitmapDescriptorFactory.fromBitmap(createCircleBitMap("#FF0000", pointSize));
        qualBDArray[7]  = BitmapDescriptorFactory.fromBitmap(createCircleBitMap("#FF0000", pointSize));

        // dlbitrate:       50000   10000   5000    1000    384     128     0
        dlBitrateBDArray[0] = BitmapDescriptorFactory.fromBitmap(createCircleBitMap("#FF0000", pointSize));
        dlBitrateBDArray[1] = BitmapDescriptorFactory.fromBitmap(createCircleBitMap("#FF8040", pointSize));
        dlBitrateBDArray[2] = BitmapDescriptorFactory.fromBitmap(createCircleBitMap("#FFFF00", pointSize));
        dlBitrateBDArray[3] = BitmapDescriptorFactory.fromBitmap(createCircleBitMap("#4E9258", pointSize));
        dlBitrateBDArray[4] = BitmapDescriptorFactory.fromBitmap(createCircleBitMap("#00FF00", pointSize));
        dlBitrateBDArray[5] = BitmapDescriptorFactory.fromBitmap(createCircleBitMap("#E0FFFF", pointSize));
        dlBitrateBDArray[6] = BitmapDescriptorFactory.fromBitmap(createCircleBitMap("#0000FF", pointSize));
        dlBitrateBDArray[7] = BitmapDescriptorFactory.fromBitmap(createCircleBitMap("#000000", pointSize));

        // ulbitrate:       50000   10000   5000    1000    384     128     0
        ulBitrateBDArray[0] = BitmapDescriptorFactory.fromBitmap(createCircleBitMap("#FF0000", pointSize));
        ulBitrateBDArray[1] = BitmapDescriptorFactory.fromBitmap(createCircleBitMap("#FF8040", pointSize));
        ulBitrateBDArray[2] = BitmapDescriptorFactory.fromBitmap(createCircleBitMap("#FFFF00", pointSize));
        ulBitrateBDArray[3] = BitmapDescriptorFactory.fromBitmap(createCircleBitMap("#4E9258", pointSize));
        ulBitrateBDArray[4] = BitmapDescriptorFactory.fromBitmap(createCircleBitMap("#00FF00", pointSize));
        ulBitrateBDArray[5] = BitmapDescriptorFactory.fromBitmap(createCircleBitMap("#E0FFFF", pointSize));
        ulBitrateBDArray[6] = BitmapDescriptorFactory.fromBitmap(createCircleBitMap("#0000FF", pointSize));
        ulBitrateBDArray[7] = BitmapDescriptorFactory.fromBitmap(createCircleBitMap("#000000", pointSize));

        // speed:         >120   >90    >70      >50         >20  >10     >0
        speedBDArray[0]  = BitmapDescriptorFactory.fromBitmap(createCircleBitMap("#FF0000", pointSize));
        speedBDArray[1]  = BitmapDescriptorFactory.fromBitmap(createCircleBitMap("#FF8040", pointSize));
        speedBDArray[2]  = BitmapDescriptorFactory.fromBitmap(createCircleBitMap("#FFFF00", pointSize));
        speedBDArray[3]  = BitmapDescriptorFactory.fromBitmap(createCircleBitMap("#00FF00", pointSize));
        speedBDArray[4]  = BitmapDescriptorFactory.fromBitmap(createCircleBitMap("#ADD8E6", pointSize));
        speedBDArray[5]  = BitmapDescriptorFactory.fromBitmap(createCircleBitMap("#0000A0", pointSize));
        speedBDArray[6]  = BitmapDescriptorFactory.fromBitmap(createCircleBitMap("#837E7C", pointSize));
        speedBDArray[7]  = BitmapDescriptorFactory.fromBitmap(createCircleBitMap("#000000", pointSize));

        // snr:           >120 >90     >70     >50         >20  >10     >0
        snrBDArray[0]  = BitmapDescriptorFactory.fromBitmap(createCircleBitMap("#0000FF", pointSize));// blue
        snrBDArray[1]  = BitmapDescriptorFactory.fromBitmap(createCircleBitMap("#ADD8E6", pointSize));// light blue
        snrBDArray[2]  = BitmapDescriptorFactory.fromBitmap(createCircleBitMap("#E0FFFF", pointSize));// light cyan
        snrBDArray[3]  = BitmapDescriptorFactory.fromBitmap(createCircleBitMap("#00FF00", pointSize));// green
        snrBDArray[4]  = BitmapDescriptorFactory.fromBitmap(createCircleBitMap("#FFFF00", pointSize));// yellow
        snrBDArray[5]  = BitmapDescriptorFactory.fromBitmap(createCircleBitMap("#FF8040", pointSize));// orange
        snrBDArray[6]  = BitmapDescriptorFactory.fromBitmap(createCircleBitMap("#FF0000", pointSize));// red
        snrBDArray[7]  = BitmapDescriptorFactory.fromBitmap(createCircleBitMap("#000000", pointSize));// black
        bdWhite = BitmapDescriptorFactory.fromBitmap(createCircleBitMap("#FFFFFF", pointSize));// white
    }

    /**
     * Recolours every current marker for the chosen metric. Each marker is set visible first, then
     * changeMarkerIcon hides it again only if no icon results.
     */
    private void changeMeasurementInfo(String measurementInfo) {
        for(int i = 0; i < markers.size(); i++){
            Marker marker =  markers.get(i);
            marker.setVisible(true);
            Measurement measument = (Measurement) marker.getTag();
            switch (measurementInfo){
                case LEVEL:
                    // Safe to parse without checks here, because onAddMeasurePoint never draws a
                    // point whose level is null, "" or "-".
                    changeMarkerIcon(marker, createLevelBitmap(Long.parseLong(measument.getNw_level())));
                    break;
                case QUAL:
                    changeMarkerIcon(marker, measument.getQual()!=null&&!measument.getQual().trim().equals("")&&!measument.getQual().trim().equals("-")?createQualBitmap(Long.parseLong(measument.getQual())):bdWhite);
                    break;
                case DLRATE:
                    changeMarkerIcon(marker, measument.getDl_bitrate()!=null&&!measument.getDl_bitrate().trim().equals("")&&!measument.getDl_bitrate().trim().equals("-")?createDlBitmap(Long.parseLong(measument.getDl_bitrate())):bdWhite);
                    break;
                case ULRATE:
                    changeMarkerIcon(marker, measument.getUl_bitrate()!=null&&!measument.getUl_bitrate().trim().equals("")&&!measument.getUl_bitrate().trim().equals("-")?createUlBitmap(Long.parseLong(measument.getUl_bitrate())):bdWhite);
                    break;
                case SPEED:
                    changeMarkerIcon(marker, measument.getSpeed()!=null&&!measument.getSpeed().trim().equals("")&&!measument.getSpeed().trim().equals("-") ?createSpeedBitmap(Long.parseLong(measument.getSpeed())):bdWhite);
                    break;
                case SNR:
                    changeMarkerIcon(marker, measument.getSnr()!=null&&!measument.getSnr().trim().equals("")&&!measument.getSnr().trim().equals("-") ?createSNRBitmap(Long.parseLong(measument.getSnr())):bdWhite);
                    break;
                case CELL:
                    changeMarkerIcon(marker, BitmapDescriptorFactory.fromBitmap(createCellBitmap(measument.getLac(), measument.getCellid(), measument.getNetwork_mode())));
                    break;
            }
        }
    }

    /**
     * Thresholds are strict lower bounds, checked from the top. With the defaults, -70 fails ">
     * -65" and passes "> -80", giving index 1, and exactly -65 also lands in index 1. A level at
     * or below the seventh threshold gets index 7.
     */
    private BitmapDescriptor createLevelBitmap(long lNwLevel) {
        if(lNwLevel>level1Threshold ){
            return levelBDArray[0];
        } else if(lNwLevel>level2Threshold){
            return levelBDArray[1];
        }else if(lNwLevel>level3Threshold){
            return levelBDArray[2];
        }else if(lNwLevel>level4Threshold){
            return levelBDArray[3];
        }else if(lNwLevel > level5Threshold){
            return levelBDArray[4];
        }else if(lNwLevel > level6Threshold){
            return levelBDArray[5];
        }else if(lNwLevel > level7Threshold){
            return levelBDArray[6];
        }else{
            return levelBDArray[7];
        }
    }

    /**
     * Bounds are inclusive, checked from the top. For example, 7000 gives index 2 and 384 gives
     * index 4; only negative values reach index 7.
     */
    private BitmapDescriptor createDlBitmap(long bitrate) {
        if(bitrate>=50000){
            return dlBitrateBDArray[0];
        } else if(bitrate>=10000){
            return dlBitrateBDArray[1];
        }else if(bitrate>=5000){
            return dlBitrateBDArray[2];
        }else if(bitrate>=1000){
            return dlBitrateBDArray[3];
        }else if(bitrate >= 384){
            return dlBitrateBDArray[4];
        }else if(bitrate >= 128){
            return dlBitrateBDArray[5];
        }else if(bitrate >= 0){
            return dlBitrateBDArray[6];
        }else{
            return dlBitrateBDArray[7];
        }
    }

    /**
     * Same bands and inclusive bounds as the download bitrate, applied to the upload array.
     */
    private BitmapDescriptor createUlBitmap(long bitrate) {
        if(bitrate>=50000){
            return ulBitrateBDArray[0];
        } else if(bitrate>=10000){
            return ulBitrateBDArray[1];
        }else if(bitrate>=5000){
            return ulBitrateBDArray[2];
        }else if(bitrate>=1000){
            return ulBitrateBDArray[3];
        }else if(bitrate >= 384){
            return ulBitrateBDArray[4];
        }else if(bitrate >= 128){
            return ulBitrateBDArray[5];
        }else if(bitrate >= 0){
            return ulBitrateBDArray[6];
        }else{
            return ulBitrateBDArray[7];
        }
    }

    /**
     * Bounds are inclusive, so 90 falls in index 1 along with 95, and any negative speed gets
     * index 7.
     */
    private BitmapDescriptor createSpeedBitmap(double dbSpeed) {
        if(dbSpeed >= 120){
            return speedBDArray[0];
        } else if(dbSpeed >= 90){
            return speedBDArray[1];
        }else if(dbSpeed >= 70){
            return speedBDArray[2];
        }else if(dbSpeed >= 50){
            return speedBDArray[3];
        }else if(dbSpeed >= 20){
            return speedBDArray[4];
        }else if(dbSpeed >= 10){
            return speedBDArray[5];
        }else if(dbSpeed >= 0){
            return speedBDArray[6];
        }else{
            return speedBDArray[7];
        }
    }

    /**
     * Uses the same seven inclusive bounds as speed, so 20 lands in index 4.
     */
    private BitmapDescriptor createSNRBitmap(double dbSNR) {
        if(dbSNR >= 120){
            return snrBDArray[0];
        } else if(dbSNR >= 90){
            return snrBDArray[1];
        }else if(dbSNR >= 70){
            return snrBDArray[2];
        }else if(dbSNR >= 50){
            return snrBDArray[3];
        }else if(dbSNR >= 20){
            return snrBDArray[4];
        }else if(dbSNR >= 10){
            return snrBDArray[5];
        }else if(dbSNR >= 0){
            return snrBDArray[6];
        }else{
            return snrBDArray[7];
        }
    }

    /**
     * Bounds are inclusive, checked from the top. For example, -12 fails ">= -10" and passes ">=
     * -14", giving index 2, and anything below -102 gets index 7.
     */
    private BitmapDescriptor createQualBitmap(long lQual) {
        if(lQual >= -6){
            return qualBDArray[0];
        } else if(lQual >= -10){
            return qualBDArray[1];
        }else if(lQual >= -14){
            return qualBDArray[2];
        }else if(lQual >= -18){
            return qualBDArray[3];
        }else if(lQual >= -100){
            return qualBDArray[4];
        }else if(lQual >= -101){
            return qualBDArray[5];
        }else if(lQual >= -102){
            return qualBDArray[6];
        }else{
            return qualBDArray[7];
        }
    }

    /**
     * Same cell, same color, through lacCiColorValue. A new cell claims a new unique color the
     * first time it is drawn.
     */
    private Bitmap createCellBitmap(String lac, String cellId, String networkMode) {
        int rgbColor = lacCiColorValue(networkMode,lac, cellId);
        return createCircleBitMap(rgbColor, pointSize);
    }

    /**
     * Paints the eight swatches and seven boundary labels to match the icon arrays for the chosen
     * metric. For LEVEL, nothing changes unless ModeType is "4G", so the legend keeps whatever it
     * showed before.
     */
    private void changeMapLegend(String measurementInfo) {
        switch (measurementInfo){
            case LEVEL:
                switch (ModeType){
                    case "4G":
                        mapLegend1.setBackgroundColor(Color.parseColor(level1Color));
                        mapLegend2.setBackgroundColor(Color.parseColor(level2Color));
                        mapLegend3.setBackgroundColor(Color.parseColor(level3Color));
                        mapLegend4.setBackgroundColor(Color.parseColor(level4Color));
                        mapLegend5.setBackgroundColor(Color.parseColor(level5Color));
                        mapLegend6.setBackgroundColor(Color.parseColor(level6Color));
                        mapLegend7.setBackgroundColor(Color.parseColor(level7Color));
                        mapLegend8.setBackgroundColor(Color.parseColor(level8Color));

                        mapTextLegend1.setText(String.valueOf(level1Threshold));
                        mapTextLegend2.setText(String.valueOf(level2Threshold));
                        mapTextLegend3.setText(String.valueOf(level3Threshold));
                        mapTextLegend4.setText(String.valueOf(level4Threshold));
                        mapTextLegend5.setText(String.valueOf(level5Threshold));
                        mapTextLegend6.setText(String.valueOf(level6Threshold));
                        mapTextLegend7.setText(String.valueOf(level7Threshold));
                        break;
                }
                break;
            case QUAL:
                mapLegend1.setBackgroundColor(Color.parseColor("#0000A0"));
                mapLegend2.setBackgroundColor(Color.parseColor("#4E9258"));
                mapLegend3.setBackgroundColor(Color.parseColor("#00FF00"));
                mapLegend4.setBackgroundColor(Color.parseColor("#FFFF00"));
                mapLegend5.setBackgroundColor(Color.parseColor("#FF0000"));
                mapLegend6.setBackgroundColor(Color.parseColor("#FF0000"));
                mapLegend7.setBackgroundColor(Color.parseColor("#FF0000"));
                mapLegend8.setBackgroundColor(Color.parseColor("#FF0000"));

                mapTextLegend1.setText(String.valueOf(-6));
                mapTextLegend2.setText(String.valueOf(-10));
                mapTextLegend3.setText(String.valueOf(-14));
                mapTextLegend4.setText(String.valueOf(-18));
                mapTextLegend5.setText(String.valueOf(-100));
                mapTextLegend6.setText(String.valueOf(-101));
                mapTextLegend7.setText(String.valueOf(-102));
                break;
            case DLRATE:
                mapLegend1.setBackgroundColor(Color.parseColor("#FF0000"));
                mapLegend2.setBackgroundColor(Color.parseColor("#FF8040"));
                mapLegend3.setBackgroundColor(Color.parseColor("#FFFF00"));
                mapLegend4.setBackgroundColor(Color.parseColor("#4E9258"));
                mapLegend5.setBackgroundColor(Color.parseColor("#00FF00"));
                mapLegend6.setBackgroundColor(Color.parseColor("#E0FFFF"));
                mapLegend7.setBackgroundColor(Color.parseColor("#0000FF"));
                mapLegend8.setBackgroundColor(Color.parseColor("#000000"));

                mapTextLegend1.setText(String.valueOf(50000));
                mapTextLegend2.setText(String.valueOf(10000));
                mapTextLegend3.setText(String.valueOf(5000));
                mapTextLegend4.setText(String.valueOf(1000));
                mapTextLegend5.setText(String.valueOf(384));
                mapTextLegend6.setText(String.valueOf(128));
                mapTextLegend7.setText(String.valueOf(0));
                break;
            case ULRATE:
                mapLegend1.setBackgroundColor(Color.parseColor("#FF0000"));
                mapLegend2.setBackgroundColor(Color.parseColor("#FF8040"));
                mapLegend3.setBackgroundColor(Color.parseColor("#FFFF00"));
                mapLegend4.setBackgroundColor(Color.parseColor("#4E9258"));
                mapLegend5.setBackgroundColor(Color.parseColor("#00FF00"));
                mapLegend6.setBackgroundColor(Color.parseColor("#E0FFFF"));
                mapLegend7.setBackgroundColor(Color.parseColor("#0000FF"));
                mapLegend8.setBackgroundColor(Color.parseColor("#000000"));

                mapTextLegend1.setText(String.valueOf(50000));
                mapTextLegend2.setText(String.valueOf(10000));
                mapTextLegend3.setText(String.valueOf(5000));
                mapTextLegend4.setText(String.valueOf(1000));
                mapTextLegend5.setText(String.valueOf(384));
                mapTextLegend6.setText(String.valueOf(128));
                mapTextLegend7.setText(String.valueOf(0));
                break;
            case SPEED:
                mapLegend1.setBackgroundColor(Color.parseColor("#FF0000"));
                mapLegend2.setBackgroundColor(Color.parseColor("#FF8040"));
                mapLegend3.setBackgroundColor(Color.parseColor("#FFFF00"));
                mapLegend4.setBackgroundColor(Color.parseColor("#00FF00"));
                mapLegend5.setBackgroundColor(Color.parseColor("#ADD8E6"));
                mapLegend6.setBackgroundColor(Color.parseColor("#0000A0"));
                mapLegend7.setBackgroundColor(Color.parseColor("#837E7C"));
                mapLegend8.setBackgroundColor(Color.parseColor("#000000"));

                mapTextLegend1.setText(String.valueOf(120));
                mapTextLegend2.setText(String.valueOf(90));
                mapTextLegend3.setText(String.valueOf(70));
                mapTextLegend4.setText(String.valueOf(50));
                mapTextLegend5.setText(String.valueOf(20));
                mapTextLegend6.setText(String.valueOf(10));
                mapTextLegend7.setText(String.valueOf(0));
                break;
            case SNR:
                mapLegend1.setBackgroundColor(Color.parseColor("#0000FF"));
                mapLegend2.setBackgroundColor(Color.parseColor("#ADD8E6"));
                mapLegend3.setBackgroundColor(Color.parseColor("#E0FFFF"));
                mapLegend4.setBackgroundColor(Color.parseColor("#00FF00"));
                mapLegend5.setBackgroundColor(Color.parseColor("#FFFF00"));
                mapLegend6.setBackgroundColor(Color.parseColor("#FF8040"));
                mapLegend7.setBackgroundColor(Color.parseColor("#FF0000"));
                mapLegend8.setBackgroundColor(Color.parseColor("#000000"));

                mapTextLegend1.setText(String.valueOf(120));
                mapTextLegend2.setText(String.valueOf(90));
                mapTextLegend3.setText(String.valueOf(70));
                mapTextLegend4.setText(String.valueOf(50));
                mapTextLegend5.setText(String.valueOf(20));
                mapTextLegend6.setText(String.valueOf(10));
                mapTextLegend7.setText(String.valueOf(0));
                break;
            // Cell colours are random per cell, so there is no fixed scale: the swatches go black
            // and the labels blank.
            case CELL:
                mapLegend1.setBackgroundColor(Color.parseColor("#000000"));
                mapLegend2.setBackgroundColor(Color.parseColor("#000000"));
                mapLegend3.setBackgroundColor(Color.parseColor("#000000"));
                mapLegend4.setBackgroundColor(Color.parseColor("#000000"));
                mapLegend5.setBackgroundColor(Color.parseColor("#000000"));
                mapLegend6.setBackgroundColor(Color.parseColor("#000000"));
                mapLegend7.setBackgroundColor(Color.parseColor("#000000"));
                mapLegend8.setBackgroundColor(Color.parseColor("#000000"));

                mapTextLegend1.setText(" ");
                mapTextLegend2.setText(" ");
                mapTextLegend3.setText(" ");
                mapTextLegend4.setText(" ");
                mapTextLegend5.setText(" ");
                mapTextLegend6.setText(" ");
                mapTextLegend7.setText(" ");
                break;
        }
    }

    /**
     * Fills the info panel from the latest broadcast. The cell line joins MCC, MNC, LAC, node and
     * cell id with "-", and string concatenation prints any null part except node as "null".
     */
    private void changeCellInfo(Measurement mm){

        if(mm.getNetwork_type()==null){
            txt_map_nw_type.setText("");
        }else{
            txt_map_nw_type.setText(mm.getNetwork_type());
        }

        txt_map_cell_info.setText(   mm.getMcc()+"-"
                                    +mm.getMnc()+"-"
                                    +mm.getLac()+"-"
                                    +(mm.getNode()!=null?mm.getNode():"")+"-"
                                    +mm.getCellid());

        txt_map_level.setText("L: "+mm.getNw_level());
        txt_map_qual.setText("Q: "+mm.getQual());

        // Only "G" counts as GPS; null or any other value shows NETWORK.
        if(mm.getLocationsource()!=null&&mm.getLocationsource().equals("G")){
            txt_map_locationSource.setText("GPS");
        }else{
            txt_map_locationSource.setText("NETWORK");
        }

        // The new mode affects the legend only on the next call to changeMapLegend, which runs on
        // spinner selection.
        ModeType = mm.getNetwork_mode();
    }

    /**
     * Turns a MAP_RECEIVER broadcast into a Measurement. The bundle keys read here must match
     * those the sender writes.
     */
    class MapReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getBundleExtra("ADD_MEASUMENT_BUNDLE");
            // A broadcast without the bundle extra is ignored entirely.
            if (bundle == null) return;
            Measurement mm = new Measurement();
            mm.setMcc(bundle.getString("mcc"));
            mm.setMnc(bundle.getString("mnc"));
            mm.setTimestamp(bundle.getString("timestamp"));
            mm.setNetwork_mode(bundle.getString("network_mode"));
            mm.setNetwork_type(bundle.getString("network_type"));
            mm.setLac(bundle.getString("lac"));
            mm.setCellid(bundle.getString("cellid"));
            mm.setNode(bundle.getString("node"));
            mm.setNw_level(bundle.getString("nw_level"));
            mm.setQual(bundle.getString("qual"));
            mm.setTestdlbitrate(bundle.getString("testdlbitrate"));
            mm.setDl_bitrate(bundle.getString("dl_bitrate"));
            mm.setTestulbitrate(bundle.getString("testulbitrate"));
            mm.setUl_bitrate(bundle.getString("ul_bitrate"));
            mm.setSpeed(bundle.getString("speed"));
            mm.setSnr(bundle.getString("snr"));
            mm.setLongitude(bundle.getString("longitude"));
            mm.setLatitude(bundle.getString("latitude"));
            mm.setLocationsource(bundle.getString("locationsource"));

            // The panel is updated even when onAddMeasurePoint drops the point, for example one
            // with no position.
            onAddMeasurePoint(mm);
            changeCellInfo(mm);
        }
    }

    @Override
    public void onMeasurePointsChange() {

    }

    @Override
    public void onCameraMoveStarted(int reason) {

    }

    @Override
    public void onCameraMove() {

    }

    @Override
    public void onCameraMoveCanceled() {

    }

    /**
     * Re-reads the site-view preferences and checkbox states on every camera stop, so setting
     * changes apply the next time the map settles. It then shows the selected cell types through
     * the handler, or hides all cells when site view is off or every box is unchecked.
     */
    @Override
    public void onCameraIdle() {

        showSite = Boolean.parseBoolean(Utils.getFromPrefs(getContext(), getResources().getString(R.string.key_siteView_showSite), "false"));
        showServingLine = Boolean.parseBoolean(Utils.getFromPrefs(getContext(), getResources().getString(R.string.key_siteView_showServingLine), "false"));
        showCellName = Boolean.parseBoolean(Utils.getFromPrefs(getContext(), getResources().getString(R.string.key_siteView_showCellName), "false"));

        showCell2G = chbox2G.isChecked();
        showCell3G = chbox3G.isChecked();
        showCell4G = chbox4G.isChecked();

        if(showSite){
            if(!chbox2G.isChecked()&&!chbox3G.isChecked()&&!chbox4G.isChecked()) {
                myMapHandler.hideAllCellOnMap();
                return;
            }
            myMapHandler.showCell(showCell2G,showCell3G,showCell4G,showCellName);
        }else{
            myMapHandler.hideAllCellOnMap();
        }
    }

    /**
     * Releases the handler's resources, then clears the map, which removes every marker and
     * polyline from it.
     */
    public void releaseAllMapResource(){
        myMapHandler.releaseAllResource();
        if(googleMap!=null)
            googleMap.clear();
    }
}
