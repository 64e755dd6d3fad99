/*
 * Drives the login screens under Robolectric against one replacement server shared by the whole
 * class. The tests cover the password form, the portal WebView with its JavaScript bridge and the
 * OTP screen after it, and restoring a session in a new process. Before each test, SharePref's
 * static handle is cleared, so reads and writes start as in a fresh process. Replies arrive
 * asynchronously, so each check waits through waitFor. waitFor sleeps and idles the main looper
 * until the expected activity start or toast appears.
 */
package vn.briveren.networkmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;

import com.sun.net.httpserver.HttpHandler;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import replacement.LoginApi;
import replacement.ReplacementServer;
import vn.briveren.networkmonitor.Common.HttpURLConnectionCallApi;
import vn.briveren.networkmonitor.activity.LoginActivity;
import vn.briveren.networkmonitor.activity.LoginActivityWebview;
import vn.briveren.networkmonitor.activity.MainActivity;
import vn.briveren.networkmonitor.activity.OtpActivity;
import vn.briveren.networkmonitor.application.AppITSMobile;
import vn.briveren.networkmonitor.utils.Constants;
import vn.briveren.networkmonitor.utils.SharePref;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * One instance serves every test. Its requests list keeps growing across tests, so assertions
     * read the last entry or compare against a size taken earlier.
     */
    static ReplacementServer server;

    @BeforeClass
    public static void startServer() {
        server = ReplacementServer.start();
    }

    /** As at a process start: SharePref is not open yet. */
    @Before
    public void newProcess() throws Exception {
        // Reflection is needed because the field is private. Passing null as the target is how a
        // static field is set.
        Field f = SharePref.class.getDeclaredField("mSharedPref");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Polls at most 300 times, 50 ms apart, which is about 15 seconds. Each round idles the main
     * looper so posted callbacks can run. The final check is returned, so a timeout gives false to
     * the caller's assertTrue instead of throwing here.
     */
    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }

    private static Activity passwordLogin(String user, String password) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are filled in.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.txtUsername)).setText(user);
        ((EditText) a.findViewById(R.id.txtPassword)).setText(password);
        // The click only starts the request. Callers wait for its outcome through waitFor or a
        // fixed sleep.
        a.findViewById(R.id.cardViewLogin).performClick();
        return a;
    }

    /**
     * Login screen → portal page: the form is shown, tester signs in on it (the WebView's post, done here
     * with the page's form values), then the page's script hands the bridge the user name and the form
     * values. Returns the OTP screen the portal screen hands on to, with the code typed and sent.
     */
    private static Activity portalLogin(boolean rightCode) throws Exception {
        // A second activity is built from the intent the login screen recorded, because
        // Robolectric records starts rather than launching them.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txtLoginPortal).performClick();
        LoginActivityWebview portal = Robolectric.buildActivity(LoginActivityWebview.class, shadowOf(login).getNextStartedActivity()).setup().get();
        WebView view = portal.findViewById(R.id.webbrowser_view);
        // The shadow WebView only records the URL it was told to load. The test therefore fetches
        // that page itself over HttpURLConnection.
        String url = shadowOf(view).getLastLoadedUrl();
        HttpURLConnection form = (HttpURLConnection) new URL(url).openConnection();
        assertTrue(Jsoup.parse(form.getInputStream(), "UTF-8", url).select("form input[name=password]").size() == 1);
        // The first onPageFinished stands for the form page being shown, before any sign-in has
        // happened.
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput makes the request a POST, with the form fields written as the body.
        c.setDoOutput(true);
        c.getOutputStream().write("username=tester&password=Secret123".getBytes(StandardCharsets.UTF_8));
        Document page = Jsoup.parse(c.getInputStream(), "UTF-8", url);
        // Copies the server's session cookie into CookieManager, as a real WebView would. The next
        // onPageFinished then sees a signed-in page.
        CookieManager.getInstance().setCookie(url, c.getHeaderField("Set-Cookie"));
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        // The bridge is looked up by the name the screen registered it under. Its methods are
        // found reflectively because its class is not visible here.
        Object bridge = shadowOf(view).getJavascriptInterface("INTERFACE");
        Method content = bridge.getClass().getMethod("processContent", String.class);
        Method formValues = bridge.getClass().getMethod("processForm", String.class, String.class);
        content.setAccessible(true);
        formValues.setAccessible(true);
        // Passes the signed-in page's username text, then its hidden lt and execution field
        // values, in the same order the page's script would.
        content.invoke(bridge, page.getElementsByClass("username").get(0).text());
        formValues.invoke(bridge, page.getElementsByAttributeValue("name", "lt").get(0).val(), page.getElementsByAttributeValue("name", "execution").get(0).val());
        assertTrue(portal.isFinishing());
        Intent toOtp = shadowOf(portal).getNextStartedActivity();
        // LoginApi keeps each issued OTP under the key "user|cookie". Reading it here lets the
        // test type the real code or a deliberately different one.
        String code = LoginApi.codes().get("tester|" + toOtp.getStringExtra(Constants.COOKIE));
        OtpActivity a = Robolectric.buildActivity(OtpActivity.class, toOtp).setup().get();
        ((EditText) a.findViewById(R.id.txt_otp)).setText(rightCode ? code : code.equals("000000") ? "111111" : "000000");
        a.findViewById(R.id.cv_login_otp).performClick();
        return a;
    }

    /**
     * peekNextStartedActivity leaves the recorded intent in place. getNextStartedActivity then
     * takes it, so the class name check reads the same intent that ended the wait.
     */
    private static boolean opensMain(Activity a) throws InterruptedException {
        return waitFor(() -> shadowOf(a).peekNextStartedActivity() != null)
                && shadowOf(a).getNextStartedActivity().getComponent().getClassName().equals(MainActivity.class.getName());
    }

    @Test
    public void rightPasswordOpensTheHubAndKeepsTheSession() throws Exception {
        assertTrue(opensMain(passwordLogin("tester", "Secret123")));
        // The server records each request's path under "PATH". The last one must be the LDAP check
        // that the login button sent.
        assertEquals("/api/AuthenApi/CheckLdapLoginNew", server.requests.get(server.requests.size() - 1).get("PATH"));
        assertEquals("tester", SharePref.read(Constants.USERNAME, ""));
        // The fake server's token is Base64 text whose decoded form begins with the user name and
        // "@".
        assertTrue(new String(Base64.decode(SharePref.read(Constants.API_TOKEN, ""), Base64.DEFAULT)).startsWith("tester@"));
    }

    @Test
    public void wrongPasswordShowsTheToastAndStays() throws Exception {
        Activity a = passwordLogin("tester", "wrong");
        assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null));
        assertEquals(a.getString(R.string.mat_khau_khong_dung), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void emptyPasswordSendsNothing() throws Exception {
        // A request count taken first, plus a fixed 500 ms wait, shows that no request went out.
        // There is no event to wait for when nothing is sent.
        int before = server.requests.size();
        Activity a = passwordLogin("tester", "");
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, server.requests.size());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void rightCodeOpensTheHubAndLaterCallsCarryTheToken() throws Exception {
        assertTrue(opensMain(portalLogin(true)));
        String token = SharePref.read(Constants.API_TOKEN, "");
        assertTrue(new String(Base64.decode(token, Base64.DEFAULT)).startsWith("tester@"));
        // Any later API call made with the stored token must carry it unchanged in its
        // Authorization header, which the server records under "AUTHORIZATION".
        HttpURLConnectionCallApi.callApi("https://api.example:8085/Its/ConnectDeviceNew/GetTinhThanh", "", "GET", SharePref.read(Constants.API_TOKEN, ""));
        assertEquals(token, server.requests.get(server.requests.size() - 1).get("AUTHORIZATION"));
    }

    @Test
    public void wrongCodeShowsItsToast() throws Exception {
        Activity a = portalLogin(false);
        assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null));
        assertEquals(a.getString(R.string.ma_xac_thuc_khong_dung), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void aNewProcessRestoresTheSession() throws Exception {
        assertTrue(opensMain(passwordLogin("tester", "Secret123")));
        // Simulates a restart: SharePref is unopened and the static session fields are blank.
        // Calling onCreate again must refill both fields from the stored preferences.
        newProcess();
        AppITSMobile.USERNAME = "";
        AppITSMobile.API_TOKEN = "";
        ((AppITSMobile) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals("tester", AppITSMobile.USERNAME);
        assertEquals(SharePref.read(Constants.API_TOKEN, ""), AppITSMobile.API_TOKEN);
        assertTrue(!AppITSMobile.API_TOKEN.isEmpty());
    }

    @Test
    public void signInServerDownShowsTheLoginErrorAndStays() throws Exception {
        // The route map is shared with the running server. Removing the LDAP check's handler
        // leaves that endpoint unanswered for this test, and the finally block puts it back for
        // the tests that follow.
        Map<String, HttpHandler> routes = ReplacementServer.shared("routes", ConcurrentHashMap::new);
        HttpHandler check = routes.remove("/api/AuthenApi/CheckLdapLoginNew");
        try {
            Activity a = passwordLogin("tester", "Secret123");
            assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null));
            assertEquals(a.getString(R.string.user_login_error), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(a).getNextStartedActivity());
        } finally {
            routes.put("/api/AuthenApi/CheckLdapLoginNew", check);
        }
    }

    @Test
    public void portalNavigationBeforeAnyCookieIsSetStaysOnThePortal() throws Exception {
        // Clears every cookie so the portal has no session cookie when navigation is intercepted.
        CookieManager.getInstance().removeAllCookies(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txtLoginPortal).performClick();
        LoginActivityWebview portal = Robolectric.buildActivity(LoginActivityWebview.class, shadowOf(login).getNextStartedActivity()).setup().get();
        WebView view = portal.findViewById(R.id.webbrowser_view);
        Uri next = Uri.parse(shadowOf(view).getLastLoadedUrl());
        // A minimal main-frame GET for the same URL the portal loaded, enough for
        // shouldOverrideUrlLoading to inspect.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return next; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        // Without a cookie the client must take over the navigation and store an empty COOKIE. The
        // read default "none" would show if nothing had been written. The portal must also stay
        // open.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request));
        assertEquals("", SharePref.read(Constants.COOKIE, "none"));
        assertTrue(!portal.isFinishing());
    }
}
