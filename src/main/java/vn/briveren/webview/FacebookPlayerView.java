package vn.briveren.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

import vn.briveren.itsmobile.R;

/**
 * WebView that hosts a bundled HTML player page. Java drives it by evaluating javascript: URLs,
 * and the page reports back through the bridge registered as "ItsMobileBridge".
 */
public class FacebookPlayerView extends WebView {

    private ItsMobileBridge bridge = new ItsMobileBridge();

    /**
     * The listener to listen to events relating to the Facebook
     * player readiness, change of state and playback errors.
     */
    private FacebookListener fbListener;

    private Context context;

    public FacebookPlayerView(Context context) {
        super(context);
        this.context = context;

        // The cast requires an Activity context. Any other Context throws ClassCastException here,
        // before any setup.
        setWebViewClient(new MyWebViewClient((Activity) context));
    }

    public FacebookPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        setWebViewClient(new MyWebViewClient((Activity) context));
    }

    /**
     * Call this before loadVideo or any control method, because they call functions that exist
     * only in the page loaded here. The listener must be non-null: the bridge and the client call
     * it without a check.
     */
    public void initialize(FacebookListener listener) {
        this.fbListener = listener;

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        //set useragent
        settings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/39.0.2171.71 Safari/537.36 Edge/12.0");
        setLayerType(View.LAYER_TYPE_NONE, null);
        measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Lets the page start playback without a tap, so play() issued from Java as a javascript:
        // URL can start the video.
        settings.setMediaPlaybackRequiresUserGesture(false);

        setBackgroundColor(Color.BLACK);

        //WebBridge interface is called by Facebook, event is received from there by the bridge's methods
        addJavascriptInterface(bridge, "ItsMobileBridge");

        //Load html - preInit
        loadDataWithBaseURL("http://facebook.com", getVideoHTML(), "text/html", "utf-8", null);
    }

    /* Sets the player height to 16:9 of the screen width */
    public void setAutoPlayerHeight(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // getLayoutParams is null until the view has params, for example before it is added to a
        // parent. In that case the assignment below throws.
        ViewGroup.LayoutParams params = getLayoutParams();

        // 0.5625 is 9/16. For example, a 1080 px wide screen gives 607.5, which the cast truncates
        // to 607.
        double height = displayMetrics.widthPixels * 0.5625;
        params.height = (int) height;
        setLayoutParams(params);
    }

    /**
     * Escapes a value for use inside a single-quoted JavaScript string.
     */
    private static String escapeJs(String value) {
        // null is passed through, and the callers' string concatenation then inserts the text null
        // into the script.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped, so the backslash added before a quote
        // is not doubled again. For example, a'b\c becomes a\'b\\c.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Loads the specified video's thumbnail and prepares the player to play the video.
     */
    public void loadVideo(String fbId) {
        loadUrl("javascript:loadVideo('" + escapeJs(fbId) + "')");
    }

    /**
     * Seek to any second of the video
     */
    public void seek(double second) {
        // Java's double text is used as the JS literal. For example, 12.5 gives seekVideo(12.5).
        loadUrl("javascript:seekVideo(" + second + ")");
    }

    /*
     * JS INTERFACE
     */

    /**
     * Start playback of current video.
     */
    public void play() {
        loadUrl("javascript:playVideo()");
    }

    /**
     * Pauses playback of current video.
     */
    public void pause() {
        loadUrl("javascript:pauseVideo()");
    }

    /**
     * Mute the volume of current video
     */
    public void mute() {
        loadUrl("javascript:muteVideo()");
    }

    /**
     * Unmute the volume of current video
     */
    public void unmute() {
        loadUrl("javascript:unMuteVideo()");
    }

    /**
     * Set the volume of current video
     */
    public void setVolume(float volume) {
        loadUrl("javascript:setVolume(" + volume + ")");
    }

    /**
     * getDuration
     */
    public void getDuration() {
        // Nothing is returned here. The page answers later through sendDuration, which reaches
        // onDuration.
        loadUrl("javascript:getDuration()");
    }

    /**
     * getVolume
     */
    public void getVolume() {
        // The result only goes to the page console and is never returned to Java. The same applies
        // to isMuted.
        loadUrl("javascript:console.log(getVolume())");
    }

    /**
     * isMuted
     */
    public void isMuted() {
        loadUrl("javascript:console.log(isMuted())");
    }

    /**
     * getCurrentPosition
     */
    public void getCurrentPosition() {
        // The answer arrives asynchronously through sendCurrentPosition and onCurrentPosition.
        loadUrl("javascript:getCurrentPosition()");
    }

    /**
     * Detaches, then clears the cache (including disk files) and the history, then resets the
     * static reflected field. Any reflection failure is rethrown unchecked.
     */
    public void onDestroy() {
        super.onDetachedFromWindow();
        clearCache(true);
        clearHistory();
        try {
            // The field is null when the static lookup failed, and then the reset is skipped.
            // Passing null as the target works because the field is static.
            if (sConfigCallback != null)
                sConfigCallback.set(null, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /*
     * INNER CLASSES Needs inner access
     */
    /**
     * A class that makes it simpler to communicate with the WebView's JavaScript.
     */
    private class ItsMobileBridge {

        /**
         * Notifies the object that it is ready once the Facebook player has been initiated.
         */
        @JavascriptInterface
        public void onReady() {
            // Bridge methods run on a WebView background thread, not the UI thread, so every
            // listener callback arrives on that thread. A page event before initialize throws,
            // because fbListener is still null.
            Log.d("FBPlayer", "On ready");
            fbListener.onReady();
        }

        @JavascriptInterface
        public void onStartBuffering() {
            Log.d("FBPlayer", "On Start Buffer");
            fbListener.onStartBuffer();
        }

        @JavascriptInterface
        public void onFinishBuffering() {
            Log.d("FBPlayer", "On Finish Buffer");
            fbListener.onFinishBuffering();
        }

        @JavascriptInterface
        public void onStartPlaying() {
            Log.d("FBPlayer", "On Start Playing");
            fbListener.onStartPlaying();
        }

        @JavascriptInterface
        public void onFinishPlaying() {
            Log.d("FBPlayer", "On Finish Playing");
            fbListener.onFinishPlaying();
        }

        @JavascriptInterface
        public void onPaused() {
            Log.d("FBPlayer", "On Paused");
            fbListener.onPaused();
        }

        @JavascriptInterface
        public void onError() {
            Log.d("FBPlayer", "On Error");
            fbListener.onError();
        }

        @JavascriptInterface
        public void sendDuration(String duration) {
            Log.d("FBPlayer", "On Duration : " + duration);
            // The page sends numbers as text. Non-numeric text throws NumberFormatException into
            // the bridge call.
            fbListener.onDuration(Double.parseDouble(duration));
        }

        @JavascriptInterface
        public void sendCurrentPosition(String currentSecond) {
            Log.d("FBPlayer", "On Current Position : " + currentSecond);
            fbListener.onCurrentPosition(Double.parseDouble(currentSecond));
        }

    }

    /**
     * Facebook listener.
     * <p/>
     * A class that makes it possible for clients of this class to react to
     * certain events happening in a Facebook video player
     */
    public interface FacebookListener {

        /**
         * Called when an mp4 resource is being loaded.
         */
        void onLoadVideo();

        /**
         * Called when the player page has finished loading.
         */
        void onPageLoaded();

        /**
         * Called when the player is ready.
         */
        void onReady();

        /**
         * This callback and those after it are driven by the page through ItsMobileBridge.
         * onLoadVideo and onPageLoaded come from the WebViewClient instead.
         */
        void onStartBuffer();

        void onFinishBuffering();

        void onStartPlaying();

        void onFinishPlaying();

        void onPaused();

        void onError();

        void onDuration(double second);

        void onCurrentPosition(double second);
    }

    /**
     * Facebook video player states
     */
    public enum STATE {
        UNSTARTED, ENDED, PLAYING, PAUSED, BUFFERING, CUED, NONE
    }

    private class MyWebViewClient extends WebViewClient {

        /**
         * Hold a weakreference to the Activity to avoid possibly leaking it.
         */
        protected WeakReference<Activity> activityRef;

        public MyWebViewClient(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        /**
         * Every navigation the page attempts is handed to an external app, and returning true
         * keeps the WebView on the player page. The link is dropped if the Activity has been
         * collected. A RuntimeException from startActivity, such as no app to handle the link, is
         * swallowed.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                Activity context = activityRef.get();
                if (context != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(intent);
                }
            } catch (RuntimeException e) {
            }

            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // This is a substring test on the whole URL. Any resource URL containing mp4 anywhere
            // fires the callback, possibly several times per video.
            if (url.contains("mp4")) {
                fbListener.onLoadVideo();
            }
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            JLog.d("onPageFinished()");
            // Fires for each finished page, including the initial inline player page.
            fbListener.onPageLoaded();
        }
    }

    /**
     * Field for android.webkit.BrowserFrame.sConfigCallback, cleared in {@link #onDestroy()}.
     */
    private static Field sConfigCallback;

    static {
        // Runs once per class load. If the class or field is absent, the exception is swallowed
        // and sConfigCallback stays null.
        try {
            // Look up the field reflectively so it can be reset when the view is destroyed.
            Class<?> browserFrameClass = Class
                    .forName("android.webkit.BrowserFrame");
            sConfigCallback = browserFrameClass
                    .getDeclaredField("sConfigCallback");
            sConfigCallback.setAccessible(true);
        } catch (Exception e) {
            // Ignore it
        }
    }

    /**
     * Reads R.raw.fbplayer as UTF-8. Every line, including the last, ends with \n. Any exception
     * yields an empty string rather than partial text.
     */
    private String getVideoHTML() {
        String result = "";
        try {
            InputStream is = getResources().openRawResource(R.raw.fbplayer);
            if (is != null) {
                InputStreamReader isr = new InputStreamReader(is, "utf-8");
                BufferedReader reader = new BufferedReader(isr);
                String line = "";
                StringBuilder builder = new StringBuilder("");

                while ((line = reader.readLine()) != null) {
                    builder.append(line + "\n");
                }

                is.close();
                result = builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
