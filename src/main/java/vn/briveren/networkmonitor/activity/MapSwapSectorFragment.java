/*
 * Shows a Google map of cell polylines for a chosen DMCoQuan and lets the user search places,
 * switch map type, filter 2G/3G/4G layers and open a cell's measurement log. Polylines come from
 * LoadMapAsyncTask, which reports back through iLoadCell. Clicking a polyline starts
 * LoadLogDoAsyncTask, either with a date range or in real-time mode, and the task's result arrives
 * through iLoadSwapSecter. Measurements from the local database and from MAP_RECEIVER broadcasts
 * are matched against that result and drawn as small coloured circles. The googleMap field is set
 * only in onMapReady, and menu actions, dialogs and tasks all rely on it.
 */
package vn.briveren.networkmonitor.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import vn.briveren.networkmonitor.Adapter.SpinCoQuanAdapter;
import vn.briveren.networkmonitor.Common.HttpURLConnectionCallApi;
import vn.briveren.networkmonitor.Interface.ILoadCellListener;
import vn.briveren.networkmonitor.Interface.ILoadSwapSecterListener;
import vn.briveren.networkmonitor.Models.DMCoQuan;
import vn.briveren.networkmonitor.Models.DetailCell;
import vn.briveren.networkmonitor.Models.MapVungPhuSong;
import vn.briveren.networkmonitor.Models.Route;
import vn.briveren.networkmonitor.Models.ThietBi;
import vn.briveren.networkmonitor.R;
import vn.briveren.networkmonitor.Utils;
import vn.briveren.networkmonitor.asyncTask.LoadLogDoAsyncTask;
import vn.briveren.networkmonitor.asyncTask.LoadMapAsyncTask;
import vn.briveren.networkmonitor.asyncTask.TaiCellFileAsyncTask;
import vn.briveren.networkmonitor.object.IMeasurePointChange;
import vn.briveren.networkmonitor.object.Measurement;
import vn.briveren.networkmonitor.sqllitehandler.DBAdapter;
import vn.briveren.networkmonitor.utils.Constants;
import vn.briveren.networkmonitor.utils.SharePref;

/**
 * The camera move, location and item-selection callbacks have empty bodies here. Only
 * onCameraIdle, onMapReady and the two task callbacks change state.
 */
public class MapSwapSectorFragment extends Fragment implements OnMapReadyCallback, IMeasurePointChange,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraMoveCanceledListener,
        GoogleMap.OnCameraIdleListener, LocationListener, ILoadCellListener, ILoadSwapSecterListener, AdapterView.OnItemSelectedListener {
    /**
     * Bundle keys used by newInstance to store its two strings, which onCreate reads back into
     * mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Intent action that mapReceiver is registered for in onResume. Broadcasts with this action
     * carry one measurement in a nested bundle.
     */
    public static final String MAP_RECEIVER = "MAP_RECEIVER";

    private String mParam1;
    private String mParam2;

    MapView mMapView;
    private GoogleMap googleMap;
    Button btn_loadonline, btn_loadoffline, btn_taifile;
    List<Polyline> listPolylienCell;
    List<Polyline> listPolyline;
    /**
     * Cells shared with every task. iLoadCell replaces it with the list the map task returns, and
     * LoadNhaTram and clearAllMap reset each cell's load flag so the next task redraws it.
     */
    List<DetailCell> listCell;
    List<Route> listRoute;
    List<DMCoQuan> listCoQuan;//list Nha tram
    /**
     * idRoute is only read by ReturnIdRoute. idCoQuanPre is the DMCoQuan id of the last completed
     * cell load, written only in iLoadCell, and 0 means no load has finished yet.
     */
    int idRoute, idCoQuanPre = 0;
    /**
     * Result of the last log task, set by iLoadSwapSecter and reset to null by clearAllMap. While
     * it is null, onAddMeasurePoint draws nothing.
     */
    private List<DetailCell> listSwapSector;
    private List<Circle> listCircle;//circle xác định điện thoại đnag nằm trên tram nào
    /**
     * Chooses what a polyline click does: true goes to showRealTime, false opens the date dialog.
     */
    boolean flagRealTime;
    AlertDialog nhaTramDialog;
    /**
     * flagLoadTram becomes true only when iLoadCell runs, and from then on each onCameraIdle
     * reloads cells. flagLoadOnline is passed to the map task to choose the online or offline load
     * path.
     */
    private boolean flagLoadTram = false, flagLoadOnline = true;
    Spinner spin,spTinhThanh, spinRoute;
    private EditText inputSearch,txt_tu_ngay,txt_den_ngay;
    private int idCoQuan = 0;
    private String tenTinhThanh="";
    private SharedPreferences settings = null;
    private SharedPreferences.Editor editor = null;
    private View nhaTramDialogView = null;
    /**
     * Set when the selected DMCoQuan differs from the previous one, so iLoadCell starts one extra
     * load after the camera has moved there.
     */
    boolean flagLoadLanDau;
    /**
     * cell2G/3G/4G hold the committed layer filter sent to the map task. The flagCell fields hold
     * the unsaved checkbox choices of the layer dialog.
     */
    boolean cell2G = true, cell3G = true, cell4G = true;
    boolean flagCell2G = true, flagCell3G = true, flagCell4G = true;
    /**
     * Date range as day/month/year with no zero padding, where the month is Calendar's 0-based
     * value plus one. showDialogLogNgay reverses the order before sending it.
     */
    String strTuNgay, strDenNgay;
    DatePickerDialog picker;
    ArrayList<Marker> markers;


    /**
     * A single instance is kept so that onDestroy unregisters the same object that onResume
     * registered.
     */
    private final MapReceiver mapReceiver = new MapReceiver();

    public MapSwapSectorFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MapSwapSectorFragment.
     */
    public static MapSwapSectorFragment newInstance(String param1, String param2) {
        MapSwapSectorFragment fragment = new MapSwapSectorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharePref.init(getActivity());
        // The chosen province id is kept here under MAPIDTINHTHANH.
        settings = getContext().getSharedPreferences("ItsPreferences", Context.MODE_PRIVATE);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        setHasOptionsMenu(true);
        listCoQuan = new ArrayList<>();
        listPolylienCell = new ArrayList<>();
        listCell = new ArrayList<>();
        // Both ends of the date range start at today, so a log request with no date chosen covers
        // one day.
        Calendar calendar = Calendar.getInstance();
        int yy = calendar.get(Calendar.YEAR);
        int mm = calendar.get(Calendar.MONTH);
        int dd = calendar.get(Calendar.DAY_OF_MONTH);
        strTuNgay = dd + "/" + (mm + 1) + "/" + yy;
        strDenNgay = dd + "/" + (mm + 1) + "/" + yy;
        flagRealTime = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_map_route, container, false);
        mMapView = v.findViewById(R.id.mapViewRoute);
        // MapView needs the host lifecycle forwarded to it by hand. getMapAsync later calls
        // onMapReady, which is where googleMap becomes usable.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();
        mMapView.getMapAsync(this);
        // The province list is fetched and parsed in place, replacing the empty list made in
        // onCreate.
        String json = HttpURLConnectionCallApi.callApi("https://api.example:8085/Its/ConnectDeviceNew/GetTinhThanh", "", "GET", SharePref.read(Constants.API_TOKEN, ""));
        // The JSON list of DMCoQuan replaces the empty list made in onCreate, and it becomes the
        // data behind the spinner in showDialogNhaTram.
        listCoQuan = new Gson().fromJson(json, new TypeToken<List<DMCoQuan>>() {
        }.getType());
        ThietBi thietBi = ThietBi.getThietBi(getContext());
        // Preselects the device's own DMCoQuan when its id is non-zero. The loop does not break,
        // so if ids repeat, the last match sets tenTinhThanh and idCoQuan.
        if(thietBi.getIDCOQUAN()!=0){
            for (DMCoQuan tinhThanh : listCoQuan){
                if(tinhThanh.getID() == thietBi.getIDCOQUAN()){
                    tenTinhThanh = tinhThanh.getTEN();
                    idCoQuan = tinhThanh.getID();
                }
            }
        }

        return v;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_swapsector, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The checkmark records the current map type, so each tap flips between normal and
        // satellite.
        if (item.getItemId() == R.id.action_mapSatelite) {
            if (item.isChecked()) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                item.setChecked(false);
            } else {
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                item.setChecked(true);
            }

        }
        // Switching real-time on removes the circles of the previous log result. Switching it off
        // only clears the flag and leaves the map unchanged.
        if (item.getItemId() == R.id.action_realtime) {
            if (item.isChecked()) {
                flagRealTime = false;
                item.setChecked(false);
            } else {
                flagRealTime = true;
                if (listCircle != null) {//Xóa bỏ vòng trong lần mới nhớ vẽ vòng mới
                    for (Circle circle : listCircle) {
                        circle.remove();
                    }
                }
                item.setChecked(true);
            }

        }
        if (item.getItemId() == R.id.action_napTramSwap) {
            showDialogNhaTram();

        }
        if (item.getItemId() == R.id.action_qlLayerSwap) {
            showDialogLayer();

        }
        // Search dialog: non-blank input gets tenTinhThanh appended, so the geocoder looks within
        // the chosen area. For example, "market" with tenTinhThanh "X" is geocoded as "market X".
        // Blank input does nothing.
        if (item.getItemId() == R.id.action_search) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Tìm kiếm địa điểm")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            String ten = inputSearch.getText().toString();
                            if (!ten.trim().isEmpty()) {
                                ten = ten + " " + tenTinhThanh;
                                movePosition(ten);
                                Log.d("ping12313123123213", "ten: " + ten );
                            }

                        }
                    });
            // inputSearch is created after the OK listener is attached, but the listener only
            // reads it when clicked, after show().
            inputSearch = new EditText(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            inputSearch.setLayoutParams(lp);
            builder.setView(inputSearch);
            builder.show();

        }
        // Every item, handled or not, is still passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * OK only saves the selection and moves the camera. Loading cells happens through the three
     * buttons, and each one dismisses the dialog itself.
     */
    public void showDialogNhaTram() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Nạp dữ liệu nhà trạm:");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {


                DMCoQuan coQuan = (DMCoQuan) spTinhThanh.getSelectedItem();
                editor = settings.edit();
                // The id is saved as a string under MAPIDTINHTHANH so the map and file tasks,
                // which receive the same settings, can read it.
                editor.putString("MAPIDTINHTHANH", coQuan.getID() + "");
                editor.commit();
                idCoQuan = coQuan.getID();
                tenTinhThanh = coQuan.getTEN();
                // The name is swapped before geocoding, so the camera moves to the result for "Sài
                // gòn" rather than the stored name.
                if (coQuan.getTEN().equals("Hồ Chí Minh")) {
                    tenTinhThanh = "Sài gòn";
                }
                movePosition(tenTinhThanh);
                Log.d("ping12313123123213", "ten: " + coQuan.getID() + " : " + coQuan.getTEN());

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        LayoutInflater inflater = LayoutInflater.from(getContext());
        nhaTramDialogView = inflater.inflate(R.layout.dialog_map_nhatram, null);
        spTinhThanh = nhaTramDialogView.findViewById(R.id.spCoQuan);
        SpinCoQuanAdapter adapter = new SpinCoQuanAdapter(getContext(), android.R.layout.simple_spinner_item, listCoQuan);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTinhThanh.setAdapter(adapter);
        // When a DMCoQuan is already chosen, the spinner starts on it and tenTinhThanh is
        // refreshed, with the same name swap as OK.
        if (idCoQuan != 0) {
            for (int i = 0; i < listCoQuan.size(); i++){
                if(idCoQuan == listCoQuan.get(i).getID()){
                    spTinhThanh.setSelection(i);
                    tenTinhThanh = listCoQuan.get(i).getTEN();
                    if (tenTinhThanh.equals("Hồ Chí Minh")) {
                        tenTinhThanh = "Sài gòn";
                    }
                    break;
                }
            }
        }


        btn_loadonline = nhaTramDialogView.findViewById(R.id.btn_loadonline);
        btn_loadoffline = nhaTramDialogView.findViewById(R.id.btn_loadoffline);
        btn_taifile = nhaTramDialogView.findViewById(R.id.btn_taifile);
        // Clears the map first. flagLoadTram is reset so camera-idle events do not start more
        // loads until iLoadCell reports that this one has finished.
        btn_loadonline.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clearAllMap();
                flagLoadOnline = true;
                flagLoadTram = false;
                LoadNhaTram();
                nhaTramDialog.dismiss();
            }
        });
        // Unlike the load buttons, this one does not clear the map or change the load flags.
        btn_taifile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TaiCellFile();
                nhaTramDialog.dismiss();
            }
        });
        btn_loadoffline.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {
                clearAllMap();
                flagLoadOnline = false;
                flagLoadTram = false;
                LoadNhaTram();
                nhaTramDialog.dismiss();
            }


        });
        builder.setView(nhaTramDialogView);
        // nhaTramDialog is assigned before show(), so it is set by the time any button handler
        // dismisses it.
        nhaTramDialog = builder.create();
        nhaTramDialog.show();
    }

    /**
     * Called from the load buttons, and reads the spinner created by showDialogNhaTram, so that
     * dialog must have been shown first.
     */
    private void LoadNhaTram() {
        DMCoQuan coQuan = (DMCoQuan) spTinhThanh.getSelectedItem();
        editor = settings.edit();
        editor.putString("MAPIDTINHTHANH", coQuan.getID() + "");
        editor.commit();
        idCoQuan = coQuan.getID();

        // After a previous load, a different selection moves the camera and sets flagLoadLanDau.
        // For example, with idCoQuanPre 3 and idCoQuan 7 the camera moves, while with 7 and 7 it
        // stays where it is.
        if (idCoQuanPre != 0 && idCoQuanPre != idCoQuan) {
            tenTinhThanh = coQuan.getTEN();
            if (coQuan.getTEN().equals("Hồ Chí Minh")) {
                tenTinhThanh = "Sài gòn";
            }
            flagLoadLanDau = true;
            movePosition(tenTinhThanh);
        }
        // Before any load has finished, the selection is compared with the device's DMCoQuan
        // instead. A device id of 0 never moves the camera.
        if (idCoQuanPre == 0) {
            ThietBi thietBi = ThietBi.getThietBi(getContext());
            if (thietBi.getIDCOQUAN() != idCoQuan && thietBi.getIDCOQUAN() != 0) {
                tenTinhThanh = coQuan.getTEN();
                if (coQuan.getTEN().equals("Hồ Chí Minh")) {
                    tenTinhThanh = "Sài gòn";
                }
                flagLoadLanDau = true;
                movePosition(tenTinhThanh);
            }
        }
        // Removes the old polylines and marks every cell unloaded so the task draws them again,
        // then hands it a fresh polyline list.
        for (Polyline line : listPolylienCell) {
            line.remove();
        }
        for (int i = 0; i < listCell.size(); i++) {
            listCell.get(i).setLoad(false);
        }
        listPolylienCell = new ArrayList<>();

        LoadCell();

    }

    /**
     * Starts the map task with the current shared lists and filters. The task returns its lists
     * through iLoadCell, which replaces the fields.
     */
    public void LoadCell() {
        LoadMapAsyncTask loadMapAsyncTask = new LoadMapAsyncTask(googleMap, getContext(), listCell, listPolylienCell, idCoQuanPre, settings);
        loadMapAsyncTask.execute(idCoQuan, this, flagLoadOnline, cell2G, cell3G, cell4G, flagLoadLanDau);
    }


    /**
     * Asks the geocoder for up to six matches and animates to each one in turn. A new animation
     * interrupts the one before it, so the camera ends on the last match.
     */
    private void movePosition(String location) {

        List<Address> list;
        if (!TextUtils.isEmpty(location)) {
            Geocoder geocoder = new Geocoder(getContext());
            try {
                list = geocoder.getFromLocationName(location, 6);

                // A non-null empty result matches nothing, animates nothing and shows no toast. An
                // IOException is only printed.
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {

                        android.location.Address listAddress = list.get(i);
                        LatLng latLng = new LatLng(listAddress.getLatitude(), listAddress.getLongitude());

                        // Displaying the map zoomed in
                        CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(16).build();
                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    }
                } else {

                    Toast toast = Toast.makeText(getContext(), "Location not found ... ", Toast.LENGTH_SHORT);
                    toast.show();

                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {

            Toast toast = Toast.makeText(getContext(), "please write any location name ... ", Toast.LENGTH_SHORT);
            toast.show();

        }
    }

    /**
     * Copies the committed filter into the pending flags so the checkboxes open showing the
     * current state.
     */
    public void showDialogLayer() {
        flagCell2G = cell2G;
        flagCell3G = cell3G;
        flagCell4G = cell4G;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Quản lý layer:");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Log.d("ping12313123123213", "Load lại cell");
                cell2G = flagCell2G;
                cell3G = flagCell3G;
                cell4G = flagCell4G;
                // OK commits the pending flags, wipes the map and reloads cells with the new
                // filter.
                clearAllMap();
                listPolylienCell = new ArrayList<>();
                LoadCell();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel throws the checkbox changes away by copying the committed values back.
                flagCell2G = cell2G;
                flagCell3G = cell3G;
                flagCell4G = cell4G;

            }
        });
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.dialog_map_layer, null);
        final CheckBox cB2G = v.findViewById(R.id.checkBox_2G);
        final CheckBox cB3G = v.findViewById(R.id.checkBox_3G);
        final CheckBox cB4G = v.findViewById(R.id.checkBox_4G);
        cB2G.setChecked(flagCell2G);
        cB2G.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                flagCell2G = isChecked;
            }
        });
        cB3G.setChecked(flagCell3G);
        cB3G.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                flagCell3G = isChecked;
            }
        });
        cB4G.setChecked(flagCell4G);
        cB4G.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                flagCell4G = isChecked;
            }
        });
        builder.setView(v);
        builder.create().show();
    }

    @Override
    public void onCameraIdle() {
        // Reloads only once a load has completed, with the same arguments as LoadCell, so panning
        // refreshes the cells shown for the current view.
        if (flagLoadTram) {
            LoadMapAsyncTask loadMapAsyncTask = new LoadMapAsyncTask(googleMap, getContext(), listCell, listPolylienCell, idCoQuanPre, settings);
            loadMapAsyncTask.execute(idCoQuan, this, flagLoadOnline, cell2G, cell3G, cell4G, flagLoadLanDau);

        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Only from this point can the menu handlers, dialogs and clearAllMap use googleMap.
        googleMap = map;
        googleMap.setOnCameraIdleListener(this);
        googleMap.setOnCameraMoveStartedListener(this);
        googleMap.setOnCameraMoveListener(this);
        googleMap.setOnCameraMoveCanceledListener(this);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        // Stored measurements are replayed before the permission check, so this step runs even
        // without location permission.
        readMeasuementFromDB();

        // Without either location permission the method returns here, so the location layer and
        // the initial camera move are skipped, and so is the polyline click listener registered at
        // the end.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setCompassEnabled(true);
        LatLng currentLocation = null;
        // markers is created empty if it is null. When it has entries, the camera centres on the
        // last marker.
        if (markers == null) {
            markers = new ArrayList<Marker>();
        }
        if (markers != null && markers.size() > 0) {
            currentLocation = markers.get(markers.size() - 1).getPosition();
        } else {
            // Fallback order: the measurement's own coordinates, where blank, "-" or unparsable
            // values count as missing; then the network provider's last fix; then the GPS
            // provider's last fix. If none of them gives a location, the camera stays where it is.
            Measurement m = Utils.getMeasurement();
            if (m.getLatitude() != null && !m.getLatitude().trim().equals("") && !m.getLatitude().trim().equals("-")
                    && m.getLongitude() != null && !m.getLongitude().trim().equals("") && !m.getLongitude().trim().equals("-")) {
                try {
                    currentLocation = new LatLng(Double.valueOf(m.getLatitude()), Double.valueOf(m.getLongitude()));
                } catch (NumberFormatException e) {
                    currentLocation = null;
                }
            }
            if (currentLocation == null) {
                Location location = ((LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE))
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location == null)
                    location = ((LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE))
                            .getLastKnownLocation(LocationManager.GPS_PROVIDER);

                if (location != null) {
                    currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
                }
            }
        }
        if (currentLocation != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder().target(currentLocation).zoom(16).build();//CameraPosition: máy ảnh
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));//CameraUpdateFactory: nhà máy ảnh
        }
        /** Khi ấn vào polyline  */
        googleMap.setOnPolylineClickListener(new GoogleMap.OnPolylineClickListener() {
            @Override
            public void onPolylineClick(Polyline polyline) {
                // Relies on each cell polyline carrying its DetailCell as its tag.
                DetailCell cell = (DetailCell) polyline.getTag();
                if (flagRealTime) {
                    showRealTime(cell);
                } else {

                    showDialogLogNgay(cell);
                }
            }
        });
    }

    /**
     * Builds the log query from the cell's identifiers and the current DMCoQuan with no date
     * range, after wiping the map and stopping camera-idle reloads.
     */
    public void showRealTime(DetailCell cell) {
        clearAllMap();
        flagLoadTram = false;
        MapVungPhuSong map = new MapVungPhuSong();
        map.setCellid(cell.getCELLID() + "");
        map.setCongNghe(cell.getTECH());
        map.setEnodebId(cell.getENODEB_ID());
        map.setNODE_CHA_ID(cell.getNODE_CHA_ID());
        map.setLac(cell.getLAC() + "");
        map.setIdCoQuan(idCoQuan);
        LoadLogDo(map, false);

    }

    public void showDialogLogNgay(DetailCell cell) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Chọn ngày:");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                clearAllMap();
                flagLoadTram = false;
                MapVungPhuSong map = new MapVungPhuSong();
                map.setCellid(cell.getCELLID() + "");
                map.setCongNghe(cell.getTECH());
                map.setEnodebId(cell.getENODEB_ID());
                map.setNODE_CHA_ID(cell.getNODE_CHA_ID());
                map.setLac(cell.getLAC() + "");
                map.setIdCoQuan(idCoQuan);
                try {
                    // Turns day/month/year into year/month/day, for example "7/11/Y" becomes
                    // "Y/11/7". If parsing fails, the query is sent with no dates.
                    String[] seeperated = strTuNgay.split("/");
                    String tuNgay = seeperated[2] + "/" + seeperated[1] + "/" + seeperated[0];
                    seeperated = strDenNgay.split("/");
                    String denNgay = seeperated[2] + "/" + seeperated[1] + "/" + seeperated[0];
                    map.setTuNgay(tuNgay);
                    map.setDenNgay(denNgay);
                } catch (Exception ex) {
                }
                LoadLogDo(map, true);

            }
        })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.dialog_map_swapsector, null);
        txt_tu_ngay = v.findViewById(R.id.txt_tu_ngay_swap);
        txt_tu_ngay.setText(strTuNgay);
        txt_tu_ngay.setInputType(InputType.TYPE_NULL);//Vô hiệu hóa bàn phím cảnh ảo và selectText
        txt_den_ngay = v.findViewById(R.id.txt_den_ngay_swap);
        txt_den_ngay.setText(strDenNgay);
        txt_den_ngay.setInputType(InputType.TYPE_NULL);
        // The picker always opens on today rather than on the field's value. The chosen date is
        // kept in strTuNgay, so the next dialog shows it again.
        txt_tu_ngay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar cldr = Calendar.getInstance();
                int day = cldr.get(Calendar.DAY_OF_MONTH);
                int month = cldr.get(Calendar.MONTH);
                int year = cldr.get(Calendar.YEAR);
                picker = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        strTuNgay = dayOfMonth + "/" + (month + 1) + "/" + year;
                        txt_tu_ngay.setText(strTuNgay);
                    }
                }, year, month, day);
                picker.show();
            }
        });
        // Same as the start-date field, but it writes strDenNgay.
        txt_den_ngay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar cldr = Calendar.getInstance();
                int day = cldr.get(Calendar.DAY_OF_MONTH);
                int month = cldr.get(Calendar.MONTH);
                int year = cldr.get(Calendar.YEAR);
                picker = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        strDenNgay = dayOfMonth + "/" + (month + 1) + "/" + year;
                        txt_den_ngay.setText(strDenNgay);
                    }
                }, year, month, day);
                picker.show();

            }
        });
        builder.setView(v);
        builder.create().show();
    }

    private void LoadLogDo(MapVungPhuSong map, boolean flagLogNgay) {
        // flagLogNgay is true only on the date-dialog path and false on the real-time path. The
        // fragment itself goes in params[1].
        LoadLogDoAsyncTask loadLogDoAsyncTask = new LoadLogDoAsyncTask(googleMap, map, listCell, getActivity());
        // The task expects seven parameters; only the first two are set here
        Object[] params = new Object[7];
        params[0] = flagLogNgay;
        params[1] = this;
        loadLogDoAsyncTask.execute(params);
    }

    /**
     * googleMap.clear removes every polyline and circle, but listPolylienCell still holds the
     * removed polylines until a caller replaces it. Setting listSwapSector to null stops
     * measurement circles from being drawn.
     */
    private void clearAllMap() {
        listSwapSector = null;
        googleMap.clear();
        if (listCell != null) {
            for (DetailCell detailCell : listCell) {
                detailCell.setLoad(false);
            }
        }

    }

    /**
     * Replays up to 100 stored measurements through the same path that live broadcasts use.
     */
    private void readMeasuementFromDB() {
        ArrayList<Measurement> measurements = DBAdapter.getINSTANCE(getContext()).getMeasurements(100);
        for (int i = 0; i < measurements.size(); i++) {
            onAddMeasurePoint(measurements.get(i));
        }
    }




    /**
     * Fields that fail to parse default to 0. 4G measurements match a cell by CELLID and
     * ENODEB_ID, and other modes match by CELLID and LAC. For example, a 4G point with cellid "12"
     * and node "300" matches a cell with CELLID 12 and ENODEB_ID 300.
     */
    @Override
    public void onAddMeasurePoint(Measurement measurement) {

        try {
            String congNghe = measurement.getNetwork_mode();
            int cellID = 0;
            int LacId = 0;
            try {
                LacId = Integer.parseInt(measurement.getLac());
            } catch (Exception e) {
            }
            try {
                cellID = Integer.parseInt(measurement.getCellid());
            } catch (Exception e) {
            }
            int enodebID = 0;
            try {
                enodebID = Integer.parseInt(measurement.getNode());
            } catch (Exception e) {
            }
            String lat = measurement.getLatitude();
            String lng = measurement.getLongitude();
            // If the latitude fails to parse, the longitude is never parsed, and both stay 0.0.
            double latitude = 0.0, longitude = 0.0;
            try {
                latitude = Double.parseDouble(lat);
                longitude = Double.parseDouble(lng);
            } catch (Exception ex) {
                Log.d("ping12313123123213", ex.getMessage());
            }

            Log.d("ping12313123123213", "lat lng: " + latitude + "," + longitude);
            if (listSwapSector != null) {
                LatLng viTri = new LatLng(latitude, longitude);
                for (DetailCell detailCell : listSwapSector) {
                    // A null network mode throws here, and the outer catch ends the method without
                    // drawing anything.
                    if (congNghe.equals("4G")) {
                        if (detailCell.getCELLID() == cellID && detailCell.getENODEB_ID() == enodebID) {
                            // Every match zooms to the point at level 17 and adds a circle of 5
                            // metres radius in the cell's colour. These circles are not added to
                            // listCircle, so switching real-time on does not remove them.
                            CameraPosition cameraPosition = new CameraPosition.Builder().target(viTri).zoom(17).build();//CameraPosition: máy ảnh
                            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));//CameraUpdateFactory: nhà máy ảnh

                            googleMap.addCircle(new CircleOptions()
                                    .center(viTri)
                                    .radius(5)
                                    .strokeColor(Color.parseColor(detailCell.getCOLOR_CELL()))
                                    .fillColor(Color.parseColor(detailCell.getCOLOR_CELL())));

                        }
                    } else {
                        if (detailCell.getCELLID() == cellID && detailCell.getLAC() == LacId) {
                            CameraPosition cameraPosition = new CameraPosition.Builder().target(viTri).zoom(17).build();//CameraPosition: máy ảnh
                            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));//CameraUpdateFactory: nhà máy ảnh
                            googleMap.addCircle(new CircleOptions()
                                    .center(viTri)
                                    .radius(5)
                                    .strokeColor(Color.parseColor(detailCell.getCOLOR_CELL()))
                                    .fillColor(Color.parseColor(detailCell.getCOLOR_CELL())));
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns idRoute, which nothing shown here assigns, so it keeps its default value.
     */
    public int ReturnIdRoute() {
        return idRoute;
    }

    public void onLocationChanged(Location location) {

    }

    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    public void onProviderEnabled(String s) {

    }

    public void onProviderDisabled(String s) {

    }

    @Override
    public void onCameraMoveStarted(int i) {


    }

    @Override
    public void onCameraMove() {


    }

    @Override
    public void onCameraMoveCanceled() {


    }

    /**
     * Rebuilds a Measurement from the string extras in the nested bundle and sends it down the
     * same matching path as database rows.
     */
    class MapReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getBundleExtra("ADD_MEASUMENT_BUNDLE");
            Measurement measurement = new Measurement();
            measurement.setMcc(bundle.getString("mcc"));
            measurement.setMnc(bundle.getString("mnc"));
            measurement.setTimestamp(bundle.getString("timestamp"));
            measurement.setNetwork_mode(bundle.getString("network_mode"));
            measurement.setNetwork_type(bundle.getString("network_type"));
            measurement.setLac(bundle.getString("lac"));
            measurement.setCellid(bundle.getString("cellid"));
            measurement.setNode(bundle.getString("node"));
            measurement.setNw_level(bundle.getString("nw_level"));
            measurement.setQual(bundle.getString("qual"));
            measurement.setTestdlbitrate(bundle.getString("testdlbitrate"));
            measurement.setDl_bitrate(bundle.getString("dl_bitrate"));
            measurement.setTestulbitrate(bundle.getString("testulbitrate"));
            measurement.setUl_bitrate(bundle.getString("ul_bitrate"));
            measurement.setSpeed(bundle.getString("speed"));
            measurement.setSnr(bundle.getString("snr"));
            measurement.setLongitude(bundle.getString("longitude"));
            measurement.setLatitude(bundle.getString("latitude"));
            measurement.setLocationsource(bundle.getString("locationsource"));


            onAddMeasurePoint(measurement);
        }
    }

    @Override
    public void onMeasurePointsChange() {

    }

    /**
     * Passes the shared cell list, idCoQuanPre and settings to the file task and runs it for the
     * current idCoQuan.
     */
    public void TaiCellFile() {
        TaiCellFileAsyncTask taiCellFileAsyncTask = new TaiCellFileAsyncTask(getActivity(), getContext(), idCoQuanPre, listCell, settings);
        taiCellFileAsyncTask.execute(idCoQuan);
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(MAP_RECEIVER);
        // RECEIVER_NOT_EXPORTED restricts delivery to broadcasts sent by this app. Registration
        // happens on every resume.
        getContext().registerReceiver(mapReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered, so the exception is caught
        // and printed.
        try {
            getContext().unregisterReceiver(mapReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Completion callback of the map task. It adopts the returned lists and enables camera-idle
     * reloads. When flagLoadLanDau is set, it clears the flag and loads once more, so the chain
     * stops after one extra round.
     */
    @Override
    public void iLoadCell(List<DetailCell> listCell, List<Polyline> listPolylienCell, int idCoQuanPre) {
        this.listCell = listCell;
        this.listPolylienCell = listPolylienCell;
        this.idCoQuanPre = idCoQuanPre;
        flagLoadTram = true;
        if (flagLoadLanDau) {
            Log.d("ping12313123123213", "flagLoadLanDau: " + flagLoadLanDau);
            flagLoadLanDau = false;
            LoadCell();
        }
        Log.d("ping12313123123213", "Het ne: " + idCoQuanPre);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Completion callback of the log task. It stores the matched cells, which lets measurement
     * circles be drawn, and stores the circles that switching real-time on will remove.
     */
    @Override
    public void iLoadSwapSecter(List<DetailCell> listCell, List<Circle> listCircle) {
        listSwapSector = listCell;
        this.listCircle = listCircle;
    }
}
