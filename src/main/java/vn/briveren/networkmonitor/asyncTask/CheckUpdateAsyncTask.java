/*
 * Sends one HTTP request, with an optional JSON body, on a background thread and passes the raw
 * response text to an IUpdateAppListener. onPreExecute shows a progress dialog and initialises
 * SharePref, so the background read of the stored token works. onPostExecute dismisses the dialog
 * after the listener runs.
 */
package vn.briveren.networkmonitor.asyncTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import vn.briveren.networkmonitor.Interface.IUpdateAppListener;
import vn.briveren.networkmonitor.R;
import vn.briveren.networkmonitor.utils.Constants;
import vn.briveren.networkmonitor.utils.SharePref;

public class CheckUpdateAsyncTask extends AsyncTask<Object, Integer, String> {
    private ProgressDialog dialog;
    private IUpdateAppListener listener;
    private String result;
    private Activity activity;

    public CheckUpdateAsyncTask(Activity activity) {
        dialog = new ProgressDialog(activity);
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Object... objects) {
        try {
            // Positional arguments: 0 listener, 1 URL, 2 JSON body, 3 HTTP method.
            listener = (IUpdateAppListener) objects[0];
            String url = (String) objects[1];
            String method = (String) objects[3];
            String json = (String) objects[2];

            URL caller = new URL(url);
            Log.d("ping12313123123213", "url:" + url);
            Log.d("ping12313123123213", "param:" + json);
            HttpURLConnection connection = (HttpURLConnection) caller.openConnection();
            connection.setRequestMethod(method);
            String token = SharePref.read(Constants.API_TOKEN, "");
            connection.setRequestProperty("content-type", "application/json");
            // The token is attached only when one is stored, and it is sent as the whole
            // Authorization value.
            if (!token.isEmpty()) {
                connection.setRequestProperty("Authorization", token);
            }
            if (json != null && !json.isEmpty()) {
                connection.setDoOutput(true);

                DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                dos.write(json.getBytes(StandardCharsets.UTF_8));
                dos.flush();
                dos.close();
            }
            // A status of 400 or more makes getInputStream throw. readLine strips line breaks, so
            // a body made of the lines "a" and "b" arrives as "ab".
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
            // The returned message is discarded. On failure result stays null, and onPostExecute
            // passes that null to the listener unchanged, so the listener has to accept null.
            return ex.getMessage();
        }
    }

    @Override
    protected void onPreExecute() {
        dialog.setMessage(activity.getString(R.string.Dang_kiem_tra_phien_ban));
        dialog.show();
        SharePref.init(activity);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(String s) {
        listener.iUpdateAppCheckListener(result);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
