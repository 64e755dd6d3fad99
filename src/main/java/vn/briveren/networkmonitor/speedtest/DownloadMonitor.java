/*
 * The AsyncTask lifecycle drives the test. onPreExecute runs on the UI thread, stamps the start
 * time and launches the sockets, whose listeners append one per-socket bit rate sample on each
 * progress event. doInBackground publishes the elapsed percent about once a second until durations
 * has passed. onProgressUpdate snapshots, trims and averages the samples and passes the result to
 * SpeedTestCallBack. onCancelled force-stops the sockets.
 */
package vn.briveren.networkmonitor.speedtest;

import android.os.AsyncTask;
import android.util.Log;

import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.SpeedTestSocket;
import fr.bmartel.speedtest.inter.ISpeedTestListener;
import fr.bmartel.speedtest.model.SpeedTestError;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs numOfThreads fixed-duration downloads in parallel and reports their total bit rate, from a
 * trimmed mean of the samples, about once a second.
 */
public class DownloadMonitor extends AsyncTask<Void, Integer, Void> {

    private int numOfThreads = 4;

    private String address = "203.0.113.10";
    private int port = 80;
    private String filePath = "/speedtest/archive/upload2.nd";
    /**
     * In milliseconds; it serves both as each socket's fixed download length and as the loop limit
     * in doInBackground.
     */
    private int durations = Config.TIMER_PROCESS;
    private long startTimeLong;
    private SpeedTestCallBack speedTestCallBack;

    private ArrayList<SpeedTestSocket> downloadTasks = new ArrayList<>();
    /**
     * Synchronized because socket listener callbacks append to it while onProgressUpdate copies it
     * on the UI thread.
     */
    private List<BigDecimal> listDlSamples = Collections.synchronizedList(new ArrayList<BigDecimal>());

    public DownloadMonitor(SpeedTestCallBack speedTestCallBack) {
        this.speedTestCallBack = speedTestCallBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Set before the sockets start, so the progress percent counts from the moment the
        // downloads begin.
        startTimeLong = System.currentTimeMillis();
        for (int i = 0; i < numOfThreads; i++) {

            final SpeedTestSocket speedTestSocket = new SpeedTestSocket();
            final String id = speedTestSocket.toString();
            speedTestSocket.addSpeedTestListener(new ISpeedTestListener() {
                @Override
                public void onCompletion(SpeedTestReport report) {
                    Log.v(id, "[DL FINISHED] rate in octet/s : " + report.getTransferRateOctet());
                    Log.v(id, "[DL FINISHED] rate in bit/s   : " + report.getTransferRateBit());
                }

                @Override
                public void onProgress(float percent, SpeedTestReport report) {
                    Log.v(id, "[ABC] rate in octet/s : " + report.getTransferRateOctet());
                    Log.v(id, "[ABC] rate in bit/s   : " + report.getTransferRateBit());
                    // Only progress events add samples; completion and error events add nothing.
                    listDlSamples.add(report.getTransferRateBit());
                }

                @Override
                public void onError(SpeedTestError speedTestError, String errorMessage) {

                }
            });

            speedTestSocket.startFixedDownload("http://" + address + ":" + port + filePath, durations);

            downloadTasks.add(speedTestSocket);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        long curTime;
        while ((curTime = System.currentTimeMillis() - startTimeLong) < durations) {
            // Percent of the test length elapsed.
            int percent = Long.valueOf(curTime * 100 / durations).intValue();
            // At 15,000 ms into a 30,000 ms test this publishes 50; the loop exits before 100 is
            // ever published.
            publishProgress(percent);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Log.d("ABC", "FINISHED");
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Works on a copy so sorting and trimming never reorder or shrink the shared list.
        List<BigDecimal> tempList = new ArrayList<>(listDlSamples);

        // Drop the top 10% and bottom 30% of samples before averaging
        Collections.sort(tempList);
        // The second cut is 30% of what remains, not of the original: with 10 samples, index 9
        // goes first (int 9.0), leaving 9, then the lowest 2 go (int 2.7), leaving 7. A single
        // sample is removed entirely, because (int) 0.9 is 0.
        tempList.subList((int) (tempList.size() * 0.9), tempList.size()).clear();
        tempList.subList(0, (int) (tempList.size() * 0.3)).clear();

        // With no samples, or only one, nothing is reported on this tick.
        if (tempList.size() > 0) {
            BigDecimal total = BigDecimal.valueOf(0);
            for(int i = 0; i<tempList.size(); i++){
                total = total.add(tempList.get(i));
            }

            // Each sample is one socket's rate, so the mean times the sockets in parallel is the
            // total rate, however many samples have come in.
            speedTestCallBack.updateDownloadResult(values[0], total.multiply(BigDecimal.valueOf(numOfThreads)).divide(BigDecimal.valueOf(tempList.size()), RoundingMode.HALF_UP));
        }
    }

    public void stop() {
        for (int i = 0; i < downloadTasks.size(); i++) {
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Assumes onPreExecute has already added numOfThreads sockets; with fewer entries the get
        // call would throw.
        for (int i = 0; i < numOfThreads; i++) {
            if (downloadTasks.get(i) != null) {
                downloadTasks.get(i).forceStopTask();
            }
        }
    }
}
