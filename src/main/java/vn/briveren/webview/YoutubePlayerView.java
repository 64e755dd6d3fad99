package vn.briveren.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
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
 * WebView hosting a bundled YouTube player page. Commands go in as javascript: URLs, and events
 * come back through ItsMobileBridge.
 */
public class YoutubePlayerView extends WebView {

    private ItsMobileBridge bridge = new ItsMobileBridge();

    private YouTubeListener youTubeListener;

    private Context context;

    public YoutubePlayerView(Context context) {
        super(context);
        this.context = context;

        // The cast requires an Activity context. Any other Context throws ClassCastException here.
        setWebViewClient(new MyWebViewClient((Activity) context));
    }

    public YoutubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        setWebViewClient(new MyWebViewClient((Activity) context));
    }

    /**
     * Call this before any control method. The listener may be null, because every bridge callback
     * checks it.
     */
    public void initialize(YouTubeListener listener) {
        this.youTubeListener = listener;

        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Allows playback commands sent from Java to start the video without a tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Registered before the load so that the page can call it. The name must match the page
        // script.
        addJavascriptInterface(bridge, "ItsMobileBridge");
        // The inline HTML gets an http youtube.com origin. An unreadable raw resource loads an
        // empty page.
        loadDataWithBaseURL("http://www.youtube.com", getVideoHTML(), "text/html", "utf-8", null);
    }


    /* Sets the player height to 16:9 of the screen width */
    public void setAutoPlayerHeight(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        ViewGroup.LayoutParams params = getLayoutParams();

        // 0.5625 is 9/16. For example, a 720 px wide screen gives 405.
        double height = displayMetrics.widthPixels * 0.5625;
        params.height = (int) height;
        setLayoutParams(params);
    }

    /**
     * Escapes a value for use inside a single-quoted JavaScript string.
     */
    private static String escapeJs(String value) {
        // null passes through and appears in the script as the text null.
        if (value == null) {
            return null;
        }
        // Backslashes are escaped first so that the backslashes added before quotes are not
        // doubled.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Seeks to a particular time in the specified video.
     *
     * @param millis The time to seek to in the video.
     */
    public void seekToMillis(double millis) {
        JLog.d("seekToMillis : ");
        // The number is passed unchanged to the page's seekTo. No unit conversion happens here.
        loadUrl("javascript:seekTo(" + millis + ")");
    }

    /**
     * Pauses playback of current video.
     */
    public void pause() {
        JLog.d("pause");
        loadUrl("javascript:pauseVideo()");
    }

    /**
     * Start playback of current video.
     */
    public void play() {
        JLog.d("play");
        loadUrl("javascript:playVideo()");
    }

    /**
     * Start playback of current video.
     */
    public void playVideo() {
        JLog.d("playVideo");
        // Sends the same script as play().
        loadUrl("javascript:playVideo()");
    }

    /**
     * Loads the specified video and prepares the player to play it.
     *
     * @param videoId         The YouTube video ID
     * @param startTimeMillis The time where the video should start when played.
     */
    public void loadVideo(String videoId, float startTimeMillis) {
        JLog.d("onLoadVideo : " + videoId + ", " + startTimeMillis);
        // The id is escaped and single-quoted. The float start time is appended as Java text, for
        // example 1.5 gives 1.5.
        loadUrl("javascript:loadVideo('" + escapeJs(videoId) + "', " + startTimeMillis + ")");
    }

    /**
     * Loads the specified video's thumbnail and prepares the player to play the video.
     *
     * @param videoId         The YouTube video ID
     * @param startTimeMillis The time where the video should start when played.
     */
    public void cueVideo(String videoId, float startTimeMillis) {
        JLog.d("cueVideo : " + videoId);
        // Same argument format as loadVideo. The difference between cueing and loading lies in the
        // page's functions.
        loadUrl("javascript:cueVideo('" + escapeJs(videoId) + "', " + startTimeMillis + ")");
    }

    /**
     * Detaches, clears the cache and history, then resets the static reflected field when the
     * lookup succeeded. Reflection failures are rethrown unchecked.
     */
    public void onDestroy() {
        super.onDetachedFromWindow();
        clearCache(true);
        clearHistory();
        try {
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
         * Created without a Looper argument, so it binds to the looper of the thread constructing
         * this view. That thread must have a looper, or construction throws.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // msg.obj must be a Float. Any other type throws ClassCastException, and null
                // throws NullPointerException.
                final float currentSecond = (float) msg.obj;
                if (youTubeListener != null) {
                    youTubeListener.onCurrentSecond(currentSecond);
                }
            }
        };

        public ItsMobileBridge() {
        }

        /**
         * Notifies the object that it is ready once the YouTube player has been initiated.
         */
        @JavascriptInterface
        public void sendReady() {
            // Bridge methods run on a WebView background thread, so listener callbacks arrive off
            // the UI thread. Events arriving while the listener is null are dropped.
            JLog.d("onReady");
            if (youTubeListener != null) {
                youTubeListener.onReady();
            }
        }

        @JavascriptInterface
        public void sendStateChange(String newState) {
            JLog.d("onStateChange(" + newState + ")");
            if (youTubeListener != null) {
                // Matching ignores case. Unknown strings produce no callback, and NONE is never
                // reported from here.
                if ("UNSTARTED".equalsIgnoreCase(newState)) {
                    youTubeListener.onStateChange(STATE.UNSTARTED);
                } else if ("ENDED".equalsIgnoreCase(newState)) {
                    youTubeListener.onStateChange(STATE.ENDED);
                } else if ("PLAYING".equalsIgnoreCase(newState)) {
                    youTubeListener.onStateChange(STATE.PLAYING);
                } else if ("PAUSED".equalsIgnoreCase(newState)) {
                    youTubeListener.onStateChange(STATE.PAUSED);
                } else if ("BUFFERING".equalsIgnoreCase(newState)) {
                    youTubeListener.onStateChange(STATE.BUFFERING);
                } else if ("CUED".equalsIgnoreCase(newState)) {
                    youTubeListener.onStateChange(STATE.CUED);
                }
            }
        }

        @JavascriptInterface
        public void sendPlaybackQualityChange(String quality) {
            JLog.d("onPlaybackQualityChange(" + quality + ")");
            if (youTubeListener != null) {
                youTubeListener.onPlaybackQualityChange(quality);
            }
        }

        @JavascriptInterface
        public void sendPlaybackRateChange(String rate) {
            JLog.d("onPlaybackRateChange(" + rate + ")");
            if (youTubeListener != null) {
                youTubeListener.onPlaybackRateChange(rate);
            }
        }

        @JavascriptInterface
        public void sendError(String code) {
            JLog.e("onError(" + code + ")");
            if (youTubeListener != null) {
                youTubeListener.onError(code);
            }
        }

        @JavascriptInterface
        public void sendApiChange(String change) {
            JLog.d("onApiChange(" + change + ")");
            if (youTubeListener != null) {
                youTubeListener.onApiChange(change);
            }
        }

        @JavascriptInterface
        public void sendVideoCurrentTime(String currentTime) {
            if (youTubeListener != null) {
                // Parsed as float and widened to double, on the bridge thread rather than through
                // the handler. Non-numeric text throws NumberFormatException.
                final float currentSecond = Float.parseFloat(currentTime);
                youTubeListener.onCurrentSecond(currentSecond);
            }
        }

        @JavascriptInterface
        public void sendVideoDuration(String duration) {
            JLog.d("duration -> " + duration);
            if (youTubeListener != null) {
                // Non-numeric text throws NumberFormatException into the bridge call.
                youTubeListener.onDuration(Double.parseDouble(duration));
            }
        }

        @JavascriptInterface
        public void sendVideoLoadedFraction(String fraction) {
            JLog.d("faction -> " + fraction);
            if (youTubeListener != null) {
                youTubeListener.onVideoLoadedFraction(Double.parseDouble(fraction));
            }
        }

        @JavascriptInterface
        public void sendVideoId(String videoId) {
            JLog.d("videoId -> " + videoId);
            if (youTubeListener != null) {
                youTubeListener.onVideoId(videoId);
            }
        }

        @JavascriptInterface
        public void logs(String s) {
            JLog.d("logs(" + s + ")");
            if (youTubeListener != null) {
                youTubeListener.logs(s);
            }
        }
    }

    /**
     * A listener class that makes it possible for clients of this class to react to
     * certain events happening in a YouTube video player
     */
    public interface YouTubeListener {

        /*
         * Tells the listener the ID of the video reported by the player
         */
        void onVideoId(String videoId);

        /**
         * Get the duration of current video
         *
         * @param seconds
         */
        void onDuration(double seconds);

        /**
         * Get the current position of video
         *
         * @param second
         */
        void onCurrentSecond(double second);

        /**
         * Called when the player reports the fraction of the video loaded so far.
         *
         * @param loadedFraction The fraction loaded so far.
         */
        void onVideoLoadedFraction(double loadedFraction);

        /**
         * Called when the player's state changes.
         */
        void onStateChange(STATE state);

        /**
         * Called when the YouTube player is ready.
         */
        void onReady();

        /**
         * Called when the quality of playback is changed, eg a switch to another definition.
         *
         * @param quality The quality of playback
         */
        void onPlaybackQualityChange(String quality);

        /**
         * Called when the rate of playback is changed, eg a switch to 1.5x speed.
         *
         * @param rate The rate of playback
         */
        void onPlaybackRateChange(String rate);

        /**
         * Called when the player reports an API change.
         *
         * @param change The reported change.
         */
        void onApiChange(String change);

        /**
         * Called when an error occurs in the player.
         *
         * @param error The name of the error.
         */
        void onError(String error);

        /**
         * Relays text logged by the page script.
         */
        void logs(String s);

    }

    /**
     * Youtube video player states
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
         * Every navigation goes to an external app through ACTION_VIEW, and the WebView stays on
         * the player page. The link is dropped if the Activity is gone, and a RuntimeException is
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
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            JLog.d("onPageFinished()");
        }
    }



    /**
     * Field for android.webkit.BrowserFrame.sConfigCallback, cleared in {@link #onDestroy()}.
     */
    private static Field sConfigCallback;

    static {
        // Runs once per class load. On any failure sConfigCallback stays null and onDestroy skips
        // the reset.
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
     * Reads R.raw.ytplayer as UTF-8 and ends every line with \n. Any exception returns an empty
     * string, never partial text.
     */
    private String getVideoHTML() {
        String result = "";
        try {
            InputStream is = getResources().openRawResource(R.raw.ytplayer);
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
