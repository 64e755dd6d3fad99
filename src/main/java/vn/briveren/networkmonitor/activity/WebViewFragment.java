/*
 * Measures how a web page loads in an embedded browser and reports the result. A button press
 * resets the counters and starts loading the typed URL. The browser listener then records the load
 * start, the time to first visible content and the total load time, while a background thread
 * ticks every 100 ms to add the app's received and sent bytes to the screen. When loading
 * finishes, the load time becomes a MOS score and a rating label, and the timings, MOS and the
 * device's phone number are posted as JSON with a stored token, with the save outcome shown. The
 * counters and the stop flag are fields shared by the UI thread, the listener callbacks and the
 * polling thread.
 */
package vn.briveren.networkmonitor.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

import vn.briveren.networkmonitor.Common.HttpURLConnectionCallApi;
import vn.briveren.networkmonitor.Models.ThietBi;
import vn.briveren.networkmonitor.R;
import vn.briveren.networkmonitor.utils.Constants;
import vn.briveren.networkmonitor.utils.SharePref;
import vn.briveren.webview.SimData;
import vn.briveren.webview.WebBrowserView;

public class WebViewFragment extends Fragment {
    private WebBrowserView webBrowserView;
    private ProgressDialog progressDialog;
    private EditText edt_weburl;
    Button btn_loadweb,btn_diengiai;
    private TextView tv_mos, tv_loadingtime, tv_datarx, tv_datatx, tv_visibletime, tv_saveResult,tv_mos_dg;

    /**
     * Wall-clock ms at onPageStarted; the visible time and the total time are both measured from
     * this instant, not from the button press.
     */
    private long LoadingTime;
    private long TotalLoadingTime;
    /**
     * Last TrafficStats reading; 0 means no baseline yet, so the next tick only records one
     * instead of adding to the total.
     */
    private long CurrentRxData = 0;
    private long TotalDataRx = 0;
    private long CurrentTxData = 0;
    private long TotalDataTx = 0;
    private long VisibleTime;
    private double MOS;
    /**
     * StartTime is stamped at the button press and EndTime at the finish; these are the wall-clock
     * times sent by SaveData.
     */
    private Date StartTime, EndTime;
    private Thread thread;

    /**
     * Limits VisibleTime to the first visible commit of each load; later commits of the same load
     * are ignored.
     */
    private boolean VisibleStarted = false;
    /**
     * Stop signal for the polling thread, set by onPageFinished or onDestroyView and read by both
     * the loop and UpdateView.
     */
    private boolean threadInterrupted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Prepares SharePref before SaveData reads the API token from it.
        SharePref.init(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_webload_view, container, false);

        edt_weburl = view.findViewById(R.id.edt_weburl);
        edt_weburl.setText("https://www.wikipedia.org/");
        progressDialog = new ProgressDialog(getActivity());


        btn_loadweb = view.findViewById(R.id.btn_loadweb);
        btn_loadweb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Every counter returns to zero so totals from a previous load aren't carried
                // over. The zero Rx/Tx readings make the first tick take a fresh baseline.
                VisibleStarted = false;
                VisibleTime = 0;
                TotalLoadingTime = 0;
                CurrentRxData = 0;
                TotalDataRx =0;
                CurrentTxData = 0;
                TotalDataTx = 0;
                StartTime = new Date();

                tv_visibletime.setText("");
                tv_loadingtime.setText("");
                tv_datarx.setText("0");
                tv_datatx.setText("0");
                tv_saveResult.setText("");

                String weburl = edt_weburl.getText().toString();
                webBrowserView.loadWebUrl(weburl);
                // The dialog stays up until onPageStarted dismisses it.
                progressDialog.show();
            }
        });
        tv_mos_dg = view.findViewById(R.id.tv_mos_dg);
        btn_diengiai = view.findViewById(R.id.btn_diengiai);
        btn_diengiai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), DienGiaiMOSActivity.class);
                startActivity(intent);
            }
        });
        tv_mos = view.findViewById(R.id.tv_mos);
        tv_loadingtime = view.findViewById(R.id.tv_loadingtime);
        tv_datarx = view.findViewById(R.id.tv_datarx);
        tv_datatx = view.findViewById(R.id.tv_datatx);
        tv_visibletime = view.findViewById(R.id.tv_visibletime);
        tv_saveResult = view.findViewById(R.id.tv_saveResult);


        webBrowserView = view.findViewById(R.id.webbrowser_view);


        webBrowserView.initialise(new WebBrowserView.WebLoadListener() {
            @Override
            public void onPageCommitVisible() {
                // The page goes on loading after the user leaves the screen; then nothing is shown.
                if (getActivity() == null) return;
                if (!VisibleStarted) {
                    VisibleStarted = true;
                    // Example: a load started at 10 000 ms and first visible at 10 750 ms gives
                    // 750 ms, shown as 0.75.
                    VisibleTime = System.currentTimeMillis() - LoadingTime;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_visibletime.setText(String.valueOf((double)VisibleTime/1000.0));
                        }
                    });
                }
            }

            @Override
            public void onPageStarted() {
                if (getActivity() == null) return;
                progressDialog.dismiss();

                LoadingTime = System.currentTimeMillis();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_loadingtime.setText("");
                        tv_mos.setText("");
                        // Cleared before the new thread starts; left true from a previous finished
                        // load, it would end the new loop at once.
                        threadInterrupted = false;
                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Polls every 100 ms until onPageFinished or onDestroyView sets
                                // the flag. An interrupt during sleep only skips one wait, so the
                                // flag must be set before interrupting. A tick that wakes after the
                                // fragment has left its activity ends the loop.
                                while (!threadInterrupted) {
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    FragmentActivity activity = getActivity();
                                    if (activity == null) break;
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            UpdateView();
                                        }
                                    });
                                }
                            }
                        });
                        thread.start();
                    }
                });
            }

            @Override
            public void onPageFinished() {
                if (getActivity() == null) return;
                // Total load time in ms, from onPageStarted to this callback.
                TotalLoadingTime = System.currentTimeMillis() - LoadingTime;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_loadingtime.setText(String.format("%.2f",(double)TotalLoadingTime/1000.0));
                        // MOS estimate derived from the page loading time in seconds
                        MOS = 5 - 578 / (1 + Math.pow(22.61 / ((double)TotalLoadingTime/1000.0) + 11.77,2));
                        // Example: 2000 ms gives 22.61/2 + 11.77 = 23.075, squared is 532.46, plus
                        // 1 is 533.46, and 578/533.46 ≈ 1.08, so MOS ≈ 3.92. 1000 ms gives ≈ 4.51.
                        // The score falls toward about 0.86 as loading grows long, and a zero time
                        // divides to infinity, giving exactly 5.
                        tv_mos.setText(String.format("%.2f",MOS));
                        // Stops the polling thread, so the data counters freeze at their values
                        // for this load.
                        threadInterrupted = true;

                        // Each band includes its upper bound: 3.92 takes the fourth label, 4.51
                        // the last, and scores near the 0.86 floor take the first.
                        String mos_dg = "";
                        if(MOS <= 1){
                            mos_dg = "Rất xấu";
                        }
                        else if(MOS <= 2){
                            mos_dg = "Xấu";
                        }
                        else if(MOS <= 3){
                            mos_dg = "Trung bình";
                        }
                        else if(MOS <= 4){
                            mos_dg = "Tốt";
                        }
                        else {
                            mos_dg = "Rất tốt";
                        }
                        tv_mos_dg.setText(mos_dg);

                        EndTime = new Date();
                        // Runs after EndTime and MOS are set in this same Runnable, so SaveData
                        // sends values from this load only.
                        SaveData();
                    }
                });
            }
        });
        return view;
    }

    private void UpdateView() {
        // A tick already queued on the UI thread when the flag was set is dropped here, so the
        // totals match those at finish.
        if (threadInterrupted)
            return;
        // Example: the first tick reads 5 000 bytes and only stores it as the baseline; the next
        // reads 5 600, adds 600 to the total and shows it.
        if (CurrentRxData == 0) {
            CurrentRxData = TrafficStats.getUidRxBytes(Process.myUid());
        } else {
            long Rx = TrafficStats.getUidRxBytes(Process.myUid());
            TotalDataRx += (Rx - CurrentRxData);
            CurrentRxData = Rx;
            tv_datarx.setText(String.valueOf(TotalDataRx));
        }
        // Sent bytes follow the same baseline-then-delta steps as received bytes.
        if (CurrentTxData == 0) {
            CurrentTxData = TrafficStats.getUidTxBytes(Process.myUid());
        } else {
            long Tx = TrafficStats.getUidTxBytes(Process.myUid());
            TotalDataTx += (Tx - CurrentTxData);
            CurrentTxData = Tx;
            tv_datatx.setText(String.valueOf(TotalDataTx));
        }
    }

    private void SaveData() {
        // Day/month/year with a 24-hour clock, used for both the start and end stamps.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        SimData simData = new SimData();
        // Timings go out in seconds; BufferingTime carries the time to first visible content.
        simData.LoadingTime = (double) TotalLoadingTime / 1000.0;
        simData.BufferingTime = (double) VisibleTime / 1000.0;
        simData.StartTime = formatter.format(StartTime);
        simData.EndTime = formatter.format(EndTime);
        simData.MOS = MOS;
        simData.SimType = 3;
        simData.CellPhoneNumber = ThietBi.getThietBi(getContext()).getSODIENTHOAI();

        Gson gson = new Gson();
        String apiUrl = "https://monitor.example/its/youtubesim/save";
        String body = gson.toJson(simData);

        // Sends the JSON with the token stored under Constants.API_TOKEN, or an empty token when
        // none is stored.
        String apiResult = HttpURLConnectionCallApi.callApi(apiUrl, body, "POST",SharePref.read(Constants.API_TOKEN,""));
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only a reply of exactly OK counts as saved; any other text shows the error
                // message in red.
                if (apiResult.equals("OK")) {
                    tv_saveResult.setTextColor(Color.GREEN);
                    tv_saveResult.setText("Lưu kết quả tải website thành công");
                }
                else {
                    tv_saveResult.setTextColor(Color.RED);
                    tv_saveResult.setText("Lưu kết quả tải website lỗi");
                }
            }
        });
    }





    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Stops the polling thread so it posts no more ticks to views that are being torn down.
        if(thread != null && thread.isAlive() && !thread.isInterrupted()) {
            threadInterrupted = true;
            thread.interrupt();
        }
        super.onDestroyView();
    }
}
