/*
 * Hosts the main screens after sign-in in one fragment container and routes menu choices either to
 * a fragment swap or to a separate activity. On creation it registers one NMPhoneStateListener for
 * signal, cell-info and cell-location events and, once fine location is granted, for GPS and
 * network location updates every second; onDestroy undoes both registrations. Each onResume
 * reloads the cell tables from the saved cell file. Static fields keep the measurement, the cell
 * tables and the voice-call flags reachable without an instance.
 */
package vn.briveren.networkmonitor.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;

import vn.briveren.networkmonitor.R;
import vn.briveren.networkmonitor.activity.map.MyMapFragment;
import vn.briveren.networkmonitor.listener.NMPhoneStateListener;
import vn.briveren.networkmonitor.object.Cell;
import vn.briveren.networkmonitor.object.Measurement;
import vn.briveren.networkmonitor.utils.Constants;
import vn.briveren.networkmonitor.utils.SharePref;

/**
 * The hub after login: one container for the fragments, chosen by the "fragment" extra
 * (NEIGHBOURCELL, MAP, DATATEST, TEST) or from the options menu; the other screens open by intent.
 * It owns the live measurement that the telephony and location listeners keep current, the cell
 * tables of the saved cell map file and the voice-call flags.
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";

    /**
     * Static so other classes can read it without this activity; Utils.getMeasurement hands out
     * copies of it.
     */
    public static Measurement measurement = new Measurement();
    /**
     * Keys are "2G_<LAC>_<CELLID>", "3G_<LAC>_<CELLID>" and "4G_<NODE>_<CELLID>". The tables are
     * static plain HashMaps, so they outlive this activity and are shared by every reader.
     */
    public static HashMap<String, Cell> cells2G = new HashMap<>();
    public static HashMap<String, Cell> cells3G = new HashMap<>();
    public static HashMap<String, Cell> cells4G = new HashMap<>();

    /**
     * Voice-call state, changed only through the static methods at the end of the class.
     */
    private static boolean startCallFlag = false;
    private static boolean endCallFlag = false;
    private static long voiceCallStartTime = 0;

    /** What the hub's jobs need and no screen asks for itself: location, the voice-call, call-log and SMS-control permissions. */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.ANSWER_PHONE_CALLS,
            Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.READ_CALL_LOG, Manifest.permission.RECEIVE_SMS};
    /**
     * Matched in onRequestPermissionsResult to restart location updates after the dialog.
     */
    private static final int PERMISSIONS_REQUEST = 1;

    private TelephonyManager telephonyManager;
    private LocationManager locationManager;
    private NMPhoneStateListener phoneStateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Initialised first, so that username() and later preference reads find SharePref ready.
        SharePref.init(this);

        phoneStateListener = new NMPhoneStateListener(this);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Three event kinds share one listen call. The same listener object also receives the
        // location updates requested below.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                | PhoneStateListener.LISTEN_CELL_INFO | PhoneStateListener.LISTEN_CELL_LOCATION);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Runs before any permission request. Without fine location it does nothing, and
        // onRequestPermissionsResult calls it again.
        startLocationUpdates();
        for (String permission : PERMISSIONS) {
            // The first missing permission triggers a single request for the whole list, then the
            // loop stops.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSIONS_REQUEST);
                break;
            }
        }

        // Only on a fresh start: after recreation the fragment manager restores the fragment that
        // was shown, and replacing it would discard it.
        if (savedInstanceState == null) {
            Fragment fragment = fragmentFor(getIntent().getStringExtra("fragment"));
            // An unrecognised extra gives null and leaves the container empty.
            if (fragment != null) {
                show(fragment);
            }
        }
    }

    private void startLocationUpdates() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Both providers report to the same listener every 1000 ms, with no minimum distance.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, phoneStateListener);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, phoneStateListener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs whatever the user chose. startLocationUpdates checks fine location itself, so a
        // denial leaves location updates off.
        if (requestCode == PERMISSIONS_REQUEST) {
            startLocationUpdates();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a cell file saved while another screen was open is picked up
        // when the user returns here.
        loadCells();
    }

    @Override
    protected void onDestroy() {
        // Both registrations are undone here; otherwise the system would keep delivering events to
        // this destroyed activity's listener.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        locationManager.removeUpdates(phoneStateListener);
        super.onDestroy();
    }

    /**
     * The screen for a "fragment" extra; null (no extra) gives the first screen.
     */
    Fragment fragmentFor(String name) {
        if (name == null) {
            name = "NEIGHBOURCELL";
        }
        // Names match exactly and are case-sensitive; any other string falls to default and gives
        // null.
        switch (name) {
            case "NEIGHBOURCELL":
                return new NeighborCellFragment();
            case "TEST":
                return new InfoFragment();
            case "MAP":
                return new MyMapFragment();
            case "DATATEST":
                return new ItsSpeedTestFragment();
            default:
                return null;
        }
    }

    void show(Fragment fragment) {
        // replace drops whatever fragment is in main_container. The commit runs asynchronously.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Fragment items swap the container in place. Activity items open a new screen on top of
        // this one.
        if (id == R.id.action_neighbour_cell) {
            show(new NeighborCellFragment());
        } else if (id == R.id.action_info) {
            show(new InfoFragment());
        } else if (id == R.id.action_main_map) {
            show(new MyMapFragment());
        } else if (id == R.id.action_main_swapsector) {
            show(new MapSwapSectorFragment());
        } else if (id == R.id.action_speedtest_wifi) {
            show(new ItsSpeedTestFragment());
        } else if (id == R.id.action_web_mos) {
            show(new WebViewFragment());
        } else if (id == R.id.action_youtube_mos) {
            show(new YoutubeViewFragment());
        } else if (id == R.id.action_facebook_mos) {
            show(new FacebookViewFragment());
        } else if (id == R.id.action_upload_log) {
            show(new UploadITSFragment());
        } else if (id == R.id.menu_its_main) {
            startActivity(new Intent(this, ItsMainActivity.class).putExtra(Constants.USERNAME, username()));
        } else if (id == R.id.menu_its_main2) {
            startActivity(new Intent(this, ItsMain2Activity.class).putExtra(Constants.USERNAME, username()));
        } else if (id == R.id.action_main_vungphusong) {
            startActivity(new Intent(this, VungPhuSongActivity.class));
        } else if (id == R.id.action_testdv_setting) {
            startActivity(new Intent(this, TestDvSettingActivity.class));
        } else if (id == R.id.action_kpi) {
            startActivity(new Intent(this, DoKiemKpi2Activity.class));
        } else {
            // Unmatched ids go to the superclass; every matched id returns true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The login name that ItsMainActivity and ItsMain2Activity read from their "username" extra.
     */
    String username() {
        String username = getIntent().getStringExtra(Constants.USERNAME);
        // The intent's extra wins, then the stored USERNAME, then "".
        return username != null ? username : SharePref.read(Constants.USERNAME, "");
    }

    /**
     * Fills the cell tables from the tab-separated map file that TaiCellFileAsyncTask saves under
     * CELLFILEMAP (CELLNAME LAT LONG LAC CELLID AZIMUTH TECH NODE), keyed 2G/3G by LAC and 4G by node.
     */
    private void loadCells() {
        // The file name comes from the private "ItsPreferences" file, not from SharePref.
        SharedPreferences settings = getSharedPreferences("ItsPreferences", Context.MODE_PRIVATE);
        String name = settings.getString("CELLFILEMAP", "");
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS
                + File.separator + "NetworkMonitorLOGs/cellfile/" + name);
        // An unset name or a missing file returns early and leaves the tables as they were.
        if (name.isEmpty() || !file.exists()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            // The first line is a header and is skipped.
            reader.readLine();
            String line;
            while ((line = reader.readLine()) != null) {
                String[] columns = line.split("\t");
                // Lines with fewer than 8 tab-separated columns are skipped; any extra columns are
                // ignored.
                if (columns.length < 8) {
                    continue;
                }
                // Arguments follow file order (name, lat, long, LAC, cell id, azimuth, tech,
                // node); the ninth is always empty.
                Cell cell = new Cell(columns[0], columns[1], columns[2], columns[3], columns[4], columns[5], columns[6], columns[7], "");
                // Example: a 2G row with LAC 10 and CELLID 4 goes under "2G_10_4", and a 4G row
                // with NODE 123 and CELLID 4 under "4G_123_4". A later row with the same key
                // replaces the earlier one, and other tech values are dropped. Entries from
                // earlier loads stay unless a new row reuses their key.
                if (columns[6].equals("2G")) {
                    cells2G.put("2G_" + columns[3] + "_" + columns[4], cell);
                } else if (columns[6].equals("3G")) {
                    cells3G.put("3G_" + columns[3] + "_" + columns[4], cell);
                } else if (columns[6].equals("4G")) {
                    cells4G.put("4G_" + columns[7] + "_" + columns[4], cell);
                }
            }
        } catch (Exception e) {
            // A read error ends the load; rows stored before it remain in the tables.
            Log.d(TAG, "loadCells: " + e);
        }
    }

    public static void startCallFlag() {
        // Starting a call clears endCallFlag, so the end of an earlier call is not read as this
        // one ending.
        startCallFlag = true;
        endCallFlag = false;
        voiceCallStartTime = System.currentTimeMillis();
    }

    public static void endCallFlag() {
        // Only endCallFlag changes here; startCallFlag and the start time stay as they are until
        // the next start.
        endCallFlag = true;
    }

    public static boolean isStartCallFlag() {
        return startCallFlag;
    }

    public static boolean isEndCallFlag() {
        return endCallFlag;
    }

    public static long getVoiceCallStartTime() {
        return voiceCallStartTime;
    }
}
