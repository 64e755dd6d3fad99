/*
 * Measures upload speed by starting a HttpUploadTestWifi thread against the measurement URL and
 * blocking the background thread until it ends. On the UI thread, onPostExecute fills the progress
 * bar and passes the final rate to the listener given as the first execute argument. The listener
 * is only set inside doInBackground, so onPostExecute depends on that step having run first.
 */
package vn.briveren.networkmonitor.asyncTask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import vn.briveren.networkmonitor.Interface.IUploadListener;
import vn.briveren.networkmonitor.Models.ThongTinBaiDo;
import vn.briveren.networkmonitor.Task.HttpUploadTestWifi;

public class UploadAsyncTask extends AsyncTask<Object, Integer, String> {
    ProgressBar progressBarUL;
    Context context;
    ThongTinBaiDo thongTinBaiDo;
    HttpUploadTestWifi httpUploadTestWifi;
    List<Integer> up_sizes = new ArrayList<>();
    IUploadListener listener;

    public UploadAsyncTask(Activity context, ThongTinBaiDo thongTinBaiDo, ProgressBar progressBarUL) {
        this.context = context;
        this.thongTinBaiDo = thongTinBaiDo;
        this.progressBarUL = progressBarUL;

        // Seven candidate sizes in bytes, from 32 KiB up to 7 MiB.
        up_sizes.add(32768);
        up_sizes.add(65536);
        up_sizes.add(131072);
        up_sizes.add(262144);
        up_sizes.add(524288);
        up_sizes.add(1048576);
        up_sizes.add(7340032);
    }

    @Override
    protected String doInBackground(Object... objects) {
        listener = (IUploadListener) objects[0];
        // linkupload is computed but not used afterwards.
        String linkupload = thongTinBaiDo.getURL().replace("upload.php", "");
        // Only index 4 of the list is used, giving 524288 bytes (512 KiB).
        httpUploadTestWifi = new HttpUploadTestWifi(thongTinBaiDo.getURL(), up_sizes.get(4), 6, progressBarUL);
        httpUploadTestWifi.start();
        try {
            // join keeps the task waiting until the upload thread ends; if interrupted, the rate
            // is read anyway.
            httpUploadTestWifi.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.d("speedtestuploaddownload", "" + httpUploadTestWifi.getFinalUploadRate());
        Log.d("speedtestuploadupload", "" + "0.0");
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        progressBarUL.setProgress(100);
        // Reads the rate that the upload thread held when it finished, for the listener set in
        // doInBackground.
        listener.iUploadDone(httpUploadTestWifi.getFinalUploadRate());
    }
}
