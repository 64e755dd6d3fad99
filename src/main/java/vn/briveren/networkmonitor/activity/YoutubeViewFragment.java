/*
 * Plays a YouTube video chosen by URL in an embedded player and measures how it is delivered: time
 * to load, initial buffering, rebuffering spells, pauses, playing time, and the bytes this app
 * receives and sends. The watch button pulls the video id out of the URL and cues it. The CUED
 * callback starts playback, resets all counters and starts a thread that refreshes the byte counts
 * every 100 ms. Later state callbacks store millisecond timestamps and totals in fields that are
 * shared with that thread and with the UI thread. ENDED computes a MOS score from the totals,
 * stops the polling and sends the run to the server through SaveData.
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
import androidx.fragment.app.FragmentActivity;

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
import vn.briveren.webview.JLog;
import vn.briveren.webview.SimData;
import vn.briveren.webview.YoutubePlayerView;

public class YoutubeViewFragment extends Fragment {

    private YoutubePlayerView youtubePlayerView;
    private ProgressDialog progressDialog;
    private Thread thread;
    /**
     * Stop flag for the polling loop. The loop ends because of this flag, not because of the
     * thread's interrupt status, and UpdateView also returns early once it is set.
     */
    private boolean threadInterrupted=false;
    private EditText edt_youtubeid;
    Button btn_xemvideo,btn_diengiai;
    private TextView tv_playingtime,tv_loadingtime, tv_videoduration, tv_videofractionloaded, tv_datarx,tv_datatx,currentSec,
        tv_saveResult,tv_initbufferingtime,tv_videofractionviewed,tv_rebufferingno,tv_mos,tv_bufferingtime,tv_pausetime,
        tv_mos_dg;

    /**
     * Current* hold the last sampled cumulative byte counters for this app's uid, and Total* hold
     * the bytes added up since the last CUED reset. A Current value of 0 means no sample has been
     * taken yet.
     */
    private long CurrentRxData=0,TotalDataRx=0,CurrentTxData=0,TotalDataTx=0;
    /**
     * Wall-clock start and end of a run, set at UNSTARTED and at ENDED. SaveData formats both, so
     * both must be set before it runs.
     */
    private Date StartTime,EndTime;
    private double VideoDuration,MOS=0;
    /**
     * Millisecond timestamps from System.currentTimeMillis for the latest loading start, the
     * latest buffering start, the first play and the latest pause.
     */
    private long LoadingTime,BufferingTime,PlayingTime,PauseTime;
    /**
     * Running totals in milliseconds. RebufferingNo counts buffering spells that start after the
     * first play and end in PLAYING.
     */
    private long TotalLoadingTime,TotalBufferingTime,TotalPlayingTime,TotalPauseTime,InitBufferingTime,RebufferingNo;
    private boolean PlayingStarted=false,BufferingStarted=false, PauseStarted=true; //bắt đầu từ trạng thái Pause
    // tạo các biến

    public YoutubeViewFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // SharePref is initialised here so that the API token read later in SaveData is available.
        super.onCreate(savedInstanceState);
        // Khoi tao SharePref
        SharePref.init(getActivity());
   }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get mView
        View rootView = inflater.inflate(R.layout.fragment_youtube_view, container, false);
        // Shown while a cued video loads and dismissed by the CUED callback.
        progressDialog=new ProgressDialog(getActivity());
        // Get EditText
        edt_youtubeid=rootView.findViewById(R.id.edt_youtubeid);
        // Đặt vài giá trị mặc định cho EditText
        edt_youtubeid.setText("https://www.youtube.com/watch?v=1La4QzGeaaQ");

        // Get Button
        btn_xemvideo=rootView.findViewById(R.id.btn_xemvideo);
        // Kept disabled until the player's onReady enables it, so a video can only be cued once
        // the player reports that it is ready.
        btn_xemvideo.setEnabled(false);
        btn_xemvideo.setOnClickListener(new View.OnClickListener() {
            // Only https YouTube watch URLs on the www host match, ignoring case. The id runs up
            // to the first & or #, so a v value of abc123&t=5 gives abc123. Input that does not
            // match leaves the player and the dialog untouched.
            public void onClick(View v) {
                // A polling thread left from a previous video is stopped first. interrupt wakes it
                // from its sleep, and the flag then makes its loop exit.
                if(thread!=null && !thread.isInterrupted() && thread.isAlive()) {
                    thread.interrupt();
                    threadInterrupted=true;
                }
                // Get id video youtube
                String idurl = edt_youtubeid.getText().toString();
                // Tạo pattern tách id
                Pattern p = Pattern.compile("https\\://www\\.youtube\\.com/watch\\?v=(?<id>[^&#]+)", Pattern.CASE_INSENSITIVE);
                // get pattern từ idurl
                Matcher m = p.matcher(idurl);
                // check pattern matched
                if (m.find()) {
                    // Get group matched
                    String videoId = m.group(1);
                    // Load video với id videoId lấy từ idurl
                    youtubePlayerView.cueVideo(videoId,0);
                    // Hiễn thị progressDialog
                    progressDialog.show();
                }
            }
        });
        tv_mos_dg=rootView.findViewById(R.id.tv_mos_dg);
        // Get Button
        btn_diengiai=rootView.findViewById(R.id.btn_diengiai);
        btn_diengiai.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getContext(), DienGiaiMOSActivity.class));
            }
        });
        // Get TextView
        tv_loadingtime=rootView.findViewById(R.id.tv_loadingtime);
        tv_bufferingtime=rootView.findViewById(R.id.tv_bufferingtime);
        tv_videoduration=rootView.findViewById(R.id.tv_videoduration);
        tv_videofractionloaded=rootView.findViewById(R.id.tv_videofractionloaded);
        tv_playingtime=rootView.findViewById(R.id.tv_playingtime);
        tv_pausetime=rootView.findViewById(R.id.tv_pausetime);
        tv_datarx=rootView.findViewById(R.id.tv_datarx);
        tv_datatx=rootView.findViewById(R.id.tv_datatx);
        tv_saveResult=rootView.findViewById(R.id.tv_saveResult);
        tv_initbufferingtime=rootView.findViewById(R.id.tv_initbufferingtime);
        tv_videofractionviewed=rootView.findViewById(R.id.tv_videofractionviewed);
        tv_rebufferingno=rootView.findViewById(R.id.tv_rebufferingno);
        tv_mos=rootView.findViewById(R.id.tv_mos);
        currentSec=rootView.findViewById(R.id.tv_currentsec);
        // Get YoutubePlayerView
        youtubePlayerView=rootView.findViewById(R.id.youtube_player_view);
        // Ban dau curSec=0;
        currentSec.setText(String.valueOf(0));

        // Bắt đầu khởi tạo listener của youtube
        youtubePlayerView.initialize(new YoutubePlayerView.YouTubeListener() {
            // Khi load player hoàn tất
            @Override
            public void onReady() {
                JLog.i("onReady()");
                // Posted to the UI thread because the button is a view. Readiness gates nothing
                // else here.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Enable btn_xemvideo button
                        btn_xemvideo.setEnabled(true);
                    }
                });
            }

            // Cuộc gọi lại khi trạng thái video thay đổi
           @Override
            public void onStateChange(YoutubePlayerView.STATE newState) {
                // CUED follows the cueVideo call from the button, so every new video starts a
                // fresh measurement run here.
                if (newState == YoutubePlayerView.STATE.CUED) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            youtubePlayerView.playVideo();
                            // A new polling thread is created only when none is running. The
                            // earlier one will have been stopped by the button or by ENDED.
                            if(thread==null || (thread!=null && !thread.isAlive()) || (thread!=null && thread.isInterrupted())) {
                                threadInterrupted = false;
                                thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The loop ends only when threadInterrupted is set or the
                                        // fragment has no activity. An interrupt during the sleep
                                        // is caught, and the loop goes on to check the flag.
                                        while (!threadInterrupted) {
                                            try {
                                                Thread.sleep(100);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            // View updates must run on the UI thread, so each 100
                                            // ms tick posts UpdateView there instead of calling it
                                            // directly. A tick that wakes after the fragment has
                                            // left its activity ends the loop.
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
                                // The reset below runs after the thread starts but is still in
                                // time. UpdateView is posted to the UI thread, which is busy with
                                // this block, so the first tick sees the zeroed fields.
                                thread.start();
                            }
                            // Tắt progressDialog
                            progressDialog.dismiss();
                            // Khởi tạo lại mọi thứ
                            CurrentRxData=0;
                            // Because the Current values are zeroed, the next UpdateView reseeds
                            // the byte counters instead of adding bytes used before this video.
                            TotalDataRx=0;
                            CurrentTxData=0;
                            TotalDataTx=0;

                            // Timing totals and state flags start over for each video.
                            // InitBufferingTime is not cleared here but is set again at the first
                            // PLAYING.
                            TotalLoadingTime=0;
                            TotalBufferingTime=0;
                            TotalPlayingTime=0;
                            TotalPauseTime=0;
                            RebufferingNo=0;
                            PlayingStarted=false;
                            PauseStarted=false;
                            BufferingStarted=false;

                            // Ban dau bang 0
                            tv_bufferingtime.setText("0");
                            tv_loadingtime.setText("0");
                            tv_playingtime.setText("");
                            tv_videoduration.setText("0");
                            tv_videofractionloaded.setText("0");
                            currentSec.setText("0");
                            tv_pausetime.setText("0");
                            tv_saveResult.setText("");
                            tv_initbufferingtime.setText("0");
                            tv_rebufferingno.setText("0");
                            tv_mos.setText("");
                        }
                    });
                } else if (newState== YoutubePlayerView.STATE.UNSTARTED) {
                    // Start video buffering
                    LoadingTime=System.currentTimeMillis();
                    // UNSTARTED marks the start of loading. The first PLAYING subtracts this
                    // timestamp to get the loading time.
                    StartTime=new Date(); // Set StartTime
                } else if (newState== YoutubePlayerView.STATE.PLAYING) {
                    //Video playing
                    // Lan phat dau tien
                    if(!PlayingStarted) {
                        // Example: UNSTARTED at 1000 ms, BUFFERING at 1400 ms and the first
                        // PLAYING at 2600 ms give TotalLoadingTime 1600 ms, shown as 1.60, and
                        // InitBufferingTime 1200 ms, shown as 1.20.
                        PlayingTime=System.currentTimeMillis();
                        PlayingStarted=true;
                        // Tong thoi gian Loading
                        TotalLoadingTime+=(PlayingTime-LoadingTime);
                        // Measured from the last BUFFERING timestamp before the first play.
                        // BufferingTime holds whatever the most recent BUFFERING event set. That
                        // initial buffering ends here, so a later PLAYING does not count it again.
                        InitBufferingTime=PlayingTime-BufferingTime;
                        BufferingStarted=false;
                        // Set
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_loadingtime.setText(String.format("%.2f",TotalLoadingTime/1000d));
                                tv_initbufferingtime.setText(String.format("%.2f",InitBufferingTime/1000d));
                            }
                        });
                    }
                    // Cac lan phat tiep theo
                    else {
                        // Kiem tra neu dang o trang thai dang Buffering
                        if(BufferingStarted) {
                            // Chuyen sang trang thai khong buffering
                            BufferingStarted=false;
                            // So lan rebuffering tang them 1 lan
                            RebufferingNo++;
                            // Tong thoi gian rebuffering
                            TotalBufferingTime+=System.currentTimeMillis()-BufferingTime;
                            // set
                            getActivity().runOnUiThread(new Runnable() {
                                // This branch runs only for buffering that begins after the first
                                // play. Example: BUFFERING at 10000 ms then PLAYING at 11500 ms
                                // adds 1500 ms to TotalBufferingTime and one to RebufferingNo.
                                @Override
                                public void run() {
                                    tv_bufferingtime.setText(String.format("%.2f", TotalBufferingTime/1000d));
                                    tv_rebufferingno.setText(String.valueOf(RebufferingNo));
                                }
                            });
                        }
                    }
                    // Kiem tra neu dang o trang thai dang pause
                    if(PauseStarted) {
                        // Chuyển sang trạng thái kg pause
                        PauseStarted=false;
                        // Tong thoi gian tam dung
                        TotalPauseTime+=System.currentTimeMillis()-PauseTime;
                        // set
                        getActivity().runOnUiThread(new Runnable() {
                            // Pause time is added whenever PLAYING follows PAUSED, including on
                            // the first play, because this check sits outside the first-play
                            // branch. Example: PAUSED at 20000 ms then PLAYING at 23000 ms adds
                            // 3000 ms, shown as 3.00.
                            @Override
                            public void run() {
                                tv_pausetime.setText(String.format("%.2f",TotalPauseTime/1000d));
                            }
                        });
                    }
                } else if (newState== YoutubePlayerView.STATE.PAUSED) {
                    //video paused
                    // Init PauseTime
                    PauseTime=System.currentTimeMillis();
                    // Trang thai tam dung
                    PauseStarted=true;
                } else if (newState== YoutubePlayerView.STATE.BUFFERING) {
                    //video buffering
                    // Trang thai dang buffering
                    BufferingStarted=true;
                    // init buffering time
                    BufferingTime=System.currentTimeMillis();
                }
                else if (newState== YoutubePlayerView.STATE.ENDED) {
                    //video ended
                    // Tong thoi gian xem video
                    TotalPlayingTime=System.currentTimeMillis()-PlayingTime;
                    // TotalPlayingTime runs from the first PLAYING to ENDED, so pauses and
                    // rebuffering fall inside it. A 60 s video paused for 3 s ends about 63000 ms
                    // after the first play.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Shown as raw seconds without the two-decimal formatting used for the
                            // other totals.
                            tv_playingtime.setText(String.valueOf(TotalPlayingTime/1000d));
                            double L2=0,L3=0,L4=0; //L2: init buffering (s), L3: thoi gian rebuffering trung binh (s), L4: so lan rebuffering moi giay
                            // Each input stays 0 when there is nothing to measure, so a run with
                            // no rebuffering is scored on initial buffering alone. L4 also needs a
                            // positive playing time so that it never divides by zero.
                            if(InitBufferingTime>0) L2=(double)InitBufferingTime/1000d;
                            if(RebufferingNo>0) {
                                // Example: 2 rebufferings totalling 3000 ms over 60000 ms of
                                // playing give L3 = 1.5 s and L4 = 2/60 ≈ 0.033 per second.
                                L3=(double)TotalBufferingTime/1000d/(double)RebufferingNo;
                                if(TotalPlayingTime>0) L4=((double)RebufferingNo/(TotalPlayingTime/1000d));
                            }
                            // Tinh tu SQ
                            double SQ = 4.23 - (0.0672*L2) - (0.742*L4) - (0.106*L3);
                            // Tinh tu MOS
                            MOS = SQ * 1.1935;
                            // Check MOS>5
                            if(MOS>5) MOS=5;
                            // Set len TextView
                            tv_mos.setText(String.format("%.2f",MOS));

                            // Set lên trường diễn giải tương ứng giá trị của MOS
                            String mos_dg="";
                            // Continuing the example with L2 = 1.2: SQ = 4.23 − 0.0806 − 0.0247 −
                            // 0.159 ≈ 3.966, so MOS ≈ 4.73, which falls in the top band. With all
                            // inputs at 0, SQ 4.23 scales to about 5.05 and the cap brings it down
                            // to 5. The bands are MOS up to 1, up to 2, up to 3, up to 4, and
                            // above 4.
                            if(MOS<=1) mos_dg="Rất xấu";
                            else if(MOS<=2) mos_dg="Xấu";
                            else if(MOS<=3) mos_dg="Trung bình";
                            else if(MOS<=4) mos_dg="Tốt";
                            else mos_dg="Rất tốt";
                            tv_mos_dg.setText(mos_dg);
                        }
                    });
                    // Once the flag is set, any UpdateView still queued returns early, so the byte
                    // totals stop changing when the video ends.
                    thread.interrupt();
                    threadInterrupted=true;
                    // SaveData formats this value, so it must be set before SaveData runs on the
                    // UI thread.
                    EndTime=new Date(); // Set EndTime
                    // Goi ham save ket qua tra ve phia server: queued behind the MOS runnable, so it sends that MOS
                    getActivity().runOnUiThread(() -> SaveData());
                }
                JLog.i("onStateChange("+newState+")");
            }

            // Bỏ qua
            @Override
            public void onPlaybackQualityChange(String newQuality) {

            }
            // Bỏ qua
            @Override
            public void onPlaybackRateChange(String newRate) {

            }
            // Bỏ qua
            @Override
            public void onError(String error) {

            }
            // Bỏ qua
            @Override
            public void onApiChange(String newApi) {

            }

            // Lấy giây hiện tại
            @Override
            public void onCurrentSecond(double second) {
                // The fraction viewed is position over duration: 30 s into a 120 s video shows
                // 0.25. It is skipped until onDuration has set a nonzero VideoDuration.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentSec.setText(String.format("%.2f",second));
                        if (VideoDuration != 0) {
                            tv_videofractionviewed.setText(String.format("%.2f",second / VideoDuration));
                        }
                    }
                });
            }

            // Tổng thời gian của video
            @Override
            public void onDuration(double duration) {
                // Stored in the field before posting, so onCurrentSecond can compute the fraction
                // viewed and SaveData can send the duration.
                VideoDuration = duration;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_videoduration.setText(String.valueOf(duration));
                    }
                });
            }

            // get The loaded video fraction (0~1)
            @Override
            public void onVideoLoadedFraction(double fraction) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_videofractionloaded.setText(String.valueOf(fraction));
                    }
                });
            }

            @Override
            public void onVideoId(String videoId) {

            }

            // dùng cho log từ javascript bên trong trình duyệt webview (Debug)
            // for debug with webview logs. printing log on logcat
            @Override
            public void logs(String logs) {
                JLog.d(logs);
            }
        });
        return rootView;
    }

    /**
     * Runs on the UI thread every 100 ms while polling. TrafficStats counters are cumulative per
     * uid since boot, so the first sample only seeds Current* and each later sample adds the
     * difference. Example: a seed of 10000 bytes followed by a sample of 12500 adds 2500 to
     * TotalDataRx. Sent bytes are tracked the same way.
     */
    private void UpdateView(){
        // Returns early so that a tick queued before the flag was set neither samples nor
        // overwrites the totals on screen.
        if(threadInterrupted) return;
        if(CurrentRxData==0) {
            CurrentRxData = TrafficStats.getUidRxBytes(android.os.Process.myUid());
        }
        else {
            long previousRx = CurrentRxData;
            CurrentRxData = TrafficStats.getUidRxBytes(android.os.Process.myUid());
            TotalDataRx += (CurrentRxData-previousRx);
            tv_datarx.setText(String.valueOf(TotalDataRx));
        }

        if(CurrentTxData==0)
            CurrentTxData=TrafficStats.getUidTxBytes(android.os.Process.myUid());
        else {
            long previousTx=CurrentTxData;
            CurrentTxData=TrafficStats.getUidTxBytes(android.os.Process.myUid());
            TotalDataTx+=(CurrentTxData-previousTx);
            tv_datatx.setText(String.valueOf(TotalDataTx));
        }
    }
    /**
     * Posted from the ENDED callback, so it runs on the UI thread. It sends the run as JSON in a
     * POST, with the API token saved in SharePref or an empty string if there is none. It reads
     * StartTime and EndTime, so the run must have passed through UNSTARTED and ENDED.
     */
    private void SaveData(){
        // Date formater
        SimpleDateFormat sf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        // Get SimData
        SimData simData=new SimData();
        // Loading and buffering totals are converted to seconds, while InitBufferingTime and
        // TotalPlayingTime are sent in milliseconds as stored.
        simData.LoadingTime=TotalLoadingTime/1000d;
        simData.BufferingTime=TotalBufferingTime/1000d;
        simData.VideoDuration=VideoDuration;
        // Carries the whole text of the URL field, not only the id extracted by the button.
        simData.VideoId=edt_youtubeid.getText().toString();
        simData.StartTime=sf.format(StartTime);
        simData.EndTime=sf.format(EndTime);
        simData.InitBufferingTime=InitBufferingTime;
        // Long division in milliseconds: 3000 ms over 2 events gives 1500. The guard keeps it from
        // dividing by zero.
        if(RebufferingNo>0)
            simData.AvgRebuffingTime=TotalBufferingTime/RebufferingNo;
        else
            simData.AvgRebuffingTime=0;
        simData.RebufferingNo=RebufferingNo;
        simData.TotalPlayingTime=TotalPlayingTime;
        simData.MOS=MOS;
        simData.SimType=1;  // 1 la youtube
        // The phone number comes from the device record returned by ThietBi.getThietBi.
        simData.CellPhoneNumber= ThietBi.getThietBi(getContext()).getSODIENTHOAI();
        // Post to server
        String apiResult= HttpURLConnectionCallApi.callApi("https://monitor.example/its/youtubesim/save",new Gson().toJson(simData),"POST", SharePref.read(Constants.API_TOKEN,""));
        // Hiện kết qủa lưu
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the exact response text OK counts as saved. Any other text shows the
                // failure message in red.
                if(apiResult.equals("OK")){
                    tv_saveResult.setTextColor(Color.GREEN);
                    tv_saveResult.setText("Lưu kết quả xem video thành công");
                }
                else {
                    tv_saveResult.setTextColor(Color.RED);
                    tv_saveResult.setText("Lưu kết quả xem video lỗi");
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
        // The flag is set before the interrupt, so when the sleep is cut short the loop sees the
        // flag and exits, and any update already posted returns early.
        threadInterrupted=true;
        if(thread!=null && !thread.isInterrupted())
            thread.interrupt();
        super.onDestroyView();
    }
}
