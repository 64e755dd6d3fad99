/*
 * Measures Wi-Fi download speed and reports progress on a ProgressBar. run always uses the three
 * largest test images and first asks each one for its content length to build the expected total.
 * It then downloads each image with two HandlerDownloadWifi threads in parallel, one image after
 * another. While waiting, it turns the shared static downloadedByte into a percentage of
 * totalDownloadedByte and pushes changes to the bar. At the end it computes megabits per second
 * and sets finished.
 */
package vn.briveren.networkmonitor.Task;

import android.content.Context;
import android.util.Log;
import android.widget.ProgressBar;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpDownloadTestWifi extends Thread {



	// global variables
	public static long downloadedByte = 0;

	public String fileURL;
	long startTime = 0, endTime = 0;
	double downloadElapsedTime = 0;
	double finalDownloadRate = 0.0;
	ProgressBar progressBarDL;
	boolean finished = false;

	double instantDownloadRate = 0.0;
	int oldprog = 0;
	public static int prog = 0;
	int timeout = 15;
	public static long totalDownloadedByte = 0;
	HttpURLConnection httpConn = null;

	Context context;

	/*
	 * This constructor is used to set (initalize)
	 * the URL that needds to be used for testing
	 */

	public HttpDownloadTestWifi(String url, Context ct, ProgressBar progressBarDL) {
	fileURL = url;
		this.context = ct;
		this.progressBarDL = progressBarDL;
	}

	/* Rounds off a double to specific number of places */
	private double round (double value, int places) {
	if (places < 0){
			throw new IllegalArgumentException();
		}
		BigDecimal bd;
		try {
		  bd = new BigDecimal(value);

		} catch (Exception e) {
			return 0;
		}
		bd = bd.setScale(places, RoundingMode.HALF_UP);
	 return bd.doubleValue();
	}

	/* Get instantaneous download rate */
	public double getInstantDownloadRate () {

	return instantDownloadRate;

	}

	public void setInstantDownloadRate(int byte1, double time){
		// bytes to megabits per second
		if (byte1 >= 0)
			instantDownloadRate = round((byte1 * 8.0)/1000000/time,2);
		else
			instantDownloadRate = 0;
	}

	/*Returns the Final speed after finished downloading */
	public double getFinalDownloadRate () {
		return round(finalDownloadRate,2);
	}

	/**
	 * Percentage of the expected bytes received so far, or 0 before the total is known: 30,000,000
	 * of 60,000,000 gives 50.
	 */
	public int getProgress(){
		if(totalDownloadedByte!=0)
			return (int)(downloadedByte*100/totalDownloadedByte);
		else
			return 0;
	}

	/* Returns true if download is finished */
	public boolean isFinished () {
		return finished;
	}

	public void run(){
		downloadedByte = 0;
		// Both static counters are reset so that progress for this run starts from 0.
		totalDownloadedByte = 0;
		List<String> urlimg = new ArrayList<>();
		urlimg.add(fileURL+"random350x350.jpg");
		urlimg.add(fileURL+"random500x500.jpg");
		urlimg.add(fileURL+"random750x750.jpg");
		urlimg.add(fileURL+"random1000x1000.jpg");
		urlimg.add(fileURL+"random1500x1500.jpg");
		urlimg.add(fileURL+"random2500x2500.jpg");
		urlimg.add(fileURL+"random3000x3000.jpg");
		urlimg.add(fileURL+"random4000x4000.jpg");

		startTime = System.currentTimeMillis();
		List<String> urlImg2download = new ArrayList<>();
		urlImg2download.add(urlimg.get(5));
		urlImg2download.add(urlimg.get(6));
		urlImg2download.add(urlimg.get(7));



		// Each image's size is added from getContentLength; a failed lookup adds nothing, and an
		// unknown length adds -1.
		for(String pathname:urlImg2download) {
			URLConnection connection = null;
			try {
				connection = new URL(pathname).openConnection();
				connection.setUseCaches(false);
				totalDownloadedByte = totalDownloadedByte + connection.getContentLength();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		// Doubled because each image is downloaded by two handlers, so the expected total matches
		// what downloadedByte reaches when all downloads complete.
		totalDownloadedByte =totalDownloadedByte*2;
		Log.d("speedtestuploadsize",""+totalDownloadedByte*2);
		for(String pathname:urlImg2download) {
			ExecutorService executor = Executors.newFixedThreadPool(3);
			for (int i = 0; i < 2; i++) {
				try {
					executor.execute(new HandlerDownloadWifi(new URL(pathname)));
					Log.d("speedtestupload",pathname);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
			executor.shutdown();
			while (!executor.isTerminated()) {
				try {
					Thread.sleep(100);
					if (totalDownloadedByte != 0) {
						// Integer math: 15,000,000 of 60,000,000 bytes gives 25, and the bar is
						// updated only when the percentage changes.
						prog = (int)(downloadedByte*100/totalDownloadedByte);
						if (oldprog != prog){
							progressBarDL.setProgress(prog);
							oldprog = prog;
						}
					}
				} catch (InterruptedException e) {
				}
			}
		}
		endTime = System.currentTimeMillis();
		downloadElapsedTime = (endTime - startTime) / 1000.0;
		// startTime is set before the content-length lookups, so their time is included in the
		// seconds that divide the megabits.
		finalDownloadRate = (downloadedByte * 8) / 1E06 / downloadElapsedTime;
		finished = true;
	}
}
