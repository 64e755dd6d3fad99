/*
 * Fetches a text response from a URL and method supplied by the caller, in the background, and
 * hands it to an IGetConfigListener. A progress dialog shows until then.
 */
package vn.briveren.networkmonitor.asyncTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import vn.briveren.networkmonitor.Interface.IGetConfigListener;

public class GetServerConfigAsyncTask extends AsyncTask<Object, Integer, String> {
    private ProgressDialog dialog;
    private IGetConfigListener listener;
    private String result;

    public GetServerConfigAsyncTask(Activity activity) {
        dialog = new ProgressDialog(activity);
    }

    @Override
    protected String doInBackground(Object... objects) {
        try {
            // Here the layout is 0 listener, 1 URL, 2 HTTP method, with no body slot, unlike the
            // four-argument request tasks.
            listener = (IGetConfigListener) objects[0];
            String url = (String) objects[1];
            String method = (String) objects[2];

            URL caller = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) caller.openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("content-type", "text/xml");

            // Response lines are joined without separators. A status of 400 or more throws into
            // the catch.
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
            // On failure result stays null, and that null, not this message, reaches the listener.
            return ex.getMessage();
        }
    }

    @Override
    protected void onPreExecute() {
        dialog.setMessage("Đang lấy thông tin config từ speedtest.net");
        dialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(String s) {
        // The listener runs before the dialog is dismissed, so a listener that throws leaves the
        // dialog showing.
        listener.iGetConfig(result);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
