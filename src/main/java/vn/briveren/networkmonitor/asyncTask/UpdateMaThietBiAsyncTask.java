/*
 * Sends one HTTP request with an optional UTF-8 body and the saved token, collects the response
 * text, and passes it with a caller tag to a listener on the UI thread. A progress dialog is shown
 * in onPreExecute, which also initialises SharePref, and it is dismissed in onPostExecute after
 * the listener has been called. execute takes five arguments in a fixed order: listener, URL,
 * body, method, flag.
 */
package vn.briveren.networkmonitor.asyncTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import vn.briveren.networkmonitor.Interface.IUpdateListener;
import vn.briveren.networkmonitor.utils.Constants;
import vn.briveren.networkmonitor.utils.SharePref;

public class UpdateMaThietBiAsyncTask extends AsyncTask<Object, Integer, String> {
    private ProgressDialog dialog;
    private String result;
    private Activity activity;
    private String flag;
    private IUpdateListener listener;

    public UpdateMaThietBiAsyncTask(Activity activity) {
        dialog = new ProgressDialog(activity);
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Object... objects) {
        try {
            // The body is read from index 2 and the method from index 3, so callers must follow
            // that order.
            listener = (IUpdateListener)objects[0];
            String urlPath = (String) objects[1];
            String method = (String) objects[3];
            String postData = (String) objects[2];
            flag = (String) objects[4];
            URL url = new URL(urlPath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(method);
            conn.setRequestProperty("content-type", "application/json");
            String token = SharePref.read(Constants.API_TOKEN, "");
            // The Authorization header is sent only when a token is stored, and its value is the
            // raw stored string.
            if (!token.isEmpty()) {
                conn.setRequestProperty("Authorization", token);
            }
            // postData is sent as UTF-8.
            if (postData != null && !postData.isEmpty()) {
                conn.setDoOutput(true);
                DataOutputStream db = new DataOutputStream(conn.getOutputStream());
                db.write(postData.getBytes(StandardCharsets.UTF_8));
                db.flush();
                db.close();
            }

            // A non-2xx status makes getInputStream throw, and the catch turns that into the
            // returned message.
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();

            // readLine strips line breaks, so a multi-line body arrives joined into a single line.
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();
            result = response.toString();
            return response.toString();
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    @Override
    protected void onPreExecute() {
        dialog.setMessage("Đang cập nhật trạng thái đo kiểm vui lòng chờ");
        dialog.show();
        SharePref.init(activity);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(String s) {
        // The listener gets the result field rather than s; after an exception that field keeps
        // its earlier value, which is null on a first run.
        listener.iUpdateListenerCheckListener(result, flag);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
