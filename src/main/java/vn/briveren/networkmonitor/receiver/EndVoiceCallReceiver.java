/*
 * Hangs up the current call of a voice-call sequence and decides whether another call follows. If
 * the hang-up permission is held, it ends the call and broadcasts a STOP_CALL event carrying the
 * start and end flags. It then either ends the sequence, when asked to, or compares the call count
 * kept by StartVoiceCallReceiver with the configured total. If the count is lower, it schedules
 * the next start after the configured pause.
 */
package vn.briveren.networkmonitor.receiver;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.telecom.TelecomManager;
import android.util.Log;

import java.util.Date;

import vn.briveren.networkmonitor.Utils;
import vn.briveren.networkmonitor.activity.MainActivity;
import vn.briveren.networkmonitor.activity.VoiceCallSequence;
import vn.briveren.networkmonitor.object.VoiceCallInfo;

/**
 * Ends the call of the voice sequence as DoITSv2AsyncTask.endACall does, then arms
 * StartVoiceCallReceiver after key_voicesequence_pausecall seconds while fewer than
 * key_voicesequence_numofcall calls were made. Sent with END_SEQUENCE (the SMS
 * START|ENDVOICECALLSEQUENCE), it ends the sequence instead through VoiceCallSequence.endSequence.
 */
public class EndVoiceCallReceiver extends BroadcastReceiver {

    public static final String END_VOICE_CALL_FILTER = "vn.briveren.networkmonitor.END_VOICE_CALL";
    /**
     * Boolean extra; when true, this broadcast ends the sequence instead of scheduling another
     * call.
     */
    public static final String END_SEQUENCE = "END_SEQUENCE";

    @Override
    public void onReceive(Context context, Intent intent) {
        Context app = context.getApplicationContext();
        // Runs on every broadcast, before the permission check, so it happens even when the call
        // cannot be ended here.
        MainActivity.endCallFlag();
        TelecomManager telecomManager = (TelecomManager) app.getSystemService(Context.TELECOM_SERVICE);
        // TelecomManager.endCall needs ANSWER_PHONE_CALLS. Without it no call is ended and no
        // event is sent, but the sequence logic below still runs.
        if (telecomManager != null && app.checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED) {
            telecomManager.endCall();
            // The action is InfoFragment.InfoFragmentReceiver_FLAG.
            Intent inFrag = new Intent("InfoFragmentReceiver_FLAG");
            Bundle outputBundle = new Bundle();
            outputBundle.putSerializable("callEventInfo", new VoiceCallInfo(VoiceCallInfo.STOP_CALL, "",
                    String.valueOf(MainActivity.isStartCallFlag()), String.valueOf(MainActivity.isEndCallFlag()), new Date()));
            inFrag.putExtra("DATA", outputBundle);
            app.sendBroadcast(inFrag);
        }

        // Returns before any alarm is set, so no further call is scheduled.
        if (intent.getBooleanExtra(END_SEQUENCE, false)) {
            new VoiceCallSequence(app).endSequence();
            return;
        }
        // Only read here; the count lives in StartVoiceCallReceiver's preferences.
        int count = app.getSharedPreferences(StartVoiceCallReceiver.COUNT_PREFS, Context.MODE_PRIVATE)
                .getInt(StartVoiceCallReceiver.COUNT_KEY, 0);
        long numOfCall, pause;
        try {
            numOfCall = Long.parseLong(Utils.getFromPrefs(app, "key_voicesequence_numofcall", "5").trim());
            pause = Long.parseLong(Utils.getFromPrefs(app, "key_voicesequence_pausecall", "10").trim());
        } catch (NumberFormatException e) {
            Log.d("VOICE_CALL", "voice sequence settings: " + e);
            // An unparsable setting stops the sequence, since no next call is scheduled.
            return;
        }
        // With numOfCall 5, a count of 4 schedules a fifth call, while a count of 5 schedules
        // nothing.
        if (count < numOfCall) {
            AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            // Exact and allowed while idle, so Doze does not delay the next call beyond the pause.
            am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + pause * 1000,
                    PendingIntent.getBroadcast(app, 0, new Intent(app, StartVoiceCallReceiver.class), PendingIntent.FLAG_MUTABLE));
        }
    }
}
