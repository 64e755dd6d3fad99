/*
 * Uploads one log file as a multipart POST to a fixed endpoint. The form data is built from the
 * device record, the caller's log text and an info-type id. The execute arguments are the
 * listener, the File, the log text and the info-type string, in that order. The progress dialog
 * shown in onPreExecute is dismissed after the listener receives the response.
 */
package vn.briveren.networkmonitor.asyncTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import vn.briveren.networkmonitor.Common.HttpURLConnectionCallApi;
import vn.briveren.networkmonitor.Interface.ISendFileLogListener;
import vn.briveren.networkmonitor.Models.ThietBi;
import vn.briveren.networkmonitor.utils.Constants;
import vn.briveren.networkmonitor.utils.SharePref;

public class SendFileLogAsyncTask extends AsyncTask<Object, Integer, String> {
    Activity activity;
    private ThietBi thietBi;
    private ProgressDialog dialog;
    private ISendFileLogListener listener;
    private String result = "";

    public SendFileLogAsyncTask(Activity activity, ThietBi thietBi) {
        this.activity = activity;
        dialog = new ProgressDialog(activity);
        this.thietBi = thietBi;
    }

    @Override
    protected void onPreExecute() {
        dialog.setMessage("Đang upload LOG");
        dialog.show();
        SharePref.init(activity);
    }

    @Override
    protected void onPostExecute(String s) {
        Log.d("ping12313123123213check", result);
        listener.iSendFileLogListener(result);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected String doInBackground(Object... params) {
        listener = (ISendFileLogListener) params[0];
        File file = (File) params[1];
        String logLDG = (String) params[2];
        String STR_IDLOAITHONGTIN = (String) params[3];
        // Values are joined as given into key=value pairs. For example, an IDCOQUAN of 12 gives
        // "data=/12_mobile/", and LOGLANDO carries logLDG as passed in.
        String postData = "data="
                + "/" + thietBi.getIDCOQUAN() + "_mobile/" + "&MATHIETBI=" + thietBi.getMATHIETBI()
                + "&ITS_KEY=" + thietBi.getITS_KEY() + "&STR_IDLOAITHONGTIN=" + STR_IDLOAITHONGTIN
                + "&LOGLANDO=" + logLDG + "&IDTINHTHANH=" + thietBi.getIDTINHTHANH();
        // Only the bare name goes into the names list. The full path is passed separately, with
        // "txt" as the file field.
        String file_name = file.getName();
        String file_path = file.getPath();
        Log.d("ping12313123123213", file_path);
        List<String> uploadFileNames = new ArrayList<String>();
        uploadFileNames.add(file_name);
        String response = "";
        try {
            // If the request throws, response stays "", so the listener receives an empty string.
            response = HttpURLConnectionCallApi.multipartRequest("https://api.example:8085/Its/ConnectDeviceNew/UploadFileMobile", postData, uploadFileNames, "txt", activity, file_path, SharePref.read(Constants.API_TOKEN, ""));
            Log.d("ping12313123123213", response);
        } catch (Exception e) {
            Log.d("ping12313123123213", "error");
            e.printStackTrace();
        }
        result = response;
        return response;
    }
}
