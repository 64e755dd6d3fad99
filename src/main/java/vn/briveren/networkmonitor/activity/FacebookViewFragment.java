/*
 * Plays a Facebook watch video in an embedded player view and measures the session's quality of
 * experience: loading time, initial buffering, rebuffering count and length, pause time, playing
 * time, and bytes the app receives and sends. The player listener's callbacks store timestamps in
 * shared fields and set flags that decide which branch later callbacks take. A background poller
 * posts UpdateView to the UI thread every 100 ms to refresh position, duration and traffic
 * counters. When playback finishes, a MOS score is computed from the buffering figures, the poller
 * is stopped, and the results are posted as JSON to a remote endpoint.
 */
package vn.briveren.networkmonitor.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.TrafficStats;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vn.briveren.networkmonitor.Common.HttpURLConnectionCallApi;
import vn.briveren.networkmonitor.Models.ThietBi;
import vn.briveren.networkmonitor.R;
import vn.briveren.networkmonitor.utils.Constants;
import vn.briveren.networkmonitor.utils.SharePref;
import vn.briveren.webview.FacebookPlayerView;
import vn.briveren.webview.SimData;

public class FacebookViewFragment extends Fragment {
    Button btn_xemvideo;
    private EditText edt_facebookid;
    private FacebookPlayerView facebookPlayerView;
    private TextView tv_videoduration, tv_datarx, tv_datatx, tv_pausetime, tv_currentSec, tv_loadingtime, tv_rebufferingtime, tv_rebufferingno, tv_playingtime, tv_videofractionviewed,
            tv_initbufferingtime, tv_mos,tv_saveResult;
    private Thread thread;
    private ProgressDialog progressDialog;
    /**
     * Wall-clock bounds of the session, formatted into the saved record; StartTime is set in
     * onReady and EndTime in onFinishPlaying, so SaveData needs both callbacks to have run.
     */
    private Date StartTime, EndTime;
    /**
     * LoadingTime, BufferingTime and PauseTime hold System.currentTimeMillis timestamps of the
     * ready, buffer-start and pause events; the Total fields hold millisecond durations derived
     * from them.
     */
    private long LoadingTime = 0, BufferingTime = 0, PauseTime = 0, TotalPauseTime = 0, TotalLoadingTime = 0;
    private int RebufferingNo = 0;
    /**
     * PlayingTime is the timestamp of the first play start; TotalPlayingTime is measured from it
     * to the finish, so it includes any pauses and stalls in between.
     */
    private long TotalRebufferingTime = 0, PlayingTime = 0, TotalPlayingTime = 0;
    private double VideoDuration = 0, MOS = 0;
    /**
     * Current fields keep the last raw per-UID traffic reading and Total fields the bytes added up
     * since the session began; a Current value of 0 means no baseline has been taken yet.
     */
    private long CurrentRxData = 0, TotalDataRx = 0, CurrentTxData = 0, TotalDataTx = 0;
    /**
     * Set true to end the poller loop; checked on each pass and at the top of UpdateView.
     */
    private boolean threadStopped;
    private boolean PlayingStarted;
    private boolean ReadyStarted;
    private boolean VideoStartLoading;
    /**
     * Stays true until the first buffering episode ends, so that episode counts as initial
     * buffering rather than as a rebuffer.
     */
    private boolean FirstBuffering;
    /**
     * When true, the next onStartPlaying is treated as a resume and adds to the pause total
     * instead of marking the first play.
     */
    private boolean PauseStarted;
    private long InitBufferingTime;
    Button btn_diengiai;
    TextView tv_mos_dg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Prepares SharePref before SaveData reads the API token from it.
        SharePref.init(getContext());
    }

    public FacebookViewFragment() {
        // Starting flags; onReady resets them for each new load, so these values matter only for
        // callbacks that come before the first ready event.
        ReadyStarted = PlayingStarted = VideoStartLoading = false;
        FirstBuffering = true;
        InitBufferingTime = 0;
        PauseStarted = true;
        threadStopped = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_facebook_view, container, false);
        progressDialog = new ProgressDialog(getActivity());
        edt_facebookid = view.findViewById(R.id.edt_facebookid);
        edt_facebookid.setText("https://www.facebook.com/watch/?v=10153231379946729");
        btn_xemvideo = view.findViewById(R.id.btn_xemvideo);
        btn_xemvideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays up until onReady dismisses it.
                progressDialog.show();
                // Clearing ReadyStarted lets the next onReady reset every counter for the new
                // video.
                ReadyStarted = false;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String url = edt_facebookid.getText().toString();
                        // Captures everything after v=, ignoring case; for an address ending in
                        // watch/?v=123&t=5 the id passed on is 123&t=5, because .+ also takes
                        // later query parameters.
                        String regex = "https\\://www\\.facebook\\.com/watch/\\?v=(?<val>.+)";
                        Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(url);
                        // Without a match no load is requested.
                        if (m.find()) {
                            String videoId = m.group(1);
                            facebookPlayerView.loadVideo(videoId);
                        }
                    }
                });
                // The poller ends once a finished video sets threadStopped, so a new one is
                // started here; while the old one is still running it is reused.
                if (!thread.isAlive()) {
                    threadStopped = false;
                    thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (!threadStopped) {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                getActivity().runOnUiThread(new Runnable() {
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
            }
        });
        tv_mos_dg = view.findViewById(R.id.tv_mos_dg);
        btn_diengiai = view.findViewById(R.id.btn_diengiai);
        btn_diengiai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), DienGiaiMOSActivity.class));
            }
        });
        tv_loadingtime = view.findViewById(R.id.tv_loadingtimeFB);
        tv_rebufferingtime = view.findViewById(R.id.tv_bufferingtimeFB);
        tv_videoduration = view.findViewById(R.id.tv_videodurationFB);
        tv_playingtime = view.findViewById(R.id.tv_playingtimeFB);
        tv_pausetime = view.findViewById(R.id.tv_pausetimeFB);
        tv_datarx = view.findViewById(R.id.tv_datarxFB);
        tv_datatx = view.findViewById(R.id.tv_datatxFB);
        tv_saveResult=view.findViewById(R.id.tv_saveResult);
        tv_videofractionviewed = view.findViewById(R.id.tv_videofractionviewedFB);
        tv_initbufferingtime = view.findViewById(R.id.tv_initbufferingtime);
        tv_rebufferingno = view.findViewById(R.id.tv_rebufferingno);
        tv_mos = view.findViewById(R.id.tv_mos);
        tv_currentSec = view.findViewById(R.id.tv_currentsecFB);
        facebookPlayerView = view.findViewById(R.id.facebook_player_view);
        facebookPlayerView.setAutoPlayerHeight(getContext());
        facebookPlayerView.initialize(new FacebookPlayerView.FacebookListener() {
            @Override
            public void onReady() {
                // Only the first onReady after a click resets the session, because the click
                // clears ReadyStarted; later ready events go straight to the duration request.
                if (!ReadyStarted) {
                    ReadyStarted = true;
                    PlayingStarted = false;
                    PauseStarted = false;
                    FirstBuffering = true;
                    TotalPlayingTime = InitBufferingTime = TotalRebufferingTime = TotalLoadingTime = TotalPauseTime = 0;
                    RebufferingNo = 0;
                    VideoStartLoading = false;
                    CurrentRxData = TotalDataRx = CurrentTxData = TotalDataTx = 0;
                    progressDialog.dismiss();
                    StartTime = new Date();
                    // Loading time is measured from this timestamp to the first start of playback.
                    LoadingTime = System.currentTimeMillis();
                    threadStopped = false;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_rebufferingtime.setText("0");
                            tv_loadingtime.setText("0");
                            tv_playingtime.setText("");
                            tv_videoduration.setText("0");
                            tv_videofractionviewed.setText("0");
                            tv_currentSec.setText("0");
                            tv_pausetime.setText("0");
                            tv_saveResult.setText("");
                            tv_initbufferingtime.setText("0");
                            tv_rebufferingno.setText("0");
                            tv_mos.setText("");
                        }
                    });
                }
                // Runs on every ready event, repeated ones included, to request the video length.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        facebookPlayerView.getDuration();
                    }
                });

            }

            @Override
            public void onStartBuffer() {
                // Only the start of the latest episode is kept; onFinishBuffering subtracts it.
                BufferingTime = System.currentTimeMillis();
            }

            @Override
            public void onFinishBuffering() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    // Example: buffering starts at 10,000 ms and ends at 12,500 ms; the first
                    // time, this is an initial buffering of 2.50 s; later, it adds 2,500 ms to the
                    // rebuffer total and one to the count.
                    if (FirstBuffering) {
                        InitBufferingTime = System.currentTimeMillis() - BufferingTime;
                    tv_initbufferingtime.setText(String.format("%.2f", (InitBufferingTime / 1000.0)));
                    FirstBuffering = false;
                    } else {

                        RebufferingNo++;
                        TotalRebufferingTime += System.currentTimeMillis() - BufferingTime;
                        tv_rebufferingtime.setText(String.format("%.2f", (TotalRebufferingTime / 1000.0)));
                        tv_rebufferingno.setText(String.valueOf(RebufferingNo));
                    }
                }
                });

            }

            @Override
            public void onStartPlaying() {
                // A pause came before this play event, so its length is added: paused at 40,000 ms
                // and resumed at 43,000 ms adds 3,000 ms, shown as 3.00.
                if (PauseStarted) {
                    PauseStarted = false;
                    TotalPauseTime += System.currentTimeMillis() - PauseTime;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_pausetime.setText(String.format("%.2f", (TotalPauseTime / 1000.0)));
                        }
                    });
                } else if (!PlayingStarted) {
                    // First play after the reset: loading time is play start minus the onReady
                    // timestamp, e.g. 15,800 − 12,000 = 3,800 ms, shown as 3.80.
                    PlayingStarted = true;
                    PlayingTime = System.currentTimeMillis();
                    TotalLoadingTime = PlayingTime - LoadingTime;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_loadingtime.setText(String.format("%.2f", (TotalLoadingTime / 1000.0)));
                        }
                    });

                }
                // Each play event, resumes included, requests the duration again.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        facebookPlayerView.getDuration();
                    }
                });

            }

            @Override
            public void onFinishPlaying() {
                // Measured from the first play start, not summed over play segments.
                TotalPlayingTime = System.currentTimeMillis() - PlayingTime;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_playingtime.setText(String.format("%.2f", (TotalPlayingTime / 1000.0)));
                        btn_xemvideo.setEnabled(true);
                        // MT1 is initial buffering in seconds, MT2 stalls per second of playing
                        // time, MT3 mean stall length in seconds; each stays 0 when its inputs are
                        // zero, which also guards the divisions.
                        double MT1 = 0, MT2 = 0, MT3 = 0;
                        if (InitBufferingTime > 0) {
                            MT1 = InitBufferingTime / 1000.0;
                        }
                        if (RebufferingNo > 0) {
                            if (TotalPlayingTime > 0) {
                                MT2 = ((double) RebufferingNo) / (TotalPlayingTime / 1000.0);
                            }
                            MT3 = TotalRebufferingTime / 1000.0 / RebufferingNo;
                        }
                        // Example: 2,000 ms initial buffering and 2 stalls totalling 3,000 ms over
                        // 100,000 ms of play give MT1=2, MT2=0.02, MT3=1.5, so
                        // 4.23−0.1344−0.0148−0.159≈3.922, scaled to about 4.68 and put in the top
                        // band.
                        MOS = 4.23 - 0.0672 * MT1 - 0.742 * MT2 - 0.106 * MT3;
                        MOS = MOS * 1.1935; //Chuẩn hoá
                        // Only the upper end is capped; a session with no buffering at all scores
                        // 4.23×1.1935≈5.05 and is clamped to 5.
                        if (MOS > 5) {
                            MOS = 5;
                        }
                        tv_mos.setText(String.format("%.2f", MOS));
                        String ketqua = "";
                        // Each band includes its upper bound: a score of exactly 3.00 gets the
                        // third label, not the fourth.
                        if (MOS <= 1) {
                            ketqua = "Rất xấu";
                        } else if (MOS <= 2) {
                            ketqua = "Xấu";
                        } else if (MOS <= 3) {
                            ketqua = "Trung bình";
                        } else if (MOS <= 4) {
                            ketqua = "Tốt";
                        } else {
                            ketqua = "Rất tốt";
                        }
                        tv_mos_dg.setText(ketqua);
                    }

                });

                EndTime = new Date();
                // Stop the poller before saving so it no longer updates counters or the data
                // fields while the result is built. The save is queued behind the MOS runnable, so
                // it sends that MOS.
                threadStopped = true;
                getActivity().runOnUiThread(() -> SaveData());
            }

            @Override
            public void onPaused() {
                // The next onStartPlaying uses this timestamp to add the pause to the total.
                PauseTime = System.currentTimeMillis();
                PauseStarted = true;
            }

            @Override
            public void onDuration(double duration) {
                // Lets UpdateView stop requesting the duration once it is non-zero, and serves as
                // the divisor for the fraction viewed.
                VideoDuration = duration;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_videoduration.setText(String.valueOf(VideoDuration));
                    }
                });

            }

            @Override
            public void onCurrentPosition(double currentPos) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_currentSec.setText(String.format("%.2f", currentPos));
                        // Skipped until the duration is known, so there is no division by zero;
                        // position 30 of a 120 s video shows 0.25.
                        if (VideoDuration > 0) {
                            tv_videofractionviewed.setText(String.format("%.2f", currentPos / VideoDuration));
                        }
                    }
                });

            }

            @Override
            public void onLoadVideo() {
                if (!VideoStartLoading) {
                    VideoStartLoading = true;
                }
            }

            @Override
            public void onError() {
            }

            @Override
            public void onPageLoaded() {

            }
        });
        // First poller, started with the view; it runs until threadStopped is set and then ends,
        // which the button click checks through isAlive.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!threadStopped) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UpdateView();
                        }
                    });

                }
            }
        });
        thread.start();
        return view;
    }

    /**
     * Runs on the UI thread about every 100 ms; the early return keeps a poll that was already
     * queued when the session ended from touching the player or the counters.
     */
    private void UpdateView() {
        if (threadStopped) return;
        if (PlayingStarted) {
            // The position is requested only once play has started.
            facebookPlayerView.getCurrentPosition();
        }
        if (VideoDuration == 0) {
            facebookPlayerView.getDuration();
        }
        //Xác định dung lượng phiên rx
        long previousRx = CurrentRxData;
        // The first read only sets a baseline: with readings of 1,000,000 and then 1,050,000
        // bytes, the second pass adds 50,000 to the total. Because onReady zeroes the Current
        // fields, each session starts from a fresh baseline.
        if (previousRx == 0) CurrentRxData = TrafficStats.getUidRxBytes(android.os.Process.myUid());
        else {
            CurrentRxData = TrafficStats.getUidRxBytes(android.os.Process.myUid());
            TotalDataRx += CurrentRxData - previousRx;
            tv_datarx.setText(String.valueOf(TotalDataRx));
        }
        //Xác định dung lượng phiên tx
        long previousTx = CurrentTxData;
        // Sent bytes use the same baseline-then-delta scheme as received bytes.
        if (previousTx == 0) CurrentTxData = TrafficStats.getUidTxBytes(android.os.Process.myUid());
        else {
            CurrentTxData = TrafficStats.getUidTxBytes(android.os.Process.myUid());
            TotalDataTx += CurrentTxData - previousTx;
            tv_datatx.setText(String.valueOf(TotalDataTx));
        }

    }

    /**
     * Builds the result record from the session fields and posts it as JSON; it relies on
     * onFinishPlaying having set EndTime and MOS first.
     */
    private void SaveData() {
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        SimData simData = new SimData();
        // Loading and rebuffering totals are sent in seconds, while InitBufferingTime,
        // AvgRebuffingTime and TotalPlayingTime below stay in milliseconds.
        simData.LoadingTime = TotalLoadingTime / 1000.0;
        simData.BufferingTime = TotalRebufferingTime / 1000.0;
        simData.VideoDuration = VideoDuration;
        simData.VideoId = edt_facebookid.getText().toString();
        simData.StartTime = df.format(StartTime);
        simData.EndTime = df.format(EndTime);
        simData.InitBufferingTime = InitBufferingTime;
        if (RebufferingNo > 0) {
            // Long division in milliseconds: 3,000 ms over 2 stalls gives 1,500; with no stalls
            // 0.0 is sent, which avoids dividing by zero.
            simData.AvgRebuffingTime = TotalRebufferingTime / RebufferingNo;
        } else simData.AvgRebuffingTime = 0.0;
        simData.RebufferingNo = RebufferingNo;
        simData.TotalPlayingTime = TotalPlayingTime;
        simData.MOS = MOS;
        simData.SimType = 2;
        simData.CellPhoneNumber = ThietBi.getThietBi(getContext()).getSODIENTHOAI();
        String link = "https://monitor.example/its/youtubesim/save";
        String data = new Gson().toJson(simData);
        // The token falls back to the given default when none is stored; only a reply of exactly
        // OK shows the success text, and any other string shows the error text.
        final String apiResult = HttpURLConnectionCallApi.callApi(link, data, "POST", SharePref.read(Constants.API_TOKEN, ""));
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(apiResult.equals("OK")){
                    tv_saveResult.setTextColor(Color.GREEN);
                    tv_saveResult.setText(R.string.luu_ket_qua_video_thanh_cong);
                }
                else{
                    tv_saveResult.setTextColor(Color.RED);
                    tv_saveResult.setText(R.string.luu_kqua_video_loi);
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
        // Stops the poller and waits for it to leave its loop before the views are torn down; the
        // join can block for about one 100 ms sleep.
        threadStopped = true;
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }
}
