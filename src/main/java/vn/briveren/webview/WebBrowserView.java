/*
 * Wraps a WebView that loads arbitrary URLs and reports page start, first visible commit and page
 * finish to one WebLoadListener. Its client keeps a count of main-frame navigations and a started
 * flag, so a redirect in the middle of a load does not report a finish early. The listener is set
 * in initialise, which also configures the settings, and loadWebUrl then starts each load.
 */
package vn.briveren.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebBrowserView extends WebView {


    private Context context;
    private WebLoadListener listener;

    public WebBrowserView(Context context) {
        super(context);
        this.context = context;
        setWebViewClient(new MyWebViewClient());
    }

    public WebBrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setWebViewClient(new MyWebViewClient());
    }

    /**
     * Must run before any page load, because every client callback calls the listener without a
     * null check; it turns on JavaScript, disables caching, sets a fixed desktop user agent and
     * allows media to play without a user gesture.
     */
    public void initialise(WebLoadListener listener) {
        this.listener = listener;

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
        settings.setMediaPlaybackRequiresUserGesture(false);
    }

    /**
     * Clears the cache, disk files included, before each load so the page is fetched afresh.
     */
    public void loadWebUrl(String url) {
        clearCache(true);
        loadUrl(url);
    }


    /*
     * INNER CLASSES Needs inner access
     */

    /**
     * Web load listener.
     * <p/>
     * Makes it possible for clients of this class to react to
     * page loading events happening in this web view
     */
    public interface WebLoadListener {

        void onPageStarted();

        void onPageCommitVisible();

        void onPageFinished();
    }


    private class MyWebViewClient extends WebViewClient {
        private boolean goIntoPageStarted = false;
        /**
         * Counts main-frame navigations still in progress; only a drop to zero ends a page load.
         */
        private int running = 0;

        public MyWebViewClient() {
            super();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // A redirect or link of the main frame raises the count, so the previous page's finish
            // is not taken as completion; a subframe's navigation has no main-frame finish.
            if (request.isForMainFrame()) {
                goIntoPageStarted = false;
                running++;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            listener.onPageCommitVisible();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            goIntoPageStarted = true;
            // Lifts a count of zero or below to 1; the start is reported only at exactly 1, so a
            // start that follows a redirect which raised the count to 2 stays silent.
            running = Math.max(running, 1);
            if (running == 1) {
                listener.onPageStarted();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Example: one start sets running to 1, and this finish drops it to 0 and reports;
            // after a redirect raised it to 2, the first finish only drops it to 1.
            if (--running == 0 && goIntoPageStarted) {
                listener.onPageFinished();
                goIntoPageStarted = false;
            }
        }
    }

}
