/*
 * Runs the system ping command against the host taken from a measurement record's URL. It parses
 * the text output into a KQDelay holding the resolved IP, the packet-loss percentage and the
 * min/avg/max/mdev round-trip times. The listener passed as execute's first argument receives that
 * result in onPostExecute, which also fills the progress bar.
 */
package vn.briveren.networkmonitor.asyncTask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import vn.briveren.networkmonitor.Interface.IPingListener;
import vn.briveren.networkmonitor.Models.KQDelay;
import vn.briveren.networkmonitor.Models.ThongTinBaiDo;

public class PingAsyncTask extends AsyncTask<Object, Integer, String> {
    Context context;
    ThongTinBaiDo thongTinBaiDo;
    ProgressBar progressBarPing;
    KQDelay kqDelay;
    IPingListener listener;

    public PingAsyncTask(Activity context, ThongTinBaiDo thongTinBaiDo, ProgressBar progressBarPing) {
        this.context = context;
        this.thongTinBaiDo = thongTinBaiDo;
        this.progressBarPing = progressBarPing;
    }

    @Override
    protected String doInBackground(Object... params) {
        listener = (IPingListener) params[0];
        kqDelay = executeCmd("ping  -c 100 -i 0.2 -s 64 " + thongTinBaiDo.getURL().replace(":8080/speedtest/upload.php", "").replace("http://", ""), false);
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        listener.iPingDone(kqDelay);
        progressBarPing.setProgress(100);
    }

    public KQDelay executeCmd(String command, boolean sudo) {
        Log.d("ping12313123123213", command);
        // A fresh result is created on each call. If an exception occurs, the partly filled object
        // is returned.
        kqDelay = new KQDelay();
        try {
            Process p;
            if (!sudo) {
                p = Runtime.getRuntime().exec(command);
            } else {
                p = Runtime.getRuntime().exec(new String[]{"su", "-c", command});
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = null;
            while ((line = in.readLine()) != null) {
                // The header reads like "PING host (ip) ...". Splitting on spaces puts the
                // bracketed IP at index 2.
                if (line.contains("PING")) {
                    String[] s = line.split(" ");
                    String ipUngDung = s[2].replace("(", "").replace(")", "");
                    kqDelay.setIpUngDung(ipUngDung);
                }
                // For a summary such as "100 packets transmitted, 98 received, 2% packet loss",
                // the piece " 2% packet loss" splits into "", "2%", and so on, which gives a loss
                // of 2.0.
                if (line.contains("packet loss")) {
                    String packetTemp[] = line.split(",");
                    for (int i = 0; i < packetTemp.length; i++) {
                        if (packetTemp[i].contains("packet loss")) {
                            String lost = packetTemp[i].split(" ")[1].replace("%", "");
                            kqDelay.setLost(Float.parseFloat(lost));
                            Log.d("ping12313123123213", line);
                        }
                    }
                }
                // For "rtt min/avg/max/mdev = 10.1/12.3/20.5/1.7 ms", token 3 holds the values in
                // min, avg, max, mdev order. The mdev value is stored as the jitter.
                if (line.contains("min/avg/max/mdev")) {
                    String pingResult[] = line.split(" ")[3].split("/");
                    kqDelay.setDelayAver(Float.parseFloat(pingResult[1]));
                    kqDelay.setDelayMax(Float.parseFloat(pingResult[2]));
                    kqDelay.setDelayMin(Float.parseFloat(pingResult[0]));
                    kqDelay.setJitterAvg(Float.parseFloat(pingResult[3]));
                    Log.d("ping12313123123213", line);
                }
            }
            // The read loop ends at end of output, which comes once ping has finished.
            p.destroy();
            return kqDelay;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return kqDelay;
    }
}
