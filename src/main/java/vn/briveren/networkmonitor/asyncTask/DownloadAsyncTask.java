/*
 * Measures download speed by running an HttpDownloadTestWifi thread and waiting for it inside
 * doInBackground. Then, on the UI thread, it fills the progress bar and hands the final rate to
 * the IDownloadListener passed as the first argument to execute.
 */
package vn.briveren.networkmonitor.asyncTask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;

import vn.briveren.networkmonitor.Interface.IDownloadListener;
import vn.briveren.networkmonitor.Models.ThongTinBaiDo;
import vn.briveren.networkmonitor.Task.HttpDownloadTestWifi;

public class DownloadAsyncTask extends AsyncTask<Object, Integer, String> {

    Context context;
    IDownloadListener listener;
    HttpDownloadTestWifi httpDownloadTest;
    ThongTinBaiDo thongTinBaiDo;
    ProgressBar progressBarDL;

    public DownloadAsyncTask(Activity activity, ThongTinBaiDo thongTinBaiDo, ProgressBar progress) {
        this.context = activity;
        this.thongTinBaiDo = thongTinBaiDo;
        progressBarDL = progress;
    }

    @Override
    protected String doInBackground(Object... objects) {
        listener = (IDownloadListener) objects[0];
        String serverUrl = thongTinBaiDo.getURL();
        // Removes "upload.php" from the stored URL, so "a/b/upload.php" becomes "a/b/" for the
        // download test.
        serverUrl = serverUrl.replace("upload.php", "");
        httpDownloadTest = new HttpDownloadTestWifi(serverUrl, context, progressBarDL);
        httpDownloadTest.start();
        try {
            // join blocks this worker thread until the test thread finishes. After an interrupt it
            // carries on and reports whatever rate the test holds at that moment.
            httpDownloadTest.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.d("speedtestuploaddownload", httpDownloadTest.getFinalDownloadRate() + "");
        Log.d("speedtestuploadupload", 0.0 + "");
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // The bar is forced to 100 here, whatever value the test thread last set.
        progressBarDL.setProgress(100);
        listener.iDownloadDone(httpDownloadTest.getFinalDownloadRate());
    }


}
