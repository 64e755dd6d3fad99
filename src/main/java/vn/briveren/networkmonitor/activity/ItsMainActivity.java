/*
 * Registers this phone with the measurement server, checks for a newer app version, lets the user
 * pick a measurement request and runs measurement sessions, keeping settings in the
 * "ItsPreferences" SharedPreferences and pending uploads in Realm. A session follows a fixed chain
 * of calls. startMain checks the GPS fix, starts the log and data-sequence receivers and reports
 * status with the tag "UPDATEDO". iUpdateListenerCheckListener then launches DoITSv2AsyncTask, and
 * iGetBaiDoListener either restarts (driving test) or ends through StopMain. Registration runs
 * from taoThietBi to iCreateListenerCheckListener, which stores the server-assigned codes and sets
 * ISACTIVE. The receivers' static flags, the shared editor field and the Realm instance are state
 * shared by many of these methods.
 */
package vn.briveren.networkmonitor.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import vn.briveren.networkmonitor.Common.HttpURLConnectionCallApi;
import vn.briveren.networkmonitor.Common.MethodCommon;
import vn.briveren.networkmonitor.Interface.ICheckPhoneNumberListener;
import vn.briveren.networkmonitor.Interface.ICreateListener;
import vn.briveren.networkmonitor.Interface.IGetBaiDoListener;
import vn.briveren.networkmonitor.Interface.ISendCSVDelayListener;
import vn.briveren.networkmonitor.Interface.ISendFileLogListener;
import vn.briveren.networkmonitor.Interface.IUpdateAppListener;
import vn.briveren.networkmonitor.Interface.IUpdateListener;
import vn.briveren.networkmonitor.Models.DMCoQuan;
import vn.briveren.networkmonitor.Models.DMThietBi;
import vn.briveren.networkmonitor.Models.FileUpload;
import vn.briveren.networkmonitor.Models.LichDoRealm;
import vn.briveren.networkmonitor.Models.ThietBi;
import vn.briveren.networkmonitor.Models.ThongTinBaiDo;
import vn.briveren.networkmonitor.Models.VersionApp;
import vn.briveren.networkmonitor.R;
import vn.briveren.networkmonitor.Utils;
import vn.briveren.networkmonitor.asyncTask.CheckPhoneNumberAsyncTask;
import vn.briveren.networkmonitor.asyncTask.CheckUpdateAsyncTask;
import vn.briveren.networkmonitor.asyncTask.CreateThietBiAsyncTask;
import vn.briveren.networkmonitor.asyncTask.DoITSv2AsyncTask;
import vn.briveren.networkmonitor.asyncTask.ITSLayerAsyncTask;
import vn.briveren.networkmonitor.asyncTask.ReUploadAsyncTask;
import vn.briveren.networkmonitor.asyncTask.UpdateMaThietBiAsyncTask;
import vn.briveren.networkmonitor.receiver.DataSequenceReceiver;
import vn.briveren.networkmonitor.receiver.StartLogReceiver;
import vn.briveren.networkmonitor.utils.Constants;
import vn.briveren.networkmonitor.utils.SharePref;

public class ItsMainActivity extends AppCompatActivity implements ICreateListener, IUpdateAppListener, ICheckPhoneNumberListener, IUpdateListener, IGetBaiDoListener, ISendFileLogListener, ISendCSVDelayListener {
    public static Date startMakeACallTime;
    /**
     * Replaced each time showInputInfo inflates its dialog; the "Cập nhật" handler reads the phone
     * field from the latest inflated view.
     */
    private View popupInputDialogView = null;
    private EditText sodienthoaiEditText = null;
    /**
     * Names shown in the request-picker dialog, index-aligned with listYeuCauDo so a chosen
     * position maps straight back to its DMCoQuan.
     */
    String[] listItems;
    private RadioGroup radioGroup = null;
    private TextView txtMaThietBi = null;
    /**
     * onCreate sets this to an empty string before any dialog exists, so the update handler's
     * trim().isEmpty() check sees empty when no operator was picked and keeps the saved NHAMANG.
     */
    private String numberNhaMang = null;
    /**
     * When true, a successful registration ends with a confirmation dialog; it starts false and
     * the shown code only ever sets it to true, in the update handler and on every options-menu
     * selection.
     */
    boolean flagButtonTaoThietBi = false;
    /**
     * Set when the server reports a different version; the notification menu item then reopens the
     * update prompt, and strThongBao is the address its OK button opens.
     */
    boolean flagThongBao=false;
    String strThongBao="";


    /**
     * Test switches toggled from the menu and passed to DoITSv2AsyncTask.execute in the order
     * voice, speedtest, active data, DNS; all four start enabled.
     */
    boolean flagVoice=true;
    boolean flagSpeedtest=true;
    boolean flagDns=true;
    boolean flagAcitiveData=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_its_main);
        SharePref.init(this);
       flagThongBao=false;
       strThongBao="";
        listLichDo = new ArrayList<>();
        settings = getApplicationContext().getSharedPreferences("ItsPreferences", MODE_PRIVATE);
        linearLayout = findViewById(R.id.itslayoutmain);
        btnStart = findViewById(R.id.btnStartIts);
        txtView = findViewById(R.id.txt_itsmain);
        txtTimeProcess = findViewById(R.id.txt_timeProcess);
        txtTimeProcess.setVisibility(View.GONE);
        txtKqDelay = findViewById(R.id.txt_kqDelay);
        txtKqDelay.setVisibility(View.GONE);
        txtKqSpeedtest = findViewById(R.id.txt_kqSpeed);
        txtKqSpeedtest.setVisibility(View.GONE);
        txtKqDns = findViewById(R.id.txt_kqDns);
        txtKqDns.setVisibility(View.GONE);
        txtKqCallData = findViewById(R.id.txt_kqCall);
        txtKqCallData.setVisibility(View.GONE);
        progressBar = findViewById(R.id.progressBar);
        btnUpload = findViewById(R.id.btn_Upload);
        progressBar.setVisibility(View.GONE);
        numberNhaMang = "";


        rootView = getWindow().getDecorView();
        // executeOnExecutor on the thread pool lets this long-running panel task run alongside the
        // tasks started with plain execute(), which share AsyncTask's serial executor and would
        // otherwise queue behind it.
        itsLayer = (ITSLayerAsyncTask) new ITSLayerAsyncTask(rootView, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        addListener();


        // Realm.init must run before getDefaultInstance; the null check keeps an already opened
        // instance instead of opening another.
        Realm.init(this);

        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }

        // Schedule rows cached in Realm are wiped on a background thread at every launch, so no
        // earlier session's schedule survives into this screen.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.delete(LichDoRealm.class);
            }
        });
        realm.where(FileUpload.class).findAll();

        // An unregistered device is asked for its details right away; a registered one checks for a newer version.
        boolean IsActive = settings.getBoolean("ISACTIVE", false);
        // Driving-test mode is off on every launch, so the menu's checkmark and the start button
        // both begin in single-run mode.
        flagDrivingtest=false;
        if (!IsActive) {
            showInputInfo();
        } else {
            new CheckUpdateAsyncTask(this).execute(this, "https://api.example:8085/Its/ConnectDeviceNew/GetVersionApp", "", "GET");
        }


    }




    /**
     * Callback from CheckUpdateAsyncTask; a null reply does nothing. Every square bracket is
     * removed so a one-element JSON array such as [{...}] parses as a single VersionApp object.
     */
    @Override
    public void iUpdateAppCheckListener(String json) {
        if (json != null) {
            VersionApp versionApp = new VersionApp();
            json = json.replace("[", "").replace("]", "");
            Log.d("ping12313123123213", json);

            versionApp = new Gson().fromJson(json, new TypeToken<VersionApp>() {
            }.getType());
            Log.d("ping12313123123213", "version: 67");
            // Any server ID other than the built-in 67, higher or lower, counts as a new version;
            // the returned URL is kept for the OK button and for later use from the notification
            // menu.
            if (67 != versionApp.getID()) {
                flagThongBao=true;
                 strThongBao=versionApp.getURL();
                 showThongBao();
        }
            // Device activation is checked again after the version check, so an inactive device
            // still gets the registration dialog.
            boolean IsActive = settings.getBoolean("ISACTIVE", false);
            flagDrivingtest=false;

            if (!IsActive)

            {
                showInputInfo();
            }

        }
    }

    /**
     * Blocking scrape of the store page, so it must be called off the main thread. The first
     * element of class "htlgb" whose text parses as a float is taken as the store version. If none
     * parse, the last element's text (or "" when there are none) is compared instead. Any
     * exception is swallowed and no prompt appears.
     */
    private void  checkVersionApp(){
        try {
            Document doc = Jsoup.
                    connect("https://play.google.com/store/apps/details?id=vn.briveren.itsmobile&hl=en")
                    .timeout(30000)
                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .referrer("http://www.google.com")
                    .get();

            Elements elements = null;

            elements = doc.getElementsByClass("htlgb");
            String version="";
            // the first entry that parses as a number is the store version
            for(int i=0; i<elements.size(); i++){
                version= elements.get(i).text();
                try {

                    float f = Float.parseFloat(version);
                    break;
                }catch (Exception e){
                }

            }


            Log.d("ping12313123123213", "versionLocal: " + "1.187");
            Log.d("ping12313123123213", "versionStore: " + version);
            // An exact string comparison, so a store value of "1.1870" or "1.2" both raise the
            // prompt even though only one is numerically newer.
            if (!"1.187".equals(version)) {
                strThongBao = "https://play.google.com/store/apps/details?id=vn.briveren.itsmobile";
                showThongBao();

            }
        }catch (Exception e){

        }


}

    /**
     * Blocking OkHttp GET that returns the response body as text, or an empty string when the
     * request or the body read throws.
     */
    private String execute(String url) {
        String strVersion = "";
        try {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            Response response = client.newCall(request).execute();
            strVersion = response.body().string();

        } catch (Exception e) {
        }
        return strVersion;
    }

    /**
     * Cancel only closes the dialog; OK hands strThongBao to whatever app handles ACTION_VIEW for
     * that address, usually the store or a browser.
     */
    public void showThongBao() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Thông báo")
                .setMessage("App có phiên bản mới! Nhấn OK để chuyển tới google play để cập nhật mới! Nếu google play chưa có bản cập nhật mới ấn Cancel để thoát!")
                .setCancelable(true)
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                return;
                            }
                        })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {


                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strThongBao));
                        startActivity(myIntent);

                    }
                })
                .show();
    }

    /**
     * Not cancelable, so the back key cannot dismiss it; only OK closes it.
     */
    public void showThongBaoLoi() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Thông báo")
                .setMessage("Không thể kết nối với server! Vui lòng kiểm tra kết nối internet")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {


                    }
                })
                .show();
    }

    /**
     * Shown by iCheckPhoneNumberListener when the server reports the number as unregistered; like
     * the error dialog it can only be closed with OK.
     */
    public void showCanhBao() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Thông báo")
                .setMessage("Số điện thoại chưa được đăng ký cần liên hệ với admin đơn vị để đăng ký!")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {


                    }
                })
                .show();
    }


    /**
     * Check states are copied from the fields, so a recreated menu shows the current test choices
     * rather than the XML defaults.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_itstab, menu);
        menu.findItem(R.id.action_drivingtest).setChecked(flagDrivingtest);
        menu.findItem(R.id.action_its_voice).setChecked(flagVoice);
        menu.findItem(R.id.action_its_speedtest).setChecked(flagSpeedtest);
        menu.findItem(R.id.action_its_activedata).setChecked(flagAcitiveData);
        menu.findItem(R.id.action_its_DNS).setChecked(flagDns);
        return true;
    }

    /**
     * Each item is tested with its own if rather than else-if, and the line setting
     * flagButtonTaoThietBi runs for every selection, whatever the item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId()==R.id.menu_item_thongbao){
            if(flagThongBao){
                showThongBao();
            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Thông báo")
                        .setMessage("Không có thông báo mới")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {


                            }
                        })
                        .show();
            }

        }

        // flagTraceroute is read only when a run starts, where iUpdateListenerCheckListener passes
        // it to DoITSv2AsyncTask, so toggling mid-run affects the next run.
        if (item.getItemId() == R.id.action_traceroute) {
            if (item.isChecked()) {
                // If item already checked then unchecked it
                item.setChecked(false);
                flagTraceroute = false;
            } else {
                // If item is unchecked then checked it
                item.setChecked(true);
                flagTraceroute = true;
            }


        }
        // With this on, startMain leaves the button as STOP and iGetBaiDoListener starts a new run
        // after each successful one, until the user stops it.
        if (item.getItemId() == R.id.action_drivingtest) {
            if (item.isChecked()) {
                // If item already checked then unchecked it
                item.setChecked(false);
                flagDrivingtest = false;
            } else {
                // If item is unchecked then checked it
                item.setChecked(true);
                flagDrivingtest = true;
            }


        }

        if (item.getItemId() == R.id.action_updateinfo) {
            showInputInfo();
        }

        if (item.getItemId() == R.id.action_lichdo) {
            showLichDo();
        }
        flagButtonTaoThietBi=true;

        if (item.getItemId() == R.id.action_its_voice) {
            // XOR with true flips the flag, e.g. true becomes false, and the checkmark is then set
            // from the new value so the two cannot drift apart.
            flagVoice ^= true;
            item.setChecked(flagVoice);
        }

        if (item.getItemId() == R.id.action_its_speedtest) {
            flagSpeedtest ^= true;
            item.setChecked(flagSpeedtest);
        }
        if (item.getItemId() == R.id.action_its_activedata) {
            flagAcitiveData ^= true;
            item.setChecked(flagAcitiveData);
        }

        if (item.getItemId() == R.id.action_its_DNS) {
            flagDns ^= true;
            item.setChecked(flagDns);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Blocking POST of the device JSON returns the list of measurement requests. The item whose ID
     * equals the saved IDYEUCAUDO is preselected, and indexLichDo of -1 means none is checked. A
     * pick posts the new ID to the server and saves it locally.
     */
    private void showLichDo() {
        Gson gson=new Gson();
        String result = HttpURLConnectionCallApi.callApi("https://api.example:8085/Its/ConnectDeviceNew/GetLichDoMobile", gson.toJson(ThietBi.getThietBi(getApplicationContext())), "POST",SharePref.read(Constants.API_TOKEN,""));
        listYeuCauDo = gson.fromJson(result,new TypeToken<List<DMCoQuan>>() {}.getType());
        indexLichDo = -1;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Chọn yêu cầu đo");
        listItems = new String[listYeuCauDo.size()];
        String IdYeuCauDo = settings.getString("IDYEUCAUDO", "0");
        Log.d("ping12313123123213", "Id yêu cầu đo lưu: " + IdYeuCauDo);
        int idYeuCauDoInt;
        try {
            // A saved value that is not an integer, e.g. "abc", falls back to 0, so no item is
            // preselected unless a request actually has ID 0.
            idYeuCauDoInt = Integer.parseInt(IdYeuCauDo);
        } catch (Exception e) {
            idYeuCauDoInt = 0;
        }
        for (int i = 0; i < listYeuCauDo.size(); i++) {
            listItems[i] = listYeuCauDo.get(i).getTEN();
            // If several requests share the saved ID, the last one in the list wins because the
            // loop keeps overwriting indexLichDo.
            if (listYeuCauDo.get(i).getID() == idYeuCauDoInt) {
                indexLichDo = i;
                Log.d("ping12313123123213", "index: " + indexLichDo);
            }
        }

        // which indexes both listItems and listYeuCauDo, relying on the two being filled in the
        // same loop.
        alertDialogBuilder.setSingleChoiceItems(listItems, indexLichDo, new DialogInterface.OnClickListener()

                {

                    @Override
                    public void onClick (DialogInterface dialog,int which){
                    Log.d("ping12313123123213", "Id yêu cầu đo: " + listYeuCauDo.get(which).getID() + " Tên yêu cầu đo: " + listYeuCauDo.get(which).getTEN());
                    Gson gson=new Gson();
                    ThietBi thietBi= ThietBi.getThietBi(getApplicationContext());
                    thietBi.setIDYEUCAUDO(listYeuCauDo.get(which).getID());
                    // The server reply is only logged; the choice is saved locally and the dialog
                    // closes regardless of what it says.
                    String result=HttpURLConnectionCallApi.callApi("https://api.example:8085/Its/ConnectDeviceNew/CapNhatLichDoMobile",gson.toJson(thietBi),"POST",SharePref.read(Constants.API_TOKEN,""));
                    Log.d("ping12313123123213",result);
                    editor = settings.edit();
                    editor.putString("IDYEUCAUDO", listYeuCauDo.get(which).getID()+"");
                    // commit writes synchronously, so the saved ID is on disk before the dialog
                    // closes.
                    editor.commit();
                    dialog.dismiss();
                }

                }

        );
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }


    /**
     * Builds the registration dialog prefilled from saved settings; the operator radio group is
     * hidden, so the user can only edit the phone number.
     */
    public void showInputInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Nhập thông tin:");
        // Inflate and set the layout for the dialog
// Pass null as the parent view because its going in the dialog layout
        popupInputDialogView = LayoutInflater.from(this).inflate(R.layout.popup_input_dialog, null);
        String sodienthoai = settings.getString("SODIENTHOAI", "");
        String nhaMang = settings.getString("NHAMANG", "");
        String mathietbi= settings.getString("MATHIETBI", "");
        txtMaThietBi = popupInputDialogView.findViewById(R.id.txtMaThietBi);
        // The device code label is filled only when a code has been stored by a previous
        // successful registration.
        if(!mathietbi.isEmpty()) {
            txtMaThietBi.setText("Mã thiết bị: " +mathietbi);
        }
        sodienthoaiEditText = popupInputDialogView.findViewById(R.id.txtSoDienThoai);
        sodienthoaiEditText.setText(sodienthoai);

        radioGroup = popupInputDialogView.findViewById(R.id.radioGroup_nhamang);
        radioGroup.setVisibility(View.GONE);

        RadioButton radioButtonVina = popupInputDialogView.findViewById(R.id.radioVina);
        RadioButton radioButtonViettel = popupInputDialogView.findViewById(R.id.radioViettel);
        RadioButton radioButtonMobi = popupInputDialogView.findViewById(R.id.radioMobi);
        // The saved operator code checks the matching radio button; any other value leaves none
        // checked. These setChecked calls run before the listener is attached, so they do not
        // change numberNhaMang.
        switch (nhaMang) {
            case "45202":
                radioButtonVina.setChecked(true);
                break;
            case "45204":
                radioButtonViettel.setChecked(true);
                break;
            case "45201":
                radioButtonMobi.setChecked(true);
                break;
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                int radioButtonID = radioGroup.getCheckedRadioButtonId();
                if (radioButtonID == R.id.radioVina) {
                    numberNhaMang = "45202";
                } else if (radioButtonID == R.id.radioViettel) {
                    numberNhaMang = "45204";
                } else if (radioButtonID == R.id.radioMobi) {
                    numberNhaMang = "45201";
                }

            }
        });
        // Blank input keeps the previously saved phone or operator rather than clearing it; the
        // values are committed before taoThietBi reads them back from settings.
        builder.setNegativeButton("Cập nhật", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                editor = settings.edit();
                String sodienthoai = sodienthoaiEditText.getText().toString();
                if (!sodienthoai.trim().isEmpty()) {
                    editor.putString("SODIENTHOAI", sodienthoai);
                }
                if (!numberNhaMang.trim().isEmpty()) {
                    editor.putString("NHAMANG", numberNhaMang);
                }
                editor.commit();
                Log.d("ping12313123123213", "Số điện thoại: " + sodienthoai);
                Log.d("ping12313123123213", "nha mang: " + numberNhaMang);
                flagButtonTaoThietBi=true;
                taoThietBi();
            }
        });
        // Only an already activated device gets an exit button, so a first-time user has to submit
        // the form or press back.
        if(settings.getBoolean("ISACTIVE", false)){
        builder.setPositiveButton("Thoát", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });}
        builder.setView(popupInputDialogView);
        AlertDialog alertDialog = builder.create();
        // Touching outside does not close it, but the builder stays cancelable, so the back key
        // still can.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }


    /**
     * The start button acts as a toggle on isRunning. Stopping goes through StopMain. Starting
     * clears pending FileUpload rows in the background and resets the run counter before
     * startMain.
     */
    public void addListener() {
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRunning) {
                    isRunning = false;
                    StopMain();
                } else {
                    if (realm == null) {
                        realm = Realm.getDefaultInstance();
                    }

                    realm.executeTransactionAsync(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            realm.delete(FileUpload.class);
                        }
                    });
                    SoLanDo = 0;
                    startMain();
                }
            }
        });

        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
StartReUpload();
            }
        });

    }

    /**
     * copyFromRealm turns the managed results into plain objects, because Realm objects are tied
     * to the thread that read them and the AsyncTask works on another thread.
     */
    private void StartReUpload(){
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        RealmResults<FileUpload> listFileUpload = realm.where(FileUpload.class).findAll();
        List<FileUpload> fileUploadList = realm.copyFromRealm(listFileUpload);
        ThietBi thietBi = ThietBi.getThietBi(getApplicationContext());
        new ReUploadAsyncTask(this,thietBi,fileUploadList)
                .execute(this, null, null, null);

    }

    /**
     * Any result other than exactly "error" counts as success: pending upload rows are deleted in
     * the background and the upload button is hidden.
     */
    @Override
    public void iSendCSVDelayListener(String result) {
        Log.d("PingDoXong",result);
        if(!result.equals("error")){
            if (realm == null) {
                realm = Realm.getDefaultInstance();
            }
            realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.delete(FileUpload.class);
                }
            });
            Toast.makeText(this,"Upload file thành công",Toast.LENGTH_LONG).show();
            btnUpload.setVisibility(View.INVISIBLE);
        }else{
            Toast.makeText(this,"Upload file chưa thành công",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the device JSON with the method set to "GET"; the answer comes back through
     * iCheckPhoneNumberListener.
     */
    private void kiemTraSoThueBao() {
        new CheckPhoneNumberAsyncTask(this)
                .execute(this, "https://api.example:8085/Its/ConnectDeviceNew/KiemTraSoThueBao", new Gson().toJson(ThietBi.getThietBi(getApplicationContext())), "GET");
    }


    /**
     * SODANGKY equal to 1 marks the device active and goes on to registration; any other value
     * marks it inactive and shows the warning. The edit is committed only after taoThietBi has
     * been started, and taoThietBi reads only phone and operator keys.
     */
    @Override
    public void iCheckPhoneNumberListener(String result) {
        Gson gson = new Gson();
        ThietBi thietBi = gson.fromJson(result, new TypeToken<ThietBi>() {
        }.getType());
        editor = settings.edit();
        if (thietBi.getSODANGKY() == 1) {
            editor.putBoolean("ISACTIVE", true);
            taoThietBi();
        } else {
            editor.putBoolean("ISACTIVE", false);
            showCanhBao();
        }
        editor.commit();
    }

    /**
     * Maps the network operator code to the server's operator id "1", "2" or "3". It falls back to
     * the saved NHAMANG when the system reports none, then to the saved IDGOICUOC. Permissions are
     * requested only when all three are denied, and the request is asynchronous, so that call
     * still returns the IDGOICUOC fallback.
     */
    public String GetNhaMang() {
        String nhamangid = "";
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        int permissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE}, 1);

        } else {
            String networkOperator = tm.getNetworkOperator();
            if (networkOperator.isEmpty()) {
                networkOperator = settings.getString("NHAMANG", "");
            }

            switch (networkOperator.toUpperCase()) {
                case "45202":
                    nhamangid = "1";
                    break;
                case "45204":
                    nhamangid = "2";
                    break;
                case "45201":
                    nhamangid = "3";
                    break;
                default:
                    break;
            }
        }
        // operator unknown: derive it from the saved subscription package
        if (nhamangid.isEmpty()) {
            // With nothing stored the default 322 gives "1"; an unrecognised stored value such as
            // 500 leaves the result as an empty string.
            int idgoicuoc = settings.getInt("IDGOICUOC", 322);
            if (idgoicuoc == 322) {
                nhamangid = "1";
            } else if (idgoicuoc == 422) {
                nhamangid = "3";
            } else if (idgoicuoc == 423) {
                nhamangid = "2";
            }
        }
        return nhamangid;
    }

    /**
     * Registers or updates the device on the server with the saved phone number, the current
     * location and the account name from the launching intent; the reply arrives in
     * iCreateListenerCheckListener.
     */
    public void taoThietBi() {
        String sodienthoai = settings.getString("SODIENTHOAI", "");
        String nhaMang = settings.getString("NHAMANG", "");
        String taiKhoan=getIntent().getStringExtra(Constants.USERNAME);
        int idGoiCuoc = 0;
        switch (nhaMang.toUpperCase()) {
            case "45202":
                idGoiCuoc = 322;
                break;
            case "45204":
                idGoiCuoc = 423;
                break;
            case "45201":
                idGoiCuoc = 422;
                break;
            default:
                break;
        }
        Log.d("ping12313123123213", sodienthoai + " " + nhaMang + " " + idGoiCuoc);
        String latitude = MainActivity.measurement.getLatitude();
        String longtitude =MainActivity.measurement.getLongitude();
        Log.d("ping12313123123213", "lat long: "+latitude + " "+longtitude);
        double lat = 0, lnt = 0;
        try {
            lat = Double.parseDouble(latitude);
            lnt = Double.parseDouble(longtitude);
        } catch (Exception e) {
            Log.d("ping12313123123213", e.getMessage());
        }
        // Both coordinates must be exactly 0 to block. If latitude fails to parse, both stay 0 and
        // registration stops. If only longitude fails, e.g. "21.0" and "", lat is 21.0 and the
        // request goes out with longitude 0.
        if (lat == 0 && lnt == 0) {
            new AlertDialog.Builder(this)
                    .setTitle("Thông báo")
                    .setMessage("Chưa lấy được thông tin tọa độ! Xin vui lòng bật GPS!")
                    .setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }

                            }).show();
            btnStart.setClickable(true);
            txtView.setVisibility(View.GONE);
            btnStart.setText("START");
            isRunning = false;
            return;
        }
        Gson gson = new Gson();
        ThietBi thietBi= ThietBi.getThietBi(getApplicationContext());
        thietBi.setSODIENTHOAI(sodienthoai);
        thietBi.setLAT(lat);
        thietBi.setLNG(lnt);
        // EMAIL is set only when the intent carried a non-empty account name; otherwise the value
        // from ThietBi.getThietBi is kept.
        if(!taiKhoan.isEmpty()){
            thietBi.setEMAIL(taiKhoan);
        }
        Log.d("ping12313123123213", "taiKhoan: "+taiKhoan);
        new CreateThietBiAsyncTask(this).execute(this, "https://api.example:8085/Its/ConnectDeviceNew/TaoThietBi", gson.toJson(thietBi), "POST");
    }



    /**
     * On success the server-assigned device code, key, province, package, request and agency IDs
     * are saved and ISACTIVE is set in one commit. These are the values the other server calls
     * later read back.
     */
    @Override
    public void iCreateListenerCheckListener(String result) {
        Gson gson = new Gson();
        ThietBi thietBi = gson.fromJson(result, new TypeToken<ThietBi>() {
        }.getType());
        if (thietBi.isSuccess()) {
            editor = settings.edit();
            editor.putString("MATHIETBI", thietBi.getMATHIETBI());
            editor.putString("ITSKEY", thietBi.getITS_KEY());
            editor.putString("IDTINHTHANH", thietBi.getIDTINHTHANH() + "");
            editor.putInt("IDGOICUOC", thietBi.getIDGOICUOC());

            // A request ID of 0 from the server is replaced by the fixed default 1702 before
            // saving, so showLichDo and later runs always find a non-zero saved request.
            if (thietBi.getIDYEUCAUDO() == 0)
                thietBi.setIDYEUCAUDO(1702);
            editor.putString("IDYEUCAUDO", thietBi.getIDYEUCAUDO() + "");
            editor.putString("IDCOQUAN", thietBi.getIDCOQUAN() + "");
            editor.putBoolean("ISACTIVE", true);
            editor.commit();
            Log.d("ping12313123123213", thietBi.getMATHIETBI() + " " + thietBi.getIDTINHTHANH());
            // Because flagButtonTaoThietBi is never cleared, every registration after the first
            // menu use or update click shows this confirmation.
            if(flagButtonTaoThietBi){
                new AlertDialog.Builder(this)
                        .setTitle("Thông báo")
                        .setMessage("Cập nhật thành công!")
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }

                                }).show();
            }

        } else {
            // On failure the start button and status text go back to their idle state so the user
            // can try again after registering the number.
            new AlertDialog.Builder(this)
                    .setTitle("Thông báo")
                    .setMessage("Số điện thoại chưa được đăng ký. Cần liên hệ admin đơn vị để đăng ký!")
                    .setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }

                            }).show();
            btnStart.setClickable(true);
            txtView.setVisibility(View.GONE);
            btnStart.setText("START");
            isRunning = false;
        }
    }

    private int indexLichDo;
    List<DMCoQuan> listYeuCauDo;
    List<ThongTinBaiDo> listLichDo;
    /**
     * Opened in onCreate and again in startMain; the same "ItsPreferences" file backs every saved
     * key in this class.
     */
    private SharedPreferences settings = null;
    /**
     * Shared by all writers; each one first reassigns it with settings.edit() and commits it
     * itself, so no writer relies on another's pending edits.
     */
    private SharedPreferences.Editor editor = null;
    private TextView txtView;
    private TextView txtTimeProcess, txtKqDelay, txtKqSpeedtest, txtKqDns, txtKqCallData;
    private Button btnStart, btnUpload;
    LinearLayout linearLayout;
    private ProgressBar progressBar;
    private View rootView;
    /**
     * Opened lazily; every user checks for null and calls getDefaultInstance first.
     */
    Realm realm;
    // The live cell panel's refresh loop; it ends with the screen.
    ITSLayerAsyncTask itsLayer;

    @Override
    protected void onDestroy() {
        // The panel task is stopped before the activity is torn down, so its loop does not keep
        // touching views that are being destroyed.
        itsLayer.stop();
        super.onDestroy();
    }

    /**
     * True from a successful startMain until StopMain or an error; the start button's click
     * handler and iGetBaiDoListener both branch on it.
     */
    boolean isRunning = false;
    String logLanDo = "";
    /**
     * Number of runs started in the current session, reset to 0 by the start button and by
     * StopMain, and passed to each DoITSv2AsyncTask.
     */
    int SoLanDo = 0;
    /**
     * The measurement task of the current run, or null when idle; it is cancelled and cleared
     * before any new run begins.
     */
    DoITSv2AsyncTask getBaiDoAsyncTask = null;
    boolean flagTraceroute = false,flagDrivingtest = false;
    /**
     * Ends a session: cancels the running task, resets the button and status, appends the end
     * time, clears cached schedule rows and switches off the log and data-sequence receivers.
     */
    private void StopMain() {

        isRunning = false;
        SoLanDo = 0;
        if(getBaiDoAsyncTask!=null) {
            getBaiDoAsyncTask.cancel(true);
            getBaiDoAsyncTask = null;
        }
        btnStart.setText("START");
        txtView.setText("THIẾT BỊ ĐO XONG");
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        realm.where(FileUpload.class).findAll();


        progressBar.setVisibility(View.GONE);
        btnStart.setEnabled(true);

        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Calendar c = Calendar.getInstance();
        String strKetThuc = txtTimeProcess.getText().toString();
        // The end time is appended, not replaced, so after several runs the field accumulates one
        // " - kết thúc đo:HH:mm:ss" piece per call.
        strKetThuc += " - kết thúc đo:"+sdf.format(c.getTime());
        txtTimeProcess.setText(strKetThuc);
        listLichDo = new ArrayList<>();
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.delete(LichDoRealm.class);
            }
        });
        // These static flags are shared with the receivers; clearing them together with
        // cancelAlarm for DataSequenceReceiver with code 2 is the same teardown iGetBaiDoListener
        // does before a driving-test restart.
        DataSequenceReceiver.START_DATA_SEQ_FLAG = false;
        DataSequenceReceiver.DOITS = false;
        Utils.cancelAlarm(this,DataSequenceReceiver.class,2);
        StartLogReceiver.START_LOG_FILE_FLAG = false;
    }

    /**
     * Reports the device as finished (TRANGTHAIDO 1) with the tag "UPDATEEND";
     * iUpdateListenerCheckListener acts only on "UPDATEDO", so the reply to this report triggers
     * nothing further.
     */
    @Override
    public void iSendFileLogListener(String strResult) {
        Log.d("ping12313123123213", "Đo xong");
        ThietBi thietBi = ThietBi.getThietBi(getApplicationContext());
        String ip= MethodCommon.GetIpPublic();
        String osVersion=MethodCommon.GetOsVersion();
        DMThietBi dmThietBi=new DMThietBi();
        dmThietBi.setMATHIETBI(thietBi.getMATHIETBI());
        dmThietBi.setIP(ip);
        dmThietBi.setTRANGTHAIDO(1);
        dmThietBi.setTRANGTHAINGUON(1);
        dmThietBi.setPHIENBAN(osVersion);
        dmThietBi.setITS_KEY(thietBi.getITS_KEY());

        new UpdateMaThietBiAsyncTask(this).execute(this, "https://api.example:8085/Its/ConnectDeviceNew/SaveIpPhienBanTrangThai", new Gson().toJson(dmThietBi), "POST","UPDATEEND");
    }

    /**
     * Starts one run. It refuses without a GPS fix, then sets the button mode and turns on the log
     * and data-sequence receivers. It then reports the device as measuring (TRANGTHAIDO 0) with
     * the tag "UPDATEDO", and the reply starts the actual measurement.
     */
    public void startMain() {
        getBaiDoAsyncTask = null;
        String latitude = MainActivity.measurement.getLatitude();
        String longtitude =MainActivity.measurement.getLongitude();
        Log.d("ping12313123123213", "lat long: "+latitude + " "+longtitude);
        double lat = 0, lnt = 0;
        try {
            lat = Double.parseDouble(latitude);
            lnt = Double.parseDouble(longtitude);
        } catch (Exception e) {
            Log.d("ping12313123123213", e.getMessage());
        }

        if (lat == 0 && lnt == 0) {
            new AlertDialog.Builder(this)
                    .setTitle("Thông báo")
                    .setMessage("Chưa lấy được thông tin tọa độ! Xin vui lòng bật GPS sau đó tắt app bật lại!")
                    .setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }

                            }).show();
            btnStart.setClickable(true);
            btnStart.setText("START");
            isRunning = false;
            return;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // logLanDo is a 14-digit year-to-second stamp that identifies this run's log for
        // DoITSv2AsyncTask.
        logLanDo = sdf.format(Calendar.getInstance().getTime());
        isRunning = true;

        if (flagDrivingtest) {
            btnStart.setText("STOP");
            btnStart.setEnabled(true);
        } else {
            btnStart.setText("ĐANG ĐO");
            btnStart.setEnabled(false);
        }

        txtTimeProcess.setVisibility(View.VISIBLE);
        txtKqDelay.setVisibility(View.GONE);
        txtKqSpeedtest.setVisibility(View.GONE);
        txtKqDns.setVisibility(View.GONE);
        txtKqCallData.setVisibility(View.GONE);
        MainActivity.measurement.setBmk(1);
        sendBroadcast(new Intent(getApplicationContext(), StartLogReceiver.class));
        // The receiver flags are set before the data-sequence broadcast is sent, so the receiver
        // already sees them switched on when it handles it.
        DataSequenceReceiver.DOITS = true;
        DataSequenceReceiver.START_DATA_SEQ_FLAG = true;
        Intent intent = new Intent(getApplicationContext(), DataSequenceReceiver.class);
        sendBroadcast(intent);

        // The count shown is runs already finished: after two runs SoLanDo is 2 here and the text
        // says 2 before the increment makes it 3.
        if (SoLanDo > 0) {
            txtView.setText("THIẾT BỊ ĐO ĐƯỢC "+SoLanDo+" LẦN).THIẾT BỊ ĐANG ĐO ..." );
        }

        SoLanDo++;
        settings = getApplicationContext().getSharedPreferences("ItsPreferences", MODE_PRIVATE);

        settings.getBoolean("ISACTIVE", false);
        ThietBi thietBi = ThietBi.getThietBi(getApplicationContext());
        String ip= MethodCommon.GetIpPublic();
        String osVersion=MethodCommon.GetOsVersion();
        DMThietBi dmThietBi=new DMThietBi();
        dmThietBi.setMATHIETBI(thietBi.getMATHIETBI());
        dmThietBi.setIP(ip);
        dmThietBi.setTRANGTHAIDO(0);
        dmThietBi.setTRANGTHAINGUON(1);
        dmThietBi.setPHIENBAN(osVersion);
        dmThietBi.setITS_KEY(thietBi.getITS_KEY());
        dmThietBi.setDEVICE_MANUFACTURER(Build.MANUFACTURER);
        dmThietBi.setDEVICE_MODEL(Build.MODEL);
        // The ANDROID_ID setting is sent in the IMEI field.
        String deviceId = Settings.Secure.getString(
                getContentResolver(), Settings.Secure.ANDROID_ID);
        dmThietBi.setDEVICE_IMEI(deviceId);
        new UpdateMaThietBiAsyncTask(this).execute(this, "https://api.example:8085/Its/ConnectDeviceNew/SaveIpPhienBanTrangThai", new Gson().toJson(dmThietBi), "POST","UPDATEDO");
    }

    /**
     * Only replies tagged "UPDATEDO" start a measurement, and the reply body itself is ignored, so
     * a run starts even if the status report failed. The operator id and the current run count are
     * handed to the new DoITSv2AsyncTask.
     */
    @Override
    public void iUpdateListenerCheckListener(String result, String strUpdate) {
        if ("UPDATEDO".equals(strUpdate)) {
            txtView.setVisibility(View.VISIBLE);
            txtView.setText("THIẾT BỊ ĐANG ĐO ...");
            final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            Calendar c = Calendar.getInstance();
            String strKetThuc = txtTimeProcess.getText().toString();
            strKetThuc += " - kết thúc đo: "+sdf.format(c.getTime());
            txtTimeProcess.setText(strKetThuc);
            ThietBi thietBi = ThietBi.getThietBi(getApplicationContext());
            String nhaMangID= GetNhaMang();
            getBaiDoAsyncTask = new DoITSv2AsyncTask(this, thietBi,logLanDo,txtView,flagTraceroute,txtTimeProcess,txtKqDelay,txtKqSpeedtest,txtKqDns,txtKqCallData,progressBar,SoLanDo);
            getBaiDoAsyncTask.execute(this,nhaMangID,flagVoice,flagSpeedtest,flagAcitiveData,flagDns);
        }
    }

    @Override
    public void iGetBaiDoListener(String result) {
        // In driving-test mode a clean result tears down the receivers and task and calls
        // startMain for the next run. isRunning is false once the user taps STOP, so a late result
        // after stopping goes to StopMain instead of restarting.
        if(flagDrivingtest && isRunning && !result.contains("ERROR")) {
            DataSequenceReceiver.START_DATA_SEQ_FLAG = false;
            DataSequenceReceiver.DOITS = false;
            Utils.cancelAlarm(this, DataSequenceReceiver.class, 2);
            StartLogReceiver.START_LOG_FILE_FLAG = false;
            if(getBaiDoAsyncTask!=null) {
                getBaiDoAsyncTask.cancel(true);
                getBaiDoAsyncTask = null;
            }
            startMain();
            // startMain may have returned early for lack of a GPS fix, so the button is made
            // clickable again either way.
            btnStart.setClickable(true);
            Log.d("PINGSOLANDO","Đang đo lần thứ: "+SoLanDo);
        }else {
            try {
                Log.d("ping12313123123213", result);
                // A result containing "ERROR" shows the no-schedule/no-connection message and
                // resets the idle text before StopMain; any other result just ends the session.
                if (result.contains("ERROR")) {
                    new AlertDialog.Builder(this)
                            .setTitle("Thông báo")
                            .setMessage("Thiết bị chưa tạo lịch đo! Hoặc mất kết nối internet!")
                            .setCancelable(false)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }

                                    }).show();
                    btnStart.setText("START");
                    txtView.setText("THIẾT BỊ CHƯA ĐO");
                    isRunning = false;
                    StopMain();
                } else {
                    StopMain();
                }
            } catch (Exception e) {
                Log.d("ping12313123123213", e.getMessage());
            }
        }
    }
}
