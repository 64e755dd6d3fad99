/*
 * Drives the speedtest.net page inside this WebView. initialize loads the page and registers a
 * JavaScript bridge named SpeedTest. start, called from a background thread, posts injected
 * scripts to the UI thread once a second; the scripts query the page and call back into the
 * bridge. The bridge sets volatile flags that move start through several stages: waiting for
 * server buttons, checking that the requested server exists, clicking it and the start button, and
 * waiting for an upload value. Results reach the listener through onDone and are also stored in
 * downLoad and upLoad.
 */
package vn.briveren.networkmonitor.speedtestOokla;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SpeedTestWebView extends WebView
{
	private Context context;
	private MyWebViewListener listener;
	private boolean PageLoaded = false;

	private String serverId;
	/**
	 * Bridge methods write these flags on a WebView thread while start's loops read them on
	 * another thread, so they are volatile.
	 */
	private volatile boolean serverListReady = false;
	private volatile boolean alreadyCheckServer = false;
	private volatile boolean hasServer = false;
	private volatile boolean resultReady = false;

	/**
	 * Text of the most recent download speed. It is null until a result arrives.
	 */
	public String downLoad;

	public String upLoad;

	public SpeedTestWebView(Context context)
	{
		super(context);
		this.context = context;
		this.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				PageLoaded = true;
			}

		});
	}

	public SpeedTestWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		this.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				PageLoaded = true;
			}

		});
	}

	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	public void initialize(MyWebViewListener listener)
	{
		this.listener = listener;
		WebSettings webSettings = this.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/89.0.4389.128 Safari/537.36 Edg/89.0.774.77");

		// The injected scripts call this bridge through the global name SpeedTest. The cast
		// requires the context to be an Activity.
		this.addJavascriptInterface(new MyWebInterface((Activity) context), "SpeedTest");
		this.loadUrl("https://www.speedtest.net/");
	}

	// Blocks the calling thread while polling the page; must not run on the UI thread
	public void start(String serverId)
	{
		// Resetting every flag lets start run again for another test on the same page.
		serverListReady = false;
		alreadyCheckServer = false;
		hasServer = false;
		resultReady = false;
		this.serverId = serverId;
		Activity a = (Activity) context;

		// Each pass posts the query and then sleeps one second; the loop ends only when the page
		// reports two or more server-select buttons.
		while (!serverListReady)
		{
			a.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					loadUrl("javascript:SpeedTest.sendServerSelectItemsCount(document.querySelectorAll(\"div.speedtest-container div.result-data > a.btn-server-select\").length)");
				}
			});
			sleep(1000);
		}

		// Any reply from sendServerCount ends this loop, even a count of zero; hasServer records
		// whether the count was positive.
		while (!alreadyCheckServer)
		{
			a.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// serverId is placed inside a CSS attribute selector exactly as given.
					loadUrl("javascript:SpeedTest.sendServerCount(document.querySelectorAll('a[data-server-id=\"" + serverId + "\"]').length)");
				}
			});
			sleep(1000);
		}

		if (hasServer)
		{
			// Both clicks run in one UI runnable, so sleep(1000) here pauses the UI thread between
			// selecting the server and starting the test.
			a.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					loadUrl("javascript:document.querySelector('a[data-server-id=\"" + serverId + "\"]').click()");
					sleep(1000);
					loadUrl("javascript:document.querySelector('a.js-start-test').click()");
				}
			});

			// The loop finishes once some upload-speed span no longer carries the
			// data-upload-status-value "NaN".
			while (!resultReady)
			{
				a.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						loadUrl("javascript:SpeedTest.sendResultReady(document.querySelectorAll('span.upload-speed:not([data-upload-status-value=\"NaN\"])').length)");
					}
				});
				sleep(1000);
			}
			a.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// start returns right after posting this script, before sendResult delivers
					// the values on the bridge thread.
					loadUrl("javascript:SpeedTest.sendResult(document.querySelector('span.ping-speed').innerText, document.querySelector('span.download-speed').innerText, document.querySelector('span.upload-speed').innerText)");
				}
			});
		}
		else
		{
			// Here onProgress runs on start's calling thread, whereas the bridge methods call it
			// from a WebView thread.
			listener.onProgress("Server not available for test in simulator");
		}
	}

	/**
	 * An interrupt is printed and swallowed, so it does not stop the polling loops.
	 */
	private void sleep(long timeout)
	{
		try
		{
			Thread.sleep(timeout);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}


	public class MyWebInterface
	{
		Activity activity;

		public MyWebInterface(Activity activity)
		{
			this.activity = activity;
		}

		@JavascriptInterface
		public void sendServerSelectItemsCount(int i)
		{
			listener.onProgress("Checking select server button available");
			// Two or more server-select buttons are required before the stage counts as ready.
			if (i >= 2)
			{
				serverListReady = true;
			}
		}

		@JavascriptInterface
		public void sendServerCount(int i)
		{
			listener.onProgress("Checking server available");
			alreadyCheckServer = true;
			if (i > 0)
			{
				hasServer = true;
			}
		}

		@JavascriptInterface
		public void sendResultReady(int i)
		{
			if (i > 0)
			{
				resultReady = true;
			}
		}

		@JavascriptInterface
		public void sendResult(String ping, String download, String upload)
		{
			// The listener runs before downLoad and upLoad are updated, so reading those fields
			// inside onDone gives the previous test's values.
			listener.onDone(ping, download, upload);
			//When testing done, call result here.
			downLoad = download;
			upLoad = upload;
		}
	}

	/**
	 * Receives status text during a test and the ping, download and upload strings as the page
	 * displays them.
	 */
	public interface MyWebViewListener
	{
		void onDone(String ping, String download, String upload);

		void onProgress(String content);
	}
}
