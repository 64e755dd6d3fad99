/*
 * Downloads the static server list from speedtest.net in the background and passes the text to an
 * IGetServerListener. A progress dialog stays up until the listener has been called.
 */
package vn.briveren.networkmonitor.asyncTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import vn.briveren.networkmonitor.Interface.IGetServerListener;

public class GetListServerAsyncTask extends AsyncTask<Object, Integer, String> {
    private ProgressDialog dialog;
    private IGetServerListener listener;
    private String result;

    public GetListServerAsyncTask(Activity activity) {
        dialog = new ProgressDialog(activity);
    }

    @Override
    protected String doInBackground(Object... objects) {
        try {
            // Only objects[0], the listener, is read; the URL and the GET method are fixed.
            listener = (IGetServerListener) objects[0];
            String url = "https://c.speedtest.net/speedtest-servers-static.php";
            URL caller = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) caller.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("content-type", "text/xml");


            // readLine removes line breaks, so the XML arrives as one line. A status of 400 or
            // more throws into the catch.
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
            // The message is unused. On any failure result stays null, and onPostExecute hands
            // null to the listener.
            return ex.getMessage();
        }
    }

    @Override
    protected void onPreExecute() {
        dialog.setMessage("Đang lấy thông tin server từ speedtest.net");
        dialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(String s) {
        listener.iGetServer(result);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
