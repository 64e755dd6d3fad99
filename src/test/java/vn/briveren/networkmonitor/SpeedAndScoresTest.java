/*
 * Drives MainActivity under Robolectric through its Wi-Fi speed-test hub and its web page, YouTube
 * and Facebook score screens. It checks what those screens show and what reaches the
 * ReplacementServer, which is started once for the class. Every test begins with openHub, which
 * saves the phone number, fakes a Wi-Fi connection and waits for the server list. The score tests
 * then feed WebView client callbacks or page-bridge calls by hand, with real sleeps between them
 * so the measured times have known lower bounds. Each reads the newest record in
 * SpeedTestApi.scores and recomputes its MOS with the same formula.
 */
package vn.briveren.networkmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import replacement.ReplacementServer;
import replacement.SpeedTestApi;
import vn.briveren.networkmonitor.Models.ThongTinBaiDo;
import vn.briveren.networkmonitor.activity.DienGiaiMOSActivity;
import vn.briveren.networkmonitor.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SpeedAndScoresTest {
    /**
     * Saved as SODIENTHOAI before the hub opens, and expected back as CellPhoneNumber in the
     * stored web-page score.
     */
    private static final String PHONE = "0912345678";
    /**
     * Kept so close() can take the activity down after each test; it stays null if a test fails
     * before building one.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @BeforeClass
    public static void server() {
        // Runs once for the class, so SpeedTestApi.scores and SpeedTestApi.uploads grow across
        // tests; tests read only what was added after their own starting size.
        ReplacementServer.start();
    }

    @After
    public void close() {
        // Runs the activity through pause, stop and destroy after each test, and is skipped when
        // no controller was built.
        if (controller != null) controller.pause().stop().destroy();
    }

    /** The hub on the Wi-Fi speed test, with its server list loaded. */
    private void openHub() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the number is in place before the activity reads its
        // preferences.
        app.getSharedPreferences("ItsPreferences", Context.MODE_PRIVATE).edit().putString("SODIENTHOAI", PHONE).commit();
        // The connection info is set before the activity is built, so the screen reads this SSID
        // and RSSI when it starts.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi());
        // setup() runs create, start and resume; the "fragment" extra DATATEST selects the
        // speed-test page.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("fragment", "DATATEST")).setup();
        activity = controller.get();
        // The spinner gets its adapter only once the server list has arrived, so the helper polls
        // rather than checking right after setup.
        waitFor(() -> ((Spinner) activity.findViewById(R.id.spinner_server)).getAdapter() != null);
    }

    /**
     * SSID LabWifi and RSSI -60, which the Wi-Fi test expects back as the name and as "-60 dBm (
     * Tốt )".
     */
    private static android.net.wifi.WifiInfo wifi() {
        android.net.wifi.WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("LabWifi");
        shadowOf(info).setRssi(-60);
        return info;
    }

    /**
     * Polls for up to 120 s of wall time. Each round drains the main looper so posted callbacks
     * run, then sleeps 50 ms so worker threads can progress.
     */
    private void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 120_000;
        while (!done.getAsBoolean()) {
            // The deadline is checked only while the condition is still false, so a condition that
            // holds on the first check never fails here.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private String text(int id) {
        // Buttons are TextViews too, so this also reads the label of btn_start.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void menu(int id) {
        // The looper is drained after the click so the screen switch has happened before the next
        // step.
        shadowOf(activity).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls a method of the page bridge the way the page script does: from a thread of its own. */
    private void page(int viewId, String method, String... args) throws Exception {
        // The bridge is the object the WebView exposes to page script under the name
        // ItsMobileBridge.
        Object bridge = shadowOf((WebView) activity.findViewById(viewId)).getJavascriptInterface("ItsMobileBridge");
        // Every bridge method used here takes only Strings, so the signature is String repeated
        // once per argument; with no arguments the no-argument method is found.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method m = bridge.getClass().getDeclaredMethod(method, types);
        // Allows the call even when the bridge class or method is not public.
        m.setAccessible(true);
        // The lambda cannot assign a local variable, so a one-element array carries any throwable
        // back to the test thread.
        Throwable[] failed = new Throwable[1];
        Thread t = new Thread(() -> {
            try {
                // A throw inside the bridge method arrives wrapped by reflection and is rethrown
                // below as an AssertionError.
                m.invoke(bridge, (Object[]) args);
            } catch (Throwable e) {
                failed[0] = e;
            }
        });
        t.start();
        // join() waits for the call to finish, so its effects exist before the looper is drained.
        t.join();
        if (failed[0] != null) throw new AssertionError(failed[0]);
        // Runs whatever the bridge posted to the main thread, then pauses 150 ms before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(150);
    }

    /**
     * Waits until at least count records exist and returns the count-th one (1-based). With before
     * + 1 this is the first record stored after the test took its starting size.
     */
    private Map<String, String> lastScore(int count) {
        waitFor(() -> SpeedTestApi.scores.size() >= count);
        return SpeedTestApi.scores.get(count - 1);
    }

    /**
     * The explanation button starts DienGiaiMOSActivity. The screen is built from the captured
     * intent, and its text must contain "Rất tốt".
     */
    private void explanationOpens() {
        activity.findViewById(R.id.btn_diengiai).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DienGiaiMOSActivity.class.getName(), next.getComponent().getClassName());
        DienGiaiMOSActivity screen = Robolectric.buildActivity(DienGiaiMOSActivity.class, next).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.tv_diengiai_mos)).getText().toString().contains("Rất tốt"));
    }

    @Test
    public void wifiSpeedTestAgainstTheLocalServer() {
        openHub();
        // The SSID may be shown inside quotes, so quotes are stripped before comparing.
        assertEquals("LabWifi", text(R.id.tv_wifiname).replace("\"", ""));
        assertEquals("-60 dBm ( Tốt )", text(R.id.tv_wifi_streng));
        Spinner spinner = activity.findViewById(R.id.spinner_server);
        // six servers in the list, five of them with the ids the screen keeps
        assertEquals(5, spinner.getAdapter().getCount());
        // The selected item is the one with ID 9174.
        assertEquals(9174, ((ThongTinBaiDo) spinner.getSelectedItem()).getID());

        // Remembers how many uploads already exist, so only this run's posts are summed below.
        int uploadsBefore = SpeedTestApi.uploads.size();
        activity.findViewById(R.id.btn_start).performClick();
        // The label changes on the click itself, before any measurement completes.
        assertEquals("ĐANG THỰC HIỆN", ((Button) activity.findViewById(R.id.btn_start)).getText().toString());
        // The label turns to "ĐO LẠI" only when the whole run has finished.
        waitFor(() -> text(R.id.btn_start).equals("ĐO LẠI"));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.scroll_kq).getVisibility());
        // Each result is parsed by stripping the exact prefix and the " Mbps" suffix shown on
        // screen.
        double down = Double.parseDouble(text(R.id.txt_kqDL).replace("Donwload: ", "").replace(" Mbps", ""));
        double up = Double.parseDouble(text(R.id.txt_kqUL).replace("Upload: ", "").replace(" Mbps", ""));
        assertTrue(text(R.id.txt_kqDL), down > 0);
        assertTrue(text(R.id.txt_kqUL), up > 0);
        long uploaded = 0;
        for (long n : SpeedTestApi.uploads.subList(uploadsBefore, SpeedTestApi.uploads.size())) {
            // Every upload post must carry exactly 524288 bytes.
            assertEquals(524288, n);
            uploaded += n;
        }
        // 6 threads posting for 10 s and a little more: the rate is the bytes moved over that time
        assertTrue(up + " Mbps, " + uploaded + " bytes", up <= uploaded * 8e-6 / 10 && up >= uploaded * 8e-6 / 13);
        // The average delay must be a decimal number of milliseconds.
        assertTrue(text(R.id.txt_kqdelayavg), text(R.id.txt_kqdelayavg).matches("Delay: \\d+\\.\\d+ ms"));
        assertEquals("Lost: 0.0%", text(R.id.txt_kqlost));
        assertEquals("Đánh giá: Đạt", text(R.id.txt_kqdelaydanhgia));
        assertEquals("Trạng thái: Đã thực hiện", text(R.id.txt_status_ping));
    }

    @Test
    public void emptyServerListLeavesTheSpinnerEmpty() {
        // The seed's server list is swapped for an empty array and restored in finally, so later
        // tests get the original list even if openHub fails.
        ReplacementServer server = ReplacementServer.start();
        JsonElement servers = server.seed.remove("speedtestServers");
        try {
            server.seed.add("speedtestServers", new JsonArray());
            openHub();
        } finally {
            server.seed.add("speedtestServers", servers);
        }
        Spinner spinner = activity.findViewById(R.id.spinner_server);
        // The adapter is still set, so openHub's wait ends, but it is empty and nothing is
        // selected.
        assertEquals(0, spinner.getAdapter().getCount());
        assertEquals(null, spinner.getSelectedItem());
    }

    @Test
    public void webPageLoadScoreIsStored() throws Exception {
        openHub();
        menu(R.id.action_web_mos);
        // The size is taken after switching screens, so the record read below belongs to this page
        // load.
        int before = SpeedTestApi.scores.size();
        ((EditText) activity.findViewById(R.id.edt_weburl)).setText("http://localhost:8080/speedtest-config.php");
        activity.findViewById(R.id.btn_loadweb).performClick();
        WebView web = activity.findViewById(R.id.webbrowser_view);
        // The load button loads exactly the typed URL.
        assertEquals("http://localhost:8080/speedtest-config.php", shadowOf(web).getLastLoadedUrl());

        // what the WebView reports while the page loads
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // The 300 ms and 400 ms pauses between started, commit-visible and finished are what make
        // the loading time at least 0.7 s and the buffering time at least 0.3 s.
        client.onPageStarted(web, "http://localhost:8080/speedtest-config.php", null);
        Thread.sleep(300);
        client.onPageCommitVisible(web, "http://localhost:8080/speedtest-config.php");
        Thread.sleep(400);
        client.onPageFinished(web, "http://localhost:8080/speedtest-config.php");
        shadowOf(Looper.getMainLooper()).idle();

        Map<String, String> score = lastScore(before + 1);
        double t = Double.parseDouble(score.get("LoadingTime"));
        assertTrue(t >= 0.7 && Double.parseDouble(score.get("BufferingTime")) >= 0.3);
        // Example: t = 1.0 s gives 22.61 + 11.77 = 34.38, squared plus one ≈ 1182.98, and 578 /
        // 1182.98 ≈ 0.489, so MOS ≈ 4.51. Longer loads give lower scores.
        double mos = 5 - 578 / (1 + Math.pow(22.61 / t + 11.77, 2));
        assertEquals(mos, Double.parseDouble(score.get("MOS")), 1e-9);
        // SimType is "3" for the web-page score; the video tests expect "1" for YouTube and "2"
        // for Facebook.
        assertEquals("3", score.get("SimType"));
        assertEquals(PHONE, score.get("CellPhoneNumber"));
        // The save message appears only after the server call returns, so it is awaited before the
        // screen is checked.
        waitFor(() -> !text(R.id.tv_saveResult).isEmpty());
        // The screen shows the MOS rounded to two decimals, using the default locale's format.
        assertEquals(String.format("%.2f", mos), text(R.id.tv_mos));
        assertEquals("Rất tốt", text(R.id.tv_mos_dg));
        assertEquals("Lưu kết quả tải website thành công", text(R.id.tv_saveResult));
        explanationOpens();
    }

    @Test
    public void youtubeScoreIsStored() throws Exception {
        openHub();
        menu(R.id.action_youtube_mos);
        int before = SpeedTestApi.scores.size();
        WebView player = activity.findViewById(R.id.youtube_player_view);
        // The player page comes from loadDataWithBaseURL and must define cueVideo and call the
        // bridge.
        String page = shadowOf(player).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("function cueVideo(") && page.contains("ItsMobileBridge"));
        // The watch button stays disabled until the page reports ready through sendReady.
        assertTrue(!activity.findViewById(R.id.btn_xemvideo).isEnabled());

        page(R.id.youtube_player_view, "sendReady");
        assertTrue(activity.findViewById(R.id.btn_xemvideo).isEnabled());
        activity.findViewById(R.id.btn_xemvideo).performClick();
        // The click cues the fixed video id from 0.0 seconds.
        assertEquals("javascript:cueVideo('1La4QzGeaaQ', 0.0)", shadowOf(player).getLastLoadedUrl());
        page(R.id.youtube_player_view, "sendStateChange", "CUED");
        // The app answers the CUED state by asking the page to play.
        assertEquals("javascript:playVideo()", shadowOf(player).getLastLoadedUrl());
        page(R.id.youtube_player_view, "sendStateChange", "UNSTARTED");
        page(R.id.youtube_player_view, "sendStateChange", "BUFFERING");
        // The 500 ms between BUFFERING and PLAYING is the initial buffering; the score keeps it in
        // milliseconds, hence the division by 1000 below.
        Thread.sleep(500);
        page(R.id.youtube_player_view, "sendStateChange", "PLAYING");
        page(R.id.youtube_player_view, "sendVideoDuration", "3.5");
        page(R.id.youtube_player_view, "sendStateChange", "BUFFERING");
        // A second BUFFERING after playback has started counts as one rebuffer lasting at least
        // 600 ms; BufferingTime is kept in seconds.
        Thread.sleep(600);
        page(R.id.youtube_player_view, "sendStateChange", "PLAYING");
        page(R.id.youtube_player_view, "sendStateChange", "ENDED");

        Map<String, String> score = lastScore(before + 1);
        assertEquals("1", score.get("SimType"));
        assertEquals("1.0", score.get("RebufferingNo"));
        assertEquals("https://www.youtube.com/watch?v=1La4QzGeaaQ", score.get("VideoId"));
        double l2 = Double.parseDouble(score.get("InitBufferingTime")) / 1000;
        double l3 = Double.parseDouble(score.get("BufferingTime"));
        double l4 = 1 / (Double.parseDouble(score.get("TotalPlayingTime")) / 1000);
        assertTrue(l2 >= 0.5 && l3 >= 0.6);
        // l2 is the initial buffering in seconds, l3 the rebuffering in seconds, and l4 the
        // inverse of the playing time in seconds. Example: l2 = 0.5, l3 = 0.6 and 4 s of play (l4
        // = 0.25) give 4.23 − 0.0336 − 0.1855 − 0.0636 = 3.9473, and × 1.1935 ≈ 4.71. The result
        // is capped at 5.
        double mos = Math.min(5, 1.1935 * (4.23 - 0.0672 * l2 - 0.742 * l4 - 0.106 * l3));
        assertEquals(mos, Double.parseDouble(score.get("MOS")), 1e-9);
        waitFor(() -> !text(R.id.tv_saveResult).isEmpty());
        assertEquals(String.format("%.2f", mos), text(R.id.tv_mos));
        // The screen shows the rebuffer count as a whole number, unlike the "1.0" stored.
        assertEquals("1", text(R.id.tv_rebufferingno));
        assertEquals("Lưu kết quả xem video thành công", text(R.id.tv_saveResult));
        explanationOpens();
    }

    @Test
    public void facebookScoreIsStored() throws Exception {
        openHub();
        menu(R.id.action_facebook_mos);
        int before = SpeedTestApi.scores.size();
        WebView player = activity.findViewById(R.id.facebook_player_view);
        assertTrue(shadowOf(player).getLastLoadDataWithBaseURL().data.contains("function loadVideo("));

        activity.findViewById(R.id.btn_xemvideo).performClick();
        // Unlike YouTube, no ready call is needed before the click; the click loads the video by
        // its id.
        assertEquals("javascript:loadVideo('10153231379946729')", shadowOf(player).getLastLoadedUrl());
        page(R.id.facebook_player_view, "onReady");
        // The 400 ms between start and finish of the first buffering becomes the initial buffering
        // time.
        page(R.id.facebook_player_view, "onStartBuffering");
        Thread.sleep(400);
        page(R.id.facebook_player_view, "onFinishBuffering");
        page(R.id.facebook_player_view, "onStartPlaying");
        // The reported duration is stored unchanged as VideoDuration.
        page(R.id.facebook_player_view, "sendDuration", "4.0");
        // A second 500 ms buffering after playback starts is counted as one rebuffer.
        page(R.id.facebook_player_view, "onStartBuffering");
        Thread.sleep(500);
        page(R.id.facebook_player_view, "onFinishBuffering");
        page(R.id.facebook_player_view, "onFinishPlaying");

        Map<String, String> score = lastScore(before + 1);
        assertEquals("2", score.get("SimType"));
        assertEquals("1.0", score.get("RebufferingNo"));
        assertEquals("4.0", score.get("VideoDuration"));
        double l2 = Double.parseDouble(score.get("InitBufferingTime")) / 1000;
        double l3 = Double.parseDouble(score.get("BufferingTime"));
        double l4 = 1 / (Double.parseDouble(score.get("TotalPlayingTime")) / 1000);
        assertTrue(l2 >= 0.4 && l3 >= 0.5);
        double mos = Math.min(5, 1.1935 * (4.23 - 0.0672 * l2 - 0.742 * l4 - 0.106 * l3));
        assertEquals(mos, Double.parseDouble(score.get("MOS")), 1e-9);
        waitFor(() -> !text(R.id.tv_saveResult).isEmpty());
        assertEquals(String.format("%.2f", mos), text(R.id.tv_mos));
        assertEquals("Lưu kết quả xem video thành công", text(R.id.tv_saveResult));
        explanationOpens();
    }

    @Test
    public void webPageScoreAfterASubframeNavigation() {
        openHub();
        menu(R.id.action_web_mos);
        ((EditText) activity.findViewById(R.id.edt_weburl)).setText("http://localhost:8080/speedtest-config.php");
        activity.findViewById(R.id.btn_loadweb).performClick();
        WebView web = activity.findViewById(R.id.webbrowser_view);
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // No pauses here, so the measured times are near zero; the test only checks that a score
        // is still produced and saved.
        client.onPageStarted(web, "http://localhost:8080/speedtest-config.php", null);
        // an embedded frame of the page navigates
        client.shouldOverrideUrlLoading(web, new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse("http://localhost:8080/speedtest/random350x350.jpg"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        });
        client.onPageFinished(web, "http://localhost:8080/speedtest-config.php");
        shadowOf(Looper.getMainLooper()).idle();
        // After the subframe navigation, the MOS must still show as a number with two decimals.
        assertTrue(text(R.id.tv_mos), text(R.id.tv_mos).matches("\\d+\\.\\d\\d"));
        waitFor(() -> !text(R.id.tv_saveResult).isEmpty());
    }

    @Test
    public void youtubePauseAfterInitialBufferingIsNoRebuffer() throws Exception {
        openHub();
        menu(R.id.action_youtube_mos);
        int before = SpeedTestApi.scores.size();
        page(R.id.youtube_player_view, "sendReady");
        activity.findViewById(R.id.btn_xemvideo).performClick();
        page(R.id.youtube_player_view, "sendStateChange", "CUED");
        page(R.id.youtube_player_view, "sendStateChange", "UNSTARTED");
        page(R.id.youtube_player_view, "sendStateChange", "BUFFERING");
        page(R.id.youtube_player_view, "sendStateChange", "PLAYING");
        // A PAUSED after playback has begun, then 300 ms before PLAYING, must count as pause time
        // and not as rebuffering.
        page(R.id.youtube_player_view, "sendStateChange", "PAUSED");
        Thread.sleep(300);
        page(R.id.youtube_player_view, "sendStateChange", "PLAYING");
        page(R.id.youtube_player_view, "sendStateChange", "ENDED");

        Map<String, String> score = lastScore(before + 1);
        // No rebuffer and no buffering time are recorded for the pause.
        assertEquals("0.0", score.get("RebufferingNo"));
        assertEquals("0.0", score.get("BufferingTime"));
        waitFor(() -> !text(R.id.tv_saveResult).isEmpty());
        assertEquals("0", text(R.id.tv_rebufferingno));
        // The pause shows up separately, as at least 0.3 s.
        assertTrue(text(R.id.tv_pausetime), Double.parseDouble(text(R.id.tv_pausetime)) >= 0.3);
    }

    @Test
    public void webPageLeftWhileLoading() throws Exception {
        openHub();
        menu(R.id.action_web_mos);
        int before = SpeedTestApi.scores.size();
        String url = "http://localhost:8080/speedtest-config.php";
        ((EditText) activity.findViewById(R.id.edt_weburl)).setText(url);
        activity.findViewById(R.id.btn_loadweb).performClick();
        WebView web = activity.findViewById(R.id.webbrowser_view);
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        // Collects uncaught exceptions from any thread. The list allows adds from several threads
        // while the test later reads it.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler is replaced only for the load-and-leave steps and restored in
        // finally, so later tests see the usual behaviour.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            Thread.sleep(250);
            // Leaves the web screen for the YouTube screen while the page is still loading.
            menu(R.id.action_youtube_mos);
            Thread.sleep(250);
            // the page goes on loading after the screen is left
            client.onPageCommitVisible(web, url);
            client.onPageFinished(web, url);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // No thread may have died from the late page callbacks.
        assertEquals(List.of(), crashes);
        // A page abandoned mid-load stores no score.
        assertEquals(before, SpeedTestApi.scores.size());
    }
}
