/*
 * Drives a timed voice-call sequence by alarm. Starting registers the start and end broadcast
 * receivers on the given context and arms an exact wake-up alarm that fires the start receiver
 * about 100 ms later. Ending cancels the start and end alarms, removes the receivers and resets
 * the stored call count to zero. The receiver fields persist between the two calls so that a later
 * start or end can unregister them on the same context. endSequence can run without a prior start
 * because the constructor already builds the start alarm's PendingIntent.
 */
package vn.briveren.networkmonitor.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.SystemClock;

import vn.briveren.networkmonitor.R;
import vn.briveren.networkmonitor.receiver.EndVoiceCallReceiver;
import vn.briveren.networkmonitor.receiver.StartVoiceCallReceiver;

public class VoiceCallSequence {
    Context context;
    AlarmManager am;
    PendingIntent startIntent;
    PendingIntent endIntent;
    StartVoiceCallReceiver startVoiceCallReceiver;
    EndVoiceCallReceiver endVoiceCallReceiver;

    public VoiceCallSequence(Context context) {
        this.context = context;
        am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // The same PendingIntent as startSequence's, so endSequence also cancels a start alarm armed elsewhere.
        startIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, StartVoiceCallReceiver.class), PendingIntent.FLAG_MUTABLE);
    }

    public void startSequence() {

        // Unregistering first keeps a repeated start from leaving a second pair of receivers
        // registered. Both receivers are registered as not exported, so broadcasts from other apps
        // don't reach them.
        unregisterReceivers();
        startVoiceCallReceiver = new StartVoiceCallReceiver();
        IntentFilter intentFilter = new IntentFilter(StartVoiceCallReceiver.START_VOICE_CALL_FILTER);
        intentFilter.addAction(StartVoiceCallReceiver.START_VOICE_CALL_FILTER);
        context.registerReceiver(startVoiceCallReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);

        endVoiceCallReceiver = new EndVoiceCallReceiver();
        intentFilter = new IntentFilter(EndVoiceCallReceiver.END_VOICE_CALL_FILTER);
        intentFilter.addAction(EndVoiceCallReceiver.END_VOICE_CALL_FILTER);
        context.registerReceiver(endVoiceCallReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);

        // Uses the same context, request code 0 and target component as the constructor, so the
        // alarm set here is the one endSequence cancels.
        Intent intent = new Intent(context, StartVoiceCallReceiver.class);
        startIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
        // The elapsed-realtime clock ignores wall-clock changes, and setExactAndAllowWhileIdle
        // lets the wake-up fire 100 ms from now even while the device is idle.
        am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 100, startIntent);
    }

    public void endSequence() {

        am.cancel(startIntent);
        unregisterReceivers();

        // Rebuilt here rather than kept from a start. It matches an end-receiver alarm by
        // component and request code 0, so an end alarm armed elsewhere is cancelled too.
        Intent intent = new Intent(context, EndVoiceCallReceiver.class);
        endIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
        am.cancel(endIntent);

        // commit writes synchronously, so the call count is already zero when endSequence returns.
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.voiceSequence_sharedPreference), Context.MODE_PRIVATE).edit();
        editor.putInt(context.getString(R.string.voiceSequence_numOfCall), 0);
        editor.commit();
    }

    // Drops the receivers startSequence registered, so a restart or an end leaves none behind.
    private void unregisterReceivers() {
        // The two receivers are always set and cleared together, so testing one covers both.
        if (startVoiceCallReceiver != null) {
            context.unregisterReceiver(startVoiceCallReceiver);
            context.unregisterReceiver(endVoiceCallReceiver);
            startVoiceCallReceiver = null;
            endVoiceCallReceiver = null;
        }
    }
}
