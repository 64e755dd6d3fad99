/*
 * Signs in through the portal's web page in a WebView, then hands the session to OtpActivity. On
 * each finished page load the first client runs a script taken from a string resource. On its
 * first finished load it also installs a JavaScript bridge named INTERFACE and swaps in a second
 * client, whose page-finished hook reads the shown user name and two hidden form fields back into
 * Java. processForm then starts OtpActivity with that name, the JSESSIONID value from the portal's
 * cookies and both field values, and closes this screen. While the first client is active, no link
 * is followed: portal links only save the session cookie, and other links show a toast.
 */
package vn.briveren.networkmonitor.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vn.briveren.networkmonitor.R;
import vn.briveren.networkmonitor.utils.Constants;
import vn.briveren.networkmonitor.utils.SharePref;
import vn.briveren.webview.WebBrowserView;

public class LoginActivityWebview extends AppCompatActivity {

    private static final String PORTAL_LOGIN_URL = "https://signin-portal.example/login";

    private WebBrowserView webBrowserView;
    private String mUsername;
    /**
     * Set to true right after the first load is requested, so that load's onPageFinished installs
     * the bridge; the first client's link handling sets it back to false.
     */
    private boolean isFirstTime = false;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharePref.init(LoginActivityWebview.this);
        setContentView(R.layout.activity_login_webview);
        progressDialog = new ProgressDialog(this);
        initWebview();
    }

    private void initWebview() {

        webBrowserView = findViewById(R.id.webbrowser_view);

        progressDialog.show();
        // JavaScript must be on for the injected scripts and the bridge calls to run; mixed HTTP
        // content is never loaded.
        webBrowserView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webBrowserView.getSettings().setJavaScriptEnabled(true);
        webBrowserView.setFocusable(true);
        webBrowserView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                progressDialog.dismiss();
                // Runs on every page this first client finishes, before the bridge check.
                view.loadUrl(getString(R.string.javscript));

                if (isFirstTime) {
                    // The bridge is only visible to pages loaded after it is added. Passing
                    // mUsername to the constructor just writes the field back onto itself.
                    view.addJavascriptInterface(new MyJavaScriptInterface(mUsername), "INTERFACE");
                    view.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // If the page lacks these elements, indexing [0] gives undefined, the
                            // script throws in the page, and that bridge method is never called.
                            view.loadUrl("javascript:window.INTERFACE.processContent(document.getElementsByClassName('username')[0].innerText);");
                            view.loadUrl("javascript:window.INTERFACE.processForm(document.getElementsByName('lt')[0].value, document.getElementsByName('execution')[0].value);");
                        }
                    });
                }
                Log.d("url_webview", url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Both branches return true, so this client never lets the WebView follow a link;
                // once the second client replaces it, the default link handling applies.
                if (request.getUrl().toString().contains("signin-portal.example")) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.setAcceptCookie(true);
                    // The cookies are read for the page currently shown, not for the link that was
                    // tapped.
                    String cookies = cookieManager.getCookie(view.getUrl());

                    SharePref.write(Constants.COOKIE, getCookies(cookies));
                    Log.d(Constants.COOKIE, String.valueOf(cookies));
                    isFirstTime = false;

                } else {
                    Toast.makeText(LoginActivityWebview.this, getString(R.string.ma_xac_thuc_khong_dung), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });
        webBrowserView.loadWebUrl(PORTAL_LOGIN_URL);
        isFirstTime = true;
    }

    /**
     * Pulls the JSESSIONID value out of a cookie header, so "a=1; JSESSIONID=ABC123; b=2" gives
     * "ABC123"; with no match it returns an empty string.
     */
    private String getCookies(String cookieString) {
        // getCookie gives null while the page has no cookies: no session yet.
        if (cookieString == null) {
            return "";
        }
        Pattern pattern = Pattern.compile("JSESSIONID=([^;]+)");
        Matcher matcher = pattern.matcher(cookieString);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return "";
    }

    /**
     * The bridge methods write the outer activity's mUsername, so the name set by processContent
     * is the one processForm sends on.
     */
    class MyJavaScriptInterface {
        public MyJavaScriptInterface(String username) {
            mUsername = username;
        }

        // Called from the page script to hand back the signed-in user name
        @JavascriptInterface
        public void processContent(String aContent) {
            mUsername = aContent;
        }

        // Called from the page script with the signed-in session's form values: the OTP step follows
        @JavascriptInterface
        public void processForm(String lt, String execution) {
            Intent intent = new Intent(LoginActivityWebview.this, OtpActivity.class);
            intent.putExtra(Constants.USERNAME, mUsername);
            // The cookie is read again from the login URL at call time, instead of reusing the
            // value saved in SharePref.
            intent.putExtra(Constants.COOKIE, getCookies(CookieManager.getInstance().getCookie(PORTAL_LOGIN_URL)));
            intent.putExtra(Constants.lt, lt);
            intent.putExtra(Constants.EXECUTION, execution);
            startActivity(intent);
            // Finishing here means going back from the OTP screen does not return to this page.
            finish();
        }
    }
}
