/*
 * Runs one measurement round on a background thread. It fetches the device's test plan, or reuses
 * the copy cached in Realm, and splits the plan items by KYHIEU. Then, as the execute flags allow,
 * it holds a voice call and runs delay pings with optional traceroute, speed tests and DNS lookups
 * in turn. Each test writes pipe-separated rows to a private CSV plus a text log per item, then
 * posts them as multipart uploads; some failed uploads are kept as FileUpload rows in Realm.
 * Progress reaches the UI as publishProgress pairs of a code and a value.
 */
package vn.briveren.networkmonitor.asyncTask;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import vn.briveren.networkmonitor.Common.HttpURLConnectionCallApi;
import vn.briveren.networkmonitor.Common.MethodCommon;
import vn.briveren.networkmonitor.Controllers.Dig;
import vn.briveren.networkmonitor.Controllers.DnsServersDetector;
import vn.briveren.networkmonitor.Controllers.Run_DoPing;
import vn.briveren.networkmonitor.Controllers.Run_Ping_Thread;
import vn.briveren.networkmonitor.Controllers.Run_dkmip_delaytool;
import vn.briveren.networkmonitor.Controllers.Run_dkmip_traceroute;
import vn.briveren.networkmonitor.Interface.IGetBaiDoListener;
import vn.briveren.networkmonitor.ItsUtils;
import vn.briveren.networkmonitor.Models.DKChiTietLanDo;
import vn.briveren.networkmonitor.Models.DMThietBi;
import vn.briveren.networkmonitor.Models.FileUpload;
import vn.briveren.networkmonitor.Models.KQDNS;
import vn.briveren.networkmonitor.Models.KQDelay;
import vn.briveren.networkmonitor.Models.KetQuaDo;
import vn.briveren.networkmonitor.Models.LichDoRealm;
import vn.briveren.networkmonitor.Models.ThietBi;
import vn.briveren.networkmonitor.Models.ThongTinBaiDo;
import vn.briveren.networkmonitor.Models.Upload;
import vn.briveren.networkmonitor.R;
import vn.briveren.networkmonitor.Task.HttpDownloadTest;
import vn.briveren.networkmonitor.Task.HttpUploadTest;
import vn.briveren.networkmonitor.Utils;
import vn.briveren.networkmonitor.activity.InfoFragment;
import vn.briveren.networkmonitor.activity.MainActivity;
import vn.briveren.networkmonitor.activity.VoiceCallSequence;
import vn.briveren.networkmonitor.object.VoiceCallInfo;
import vn.briveren.networkmonitor.receiver.DataSequenceReceiver;
import vn.briveren.networkmonitor.receiver.StartLogReceiver;
import vn.briveren.networkmonitor.speedtestOokla.OoklaServer;
import vn.briveren.networkmonitor.speedtestOokla.OoklaSpeedTest;
import vn.briveren.networkmonitor.speedtestOokla.SpeedTestHttpClient;
import vn.briveren.networkmonitor.speedtestOokla.SpeedTestWebView;
import vn.briveren.networkmonitor.utils.Constants;
import vn.briveren.networkmonitor.utils.SharePref;

/**
 * Execute it with the listener, the THAMSODO string, then four booleans in the order voice, data
 * speed test, ping and DNS. Progress values are Integer pairs. The String result is "SUCCESS",
 * "ERROR", or empty when doInBackground threw before setting it.
 */
public class DoITSv2AsyncTask extends AsyncTask<Object, Integer, String> {
    /**
     * Set from the first execute argument in doInBackground and handed the result in
     * onPostExecute, which AsyncTask does not call once the task is cancelled.
     */
    private IGetBaiDoListener listener;
    /**
     * Application context, used for private files, system services and broadcasts from the worker
     * thread. The activity is kept separately for SharePref.init and for building the speed-test
     * web view.
     */
    Context context;
    private Activity activity;
    ThietBi thietBi;
    TextView txtView;
    boolean flagTraceroute;
    /**
     * Returned by doInBackground and also read directly by onPostExecute, so both see the same
     * value.
     */
    private String result;
    TextView txtTimeProcess;
    private TextView txtKqDelay, txtKqSpeedtest, txtKqDns, txtKqCallData;
    ProgressBar progressBar;
    /**
     * Opened in doInBackground on the worker thread. The test methods use it there to store
     * FileUpload rows, and KetThucDo reopens it for whichever thread calls it.
     */
    Realm realm;
    /**
     * MACOQUAN of the first plan item. UploadFileLog puts it into the pathFtp form field.
     */
    String maCoQuan;
    private VoiceCallSequence voiceCallSequence;
    /**
     * Built on the UI thread by progress code -1. runSpeedtestOokla starts it from a helper thread
     * and blocks on latch, which the view's onDone callback counts down; a new latch is made for
     * each server.
     */
    SpeedTestWebView webView;
    CountDownLatch latch;
    /**
     * Set at the start of doInBackground, before the first publishProgress, because every progress
     * update prints its time as the start of the round.
     */
    Calendar cal;
    /**
     * Round number. Zero or less leaves the round labels off the status texts.
     */
    int soLanDo = 0;
    /**
     * Sent as the LOGLANDO form field with every upload of the round.
     */
    String logLanDo;

    public DoITSv2AsyncTask(Activity context, ThietBi thietBi, String logLanDo, TextView txtView,
                            boolean flagTraceroute, TextView txtTimeProcess, TextView txtKqDelay,
                            TextView txtKqSpeedtest, TextView txtKqDns, TextView txtKqCallData,
                            ProgressBar progressBar, int soLanDo) {
        this.context = context.getApplicationContext();
        this.activity = context;
        this.thietBi = thietBi;
        this.logLanDo = logLanDo;
        this.txtView = txtView;
        this.flagTraceroute = flagTraceroute;
        this.txtTimeProcess = txtTimeProcess;
        this.txtKqDelay = txtKqDelay;
        this.txtKqSpeedtest = txtKqSpeedtest;
        this.txtKqDns = txtKqDns;
        this.txtKqCallData = txtKqCallData;
        this.progressBar = progressBar;
        this.soLanDo = soLanDo;
    }

    @Override
    protected void onPreExecute() {
        txtView.setText("THIẾT BỊ ĐANG ĐO ...");
        // SharePref must be initialised before doInBackground reads the API token. onPreExecute
        // always finishes on the UI thread before doInBackground starts, which guarantees that
        // order.
        SharePref.init(activity);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // values[0] picks the action, and values[1], when present, carries a percentage or a 1/0
        // outcome. The start time from cal is reprinted on every update.
        SimpleDateFormat simpleDate = new SimpleDateFormat("HH:mm:ss");
        txtTimeProcess.setText("Thời gian bắt đầu đo: " + simpleDate.format(cal.getTime()));
        String txtDoLan = "";
        String txtLanDo = "";
        // Worked example: soLanDo 2 gives the prefix "(ĐANG ĐO LẦN 2) " on running texts and the
        // suffix " lần đo thứ 2" on saved-result texts; at 0 both stay empty.
        if (soLanDo > 0) {
            txtDoLan = "(ĐANG ĐO LẦN " + soLanDo + ") ";
            txtLanDo = " lần đo thứ " + soLanDo;
        }

        // Codes: -1 builds the speed-test web view; 0 shows or hides the progress bar; 1 to 3 show
        // the percentage of delay, speed test and DNS; 4 and 9 show the voice and upload stages; 5
        // to 8 show the saved outcome of delay, speed test, DNS and log upload, where 1 means
        // success. Codes -1, 4 and 9 read no second value, which is why publishProgress(4) with
        // one argument works; every other code reads values[1].
        switch (values[0]) {
            case -1:

                // Progress updates run on the UI thread, so the view is built here rather than in
                // the speed-test method. Its onDone only releases the latch; the measured rates
                // are read afterwards from the view's downLoad and upLoad fields.
                webView = new SpeedTestWebView(activity);
                webView.initialize(new SpeedTestWebView.MyWebViewListener() {
                    @Override
                    public void onDone(String upload, String download, String error) {
                        latch.countDown();
                    }

                    @Override
                    public void onProgress(String result) {

                    }
                });
                break;
            case 0:
                // (0,1) is published once the plan has items, and (0,0) when the round winds down.
                if (values[1] == 1) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
                break;
            case 1:
                txtView.setText(txtDoLan + "ĐANG ĐO DELAYICMP : " + values[1] + " %");
                break;
            case 2:
                txtView.setText(txtDoLan + "ĐANG ĐO SPEEDTEST : " + values[1] + " %");
                break;
            case 3:
                txtView.setText(txtDoLan + "ĐANG ĐO DNS : " + values[1] + " %");
                break;
            case 4:
                txtView.setText(txtDoLan + "ĐANG ĐO VOICE : ...");
                break;
            case 5:
                txtKqDelay.setVisibility(View.VISIBLE);
                if (values[1] == 1) {
                    txtKqDelay.setText("Lưu kết quả delay icmp thành công" + txtLanDo);
                } else {
                    txtKqDelay.setText("Lưu kết quả delay icmp thất bại" + txtLanDo);
                }
                break;
            case 6:
                txtKqSpeedtest.setVisibility(View.VISIBLE);
                if (values[1] == 1) {
                    txtKqSpeedtest.setText("Lưu kết quả speedtest thành công" + txtLanDo);
                } else {
                    txtKqSpeedtest.setText("Lưu kết quả speedtest thất bại" + txtLanDo);
                }
                break;
            case 7:
                txtKqDns.setVisibility(View.VISIBLE);
                if (values[1] == 1) {
                    txtKqDns.setText("Lưu kết quả dns thành công" + txtLanDo);
                } else {
                    txtKqDns.setText("Lưu kết quả dns thất bại" + txtLanDo);
                }
                break;
            case 8:
                txtKqCallData.setVisibility(View.VISIBLE);
                if (values[1] == 1) {
                    txtKqCallData.setText("Lưu kết quả call data thành công" + txtLanDo);
                } else {
                    txtKqCallData.setText("Lưu kết quả call data thất bại" + txtLanDo);
                }
                break;
            case 9:
                txtView.setText(txtDoLan + "ĐANG LƯU KẾT QUẢ VOICE - DATA : ...");
                break;
        }

    }

    @Override
    protected String doInBackground(Object... objects) {
        // If opening the default Realm throws, an instance with deleteRealmIfMigrationNeeded is
        // opened instead. That configuration drops the stored data when the schema needs
        // migrating.
        try {
            realm = Realm.getDefaultInstance();
        } catch (Exception e) {
            realm = Realm.getInstance(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());
        }
        // Cleared before the outer try, so an exception anywhere below leaves it empty and the
        // listener receives "".
        result = "";
        try {
            // The argument order is fixed: listener, the THAMSODO of the wanted speed-test items,
            // then the voice, data, ping and DNS flags. A wrong type throws ClassCastException
            // into the outer catch.
            listener = (IGetBaiDoListener) objects[0];
            String thamSoDo = (String) objects[1];
            boolean flagVoice = (boolean) objects[2];
            boolean flagDoData = (boolean) objects[3];
            boolean flagPing = (boolean) objects[4];
            boolean flagDns = (boolean) objects[5];
            cal = Calendar.getInstance();

            Gson gson = new Gson();
            // The device object as JSON is the body of both the plan request and the
            // UpdateLanDoMobile call.
            String param = gson.toJson(thietBi);
            Log.d("ping12313123123213", "url:https://service.example:8085/Its/ConnectDeviceNew/GetThongTinBaiDo2");
            try {
                realm = Realm.getDefaultInstance();
            } catch (Exception e) {
                realm = Realm.getInstance(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());
            }
            // The plan is cached in Realm. The server is asked only when no LichDoRealm row exists
            // or the first row holds an empty string. Nothing in this class removes those rows, so
            // later rounds reuse the stored reply.
            List<LichDoRealm> resultLichDos = realm.where(LichDoRealm.class).findAll();
            String callResult = "";
            if (resultLichDos.size() == 0) {
                // The reply is stored as received, whatever it contains, and the same text is
                // checked and parsed below.
                callResult = HttpURLConnectionCallApi.callApi("https://service.example:8085/Its/ConnectDeviceNew/GetThongTinBaiDo2", param, "POST", SharePref.read(Constants.API_TOKEN, ""));
                Log.d("ping12313123123213", callResult);
                realm.beginTransaction();
                LichDoRealm lichDoRealm = realm.createObject(LichDoRealm.class);
                lichDoRealm.setLichdo(callResult);
                realm.commitTransaction();
            } else {
                // Only the first row is consulted. When it is empty, a fresh reply is appended as
                // a new row rather than written into that row.
                LichDoRealm lichDoRealm2 = realm.where(LichDoRealm.class).findFirst();
                callResult = lichDoRealm2.getLichdo();
                if ("".equals(callResult)){
                    callResult = HttpURLConnectionCallApi.callApi("https://service.example:8085/Its/ConnectDeviceNew/GetThongTinBaiDo2", param, "POST", SharePref.read(Constants.API_TOKEN, ""));
                    Log.d("ping12313123123213", callResult);
                    realm.beginTransaction();
                    LichDoRealm lichDoRealm = realm.createObject(LichDoRealm.class);
                    lichDoRealm.setLichdo(callResult);
                    realm.commitTransaction();
                }
            }

            // An empty reply (the request failed) or one containing "ERROR" or "Unable" counts as
            // a failure and is not parsed. Anything else must be a JSON array of ThongTinBaiDo, or
            // Gson throws into the outer catch.
            if (!callResult.isEmpty() && !callResult.contains("ERROR") && !callResult.contains("Unable")) {
                List<ThongTinBaiDo> ttbds = gson.fromJson(callResult, new TypeToken<List<ThongTinBaiDo>>() {
                }.getType());
                // An empty plan runs no tests and skips the wind-down, yet still returns
                // "SUCCESS".
                if (ttbds.size() > 0) {
                    // Later uploads take the agency code from the first item only.
                    maCoQuan = ttbds.get(0).getMACOQUAN();

                    publishProgress(0, 1);

                    //updatelando
                    try {
                        // Failures here are only logged; the tests run whatever this call returns.
                        String callUpdateLando = HttpURLConnectionCallApi.callApi("https://service.example:8085/Its/ConnectDeviceNew/UpdateLanDoMobile", gson.toJson(thietBi), "POST", SharePref.read(Constants.API_TOKEN, ""));
                        Log.d("ping12313123123213", "Lando: " + callUpdateLando);
                    } catch (Exception ex) {
                        Log.d("ping12313123123213", "Lando: error");
                    }

                    //split bai do
                    List<ThongTinBaiDo> ttbdPings = new ArrayList<>();
                    List<ThongTinBaiDo> ttbdSpeedTests = new ArrayList<>();
                    List<ThongTinBaiDo> ttbdDns = new ArrayList<>();
                    // Items are split by KYHIEU. Speedtest items are kept only when their THAMSODO
                    // equals the value passed in. Items with any other or no KYHIEU are ignored.
                    for (int i = 0; i < ttbds.size(); i++) {
                        if ("delayicmp".equals(ttbds.get(i).getKYHIEU())) {
                            ttbdPings.add(ttbds.get(i));
                        } else if ("speedtest_mobile".equals(ttbds.get(i).getKYHIEU()) && thamSoDo.equals(ttbds.get(i).getTHAMSODO())) {
                            ttbdSpeedTests.add(ttbds.get(i));
                        } else if ("dns".equals(ttbds.get(i).getKYHIEU())) {
                            ttbdDns.add(ttbds.get(i));
                        }
                    }

                    // When all three lists are empty, for example for a plan whose items all carry
                    // other KYHIEU values, nothing runs and the finally block is never entered.
                    if (ttbdPings.size() > 0 || ttbdSpeedTests.size() > 0 || ttbdDns.size() > 0) {
                        // The wind-down runs in the finally block, so a test that throws still
                        // ends the round.
                        try {
                            //voice - data
                            if (flagVoice) {
                                //voice
                                String voiceCallDurationSetting = Utils.getFromPrefs(context, context.getString(R.string.key_voiceSequence_callDuration), "20");
                                // The call length comes from preferences in seconds, with "20" as
                                // the default, and a non-number keeps 20. With "45" the worker
                                // sleeps 45000 ms while the call is up, then ends the call before
                                // stopping the sequence.
                                int voiceCallDuration = 20;
                                try {
                                    voiceCallDuration = Integer.parseInt(voiceCallDurationSetting);
                                } catch (Exception ex) {
                                }

                                startVoiceSequence();

                                publishProgress(4);
                                // If the task is cancelled with interruption, sleep throws
                                // InterruptedException. The finally block still ends the round,
                                // and the outer catch leaves the result empty.
                                Thread.sleep(voiceCallDuration * 1000);
                                endACall();
                                stopVoiceSequence();

                            }

                            // The tests run in this fixed order on the worker thread, each only
                            // when its list is non-empty and its flag is set. Each test method
                            // relies on a non-empty list, because its upload step reads item 0.
                            if (ttbdPings.size() > 0 && flagPing) {
                                runPingThread(ttbdPings);
                            }
                            //speedtest
                            if (ttbdSpeedTests.size() > 0 && flagDoData) {
                                runSpeedtest(ttbdSpeedTests);
                            }
                            if (ttbdDns.size() > 0 && flagDns) {
                                runDns(ttbdDns);
                            }
                        } finally {
                            //Cancel sleep và cập nhật thông tin kết thúc
                            DataSequenceReceiver.START_DATA_SEQ_FLAG = false;
                            DataSequenceReceiver.DOITS = false;
                            Utils.cancelAlarm(context, DataSequenceReceiver.class, 2);
                            StartLogReceiver.START_LOG_FILE_FLAG = false;
                            UploadFileLog(StartLogReceiver.file.getPath());
                            Log.d("ping12313123123213", "Cancel đo");
                            KetThucDo();
                            publishProgress(0, 0);
                        }
                    }

                }
                // This reports "SUCCESS" whether or not the individual tests or uploads succeeded.
                // "ERROR" means only that the plan request failed or its reply had an error marker.
                result = "SUCCESS";
            } else {
                result = "ERROR";
            }
        } catch (Exception e) {
            Log.d("ping12313123123213", e.getMessage());
        }


        return this.result;
    }

    @Override
    protected void onCancelled() {
        Log.d("ping12313123123213", "onCancelled");
        DataSequenceReceiver.START_DATA_SEQ_FLAG = false;
        DataSequenceReceiver.DOITS = false;
        Utils.cancelAlarm(context, DataSequenceReceiver.class, 2);

        StartLogReceiver.START_LOG_FILE_FLAG = false;
        // The path is read here on the UI thread and passed to the worker as a final copy.
        final String path = StartLogReceiver.file.getPath();
        Log.d("ping12313123123213", path);
        // onCancelled runs on the UI thread, so the log upload and the status call go to a worker.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Once the task is cancelled, AsyncTask drops publishProgress calls, so the status
                // texts that UploadFileLog would set stay unchanged on this path.
                UploadFileLog(path);
                Log.d("ping12313123123213", "Cancel đo");
                KetThucDo();
            }
        });
        // Ends the voice sequence right away on the UI thread, without waiting for the worker.
        stopVoiceSequence();
    }

    /**
     * Called by the test loops when they see the cancel flag. It runs the same wind-down as the
     * finally block in doInBackground, on the worker thread. Because the task is already
     * cancelled, the progress call here is dropped and the bar stays as it was. After it returns,
     * the calling loop breaks and its upload step still runs.
     */
    private void EndProgess() {
        publishProgress(0, 0);
        DataSequenceReceiver.START_DATA_SEQ_FLAG = false;
        DataSequenceReceiver.DOITS = false;
        Utils.cancelAlarm(context, DataSequenceReceiver.class, 2);
        StartLogReceiver.START_LOG_FILE_FLAG = false;
        Log.d("ping12313123123213", StartLogReceiver.file.getPath());
        UploadFileLog(StartLogReceiver.file.getPath());
        Log.d("ping12313123123213", "Cancel đo");
        KetThucDo();
    }

    /**
     * Sends the round's log file as a multipart upload to UploadFileMobile1 and shows the outcome
     * through progress code 8. The device record is reloaded from context here and shadows the
     * field. Only a reply that parses to a KetQuaDo with isSuccess deletes the local file. An
     * "error" reply changes no label and keeps the file, and any exception shows failure.
     */
    public void UploadFileLog(String filePath) {
        ThietBi thietBi = ThietBi.getThietBi(context);
        File file = new File(filePath);
        Log.d("ping12313123123213", "LogLanDo: " + logLanDo);
        publishProgress(9, 1);
        //upload file logs
        Gson gson = new Gson();
        String dateForFolder = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
        // Form fields: the target folder from IDCOQUAN, the device id and key, the fixed type
        // drivingtestits, LOGLANDO and IDTINHTHANH. pathFtp is built from maCoQuan and today's
        // yyyyMMdd folder.
        String param2 = "data=/" + thietBi.getIDCOQUAN() + "_mobile/" + "&MATHIETBI=" + thietBi.getMATHIETBI() + "&ITS_KEY="
                + thietBi.getITS_KEY() + "&STR_IDLOAITHONGTIN=drivingtestits&LOGLANDO=" + logLanDo
                + "&IDTINHTHANH=" + thietBi.getIDTINHTHANH() + "&pathFtp=/vnpt_" + maCoQuan + "/ftp/"
                + dateForFolder + "/ITSMOBILE/logsongdidong";
        List<String> fileStr = new ArrayList<>();
        String name = file.getName();
        String path = file.getPath();
        Log.d("ping12313123123213", path);
        fileStr.add(name);
        try {
            // Unlike the test uploads, which pass null here, this call also passes the file's full
            // path beside its name.
            String resCallIN = HttpURLConnectionCallApi.multipartRequest("https://service.example:8085/Its/ConnectDeviceNew/UploadFileMobile1", param2, fileStr,
                    "file", context, path, SharePref.read(Constants.API_TOKEN, ""));
            Log.d("ping12313123123213", resCallIN);

            if (!resCallIN.equals("error")) {
                KetQuaDo ketQuaDo = gson.fromJson(resCallIN, new TypeToken<KetQuaDo>() {
                }.getType());
                if (ketQuaDo.isSuccess()) {
                    publishProgress(8, 1);
                    file.delete();
                } else {
                    publishProgress(8, 0);
                }
            }
        } catch (Exception ex) {
            publishProgress(8, 0);
            Log.d("ping12313123123213", "error");
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(String s) {
        listener.iGetBaiDoListener(result);
    }

    //voice call handle
    public void startVoiceSequence() {
        if (voiceCallSequence == null)
            voiceCallSequence = new VoiceCallSequence(context);
        voiceCallSequence.startSequence();
    }

    public void stopVoiceSequence() {
        if (voiceCallSequence != null) {
            voiceCallSequence.endSequence();
        }
    }

    /**
     * Sequential delay test. For each item it takes MAUDO samples, resolving the domain and
     * pinging it: rooted devices use ping or ping6 through Run_dkmip_delaytool, and other devices
     * use Run_DoPing over IPv4. Each sample adds three rows to the delay CSV and two text logs to
     * txtFiles, and traceroute writes through the writers it is given. The delay CSV, the tracert
     * CSV when enabled and the logs are then uploaded, and both CSVs are deleted whatever the
     * replies say.
     */
    void runPing(List<ThongTinBaiDo> ttbds) {

        File dir = context.getFilesDir();
        String dateForName = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());
        // Clears private files from earlier rounds whose names contain "delayicmp" or "tracert",
        // such as <domain>_delayicmp_<stamp>.txt logs. It runs before this round's CSVs are
        // opened, so the new tracert CSV is not caught.
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                if (file.getName().contains("delayicmp"))
                    file.delete();
                if (file.getName().contains("tracert"))
                    file.delete();
            }
        }

        List<String> txtFiles = new ArrayList<>();
        // CSV names join a yyyyMMddHHmmss stamp and MATHIETBI, so two rounds for one device in the
        // same second would share a name.
        String nameDelayCsv = "delay_" + dateForName + "_" + thietBi.getMATHIETBI() + ".csv";
        String nameTracertCsv = "tracert_" + dateForName + "_" + thietBi.getMATHIETBI() + ".csv";
        OutputStreamWriter oswPing = null;
        OutputStreamWriter oswTracert = null;

        // If opening fails, the writer stays null. Every later row write then throws into the
        // per-sample catch and that sample's rows are lost, while the loop carries on.
        try {
            FileOutputStream fos = context.openFileOutput(nameDelayCsv, Context.MODE_PRIVATE);
            oswPing = new OutputStreamWriter(fos);
            oswPing.write("LATITUDE" + "|" + "LONGITUDE" + "|" + "IDTINHTHANH" + "|" + "IDPHUONGXA" + "|" +
                    "IDLANDO" + "|" + "IDCHITIETBAIDO" + "|" + "IDLOAITHONGTIN" + "|" + "AVG" + "|" +
                    "MAX" + "|" + "MIN" + "|" + "FILEKETQUA" + "|" + "IP" + "|" + "IDCHITIETLICHDO" + "|NETWORKSTATUS"
                    + "\n");
            FileOutputStream fos2 = context.openFileOutput(nameTracertCsv, Context.MODE_PRIVATE);
            oswTracert = new OutputStreamWriter(fos2);
            oswTracert.write("IDLANDO" + "|" + "IDLOAITHONGTIN" + "|" + "AVG" + "|" + "IP" + "|" +
                    "IPPRE" + "|" + "IDCHITIETLICHDO" + "|" + "IDDCUNGDUNG"
                    + "\n");

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        int i = 0;
        for (ThongTinBaiDo ttbd : ttbds) {
            // Checked once per item. After the wind-down the loop breaks, and the upload step
            // below still runs with the rows written so far.
            if (isCancelled()) {
                stopVoiceSequence();
                EndProgess();
                break;
            }
            // Percent of items started before this one: with 4 items the values are 0, 25, 50 and
            // 75, and the call after the loop shows 100.
            publishProgress(1, (int) (i / (float) ttbds.size() * 100));
            i += 1;
            // MAUDO samples per item; zero or a negative count writes nothing for that item.
            for (int sample = 0; sample < ttbd.getMAUDO(); sample++) {
                Log.d("ping12313123123213", ".");
                KQDelay kQDelay = new KQDelay();
                try {
                    int networkstatus = checkNetworkStatus();
                    // Log names use second resolution. Two samples of the same domain within one
                    // second reuse the name, and MODE_PRIVATE truncates the earlier log.
                    String dateForNameLog = new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());
                    String displayTimeLog = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(Calendar.getInstance().getTime());
                    String fileNameFileLog = ttbd.getDOMAIN() + "_" + ttbd.getKYHIEU() + "_" + dateForNameLog + ".txt";
                    String fileNameFileLogTracert = ttbd.getDOMAIN() + "_tracert_" + dateForNameLog + ".txt";
                    FileOutputStream outputStream = context.openFileOutput(fileNameFileLog, Context.MODE_PRIVATE);
                    OutputStreamWriter osw = new OutputStreamWriter(outputStream);
                    FileOutputStream outputStreamTracert = context.openFileOutput(fileNameFileLogTracert, Context.MODE_PRIVATE);
                    OutputStreamWriter oswTracertLog = new OutputStreamWriter(outputStreamTracert);
                    // An unresolvable domain throws UnknownHostException, which the per-sample
                    // catch logs before moving to the next sample.
                    InetAddress address = InetAddress.getByName(ttbd.getDOMAIN());
                    String ipAdd = address.getHostAddress();
                    Log.d("ping12313123123213", "domain: " + ttbd.getDOMAIN());
                    osw.write(displayTimeLog + "\n");
                    osw.write(ttbd.getDOMAIN() + " ");
                    String ip = MethodCommon.getIPAddress(true);
                    String node = MainActivity.measurement.getNode();
                    String cellid = MainActivity.measurement.getCellid();
                    String nw_level = MainActivity.measurement.getNw_level();
                    String qual = MainActivity.measurement.getQual();
                    String snr = MainActivity.measurement.getSnr();
                    Log.d("ping12313123123213", "ip local: " + ip);
                    double X = 0;
                    double Y = 0;
                    // Coordinates stay 0 when the current measurement does not hold parsable
                    // numbers.
                    try {
                        X = Double.parseDouble(MainActivity.measurement.getLatitude());
                        Y = Double.parseDouble(MainActivity.measurement.getLongitude());
                    } catch (Exception ex) {
                        Log.d("ping12313123123213", ex.getMessage());
                    }


                    // On rooted devices the family of the resolved address picks the command. IPv4
                    // uses ping. IPv6 uses ping6 only if a ping6 probe loses fewer than all
                    // packets; otherwise the first IPv4 address is pinged. With no IPv4 address
                    // the lookup returns null and getHostAddress throws, so the sample is skipped.
                    if (ItsUtils.isRooted()) {
                        InetAddress ipdomain = InetAddress.getByName(ipAdd);
                        String cmd = "";
                        if (ipdomain instanceof Inet4Address) {
                            cmd = "ping";
                        } else if (ipdomain instanceof Inet6Address) {
                            boolean ValidPingIpv6 = CheckPingIpV6(ipAdd);
                            if (ValidPingIpv6) {
                                cmd = "ping6";
                            } else {
                                // IPv6 is not reachable, fall back to the IPv4 address
                                InetAddress v4address = getIPv4Addresses(ttbd.getDOMAIN());
                                ipAdd = v4address.getHostAddress();
                                cmd = "ping";
                            }
                        }

                        Run_dkmip_delaytool dkmip_delaytool = new Run_dkmip_delaytool();
                        kQDelay = dkmip_delaytool.startSend(ipAdd, cmd, ttbd.getTHAMSODO(), osw);
                    } else {
                        InetAddress v4address = getIPv4Addresses(ttbd.getDOMAIN());
                        ipAdd = v4address.getHostAddress();
                        kQDelay = new Run_DoPing(ttbd, thietBi, osw, ipAdd, false).run();
                    }

                    //save kq
                    Log.d("ping12313123123213", "X: " + X + " Y: " + Y);
                    // The returned list is not kept. Hop rows reach the tracert CSV and the log
                    // only through the writers passed in.
                    if (flagTraceroute) {
                        new ArrayList<>().addAll(new Run_dkmip_traceroute().RunTraceroute(ttbd, ipAdd,
                                thietBi.getMATHIETBI(), thietBi.getITS_KEY(),
                                X, Y, thietBi.getIDTINHTHANH(), oswTracert, networkstatus, oswTracertLog));
                    }
                    // The per-sample logs are closed before their names are listed for upload.
                    osw.close();
                    oswTracertLog.close();
                    txtFiles.add(fileNameFileLog);
                    txtFiles.add(fileNameFileLogTracert);

                    //save log delay

                    String dateForFolder = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
                    // These paths point into the device's results folder for today's date and the
                    // item's KYHIEU, and are recorded in the rows as the file result columns.
                    String pathFtp = "ftp://results.example/its/result/" + thietBi.getMATHIETBI() + "/" + dateForFolder + "/" + ttbd.getKYHIEU() + "/" + fileNameFileLog;
                    String pathTracert = "ftp://results.example/its/result/" + thietBi.getMATHIETBI() + "/" + dateForFolder + "/" + ttbd.getKYHIEU() + "/" + fileNameFileLogTracert;

                    // The columns follow the header up to NETWORKSTATUS, with IDPHUONGXA left
                    // empty. Seven more values follow that the header does not name: local IP,
                    // node, cell id, level, quality, SNR and the tracert log path.
                    String st3 = (X + "|" + Y + "|" + thietBi.getIDTINHTHANH() + "|" + "|" + ttbd.getIDLANDO() + "|" +
                            ttbd.getIDCHITIETBAIDO() + "|" + "2001" + "|" + kQDelay.getDelayAver() + "|" +
                            kQDelay.getDelayMax() + "|" + kQDelay.getDelayMin() + "|" + pathFtp + "|" + kQDelay.getIpUngDung() + "|" + ttbd.getIDCHITIETLICHDO()
                            + "|" + networkstatus + "|" + ip + "|" + node + "|" + cellid + "|" + nw_level + "|" + qual
                            + "|" + snr + "|" + pathTracert + "\n");
                    oswPing.write(st3);

                    // The 2002 row carries jitter average, maximum and minimum in the columns
                    // where the 2001 row holds delay.
                    String st2 = (X + "|" + Y + "|" + thietBi.getIDTINHTHANH() + "|" + "|" + ttbd.getIDLANDO() + "|" +
                            ttbd.getIDCHITIETBAIDO() + "|" + "2002" + "|" + kQDelay.getJitterAvg() + "|" +
                            kQDelay.getJitterMax() + "|" + kQDelay.getJitterMin() + "|" + pathFtp + "|" + kQDelay.getIpUngDung() + "|" + ttbd.getIDCHITIETLICHDO()
                            + "|" + networkstatus + "|" + ip + "|" + node + "|" + cellid + "|" + nw_level + "|" + qual
                            + "|" + snr + "|" + pathTracert + "\n");
                    oswPing.write(st2);

                    // The 2003 row puts packet loss in AVG and zeros in MAX and MIN.
                    String st5 = (X + "|" + Y + "|" + thietBi.getIDTINHTHANH() + "|" + "|" + ttbd.getIDLANDO() + "|" +
                            ttbd.getIDCHITIETBAIDO() + "|" + "2003" + "|" + kQDelay.getLost() + "|" +
                            "0" + "|" + "0" + "|" + pathFtp + "|" + kQDelay.getIpUngDung() + "|" + ttbd.getIDCHITIETLICHDO()
                            + "|" + networkstatus + "|" + ip + "|" + node + "|" + cellid + "|" + nw_level + "|" + qual
                            + "|" + snr + "|" + pathTracert + "\n");
                    oswPing.write(st5);

                } catch (Exception ex) {
                    Log.d("ping12313123123213check", ex.getMessage());
                    System.out.println(ex.getMessage());
                }
            }
        }
        // After a cancel this shows the share of items reached; for example, stopping before the
        // third of 4 items gives 50.
        publishProgress(1, (int) (i / (float) ttbds.size() * 100));
        if (oswPing != null) {
            try {
                oswPing.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (oswTracert != null) {
            try {
                oswTracert.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //send delay and result log
        String dateForFolder = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
        // Upload fields come from the first item only. IDCOQUAN picks the data folder, and param4
        // builds the log folder from MACOQUAN, today's yyyyMMdd and KYHIEU.
        String param2 = "data=/" + ttbds.get(0).getIDCOQUAN() + "_mobile/" + "&MATHIETBI=" + thietBi.getMATHIETBI() + "&ITS_KEY="
                + thietBi.getITS_KEY() + "&STR_IDLOAITHONGTIN=delay&LOGLANDO=" + logLanDo;
        String param3 = "data=/" + ttbds.get(0).getIDCOQUAN() + "_mobile/" + "&MATHIETBI=" + thietBi.getMATHIETBI() + "&ITS_KEY="
                + thietBi.getITS_KEY() + "&STR_IDLOAITHONGTIN=tracert&LOGLANDO=" + logLanDo;
        String param4 = "data=/vnpt_" + ttbds.get(0).getMACOQUAN() + "/ftp/" + dateForFolder + "/ITSMOBILE/"
                + ttbds.get(0).getKYHIEU();

        try {
            List<String> fileStr = new ArrayList<>();
            fileStr.add(nameDelayCsv);
            String resCallIN = HttpURLConnectionCallApi.multipartRequest("https://service.example:8085/Its/ConnectDeviceNew/UploadFileMobile", param2, fileStr,
                    "file", context, null, SharePref.read(Constants.API_TOKEN, ""));
            Log.d("tempupload", resCallIN);
            if (flagTraceroute) {
                //up tracert
                List<String> fileStr2 = new ArrayList<>();
                fileStr2.add(nameTracertCsv);
                String resCallIN2 = HttpURLConnectionCallApi.multipartRequest("https://service.example:8085/Its/ConnectDeviceNew/UploadFileMobile", param3, fileStr2,
                        "file", context, null, SharePref.read(Constants.API_TOKEN, ""));
                Log.d("tempupload", resCallIN2);
            }

            String resCalFiel = HttpURLConnectionCallApi.multipartRequest("https://service.example:8085/Its/ConnectDeviceNew/UploadFileLog", param4, txtFiles,
                    "file", context, null, SharePref.read(Constants.API_TOKEN, ""));

            Log.d("tempupload", "upload file log: " + resCalFiel);
            // Both CSVs are deleted whatever the replies held. The text logs remain until a later
            // round's cleanup.
            context.deleteFile(nameDelayCsv);
            context.deleteFile(nameTracertCsv);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Parallel delay test used by doInBackground. It starts one Run_Ping_Thread per item and joins
     * them in start order. It then writes three rows per result and, with traceroute on, one
     * tracert row per hop parsed from the result. The delay CSV is copied to external storage and
     * uploaded. The CSV, its copy and the listed logs are removed only after a successful reply
     * and a non-"error" log upload. An "error" reply stores both requests as FileUpload rows.
     */
    void runPingThread(List<ThongTinBaiDo> ttbds) {

        File dir = context.getFilesDir();
        String dateForName = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());
        // Same cleanup as runPing, run before this round's files are created.
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                if (file.getName().contains("delayicmp"))
                    file.delete();
                if (file.getName().contains("tracert"))
                    file.delete();
            }
        }

        List<Run_Ping_Thread> threads = new ArrayList<>();
        List<String> txtFiles = new ArrayList<>();
        String nameDelayCsv = "delay_" + dateForName + "_" + thietBi.getMATHIETBI() + ".csv";
        String nameTracertCsv = "tracert_" + dateForName + "_" + thietBi.getMATHIETBI() + ".csv";
        OutputStreamWriter oswPing = null;
        OutputStreamWriter oswTracert = null;

        int i = 0;
        try {
            FileOutputStream fos = context.openFileOutput(nameDelayCsv, Context.MODE_PRIVATE);
            oswPing = new OutputStreamWriter(fos);
            oswPing.write("LATITUDE" + "|" + "LONGITUDE" + "|" + "IDTINHTHANH" + "|" + "IDPHUONGXA" + "|" +
                    "IDLANDO" + "|" + "IDCHITIETBAIDO" + "|" + "IDLOAITHONGTIN" + "|" + "AVG" + "|" +
                    "MAX" + "|" + "MIN" + "|" + "FILEKETQUA" + "|" + "IP" + "|" + "IDCHITIETLICHDO" + "|NETWORKSTATUS"
                    + "\n");
            FileOutputStream fos2 = context.openFileOutput(nameTracertCsv, Context.MODE_PRIVATE);
            oswTracert = new OutputStreamWriter(fos2);
            oswTracert.write("IDLANDO" + "|" + "IDLOAITHONGTIN" + "|" + "AVG" + "|" + "IP" + "|" +
                    "IPPRE" + "|" + "IDCHITIETLICHDO" + "|" + "IDDCUNGDUNG" + "|NETWORKSTATUS"
                    + "\n");

            // Progress counts two steps per item, one for starting it and one for joining it. With
            // 3 items the values are 0, 16 and 33 while starting, 50, 66 and 83 while joining, and
            // 100 at the end. An item that starts no thread also adds no join step, so with one
            // such item the run ends at 83.
            for (ThongTinBaiDo ttbd : ttbds) {
                publishProgress(1, (int) (i / (float) (ttbds.size() * 2) * 100));
                i += 1;
                if (isCancelled()) {
                    stopVoiceSequence();
                    EndProgess();
                    break;
                }
                Log.d("ping12313123123213", ".");
                KQDelay kQDelay = new KQDelay();
                try {
                    // The status is not kept here; the rows use the status stored in each thread's
                    // result.
                    checkNetworkStatus();

                    String dateForNameLog = new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());
                    String displayTimeLog = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(Calendar.getInstance().getTime());
                    String fileNameFileLog = ttbd.getDOMAIN() + "_" + ttbd.getKYHIEU() + "_" + dateForNameLog + ".txt";
                    String fileNameFileLogTracert = ttbd.getDOMAIN() + "_tracert_" + dateForNameLog + ".txt";
                    FileOutputStream outputStream = context.openFileOutput(fileNameFileLog, Context.MODE_PRIVATE);
                    OutputStreamWriter osw = new OutputStreamWriter(outputStream);
                    FileOutputStream outputStreamTracert = context.openFileOutput(fileNameFileLogTracert, Context.MODE_PRIVATE);
                    OutputStreamWriter oswTracertLog = new OutputStreamWriter(outputStreamTracert);
                    // fails here if the domain cannot be resolved
                    InetAddress.getByName(ttbd.getDOMAIN()).getHostAddress();
                    Log.d("ping12313123123213", "domain: " + ttbd.getDOMAIN());
                    osw.write(displayTimeLog + "\n");
                    osw.write(ttbd.getDOMAIN() + " ");

                    // the ping thread keeps writing to osw, so it is not closed here
                    if (ttbd.getIPVER().equals("IPV4")) {
                        String ipUngDung = getIPv4Addresses(ttbd.getDOMAIN()).getHostAddress();
                        Run_Ping_Thread thread = new Run_Ping_Thread(context, ttbd, thietBi, osw, ipUngDung, fileNameFileLog, flagTraceroute, "");
                        threads.add(thread);
                        thread.start();
                    } else {
                        boolean ValidPingIpv6 = CheckPingIpV6(ttbd.getDOMAIN());
                        if (ValidPingIpv6) {
                            String ipUngDung = getIPv6Addresses(ttbd.getDOMAIN()).getHostAddress();

                            Run_Ping_Thread thread = new Run_Ping_Thread(context, ttbd, thietBi, osw, ipUngDung, fileNameFileLog, flagTraceroute, "");
                            threads.add(thread);
                            thread.start();
                        }
                    }
                    // Nothing here writes to the per-item tracert log before it is closed.
                    // Traceroute output comes back in the thread's result and is parsed below.
                    oswTracertLog.close();
                    txtFiles.add(fileNameFileLog);
                    txtFiles.add(fileNameFileLogTracert);
                } catch (Exception ex) {
                    Log.d("ping12313123123213check", ex.getMessage());
                    System.out.println(ex.getMessage());
                }
            }

            // Joining in start order keeps the results in the same order as the items that started
            // threads.
            List<KQDelay> lstKQDelay = new ArrayList<>();
            Iterator<Run_Ping_Thread> iterator = threads.iterator();
            while (iterator.hasNext()) {
                Run_Ping_Thread thread = iterator.next();
                publishProgress(1, (int) (i / (float) (ttbds.size() * 2) * 100));
                i += 1;
                // join throws InterruptedException if the worker is interrupted. That jumps to the
                // outer catch and skips all rows, but the CSVs are still closed and uploaded
                // below.
                thread.join();
                lstKQDelay.add(thread.getResult());
            }
            // Local IP and radio readings are taken once, after all threads finish, and repeated
            // on every row; runPing reads them per sample instead.
            String ip = MethodCommon.getIPAddress(true);
            String node = MainActivity.measurement.getNode();
            String cellid = MainActivity.measurement.getCellid();
            String nw_level = MainActivity.measurement.getNw_level();
            String qual = MainActivity.measurement.getQual();
            String snr = MainActivity.measurement.getSnr();
            Log.d("ping12313123123213", "ip local: " + ip);
            Iterator<KQDelay> iterator1 = lstKQDelay.iterator();
            while (iterator1.hasNext()) {
                KQDelay kQDelay = iterator1.next();
                String dateForFolder = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
                String pathFtp = "ftp://results.example/its/result/" + thietBi.getMATHIETBI() + "/" + dateForFolder + "/"
                        + kQDelay.getThongTinBaiDo().getKYHIEU() + "/" + kQDelay.getFileNameLog();

                // Same layout as runPing's rows. Here the coordinates and network status come from
                // the thread's result, and the last column, the tracert log path, is empty.
                String st3 = (kQDelay.getLatitude() + "|" + kQDelay.getLongitude() + "|" + thietBi.getIDTINHTHANH() +
                        "|" + "|" + kQDelay.getThongTinBaiDo().getIDLANDO() + "|" +
                        kQDelay.getThongTinBaiDo().getIDCHITIETBAIDO() + "|" + "2001" + "|" + kQDelay.getDelayAver() + "|" +
                        kQDelay.getDelayMax() + "|" + kQDelay.getDelayMin() + "|" + pathFtp + "|" + kQDelay.getIpUngDung() + "|" + kQDelay.getThongTinBaiDo().getIDCHITIETLICHDO()
                        + "|" + kQDelay.getNetworkstatus() + "|" + ip + "|" + node + "|" + cellid + "|" + nw_level + "|" + qual
                        + "|" + snr + "|" + "");
                oswPing.write(st3 + "\n");

                String st2 = (kQDelay.getLatitude() + "|" + kQDelay.getLongitude() + "|" + thietBi.getIDTINHTHANH() + "|" + "|" + kQDelay.getThongTinBaiDo().getIDLANDO() + "|" +
                        kQDelay.getThongTinBaiDo().getIDCHITIETBAIDO() + "|" + "2002" + "|" + kQDelay.getJitterAvg() + "|" +
                        kQDelay.getJitterMax() + "|" + kQDelay.getJitterMin() + "|" + pathFtp + "|" + kQDelay.getIpUngDung() + "|" + kQDelay.getThongTinBaiDo().getIDCHITIETLICHDO()
                        + "|" + kQDelay.getNetworkstatus() + "|" + ip + "|" + node + "|" + cellid + "|" + nw_level + "|" + qual
                        + "|" + snr + "|" + "");
                oswPing.write(st2 + "\n");

                String st5 = (kQDelay.getLatitude() + "|" + kQDelay.getLongitude() + "|" + thietBi.getIDTINHTHANH() + "|" + "|" + kQDelay.getThongTinBaiDo().getIDLANDO() + "|" +
                        kQDelay.getThongTinBaiDo().getIDCHITIETBAIDO() + "|" + "2003" + "|" + kQDelay.getLost() + "|" +
                        "0" + "|" + "0" + "|" + pathFtp + "|" + kQDelay.getIpUngDung() + "|" + kQDelay.getThongTinBaiDo().getIDCHITIETLICHDO()
                        + "|" + kQDelay.getNetworkstatus() + "|" + ip + "|" + node + "|" + cellid + "|" + nw_level + "|" + qual
                        + "|" + snr + "|" + "");
                oswPing.write(st5 + "\n");

                if (flagTraceroute && !kQDelay.getResultTracert().isEmpty()) {
                    String ipPre = "0";
                    // each line is one hop: its number, IP addresses and round-trip times
                    String[] arrStr = kQDelay.getResultTracert().split("\n");
                    for (int hop = 0; hop < arrStr.length; hop++) {
                        Log.d("ping12313123123213", arrStr[hop]);
                        // Worked example: the hop line "3 a.b.c.d 12.5 ms 13.1 ms" splits on
                        // single spaces. "3" and "ms" match neither test, and "a.b.c.d" becomes
                        // the hop address. 12.5 and 13.1 sum to 25.6 over 2, so the row gets
                        // average 12.8 with the previous hop as IPPRE.
                        String[] strIp = arrStr[hop].split(" ");
                        float sum = 0;
                        String ip_hop = "";
                        int count = 0;
                        for (int j = 0; j < strIp.length; j++) {
                            if (isIP(strIp[j])) {
                                // This branch fires only when a second address appears on the same
                                // line after some times were summed. The row is for the address
                                // those times belong to, and sum and count restart for the next one.
                                if (sum != 0) {
                                    float ChkAvg = sum / count;

                                    // The row layout follows the tracert header: IDLANDO, the
                                    // fixed 5001, average, hop address, previous hop address,
                                    // IDCHITIETLICHDO, IDDIACHIUNGDUNG and network status. The
                                    // first hop's previous address is "0".
                                    String strTractert = (kQDelay.getThongTinBaiDo().getIDLANDO() + "|" + "5001" + "|" +
                                            ChkAvg + "|" + ip_hop + "|" +
                                            ipPre + "|" + kQDelay.getThongTinBaiDo().getIDCHITIETLICHDO() + "|" +
                                            kQDelay.getThongTinBaiDo().getIDDIACHIUNGDUNG() + "|" + kQDelay.getNetworkstatus() + "\n");
                                    oswTracert.write(strTractert);
                                    Log.d("ping12313123123213", "IP: " + ip_hop + "; avg: " + ChkAvg + " IP pre: " + ipPre);
                                    sum = 0;
                                    count = 0;
                                }
                                ip_hop = strIp[j];
                            }
                            if (isResult(strIp[j])) {
                                sum += Float.parseFloat(strIp[j]);
                                count += 1;
                            }
                        }
                        // A line with no parsable times, such as one holding only timeouts, sums
                        // to 0 and writes no row. Times that all read 0.0 are dropped the same
                        // way.
                        if (sum != 0) {
                            float ChkAvg = sum / count;
                            DKChiTietLanDo chiTietLanDo = new DKChiTietLanDo();
                            String strTractert = (kQDelay.getThongTinBaiDo().getIDLANDO() + "|" + "5001" + "|" +
                                    ChkAvg + "|" + ip_hop + "|" +
                                    ipPre + "|" + kQDelay.getThongTinBaiDo().getIDCHITIETLICHDO() + "|" +
                                    kQDelay.getThongTinBaiDo().getIDDIACHIUNGDUNG() + "|" + kQDelay.getNetworkstatus() + "\n");
                            oswTracert.write(strTractert);
                            Log.d("ping12313123123213", "IP: " + ip_hop + "; avg: " + ChkAvg + " IP pre: " + ipPre);
                        }
                        // The previous-hop address moves on only when the line named an address,
                        // so a timed-out hop keeps the one before it.
                        if (!ip_hop.isEmpty()) {
                            ipPre = ip_hop;
                        }

                    }
                }
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException comes from opening the private CSVs. Either catch skips the
            // remaining rows, but the close, copy and upload steps below still run.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        publishProgress(1, (int) (i / (float) (ttbds.size() * 2) * 100));
        if (oswPing != null) {
            try {
                oswPing.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (oswTracert != null) {
            try {
                oswTracert.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The delay CSV is copied into a NetworkMonitorLOGs folder on external storage. If that
        // folder is missing or cannot be written, FileOutputStream throws and the failure is only
        // logged.
        String path1 = Environment.getExternalStorageDirectory() + File.separator + "NetworkMonitorLOGs" + "/";
        try {
            InputStream in = context.openFileInput(nameDelayCsv);
            String pathFile = path1 + nameDelayCsv;
            OutputStream out = null;

            out = new FileOutputStream(pathFile);

            // Copies 1024 bytes at a time. read returns -1 at the end of the stream, which stops
            // the loop.
            byte[] buff = new byte[1024];
            int read = 0;
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }

            if (in != null) {
                in.close();
            }
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Gson gson = new Gson();

        //send delay and result log
        String dateForFolder = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
        String param2 = "data=/" + ttbds.get(0).getIDCOQUAN() + "_mobile/" + "&MATHIETBI=" + thietBi.getMATHIETBI() + "&ITS_KEY="
                + thietBi.getITS_KEY() + "&STR_IDLOAITHONGTIN=delay&LOGLANDO=" + logLanDo;
        String param3 = "data=/" + ttbds.get(0).getIDCOQUAN() + "_mobile/" + "&MATHIETBI=" + thietBi.getMATHIETBI() + "&ITS_KEY="
                + thietBi.getITS_KEY() + "&STR_IDLOAITHONGTIN=tracert&LOGLANDO=" + logLanDo;
        String param4 = "data=/vnpt_" + ttbds.get(0).getMACOQUAN() + "/ftp/" + dateForFolder + "/ITSMOBILE/"
                + ttbds.get(0).getKYHIEU();

        try {
            List<String> fileStr = new ArrayList<>();
            fileStr.add(nameDelayCsv);
            String resCallIN = HttpURLConnectionCallApi.multipartRequest("https://service.example:8085/Its/ConnectDeviceNew/UploadFileMobile", param2, fileStr,
                    "file", context, null, SharePref.read(Constants.API_TOKEN, ""));
            Log.d("ping12313123123213", "KQ Delay: " + resCallIN);


            // A KetQuaDo with isSuccess shows delay saved and uploads the logs. When that upload
            // is not "error", it deletes the CSV, its external copy and the listed logs. A reply
            // without success shows failure and keeps the files. An "error" reply shows failure
            // and stores the CSV and log requests as FileUpload rows.
            if (!resCallIN.equals("error")) {
                //update trang thai log file
                KetQuaDo ketQuaDo = gson.fromJson(resCallIN, new TypeToken<KetQuaDo>() {
                }.getType());
                if (ketQuaDo.isSuccess()) {
                    publishProgress(5, 1);
                    //up fielLog
                    String resCalFiel = HttpURLConnectionCallApi.multipartRequest("https://service.example:8085/Its/ConnectDeviceNew/UploadFileLog", param4, txtFiles,
                            "file", context, null, SharePref.read(Constants.API_TOKEN, ""));
                    Log.d("ping12313123123213", "upload file log: " + resCalFiel);

                    if (!resCalFiel.equals("error")) {
                        //check thanh cong thi xoa file trong bo nho
                        context.deleteFile(nameDelayCsv);
                        String path = Environment.getExternalStorageDirectory() + File.separator + "NetworkMonitorLOGs" + "/";
                        String pathFile = path + nameDelayCsv;
                        File file = new File(pathFile);
                        file.delete();

                        File dir1 = context.getFilesDir();

                        for (File file1 : dir1.listFiles()) {
                            if (file1.isFile()) {
                                if (txtFiles.contains(file1.getName())) {
                                    Log.d("ping12313123123213", "delete file " + file1.getName());
                                    file1.delete();
                                }
                            }
                        }
                    }
                } else {
                    publishProgress(5, 0);

                }
                //UP TRACERTS
                if (flagTraceroute) {
                    //up tracert
                    List<String> fileStr2 = new ArrayList<>();
                    // Sent for any reply other than "error", successful or not. The tracert CSV is
                    // deleted whatever this reply says.
                    fileStr2.add(nameTracertCsv);
                    String resCallIN2 = HttpURLConnectionCallApi.multipartRequest("https://service.example:8085/Its/ConnectDeviceNew/UploadFileMobile", param3, fileStr2,
                            "file", context, null, SharePref.read(Constants.API_TOKEN, ""));
                    Log.d("ping12313123123213", resCallIN2);
                    context.deleteFile(nameTracertCsv);
                }

            } else {
                publishProgress(5, 0);
                //fail send delay
                realm.beginTransaction();
                // Each request is stored in its own transaction with the URL, the form fields, the
                // field name and the file names as JSON, and a null path like the upload calls
                // themselves.
                FileUpload fileUpload = realm.createObject(FileUpload.class);
                fileUpload.setFilefield("file");
                fileUpload.setFilename(new Gson().toJson(fileStr));
                fileUpload.setPost(param2);
                fileUpload.setPath(null);
                fileUpload.setUrl("https://service.example:8085/Its/ConnectDeviceNew/UploadFileMobile");
                realm.commitTransaction();
                realm.beginTransaction();
                FileUpload fileUpload2 = realm.createObject(FileUpload.class);
                fileUpload2.setFilefield("file");
                fileUpload2.setPost(param4);
                fileUpload2.setFilename(new Gson().toJson(txtFiles));
                fileUpload2.setPath(null);
                fileUpload2.setUrl("https://service.example:8085/Its/ConnectDeviceNew/UploadFileLog");
                realm.commitTransaction();
            }
        } catch (Exception ex) {
            // A reply that is not valid KetQuaDo JSON lands here. It is shown as a failed delay
            // save, and nothing is stored.
            publishProgress(5, 0);
            ex.printStackTrace();
        }

    }

    /**
     * Counts characters by removing them: exactly three dots, as in a.b.c.d, or more than three
     * colons counts as an address. A host name with exactly three dots also passes, while a
     * compressed IPv6 form with three colons or fewer does not.
     */
    boolean isIP(String str) {
        int dotCount = str.length() - str.replace(".", "").length();
        int colonCount = str.length() - str.replace(":", "").length();
        if (dotCount == 3 || colonCount > 3)
            return true;
        return false;
    }

    /**
     * Exactly one dot marks a round-trip time such as 12.5. Whole numbers like 12 and tokens with
     * two dots are not counted.
     */
    boolean isResult(String str) {
        int dotCount = str.length() - str.replace(".", "").length();
        if (dotCount == 1)
            return true;
        return false;
    }

    /**
     * Returns the first IPv4 entry among all resolved addresses, or null when there is none or
     * resolution fails. Callers call getHostAddress on the result directly, so a null ends their
     * item in an exception.
     */
    public InetAddress getIPv4Addresses(String domainName) {
        try {
            InetAddress[] addresses = InetAddress.getAllByName(domainName);
            for (InetAddress address : addresses) {
                if (address instanceof Inet4Address) {
                    return address;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * The same search for IPv6. It returns null on UnknownHostException or when no IPv6 entry
     * exists.
     */
    public Inet6Address getIPv6Addresses(String domainName) {
        try {
            InetAddress[] addresses = InetAddress.getAllByName(domainName);
            for (InetAddress address : addresses) {
                if (address instanceof Inet6Address) {
                    return (Inet6Address) address;
                }
            }
        } catch (UnknownHostException e) {
            return null;
        }
        return null;
    }
    /**
     * Runs ping6 with four probes 0.2 s apart and reads its output up to the summary line. That
     * line is split on commas, and the first token of the loss part is parsed: "25% packet loss"
     * gives 25 and true, while "100% packet loss" gives false. No summary line, a loss such as
     * "12.5%", or any exception gives false. The worker blocks until ping6 finishes writing.
     */
    private boolean CheckPingIpV6(String ipUnGDung) {
        try {
            Process process = Runtime.getRuntime().exec("ping6 -c 4 -i 0.2 " + ipUnGDung);
            BufferedReader bufReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String strLine = "";
            while ((strLine = bufReader.readLine()) != null) {

                if (strLine.contains("packet loss")) {
                    String[] data = strLine.split(",");
                    for (int i = 0; i < data.length; i++) {
                        if (data[i].contains("packet loss")) {
                            String[] data2 = data[i].trim().split(" ");
                            String loss = data2[0].replaceAll("%", "");
                            if (Integer.parseInt(loss) != 100) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
    /**
     * Maps the connection to a code: 1 for Wi-Fi; 2, 3 and 4 for the listed 2G, 3G and LTE
     * subtypes; and 0 for no connection or any other mobile subtype. Wi-Fi is checked first, so it
     * wins when both are up.
     */
    private int checkNetworkStatus() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        int st = 0;
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (wifiInfo.isConnectedOrConnecting()) {
            st = 1;
            Log.d("ping12313123123213", "networstatus: Wifi");
        } else if (mobileInfo.isConnectedOrConnecting()) {
            String nwStatus;
            switch (mobileInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_1xRTT://2G:
                case TelephonyManager.NETWORK_TYPE_CDMA://2G:
                case TelephonyManager.NETWORK_TYPE_EDGE://2G:
                case TelephonyManager.NETWORK_TYPE_IDEN://2G:
                case TelephonyManager.NETWORK_TYPE_GPRS://2G:
                    nwStatus = "2G";
                    st = 2;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0://3G:
                case TelephonyManager.NETWORK_TYPE_EHRPD://3G:
                case TelephonyManager.NETWORK_TYPE_EVDO_A://3G:
                case TelephonyManager.NETWORK_TYPE_EVDO_B://3G:
                case TelephonyManager.NETWORK_TYPE_HSDPA://3G:
                case TelephonyManager.NETWORK_TYPE_HSPA://3G:
                case TelephonyManager.NETWORK_TYPE_HSPAP://3G:
                case TelephonyManager.NETWORK_TYPE_HSUPA://3G:
                case TelephonyManager.NETWORK_TYPE_UMTS://3G:
                    nwStatus = "3G";
                    st = 3;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE://4G:
                    nwStatus = "4G";
                    st = 4;
                    break;
                default:
                    nwStatus = "Unknown";
                    st = 0;
            }
            Log.d("ping12313123123213", "networstatus: " + nwStatus);
        }

        return st;
    }

    /**
     * Speed test through the web view. For each item, the OoklaSpeedTest server list is searched
     * for a sponsor containing the item's DOMAIN, and the test runs on that server id while the
     * worker waits on the latch until onDone. Each item writes a 3011 download row, a 3012 upload
     * row and a text log; the rows hold 1 when the run throws. webView must already exist, built
     * by progress code -1, before the first item.
     */
    void runSpeedtestOokla(List<ThongTinBaiDo> ttbdSpeedTests) {
        publishProgress(2, 0);
        Log.d("ping12313123123213", "do speedtest");

        File dir = context.getFilesDir();
        // Removes every private file whose name contains "speed", including earlier speed CSVs and
        // the <sponsor>_speedtest_ logs.
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                if (file.getName().contains("speed"))
                    file.delete();
            }
        }
        List<String> lstFileName = new ArrayList<>();
        String dateForName = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());
        String nameSpeedCsv = "speed_" + dateForName + "_" + thietBi.getMATHIETBI() + ".csv";
        OutputStreamWriter oswSpeed = null;
        try {
            FileOutputStream fosSpeed = context.openFileOutput(nameSpeedCsv, Context.MODE_PRIVATE);
            oswSpeed = new OutputStreamWriter(fosSpeed);
            oswSpeed.write("LATITUDE" + "|" + "LONGITUDE" + "|" + "IDTINHTHANH" + "|" + "IDPHUONGXA" + "|" +
                    "IDLANDO" + "|" + "IDCHITIETBAIDO" + "|" + "IDLOAITHONGTIN" + "|" + "AVG" + "|" +
                    "FILEKETQUA" + "|" + "IDCHITIETLICHDO" + "|NETWORKSTATUS"
                    + "\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
        int n = 0;
        String idServer = "";
        String nameSpeedTest = "";
        OoklaSpeedTest ookla = new OoklaSpeedTest();
        for (ThongTinBaiDo ttbdDownload : ttbdSpeedTests) {
            idServer = "";
            nameSpeedTest = "";
            // The server list is fetched before the cancel check, so a cancelled round still makes
            // this lookup for the current item.
            List<OoklaServer> ooklaServers = ookla.GetListServers(ttbdDownload.getDOMAIN());
            if (isCancelled()) {
                stopVoiceSequence();
                EndProgess();
                break;
            }
            publishProgress(2, (int) (n / (float) ttbdSpeedTests.size() * 100));
            n += 1;
            int networkstatus = checkNetworkStatus();

            double X = 0;
            double Y = 0;
            double download = 0;
            double upload = 0;

            try {
                X = Double.parseDouble(MainActivity.measurement.getLatitude());
                Y = Double.parseDouble(MainActivity.measurement.getLongitude());
            } catch (Exception ex) {
                Log.d("ping12313123123213", ex.getMessage());
            }

            // There is no break, so when several sponsors contain the domain the last one wins.
            // When none does, the first server in the list is used below.
            for (OoklaServer ooklaServer : ooklaServers) {
                if (ooklaServer.sponsor.contains(ttbdDownload.getDOMAIN())) {
                    idServer = ooklaServer.id;
                    nameSpeedTest = ooklaServer.sponsor;
                    Log.d("ping12313123123213", "domain: " + ooklaServer.sponsor + " ; " + idServer);
                }

            }

            if (idServer.isEmpty()) {
                idServer = ooklaServers.get(0).id;
                nameSpeedTest = ooklaServers.get(0).sponsor;
                Log.d("ping12313123123213", "domain: " + ooklaServers.get(0).sponsor + " ; " + idServer);
            }

            String dateForNameLog = new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());
            String displayTimeLog = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(Calendar.getInstance().getTime());
            String fileNameFileLog = nameSpeedTest + "_speedtest_" + dateForNameLog + ".txt";

            try {

                final String serverId = idServer;
                // A fresh latch per server, because a CountDownLatch cannot be reset. The await
                // below returns only after that run's onDone.
                latch = new CountDownLatch(1);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        webView.start(serverId);
                    }
                }).start();
                latch.await();

                // A download value that does not parse leaves both rates at 0, because the upload
                // parse sits inside the download try.
                try {
                    download = Double.parseDouble(webView.downLoad);
                    try {
                        upload = Double.parseDouble(webView.upLoad);
                    } catch (Exception ex) {
                        upload = 0;
                    }
                } catch (Exception ex) {
                    download = 0;
                }

                Log.d("ping12313123123213", "downloadOokla:" + download);
                Log.d("ping12313123123213", "uploadOokla:" + upload);
                // The log holds the time, the server line and both rates in Mbit/s.
                FileOutputStream outputStream = context.openFileOutput(fileNameFileLog, Context.MODE_PRIVATE);
                OutputStreamWriter osw = new OutputStreamWriter(outputStream);
                osw.write(displayTimeLog + "\n");
                osw.write("Hosted by " + nameSpeedTest + " (" + nameSpeedTest + ") - " + "Server id " + idServer + "\n");
                osw.write("Download: " + download + " Mbit/s" + "\n");
                osw.write("Upload: " + upload + " Mbit/s" + "\n");
                osw.close();


                String dateForFolder = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
                String pathFtp = "ftp://results.example/its/result/" + thietBi.getMATHIETBI()
                        + "/" + dateForFolder + "/speedtest/" + fileNameFileLog;

                String st1 = (X + "|" + Y + "|" + thietBi.getIDTINHTHANH() + "|" + "|" + ttbdDownload.getIDLANDO() + "|" +
                        ttbdDownload.getIDCHITIETBAIDO() + "|" + "3011" + "|" + download + "|" +
                        pathFtp + "|" + ttbdDownload.getIDCHITIETLICHDO() + "|" + networkstatus + "\n");
                oswSpeed.write(st1);

                String st12 = (X + "|" + Y + "|" + thietBi.getIDTINHTHANH() + "|" + "|" + ttbdDownload.getIDLANDO() + "|" +
                        ttbdDownload.getIDCHITIETBAIDO() + "|" + "3012" + "|" + upload + "|" +
                        pathFtp + "|" + ttbdDownload.getIDCHITIETLICHDO() + "|" + networkstatus + "\n");
                oswSpeed.write(st12);

                lstFileName.add(fileNameFileLog);

            } catch (Exception ex) {
                // When the run throws, both rows are still written with the value 1. The log name
                // is listed even though that log may not have been written.
                Log.d("ping12313123123213speed", ex.getMessage());
                String dateForFolder = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
                String pathFtp = "ftp://results.example/its/result/" + thietBi.getMATHIETBI()
                        + "/" + dateForFolder + "/speedtest/" + fileNameFileLog;
                try {
                    String st11 = (X + "|" + Y + "|" + thietBi.getIDTINHTHANH() + "|" + "|" + ttbdDownload.getIDLANDO() + "|" +
                            ttbdDownload.getIDCHITIETBAIDO() + "|" + "3011" + "|" + 1 + "|" + pathFtp + "|" +
                            ttbdDownload.getIDCHITIETLICHDO() + "|" + networkstatus + "\n");
                    oswSpeed.write(st11);

                    String st12 = (X + "|" + Y + "|" + thietBi.getIDTINHTHANH() + "|" + "|" + ttbdDownload.getIDLANDO() + "|" +
                            ttbdDownload.getIDCHITIETBAIDO() + "|" + "3012" + "|" + 1 + "|" + pathFtp + "|" +
                            ttbdDownload.getIDCHITIETLICHDO() + "|" + networkstatus + "\n");
                    oswSpeed.write(st12);
                    lstFileName.add(fileNameFileLog);
                } catch (Exception ex1) {

                }
            }
        }

        // Here the count is divided by twice the item count: two finished items give 2 / 4 × 100 =
        // 50.
        publishProgress(2, (int) (n / (float) (ttbdSpeedTests.size() * 2) * 100));
        if (oswSpeed != null) {
            try {
                oswSpeed.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String path1 = Environment.getExternalStorageDirectory() + File.separator + "NetworkMonitorLOGs" + "/";
        try {
            InputStream in = context.openFileInput(nameSpeedCsv);
            String pathFile = path1 + nameSpeedCsv;
            OutputStream out = null;

            out = new FileOutputStream(pathFile);

            byte[] buff = new byte[1024];
            int read = 0;
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }

            if (in != null) {
                in.close();
            }
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //send speedtest
        Gson gson = new Gson();
        String dateForFolder = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
        String param2 = "data=/" + ttbdSpeedTests.get(0).getIDCOQUAN() + "_mobile/" + "&MATHIETBI=" + thietBi.getMATHIETBI() + "&ITS_KEY="
                + thietBi.getITS_KEY() + "&STR_IDLOAITHONGTIN=speed&LOGLANDO=" + logLanDo;
        String param4 = "data=/vnpt_" + ttbdSpeedTests.get(0).getMACOQUAN() + "/ftp/" + dateForFolder + "/ITSMOBILE/"
                + ttbdSpeedTests.get(0).getKYHIEU();

        // For any reply other than "error", a success shows speed test saved and deletes the
        // external copy. A reply without success stores both requests as FileUpload rows and shows
        // failure. The logs are uploaded in both cases; if that upload returns "error", another
        // log request row is stored, otherwise the private CSV is deleted.
        try {

            List<String> fileStr = new ArrayList<>();
            fileStr.add(nameSpeedCsv);
            String resCallIN = HttpURLConnectionCallApi.multipartRequest("https://service.example:8085/Its/ConnectDeviceNew/UploadFileMobile", param2, fileStr,
                    "file", context, null, SharePref.read(Constants.API_TOKEN, ""));
            Log.d("ping12313123123213", resCallIN);
            if (!resCallIN.equals("error")) {
                //update trang thai log file
                KetQuaDo ketQuaDo = gson.fromJson(resCallIN, new TypeToken<KetQuaDo>() {
                }.getType());
                if (ketQuaDo.isSuccess()) {
                    publishProgress(6, 1);
                    //xoa file
                    String path = Environment.getExternalStorageDirectory() + File.separator + "NetworkMonitorLOGs" + "/";
                    String pathFile = path + nameSpeedCsv;
                    File file = new File(pathFile);
                    file.delete();
                } else {
                    //luu file upload xuong database
                    realm.beginTransaction();
                    FileUpload fileUpload = realm.createObject(FileUpload.class);
                    fileUpload.setFilefield("file");
                    fileUpload.setFilename(new Gson().toJson(fileStr));
                    fileUpload.setPost(param2);
                    fileUpload.setPath(null);
                    fileUpload.setUrl("https://service.example:8085/Its/ConnectDeviceNew/UploadFileMobile");
                    realm.commitTransaction();
                    realm.beginTransaction();
                    FileUpload fileUpload2 = realm.createObject(FileUpload.class);
                    fileUpload2.setFilefield("file");
                    fileUpload2.setFilename(new Gson().toJson(lstFileName));
                    fileUpload2.setPost(param4);
                    fileUpload2.setUrl("https://service.example:8085/Its/ConnectDeviceNew/UploadFileLog");
                    fileUpload2.setPath(null);
                    realm.commitTransaction();
                    publishProgress(6, 0);
                }

                //up filelog
                resCallIN = HttpURLConnectionCallApi.multipartRequest("https://service.example:8085/Its/ConnectDeviceNew/UploadFileLog", param4, lstFileName,
                        "file", context, null, SharePref.read(Constants.API_TOKEN, ""));
                if (resCallIN.equals("error")) {
                    //luu vao db lỗi
                    realm.beginTransaction();
                    FileUpload fileUpload2 = realm.createObject(FileUpload.class);
                    fileUpload2.setFilefield("file");
                    fileUpload2.setFilename(new Gson().toJson(lstFileName));
                    fileUpload2.setPost(param4);
                    fileUpload2.setUrl("https://service.example:8085/Its/ConnectDeviceNew/UploadFileLog");
                    fileUpload2.setPath(null);
                    realm.commitTransaction();
                } else {
                    context.deleteFile(nameSpeedCsv);
                }
            } else {
                // An "error" reply stores both requests as FileUpload rows, and no log upload is
                // attempted.
                publishProgress(6, 0);
                //luu file upload xuong database
                realm.beginTransaction();
                FileUpload fileUpload = realm.createObject(FileUpload.class);
                fileUpload.setFilefield("file");
                fileUpload.setFilename(new Gson().toJson(fileStr));
                fileUpload.setPost(param2);
                fileUpload.setPath(null);
                fileUpload.setUrl("https://service.example:8085/Its/ConnectDeviceNew/UploadFileMobile");
                realm.commitTransaction();
                realm.beginTransaction();
                FileUpload fileUpload2 = realm.createObject(FileUpload.class);
                fileUpload2.setFilefield("file");
                fileUpload2.setFilename(new Gson().toJson(lstFileName));
                fileUpload2.setPost(param4);
                fileUpload2.setUrl("https://service.example:8085/Its/ConnectDeviceNew/UploadFileLog");
                fileUpload2.setPath(null);
                realm.commitTransaction();
            }
            Log.d("ping12313123123213", resCallIN);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Speed test used by doInBackground. GetListServerSpeedtest fills server details into each
     * item, and the speedtest.net config sets the upload chunk size. For each item, a download
     * test against the server folder runs, then an upload test to its upload URL. Each is joined
     * before the next starts, so they never overlap. Rows, logs, the external copy and the uploads
     * follow the same layout as runSpeedtestOokla.
     */
    void runSpeedtest(List<ThongTinBaiDo> ttbdSpeedTests) {
        publishProgress(2, 0);
        Log.d("ping12313123123213", "do speedtest");

        // The config's RATIO selects an entry by position: RATIO 3 gives 131072. A RATIO outside 1
        // to 7 throws inside the per-server try, so that server gets rows with the value 1.
        List<Integer> lstChunkSizeUpload = new ArrayList<>();
        List<Integer> lstTestLength = new ArrayList<>();
        lstChunkSizeUpload.add(32768);
        lstChunkSizeUpload.add(65536);
        lstChunkSizeUpload.add(131072);
        lstChunkSizeUpload.add(262144);
        lstChunkSizeUpload.add(524288);
        lstChunkSizeUpload.add(1048576);
        lstChunkSizeUpload.add(7340032);

        lstTestLength.add(350);
        lstTestLength.add(500);
        lstTestLength.add(1000);
        lstTestLength.add(1500);

        // GetListServerSpeedtest changes the items it is given and returns the same list.
        // lstServer therefore holds the plan items, now carrying URL, NAME, SPONSOR and ID.
        List<ThongTinBaiDo> lstServer = GetListServerSpeedtest(ttbdSpeedTests);
        // A network read on the worker thread. A failed fetch gives an empty string, which
        // readConfigFromXML cannot parse, so it returns an Upload with no settings applied.
        String configXml = getConfig();
        Upload upload = readConfigFromXML(configXml);
        File dir = context.getFilesDir();
        // Same "speed" cleanup as runSpeedtestOokla.
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                if (file.getName().contains("speed"))
                    file.delete();
            }
        }
        List<String> lstFileName = new ArrayList<>();
        String dateForName = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());
        String nameSpeedCsv = "speed_" + dateForName + "_" + thietBi.getMATHIETBI() + ".csv";
        OutputStreamWriter oswSpeed = null;
        try {
            FileOutputStream fosSpeed = context.openFileOutput(nameSpeedCsv, Context.MODE_PRIVATE);
            oswSpeed = new OutputStreamWriter(fosSpeed);
            oswSpeed.write("LATITUDE" + "|" + "LONGITUDE" + "|" + "IDTINHTHANH" + "|" + "IDPHUONGXA" + "|" +
                    "IDLANDO" + "|" + "IDCHITIETBAIDO" + "|" + "IDLOAITHONGTIN" + "|" + "AVG" + "|" +
                    "FILEKETQUA" + "|" + "IDCHITIETLICHDO" + "|NETWORKSTATUS"
                    + "\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
        int n = 0;
        // An item with no matching server keeps the URL from the plan. A null URL throws in
        // replace, and the item gets rows of 1.
        for (ThongTinBaiDo ttbdDownload : lstServer) {
            // Checked before each server. After the wind-down the upload step below still runs
            // with the rows written so far.
            if (isCancelled()) {
                stopVoiceSequence();
                EndProgess();
                break;
            }
            publishProgress(2, (int) (n / (float) lstServer.size() * 100));
            n += 1;
            int networkstatus = checkNetworkStatus();

            double X = 0;
            double Y = 0;
            double download = 0;
            double uploadRate = 0;

            try {
                X = Double.parseDouble(MainActivity.measurement.getLatitude());
                Y = Double.parseDouble(MainActivity.measurement.getLongitude());
            } catch (Exception ex) {
                Log.d("ping12313123123213", ex.getMessage());
            }

            String dateForNameLog = new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());
            String displayTimeLog = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(Calendar.getInstance().getTime());
            String fileNameFileLog = ttbdDownload.getSPONSOR() + "_speedtest_" + dateForNameLog + ".txt";

            try {

                // Dropping "upload.php" turns the upload URL into its folder, so
                // .../speedtest/upload.php becomes .../speedtest/, which the download test uses as
                // its base.
                String urlS = ttbdDownload.getURL().replace("upload.php", "");
                //start upload downlaod
                HttpDownloadTest downloadTest = new HttpDownloadTest(urlS, context);
                HttpUploadTest uploadTest = new HttpUploadTest(ttbdDownload.getURL(), lstChunkSizeUpload.get(upload.getRATIO() - 1), 4);
                downloadTest.start();
                try {
                    downloadTest.join(); // Wait for downloadThread to finish

                    // n advances a second time per server, so download and upload each count as a
                    // step.
                    publishProgress(2, (int) ((float) n / (float) (lstServer.size() * 2) * 100));
                    n += 1;
                    // Execute uploadThread after downloadThread
                    uploadTest.start();
                    uploadTest.join(); // Wait for uploadThread to finish
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // An interrupted join is only logged, and the rates are read from whatever state
                // the tests hold at that point.
                download = downloadTest.getFinalDownloadRate();
                uploadRate = uploadTest.getFinalUploadRate();
                FileOutputStream outputStream = context.openFileOutput(fileNameFileLog, Context.MODE_PRIVATE);
                OutputStreamWriter osw = new OutputStreamWriter(outputStream);
                osw.write(displayTimeLog + "\n");
                osw.write("Hosted by " + ttbdDownload.getSPONSOR() + " (" + ttbdDownload.getNAME() + ") - " + "Server id " + ttbdDownload.getID() + "\n");
                osw.write("Download: " + download + " Mbit/s" + "\n");
                osw.write("Upload: " + uploadRate + " Mbit/s" + "\n");
                osw.close();

                String dateForFolder = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
                String pathFtp = "ftp://results.example/its/result/" + thietBi.getMATHIETBI()
                        + "/" + dateForFolder + "/speedtest/" + fileNameFileLog;

                String st1 = (X + "|" + Y + "|" + thietBi.getIDTINHTHANH() + "|" + "|" + ttbdDownload.getIDLANDO() + "|" +
                        ttbdDownload.getIDCHITIETBAIDO() + "|" + "3011" + "|" + download + "|" +
                        pathFtp + "|" + ttbdDownload.getIDCHITIETLICHDO() + "|" + networkstatus + "\n");
                oswSpeed.write(st1);

                String st12 = (X + "|" + Y + "|" + thietBi.getIDTINHTHANH() + "|" + "|" + ttbdDownload.getIDLANDO() + "|" +
                        ttbdDownload.getIDCHITIETBAIDO() + "|" + "3012" + "|" + uploadRate + "|" +
                        pathFtp + "|" + ttbdDownload.getIDCHITIETLICHDO() + "|" + networkstatus + "\n");
                oswSpeed.write(st12);

                lstFileName.add(fileNameFileLog);

            } catch (Exception ex) {
                Log.d("ping12313123123213speed", ex.getMessage());
                String dateForFolder = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
                String pathFtp = "ftp://results.example/its/result/" + thietBi.getMATHIETBI()
                        + "/" + dateForFolder + "/speedtest/" + fileNameFileLog;
                try {
                    String st11 = (X + "|" + Y + "|" + thietBi.getIDTINHTHANH() + "|" + "|" + ttbdDownload.getIDLANDO() + "|" +
                            ttbdDownload.getIDCHITIETBAIDO() + "|" + "3011" + "|" + 1 + "|" + pathFtp + "|" +
                            ttbdDownload.getIDCHITIETLICHDO() + "|" + networkstatus + "\n");
                    oswSpeed.write(st11);

                    String st12 = (X + "|" + Y + "|" + thietBi.getIDTINHTHANH() + "|" + "|" + ttbdDownload.getIDLANDO() + "|" +
                            ttbdDownload.getIDCHITIETBAIDO() + "|" + "3012" + "|" + 1 + "|" + pathFtp + "|" +
                            ttbdDownload.getIDCHITIETLICHDO() + "|" + networkstatus + "\n");
                    oswSpeed.write(st12);
                    lstFileName.add(fileNameFileLog);
                } catch (Exception ex1) {

                }
            }
        }

        publishProgress(2, (int) (n / (float) (lstServer.size() * 2) * 100));
        if (oswSpeed != null) {
            try {
                oswSpeed.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String path1 = Environment.getExternalStorageDirectory() + File.separator + "NetworkMonitorLOGs" + "/";
        try {
            InputStream in = context.openFileInput(nameSpeedCsv);
            String pathFile = path1 + nameSpeedCsv;
            OutputStream out = null;

            out = new FileOutputStream(pathFile);

            byte[] buff = new byte[1024];
            int read = 0;
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }

            if (in != null) {
                in.close();
            }
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //send speedtest
        Gson gson = new Gson();
        String dateForFolder = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
        String param2 = "data=/" + lstServer.get(0).getIDCOQUAN() + "_mobile/" + "&MATHIETBI=" + thietBi.getMATHIETBI() + "&ITS_KEY="
                + thietBi.getITS_KEY() + "&STR_IDLOAITHONGTIN=speed&LOGLANDO=" + logLanDo;
        String param4 = "data=/vnpt_" + lstServer.get(0).getMACOQUAN() + "/ftp/" + dateForFolder + "/ITSMOBILE/"
                + lstServer.get(0).getKYHIEU();

        try {

            List<String> fileStr = new ArrayList<>();
            fileStr.add(nameSpeedCsv);
            String resCallIN = HttpURLConnectionCallApi.multipartRequest("https://service.example:8085/Its/ConnectDeviceNew/UploadFileMobile", param2, fileStr,
                    "file", context, null, SharePref.read(Constants.API_TOKEN, ""));
            Log.d("ping12313123123213", resCallIN);
            // A success deletes both the external copy and the private CSV, while a reply without
            // success only shows failure. Logs are uploaded for any reply but "error". The listed
            // private logs are deleted when that upload does not return "error". An "error" reply
            // stores both requests as FileUpload rows.
            if (!resCallIN.equals("error")) {
                //update trang thai log file
                KetQuaDo ketQuaDo = gson.fromJson(resCallIN, new TypeToken<KetQuaDo>() {
                }.getType());
                if (ketQuaDo.isSuccess()) {
                    publishProgress(6, 1);
                    //xoa file
                    String path = Environment.getExternalStorageDirectory() + File.separator + "NetworkMonitorLOGs" + "/";
                    String pathFile = path + nameSpeedCsv;
                    File file = new File(pathFile);
                    file.delete();
                    context.deleteFile(nameSpeedCsv);
                } else {
                    publishProgress(6, 0);
                }

                //up filelog
                resCallIN = HttpURLConnectionCallApi.multipartRequest("https://service.example:8085/Its/ConnectDeviceNew/UploadFileLog", param4, lstFileName,
                        "file", context, null, SharePref.read(Constants.API_TOKEN, ""));
                if (!resCallIN.equals("error")) {
                    File dir1 = context.getFilesDir();

                    for (File file1 : dir1.listFiles()) {
                        if (file1.isFile()) {
                            if (lstFileName.contains(file1.getName())) {
                                Log.d("ping12313123123213", "delete file " + file1.getName());
                                file1.delete();
                            }
                        }
                    }
                }
            } else {
                publishProgress(6, 0);
                //luu file upload xuong database
                realm.beginTransaction();
                FileUpload fileUpload = realm.createObject(FileUpload.class);
                fileUpload.setFilefield("file");
                fileUpload.setFilename(new Gson().toJson(fileStr));
                fileUpload.setPost(param2);
                fileUpload.setPath(null);
                fileUpload.setUrl("https://service.example:8085/Its/ConnectDeviceNew/UploadFileMobile");
                realm.commitTransaction();

                realm.beginTransaction();
                FileUpload fileUpload2 = realm.createObject(FileUpload.class);
                fileUpload2.setFilefield("file");
                fileUpload2.setFilename(new Gson().toJson(lstFileName));
                fileUpload2.setPost(param4);
                fileUpload2.setUrl("https://service.example:8085/Its/ConnectDeviceNew/UploadFileLog");
                fileUpload2.setPath(null);
                realm.commitTransaction();
            }
            Log.d("ping12313123123213", resCallIN);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * For each item it queries the speedtest.net server search with the item's DOMAIN, limited to
     * 100 entries. It copies ID, NAME, SPONSOR and URL from the first server whose sponsor
     * contains the domain, or else from the first server. A non-numeric id is stored as 0, and a
     * null response leaves the item unchanged. A reply that is not a JSON server array makes Gson
     * throw out of this method. Items are changed in place and the same list is returned.
     */
    private List<ThongTinBaiDo> GetListServerSpeedtest(List<ThongTinBaiDo> ttbdSpeedTests) {
        SpeedTestHttpClient httpClient = new SpeedTestHttpClient();
        for (ThongTinBaiDo ttbd : ttbdSpeedTests) {
            List<OoklaServer> ooklaServers = new ArrayList<>();
            String response = httpClient.Get("https://www.speedtest.net/api/js/servers?engine=js&search=" + ttbd.getDOMAIN() + "&limit=100" + "&https_functional=true");
            if (response != null) {
                List<OoklaServer> ooklaTemps = new Gson().fromJson(response, new TypeToken<List<OoklaServer>>() {
                }.getType());
                ooklaServers.addAll(ooklaTemps);
            }

            if (ooklaServers.size() > 0) {
                String idServer = "";
                for (OoklaServer ooklaServer : ooklaServers) {
                    if (ooklaServer.sponsor.contains(ttbd.getDOMAIN())) {
                        idServer = ooklaServer.id;
                        try {
                            ttbd.setID(Integer.parseInt(ooklaServer.id));
                        } catch (Exception e) {
                            ttbd.setID(0);
                        }
                        ttbd.setNAME(ooklaServer.name);
                        ttbd.setSPONSOR(ooklaServer.sponsor);
                        ttbd.setURL(ooklaServer.url);
                        // Unlike runSpeedtestOokla, this break makes the first matching sponsor
                        // win.
                        break;
                    }

                }

                if (idServer.isEmpty()) {
                    try {
                        ttbd.setID(Integer.parseInt(ooklaServers.get(0).id));
                    } catch (Exception e) {
                        ttbd.setID(0);
                    }
                    ttbd.setNAME(ooklaServers.get(0).name);
                    ttbd.setSPONSOR(ooklaServers.get(0).sponsor);
                    ttbd.setURL(ooklaServers.get(0).url);
                }
            }
        }

        return ttbdSpeedTests;
    }


    /**
     * Fetches the static server list XML and joins its lines without separators. It returns "" if
     * any step throws.
     */
    public String getListServer() {
        String result = "";

        try {
            URL url = new URL("https://c.speedtest.net/speedtest-servers-static.php");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("content-type", "text/xml");

            //receive response as inputStream

            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            br.close();
            result = sb.toString();

            return result;

        } catch (Exception ex) {
            ex.getMessage();
        }
        return result;
    }

    /**
     * Updates plan items from a server-list XML. For each element under the root's first child
     * whose sponsor is in stringList, the first item whose trimmed DOMAIN the sponsor contains
     * takes that element's id, name, sponsor and url. A non-numeric id throws and ends the whole
     * parse, keeping the updates made so far.
     */
    private List<ThongTinBaiDo> readServerFromXML(String xml, List<String> stringList, List<ThongTinBaiDo> thongTinBaiDos) {
        try {
            Document document = ItsUtils.loadXMLFromString(xml);
            Element rootElement = document.getDocumentElement();
            // Assumes the root's first child is the node holding the server elements. If a text
            // node comes first, it has no children and nothing is updated.
            Node rootNode = rootElement.getFirstChild();
            NodeList items;
            items = rootNode.getChildNodes();
            for (int i = 0; i < items.getLength(); i++) {
                Node item = items.item(i);
                if (item instanceof Element) {
                    Element element = (Element) item;
                    String id = element.getAttribute("id");
                    String name = element.getAttribute("name");
                    String sponsor = element.getAttribute("sponsor");
                    String url = element.getAttribute("url");
                    int idInt = Integer.parseInt(id);

                    if (stringList.contains(sponsor)) {
                        // only the first matching entry is updated
                        for (ThongTinBaiDo ttbd : thongTinBaiDos) {
                            if (sponsor.contains(ttbd.getDOMAIN().trim())) {
                                Log.d("ping12313123123213check", id + "/" + name + "/" + sponsor + "/" + url);
                                ttbd.setID(idInt);
                                ttbd.setNAME(name);
                                ttbd.setSPONSOR(sponsor);
                                ttbd.setURL(url);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return thongTinBaiDos;
    }

    /**
     * Fetches the speedtest.net configuration XML the same way as getListServer, giving "" on any
     * failure.
     */
    private String getConfig() {
        String result = "";

        try {
            URL url = new URL("https://www.speedtest.net/speedtest-config.php");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("content-type", "text/xml");

            //receive response as inputStream

            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            br.close();
            result = sb.toString();

            return result;

        } catch (Exception ex) {
            ex.getMessage();
        }

        return result;
    }

    /**
     * Reads four attributes from one element of the config. The order matters: a missing attribute
     * returns "" from getAttribute, parseInt throws, and the fields after it stay unset while
     * earlier ones keep their values. For example, an empty ratio leaves MAXCHUNKCOUNT set and
     * RATIO, TESTLENGTH and THREADS unset.
     */
    private Upload readConfigFromXML(String xml) {
        Upload upload = new Upload();

        try {
            Document document = ItsUtils.loadXMLFromString(xml);
            Element rootElement = document.getDocumentElement();
            Element childIp = (Element) rootElement.getElementsByTagName("server-config").item(0);
            // Takes the eighth child node of the root by position. DOM counts text nodes as
            // children, so the position depends on the whitespace in the reply.
            Element element = (Element) rootElement.getChildNodes().item(7);

            String maxchunkcount = element.getAttribute("maxchunkcount");
            String ratio = element.getAttribute("ratio");
            String testlength = element.getAttribute("testlength");
            String threads = element.getAttribute("threads");

            upload.setMAXCHUNKCOUNT(Integer.parseInt(maxchunkcount));
            upload.setRATIO(Integer.parseInt(ratio));
            upload.setTESTLENGTH(Integer.parseInt(testlength));
            upload.setTHREADS(Integer.parseInt(threads));


        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return upload;
    }

    /**
     * DNS test. Each item's domain is queried with Dig against its SERVERDNS, or against the
     * device's DNS server when none is set, and each distinct server is pinged once for its delay.
     * Each item writes a 4001 row with the query time, the first answer address, the server and
     * its delay, plus a text log. The CSV is copied to external storage and uploaded, and the logs
     * follow for any reply but "error".
     */
    void runDns(List<ThongTinBaiDo> ttbds) {

        File dir = context.getFilesDir();
        // Removes every private file whose name contains "dns". That includes earlier dns_ CSVs
        // and <domain>_dns_ logs, and it is the only step here that removes the previous round's
        // private CSV.
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                if (file.getName().contains("dns"))
                    file.delete();
            }
        }


        DnsServersDetector dnsServerDetector = new DnsServersDetector(context);
        String[] dnsServers = dnsServerDetector.getServers();

        // the last IPv4 DNS server found is used as default
        String serverChk = "";
        // Worked example: servers IPv4 A, IPv6 B and IPv4 C give C. A name that fails to resolve
        // is skipped, and with no IPv4 server the value stays empty.
        for (String ip : dnsServers) {
            InetAddress address = null;
            try {
                address = InetAddress.getByName(ip);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            if (address != null) {
                if (address instanceof Inet4Address) {
                    serverChk = ip;
                }
            }
        }

        // Average delay per DNS server, filled once per server so that items sharing a server
        // reuse the first ping.
        HashMap<String, Object> mapDelayServerDns = new HashMap<>();

        List<String> lstFileName = new ArrayList<>();
        String dateForName = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());
        String nameDnsCsv = "dns_" + dateForName + "_" + thietBi.getMATHIETBI() + ".csv";
        OutputStreamWriter oswDns = null;
        try {
            FileOutputStream fosDns = context.openFileOutput(nameDnsCsv, Context.MODE_PRIVATE);
            oswDns = new OutputStreamWriter(fosDns);
            oswDns.write("LATITUDE" + "|" + "LONGITUDE" + "|" + "IDTINHTHANH" + "|" + "IDPHUONGXA" + "|" +
                    "IDLANDO" + "|" + "IDCHITIETBAIDO" + "|" + "IDLOAITHONGTIN" + "|" + "AVG" + "|" +
                    "FILEKETQUA" + "|" + "IP" + "|" + "IDCHITIETLICHDO" + "|IPSERVER|DELAY_SERVER|NETWORKSTATUS"
                    + "\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
        int n = 0;

        for (ThongTinBaiDo ttbd : ttbds) {

            // Checked before each item. After the wind-down the upload step below still runs with
            // the rows written so far.
            if (isCancelled()) {
                stopVoiceSequence();
                EndProgess();
                break;
            }
            publishProgress(3, (int) (n / (float) ttbds.size() * 100));
            n += 1;
            int networkstatus = checkNetworkStatus();
            KQDelay kq;
            // Only a null server is replaced; a non-null value, even an empty one, is kept as it
            // is.
            if (ttbd.getSERVERDNS() == null) {
                ttbd.setSERVERDNS(serverChk);
            }

            try {
                // Five items on one server cost one ping, and all five rows carry its delay.
                if (!mapDelayServerDns.containsKey(ttbd.getSERVERDNS())) {
                    kq = new Run_DoPing(ttbd, thietBi, null, ttbd.getSERVERDNS(), true).run();
                    mapDelayServerDns.put(ttbd.getSERVERDNS(), kq.getDelayAver());
                }

                Dig dig = new Dig();
                KQDNS kqdns = new KQDNS();
                try {
                    // "@server" and the domain are passed like dig's command-line arguments. An
                    // IOException leaves the fresh KQDNS built above, while any other exception
                    // skips the item.
                    kqdns = dig.main(new String[]{"@" + ttbd.getSERVERDNS(), ttbd.getDOMAIN()});
                } catch (IOException e) {

                    e.printStackTrace();
                }
                double X = 0;
                double Y = 0;
                // The query time is also stored back on the item.
                ttbd.setAVGDNS(kqdns.getDELAY());
                try {
                    X = Double.parseDouble(MainActivity.measurement.getLatitude());
                    Y = Double.parseDouble(MainActivity.measurement.getLongitude());
                } catch (Exception ex) {
                    Log.d("ping12313123123213", ex.getMessage());
                }

                String dateForNameLog = new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());
                String displayTimeLog = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(Calendar.getInstance().getTime());
                String fileNameFileLog = ttbd.getDOMAIN() + "_dns" + "_" + dateForNameLog + ".txt";


                FileOutputStream outputStream = context.openFileOutput(fileNameFileLog, Context.MODE_PRIVATE);
                OutputStreamWriter osw = new OutputStreamWriter(outputStream);
                Log.d("ping12313123123213", "domain: " + ttbd.getDOMAIN() + " " + ttbd.getSERVERDNS());
                osw.write(displayTimeLog + "\n");
                osw.write(kqdns.getRESPONSE() + "\n");
                osw.write(";; Query time: " + kqdns.getDELAY() + " msec" + "\n");
                osw.write(";; SERVER: " + ttbd.getSERVERDNS() + " - " + "Delay: " + mapDelayServerDns.get(ttbd.getSERVERDNS()));
                osw.close();
                lstFileName.add(fileNameFileLog);
                // Gives "0" when the response holds no answer line.
                String ip = getIpresponse(kqdns.getRESPONSE());
                String dateForFolder = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
                String pathFtp = "ftp://results.example/its/result/" + thietBi.getMATHIETBI()
                        + "/" + dateForFolder + "/dns/" + fileNameFileLog;
                // The columns follow the header: AVG holds the query time and IP the answer
                // address, followed by IPSERVER, DELAY_SERVER from the cache, and the network
                // status.
                String st11 = (X + "|" + Y + "|" + thietBi.getIDTINHTHANH() + "|" + "|" + ttbd.getIDLANDO() + "|" +
                        ttbd.getIDCHITIETBAIDO() + "|" + "4001" + "|" + kqdns.getDELAY() + "|" +
                        pathFtp + "|" + ip + "|" + ttbd.getIDCHITIETLICHDO() + "|" +
                        ttbd.getSERVERDNS() + "|" + mapDelayServerDns.get(ttbd.getSERVERDNS()) + "|"
                        + networkstatus + "\n");
                oswDns.write(st11);

            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }

        publishProgress(3, (int) (n / (float) ttbds.size() * 100));
        if (oswDns != null) {
            try {
                oswDns.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        String pathDns = Environment.getExternalStorageDirectory() + File.separator + "NetworkMonitorLOGs" + "/";
        try {
            InputStream in = context.openFileInput(nameDnsCsv);
            String pathFile = pathDns + nameDnsCsv;
            OutputStream out = null;

            out = new FileOutputStream(pathFile);

            byte[] buff = new byte[1024];
            int read = 0;
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }

            if (in != null) {
                in.close();
            }
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //send delay and result log
        String dateForFolder = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
        String param2 = "data=/" + ttbds.get(0).getIDCOQUAN() + "_mobile/" + "&MATHIETBI=" + thietBi.getMATHIETBI() + "&ITS_KEY="
                + thietBi.getITS_KEY() + "&STR_IDLOAITHONGTIN=dns" + "&LOGLANDO=" + logLanDo;
        String param4 = "data=/vnpt_" + ttbds.get(0).getMACOQUAN() + "/ftp/" + dateForFolder + "/ITSMOBILE/"
                + ttbds.get(0).getKYHIEU();

        try {
            List<String> fileStr = new ArrayList<>();
            fileStr.add(nameDnsCsv);
            String resCallIN = HttpURLConnectionCallApi.multipartRequest("https://service.example:8085/Its/ConnectDeviceNew/UploadFileMobile", param2, fileStr,
                    "file", context, null, SharePref.read(Constants.API_TOKEN, ""));
            Log.d("ping12313123123213", resCallIN);

            // A success shows DNS saved, uploads the logs and deletes the external copy. A reply
            // without success shows failure but still uploads the logs. For any reply but "error",
            // the listed private logs are then deleted whatever the log upload returned, and the
            // private CSV is kept. An "error" reply shows failure, stores nothing and keeps all
            // files.
            if (!resCallIN.equals("error")) {
                //update trang thai log file
                KetQuaDo ketQuaDo = new Gson().fromJson(resCallIN, new TypeToken<KetQuaDo>() {
                }.getType());
                if (ketQuaDo.isSuccess()) {
                    publishProgress(7, 1);
                    //up fielLog
                    resCallIN = HttpURLConnectionCallApi.multipartRequest("https://service.example:8085/Its/ConnectDeviceNew/UploadFileLog", param4, lstFileName,
                            "file", context, null, SharePref.read(Constants.API_TOKEN, ""));

                    String pathFile = pathDns + nameDnsCsv;
                    File file = new File(pathFile);
                    file.delete();

                } else {
                    publishProgress(7, 0);
                    //fileUpload file
                    resCallIN = HttpURLConnectionCallApi.multipartRequest("https://service.example:8085/Its/ConnectDeviceNew/UploadFileLog", param4, lstFileName,
                            "file", context, null, SharePref.read(Constants.API_TOKEN, ""));
                }

                File dir1 = context.getFilesDir();

                for (File file1 : dir1.listFiles()) {
                    if (file1.isFile()) {
                        if (lstFileName.contains(file1.getName())) {
                            Log.d("ping12313123123213", "delete file " + file1.getName());
                            file1.delete();
                        }
                    }
                }
                Log.d("ping12313123123213", resCallIN);
            } else {
                publishProgress(7, 0);
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Finds the line containing "ANSWERS:" and walks the following lines until one contains "IN A"
     * once whitespace runs are collapsed, then takes that line's last token; "host. 300 IN A
     * a.b.c.d" gives a.b.c.d. An AAAA line also contains "IN A", so it would yield an IPv6
     * address. Running past the last line throws, and the catch returns the value found so far. An
     * empty or null response gives "0".
     */
    private String getIpresponse(String IPResponse) {
        String answerIp = "0";
        try {
            if (!IPResponse.isEmpty()) {
                String[] strings = IPResponse.split("\n");
                for (int i = 0; i < strings.length; i++) {


                    if (strings[i].contains("ANSWERS:")) {
                        boolean status = false;
                        int stt = 1;
                        while (!status) {
                            String check = strings[i + stt];
                            check = check.replaceAll("\\s+", " ");
                            if (check.contains("IN A")) {
                                String[] lst2 = check.split(" ");
                                answerIp = lst2[lst2.length - 1];
                                status = true;
                                Log.d("ping12313123123213", "IP: " + answerIp);
                                break;
                            }

                            stt += 1;
                        }

                    }


                }
            }

        } catch (Exception ex) {
        }
        return answerIp;
    }

    /**
     * Sends the end-of-round status. It reopens Realm for the calling thread and logs how many
     * FileUpload rows exist. It then posts the device code, public IP, OS version and key, with
     * TRANGTHAIDO and TRANGTHAINGUON set to 1, to SaveIpPhienBanTrangThai. Errors from the post
     * are only logged.
     */
    private void KetThucDo() {
        try {
            // Realm instances are confined to the thread that opened them. onCancelled calls this
            // from a worker thread, so this reopens an instance for the calling thread. If opening
            // fails, the previous instance in the field is used.
            realm = Realm.getDefaultInstance();
        } catch (Exception e) {
        }

        // The count is only logged. This query sits outside the try, so a Realm failure here
        // leaves the method.
        RealmResults<FileUpload> ft = realm.where(FileUpload.class).findAll();
        if (ft.size() > 0) {
            Log.d("ping12313123123213", "So file loi: " + ft.size());
        }
        try {
            Log.d("ping12313123123213", "Đo xong");

            ThietBi thietBi = ThietBi.getThietBi(context);

            String Ip = MethodCommon.GetIpPublic();
            String versionRelease = MethodCommon.GetOsVersion();
            DMThietBi dm = new DMThietBi();
            dm.setMATHIETBI(thietBi.getMATHIETBI());
            dm.setIP(Ip);
            dm.setTRANGTHAIDO(1);
            dm.setTRANGTHAINGUON(1);
            dm.setPHIENBAN(versionRelease);
            dm.setITS_KEY(thietBi.getITS_KEY());

            String url = "https://service.example:8085/Its/ConnectDeviceNew/SaveIpPhienBanTrangThai";
            String data = new Gson().toJson(dm);
            HttpURLConnectionCallApi.callApi(url, data, "POST", SharePref.read(Constants.API_TOKEN, ""));

        } catch (Exception ex) {
            Log.d("ping12313123123213", "ERROR End");
        }
    }

    /**
     * Ends the current voice call and notifies InfoFragment. It sets the end-call flag; then on
     * API 28 and later it uses TelecomManager.endCall, and on older versions it calls endCall
     * through reflection on the object that TelephonyManager's getITelephony returns. A STOP_CALL
     * VoiceCallInfo is then broadcast. Any exception is swallowed, and the broadcast is skipped.
     */
    private void endACall() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            MainActivity.endCallFlag();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                if (telecomManager != null) {
                    // Without ANSWER_PHONE_CALLS the method returns here, so the call is left up
                    // and no broadcast is sent.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ANSWER_PHONE_CALLS) != android.content.pm.PackageManager.PERMISSION_GRANTED)
                        return;
                    telecomManager.endCall();
                }
            } else {
                Class c = Class.forName(telephonyManager.getClass().getName());
                Method m = c.getDeclaredMethod("getITelephony");
                m.setAccessible(true);
                Object telephonyService = m.invoke(telephonyManager); // Get the internal ITelephony object
                c = Class.forName(telephonyService.getClass().getName()); // Get its class
                m = c.getDeclaredMethod("endCall"); // Get the "endCall()" method from the ITelephony class
                Log.d("VOICE_CALL", "End a call");
                m.invoke(telephonyService); // Invoke it
            }
            //Intent chuẩn bị gửi cho InfoFragment
            Intent inFrag = new Intent();
            //Thiết lập action
            inFrag.setAction(InfoFragment.InfoFragmentReceiver_FLAG);
            //Thiết lập dữ liệu cần gửi (Name-value)
            Bundle outputBundle = new Bundle();
            // The event carries STOP_CALL, an empty second field, the start and end call flags as
            // text, and the current time. It is packed under callEventInfo in a bundle stored as
            // the DATA extra.
            VoiceCallInfo eventInfo = new VoiceCallInfo(VoiceCallInfo.STOP_CALL, "",
                    String.valueOf(MainActivity.isStartCallFlag()),
                    String.valueOf(MainActivity.isEndCallFlag()),
                    new Date(System.currentTimeMillis()));
            outputBundle.putSerializable("callEventInfo", eventInfo);
            inFrag.putExtra("DATA", outputBundle);
            context.sendBroadcast(inFrag);

        } catch (Exception e) {
        }
    }
}
