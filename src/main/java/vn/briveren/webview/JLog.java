package vn.briveren.webview;

import android.util.Log;

/**
 * Log wrapper for the player views and the video screens, with one fixed tag.
 */
public class JLog {
    private static final String TAG = "ItsWebView";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
