/*
 * Runs one timed voice-call test on a background thread. It starts a VoiceCallSequence, blocks for
 * a fixed interval, hangs up the active call, ends the sequence, and broadcasts a STOP_CALL
 * VoiceCallInfo on the InfoFragment receiver action. Hanging up uses TelecomManager on API 28 and
 * later and reflection on older versions. Nothing is reported back through onPostExecute.
 */
package vn.briveren.networkmonitor.asyncTask;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.lang.reflect.Method;
import java.util.Date;

import vn.briveren.networkmonitor.activity.InfoFragment;
import vn.briveren.networkmonitor.activity.MainActivity;
import vn.briveren.networkmonitor.activity.VoiceCallSequence;
import vn.briveren.networkmonitor.object.VoiceCallInfo;

public class DoKiemMapAsyncTask extends AsyncTask<Object, Integer, String> {
    private Context context;
    /**
     * Created lazily by startVoiceSequence and reused by later calls on this task, so
     * stopVoiceSequence ends the same instance that was started.
     */
    private VoiceCallSequence voiceCallSequence;

    public DoKiemMapAsyncTask(Context mContext) {
        this.context = mContext;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(Object... objects) {
        // Any exception, including an interrupt during the sleep, is swallowed. It skips the steps
        // after it, so the call may stay up and the sequence may not end.
        try {
            startVoiceSequence();
            // Keep the call running for a fixed time before hanging up
            Thread.sleep(65000);
            endACall();
            stopVoiceSequence();
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

    }

    public void startVoiceSequence() {
        if (voiceCallSequence == null) {
            voiceCallSequence = new VoiceCallSequence(context);
        }
        voiceCallSequence.startSequence();
    }

    public void stopVoiceSequence() {
        if (voiceCallSequence != null) {
            voiceCallSequence.endSequence();
        }
    }


    private void endACall() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Log.d("VOICE_CALL", "End a call");
            // This flag call comes before the API-level branch, so it runs even when the
            // permission check below returns early.
            MainActivity.endCallFlag();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                if (tm != null) {
                    // Without ANSWER_PHONE_CALLS the method returns here, so the call is not ended
                    // and no STOP_CALL broadcast is sent.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    tm.endCall();
                }
            } else {
                // The hidden endCall is reached by reflection only before API 28, where the public
                // path does not exist.
                Class c = Class.forName(telephonyManager.getClass().getName());
                Method m = c.getDeclaredMethod("getITelephony");
                m.setAccessible(true);
                Object telephonyService = m.invoke(telephonyManager); // Get the internal ITelephony object
                c = Class.forName(telephonyService.getClass().getName()); // Get its class
                m = c.getDeclaredMethod("endCall"); // Get the "endCall()" method
                m.invoke(telephonyService); // Invoke it
            }

            // Reached after either hang-up path. Receivers find the VoiceCallInfo under the key
            // "callEventInfo" inside the Bundle stored as extra "DATA". It carries STOP_CALL, an
            // empty string, both MainActivity flags as "true" or "false" strings, and the current
            // time.
            Intent intent = new Intent();
            intent.setAction(InfoFragment.InfoFragmentReceiver_FLAG);
            Bundle bundle = new Bundle();
            bundle.putSerializable("callEventInfo", new VoiceCallInfo(VoiceCallInfo.STOP_CALL, "", String.valueOf(MainActivity.isStartCallFlag()), String.valueOf(MainActivity.isEndCallFlag()), new Date(System.currentTimeMillis())));
            intent.putExtra("DATA", bundle);
            context.sendBroadcast(intent);
        } catch (Exception e) {
        }
    }
}
