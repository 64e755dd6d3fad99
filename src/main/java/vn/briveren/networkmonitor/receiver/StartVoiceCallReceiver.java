/*
 * Each broadcast runs one call of the sequence. It raises the stored call count, flags the call
 * start on MainActivity, starts a dial and arms a wake-up alarm that later broadcasts to
 * EndVoiceCallReceiver. Both the number and the duration come from Utils.getFromPrefs with
 * defaults.
 */
package vn.briveren.networkmonitor.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import vn.briveren.networkmonitor.Utils;
import vn.briveren.networkmonitor.activity.MainActivity;

/**
 * One call of the voice sequence: counts it, marks the call start, dials
 * key_voiceSequence_callednumber and arms EndVoiceCallReceiver after key_voiceSequence_callDuration
 * seconds (request code 0 and FLAG_MUTABLE, as VoiceCallSequence cancels it).
 */
public class StartVoiceCallReceiver extends BroadcastReceiver {

    public static final String START_VOICE_CALL_FILTER = "vn.briveren.networkmonitor.START_VOICE_CALL";
    /** The count's SharedPreferences file and key, the values of R.string.voiceSequence_sharedPreference / voiceSequence_numOfCall. */
    static final String COUNT_PREFS = "voiceSequence_sharedPreference";
    static final String COUNT_KEY = "voiceSequence_numOfCall";

    @Override
    public void onReceive(Context context, Intent intent) {
        Context app = context.getApplicationContext();
        SharedPreferences prefs = app.getSharedPreferences(COUNT_PREFS, Context.MODE_PRIVATE);
        // commit writes synchronously, so the new count is stored before the dial starts. A
        // missing count reads as 0, so the first call stores 1.
        prefs.edit().putInt(COUNT_KEY, prefs.getInt(COUNT_KEY, 0) + 1).commit();

        MainActivity.startCallFlag();
        String number = Utils.getFromPrefs(app, "key_voiceSequence_callednumber", "18001091");
        Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        // NEW_TASK is required because the activity starts from the application context rather
        // than from an activity.
        call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A refused dial is only logged. The end alarm below is still armed, so the sequence keeps
        // running.
        try {
            app.startActivity(call);
        } catch (Exception e) {
            Log.d("VOICE_CALL", "call " + number + ": " + e);
        }

        long duration;
        try {
            // The value is in seconds, so 90 schedules the end 90000 ms after now on the
            // elapsed-realtime clock. Text that is not a number gives 90.
            duration = Long.parseLong(Utils.getFromPrefs(app, "key_voiceSequence_callDuration", "90").trim());
        } catch (NumberFormatException e) {
            duration = 90;
        }
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The elapsed-realtime clock ignores wall-clock changes, and WAKEUP wakes the device.
        // Because the PendingIntent matches any earlier one with request code 0 and the same
        // component, a new alarm replaces a pending end alarm instead of adding a second one.
        am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + duration * 1000,
                PendingIntent.getBroadcast(app, 0, new Intent(app, EndVoiceCallReceiver.class), PendingIntent.FLAG_MUTABLE));
    }
}
