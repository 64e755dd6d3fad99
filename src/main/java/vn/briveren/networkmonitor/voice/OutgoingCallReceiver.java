/*
 * Watches outgoing-call and phone-state broadcasts and turns call state transitions into
 * voice-test measurements. The outgoing-call action stores the dialled number and dial time. State
 * broadcasts are mapped to TelephonyManager states and passed to onCallStateChanged. That method
 * compares each state with the previous one to detect call setup, a missed ring, or a dropped
 * call. It saves measurements through DBAdapter and reports events to InfoFragment by broadcast.
 */
package vn.briveren.networkmonitor.voice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import vn.briveren.networkmonitor.R;
import vn.briveren.networkmonitor.Utils;
import vn.briveren.networkmonitor.activity.InfoFragment;
import vn.briveren.networkmonitor.activity.ItsMainActivity;
import vn.briveren.networkmonitor.activity.MainActivity;
import vn.briveren.networkmonitor.object.Measurement;
import vn.briveren.networkmonitor.object.VoiceCallEvent;
import vn.briveren.networkmonitor.object.VoiceCallInfo;
import vn.briveren.networkmonitor.sqllitehandler.DBAdapter;

/**
 * Receives outgoing call and phone state events
 *
 */
public class OutgoingCallReceiver extends BroadcastReceiver {

    /**
     * These fields are static so that they persist between broadcasts and are shared by every
     * receiver instance.
     */
    public static String savedNumber;
    /**
     * Starts as IDLE, so an IDLE broadcast that arrives first is ignored by the debounce.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static boolean isIncoming;
    private static Date callEndTime;
    private static Date callStartTime;

    /**
     * Called on an outgoing call or a phone state change
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The outgoing-call broadcast records the dialled number and when it was dialled. Every other action is
        // treated as a phone-state change.
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            // Kept for the drop check and the info broadcasts when the call later changes state.
            savedNumber = intent.getExtras().getString("android.intent.extra.PHONE_NUMBER");
            // This dial time is used at OFFHOOK to measure how long call setup took.
            ItsMainActivity.startMakeACallTime = new Date();
            Log.d("OGCLOG", "savedNumber: " + savedNumber);
        } else {
            String stateStr = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
            String number = intent.getExtras().getString(
                    TelephonyManager.EXTRA_INCOMING_NUMBER);

            // Any state string that is not recognised falls through as IDLE.
            int callState = TelephonyManager.CALL_STATE_IDLE;
            if (stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                Log.d("OGCLOG", "CALL_STATE_IDLE");
            } else if (stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                Log.d("OGCLOG", "CALL_STATE_OFFHOOK");
                callState = TelephonyManager.CALL_STATE_OFFHOOK;
            } else if (stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                Log.d("OGCLOG", "CALL_STATE_RINGING");
                callState = TelephonyManager.CALL_STATE_RINGING;
            }
            onCallStateChanged(context, callState, number);
        }
    }

    /**
     * Classifies a state change using lastState, isIncoming and the MainActivity flags. A repeated
     * state returns early without updating lastState.
     */
    public void onCallStateChanged(Context context, int state, String number) {

        // A repeated IDLE, with the start flag set and more than 10000 ms since the voice call
        // start time, only logs "Blocked Call". It returns just as the debounce below would.
        if ((lastState == state) && (lastState == TelephonyManager.CALL_STATE_IDLE
                && ((System.currentTimeMillis() - MainActivity.getVoiceCallStartTime()) > 10000)
                && (MainActivity.isStartCallFlag()))) {
            Log.d("OGCLOG", "Blocked Call");
            Log.d("VOICE_CALL", "Blocked Call");
            return;

        }


        //No change, debounce extras
        if (lastState == state) {
            return;
        }
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                // A ring marks the call as incoming, so a later IDLE is not treated as an outgoing
                // drop.
                isIncoming = true;
                callStartTime = new Date();
                savedNumber = number;
                Log.d("OGCLOG", "Incoming Call Ringing");
                Log.d("VOICE_CALL", "Incoming Call Ringing");
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                //Transition of ringing -> offhook are pickups of incoming calls.  Nothing done on them
                if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                    isIncoming = false;
                    callStartTime = new Date();

                    long millis;
                    // Example: dialled at t=0 ms and off-hook at t=2500 ms gives millis=2500.
                    // Reaching OFFHOOK from any other state, or with no recorded dial time, gives
                    // -1.
                    if (lastState == TelephonyManager.CALL_STATE_IDLE && ItsMainActivity.startMakeACallTime != null) {
                        millis = callStartTime.getTime() - ItsMainActivity.startMakeACallTime.getTime();
                    } else {
                        millis = -1;
                    }
                    Log.d("OGCLOG", "Outgoing Call Started");
                    Log.d("VOICE_CALL", "Outgoing Call Started");

                    //Create Test Record
                    Log.d("OGCLOG", "CALL SET UP SUCCESS");
                    // Uses the overload that stores the setup time, instead of the configured
                    // duration, in the duration field.
                    addNewMeasurement(context, VoiceCallEvent.CSSR, String.valueOf(millis));

                    //Show record in Info fragment
                    sendToInfoFragment(context, VoiceCallInfo.START_CALL, savedNumber);
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                //Went to idle- this is the end of a call.  What type depends on previous state(s)
                callEndTime = new Date();

                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    //Ring but no pickup-  a miss
                    Log.d("OGCLOG", "Ringing but no pickup");
                    Log.d("VOICE_CALL", "Ringing but no pickup");
                    // A ring that goes straight back to idle is saved as a BLOCK event.
                    addNewMeasurement(context, VoiceCallEvent.BLOCK);

                } else if (isIncoming) {
                    Log.d("OGCLOG", "Incoming " + savedNumber + " Call time " + callStartTime);
                    Log.d("VOICE_CALL", "Incoming " + savedNumber + " Call time " + callStartTime);
                } //Outgoing call
                else {
                    // If the end flag is not set, the call ended on its own and may count as a
                    // drop; if it is set, it is reported as a normal stop.
                    if (!MainActivity.isEndCallFlag()) {
                        // Only calls to the configured test number (default "18001091") can count
                        // as drops.
                        if (savedNumber != null && savedNumber.equals(Utils.getFromPrefs(context, context.getString(R.string.key_voiceSequence_callednumber), "18001091"))) {
                            //Outgoing call dropped
                            Log.d("OGCLOG", "CALL DROP");
                            Log.d("VOICE_CALL", "CALL DROP");
                            // The duration is truncated to whole seconds. Example: 17.9 s gives
                            // 17, so nothing is saved, while 18 s or more is saved as DROP. A
                            // missing start or end time also saves it.
                            if (callEndTime == null || callStartTime == null || ((callEndTime.getTime() - callStartTime.getTime()) / 1000) >= 18) {
                                addNewMeasurement(context, VoiceCallEvent.DROP);
                                sendToInfoFragment(context, VoiceCallInfo.DROP_CALL, savedNumber);
                            }
                        }
                    } else {
                        sendToInfoFragment(context, VoiceCallInfo.STOP_CALL, savedNumber);
                    }
                }
                break;
        }
        // Updated only after a real change, so later transitions compare against the last distinct
        // state.
        lastState = state;
    }

    /**
     * Fills and saves the object returned by Utils.getMeasurement. The duration comes from
     * preferences, defaulting to "90".
     */
    private void addNewMeasurement(Context context, VoiceCallEvent callEvent) {
        Measurement voiceCall = Utils.getMeasurement();
        // With no base measurement, nothing is saved.
        if (voiceCall == null) {
            return;
        }
        DBAdapter db = DBAdapter.getINSTANCE(context);

        // Set new record
        voiceCall.setTimestamp(new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss").format(new Date()));
        voiceCall.setEvent(callEvent.toString());
        voiceCall.setCallDuration(Utils.getFromPrefs(context, context.getString(R.string.key_voiceSequence_callDuration), "90"));
        Log.d("OGCLOG", callEvent.toString());
        db.addMeasurement(voiceCall);
    }

    private void addNewMeasurement(Context context, VoiceCallEvent callEvent, String callDuration) {
        Measurement voiceCall = Utils.getMeasurement();
        if (voiceCall == null) {
            return;
        }
        DBAdapter db = DBAdapter.getINSTANCE(context);

        // Set new record
        voiceCall.setTimestamp(new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss").format(new Date()));
        voiceCall.setEvent(callEvent.toString());
        voiceCall.setCallDuration(callDuration);

        Log.d("OGCLOG", callEvent.toString());
        db.addMeasurement(voiceCall);
    }


    /**
     * Wraps the event, number, both MainActivity flags as strings, and the current time in a
     * VoiceCallInfo. It sends this under bundle key "callEventInfo" inside extra "DATA" to
     * receivers of InfoFragmentReceiver_FLAG.
     */
    private void sendToInfoFragment(Context context, String eventInfo, String number) {

        Intent sendIntent = new Intent();
        sendIntent.setAction(InfoFragment.InfoFragmentReceiver_FLAG);

        Bundle dataBun = new Bundle();

        dataBun.putSerializable("callEventInfo", new VoiceCallInfo(eventInfo, number, String.valueOf(MainActivity.isStartCallFlag()),
                String.valueOf(MainActivity.isEndCallFlag()), new Date(System.currentTimeMillis())));

        sendIntent.putExtra("DATA", dataBun);
        context.sendBroadcast(sendIntent);
    }


}
