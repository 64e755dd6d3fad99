/*
 * Uploads one log file to the server as a multipart request, with form fields taken from the
 * device record given to the constructor and from the execute arguments. onPreExecute initialises
 * SharePref so that doInBackground can send the stored token. execute takes four arguments in
 * order: the File, the log string, the type-id string and an Integer route id.
 */
package vn.briveren.networkmonitor.asyncTask;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import vn.briveren.networkmonitor.Common.HttpURLConnectionCallApi;
import vn.briveren.networkmonitor.Models.ThietBi;
import vn.briveren.networkmonitor.utils.Constants;
import vn.briveren.networkmonitor.utils.SharePref;

public class UplodFileLogAsyncTask extends AsyncTask<Object, Integer, String> {
    private final Activity activity;
    private ThietBi thietBi;

    public UplodFileLogAsyncTask(final Activity activity, ThietBi thietBi) {
        this.activity = activity;
        this.thietBi = thietBi;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        SharePref.init(activity);
    }

    @Override
    protected String doInBackground(Object... objects) {
        File fileSent = (File)objects[0];
        String loglando = (String)objects[1];
        String string_id_loaithongtin = (String)objects[2];
        // A route id that is not an Integer throws ClassCastException, and nothing catches it.
        int IDROUTE = (int)objects[3];
        // Values are concatenated without URL encoding; for example, an IDCOQUAN of 5 gives a body
        // starting with data=/5_mobile/&MATHIETBI=.
        String postdata = "data=" + "/" + thietBi.getIDCOQUAN() + "_mobile/" +
                "&MATHIETBI=" + thietBi.getMATHIETBI() +
                "&ITS_KEY=" + thietBi.getITS_KEY() +
                "&STR_IDLOAITHONGTIN=" + string_id_loaithongtin + "&LOGLANDO=" + loglando +
                "&IDTINHTHANH=" + thietBi.getIDTINHTHANH() +
                "&IDROUTE=" + IDROUTE;
        String fileName = fileSent.getName();
        String filePath = fileSent.getPath();
        Log.d("ping12313123123213", filePath);
        List<String> uploadFileNames = new ArrayList<>();
        // The list holds just the one file name, matched with the single file path passed below.
        uploadFileNames.add(fileName);
        String response = "";
              String url = "https://monitor-api.example:8085/Its/ConnectDeviceNew/UploadFileMobile";
        Log.d("ping12313123123213", "url:" + url);
        // The device key is left out of the log.
        Log.d("ping12313123123213", "post:" + postdata.replace("&ITS_KEY=" + thietBi.getITS_KEY(), ""));
        Log.d("ping12313123123213", "Đang upload");
        try {
            // Any exception leaves response as the empty string, and that is what the method
            // returns.
            response = HttpURLConnectionCallApi.multipartRequest(
                    url, postdata, uploadFileNames, "txt",
                    activity, filePath, SharePref.read(Constants.API_TOKEN, "")
            );
            Log.d("ping12313123123213", response);
        } catch (Exception e) {
            Log.d("ping12313123123213", "error");
            e.printStackTrace();
        }
        // onProgressUpdate is empty and onPostExecute is not overridden, so neither this value nor
        // the returned response is used inside this class.
        publishProgress(0);
        return response;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }
}
