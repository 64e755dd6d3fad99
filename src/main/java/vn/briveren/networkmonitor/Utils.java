package vn.briveren.networkmonitor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import vn.briveren.networkmonitor.activity.MainActivity;
import vn.briveren.networkmonitor.object.Measurement;
import vn.briveren.networkmonitor.utils.SharePref;

public class Utils {

    /** PendingIntent flags of the alarms the receivers schedule and cancelAlarm cancels. */
    public static final int ALARM_FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

    public Utils() {
    }

    /** A String setting from the default SharedPreferences; def when it is missing. */
    public static String getFromPrefs(Context ctx, String key, String def) {
        String value = SharePref.getStringPreference(ctx, key, def);
        return value == null ? def : value;
    }

    public static void saveToPrefs(Context ctx, String key, String value) {
        SharePref.setStringPreference(ctx, key, value);
    }

    /** Cancels the alarm that broadcasts to receiver with requestCode. */
    public static void cancelAlarm(Context ctx, Class<?> receiver, int requestCode) {
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        am.cancel(PendingIntent.getBroadcast(ctx, requestCode, new Intent(ctx, receiver), ALARM_FLAGS));
    }

    /** A copy of the live MainActivity.measurement, so callers may change it. */
    public static Measurement getMeasurement() {
        return new Measurement(MainActivity.measurement);
    }
}
