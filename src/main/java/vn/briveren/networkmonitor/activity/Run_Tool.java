/*
 * Runs one measurement cycle for this device in the background and reports the result in a
 * TextView. doInBackground reads the device code, key and province id from the "ItsPreferences"
 * preferences, creates today's FTP folder and requests the list of measurement tasks. On success
 * it posts a DMThietBi status with TRANGTHAIDO 0, creates a folder for each distinct task symbol,
 * dispatches each symbol once, and then posts a status with TRANGTHAIDO 1. onPostExecute hides the
 * progress bar and shows either a fixed message or the failed response text.
 */
package vn.briveren.networkmonitor.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import vn.briveren.networkmonitor.Common.FTPServer;
import vn.briveren.networkmonitor.Common.HttpURLConnectionCallApi;
import vn.briveren.networkmonitor.Common.MethodCommon;
import vn.briveren.networkmonitor.Controllers.Call_dkmip_delaytool;
import vn.briveren.networkmonitor.Models.DMThietBi;
import vn.briveren.networkmonitor.Models.ThietBi;
import vn.briveren.networkmonitor.Models.ThongTinBaiDo;
import vn.briveren.networkmonitor.utils.Constants;
import vn.briveren.networkmonitor.utils.SharePref;

public class Run_Tool extends AsyncTask {
    private TextView txtView;
    private ProgressBar proBar;
    private SharedPreferences settings = null;
    /**
     * Set in doInBackground and read in onPostExecute, which runs after it on the UI thread.
     */
    private boolean success = true;
    private String mess;
    /**
     * These weak references do not keep the context or views alive while the task runs; get()
     * returns null once they have been collected.
     */
    private WeakReference<TextView> textViewRef;
    private WeakReference<ProgressBar> progressBarRef;
    private WeakReference<Context> contextRef;
    public Run_Tool( Context context, TextView textView, ProgressBar progressBar) {
        contextRef = new WeakReference<Context>(context);
        textViewRef = new WeakReference<TextView>(textView);
        progressBarRef = new WeakReference<ProgressBar>(progressBar);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The views are dereferenced once here and held in strong fields until onPostExecute uses
        // them.
        txtView =  textViewRef.get();
        proBar =  progressBarRef.get();
        Context context = contextRef.get();
        settings = context.getApplicationContext().getSharedPreferences("ItsPreferences", Context.MODE_PRIVATE);
        Calendar c = Calendar.getInstance();
        // Produces an eight-digit day-month-year folder name. Both FTP folder calls receive this
        // same value, so they agree on the folder.
        SimpleDateFormat df = new SimpleDateFormat("ddMMyyyy");
        String formattedDate = df.format(c.getTime());
        String MATHIETBI = settings.getString("MATHIETBI", "");

        String ITSKEY_ = settings.getString("ITSKEY", "");
        String idtt = settings.getString("IDTINHTHANH", "");
        // An empty IDTINHTHANH leaves idTinhThanh at 0, while non-numeric text makes parseInt
        // throw.
        int idTinhThanh = 0;
        if (!idtt.isEmpty()) {
            idTinhThanh = Integer.parseInt(idtt);
        }
        //Tạo folder theo ngày
        FTPServer.CreateFolder(MATHIETBI, formattedDate);
        Gson gson = new Gson();
        ThietBi thietBi = new ThietBi();
        thietBi.setMATHIETBI(MATHIETBI);
        thietBi.setITS_KEY(ITSKEY_);
        String url = "";
        // The request body holds MATHIETBI and ITS_KEY, and every callApi call in this method
        // sends the stored API token.
        String data = gson.toJson(thietBi);
        String strThongTinBaiDo = HttpURLConnectionCallApi.callApi(url, data, "POST", SharePref.read(Constants.API_TOKEN, ""));
        // An empty reply (callApi's failure value) or any response containing "ERROR" counts as
        // failure and is later shown verbatim in the TextView.
        if (strThongTinBaiDo.isEmpty() || strThongTinBaiDo.contains("ERROR")) {
            success = false;
            mess = strThongTinBaiDo;
        } else {
            // The TypeToken preserves the generic element type, so Gson builds ThongTinBaiDo
            // objects instead of maps.
            Type listType = new TypeToken<List<ThongTinBaiDo>>() {}.getType();
            List<ThongTinBaiDo> lstThongTinBaiDo = gson.fromJson(strThongTinBaiDo, listType);
            String IP_PUBLIC = MethodCommon.GetIpPublic();
            String VersionName = MethodCommon.GetOsVersion();

            //Bat dau goi api bao thiet bi dang ket noi
            DMThietBi dmThietBi = new DMThietBi();
            dmThietBi.setMATHIETBI(MATHIETBI);
            dmThietBi.setIP(IP_PUBLIC);
            // Status 0 here and status 1 after the loop bracket the task run; TRANGTHAINGUON is 1
            // in both posts.
            dmThietBi.setTRANGTHAIDO(0);
            dmThietBi.setTRANGTHAINGUON(1);
            dmThietBi.setPHIENBAN(VersionName);
            dmThietBi.setITS_KEY(ITSKEY_);
            data = gson.toJson(dmThietBi);
            String strThietBi = HttpURLConnectionCallApi.callApi(url, data, "POST", SharePref.read(Constants.API_TOKEN, ""));
            // This reply is only printed and does not affect success or whether the run continues.
            System.out.println(strThietBi);
            //Tao folder bai_do trong thu muc ngay hien hanh
            List<String> listKyHieu = new ArrayList<>();
            // Collects each KYHIEU once, in first-seen order; for example, tasks "dns",
            // "delayicmp", "dns" give the list "dns", "delayicmp".
            for (int i = 0; i < lstThongTinBaiDo.size(); i++) {
                if (!listKyHieu.contains(lstThongTinBaiDo.get(i).getKYHIEU())) {
                    listKyHieu.add(lstThongTinBaiDo.get(i).getKYHIEU());
                }
            }
            // A folder is created for every distinct symbol, including the symbols that the switch
            // below only logs.
            FTPServer.CreateFolderBaiDo(MATHIETBI, formattedDate, listKyHieu);

            //Bat dau do: lặp qua từng kí hiệu bài đo
            for (String item : listKyHieu) {
                switch (item) {
                    case "speedtest":
                        Log.d("ping12313123123213", "you selected SPEEDTEST");
                        break;
                    case "httpcheck":
                        Log.d("ping12313123123213", "you selected HTTPCHECK");
                        break;
                    case "iperf":
                        Log.d("ping12313123123213", "you selected IPERF");
                        break;
                    case "dns":
                        Log.d("ping12313123123213", "you selected DNS");
                        break;
                    case "delaytcp":
                        Log.d("ping12313123123213", "you selected TCPPING");
                        break;
                    case "delayicmp":
                        Log.d("ping12313123123213", "you selected PING");
                        // The whole task list is passed along with the symbol. Exceptions are
                        // printed here, so the remaining symbols and the final status post still
                        // run.
                        try {

                            Call_dkmip_delaytool.Call_delaytool(lstThongTinBaiDo, MATHIETBI, formattedDate, ITSKEY_, IP_PUBLIC, "delayicmp", context , idTinhThanh);
                        }catch(Exception e){
                            System.out.println(e.getMessage());
                        }
                        break;
                    case "delaytwamp":
                        Log.d("ping12313123123213", "you selected DELAYTWAMP");
                        break;
                    case "bandwidth":
                        Log.d("ping12313123123213", "you selected BANDWIDTH");
                        break;
                    case "tracert":
                        Log.d("ping12313123123213", "you selected TRACERT");
                        break;
                    case "bd-1705":
                        Log.d("ping12313123123213", "you selected bd 1705");
                        break;
                    default:
                        Log.d("ping12313123123213", "Signal number " + item + " is not processed");
                        break;
                }
            }

            dmThietBi = new DMThietBi();
            dmThietBi.setMATHIETBI(MATHIETBI);
            dmThietBi.setIP(IP_PUBLIC);
            dmThietBi.setTRANGTHAIDO(1);
            dmThietBi.setTRANGTHAINGUON(1);
            dmThietBi.setPHIENBAN(VersionName);
            dmThietBi.setITS_KEY(ITSKEY_);
            data = gson.toJson(dmThietBi);
            // This final post runs even if a task threw, because task exceptions are caught inside
            // the loop.
            String result = HttpURLConnectionCallApi.callApi(url, data, "POST", SharePref.read(Constants.API_TOKEN, ""));
            Log.d("ping12313123123213",result);

            success = true;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object object) {
        // Runs on the UI thread after doInBackground. On failure, mess holds the raw response,
        // which may be empty.
        proBar.setVisibility(View.INVISIBLE);
        if (success) {
            txtView.setText("Thiết bị đo xong!!!");
        } else {
            txtView.setText(mess);

        }
    }



}
