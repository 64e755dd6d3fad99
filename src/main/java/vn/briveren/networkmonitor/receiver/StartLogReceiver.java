/*
 * Each broadcast opens a new timestamped log file, writes the header, sets START_LOG_FILE_FLAG and
 * schedules a main-looper Runnable that calls logRow on every tick. logRow takes a
 * Utils.getMeasurement() snapshot, appends it as a pipe-separated row, inserts it with DBAdapter
 * and broadcasts chosen fields to this package only. The static file, flag and logger are shared
 * by all broadcasts. A later broadcast switches file to a new log and cancels the pending
 * Runnable. Clearing the flag stops the loop at its next tick.
 */
package vn.briveren.networkmonitor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import vn.briveren.networkmonitor.Utils;
import vn.briveren.networkmonitor.activity.MainActivity;
import vn.briveren.networkmonitor.object.Measurement;
import vn.briveren.networkmonitor.sqllitehandler.DBAdapter;

/**
 * Starts a session log: a new file under <external storage>/NetworkMonitorLOGs/ that gets a row of
 * MainActivity.measurement every key_logparameter_timeinterval seconds until START_LOG_FILE_FLAG is
 * cleared. Each row is also stored with DBAdapter and sent to the maps as a MAP_RECEIVER broadcast.
 */
public class StartLogReceiver extends BroadcastReceiver {

    public static boolean START_LOG_FILE_FLAG = false;
    public static File file;

    static final String HEADER = "TIME|MCC|MNC|NETWORKTECH|NETWORKTYPE|LAC|CELLID|NODE|NMLEVEL|QUAL|SNR|LATITUDE|LONGITUDE|LOCATIONSOURCE|BMK";
    /** The String keys of the MAP_RECEIVER bundle, which are also Measurement field names. */
    static final String[] BUNDLE_KEYS = {"mcc", "mnc", "timestamp", "network_mode", "network_type", "lac", "cellid", "node",
            "nw_level", "qual", "testdlbitrate", "dl_bitrate", "testulbitrate", "ul_bitrate", "speed", "snr",
            "longitude", "latitude", "locationsource"};

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Runnable logger;

    @Override
    public void onReceive(Context context, Intent intent) {
        final Context app = context.getApplicationContext();
        File folder = new File(Environment.getExternalStorageDirectory(), "NetworkMonitorLOGs");
        folder.mkdirs();
        // The name has a one-second resolution. Two broadcasts in the same second get the same
        // file, and append then adds to it rather than starting it fresh.
        file = new File(folder, "LOG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".txt");
        // The header goes in before the flag is set and before the first post, so it is line one
        // of the file.
        append(HEADER);
        START_LOG_FILE_FLAG = true;
        long interval;
        try {
            // The preference holds seconds. For example " 5 " trims to 5 and gives 5000 ms, while
            // text that is not a number falls back to 1000 ms.
            interval = Long.parseLong(Utils.getFromPrefs(app, "key_logparameter_timeinterval", "1").trim()) * 1000;
        } catch (NumberFormatException e) {
            interval = 1000;
        }
        // Clamps the interval to at least one second, so "0" or "-3" (which gives -3000) both
        // become 1000 ms.
        final long delay = Math.max(interval, 1000);
        // Removes the previous broadcast's pending post, so only the newest Runnable keeps
        // reposting.
        if (logger != null) handler.removeCallbacks(logger);
        logger = new Runnable() {
            @Override
            public void run() {
                if (!START_LOG_FILE_FLAG) return;
                logRow(app);
                handler.postDelayed(this, delay);
            }
        };
        // post runs the first row on the next main-looper turn, so the first row does not wait a
        // full delay. Later rows follow delay ms apart.
        handler.post(logger);
    }

    private static void logRow(Context context) {
        Measurement m = Utils.getMeasurement();
        // This uses a different pattern from the file name: dots and an underscore, for example
        // 2024-style "yyyy.MM.dd_HH.mm.ss".
        m.setTimestamp(new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss").format(new Date()));
        MainActivity.measurement.setBmk(0);
        append(String.join("|", m.getTimestamp(), m.getMcc(), m.getMnc(), m.getNetwork_mode(), m.getNetwork_type(),
                m.getLac(), m.getCellid(), m.getNode(), m.getNw_level(), m.getQual(), m.getSnr(), m.getLatitude(),
                m.getLongitude(), m.getLocationsource(), String.valueOf(m.getBmk())));
        DBAdapter.getINSTANCE(context).addMeasurement(m);
        JsonObject json = new Gson().toJsonTree(m).getAsJsonObject();
        Bundle bundle = new Bundle();
        for (String key : BUNDLE_KEYS) {
            // Keys absent from the tree, such as fields Gson leaves out when they are null, are
            // put as null rather than skipped.
            bundle.putString(key, json.has(key) ? json.get(key).getAsString() : null);
        }
        Intent intent = new Intent("MAP_RECEIVER");
        intent.putExtra("ADD_MEASUMENT_BUNDLE", bundle);
        // setPackage keeps the broadcast inside this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private static void append(String line) {
        // The writer opens in append mode and closes after each line, so every row is flushed
        // before the next tick. Any failure is only logged and the loop goes on.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(line + "\n");
        } catch (Exception e) {
            Log.d("StartLogReceiver", "append " + file + ": " + e);
        }
    }
}
