/*
 * Runs a repeating throughput test driven by broadcasts. Each broadcast, while the start flag is
 * set, first schedules the next broadcast to this receiver, then, unless DOITS is set, hands one
 * test step to a background thread under goAsync. A step pings, times a full download and times a
 * 512 KiB upload. Each enabled by a non-empty preference URL, it writes the resulting kbps into
 * the shared measurement.
 */
package vn.briveren.networkmonitor.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import vn.briveren.networkmonitor.Common.MethodCommon;
import vn.briveren.networkmonitor.Utils;
import vn.briveren.networkmonitor.activity.MainActivity;

/**
 * The data sequence: while START_DATA_SEQ_FLAG is set, each broadcast re-arms this receiver after
 * key_datasequence_pausetest seconds (alarm request code 2, which Utils.cancelAlarm cancels). When
 * DOITS is false (no ITS round drives the tests) each broadcast also runs one step off the main
 * thread: a ping of key_datasequence_pingurl, a download of key_datasequence_downloadurl and an upload
 * to key_datasequence_uploadurl; the bitrates (kbps) go into MainActivity.measurement.
 */
public class DataSequenceReceiver extends BroadcastReceiver {

    /**
     * Read at the start of every broadcast; clearing it ends the chain because the next broadcast
     * returns before re-arming.
     */
    public static boolean START_DATA_SEQ_FLAG = false;
    public static boolean DOITS = false;

    private static final String TAG = "DataSequenceReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // When stopped, an already-scheduled alarm still fires once but does nothing.
        if (!START_DATA_SEQ_FLAG) return;
        final Context app = context.getApplicationContext();
        long pause;
        try {
            // A non-numeric setting falls back to a 10 second pause.
            pause = Long.parseLong(Utils.getFromPrefs(app, "key_datasequence_pausetest", "10").trim());
        } catch (NumberFormatException e) {
            pause = 10;
        }
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Re-armed before the step runs, so the cadence continues even if the step fails or runs
        // long. set is inexact, and an equal PendingIntent replaces any alarm still pending rather
        // than adding a second one.
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + pause * 1000,
                PendingIntent.getBroadcast(app, 2, new Intent(app, DataSequenceReceiver.class), Utils.ALARM_FLAGS));
        if (DOITS) return;
        // The network calls cannot run on the main thread, and goAsync keeps the broadcast alive
        // until finish is called.
        final PendingResult result = goAsync();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    runStep(app);
                } finally {
                    // In finally, so a step that throws still releases the broadcast.
                    result.finish();
                }
            }
        }).start();
    }

    static void runStep(Context context) {
        String pingUrl = Utils.getFromPrefs(context, "key_datasequence_pingurl", "").trim();
        String downloadUrl = Utils.getFromPrefs(context, "key_datasequence_downloadurl", "").trim();
        String uploadUrl = Utils.getFromPrefs(context, "key_datasequence_uploadurl", "").trim();
        if (!pingUrl.isEmpty()) {
            // The ping output is only logged; nothing from it reaches the measurement.
            Log.d(TAG, MethodCommon.executeCmd("ping -c 4 " + pingUrl, false));
        }
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).build();
        if (!downloadUrl.isEmpty()) {
            // The clock starts before the request, so connection time counts against the download
            // bitrate.
            long start = SystemClock.elapsedRealtime();
            long bytes = 0;
            try (Response response = client.newCall(new Request.Builder().url(downloadUrl).build()).execute()) {
                InputStream in = response.body().byteStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) bytes += n;
                // Set only after the whole body is read; a failure part-way leaves the previous
                // dl_bitrate in place.
                MainActivity.measurement.setDl_bitrate(kbps(bytes, start));
            } catch (Exception e) {
                Log.d(TAG, "download " + downloadUrl + ": " + e);
            }
        }
        if (!uploadUrl.isEmpty()) {
            byte[] data = new byte[512 * 1024];
            long start = SystemClock.elapsedRealtime();
            RequestBody body = RequestBody.create(data, MediaType.get("application/octet-stream"));
            try (Response response = client.newCall(new Request.Builder().url(uploadUrl).post(body).build()).execute()) {
                // The time includes the server's response, and a non-2xx reply leaves ul_bitrate
                // unchanged.
                if (response.isSuccessful()) MainActivity.measurement.setUl_bitrate(kbps(data.length, start));
            } catch (Exception e) {
                Log.d(TAG, "upload " + uploadUrl + ": " + e);
            }
        }
    }

    private static String kbps(long bytes, long startMs) {
        // Bytes times 8 over milliseconds gives kbit/s: 1,000,000 bytes in 2000 ms is 8,000,000 /
        // 2000 = 4000. The max of 1 avoids dividing by zero under 1 ms, and integer division
        // truncates.
        return String.valueOf(bytes * 8 / Math.max(1, SystemClock.elapsedRealtime() - startMs));
    }
}
