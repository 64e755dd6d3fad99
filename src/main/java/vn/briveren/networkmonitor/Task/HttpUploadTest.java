package vn.briveren.networkmonitor.Task;

import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Upload test of a measurement round: HttpUploadTestWifi without the progress bar. numThreads
 * HandlerUpload threads post size-byte buffers to the URL for about 10 s each.
 */
public class HttpUploadTest extends Thread {
    /** Whole kilobytes posted by all HandlerUpload threads together; cleared at the start of run. */
    static int uploadedKByte = 0;
    double finalUploadRate = 0.0;
    String fileURL;
    int size;
    int numThread;

    public HttpUploadTest(String url, int size, int numThreads) {
        fileURL = url;
        this.size = size;
        numThread = numThreads;
    }

    /** Final upload rate in Mbit/s, two decimals; NaN or infinite rates give 0. */
    public double getFinalUploadRate() {
        try {
            return new BigDecimal(finalUploadRate).setScale(2, RoundingMode.HALF_UP).doubleValue();
        } catch (Exception e) {
            return 0;
        }
    }

    public void run() {
        try {
            URL url = new URL(fileURL);
            uploadedKByte = 0;
            long startTime = System.currentTimeMillis();
            ExecutorService executor = Executors.newFixedThreadPool(6);
            for (int i = 0; i < numThread; i++) {
                executor.execute(new HandlerUpload(url, size));
                Log.d("speedtestupload", url.toString());
            }
            executor.shutdown();
            while (!executor.isTerminated()) {
                Thread.sleep(100);
            }
            double elapsed = (System.currentTimeMillis() - startTime) / 1000.0;
            finalUploadRate = ((double) uploadedKByte / 1000) * 8 / elapsed;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
