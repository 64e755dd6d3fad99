/*
 * Exercises the measurement screens under Robolectric against one in-process ReplacementServer,
 * which is started once for the class and whose recorded rows, files and device map the tests read
 * back. Each test opens a screen through the hub's menu with start(). It registers a phone number
 * by filling the dialog, starts a round, and polls with waitFor, which idles the main looper until
 * the screen, the preferences or the server reach the expected state. Several tests share static
 * state: the MainActivity.measurement fields, the "ItsPreferences" store and DeviceApi.devices.
 * replacing() swaps one server route for a single step and always restores it, so a stub cannot
 * leak into later tests.
 */
package vn.briveren.networkmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import io.realm.Realm;
import replacement.DeviceApi;
import replacement.ReplacementServer;
import vn.briveren.networkmonitor.Controllers.Run_Ping_Thread;
import vn.briveren.networkmonitor.Models.FileUpload;
import vn.briveren.networkmonitor.Models.KQDelay;
import vn.briveren.networkmonitor.Models.ThietBi;
import vn.briveren.networkmonitor.Models.ThongTinBaiDo;
import vn.briveren.networkmonitor.activity.ItsMain2Activity;
import vn.briveren.networkmonitor.activity.ItsMainActivity;
import vn.briveren.networkmonitor.activity.MainActivity;
import vn.briveren.networkmonitor.activity.Run_Tool;
import vn.briveren.networkmonitor.utils.Constants;
import vn.briveren.networkmonitor.utils.SharePref;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class MeasurementRoundTest {

    /**
     * Shared by every test in the class. Its rows and files build up across tests, which is why
     * rows() keeps only one device's entries and reUploadFailedFile narrows them further by
     * LOGLANDO.
     */
    private static ReplacementServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private final TelephonyManager tm = app.getSystemService(TelephonyManager.class);
    /**
     * Every controller that start() builds is recorded here, so closeScreens can tear each
     * activity down after its test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        server = ReplacementServer.start();
    }

    @Before
    public void setUp() {
        // MainActivity.measurement is static and outlives each test, so its location is set afresh
        // before every test.
        MainActivity.measurement.setLatitude("21.0285");
        MainActivity.measurement.setLongitude("105.8542");
        Utils.saveToPrefs(app, app.getString(R.string.key_voiceSequence_callDuration), "0");
        // simDetectionWithoutPermissionsOrSimAsksForTheNumber denies these permissions, so they
        // are granted again before every test.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS,
                Manifest.permission.READ_PHONE_NUMBERS);
        // simWithoutReadableNumberIsNotRegistered expects this operator value to come back stored
        // under NHAMANG.
        shadowOf(tm).setNetworkOperator("45202");
        Realm.getDefaultInstance().delete(FileUpload.class);
    }

    @After
    public void closeScreens() {
        // Steps each screen through pause, stop and destroy, the same order its lifecycle runs in.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
    }

    @Test
    public void registerThisDevice() {
        ItsMainActivity a = open();
        // The server does not register this number, so the dialog shows its refusal message and
        // ISACTIVE stays false.
        typeNumber("0999000111");
        waitFor(() -> message().startsWith("Số điện thoại chưa được đăng ký"), 20);
        assertFalse(prefs().getBoolean("ISACTIVE", false));

        // The update-info menu item opens the number dialog again, and typeNumber fills the newest
        // dialog.
        shadowOf(a).clickMenuItem(R.id.action_updateinfo);
        typeNumber("0912345678");
        waitFor(() -> message().equals("Cập nhật thành công!"), 20);
        // The server record is found through the MATHIETBI that registration stored locally. Each
        // checked field must then match what the app sent.
        Map<String, String> device = DeviceApi.devices.get(prefs().getString("MATHIETBI", ""));
        assertEquals(device.get("ITS_KEY"), prefs().getString("ITSKEY", ""));
        assertEquals("0912345678", device.get("SODIENTHOAI"));
        // "tester" is the username that fromHub wrote through SharePref before opening the hub.
        assertEquals("tester", device.get("EMAIL"));
        assertEquals("1", prefs().getString("IDCOQUAN", ""));
        assertTrue(prefs().getBoolean("ISACTIVE", false));
    }

    @Test
    public void pickTheSchedule() {
        ItsMainActivity a = registered("0912345678");
        shadowOf(a).clickMenuItem(R.id.action_lichdo);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The server's schedule list yields two entries, and the second one (index 1) is picked.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Đo delay Hà Nội", list.getAdapter().getItem(1).toString());
        shadowOf(list).performItemClick(1);
        // Picking an entry both stores IDYEUCAUDO locally and reports it to the server's device
        // record.
        assertEquals("1703", prefs().getString("IDYEUCAUDO", ""));
        assertEquals("1703", DeviceApi.devices.get(prefs().getString("MATHIETBI", "")).get("IDYEUCAUDO"));
    }

    @Test
    public void runARound() {
        ItsMainActivity a = registered("0912345678");
        String id = prefs().getString("MATHIETBI", "");
        // The traceroute menu item is clicked before the round, and the round then yields the
        // tracert row checked below.
        shadowOf(a).clickMenuItem(R.id.action_traceroute);
        runRound(a);
        assertEquals("Lưu kết quả delay icmp thành công lần đo thứ 1", text(a, R.id.txt_kqDelay));
        assertEquals("Lưu kết quả dns thành công lần đo thứ 1", text(a, R.id.txt_kqDns));
        assertEquals("Lưu kết quả speedtest thành công lần đo thứ 1", text(a, R.id.txt_kqSpeed));
        assertEquals("Lưu kết quả call data thành công lần đo thứ 1", text(a, R.id.txt_kqCall));
        List<Map<String, String>> rows = rows(id);
        assertTrue(Float.parseFloat(row(rows, "delay", "2001").get("AVG")) > 0);
        // For this type, AVG comes back as exactly "0.0", unlike type 2001, whose AVG only has to
        // be positive.
        assertEquals("0.0", row(rows, "delay", "2003").get("AVG"));
        assertEquals("127.0.0.1", row(rows, "tracert", "5001").get("IP"));
        assertTrue(Double.parseDouble(row(rows, "speed", "3011").get("AVG")) > 1);
        assertTrue(Double.parseDouble(row(rows, "speed", "3012").get("AVG")) > 1);
        assertEquals("192.0.2.10", row(rows, "dns", "4001").get("IP"));
        // The first check looks for at least one uploaded record of this kind for this device. The
        // second looks for a log upload whose file name begins with the DNS target's name.
        assertTrue(server.files.stream().anyMatch(f -> "drivingtestits".equals(f.get("STR_IDLOAITHONGTIN")) && id.equals(f.get("MATHIETBI"))));
        assertTrue(server.files.stream().anyMatch(f -> f.get("PATH").endsWith("UploadFileLog") && f.get("FILENAME").startsWith("web.example_dns_")));
        // After a finished round, the server holds TRANGTHAIDO "1" for the device.
        assertEquals("1", DeviceApi.devices.get(id).get("TRANGTHAIDO"));
    }

    @Test
    public void roundWithoutPlanStops() {
        // This number registers, but the server has no plan for it, so the round ends at once and
        // the button reverts to START.
        ItsMainActivity a = registered("0905123456");
        a.findViewById(R.id.btnStartIts).performClick();
        waitFor(() -> message().startsWith("Thiết bị chưa tạo lịch đo!"), 30);
        assertEquals("START", text(a, R.id.btnStartIts));
        // The stopped round reached the server with no measurement rows for this device.
        assertTrue(rows(prefs().getString("MATHIETBI", "")).isEmpty());
    }

    @Test
    public void reUploadFailedFile() throws Exception {
        ItsMainActivity a = registered("0912345678");
        String id = prefs().getString("MATHIETBI", "");
        // The file name is built from the device id so that the queued post and the file refer to
        // the same device.
        String name = "delay_20260101080000_" + id + ".csv";
        // A pipe-separated file with a header and one data row is written where the app reads
        // files for upload.
        Files.writeString(new File(app.getFilesDir(), name).toPath(),
                "IDLANDO|IDCHITIETBAIDO|IDLOAITHONGTIN|AVG\n5001.0|11|2001|12.5\n");
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        FileUpload upload = realm.createObject(FileUpload.class);
        upload.setUrl("https://service.example:8085/Its/ConnectDeviceNew/UploadFileMobile");
        // The post body carries the same LOGLANDO value that the test later filters the rows on.
        upload.setPost("data=/1_mobile/&MATHIETBI=" + id + "&ITS_KEY=" + prefs().getString("ITSKEY", "")
                + "&STR_IDLOAITHONGTIN=delay&LOGLANDO=20260101080000");
        // The file name is stored as a JSON array holding a single name.
        upload.setFilename("[\"" + name + "\"]");
        upload.setFilefield("file");
        realm.commitTransaction();

        a.findViewById(R.id.btn_Upload).performClick();
        waitFor(() -> "Upload file thành công".equals(ShadowToast.getTextOfLatestToast()), 20);
        // A successful upload removes the queued FileUpload from Realm.
        assertTrue(realm.where(FileUpload.class).findAll().isEmpty());
        List<Map<String, String>> rows = rows(id);
        // Only rows from this upload are kept, since the device may also have rows from other
        // requests.
        rows.removeIf(r -> !"20260101080000".equals(r.get("LOGLANDO")));
        assertEquals("12.5", row(rows, "delay", "2001").get("AVG"));
        // Once the queue is empty, the upload button is hidden again.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_Upload).getVisibility());
    }

    @Test
    public void liveServingCellPanel() {
        // The account is stored before the screen opens, as the serving-cell panel test needs it
        // present.
        prefs().edit().putString("TAIKHOAN", "tester").commit();
        ItsMainActivity a = open();
        MainActivity.measurement.setMcc("452");
        MainActivity.measurement.setNetwork_mode("4G");
        MainActivity.measurement.setLac("12101");
        MainActivity.measurement.setNode("40101");
        MainActivity.measurement.setCellid("2");
        // The panel resolves a cell name from the LAC, node and cell id set above, and waitFor
        // keeps idling until the name shows.
        waitFor(() -> text(a, R.id.txtCellName_ITS).equals("HNI-HK-4G-02"), 30);
        assertEquals("452", text(a, R.id.txtMCC_ITS));
        assertEquals("2", text(a, R.id.txtCellID_ITS));
        // In 4G mode, the node title reads "ENodeBID: ".
        assertEquals("ENodeBID: ", text(a, R.id.txtNodeTitle_ITS));
    }

    @Test
    public void simDetectionV2RegistrationThenRound() {
        // With the SIM's number readable, registration runs without the number dialog.
        ItsMain2Activity a = withOneSim("+84911222333");
        waitFor(() -> prefs().getBoolean("ISACTIVE", false), 20);
        // The SIM reports "+84911222333", and the app stores it as "0911222333": the "+84" prefix
        // becomes "0".
        assertEquals("0911222333", prefs().getString("SODIENTHOAI", ""));
        Map<String, String> device = DeviceApi.devices.get(prefs().getString("MATHIETBI", ""));
        assertEquals("322", device.get("IDGOICUOC"));
        assertEquals("6", device.get("IDNHACUNGCAP"));

        runRound(a);
        List<Map<String, String>> rows = rows(device.get("MATHIETBI"));
        // row() throws when no match exists, so each call alone asserts that the row is present.
        row(rows, "delay", "2001");
        row(rows, "speed", "3011");
        row(rows, "dns", "4001");
    }

    private ItsMainActivity open() {
        // Going through the hub gives the screen the same intent and extras the hub's menu item
        // builds.
        return start(ItsMainActivity.class, fromHub(R.id.menu_its_main));
    }

    private <T extends android.app.Activity> T start(Class<T> screen, Intent intent) {
        // setup() creates, starts and resumes the activity, so its views and first dialogs are
        // ready on return.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** The intent the hub's menu item starts, as the logged-in user "tester". */
    private Intent fromHub(int item) {
        // The username must be written before the hub opens, because the intent the hub builds
        // depends on the logged-in user.
        SharePref.init(app);
        SharePref.write(Constants.USERNAME, "tester");
        MainActivity hub = start(MainActivity.class, new Intent(app, MainActivity.class));
        shadowOf(hub).clickMenuItem(item);
        // Robolectric records the activity the hub asked to start without launching it, so start()
        // launches it from this intent.
        return shadowOf(hub).getNextStartedActivity();
    }

    /** Opens the screen and registers the number through its first dialog. */
    private ItsMainActivity registered(String number) {
        ItsMainActivity a = open();
        typeNumber(number);
        // Returns only once registration has set ISACTIVE, and fails after 20 seconds otherwise.
        waitFor(() -> prefs().getBoolean("ISACTIVE", false), 20);
        return a;
    }

    private void typeNumber(String number) {
        // The number dialog is always the newest dialog at the time this is called.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtSoDienThoai)).setText(number);
        // In these dialogs, the NEGATIVE button is the one that submits the number.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    private void runRound(android.app.Activity a) {
        a.findViewById(R.id.btnStartIts).performClick();
        // A round may take up to 240 seconds, and it counts as done once the status text shows the
        // finished message.
        waitFor(() -> text(a, R.id.txt_itsmain).equals("THIẾT BỊ ĐO XONG"), 240);
    }

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE, the same store the screens write to.
        return app.getSharedPreferences("ItsPreferences", 0);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String message() {
        // Returns "" when no dialog or no message view exists, so the startsWith and equals checks
        // in waitFor never meet null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView view = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return view == null ? "" : view.getText().toString();
    }

    private static List<Map<String, String>> rows(String device) {
        List<Map<String, String>> out = new ArrayList<>();
        // The server's threads add to this list while a test reads it, so the copy is made under
        // its lock. The copy also lets callers run removeIf without touching the server's list.
        synchronized (server.rows) {
            for (Map<String, String> r : server.rows) if (device.equals(r.get("MATHIETBI"))) out.add(r);
        }
        return out;
    }

    private static Map<String, String> row(List<Map<String, String>> rows, String kind, String type) {
        // The first row matching both kind and type wins.
        for (Map<String, String> r : rows)
            if (kind.equals(r.get("STR_IDLOAITHONGTIN")) && type.equals(r.get("IDLOAITHONGTIN"))) return r;
        // The failure lists every row searched, to show what the server actually received.
        throw new AssertionError("no " + kind + " row " + type + " in " + rows);
    }

    /** Runs the main looper until the condition holds, while the tasks work on their threads. */
    private static void waitFor(BooleanSupplier condition, int seconds) {
        // The long multiplier keeps seconds times 1000 from overflowing int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            // The condition is checked before the deadline, so a condition met late still passes.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // idle() runs the results that background tasks posted to the main thread, and the 50
            // ms sleep lets those tasks progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void pingJitterComesFromTheReplyTimes() {
        ThongTinBaiDo item = new ThongTinBaiDo();
        // "-c 5" asks for five replies, giving four gaps between consecutive reply times.
        item.setTHAMSODO("-c 5");
        item.setIPVER("IPV4");
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // a host name target: its reply lines read "from localhost (127.0.0.1): ... ttl=64 time=..."
        Run_Ping_Thread ping = new Run_Ping_Thread(app, item, new ThietBi(), new OutputStreamWriter(log), "localhost", "ping.txt", false, "");
        // run() is called directly, so the ping finishes on the test thread before the log is
        // read.
        ping.run();
        List<Float> gaps = new ArrayList<>();
        float last = -1;
        for (String line : log.toString().split("\r\n")) {
            if (!line.contains("time=")) continue;
            // Takes the number after "time=" up to the next space; for example, times 0.05, 0.07
            // and 0.06 give gaps 0.02 and 0.01.
            float time = Float.parseFloat(line.substring(line.indexOf("time=") + 5).split(" ")[0]);
            if (last >= 0) gaps.add(Math.abs(time - last));
            last = time;
        }
        assertEquals(4, gaps.size());
        float sum = 0;
        for (float gap : gaps) sum += gap;
        KQDelay result = ping.getResult();
        // Jitter max, min and average must equal the largest gap, the smallest gap and the sum
        // over four, computed from the same log.
        assertEquals(Collections.max(gaps), result.getJitterMax(), 1e-6);
        assertEquals(Collections.min(gaps), result.getJitterMin(), 1e-6);
        assertEquals(sum / 4, result.getJitterAvg(), 1e-6);
    }

    @Test
    public void roundReportsTheIpv4Address() {
        ItsMainActivity a = registered("0912345678");
        runRound(a);
        // asked for IPv4, the device reports no IPv6 address even where an interface lists one first
        String ip = DeviceApi.devices.get(prefs().getString("MATHIETBI", "")).get("IP");
        // IPv6 text always contains ':', so the absence of a colon shows the reported address is
        // not IPv6.
        assertFalse(ip, ip.contains(":"));
    }

    @Test
    public void simDetectionWithoutPermissionsOrSimAsksForTheNumber() {
        SubscriptionManager subscriptions = app.getSystemService(SubscriptionManager.class);
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS,
                Manifest.permission.READ_PHONE_NUMBERS);
        // The subscription shadow must be denied as well, or it would still answer queries for the
        // subscription list.
        shadowOf(subscriptions).setReadPhoneStatePermission(false);
        ItsMain2Activity a = start(ItsMain2Activity.class, fromHub(R.id.menu_its_main2));
        waitFor(() -> numberAsked(), 20);
        // The screen requested READ_PHONE_STATE before falling back to asking for the number.
        assertTrue(List.of(shadowOf(a).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE));
        // Dismissing this dialog lets the next numberAsked() wait for the second screen's dialog
        // rather than match this one.
        ShadowDialog.getLatestDialog().dismiss();

        // granted, but no SIM active: the list of subscriptions is null
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(subscriptions).setReadPhoneStatePermission(true);
        // A null list is how the service reports that no SIM is active.
        shadowOf(subscriptions).setActiveSubscriptionInfoList(null);
        start(ItsMain2Activity.class, fromHub(R.id.menu_its_main2));
        waitFor(() -> numberAsked(), 20);
        typeNumber("0912345678");
        waitFor(() -> prefs().getBoolean("ISACTIVE", false), 20);
        assertEquals("0912345678", prefs().getString("SODIENTHOAI", ""));
    }

    @Test
    public void simWithoutReadableNumberIsNotRegistered() {
        withOneSim(null);
        waitFor(() -> message().equals("Có lỗi xảy ra khi đăng ký. Vui lòng thử lại sau"), 20);
        // A null default is passed, so this check passes only if "" was actually written.
        assertEquals("", prefs().getString("SODIENTHOAI", null));
        assertEquals("45202", prefs().getString("NHAMANG", ""));
        assertFalse(prefs().getBoolean("ISACTIVE", false));
    }

    @Test
    public void drivingStopBeforeTheRoundIsConfirmed() {
        // ISDRIVING is set before the screen opens, so the screen reads it at start.
        prefs().edit().putBoolean("ISDRIVING", true).commit();
        ItsMain2Activity a = withOneSim("+84911222333");
        waitFor(() -> prefs().getBoolean("ISACTIVE", false), 20);
        Map<String, String> device = DeviceApi.devices.get(prefs().getString("MATHIETBI", ""));
        // The old TRANGTHAIDO is removed so that the wait below sees only the value sent after
        // STOP.
        device.remove("TRANGTHAIDO");

        a.findViewById(R.id.btnStartIts).performClick();
        assertEquals("STOP", text(a, R.id.btnStartIts));
        a.findViewById(R.id.btnStartIts).performClick();
        assertEquals("START", text(a, R.id.btnStartIts));
        // the server's late reply to the start report begins no round
        waitFor(() -> "0".equals(device.get("TRANGTHAIDO")), 20);
        // waitFor serves as a two-second delay that keeps running main-thread tasks, so a late
        // round would have time to start.
        long settled = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > settled, 5);
        assertEquals("THIẾT BỊ ĐO XONG", text(a, R.id.txt_itsmain));
    }

    /** ItsMain2Activity opened from the hub with one active SIM whose line number reads as given. */
    private ItsMain2Activity withOneSim(String number) {
        shadowOf(tm).setLine1Number(number);
        // Subscription id 1 maps back to the same TelephonyManager, so the number set above is
        // what the screen reads.
        shadowOf(tm).setTelephonyManagerForSubscriptionId(1, tm);
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(
                List.of(SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo()));
        return start(ItsMain2Activity.class, fromHub(R.id.menu_its_main2));
    }

    /** The dialog that asks for the phone number is showing. */
    private static boolean numberAsked() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The text field tells the number dialog apart from message dialogs.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.txtSoDienThoai) != null;
    }

    @Test
    public void registrationShowsFailedRequestsAndSendsAnAccentedNameIntact() {
        // Started without the hub, so the username comes only from this extra; its accents must
        // reach the server intact.
        ItsMainActivity a = start(ItsMainActivity.class, new Intent(app, ItsMainActivity.class).putExtra(Constants.USERNAME, "nguyễn.an"));
        // Device creation answers 500 while the number is typed, and the screen shows its failure
        // toast.
        replacing(P + "TaoThietBi", MeasurementRoundTest::failing, () -> {
            typeNumber("0912345678");
            waitFor(() -> "Tạo thiết bị thất bại!".equals(ShadowToast.getTextOfLatestToast()), 20);
        });
        assertFalse(prefs().getBoolean("ISACTIVE", false));
        shadowOf(a).clickMenuItem(R.id.action_updateinfo);
        typeNumber("0912345678");
        waitFor(() -> message().equals("Cập nhật thành công!"), 20);
        assertEquals("nguyễn.an", DeviceApi.devices.get(prefs().getString("MATHIETBI", "")).get("EMAIL"));

        // ItsMain2Activity checks the number of a device that is not active when START is pressed
        prefs().edit().putBoolean("ISACTIVE", false).commit();
        ItsMain2Activity second = start(ItsMain2Activity.class, fromHub(R.id.menu_its_main2));
        replacing(P + "KiemTraSoThueBao", MeasurementRoundTest::failing, () -> {
            second.findViewById(R.id.btnStartIts).performClick();
            waitFor(() -> "Kiểm tra số thuê bao thất bại!".equals(ShadowToast.getTextOfLatestToast()), 20);
        });
    }

    @Test
    public void failedPlanRequestEndsTheRoundAsAnError() {
        ItsMainActivity a = registered("0912345678");
        replacing(P + "GetThongTinBaiDo2", MeasurementRoundTest::failing, () -> {
            a.findViewById(R.id.btnStartIts).performClick();
            // A failed plan request ends with the same no-plan message, extended by its connection
            // note.
            waitFor(() -> message().startsWith("Thiết bị chưa tạo lịch đo! Hoặc mất kết nối internet!"), 30);
        });
        assertEquals("START", text(a, R.id.btnStartIts));
    }

    @Test
    public void speedTestThatThrowsStillEndsTheRound() {
        ItsMainActivity a = registered("0912345678");
        String id = prefs().getString("MATHIETBI", "");
        // The device is pointed at request 1702 for this round.
        DeviceApi.devices.get(id).put("IDYEUCAUDO", "1702");
        // a search reply that is not JSON makes the speed test throw out of its method
        replacing("/api/js/servers", real -> ex -> {
            // The declared length of 6 matches the six bytes of "<html>".
            ex.sendResponseHeaders(200, 6);
            ex.getResponseBody().write("<html>".getBytes());
        }, () -> runRound(a));
        // Even though the speed test threw, the later steps still ran and the round was reported
        // finished.
        assertEquals("Lưu kết quả call data thành công lần đo thứ 1", text(a, R.id.txt_kqCall));
        assertEquals("1", DeviceApi.devices.get(id).get("TRANGTHAIDO"));
    }

    @Test
    public void servingCellPanelNamesACellOnceTheListArrivesAndClearsAnUnknownOne() {
        prefs().edit().putString("TAIKHOAN", "tester").commit();
        // the cell list comes after the panel's first refreshes
        replacing(P + "LoadCellFile", real -> ex -> {
            // Holds the reply 2.5 seconds on the server thread, then lets the real handler answer.
            pause(2500);
            real.handle(ex);
        }, () -> {
            ItsMainActivity a = open();
            MainActivity.measurement.setNetwork_mode("4G");
            MainActivity.measurement.setLac("12101");
            MainActivity.measurement.setNode("40101");
            MainActivity.measurement.setCellid("2");
            waitFor(() -> text(a, R.id.txtCellName_ITS).equals("HNI-HK-4G-02"), 30);
            // Cell id 99 has no name in the list, so the panel shows "-".
            MainActivity.measurement.setCellid("99");
            waitFor(() -> text(a, R.id.txtCellName_ITS).equals("-"), 10);
        });
    }

    /**
     * The route prefix shared by the device endpoints that the tests replace.
     */
    private static final String P = "/Its/ConnectDeviceNew/";

    /** Runs the step while the server's handler for path is the one made from it, then puts it back. */
    static void replacing(String path, UnaryOperator<HttpHandler> make, Runnable step) {
        // The route map comes from ReplacementServer.shared under the key "routes", with
        // ConcurrentHashMap::new passed in.
        Map<String, HttpHandler> routes = ReplacementServer.shared("routes", ConcurrentHashMap::new);
        HttpHandler real = routes.get(path);
        routes.put(path, make.apply(real));
        try {
            step.run();
        } finally {
            // Restored in finally, so a failing step still leaves the real handler in place for
            // later tests.
            routes.put(path, real);
        }
    }

    /** Answers HTTP 500, as a failing server does. */
    static HttpHandler failing(HttpHandler real) {
        // A length of -1 sends no body, and the real handler is ignored.
        return ex -> ex.sendResponseHeaders(500, -1);
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void legacyRunWithNoPlanReplyEndsAndHidesItsProgress() {
        TextView text = new TextView(app);
        ProgressBar bar = new ProgressBar(app);
        // Given a TextView and ProgressBar directly, no activity is needed; the test passes once
        // the task hides the bar.
        new Run_Tool(app, text, bar).execute();
        waitFor(() -> bar.getVisibility() == View.INVISIBLE, 20);
    }
}
