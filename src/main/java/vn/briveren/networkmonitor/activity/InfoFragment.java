/*
 * Shows a running list of voice call events and appends each event to a text log file created with
 * the view. onViewCreated binds an ArrayAdapter to callInfo and registers an inner receiver for
 * the InfoFragmentReceiver_FLAG action. It also creates the file under
 * NetworkMonitorLOGs/applicationLog on external storage. Each broadcast carries a serialized
 * VoiceCallInfo, which the receiver writes as one line to the file and then adds to the list.
 */
package vn.briveren.networkmonitor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import vn.briveren.networkmonitor.R;
import vn.briveren.networkmonitor.object.VoiceCallInfo;

public class InfoFragment extends Fragment {
    private String LOG_TAG = "INFO_LOG";
    private ListView listVoiceCall;
    private ArrayAdapter<String> adapter;
    private Context context;
    /**
     * Senders must use this action for their call events to reach the receiver.
     */
    public static String InfoFragmentReceiver_FLAG = "InfoFragmentReceiver_FLAG";
    /**
     * The adapter shows this list directly, so each addition needs notifyDataSetChanged.
     */
    public ArrayList<String> callInfo = new ArrayList<>();
    /**
     * Set in each onViewCreated, this names the file the receiver appends to.
     */
    String fileName;
    private InfoFragmentReceiver infoFragmentReceiver;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listVoiceCall = view.findViewById(R.id.listVoiceCallInfo);
        adapter = new ArrayAdapter<>(this.getContext(), android.R.layout.simple_list_item_1, android.R.id.text1, callInfo);
        listVoiceCall.setAdapter(adapter);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(InfoFragmentReceiver_FLAG);
        infoFragmentReceiver = new InfoFragmentReceiver();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent by this app.
        getContext().registerReceiver(infoFragmentReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);

//Create file name



        Date date = new Date();
        // A millisecond timestamp plus the IMEI from MainActivity.measurement keeps each view's
        // file name distinct.
        SimpleDateFormat ft = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS");
        fileName = "LOG-" + ft.format(date) + "-" + MainActivity.measurement.getImei() +".txt";


        //Create file
        try {
            File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "NetworkMonitorLOGs/applicationLog");
            // mkdirs creates the whole folder path before the empty file is made.
            if(!folder.exists()){
                folder.mkdirs();
                new File(Environment.getExternalStorageDirectory() + File.separator + "NetworkMonitorLOGs/applicationLog/" + fileName).createNewFile();
            }else {
                File file = new File(Environment.getExternalStorageDirectory() + File.separator + "NetworkMonitorLOGs/applicationLog/" + fileName);
                if(!file.exists()){
                    file.createNewFile();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroyView() {
        // The receiver belongs to this view; onViewCreated registers a new one with the next view.
        getContext().unregisterReceiver(infoFragmentReceiver);
        super.onDestroyView();
    }

    class InfoFragmentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Expects a Bundle under DATA holding a Serializable VoiceCallInfo under
            // callEventInfo.
            Bundle bundle = intent.getBundleExtra("DATA");
            VoiceCallInfo voiceCallInfo = (VoiceCallInfo) bundle.getSerializable("callEventInfo");


            FileOutputStream fos = null;
            try {
                File fileOutput = new File(Environment.getExternalStorageDirectory() + File.separator + "NetworkMonitorLOGs/applicationLog/" + fileName);
                if(!fileOutput.exists()){
                    fileOutput.createNewFile();
                }
                // Append mode adds each event as a new line and keeps the earlier ones.
                fos = new FileOutputStream(fileOutput, true);
                byte[] data = (voiceCallInfo.toString() + "\n").getBytes();
                fos.write(data);
            } catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                // Closing in finally releases the stream even when the write fails.
                if(fos!=null){
                    try {
                        fos.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }
            }
            // The row is added even when the file write failed. The receiver was registered
            // without a handler, so it runs on the main thread and can update the adapter here.
            callInfo.add(voiceCallInfo.toString());
            adapter.notifyDataSetChanged();
        }
    }
}
