/*
 * Turns SMS messages from one configured control number into remote commands. onReceive reads that
 * number from preferences and fills the static lists of accepted preference keys and command
 * names. It then hands the intent to doSmsAction. Each message body is split at '|' into a name
 * and a value. A name matching a listed key stores the value under that key and opens
 * MainActivity. START with a listed command opens a MainActivity fragment, sends an explicit
 * broadcast to a logging, voice-call or data-sequence receiver, or changes their static flags.
 */
package vn.briveren.networkmonitor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import vn.briveren.networkmonitor.Utils;
import vn.briveren.networkmonitor.receiver.DataSequenceReceiver;
import vn.briveren.networkmonitor.receiver.EndVoiceCallReceiver;
import vn.briveren.networkmonitor.receiver.StartLogReceiver;
import vn.briveren.networkmonitor.receiver.StartVoiceCallReceiver;

public class IncomingSMS extends BroadcastReceiver {


    static String TAG = "IncomingSMS";
    static final int PERMISSIONS_REQUEST_ACCESS_RECEIVE_SMS = 200;
    static final int PERMISSIONS_REQUEST_ACCESS_READ_SMS = 201;
    static final int PERMISSIONS_REQUEST_ACCESS_SEND_SMS = 202;
    static final int PERMISSIONS_REQUEST_ACCESS_FLAG_ACTIVITY_NEW_TASK = 203;
    /**
     * A sender address must equal this exactly for its message to be acted on.
     */
    static String controlNumber;
    Context context;
    /**
     * Preference names an SMS may overwrite, compared without regard to case against the first
     * field.
     */
    static ArrayList<String> key_config = new ArrayList<>();
    /**
     * Command names accepted after START, compared against the uppercased second field.
     */
    static ArrayList<String> key_activities = new ArrayList<>();



    @Override
    public void onReceive(Context context, Intent intent)
    {
        // This is read on every broadcast, so a number stored earlier governs the next message,
        // even one stored by an SMS that set key_smsconfig_numberconfig.
        controlNumber = Utils.getFromPrefs(context, "key_smsconfig_numberconfig", "1529");
        // Both lists must be filled before doSmsAction runs, since its two lookups depend on them.
        this.set_key_config();
        this.set_key_activities();
        this.context = context;
        this.doSmsAction(context, intent);

    }
    /**
     * Fills key_config; an SMS naming a key that is not listed here saves nothing.
     */
    public void set_key_config(){
        key_config.add("key_map_sattelite");
        key_config.add("key_map_cellfontsize");
        key_config.add("key_map_pointSize");
        key_config.add("key_map_groundlevel");

        key_config.add("key_voiceSequence_callednumber");
        key_config.add("key_voicesequence_numofcall");
        key_config.add("key_voiceSequence_callDuration");
        key_config.add("key_voicesequence_pausecall");
        key_config.add("key_voicesequence_startcall");

        key_config.add("key_datasequence_pingurl");
        key_config.add("key_datasequence_uploadurl");
        key_config.add("key_datasequence_downloadurl");
        key_config.add("key_datasequence_pausetest");

        key_config.add("key_siteView_showSite");
        key_config.add("key_siteView_showServingLine");
        key_config.add("key_siteView_showCellName");
        key_config.add("key_siteView_checkcloestsiterange");
        key_config.add("key_siteview_rangloadsite");


        key_config.add("key_levelThreshold_LT1");
        key_config.add("key_levelThreshold_LT2");
        key_config.add("key_levelThreshold_LT3");
        key_config.add("key_levelThreshold_LT4");
        key_config.add("key_levelThreshold_LT5");
        key_config.add("key_levelThreshold_LT6");
        key_config.add("key_levelThreshold_LT7");

        key_config.add("key_levelColors_LT1");
        key_config.add("key_levelColors_LT2");
        key_config.add("key_levelColors_LT3");
        key_config.add("key_levelColors_LT4");
        key_config.add("key_levelColors_LT5");
        key_config.add("key_levelColors_LT6");
        key_config.add("key_levelColors_LT7");
        key_config.add("key_levelColors_LT8");

        key_config.add("key_senddata_senddataonline");
        key_config.add("key_senddata_urlsenddata");

        key_config.add("key_logparameter_timeinterval");
        key_config.add("key_logparameter_distanceinterval");

        key_config.add("key_smsconfig_numberconfig");
        key_config.add("key_other_autoscreen");


    }

    /**
     * Only names listed here reach the switch in doSmsAction after START, so a new command needs
     * both an entry here and a case there.
     */
    public void set_key_activities(){
        key_activities.add("SERVINGCELL");
        key_activities.add("NEIGHBOURCELL");
        key_activities.add("LOG");
        key_activities.add("ENDLOG");
        key_activities.add("MAP");
        key_activities.add("VOICECALLSEQUENCE");
        key_activities.add("ENDVOICECALLSEQUENCE");
        key_activities.add("DATASEQUENCE");
        key_activities.add("DATATEST");
        key_activities.add("ENDDATASEQUENCE");



    }

    /**
     * Parses each PDU in the pdus extra as a separate message, so each part of a multipart SMS is
     * handled on its own.
     */
    public void doSmsAction(Context context, Intent intent)
    {
        // A broadcast without extras carries no messages and is ignored.
        Bundle bundle = intent.getExtras();

        if (bundle != null)
        {
            // One try wraps the whole loop, so an exception in one PDU is logged and toasted, and
            // the PDUs after it are not processed.
            try
            {
                Object[] pdus = (Object[]) bundle.get("pdus");
                for (int i = 0; i < pdus.length; i++)
                {
                    SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    String phoneNumber = sms.getDisplayOriginatingAddress();
                    // Trimming keeps trailing spaces or newlines out of the stored value and the
                    // command name.
                    String message = sms.getDisplayMessageBody().trim();
                    Log.d("ping12313123123213", "message: " + message);
                    Log.d("ping12313123123213", "phoneNumber: " + phoneNumber);
                    // The '|' is escaped because split takes a regex. 'key_map_pointsize|5' gives
                    // [key_map_pointsize, 5] and 'START|log' gives [START, log]. 'KEY|' gives only
                    // [KEY], since trailing empty strings are dropped. Any fields after the second
                    // are ignored.
                    String[] fields = message.split("\\|");
                    String[] pair = new String[]{"",""};
                    pair[0] = fields[0];
                    // With no second field, pair[1] becomes ERROR, which skips the setting save
                    // below and matches no command name.
                    if(fields.length < 2){
                        pair[1] = "ERROR";
                    }
                    else{
                        pair[1] = fields[1];
                    }



                    // The comparison is exact, so a sender number written in another format, such
                    // as with a country prefix, is not matched.
                    if(phoneNumber.equals(controlNumber)){
                        if(!pair[1].equals("ERROR")){
                            // The key matches in any case and is saved as listed, the name its reader uses.
                            String key = null;
                            // For example, 'KEY_MAP_POINTSIZE|5' resolves to key_map_pointSize and
                            // stores 5.
                            for (String k : key_config) {
                                if (k.equalsIgnoreCase(pair[0])) key = k;
                            }
                            if(key != null){
                                Toast.makeText(context,"ABC  XYZ",Toast.LENGTH_LONG).show();
                                // fields[1] is the same string as pair[1], the value text as sent.
                                Utils.saveToPrefs(context, key, fields[1]);
                                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
                                // from a receiver's context rather than from an activity.
                                Intent newIntent = new Intent(context, MainActivity.class);
                                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                newIntent.putExtra("fragment", "TEST");
                                context.startActivity(newIntent);
                            }
                        }



                        // Both branches run for every message from controlNumber. START is not in
                        // key_config, so a command message never also saves a setting.
                        String check= pair[0].toUpperCase();
                        // Both fields are case-insensitive here, so 'start|map' acts like
                        // 'START|MAP'.
                        if(check.equals("START") && key_activities.contains(pair[1].toUpperCase()) ){
                            // Shared by the cases that pass a fragment extra naming the screen
                            // MainActivity should show.
                            Intent fragmentIntent = new Intent(context, MainActivity.class);
                            switch (pair[1].toUpperCase()){
                                case "SERVINGCELL":
                                    // SERVINGCELL opens MainActivity with no fragment extra.
                                    Intent hubIntent = new Intent(context, MainActivity.class);
                                    hubIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(hubIntent);

                                    break;

                                case "NEIGHBOURCELL":
                                    fragmentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    fragmentIntent.putExtra("fragment", "NEIGHBOURCELL");
                                    context.startActivity(fragmentIntent);
                                    break;

                                case "DATATEST":
                                    fragmentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    fragmentIntent.putExtra("fragment", "DATATEST");
                                    context.startActivity(fragmentIntent);
                                    break;
                                case "MAP":
                                    fragmentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    fragmentIntent.putExtra("fragment", "MAP");
                                    context.startActivity(fragmentIntent);

                                    break;
                                case "LOG":
                                    // Explicit intents deliver the broadcast straight to the named
                                    // receiver class.
                                    Intent startLog = new Intent(context, StartLogReceiver.class);
                                    context.sendBroadcast(startLog);
                                    break;
                                case "ENDLOG":
                                    // Logging is stopped by clearing StartLogReceiver's static
                                    // flag directly, not by a broadcast.
                                    StartLogReceiver.START_LOG_FILE_FLAG = false;
                                    Toast.makeText(context, "Log file saved! File location: " + StartLogReceiver.file.getPath(), Toast.LENGTH_LONG).show();
                                    break;
                                case "VOICECALLSEQUENCE":
                                    Intent startCall = new Intent(context, StartVoiceCallReceiver.class);
                                    context.sendBroadcast(startCall);
                                    break;
                                case "ENDVOICECALLSEQUENCE":
                                    Intent endCall = new Intent(context, EndVoiceCallReceiver.class);
                                    // The END_SEQUENCE extra is set to true on this broadcast.
                                    endCall.putExtra(EndVoiceCallReceiver.END_SEQUENCE, true);
                                    context.sendBroadcast(endCall);
                                    break;
                                case "DATASEQUENCE":
                                    // The flag is set before the broadcast is sent, so it is
                                    // already true by the time DataSequenceReceiver handles it.
                                    DataSequenceReceiver.START_DATA_SEQ_FLAG = true;
                                    Intent startDataSeq = new Intent(context, DataSequenceReceiver.class);
                                    context.sendBroadcast(startDataSeq);
                                    break;
                                case "ENDDATASEQUENCE":
                                    // Clears the flag and cancels the DataSequenceReceiver alarm
                                    // through Utils.cancelAlarm with id 2. This case has no break
                                    // and falls into default, which only breaks.
                                    DataSequenceReceiver.START_DATA_SEQ_FLAG = false;
                                    Utils.cancelAlarm(context, DataSequenceReceiver.class, 2);
                                default:

                                    break;
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                Log.e("SmsReceiver", "Exception smsReceiver: " +e);
                Toast.makeText(context, "Exception smsReceiver: " +e, Toast.LENGTH_LONG).show();
                Log.d("HOANNT", "Exception smsReceiver: "+e);
            }
        }
    }

}
