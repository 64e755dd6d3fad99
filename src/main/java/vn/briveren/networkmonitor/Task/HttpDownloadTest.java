/*
 * Measures download speed in megabits per second on its own thread. run picks three test images
 * based on the network class that ItsUtils reports. It fetches each image with two HandlerDownload
 * threads at once and waits for both before starting the next image. The handlers add to the
 * static downloadedByte, from which run computes the final rate over the whole elapsed time before
 * setting finished. Callers poll isFinished, then read getFinalDownloadRate.
 */
package vn.briveren.networkmonitor.Task;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import vn.briveren.networkmonitor.ItsUtils;

public class HttpDownloadTest extends Thread {
	 

	 
	// global variables
	public static long downloadedByte = 0;
	
	public String fileURL;
	long startTime = 0, endTime = 0;
	double downloadElapsedTime = 0;
	double finalDownloadRate = 0.0;
	 
	boolean finished = false;
	 
	double instantDownloadRate = 0.0;
	int timeout = 15;
	HttpURLConnection httpConn = null;

    Context context;
    
	/*
	 * This constructor is used to set (initalize)
	 * the URL that needds to be used for testing 
	 */

	public HttpDownloadTest (String url, Context ct) {
	fileURL = url;
		this.context = ct;
	}
	 
	/* Rounds off a double to specific number of places */
	private double round (double value, int places) {
	if (places < 0){
			throw new IllegalArgumentException();
		}
		// BigDecimal cannot hold NaN or infinity, such as the result of dividing by zero time, so
		// those values yield 0; otherwise 3.14159 with 2 places rounds half up to 3.14.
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
	 
	/**
	 * 2,500,000 bytes over 2 seconds gives 20,000,000 bits / 1,000,000 / 2 = 10.0 Mbps; a negative
	 * byte count gives 0.
	 */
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

	/* Returns true if download is finished */
	public boolean isFinished () {
		return finished;
	}

	public void run(){
		downloadedByte = 0;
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
		String typenet = ItsUtils.getNetworkClass(context);
		List<String> urlImg2download = new ArrayList<>();
		// The three largest images (indexes 5 to 7) are used for 4G, indexes 4 to 6 for 3G, and
		// indexes 3 to 5 for any other result.
		if (typenet == "4G"){
			urlImg2download.add(urlimg.get(5));
			urlImg2download.add(urlimg.get(6));
			urlImg2download.add(urlimg.get(7));
		}else if(typenet == "3G"){
			urlImg2download.add(urlimg.get(4));
			urlImg2download.add(urlimg.get(5));
			urlImg2download.add(urlimg.get(6));
		}else{
			urlImg2download.add(urlimg.get(3));
			urlImg2download.add(urlimg.get(4));
			urlImg2download.add(urlimg.get(5));
		}
		for(String pathname:urlImg2download) {
			// Both tasks fit in the three-thread pool and run together, and the polling loop below
			// makes the images download one after another.
			ExecutorService executor = Executors.newFixedThreadPool(3);
			for (int i = 0; i < 2; i++) {
				try {
					executor.execute(new HandlerDownload(new URL(pathname)));
					Log.d("speedtestupload",pathname);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
			executor.shutdown();
			while (!executor.isTerminated()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
		}
		endTime = System.currentTimeMillis();
		downloadElapsedTime = (endTime - startTime) / 1000.0;
		// Bits over seconds scaled to megabits: 50,000,000 bytes in 20 s gives 400,000,000 / 1E06
		// / 20 = 20 Mbps.
		finalDownloadRate = (downloadedByte * 8) / 1E06 / downloadElapsedTime;
		finished = true;
	}
}
