/*
 * Re-sends stored uploads one after another as multipart requests. Each request uses that upload's
 * own URL, post data, file field and path, with file names decoded from a JSON string array. A
 * progress dialog covers the work, and the listener passed as execute's first argument gets the
 * last response, or an exception message, in onPostExecute.
 */
package vn.briveren.networkmonitor.asyncTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import vn.briveren.networkmonitor.Common.HttpURLConnectionCallApi;
import vn.briveren.networkmonitor.Interface.ISendCSVDelayListener;
import vn.briveren.networkmonitor.Models.FileUpload;
import vn.briveren.networkmonitor.Models.ThietBi;
import vn.briveren.networkmonitor.utils.Constants;
import vn.briveren.networkmonitor.utils.SharePref;

public class ReUploadAsyncTask extends AsyncTask<Object, Integer, String> {
    Activity activity;
    private ThietBi thietBi;
    private ProgressDialog dialog;
    private ISendCSVDelayListener listener;
    List<FileUpload> fileUploads;
    private String result = "";

    public ReUploadAsyncTask(Activity activity, ThietBi thietBi, List<FileUpload> fileUploads) {
        this.activity = activity;
        dialog = new ProgressDialog(activity);
        this.thietBi = thietBi;
        this.fileUploads = fileUploads;
    }

    @Override
    protected String doInBackground(Object... params) {
        try {
            // The cast sits inside the try block. On any exception, result becomes the exception
            // message and the remaining uploads are skipped.
            listener = (ISendCSVDelayListener) params[0];
            result = "";
            String response = "";
            for (FileUpload fu : fileUploads) {
                Type type = new TypeToken<List<String>>() {
                }.getType();
                // The stored filename is a JSON array; for example, ["a.csv","b.csv"] yields two
                // names for one request.
                List<String> fileNames = new Gson().fromJson(fu.getFilename(), type);
                response = HttpURLConnectionCallApi.multipartRequest(fu.getUrl(), fu.getPost(), fileNames, fu.getFilefield(), activity, fu.getPath(),SharePref.read(Constants.API_TOKEN,""));
                Log.d("upload123123123", response);
            }
            // Only the last response is kept, and earlier ones are only logged. An empty upload
            // list gives "".
            result = response;
            return response;
        } catch (Exception ex) {
            result = ex.getMessage();
            return ex.getMessage();
        }

    }

    @Override
    protected void onPreExecute() {
        dialog.setMessage("Đang upload LOG CSV");
        dialog.show();
        // Must run before doInBackground, which reads the API token through SharePref.
        SharePref.init(activity);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(String s) {
        Log.d("ping12313123123213check", result);
        // result always equals the value returned by doInBackground, so it matches s.
        listener.iSendCSVDelayListener(result);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
