/*
 * Displays a Google Map with cell-site sector lines, the serving-cell line for measurement points,
 * and measurement log points fetched from a web API. onCreate restores the saved DMCoQuan ID and
 * starts GetListCoQuanAsyncTask, which hands the list back through iGetListCoQuan. getMapAsync
 * then leads to onMapReady. That method registers the camera listeners, replays stored
 * measurements through onAddMeasurePoint and positions the camera. Menu items open dialogs that
 * load cells, search log files, filter layers or geocode a place name. Once a cell load has been
 * requested, every camera idle starts LoadMapAsyncTask again, and iLoadCell feeds listCell,
 * listPolylienCell and idCoQuanPre back so the next task can use them.
 */
package vn.briveren.networkmonitor.activity;

import android.Manifest;
import android.app.Activity;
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
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.SphericalUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import vn.briveren.networkmonitor.Adapter.SpinCoQuanAdapter;
import vn.briveren.networkmonitor.Adapter.SpinRouteAdapter;
import vn.briveren.networkmonitor.Common.HttpURLConnectionCallApi;
import vn.briveren.networkmonitor.Interface.ICoQuanListener;
import vn.briveren.networkmonitor.Interface.ILoadCellListener;
import vn.briveren.networkmonitor.Models.DMCoQuan;
import vn.briveren.networkmonitor.Models.DetailCell;
import vn.briveren.networkmonitor.Models.DetailLog;
import vn.briveren.networkmonitor.Models.GetDetailLogfilePostModel;
import vn.briveren.networkmonitor.Models.GetListRoutePostModel;
import vn.briveren.networkmonitor.Models.LogFile;
import vn.briveren.networkmonitor.Models.Route;
import vn.briveren.networkmonitor.Models.SearchLogFile;
import vn.briveren.networkmonitor.R;
import vn.briveren.networkmonitor.Utils;
import vn.briveren.networkmonitor.asyncTask.GetListCoQuanAsyncTask;
import vn.briveren.networkmonitor.asyncTask.LoadMapAsyncTask;
import vn.briveren.networkmonitor.asyncTask.TaiCellFileAsyncTask;
import vn.briveren.networkmonitor.object.IMeasurePointChange;
import vn.briveren.networkmonitor.object.Measurement;
import vn.briveren.networkmonitor.receiver.DataSequenceReceiver;
import vn.briveren.networkmonitor.receiver.StartLogReceiver;
import vn.briveren.networkmonitor.sqllitehandler.DBAdapter;
import vn.briveren.networkmonitor.utils.Constants;
import vn.briveren.networkmonitor.utils.SharePref;

public class VungPhuSongActivity extends AppCompatActivity implements OnMapReadyCallback,
        IMeasurePointChange, GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveCanceledListener,
        GoogleMap.OnCameraIdleListener, LocationListener, AdapterView.OnItemSelectedListener, ILoadCellListener, ICoQuanListener {

    /**
     * Action string for the IntentFilter built in onResume. Broadcasts sent with this action reach
     * MapReceiver, which turns their bundle into a measurement point.
     */
    public static final String MAP_RECEIVER = "MAP_RECEIVER";
    /**
     * The activity forwards onCreate and onResume to this view itself, and getMapAsync on it
     * delivers the map to onMapReady.
     */
    MapView mMapView;
    /**
     * Stays null until onMapReady runs. Menu actions, LoadCell, movePosition and the log drawing
     * all dereference it, so they depend on the map being ready.
     */
    private GoogleMap googleMap;
    /**
     * Created lazily in onMapReady. When it is non-empty, the position of its last marker is the
     * preferred initial camera target.
     */
    ArrayList<Marker> markers;
    /**
     * Three rows of the signal info panel. All three start hidden. Only the measurement menu
     * action and a click on a log circle make the third row visible.
     */
    private LinearLayout layouInfo1, layouInfo2, layouInfo3;
    private Button btnNapTram, btnLoadLog, btnDoKiem;
    private TextView txtLat, txtLng, txtLevel, txtQual, txtCell, txtNodeId, txtTech, txtTime;

    /**
     * Options for the most recent serving-cell line, built in onAddMeasurePoint. They are kept so
     * the serving-cell menu toggle can draw the line again after it has been removed.
     */
    PolylineOptions lineServingCell;
    /**
     * The serving-cell line currently on the map. It is removed when a new cell is looked up or
     * when the toggle is switched off.
     */
    Polyline polylineServingCell;
    /**
     * Mirrors the checked state of the serving-cell menu item. It decides whether new serving-cell
     * lines and log-to-cell lines are drawn right away.
     */
    boolean flagServingCell = false;
    private TableLayout tableLayout;

    /**
     * TECH, LAC, CELLID and ENODEB_ID hold the identity of the last cell that was looked up.
     * onAddMeasurePoint compares each new point against them so the API is called only when the
     * cell changes. They are reset on failure so the next point retries.
     */
    private String TECH = "";
    private int LAC, CELLID, ENODEB_ID;

    /**
     * Spinner in the station-loading dialog. It is reassigned every time that dialog is inflated.
     */
    Spinner spTinhThanh;
    /**
     * Spinners of the log-file dialog: the DMCoQuan selector and the route selector that
     * GetListRoute refills.
     */
    private Spinner spNapLogTT, spRoute;

    Button btn_loadoffline, btn_loadonline, btn_taifile;
    /**
     * Selected DMCoQuan ID, persisted as a string under MAPIDTINHTHANH. A value of 0 means nothing
     * is saved, and the dialogs then skip preselecting a spinner entry.
     */
    private int idCoQuan=0;
    /**
     * Place name passed to the geocoder. The search dialog appends it to the user's text, so it
     * stays empty until a station-dialog action sets it.
     */
    private String tenTinhThanh = "";
    /**
     * A single instance, so onDestroy unregisters the same object that onResume registered.
     */
    private final MapReceiver mapReceiver = new MapReceiver();

    /**
     * The preference file read in onCreate and written by the station dialog. The same object is
     * passed to both cell-load tasks.
     */
    private SharedPreferences settings = null;
    private SharedPreferences.Editor editor = null;

    /**
     * Empty until iGetListCoQuan replaces the reference. A dialog opened before that callback
     * builds its adapter on the empty list.
     */
    List<DMCoQuan> listCoQuan;
    /**
     * Cells known to the load tasks. They are passed into each task and replaced through
     * iLoadCell.
     */
    List<DetailCell> listCell = new ArrayList<>();
    /**
     * Cell polylines on the map. The layer dialog removes them all before reloading.
     */
    List<Polyline> listPolylienCell;
    /**
     * ID returned by the last load task through iLoadCell, and 0 before any load. The load buttons
     * compare it with idCoQuan to decide whether to refresh tenTinhThanh.
     */
    int idCoQuanPre = 0;

    /**
     * Fields of the log-file dialog, rebound each time the dialog is inflated.
     */
    private EditText txt_tu_ngay, txt_den_ngay, txt_sdt, txt_sofile;
    /**
     * Dates kept as day/month/year text without zero padding, for example "5/3/" plus the year.
     * They survive between openings of the log dialog.
     */
    String strTuNgay, strDenNgay;
    /**
     * Most recent date picker; each date field creates a new one on click.
     */
    DatePickerDialog picker;
    List<Route> listRoute;

    /**
     * Stays false until a load button is pressed. From then on, every onCameraIdle starts a new
     * cell load for the visible map.
     */
    private boolean flagLoadTram = false;
    /**
     * Passed to LoadMapAsyncTask: true after "load online", false after "load offline". The later
     * reloads on camera idle reuse it.
     */
    private boolean flagLoadOnline = true;

    /**
     * Activity context for the DatePickerDialogs created inside the anonymous listeners.
     */
    Activity activity;

    /**
     * Kept in a field so the buttons inside the dialog's own view can dismiss it.
     */
    AlertDialog nhaTramDialog;

    /**
     * cell2G, cell3G and cell4G are the applied technology filters sent to the load task.
     */
    boolean cell2G = true, cell3G = true, cell4G = true;
    /**
     * The pending checkbox values. OK copies them into the applied flags, and Cancel resets them
     * from the applied flags.
     */
    boolean flagCell2G = true, flagCell3G = true, flagCell4G = true;
    /**
     * Recreated by each search dialog and read by that dialog's OK listener.
     */
    private EditText inputSearch;


    /**
     * Binds views, restores the saved DMCoQuan ID, defaults both log dates to today and starts the
     * asynchronous map and DMCoQuan loading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.fragment_map_vung_phu_song);

        // Initialised here before any API call, because every call reads the token through
        // SharePref.read.
        SharePref.init(this);

        mMapView = findViewById(R.id.mapViewVPS);
        // The MapView must receive onCreate before getMapAsync is called on it.
        mMapView.onCreate(savedInstanceState);
        layouInfo1 = findViewById(R.id.info_line1);
        layouInfo1.setVisibility(View.GONE);

        layouInfo2 = findViewById(R.id.info_line2);
        layouInfo2.setVisibility(View.GONE);
        layouInfo3 = findViewById(R.id.info_line3);
        layouInfo3.setVisibility(View.GONE);

        txtLat = findViewById(R.id.txt_lat);
        txtLng = findViewById(R.id.txt_lng);
        txtLevel = findViewById(R.id.txt_level);
        txtQual = findViewById(R.id.txt_qual);
        txtCell = findViewById(R.id.txt_cell);
        txtNodeId = findViewById(R.id.txt_nodeid);
        txtTech = findViewById(R.id.txt_tech);
        txtTime = findViewById(R.id.txt_time);

        btnDoKiem = findViewById(R.id.btn_dokiem);
        // Clears the static flags that DataSequenceReceiver and StartLogReceiver expose, and
        // cancels the DataSequenceReceiver alarm through Utils.cancelAlarm.
        btnDoKiem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataSequenceReceiver.START_DATA_SEQ_FLAG = false;
                DataSequenceReceiver.DOITS = false;
                Utils.cancelAlarm(getApplicationContext(), DataSequenceReceiver.class, 2);
                StartLogReceiver.START_LOG_FILE_FLAG = false;
                // Reads StartLogReceiver.file, so that static field has to be set before this
                // button is pressed.
                Log.d("ping12313123123213",StartLogReceiver.file.getPath());
            }
        });

        // Seeds the info panel from the static measurement that MainActivity holds, so it shows
        // whatever MainActivity stored last.
        txtLat.setText(MainActivity.measurement.getLatitude());
        txtLng.setText(MainActivity.measurement.getLongitude());
        txtLevel.setText(MainActivity.measurement.getNw_level());
        txtQual.setText(MainActivity.measurement.getQual());
        txtNodeId.setText(MainActivity.measurement.getCellid());

        mMapView.onResume();


        try {
            // Initialisation failure is only printed, and map loading continues anyway.
            MapsInitializer.initialize(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns immediately; the map arrives later in onMapReady.
        mMapView.getMapAsync(this);

        // The same preferences object is handed to the cell-load tasks.
        settings = getApplicationContext().getSharedPreferences("ItsPreferences", MODE_PRIVATE);
        // The ID is saved as text. A missing key yields "0" and a non-numeric value falls back to
        // 0, so idCoQuan is 0 or a parsed ID.
        String mapId = settings.getString("MAPIDTINHTHANH", "0");
        idCoQuan = 0;
        try {
            idCoQuan = Integer.parseInt(mapId);
        } catch (Exception e) {
            idCoQuan = 0;
        }

        // Calendar.MONTH is zero-based, hence the +1. For example, index 2 becomes month 3 in the
        // default date strings.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        strTuNgay = day + "/" + (month + 1) + "/" + year;
        strDenNgay = day + "/" + (month + 1) + "/" + year;

        listCoQuan = new ArrayList<>();
        listPolylienCell = new ArrayList<>();

        // The listener is this activity, so the result lands in iGetListCoQuan.
        new GetListCoQuanAsyncTask(this).execute(this);

        // Starts empty so the serving-cell menu toggle can test its size before any log has been
        // loaded.
        listDetailLog = new ArrayList<>();

    }

    /**
     * Swaps in the loaded list. Only spinners built after this call see it, because adapters keep
     * the list they were created with.
     */
    @Override
    public void iGetListCoQuan(List<DMCoQuan> listCoQuan) {
        this.listCoQuan = listCoQuan;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_map, menu);
        return true;
    }

    /**
     * Separate if blocks, one per menu item ID, each matching a single item. The checkable items
     * use their current checked state to decide which way to toggle.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Checked means satellite is showing, so a click switches to the normal map and unchecks
        // the item.
        if (item.getItemId() == R.id.action_mapSatelite) {
            if (item.isChecked()) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                item.setChecked(false);
            } else {
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                item.setChecked(true);
            }
        }

        if (item.getItemId() == R.id.action_napTram) {
            showDialogNhaTram();
        }

        if (item.getItemId() == R.id.action_qlLayer) {
            showDialogLayer();
        }

        // Shows the first two info rows refreshed from MainActivity.measurement; the third row
        // stays hidden in this mode.
        if (item.getItemId() == R.id.action_thongtinsong) {
            if (item.isChecked()) {
                layouInfo1.setVisibility(View.GONE);
                layouInfo2.setVisibility(View.GONE);
                layouInfo3.setVisibility(View.GONE);
                item.setChecked(false);
            } else {
                layouInfo1.setVisibility(View.VISIBLE);
                layouInfo2.setVisibility(View.VISIBLE);
                layouInfo3.setVisibility(View.GONE);
                txtLat.setText(MainActivity.measurement.getLatitude());
                txtLng.setText(MainActivity.measurement.getLongitude());
                txtLevel.setText(MainActivity.measurement.getNw_level());
                txtQual.setText(MainActivity.measurement.getQual());
                txtNodeId.setText(MainActivity.measurement.getCellid());
                item.setChecked(true);
            }
        }

        // Turning the toggle off removes the current line and any log-to-cell lines. Turning it on
        // redraws the saved line options, if any, and the log lines when a log is loaded.
        if (item.getItemId() == R.id.action_servingcell) {
            if (item.isChecked()) {
                if (polylineServingCell != null) polylineServingCell.remove();
                flagServingCell = false;
                item.setChecked(false);
                if (listDetailLog.size() > 0) RemoveServingCellLog();
            } else {
                if (lineServingCell != null) {
                    polylineServingCell = googleMap.addPolyline(lineServingCell);
                }
                flagServingCell = true;
                item.setChecked(true);
                if (listDetailLog.size() > 0) DrawServingCellLog();
            }

        }

        if (item.getItemId() == R.id.action_naplogfile) {
            showDialogLogFile();
        }

        // Shows all three info rows and sends the broadcast that starts measurement logging.
        if (item.getItemId() == R.id.action_dokiem) {
            layouInfo1.setVisibility(View.VISIBLE);
            layouInfo2.setVisibility(View.VISIBLE);
            layouInfo3.setVisibility(View.VISIBLE);
            DoKiem();
        }

        if (item.getItemId() == R.id.action_search) {
            // The dialog is not cancelable and has only an OK button, so OK is the only way to
            // close it.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("Tìm kiếm")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The typed text plus the current place name: "market" with
                            // tenTinhThanh empty becomes "market ", which still passes the empty
                            // check in movePosition.
                            String ten = inputSearch.getText().toString() + " " + tenTinhThanh;
                            movePosition(ten);
                            Log.d("ping12313123123213", "ten: " + ten);
                        }
                    });
            // Created before show() because the OK listener reads it through the field.
            inputSearch = new EditText(getApplicationContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            inputSearch.setLayoutParams(lp);
            alertDialog.setView(inputSearch);
            alertDialog.show();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Marks the shared measurement with bmk 1, then sends an explicit broadcast to
     * StartLogReceiver.
     */
    private void DoKiem() {
        MainActivity.measurement.setBmk(1);
        Intent intent = new Intent(getApplicationContext(), StartLogReceiver.class);
        sendBroadcast(intent);
    }

    private void showDialogUpload() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Upload file log:");
        alertDialogBuilder.setPositiveButton("Upload",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Builds the station dialog over listCoQuan. OK saves the choice and moves the camera. The
     * online and offline buttons save the choice, set the load flags and call LoadCell. The file
     * button starts TaiCellFile.
     */
    public void showDialogNhaTram() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Nạp dữ liệu nhà trạm:");
        alertDialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        DMCoQuan objCoQuan = (DMCoQuan) spTinhThanh.getSelectedItem();
                        editor = settings.edit();
                        editor.putString("MAPIDTINHTHANH", objCoQuan.getID() + "");
                        // commit() writes synchronously, so onCreate reads this ID the next time
                        // the activity starts.
                        editor.commit();
                        idCoQuan = objCoQuan.getID();

                        tenTinhThanh = objCoQuan.getTEN();
                        // One province name is replaced by an alternate name before it is passed
                        // to the geocoder.
                        if (objCoQuan.getTEN().equals("Hồ Chí Minh")) {
                            tenTinhThanh = "Sài gòn";
                        }
                        movePosition(tenTinhThanh);
                        Log.d("ping12313123123213","ten: "+objCoQuan.getID()+" : "+objCoQuan.getTEN());
                    }
                });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        View dialogview = LayoutInflater.from(this).inflate(R.layout.dialog_map_nhatram, null);
        spTinhThanh = dialogview.findViewById(R.id.spCoQuan);
        SpinCoQuanAdapter spinCoQuanAdapter = new SpinCoQuanAdapter(getApplicationContext(), android.R.layout.simple_spinner_item,
                listCoQuan);
        spinCoQuanAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTinhThanh.setAdapter(spinCoQuanAdapter);
        // Linear search for the saved ID. When no entry matches, the spinner keeps its first
        // entry.
        if (idCoQuan != 0) {
            for (int i = 0; i < listCoQuan.size(); i++) {
                if (idCoQuan == listCoQuan.get(i).getID()) {
                    spTinhThanh.setSelection(i);
                    break;
                }
            }
        }
        btn_loadonline = dialogview.findViewById(R.id.btn_loadonline);
        btn_loadoffline = dialogview.findViewById(R.id.btn_loadoffline);
        btn_taifile = dialogview.findViewById(R.id.btn_taifile);

        btn_loadonline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flags are set before LoadCell so the task receives online=true, and later
                // camera idles keep reloading with the same mode.
                flagLoadOnline = true;
                flagLoadTram = true;
                DMCoQuan objCoQuan = (DMCoQuan) spTinhThanh.getSelectedItem();
                editor = settings.edit();
                editor.putString("MAPIDTINHTHANH", objCoQuan.getID() + "");
                editor.commit();
                idCoQuan = objCoQuan.getID();
                LoadCell();
                // idCoQuanPre still holds the previous load's ID, because iLoadCell updates it
                // asynchronously. On the first load it is 0, so tenTinhThanh keeps its old value,
                // and an empty value makes movePosition show a toast.
                if (idCoQuanPre != 0 && idCoQuanPre != idCoQuan) {
                    tenTinhThanh = objCoQuan.getTEN();
                    if (objCoQuan.getTEN().equals("Hồ Chí Minh")) {
                        tenTinhThanh = "Sài gòn";
                    }
                }
                movePosition(tenTinhThanh);
                nhaTramDialog.dismiss();
            }
        });

        btn_taifile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TaiCellFile();
                nhaTramDialog.dismiss();
            }
        });

        // Same as the online button with the offline flag, but the camera is not moved.
        btn_loadoffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flagLoadOnline = false;
                flagLoadTram = true;
                DMCoQuan objCoQuan = (DMCoQuan) spTinhThanh.getSelectedItem();
                editor = settings.edit();
                editor.putString("MAPIDTINHTHANH", objCoQuan.getID() + "");
                editor.commit();
                idCoQuan = objCoQuan.getID();
                LoadCell();
                if (idCoQuanPre != 0 && idCoQuanPre != idCoQuan) {
                    tenTinhThanh = objCoQuan.getTEN();
                    if (objCoQuan.getTEN().equals("Hồ Chí Minh")) {
                        tenTinhThanh = "Sài gòn";
                    }
                }
                nhaTramDialog.dismiss();
            }
        });


        alertDialogBuilder.setView(dialogview);
        // Assigned before show() so the button listeners above can dismiss it.
        nhaTramDialog = alertDialogBuilder.create();
        nhaTramDialog.show();
    }

    /**
     * Works on pending copies of the filters. OK applies them, clears every drawn cell line and
     * calls LoadCell so the cells are drawn again with the new filters.
     */
    public void showDialogLayer() {

        flagCell2G = cell2G;
        flagCell3G = cell3G;
        flagCell4G = cell4G;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Quản lý layer:");
        alertDialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        Log.d("ping12313123123213", "Load lại cell");
                        cell2G = flagCell2G;
                        cell3G = flagCell3G;
                        cell4G = flagCell4G;

                        for (Polyline polyline: listPolylienCell) {
                            // Removes each cell line from the map before the list is replaced, so
                            // no stale sector stays visible.
                            polyline.remove();
                        }
                        for (DetailCell cell : listCell) {
                            // Clears each cell's load flag, matching the polylines just removed.
                            cell.setLoad(false);
                        }
                        listPolylienCell = new ArrayList<>();
                        LoadCell();
                    }
                });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Throws away the checkbox edits so the next opening starts from the applied
                // filters.
                flagCell2G = cell2G;
                flagCell3G = cell3G;
                flagCell4G = cell4G;
            }
        });
        View dialogview = LayoutInflater.from(this).inflate(R.layout.dialog_map_layer, null);

        CheckBox cbx2G = dialogview.findViewById(R.id.checkBox_2G);
        CheckBox cbx3G = dialogview.findViewById(R.id.checkBox_3G);
        CheckBox cbx4G = dialogview.findViewById(R.id.checkBox_4G);

        cbx2G.setChecked(flagCell2G);
        cbx2G.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                flagCell2G = isChecked;
            }
        });

        cbx3G.setChecked(flagCell3G);
        cbx3G.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                flagCell3G = isChecked;
            }
        });

        cbx4G.setChecked(flagCell4G);
        cbx4G.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                flagCell4G = isChecked;
            }
        });


        alertDialogBuilder.setView(dialogview);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Points of the loaded log files, filled by the dialog's positive button.
     */
    List<DetailLog> listDetailLog;
    /**
     * Result of the last log-file search. Its check flags are set by the row checkboxes.
     */
    List<LogFile> listLogFile;

    /**
     * Two steps: the search button fills listLogFile and a checkbox table, then "Nạp lên bản đồ"
     * fetches the points of the checked files and draws them.
     */
    public void showDialogLogFile() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Nạp log file:");
        alertDialogBuilder.setPositiveButton("Nạp lên bản đồ",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Nothing has been searched yet
                        if (listLogFile == null) {
                            return;
                        }
                        // Joins the LOGLANDO values of the checked files with commas after
                        // stripping ".0". For example, checked "12.0" and "15.0" give "12,15".
                        String sofile = "";
                        for (LogFile logFile : listLogFile) {
                            if (logFile.isCheck()) {
                                if (sofile.isEmpty()) {
                                    sofile = logFile.getLOGLANDO().replace(".0", "");
                                } else {
                                    sofile = sofile + "," + logFile.getLOGLANDO().replace(".0", "");
                                }
                            }
                        }
                        // Sends a request only when at least one file is checked. The DMCoQuan ID
                        // comes from the first file in the list, whether or not that file is
                        // checked.
                        if (listLogFile.size() > 0 && !sofile.isEmpty()) {
                            Gson gson = new Gson();
                            // Reset before the call, so a failure leaves an empty list and the
                            // serving-cell toggle draws nothing.
                            listDetailLog = new ArrayList<>();
                            GetDetailLogfilePostModel detailLogfilePostModel = new GetDetailLogfilePostModel();
                            detailLogfilePostModel.setIdCoQuan(listLogFile.get(0).getIDCOQUAN() + "");
                            detailLogfilePostModel.setLogLanDo(sofile);
                            String result = "";
                            try {
                                result = HttpURLConnectionCallApi.callApi("https://monitor.example:8085/Its/ConnectDeviceNew/GetDetailLogFileMobile", gson.toJson(detailLogfilePostModel), "POST", SharePref.read(Constants.API_TOKEN, ""));

                                listDetailLog = gson.fromJson(result, new TypeToken<List<DetailLog>>() {
                                }.getType());
                                Log.d("ping12313123123213", "detaiLog: " + result);
                                // Removes the previous log's circles before drawing the new set.
                                if (listCircleLog != null) {
                                    for (Circle circle : listCircleLog) {
                                        circle.remove();
                                    }
                                }

                                listCircleLog = new ArrayList<>();

                                for (DetailLog detailLog : listDetailLog) {
                                    // Each point becomes a 15 m circle filled with its COLOR. A
                                    // value Color.parseColor rejects throws into the catch below
                                    // and stops drawing the remaining points.
                                    Circle circle = googleMap.addCircle(new CircleOptions()
                                            .center(new LatLng(detailLog.getLATITUDE(), detailLog.getLONGITUDE()))
                                            .radius(15)
                                            .strokeColor(Color.parseColor(detailLog.getCOLOR()))
                                            .fillColor(Color.parseColor(detailLog.getCOLOR())));
                                    circle.setClickable(true);
                                    // The tag is what onCircleClick reads to fill the info panel.
                                    circle.setTag(detailLog);
                                    listCircleLog.add(circle);
                                }

                                txt_sofile.setText("Số file log: " + listDetailLog.size());

                                // Centers the camera on the first point at zoom 16 and adds the
                                // log-to-cell lines when the serving-cell toggle is on.
                                if (listDetailLog.size() > 0) {
                                    LatLng latLng = new LatLng(listDetailLog.get(0).getLATITUDE(), listDetailLog.get(0).getLONGITUDE());
                                    CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(16).build();
                                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                    if (flagServingCell) DrawServingCellLog();
                                }
                            } catch (Exception e) {
                            }

                        }
                    }
                });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        View dialogview = LayoutInflater.from(this).inflate(R.layout.dialog_map_naplog, null);
        spNapLogTT = dialogview.findViewById(R.id.splogtinhthanh);
        SpinCoQuanAdapter spinCoQuanAdapter = new SpinCoQuanAdapter(this, android.R.layout.simple_spinner_item,
                listCoQuan);
        spinCoQuanAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spNapLogTT.setAdapter(spinCoQuanAdapter);
        // Preselects the saved ID the same way as the station dialog.
        if (idCoQuan != 0) {
            for (int i = 0; i < listCoQuan.size(); i++) {
                if (idCoQuan == listCoQuan.get(i).getID()) {
                    spNapLogTT.setSelection(i);
                    break;
                }
            }
        }

        // Reloads the route list for the chosen entry. A Spinner also reports its initial
        // selection, so routes load when the dialog first appears.
        spNapLogTT.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter was built on listCoQuan, so the spinner position indexes the same
                // list.
                DMCoQuan objCoQuan = listCoQuan.get(i);
                int coQuanId = objCoQuan.getID();
                GetListRoute(coQuanId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        txt_tu_ngay = dialogview.findViewById(R.id.txt_tu_ngay);
        txt_tu_ngay.setText(strTuNgay);
        // TYPE_NULL keeps the soft keyboard closed, so the dates change only through the pickers.
        txt_tu_ngay.setInputType(InputType.TYPE_NULL);
        txt_den_ngay = dialogview.findViewById(R.id.txt_den_ngay);
        txt_den_ngay.setText(strDenNgay);
        txt_den_ngay.setInputType(InputType.TYPE_NULL);
        txt_tu_ngay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The picker opens on today rather than on the date already shown in the field.
                final Calendar cldr = Calendar.getInstance();
                int day = cldr.get(Calendar.DAY_OF_MONTH);
                int month = cldr.get(Calendar.MONTH);
                int year = cldr.get(Calendar.YEAR);
                // date picker dialog
                picker = new DatePickerDialog(activity,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // monthOfYear is zero-based, so +1 produces the month written in
                                // the field.
                                strTuNgay = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                                txt_tu_ngay.setText(strTuNgay);
                            }
                        }, year, month, day);
                picker.show();
            }
        });

        txt_den_ngay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar cldr = Calendar.getInstance();
                int day = cldr.get(Calendar.DAY_OF_MONTH);
                int month = cldr.get(Calendar.MONTH);
                int year = cldr.get(Calendar.YEAR);

                // date picker dialog
                picker = new DatePickerDialog(activity,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                strDenNgay = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                                txt_den_ngay.setText(strDenNgay);
                            }
                        }, year, month, day);
                picker.show();
            }
        });

        txt_sdt = dialogview.findViewById(R.id.txt_sdt);
        spRoute = dialogview.findViewById(R.id.sp_route);
        // Starts empty. GetListRoute replaces both the list and the adapter once a DMCoQuan entry
        // is selected.
        listRoute = new ArrayList<>();
        SpinRouteAdapter spinRouteAdapter = new SpinRouteAdapter(this, android.R.layout.simple_spinner_item,
                listRoute);
        spinRouteAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spRoute.setAdapter(spinRouteAdapter);
        txt_sofile = dialogview.findViewById(R.id.txt_sofile);
        btnLoadLog = dialogview.findViewById(R.id.btn_timfile);
        tableLayout = dialogview.findViewById(R.id.displayLinear);
        tableLayout.setVisibility(View.GONE);
        // Rebuilds the result table from a fresh search. Any failure, such as an unparseable date
        // or a null route selection, leaves listLogFile empty, so only the header row is shown.
        btnLoadLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tableLayout.setVisibility(View.VISIBLE);
                tableLayout.removeAllViews();

                SearchLogFile searchLogFile = new SearchLogFile();
                listLogFile = new ArrayList<>();
                try {
                    searchLogFile.setIDCOQUAN(((DMCoQuan) spNapLogTT.getSelectedItem()).getID());
                    // The dd/MM/yyyy pattern also accepts the unpadded text the pickers write,
                    // such as 5/3 for the day and month.
                    searchLogFile.setTUNGAY(new SimpleDateFormat("dd/MM/yyyy").parse(txt_tu_ngay.getText().toString()));
                    searchLogFile.setDENNGAY(new SimpleDateFormat("dd/MM/yyyy").parse(txt_den_ngay.getText().toString()));
                    searchLogFile.setSODIENTHOAI(txt_sdt.getText().toString());
                    searchLogFile.setIDROUTE(((Route)spRoute.getSelectedItem()).getID());
                    Gson gson = new Gson();
                    String result = HttpURLConnectionCallApi.callApi("https://monitor.example:8085/Its/ConnectDeviceNew/GetLogFileMobile", gson.toJson(searchLogFile), "POST", SharePref.read(Constants.API_TOKEN, ""));
                    listLogFile = gson.fromJson(result, new TypeToken<List<LogFile>>() {
                    }.getType());
                } catch (Exception e) {

                }
                TableRow headerRow = new TableRow(getApplicationContext());
                headerRow.setLayoutParams(new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT));
                CheckBox cbHeader = new CheckBox(getApplicationContext());
                TextView stt = new TextView(getApplicationContext());
                stt.setText("STT");
                TextView ngayDo = new TextView(getApplicationContext());
                ngayDo.setText("Ngày đo");
                TextView soMay = new TextView(getApplicationContext());
                soMay.setText("Số máy");
                TextView route_name = new TextView(getApplicationContext());
                route_name.setText("Route");
                headerRow.addView(cbHeader);
                headerRow.addView(stt);
                headerRow.addView(ngayDo);
                headerRow.addView(soMay);
                headerRow.addView(route_name);

                // The header takes index 0, so each result row i goes at index i + 1.
                tableLayout.addView(headerRow, 0);

                for (int i = 0; i < listLogFile.size(); i++) {
                    TableRow row = new TableRow(getApplicationContext());
                    row.setLayoutParams(new TableRow.LayoutParams(
                            TableRow.LayoutParams.WRAP_CONTENT));
                    CheckBox cbLogNap = new CheckBox(getApplicationContext());
                    TextView stt1 = new TextView(getApplicationContext());

                    TextView ngayDo1 = new TextView(getApplicationContext());

                    TextView soMay1 = new TextView(getApplicationContext());

                    TextView route_name1 = new TextView(getApplicationContext());
                    // A final copy of i for the listener, so each checkbox sets the flag on its
                    // own LogFile.
                    final int finalI = i;
                    cbLogNap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            listLogFile.get(finalI).setCheck(b);
                        }
                    });
                    // Row numbers start at 0.
                    stt1.setText(i + "");

                    ngayDo1.setText("|" + listLogFile.get(i).getNGAYDO() + "|");

                    soMay1.setText(listLogFile.get(i).getSODIENTHOAI() + "|");

                    route_name1.setText(listLogFile.get(i).getROUTE_NAME());
                    row.addView(cbLogNap);
                    row.addView(stt1);
                    row.addView(ngayDo1);
                    row.addView(soMay1);
                    row.addView(route_name1);
                    tableLayout.addView(row, i + 1);
                }

            }
        });


        alertDialogBuilder.setView(dialogview);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Lines from each log point toward its serving cell, drawn by DrawServingCellLog.
     */
    List<Polyline> listPolylienLog;

    /**
     * Takes the lines off the map but keeps the list. DrawServingCellLog replaces the list
     * afterwards.
     */
    private void RemoveServingCellLog() {
        if (listPolylienLog != null) {
            for (Polyline cell : listPolylienLog) {
                cell.remove();
            }
        }
    }

    /**
     * For each log point, draws a 3 px line from the measured position to a point offset from the
     * cell site. For example, DISTANCE 100 and AZIMUTH 90 end 100 m east of the cell.
     */
    private void DrawServingCellLog() {
        RemoveServingCellLog();

        listPolylienLog = new ArrayList<>();

        for (DetailLog log : listDetailLog) {

            // Skips points whose cell latitude or longitude is 0.
            if (log.getLNG() == 0 || log.getLAT() == 0) {
                continue;
            }
            LatLng latlng1 = new LatLng(log.getLATITUDE(), log.getLONGITUDE());
            LatLng latlng2 = SphericalUtil.computeOffset(new LatLng(log.getLAT(), log.getLNG()), log.getDISTANCE(), log.getAZIMUTH());
            List<LatLng> latLngList = new ArrayList<>();
            latLngList.add(latlng1);
            latLngList.add(latlng2);
            // An unparseable COLOR_CELL throws out of this method, so lines drawn before it stay
            // and later ones are not added.
            PolylineOptions lineLog = new PolylineOptions()
                    .addAll(latLngList)
                    .color(Color.parseColor(log.getCOLOR_CELL()))
                    .width(3);
            Polyline polyline = googleMap.addPolyline(lineLog);
            listPolylienLog.add(polyline);
        }
    }


    /**
     * Posts the DMCoQuan ID and puts a catch-all entry with ID 0 in front of the returned routes.
     * The route spinner's adapter is then rebuilt with whatever list results.
     */
    private void GetListRoute(int idCoQuan) {
        Gson gson = new Gson();
        GetListRoutePostModel listRoutePostModel = new GetListRoutePostModel();
        listRoutePostModel.setIdCoQuan(idCoQuan + "");
        // A failing call leaves this empty list, so the spinner shows no routes.
        listRoute = new ArrayList<>();
        String result = "";
        try {
            result = HttpURLConnectionCallApi.callApi("https://monitor.example:8085/Its/ConnectDeviceNew/GetListRoute", gson.toJson(listRoutePostModel), "POST", SharePref.read(Constants.API_TOKEN, ""));
            listRoute = gson.fromJson(result, new TypeToken<List<Route>>() {
            }.getType());
            final Route route = new Route();
            route.setID(0);
            route.setROUTE_NAME("Tất cả");
            // Index 0 is the default selection, so a search sends route ID 0 unless a route is
            // picked.
            listRoute.add(0, route);
        } catch (Exception e) {

        }
        SpinRouteAdapter spinRouteAdapter = new SpinRouteAdapter(getApplicationContext(), android.R.layout.simple_spinner_item,
                listRoute);
        spinRouteAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spRoute.setAdapter(spinRouteAdapter);
    }

    public void addListener() {
    }

    /**
     * Circles of the current log, null until the first log is drawn.
     */
    List<Circle> listCircleLog;

    /**
     * Sends the 2G/3G/4G filters to the load task, which reads the visible bounds itself. Results
     * come back through iLoadCell.
     */
    public void LoadCell() {
        LatLngBounds latLngBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
        // An AsyncTask instance can run once, so every load creates a new one. googleMap must
        // already be set by onMapReady.
        new LoadMapAsyncTask(googleMap, this, listCell, listPolylienCell, idCoQuanPre, settings).execute(idCoQuan, this, flagLoadOnline, cell2G, cell3G, cell4G, false);
    }

    /**
     * Starts TaiCellFileAsyncTask for idCoQuan with the current cell list and idCoQuanPre. It
     * leaves flagLoadTram unchanged.
     */
    public void TaiCellFile() {
        new TaiCellFileAsyncTask(this, this, idCoQuanPre, listCell, settings).execute(idCoQuan);
    }

    /**
     * Geocodes the name for up to 6 matches and moves the camera to each in turn, so it ends on
     * the last match at zoom 15.
     */
    private void movePosition(String locationName) {
        List<Address> addressList = new ArrayList<>();
        if (!TextUtils.isEmpty(locationName)) {
            Geocoder geocoder = new Geocoder(getApplicationContext());

            try {
                addressList = geocoder.getFromLocationName(locationName, 6); // get 6 address possible

                // An empty result list skips the loop silently. The toast appears only when the
                // geocoder returns null.
                if (addressList != null) {

                    for (int i = 0; i < addressList.size(); i++) {

                        Address myAddress = addressList.get(i);
                        LatLng location = new LatLng(myAddress.getLatitude(), myAddress.getLongitude());
                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(location));
                        googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));

                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Location not found ... ", Toast.LENGTH_SHORT).show();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(), "please write any location name ... ", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onMeasurePointsChange() {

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
     * Once a load button has set flagLoadTram, every pause of the camera reloads cells for the new
     * view using the current mode and filters.
     */
    @Override
    public void onCameraIdle() {
        if (flagLoadTram) {
            LatLngBounds latLngBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
            new LoadMapAsyncTask(googleMap, this, listCell, listPolylienCell, idCoQuanPre, settings).execute(idCoQuan, this, flagLoadOnline, cell2G, cell3G, cell4G, false);
        }
    }

    /**
     * Stores the map and registers the camera listeners first. It then replays stored
     * measurements, which happens even without location permission. Without permission it returns
     * before the map type, my-location layer, camera and click listeners are set.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.setOnCameraIdleListener(this);
        this.googleMap.setOnCameraMoveStartedListener(this);
        this.googleMap.setOnCameraMoveListener(this);
        this.googleMap.setOnCameraMoveCanceledListener(this);
        this.googleMap.getUiSettings().setZoomControlsEnabled(true);

        // Read the saved measurements first
        readMeasuementFromDB();

        // For showing a move to my location button

        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // The default "TRUE" selects satellite. The comparison ignores case, so "true" works as
        // well.
        String typeMapFromSetting = Utils.getFromPrefs(getApplicationContext(), getResources().getString(R.string.key_map_sattelite), "TRUE");
        googleMap.setMapType(typeMapFromSetting.toUpperCase().equals("TRUE") ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL);

        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setCompassEnabled(true);

        if (markers == null) {
            markers = new ArrayList<>();
        }
        LatLng latlng = null;
        // Camera target in priority order: the last marker, then the stored measurement's
        // coordinates when neither is blank or "-", then the last network location, then the last
        // GPS location.
        if (markers.size() > 0) {
            latlng = markers.get(markers.size() - 1).getPosition();
        } else {
            Measurement measurement = Utils.getMeasurement();
            if (measurement.getLatitude() != null && !measurement.getLatitude().trim().equals("") && !measurement.getLatitude().trim().equals("-") &&
                    measurement.getLongitude() != null && !measurement.getLongitude().trim().equals("") && !measurement.getLongitude().trim().equals("-")) {
                try {
                    latlng = new LatLng(Double.valueOf(measurement.getLatitude()), Double.valueOf(measurement.getLongitude()));
                } catch (NumberFormatException e) {
                    // A coordinate that is not a number falls through to the location-manager
                    // lookup.
                    latlng = null;
                }
            }

            //read last location from location manager and move the camera there.
            if (latlng == null) {
                Location lastLocation = ((LocationManager) (getApplicationContext().getSystemService(Context.LOCATION_SERVICE))).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                if (lastLocation == null) {
                    lastLocation = ((LocationManager) (getApplicationContext().getSystemService(Context.LOCATION_SERVICE))).getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }

                if (lastLocation != null) {
                    latlng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                }
            }
        }
        // With no usable position found, the camera keeps its default view.
        if (latlng != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder().target(latlng).zoom(16).build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        }

        // Casts the clicked polyline's tag to DetailCell and shows its station details.
        googleMap.setOnPolylineClickListener(new GoogleMap.OnPolylineClickListener() {
            @Override
            public void onPolylineClick(Polyline polyline) {
                DetailCell detailCell = (DetailCell) polyline.getTag();
                showThongTinTram(detailCell);
            }
        });

        // Fills all three info rows from the DetailLog tag attached when the circle was drawn.
        googleMap.setOnCircleClickListener(new GoogleMap.OnCircleClickListener() {
            @Override
            public void onCircleClick(Circle circle) {
                DetailLog detailLog = (DetailLog) circle.getTag();
                layouInfo1.setVisibility(View.VISIBLE);
                layouInfo2.setVisibility(View.VISIBLE);
                layouInfo3.setVisibility(View.VISIBLE);
                txtLat.setText(detailLog.getLATITUDE() + "");
                txtLng.setText(detailLog.getLONGITUDE() + "");
                txtLevel.setText(detailLog.getNMLEVEL());
                txtQual.setText(detailLog.getQUAL());
                txtNodeId.setText(detailLog.getOMC_CELL_NAME());
                txtTech.setText(detailLog.getNETWORKTECH());
                txtTime.setText(detailLog.getDATE_DOKIEM());
            }
        });
    }

    /**
     * Joins the cell fields as "KEY: value" lines in a dialog that closes only through OK.
     */
    private void showThongTinTram(DetailCell cell) {
        String message = "TYPE: " + cell.getTECH() + "\n";
        message = message + "CELLNAME: " + cell.getCELLNAME() + "\n";
        message = message + "OMC_CELL_NAME: " + cell.getOMC_CELL_NAME() + "\n";
        message = message + "LAT: " + cell.getLAT() + "\n";
        message = message + "LNG: " + cell.getLNG() + "\n";
        message = message + "PROVINCE: " + cell.getMA_TINH_TP() + "\n";
        message = message + "AZIMUTH: " + cell.getAZIMUTH() + "\n";
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Thông tin trạm")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
        alertDialog.show();
    }

    private void clearAllMap() {
        googleMap.clear();
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Rebuilds a Measurement from the string extras of the "ADD_MEASUMENT_BUNDLE" bundle and
     * passes it to onAddMeasurePoint. An intent without that bundle is ignored, and a missing key
     * leaves its field null.
     */
    class MapReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getBundleExtra("ADD_MEASUMENT_BUNDLE");
            if (b == null) {
                return;
            }
            Measurement measurement = new Measurement();
            measurement.setMcc(b.getString("mcc"));
            measurement.setMnc(b.getString("mnc"));
            measurement.setTimestamp(b.getString("timestamp"));
            measurement.setNetwork_mode(b.getString("network_mode"));
            measurement.setNetwork_type(b.getString("network_type"));
            measurement.setLac(b.getString("lac"));
            measurement.setCellid(b.getString("cellid"));
            measurement.setNode(b.getString("node"));
            measurement.setNw_level(b.getString("nw_level"));
            measurement.setQual(b.getString("qual"));
            measurement.setTestdlbitrate(b.getString("testdlbitrate"));
            measurement.setDl_bitrate(b.getString("dl_bitrate"));
            measurement.setTestulbitrate(b.getString("testulbitrate"));
            measurement.setUl_bitrate(b.getString("ul_bitrate"));
            measurement.setSpeed(b.getString("speed"));
            measurement.setSnr(b.getString("snr"));
            measurement.setLongitude(b.getString("longitude"));
            measurement.setLatitude(b.getString("latitude"));
            measurement.setLocationsource(b.getString("locationsource"));
            onAddMeasurePoint(measurement);
        }
    }

    /**
     * Looks up the serving cell of the given point and builds its line from the point's position.
     * An unparseable LAC, cell id or node counts as 0.
     */
    @Override
    public void onAddMeasurePoint(Measurement measurement) {
        // Built before the duplicate check, but it is sent only when the cell identity has
        // changed.
        DetailCell cell;
        try {
            cell = new DetailCell();
            String tech = measurement.getNetwork_mode();
            int lac = 0;
            try {
                lac = Integer.parseInt(measurement.getLac());
            } catch (Exception ex) {
                lac = 0;
            }

            int cellid = 0;
            try {
                cellid = Integer.parseInt(measurement.getCellid());
            } catch (Exception ex) {
                cellid = 0;
            }

            int enode = 0;
            try {
                enode = Integer.parseInt(measurement.getNode());
            } catch (Exception ex) {
                enode = 0;
            }

            // A point with the same technology, LAC, cell ID and node as the last one returns here
            // without an API call, so the current line stays on the map.
            if (TECH.equals(tech) && CELLID == cellid && ENODEB_ID == enode && LAC == lac) {
                return;
            } else {
                // The identity is stored before the lookup. The catch block resets it, so a failed
                // lookup is retried on the next point.
                TECH = tech;
                LAC = lac;
                CELLID = cellid;
                ENODEB_ID = enode;
            }

            // The old line is removed before the lookup, so a lookup that fails or returns nothing
            // leaves no serving-cell line drawn.
            if (polylineServingCell != null) {
                polylineServingCell.remove();
            }

            cell.setTECH(tech);
            cell.setLAC(lac);
            cell.setCELLID(cellid);
            cell.setENODEB_ID(enode);

            Gson gson = new Gson();
            // The API is expected to return a JSON list of cells, and only its first entry is
            // used.
            String result = HttpURLConnectionCallApi.callApi("https://monitor.example:8085/Its/ConnectDeviceNew/GetCurrentCell", gson.toJson(cell), "POST", SharePref.read(Constants.API_TOKEN, ""));

            List<DetailCell> listDetailCell = gson.fromJson(result, new TypeToken<List<DetailCell>>() {
            }.getType());

            String lat = measurement.getLatitude();
            String lng = measurement.getLongitude();
            double latitude = 0;
            double longitude = 0;
            // A coordinate that fails to parse stays 0. If only the longitude fails, the parsed
            // latitude is kept.
            try {
                latitude = Double.parseDouble(lat);
                longitude = Double.parseDouble(lng);
            } catch (Exception ex) {
                Log.d("ping12313123123213", ex.getMessage());
            }
            LatLng latlng = new LatLng(latitude, longitude);

            // An empty result leaves lineServingCell holding the previous cell's options, which
            // the menu toggle can still draw.
            if (listDetailCell.size() > 0) {
                txtCell.setText(listDetailCell.get(0).getOMC_CELL_NAME());
                txtNodeId.setText(listDetailCell.get(0).getENODEB_ID() + "");

                // Same endpoint rule as the log lines: the cell position moved DISTANCE metres
                // along the AZIMUTH bearing.
                LatLng latlng1 = SphericalUtil.computeOffset(new LatLng(listDetailCell.get(0).getLAT(), listDetailCell.get(0).getLNG()), listDetailCell.get(0).getDISTANCE(), listDetailCell.get(0).getAZIMUTH());

                // Color and width come from the cell record. Without the toggle the options are
                // only stored for later.
                lineServingCell = new PolylineOptions()
                        .add(latlng)
                        .add(latlng1)
                        .color(Color.parseColor(listDetailCell.get(0).getCOLOR_CELL()))
                        .width(listDetailCell.get(0).getSTROKE_WEIGHT());
                if (flagServingCell) {
                    polylineServingCell = googleMap.addPolyline(lineServingCell);
                }
            }

        } catch (Exception ex) {
            // Any failure, including a null response list or a bad color, clears the stored
            // identity so the same cell is looked up again.
            TECH = "";
            LAC = 0;
            CELLID = 0;
            ENODEB_ID = 0;
        }

    }

    /**
     * Registers on the application context with RECEIVER_NOT_EXPORTED, so only broadcasts from
     * this app reach MapReceiver. The map view also gets its onResume here.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(MAP_RECEIVER);
        getApplicationContext().registerReceiver(mapReceiver, filter, RECEIVER_NOT_EXPORTED);
    }

    /**
     * Unregistering a receiver that is not registered throws, and that exception is only printed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getApplicationContext().unregisterReceiver(mapReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Replays the measurements from DBAdapter (argument 100) in order. Because of the duplicate
     * check, only changes of cell trigger a lookup, and the line left drawn belongs to the last
     * successful lookup.
     */
    private void readMeasuementFromDB() {
        ArrayList<Measurement> measurements = DBAdapter.getINSTANCE(getApplicationContext()).getMeasurements(100);
        for (int i = 0; i < measurements.size(); i++) {
            this.onAddMeasurePoint(measurements.get(i));
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Stores what the load task returns. The next LoadCell or onCameraIdle passes these values
     * back in, which chains state from one task to the next.
     */
    @Override
    public void iLoadCell(List<DetailCell> listCell, List<Polyline> listPolylienCell, int idCoQuanPre) {
        this.listCell = listCell;
        this.listPolylienCell = listPolylienCell;
        this.idCoQuanPre = idCoQuanPre;
        Log.d("ping12313123123213", "Het ne: " + idCoQuanPre);
    }
}
