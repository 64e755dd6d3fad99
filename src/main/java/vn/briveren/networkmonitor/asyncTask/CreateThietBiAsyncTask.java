/*
 * Sends one HTTP request, normally with a JSON body, in the background and hands the response text
 * to an ICreateListener. onPreExecute shows a progress dialog and initialises SharePref before
 * doInBackground reads the stored token. onPostExecute either calls the listener with the full
 * response or shows a failure toast, then dismisses the dialog.
 */
package vn.briveren.networkmonitor.asyncTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import vn.briveren.networkmonitor.Interface.ICreateListener;
import vn.briveren.networkmonitor.R;
import vn.briveren.networkmonitor.utils.Constants;
import vn.briveren.networkmonitor.utils.SharePref;

public class CreateThietBiAsyncTask extends AsyncTask<Object, Integer, String> {
    private ProgressDialog dialog;
    private ICreateListener listener;
    private String result;
    private Activity activity;

    public CreateThietBiAsyncTask(Activity activity) {
        dialog = new ProgressDialog(activity);
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Object... objects) {
        try {
            // The array order is 0 listener, 1 URL, 2 JSON body, 3 HTTP method. Any cast or index
            // failure jumps to the catch with result still null.
            listener = (ICreateListener) objects[0];
            String url = (String) objects[1];
            String method = (String) objects[3];
            String json = (String) objects[2];

            URL caller = new URL(url);
            Log.d("ping12313123123213", "url:" + url);
            Log.d("ping12313123123213", "param:" + json);
            HttpURLConnection connection = (HttpURLConnection) caller.openConnection();
            connection.setRequestMethod(method);
            // The token is read on the background thread. This relies on the SharePref.init call
            // in onPreExecute having already run on the UI thread.
            String token = SharePref.read(Constants.API_TOKEN, "");
            connection.setRequestProperty("content-type", "application/json");
            if (!token.isEmpty()) {
                connection.setRequestProperty("Authorization", token);
            }
            // Only a non-empty body turns on output. The bytes are UTF-8, and the stream is closed
            // before the response is read.
            if (json != null && !json.isEmpty()) {
                connection.setDoOutput(true);

                DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                dos.write(json.getBytes(StandardCharsets.UTF_8));
                dos.flush();
                dos.close();
            }
            // Error statuses of 400 or more throw here. Lines are joined without separators, so a
            // two-line reply "x" then "y" becomes "xy".
            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            result = sb.toString();
            return sb.toString();
        } catch (Exception ex) {
            // The message returned here is ignored by onPostExecute. The listener gets result,
            // which is set only when reading completes, and is called only then.
            return ex.getMessage();
        }
    }

    @Override
    protected void onPreExecute() {
        dialog.setMessage(activity.getString(R.string.dang_tao_thiet_bi));
        dialog.show();
        SharePref.init(activity);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(String s) {
        // The listener parses result as the device record, so a failed request is shown here.
        if (result != null) {
            listener.iCreateListenerCheckListener(result);
        } else {
            Toast.makeText(activity, "Tạo thiết bị thất bại!", Toast.LENGTH_LONG).show();
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
