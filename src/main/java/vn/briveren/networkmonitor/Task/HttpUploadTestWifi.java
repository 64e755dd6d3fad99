/*
 * Measures upload speed on its own thread. run starts numThread HandlerUploadWifi tasks on a
 * six-thread pool, each posting size-byte buffers to fileURL for about ten seconds. Every 100 ms
 * it polls the shared static uploadedKByte to update progressBarUL. When all tasks end, it turns
 * the kilobytes and elapsed seconds into a final rate and sets finished. getInstantUploadRate can
 * be polled meanwhile.
 */
package vn.briveren.networkmonitor.Task;

import android.util.Log;
import android.widget.ProgressBar;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

//This class handles all the upload testing
public class HttpUploadTestWifi extends Thread{
    double uploadElapsedTime = 0;
    boolean finished = false;
    public static int prog = 0;
    int numThread;
    double elapsedTime = 0.0;
    double finalUploadRate = 0.0;
    int oldprog = 0;
    ProgressBar progressBarUL;
    static int uploadedKByte = 0;
    long startTime;
    public String fileURL;
    int size;
    /*
     * This constructor is used to set (initalize)
     * the URL that needds to be used for testing
     */
    public HttpUploadTestWifi(String url, int size, int numthreads, ProgressBar progressBar) {
        fileURL = url;
        this.size = size;
        numThread = numthreads;
        progressBarUL = progressBar;
    }
    private double round (double value, int places) {
        if (places < 0){
            throw new IllegalArgumentException();
        }
        BigDecimal bd;
        try{
            bd = new BigDecimal(value);
        }catch (Exception e){
            return 0;
        }
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /* Returns true if upload is finished */
    public boolean isFinished () {
        return finished;
    }

    /* Instantaneous upload speed at that point of time*/
    public double getInstantUploadRate () {
        // Rate so far is kilobytes divided by 1000, times 8, over seconds since run started: 5000
        // after 10 s gives 5 * 8 / 10 = 4.0.
        double uploadSpeed = 0;

        BigDecimal bd1;
        try{
            bd1 = new BigDecimal(uploadedKByte);
        }catch (Exception e){
            return 0;
        }

        if (uploadedKByte >= 0){
            elapsedTime = (System.currentTimeMillis() - startTime) / 1000.0;

            uploadSpeed = round(((double)uploadedKByte/1000)*8/elapsedTime,2);
        }

        return uploadSpeed;
    }

    /* Final Upload Speed*/
    public double getFinalUploadRate () {
        return round(finalUploadRate,2);
    }

    /* This is the method called when this thread is started */
    public void run( ){
        try {
            URL url = new URL(fileURL);
            uploadedKByte = 0;
            startTime = System.currentTimeMillis();
            // With more than six tasks, the extras wait in the queue until a pool thread finishes
            // its ten-second loop.
            ExecutorService executor = Executors.newFixedThreadPool(6);
            for (int i = 0; i < numThread; i++) {
                executor.execute(new HandlerUploadWifi(url, size));
                Log.d("speedtestupload", url.toString());
            }
            executor.shutdown();
            while (!executor.isTerminated()) {
                try {
                    Thread.sleep(100);
                    // Progress is uploadedKByte as a percentage of size: with size 1000, a count
                    // of 500 gives 50.
                    prog = uploadedKByte*100/size;
                    if(oldprog!=prog){
                        progressBarUL.setProgress(prog);
                        oldprog = prog;
                    }
                } catch (InterruptedException e) {
                }
            }
            // counting Upload speed
            uploadElapsedTime = (System.currentTimeMillis() - startTime) / 1000.0;
            // Same formula as getInstantUploadRate, taken over the whole run.
            finalUploadRate = ((double)uploadedKByte/1000)*8/uploadElapsedTime;
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Reached also after an exception, so callers polling isFinished stop waiting.
        finished = true;
    }
}
