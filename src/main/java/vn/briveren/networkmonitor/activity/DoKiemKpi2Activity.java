package vn.briveren.networkmonitor.activity;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import vn.briveren.networkmonitor.R;
import vn.briveren.networkmonitor.asyncTask.KpiAsyncTask;

/**
 * The KPI screen: KpiAsyncTask fills its serving-cell panel once a second from
 * MainActivity.measurement and keeps the last reading in networkInfo, until the screen closes.
 */
public class DoKiemKpi2Activity extends AppCompatActivity {
    public static String networkInfo = "";
    private KpiAsyncTask kpiAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_do_kiem_kpi2);
        kpiAsyncTask = new KpiAsyncTask(getWindow().getDecorView(), this);
        // Its loop lasts as long as the screen, so it must not hold the serial executor.
        kpiAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        kpiAsyncTask.stop();
        super.onDestroy();
    }
}
