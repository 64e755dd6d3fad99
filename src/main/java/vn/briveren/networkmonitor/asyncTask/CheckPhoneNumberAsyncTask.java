/*
 * Performs one HTTP request, with an optional JSON body, off the UI thread and passes the response
 * text to an ICheckPhoneNumberListener. onPreExecute shows a progress dialog and initialises
 * SharePref. doInBackground reads the stored token, sends the request and reads the body.
 * onPostExecute either calls the listener or shows a failure toast, then dismisses the dialog.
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

import vn.briveren.networkmonitor.Interface.ICheckPhoneNumberListener;
import vn.briveren.networkmonitor.R;
import vn.briveren.networkmonitor.utils.Constants;
import vn.briveren.networkmonitor.utils.SharePref;

public class CheckPhoneNumberAsyncTask extends AsyncTask<Object, Integer, String> {
    private ProgressDialog dialog;
    private ICheckPhoneNumberListener listener;
    private String result;
    private Activity activity;

    public CheckPhoneNumberAsyncTask(Activity activity) {
        dialog = new ProgressDialog(activity);
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Object... objects) {
        try {
            // Arguments are positional: 0 listener, 1 URL, 2 JSON body, 3 HTTP method. A wrong
            // type or too short an array throws into the catch and leaves result null.
            listener = (ICheckPhoneNumberListener) objects[0];
            String url = (String) objects[1];
            String method = (String) objects[3];
            String json = (String) objects[2];

            // SharePref was initialised in onPreExecute, which runs first. An empty token means no
            // Authorization header is sent, and a stored token is sent as the raw header value
            // with no scheme prefix.
            String token = SharePref.read(Constants.API_TOKEN, "");
            URL caller = new URL(url);
            Log.d("ping12313123123213", "url:" + url);
            Log.d("ping12313123123213", "param:" + json);
            HttpURLConnection connection = (HttpURLConnection) caller.openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("content-type", "application/json");
            if (!token.isEmpty()) {
                connection.setRequestProperty("Authorization", token);
            }
            // With no body, no output stream is opened and only the headers go out.
            if (json != null && !json.isEmpty()) {
                connection.setDoOutput(true);

                DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                dos.write(json.getBytes(StandardCharsets.UTF_8));
                dos.flush();
                dos.close();
            }
            // getInputStream throws for a status of 400 or more, which sends error responses to
            // the catch. readLine drops line terminators, so the lines "{" and "}" come back as
            // "{}".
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
            // The returned message is not what the listener sees. The field result is set only
            // after a full read, and onPostExecute calls the listener only then.
            return ex.getMessage();
        }
    }

    @Override
    protected void onPreExecute() {
        dialog.setMessage(activity.getString(R.string.dang_kiem_tra_so_thue_bao));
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
            listener.iCheckPhoneNumberListener(result);
        } else {
            Toast.makeText(activity, "Kiểm tra số thuê bao thất bại!", Toast.LENGTH_LONG).show();
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
