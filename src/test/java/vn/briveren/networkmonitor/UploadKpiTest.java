/*
 * Exercises three flows of the app against the ReplacementServer, which is started once for the
 * class. One is uploading a log file chosen in FilePickerActivity. One is the KPI screen naming
 * the serving cell from the province's cell file. One is the update dialog, shown or not depending
 * on the version ID the server returns. Tests change the server's seed and read its files and
 * requests lists. The RealSleepClock shadow makes worker-thread sleeps real, while waitFor keeps
 * draining the main looper until a condition holds or 20 s pass.
 */
package vn.briveren.networkmonitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.function.BooleanSupplier;

import replacement.ReplacementServer;
import vn.briveren.networkmonitor.Common.HttpURLConnectionCallApi;
import vn.briveren.networkmonitor.activity.DoKiemKpi2Activity;
import vn.briveren.networkmonitor.activity.ItsMainActivity;
import vn.briveren.networkmonitor.activity.MainActivity;
import vn.briveren.networkmonitor.utils.FilePickerActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class UploadKpiTest {

    /**
     * Set once in startServer and shared by all tests and helpers for its seed, files and
     * requests.
     */
    private static ReplacementServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        server = ReplacementServer.start();
    }

    @Test
    public void uploadAPickedLogFile() throws Exception {
        // Registration first stores MATHIETBI, which the upload must send and which is compared
        // below.
        register("0912345678");
        File log = new File(Environment.getExternalStorageDirectory(), "NetworkMonitorLOGs/log_20261217_100000.txt");
        log.getParentFile().mkdirs();
        // A small log of one header line and one data row, written where the picker will later
        // list it.
        Files.write(log.toPath(), "TIME|MCC|MNC|NETWORKTECH\n2026.12.17_10.00.00|452|02|4G\n".getBytes());
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(hub).clickMenuItem(R.id.action_upload_log);
        idle();

        // no file picked: the picker is left with back
        ShadowActivity.IntentForResult pick = choose(hub);
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pick.intent).setup().get();
        picker.onBackPressed();
        // Hands the picker's result code and intent back to the hub, as the system would after the
        // picker closes.
        shadowOf(hub).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("chọn chọn chọn", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(hub, R.id.tv_tenfile));
        // Uploading with no file chosen must end in the "Không có file nào được tải lên" dialog.
        hub.findViewById(R.id.actionUpload).performClick();
        waitFor(() -> title().equals("Không có file nào được tải lên"));

        pick = choose(hub);
        picker = Robolectric.buildActivity(FilePickerActivity.class, pick.intent).setup().get();
        // The directory is entered first, listed with a trailing slash; clicking the file then
        // finishes the picker.
        click(picker, "NetworkMonitorLOGs/");
        click(picker, log.getName());
        assertTrue(picker.isFinishing());
        shadowOf(hub).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The hub shows the full path of the chosen file.
        assertEquals(log.getAbsolutePath(), text(hub, R.id.tv_tenfile));

        hub.findViewById(R.id.actionUpload).performClick();
        waitFor(() -> title().equals("Upload file thành công"));
        Map<String, String> stored = null;
        // Finds the server record for this file name; if several match, the last one wins.
        for (Map<String, String> f : server.files) {
            if (f.get("FILENAME").equals(log.getName())) stored = f;
        }
        assertNotNull(stored);
        assertEquals("drivingtestits", stored.get("STR_IDLOAITHONGTIN"));
        assertEquals(prefs().getString("MATHIETBI", ""), stored.get("MATHIETBI"));
        // The bytes stored on the server must equal the file on disk.
        assertArrayEquals(Files.readAllBytes(log.toPath()), Files.readAllBytes(Paths.get(stored.get("STORED"))));
    }

    @Test
    public void kpiScreenShowsTheServingCellWithItsName() {
        JsonObject cell = cellOfProvince(1);
        String tech = cell.get("TECH").getAsString();
        // MAPIDTINHTHANH and CELLFILENAME are removed so values left by an earlier test cannot
        // carry over into this run.
        prefs().edit().putString("TAIKHOAN", "tester").remove("MAPIDTINHTHANH").remove("CELLFILENAME").commit();
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The static measurement is filled before the KPI screen opens. The node comes from
        // ENODEB_ID for 4G and from NODE otherwise.
        MainActivity.measurement.setMcc("452");
        MainActivity.measurement.setMnc("02");
        MainActivity.measurement.setNetwork_mode(tech);
        MainActivity.measurement.setNetwork_type("LTE");
        MainActivity.measurement.setLac(cell.get("LAC").getAsString());
        MainActivity.measurement.setCellid(cell.get("CELLID").getAsString());
        MainActivity.measurement.setNode(cell.get(tech.equals("4G") ? "ENODEB_ID" : "NODE").getAsString());
        MainActivity.measurement.setNw_level("-87");
        MainActivity.measurement.setQual("-11");
        MainActivity.measurement.setSnr("9");
        shadowOf(hub).clickMenuItem(R.id.action_kpi);
        // The menu click only records the start request, so the KPI screen is built from the
        // captured intent.
        ActivityController<DoKiemKpi2Activity> kpi = Robolectric.buildActivity(DoKiemKpi2Activity.class,
                shadowOf(hub).getNextStartedActivity()).setup();
        DoKiemKpi2Activity a = kpi.get();
        // the province's cell file comes down while the panel already shows the figures
        waitFor(() -> text(a, R.id.txtCellName_KPI).equals(cell.get("OMC_CELL_NAME").getAsString()));
        assertEquals(tech, text(a, R.id.txtNetworkMode_KPI));
        assertEquals("452", text(a, R.id.txtMCC_KPI));
        assertEquals(cell.get("LAC").getAsString(), text(a, R.id.txtLAC_KPI));
        assertEquals(cell.get("CELLID").getAsString(), text(a, R.id.txtCellID_KPI));
        assertEquals("-87", text(a, R.id.txtLevel_KPI));
        // The label depends on the technology: "RSRP: " for 4G, "Level: " for 2G and "RSCP: " for
        // the rest.
        assertEquals(tech.equals("4G") ? "RSRP: " : tech.equals("2G") ? "Level: " : "RSCP: ", text(a, R.id.txtLevelTitle_KPI));
        // networkInfo must begin with the technology, MCC and MNC between bars.
        assertTrue(DoKiemKpi2Activity.networkInfo.startsWith("|" + tech + "|452|02|"));
        // The screen is taken down at the end so its loop does not outlive the test.
        kpi.pause().stop().destroy();
    }

    @Test
    public void newerVersionOnServerShowsTheUpdateDialogAndTheSameVersionNone() {
        prefs().edit().putBoolean("ISACTIVE", true).commit();
        JsonObject version = server.seed.getAsJsonObject("versionApp");
        // The test expects ID 68 to raise the update message and ID 67 to raise none.
        version.addProperty("ID", 68);
        ActivityController<ItsMainActivity> newer = open();
        waitFor(() -> message().startsWith("App có phiên bản mới"));
        newer.pause().stop().destroy();

        version.addProperty("ID", 67);
        // Clears the recorded dialogs so that only the second screen's dialogs are checked.
        ShadowDialog.reset();
        // Counts version requests made so far, to prove below that the second screen asked again.
        long asked = server.requests.stream().filter(r -> r.get("PATH").endsWith("/GetVersionApp")).count();
        ActivityController<ItsMainActivity> same = open();
        // Waits until a dialog exists and is no longer showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(asked + 1, server.requests.stream().filter(r -> r.get("PATH").endsWith("/GetVersionApp")).count());
        // None of the dialogs shown for the same version may carry the update message.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView m = d.findViewById(android.R.id.message);
            assertFalse(m != null && m.getText().toString().startsWith("App có phiên bản mới"));
        }
        same.pause().stop().destroy();
    }

    /** ItsMainActivity's live cell panel loops until the screen is destroyed. */
    private ActivityController<ItsMainActivity> open() {
        // Opens the screen for user "tester"; the caller must destroy it.
        return Robolectric.buildActivity(ItsMainActivity.class,
                new Intent(app, ItsMainActivity.class).putExtra("username", "tester")).setup();
    }

    /**
     * Returns the first seeded cell of the given province, or fails the test when there is none.
     */
    private static JsonObject cellOfProvince(int id) {
        for (JsonElement e : server.seed.getAsJsonArray("cells")) {
            if (e.getAsJsonObject().get("IDTINHTHANH").getAsInt() == id) return e.getAsJsonObject();
        }
        throw new AssertionError("no cell of province " + id + " in the seed");
    }

    /** Registers the number as this device (TaoThietBi) and saves what the app keeps of it. */
    private void register(String number) {
        String reply = HttpURLConnectionCallApi.callApi("https://api.example:8085/Its/ConnectDeviceNew/TaoThietBi",
                "{\"SODIENTHOAI\":\"" + number + "\"}", "POST", "");
        // The reply's MATHIETBI, ITS_KEY, IDCOQUAN and IDTINHTHANH are saved in preferences,
        // ITS_KEY under the key ITSKEY.
        JsonObject d = JsonParser.parseString(reply).getAsJsonObject();
        prefs().edit().putString("MATHIETBI", d.get("MATHIETBI").getAsString())
                .putString("ITSKEY", d.get("ITS_KEY").getAsString())
                .putString("IDCOQUAN", d.get("IDCOQUAN").getAsString())
                .putString("IDTINHTHANH", d.get("IDTINHTHANH").getAsString()).commit();
    }

    /**
     * Clicks the choose button and returns the captured for-result intent. It asserts that the
     * intent targets FilePickerActivity and starts at the external storage root.
     */
    private static ShadowActivity.IntentForResult choose(MainActivity hub) {
        hub.findViewById(R.id.btnChoose).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(FilePickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(Environment.getExternalStorageDirectory().getPath(), pick.intent.getStringExtra("file_path"));
        return pick;
    }

    private static void click(FilePickerActivity picker, String name) {
        // The picker's list is the first child of its content view. Items are matched by equals on
        // the shown name, and the click passes the position as the id.
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals(name)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE.
        return app.getSharedPreferences("ItsPreferences", 0);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns "" when no dialog exists or it has no title, so waitFor can compare without a null
     * check.
     */
    private static String title() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null ? null : d.findViewById(androidx.appcompat.R.id.alertTitle);
        return t == null ? "" : t.getText().toString();
    }

    /**
     * Same as title() but for the dialog's message text.
     */
    private static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView m = d == null ? null : d.findViewById(android.R.id.message);
        return m == null ? "" : m.getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Fails once 20 s of wall time pass with the condition still false.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            sleep(50);
        }
    }
}
