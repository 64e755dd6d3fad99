/*
 * Fetches a response body over HTTP in the background and gives it to an IGetBaiDoListener, with a
 * progress dialog showing meanwhile. Unlike the other request tasks, it sends no Authorization
 * header and does not use SharePref.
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

import vn.briveren.networkmonitor.Interface.IGetBaiDoListener;

public class GetBaiDoAsyncTask extends AsyncTask<Object, Integer, String> {
    private ProgressDialog dialog;
    private IGetBaiDoListener listener;
    private String result;

    public GetBaiDoAsyncTask(Activity activity) {
        dialog = new ProgressDialog(activity);
    }

    @Override
    protected String doInBackground(Object... objects) {
        // Reset to an empty string first, so after any failure the listener and the log below
        // receive "" instead of null.
        result = "";
        try {
            // Positional arguments: 0 listener, 1 URL, 2 JSON body, 3 HTTP method.
            listener = (IGetBaiDoListener) objects[0];
            String url = (String) objects[1];
            String method = (String) objects[3];
            String json = (String) objects[2];

            URL caller = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) caller.openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("content-type", "application/json");

            // A null or empty body skips the output stream; otherwise the body is written as
            // UTF-8.
            if (json != null && !json.isEmpty()) {
                connection.setDoOutput(true);

                DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                dos.write(json.getBytes(StandardCharsets.UTF_8));
                dos.flush();
                dos.close();
            }
            // A status of 400 or more makes this throw into the catch. Lines are appended without
            // newlines.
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
            return ex.getMessage();
        }
    }

    @Override
    protected void onPreExecute() {
        dialog.setMessage("Đang lấy chi tiết bài đo");
        dialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(String s) {
        Log.d("ping12313123123213check", result);
        // The listener gets either the full joined body or "", never the exception message
        // returned by doInBackground.
        listener.iGetBaiDoListener(result);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
