/*
 * Runs the measurement screen: it checks the app version with a server, registers the device's SIM
 * while the stored ISACTIVE flag is false, and starts and stops measurement sessions. Each network
 * step is an async task that reports back through one of the listener methods this class
 * implements, so the flow moves from callback to callback: version check, phone-number check or
 * device creation, status update tagged UPDATEDO, the measurement task, and finally a status
 * update tagged UPDATEEND. State is shared through the ItsPreferences SharedPreferences, the
 * isRunning and SoLanDo fields, static flags on the log and data receivers, and Realm tables of
 * failed uploads and schedules.
 */
package vn.briveren.networkmonitor.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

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
import vn.briveren.networkmonitor.Models.PhoneNumber;
import vn.briveren.networkmonitor.Models.ThietBi;
import vn.briveren.networkmonitor.Models.ThongTinBaiDo;
import vn.briveren.networkmonitor.Models.VersionApp;
import vn.briveren.networkmonitor.R;
import vn.briveren.networkmonitor.Utils;
import vn.briveren.networkmonitor.asyncTask.CheckPhoneNumberAsyncTask;
import vn.briveren.networkmonitor.asyncTask.CheckUpdateAsyncTask;
import vn.briveren.networkmonitor.asyncTask.CreateThietBiAsyncTask;
import vn.briveren.networkmonitor.asyncTask.DoITSv2AsyncTask;
import vn.briveren.networkmonitor.asyncTask.ReUploadAsyncTask;
import vn.briveren.networkmonitor.asyncTask.UpdateMaThietBiAsyncTask;
import vn.briveren.networkmonitor.receiver.DataSequenceReceiver;
import vn.briveren.networkmonitor.receiver.StartLogReceiver;

/**
 * The listener interfaces are how the async tasks return their results. Each task is built with
 * this activity and calls the matching method once it finishes, so the registration and
 * measurement steps always continue inside these callbacks.
 */
public class ItsMain2Activity extends AppCompatActivity
        implements ICreateListener, IUpdateAppListener, ICheckPhoneNumberListener,
        IUpdateListener, IGetBaiDoListener, ISendFileLogListener, ISendCSVDelayListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Holds the app's ItsPreferences file. It is assigned in onCreate and again in startMain, and
     * every method that reads or writes registration data uses it.
     */
    private SharedPreferences settings = null;
    /**
     * Reassigned from settings.edit() before each group of writes. Every group ends with commit(),
     * so later reads in the same flow already see the new values.
     */
    private SharedPreferences.Editor editor = null;

    private Button btnStart;
    private Button btnUpload;
    private TextView txtView;
    private TextView txtTimeProcess;
    private TextView txtKqDelay;
    private TextView txtKqSpeedtest;
    private TextView txtKqDns;
    private TextView txtKqCallData;


    private ProgressBar progressBar;

    /**
     * True while a session is active. The start button toggles on it, startMain sets it, and
     * StopMain and the failure paths clear it. The UPDATEDO reply and the driving-test loop check
     * it, so a STOP pressed while a request is still in flight prevents the next step.
     */
    boolean isRunning = false;
    /**
     * Timestamp in yyyyMMddHHmmss form, set by startMain at each run and handed to the measurement
     * task.
     */
    String logLanDo = "";

    /**
     * Number of runs started in the current session. The start button and StopMain reset it to
     * zero, and startMain increments it after showing the previous count.
     */
    int SoLanDo = 0;

    /**
     * The measurement task that is currently running. It stays null until the first UPDATEDO reply
     * arrives, which is why StopMain checks it before cancelling.
     */
    DoITSv2AsyncTask getBaiDoAsyncTask = null;

    // bật cờ = true để đo traceroute
    boolean flagTraceroute = false;
    /**
     * Loaded from the ISDRIVING preference in the version-check callback. When it is true, each
     * finished run starts the next one until STOP is pressed.
     */
    boolean flagDrivingtest = false;
    String[] listItems;
    Realm realm;

    /**
     * Reset to an empty list in onCreate and StopMain, together with the LichDoRealm table that is
     * cleared at the same moments.
     */
    List<ThongTinBaiDo> listLichDo;
    List<DMCoQuan> listYeuCauDo;
    private int indexLichDo;
    LinearLayout linearLayout;
    private View popupInputDialogView = null;
    private View popupChoosePhoneNumberView = null;
    private EditText sodienthoaiEditText = null;
    private RadioGroup radioGroup = null;
    private TextView txtMaThietBi = null;
    /**
     * Carrier code picked in the input dialog's radio group, one of "45202", "45204" or "45201".
     * It starts as an empty string, and an empty value is never written to NHAMANG.
     */
    private String numberNhaMang = null;
    boolean flagButtonTaoThietBi = false;
    boolean flagThongBao = false;
    /**
     * URL taken from the server's version record. The update dialog opens it when OK is pressed.
     */
    String strThongBao = "";

    /**
     * SIMs found by GetListPhoneNumber. The choose dialog gives each radio button its list index
     * as the view id, so the id selected later can be used directly as an index into this list.
     */
    private List<PhoneNumber> PhoneNumbers = new ArrayList<PhoneNumber>();

    //region onCreate load function
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout has to be set before the findViewById calls below, or they would return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_its_main);

        flagThongBao = false;
        strThongBao = "";
        listLichDo = new ArrayList<>();

        settings = getApplicationContext().getSharedPreferences("ItsPreferences", MODE_PRIVATE);

        linearLayout = findViewById(R.id.itslayoutmain);
        btnStart = findViewById(R.id.btnStartIts);

        txtView = findViewById(R.id.txt_itsmain);
        txtTimeProcess = findViewById(R.id.txt_timeProcess);
        txtKqDelay = findViewById(R.id.txt_kqDelay);
        txtKqSpeedtest = findViewById(R.id.txt_kqSpeed);
        txtKqDns = findViewById(R.id.txt_kqDns);
        txtKqCallData = findViewById(R.id.txt_kqCall);

        // The result rows stay hidden until startMain shows the time row. The measurement task
        // receives these views and fills them in.
        txtTimeProcess.setVisibility(View.GONE);
        txtKqDelay.setVisibility(View.GONE);
        txtKqSpeedtest.setVisibility(View.GONE);
        txtKqDns.setVisibility(View.GONE);
        txtKqCallData.setVisibility(View.GONE);

        progressBar = findViewById(R.id.progressBar);
        btnUpload = findViewById(R.id.btn_Upload);
        progressBar.setVisibility(View.GONE);
        numberNhaMang = "";

        // Click handlers are attached before Realm is set up, but they only touch Realm after a
        // click, and by then onCreate has finished.
        addListener();

        // Realm.init must run before getDefaultInstance, which is why it sits ahead of the null
        // check.
        Realm.init(this);
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        // Clears every stored schedule on each launch. The delete runs on Realm's background
        // thread, so it may finish after onCreate has returned.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.delete(LichDoRealm.class);
            }
        });


        // hiển thị nút upload các file dữ liệu lỗi
        RealmResults<FileUpload> listFileUpload = realm.where(FileUpload.class).findAll();
        // Any FileUpload rows left from earlier failed uploads make the upload button visible,
        // with the count in its label, for example "Upload file lỗi ( 3 file )" for three rows.
        if (listFileUpload.size() > 0) {
            btnUpload.setVisibility(View.VISIBLE);
            btnUpload.setText("Upload file lỗi ( " + listFileUpload.size() + " file )");
        }
        // The version check's reply goes on to register this device's SIM while it is not active.
        new CheckUpdateAsyncTask(this).execute(this, "https://api.netmon.example:8085/Its/ConnectDeviceNew/GetVersionApp", "", "GET");
    }
    //endregion

    //region Interface from Network listener
    //check update version app cung cap download new app
    @Override
    public void iUpdateAppCheckListener(String versionServer) {

        // A null reply means the version request failed, and that case leads to the server-error
        // dialog in the else branch.
        if (versionServer != null) {
            VersionApp version = new VersionApp();
            // Removing every square bracket turns a one-element JSON array such as [{...}] into a
            // single object that Gson can map onto VersionApp. Brackets inside field values are
            // removed too.
            versionServer = versionServer.replace("[", "");
            versionServer = versionServer.replace("]", "");

            Log.d("ping12313123123213", versionServer);

            Gson gson = new Gson();
            version = gson.fromJson(versionServer, new TypeToken<VersionApp>() {
            }.getType());
            Log.d("ping12313123123213", "version: 67");

            // Any server ID other than the built-in 67 shows the update dialog with the server's
            // URL. Registration below still goes ahead, because the dialog does not block this
            // method.
            if (67 != version.getID()) {
                flagThongBao = true;
                strThongBao = version.getURL();
                showThongBao();
            }

            // These preferences are read only after a successful version reply. As a result
            // flagDrivingtest keeps its default of false when the server cannot be reached.
            boolean isActive = settings.getBoolean("ISACTIVE", false);
            flagDrivingtest = settings.getBoolean("ISDRIVING", false);


            // Registration runs only for an inactive device. The number of SIMs chooses the path:
            // exactly one is stored and registered right away, more than one opens the chooser,
            // and none opens manual entry.
            if (!isActive) {

                PhoneNumbers = GetListPhoneNumber();
                if (PhoneNumbers.size() == 1) {
                    editor = settings.edit();
                    // The "+84" prefix becomes "0", e.g. "+84xxx" is stored as "0xxx". The text is
                    // the SIM's line number.
                    editor.putString("SODIENTHOAI", PhoneNumbers.get(0).getText().replace("+84", "0"));
                    // NHAMANG receives the SIM's network operator string, which taoThietBi and the
                    // input dialog later compare against the three carrier codes.
                    editor.putString("NHAMANG", PhoneNumbers.get(0).getIdNhaMang());
                    editor.commit();
                    flagButtonTaoThietBi = true;
                    // Registration continues asynchronously, and its result arrives in
                    // iCreateListenerCheckListener.
                    taoThietBi();
                } else if (PhoneNumbers.size() > 1) {
                    showChoosePhoneNumber();
                } else {
                    showInputInfo();
                }
            }
        } else {
            showThongBaoLoi();
        }
    }

    /**
     * Modal dialog that cannot be cancelled. OK hands strThongBao to any app that can view the
     * URI, and the activity itself stays open.
     */
    public void showThongBao() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Thông báo")
                .setMessage("App có phiên bản mới! Nhấn OK để chuyển tới link download cập nhật mới")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strThongBao));
                        startActivity(intent);
                    }
                })
                .show();
    }

    /**
     * Shown when the version check returns null. OK only closes the dialog, so the activation path
     * is not taken in that launch.
     */
    public void showThongBaoLoi() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Thông báo")
                .setMessage("Không thể kết nối với server! Vui lòng kiểm tra kết nối internet")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Shown when the server reports that the phone number is not registered. ISACTIVE is saved as
     * false in the same callback.
     */
    public void showCanhBao() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Thông báo")
                .setMessage("Số điện thoại chưa được đăng ký cần liên hệ với admin đơn vị để đăng ký!")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Lists every SIM, labelled with its name and carrier name. Because each radio button's id is
     * its list index, the change listener can store that SIM's number and carrier code directly.
     */
    public void showChoosePhoneNumber() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Chọn số:");
        popupChoosePhoneNumberView = LayoutInflater.from(this).inflate(R.layout.popup_choose_phone_number, null);
        final RadioGroup radioGroupPhoneNumber = popupChoosePhoneNumberView.findViewById(R.id.radioGroup_PhoneNumber);
        for (int i = 0; i < PhoneNumbers.size(); i++) {
            RadioButton rb = new RadioButton(this);
            rb.setText(PhoneNumbers.get(i).getName() + " (" + PhoneNumbers.get(i).getNhaMang() + ")");
            rb.setId(i);
            radioGroupPhoneNumber.addView(rb);
        }

        radioGroupPhoneNumber.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked id is the index i that was set in the loop above, for example the
                // second SIM has id 1 and maps to PhoneNumbers.get(1).
                int idRadio = group.getCheckedRadioButtonId();
                Log.d("ping12313123123213", "choose: " + idRadio);
                // Every change of selection commits at once. If no button is ever checked,
                // pressing Chọn registers with whatever SODIENTHOAI and NHAMANG were already
                // stored.
                editor = settings.edit();
                editor.putString("SODIENTHOAI", PhoneNumbers.get(idRadio).getText().replace("+84", "0"));
                editor.putString("NHAMANG", PhoneNumbers.get(idRadio).getIdNhaMang());
                editor.commit();
            }
        });

        // The only button, so the dialog is closed either by choosing or by the back key, which
        // this builder does not block.
        builder.setNegativeButton("Chọn", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                flagButtonTaoThietBi = true;
                taoThietBi();
            }
        });

        builder.setView(popupChoosePhoneNumberView);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Manual entry form, pre-filled from the stored phone number, carrier and device code. The
     * device code line is filled only when MATHIETBI is not empty.
     */
    public void showInputInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Nhập thông tin:");

        popupInputDialogView = LayoutInflater.from(this).inflate(R.layout.popup_input_dialog, null);

        String soDienThoai = settings.getString("SODIENTHOAI", "");
        String nhaMang = settings.getString("NHAMANG", "");
        String maThietBi = settings.getString("MATHIETBI", "");

        txtMaThietBi = popupInputDialogView.findViewById(R.id.txtMaThietBi);
        if (!maThietBi.isEmpty()) {
            txtMaThietBi.setText("Mã thiết bị: " + maThietBi);
        }
        sodienthoaiEditText = popupInputDialogView.findViewById(R.id.txtSoDienThoai);
        sodienthoaiEditText.setText(soDienThoai);

        radioGroup = popupInputDialogView.findViewById(R.id.radioGroup_nhamang);
        // The carrier group is created but hidden, so the stored carrier shown below cannot be
        // changed from this dialog.
        radioGroup.setVisibility(View.GONE);

        RadioButton radioVina = popupInputDialogView.findViewById(R.id.radioVina);
        RadioButton radioViettel = popupInputDialogView.findViewById(R.id.radioViettel);
        RadioButton radioMobi = popupInputDialogView.findViewById(R.id.radioMobi);

        // Pre-checks the button that matches the stored carrier code. An unknown or empty code
        // leaves all three unchecked.
        switch (nhaMang) {
            case "45204":
                radioViettel.setChecked(true);
                break;
            case "45201":
                radioMobi.setChecked(true);
                break;
            case "45202":
                radioVina.setChecked(true);
                break;
        }

        // This listener is attached after the pre-check above, so the pre-check does not change
        // numberNhaMang. Only a later change of selection updates it.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                int idCheck = group.getCheckedRadioButtonId();

                if (idCheck == R.id.radioVina) {
                    numberNhaMang = "45202";
                } else if (idCheck == R.id.radioViettel) {
                    numberNhaMang = "45204";
                } else if (idCheck == R.id.radioMobi) {
                    numberNhaMang = "45201";
                }
            }
        });

        // Only non-blank values overwrite the stored ones. A blank phone field or an empty
        // numberNhaMang keeps the previous SODIENTHOAI or NHAMANG, and registration then runs with
        // the stored values.
        builder.setNegativeButton("Cập nhật", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                editor = settings.edit();
                String sdt = sodienthoaiEditText.getText().toString();

                if (!sdt.trim().isEmpty()) {
                    editor.putString("SODIENTHOAI", sdt);
                }

                if (!numberNhaMang.trim().isEmpty()) {
                    editor.putString("NHAMANG", numberNhaMang);
                }
                editor.commit();
                Log.d("ping12313123123213", "Số điện thoại: " + sdt);
                Log.d("ping12313123123213", "nha mang: " + numberNhaMang);

                flagButtonTaoThietBi = true;
                taoThietBi();
            }
        });

        // The exit button exists only for a device that is already active. For an inactive device
        // the update button is the only way to finish the form.
        boolean isactive = settings.getBoolean("ISACTIVE", false);
        if (isactive) {
            builder.setPositiveButton("Thoát", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                }
            });
        }

        builder.setView(popupInputDialogView);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Attaches the start/stop toggle and the re-upload button. Both handlers rely on settings and
     * realm having been set up in onCreate.
     */
    public void addListener() {
        //events on buttons interaction

        btnStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // A second press while running ends the session. This is reachable only in
                // driving-test mode, since in other modes startMain disables the button.
                if (isRunning) {
                    isRunning = false;
                    StopMain();

                } else {

                        if (realm == null) {
                            realm = Realm.getDefaultInstance();
                        }
                        // Starting a new session deletes all stored failed uploads asynchronously,
                        // before any run has started.
                        realm.executeTransactionAsync(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                realm.delete(FileUpload.class);
                            }
                        });

                    SoLanDo = 0;

                    //kiem tra means initial condition
                    boolean isactive = settings.getBoolean("ISACTIVE", false);

                    // An inactive device is first checked against the server by its phone number.
                    // An active one goes straight to startMain.
                    if (!isactive) {
                        flagButtonTaoThietBi = false;
                        kiemTraSoThueBao();
                    } else {
                        startMain();

                    }
                }
            }
        });

        // Upload các file dữ liệu lỗi
        btnUpload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                StartReUpload();
            }

        });
    }

    // Thực hiện upload file dữ liệu lỗi lên server
    private void StartReUpload() {
        // Realm is reopened when it is missing, since this can run from a click handler.
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }

        RealmResults<FileUpload> listFileUpload = realm.where(FileUpload.class).findAll();
        // copyFromRealm makes unmanaged in-memory copies, so the upload task can read them away
        // from the UI thread's Realm.
        List<FileUpload> files = realm.copyFromRealm(listFileUpload);

        ThietBi thietBi = ThietBi.getThietBi(getApplicationContext());

        // The task receives the device data and files in its constructor. The extra execute
        // arguments are null, and its reply comes back in iSendCSVDelayListener.
        new ReUploadAsyncTask(this, thietBi, files).execute(this, null, null, null);
    }

    // Sau khi upload file lỗi thì nhận câu trả về từ server, nếu upload thành công sẽ xóa danh sách file
    @Override
    public void iSendCSVDelayListener(String result) {

        Log.d("PingDoXong", result);

        // Only the exact string "error" counts as failure. Any other reply deletes every
        // FileUpload row and hides the button.
        if (!result.equals("error")) {

            if (realm == null) {
                realm = Realm.getDefaultInstance();
            }
            realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.delete(FileUpload.class);
                }
            });

            Toast.makeText(this, "Upload file thành công", Toast.LENGTH_LONG).show();

            btnUpload.setVisibility(View.INVISIBLE);

        } else {
            Toast.makeText(this, "Upload file chưa thành công", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the device data from ThietBi.getThietBi as JSON. The server's reply is handled in
     * iCheckPhoneNumberListener.
     */
    private void kiemTraSoThueBao() {

        Gson gson = new Gson();
        ThietBi thietBi = ThietBi.getThietBi(getApplicationContext());
        new CheckPhoneNumberAsyncTask(this).execute(this, "https://api.netmon.example:8085/Its/ConnectDeviceNew/KiemTraSoThueBao", gson.toJson(thietBi), "GET");

    }

    @Override
    public void iCheckPhoneNumberListener(String result) {

        // The reply is parsed as a ThietBi. A SODANGKY of 1 marks the device active and both
        // starts a session and re-registers the device, while any other value shows the warning.
        Gson gson = new Gson();
        ThietBi thietBi = gson.fromJson(result, new TypeToken<ThietBi>() {
        }.getType());

        editor = settings.edit();
        if (thietBi.getSODANGKY() == 1) {
            editor.putBoolean("ISACTIVE", true);
            // startMain and taoThietBi both run before commit(), but neither reads ISACTIVE from
            // settings, so the order does not affect them.
            startMain();
            taoThietBi();

        } else {
            editor.putBoolean("ISACTIVE", false);
            showCanhBao();
        }
        editor.commit();
    }

    /**
     * Builds one entry per active subscription. Without permissions it requests them and returns
     * an empty list, so the caller falls back to manual entry.
     */
    public List<PhoneNumber> GetListPhoneNumber() {
        List<PhoneNumber> listPhoneNumber = new ArrayList<>();
        TelephonyManager tMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // The permission request is asynchronous, so without the permissions no SIM is read and
        // the empty list has the number typed in.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE}, 1);
            return listPhoneNumber;
        }

        // The list is null when no SIM is active.
        List<SubscriptionInfo> subscription = SubscriptionManager.from(this).getActiveSubscriptionInfoList();
        for (int i = 0; subscription != null && i < subscription.size(); i++) {
            SubscriptionInfo info = subscription.get(i);
            // createForSubscriptionId gives a TelephonyManager bound to this SIM, so the line
            // number and operator read below belong to that SIM and not to the default one.
            TelephonyManager simTelephonyManager = tMgr.createForSubscriptionId(info.getSubscriptionId());
            // A SIM without a readable line number (null or empty) is labelled "Sim n", where n is
            // its 1-based position in the subscription list, and its text is empty.
            if (TextUtils.isEmpty(simTelephonyManager.getLine1Number())) {
                PhoneNumber number = new PhoneNumber();
                number.setName("Sim " + (i + 1));
                number.setText("");
                number.setNhaMang(simTelephonyManager.getNetworkOperatorName());
                number.setIdNhaMang(simTelephonyManager.getNetworkOperator());
                listPhoneNumber.add(number);
            } else {
                PhoneNumber number = new PhoneNumber();
                number.setName(simTelephonyManager.getLine1Number());
                number.setText(simTelephonyManager.getLine1Number());
                number.setNhaMang(simTelephonyManager.getNetworkOperatorName());
                number.setIdNhaMang(simTelephonyManager.getNetworkOperator());
                listPhoneNumber.add(number);
            }
        }

        return listPhoneNumber;
    }

    /**
     * Converts the current network operator code into the server's carrier id: "45204" gives "2",
     * "45201" gives "3", "45202" gives "1". Any other code, or missing permissions, gives an empty
     * string.
     */
    public String GetNhaMang() {
        String nhamangid = "";
        TelephonyManager tMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // The permission branch is taken only when none of the three permissions is granted. In
        // that case the result stays empty.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE}, 1);
        } else {
            String networkOperator = tMgr.getNetworkOperator();
            // With no network operator available, for example when the device has no service, the
            // carrier saved at registration is used instead.
            if (networkOperator.isEmpty()) {
                networkOperator = settings.getString("NHAMANG", "");
            }
            switch (networkOperator.toUpperCase()) {
                case "45204":
                    nhamangid = "2";
                    break;
                case "45201":
                    nhamangid = "3";
                    break;
                case "45202":
                    nhamangid = "1";
                    break;
                default:
                    break;
            }
        }
        return nhamangid;
    }

    /**
     * Sends a registration request built from the stored phone number and carrier, the current GPS
     * position and the data from ThietBi.getThietBi. The reply arrives in
     * iCreateListenerCheckListener.
     */
    public void taoThietBi() {
        String soDienThoai = settings.getString("SODIENTHOAI", "");
        String nhaMang = settings.getString("NHAMANG", "");
        int idNhaMang = 0;
        int idGoiCuoc = 0;
        // Each known carrier code sets a pair of ids, for example "45201" gives 146 and 422. An
        // unknown or empty code leaves both at 0.
        switch (nhaMang.toUpperCase()) {
            case "45204":
                idNhaMang = 1;
                idGoiCuoc = 423;
                break;
            case "45201":
                idNhaMang = 146;
                idGoiCuoc = 422;
                break;
            case "45202":
                idNhaMang = 6;
                idGoiCuoc = 322;
                break;
        }

        Log.d("ping12313123123213", soDienThoai + " " + nhaMang + " " + idGoiCuoc);

        String LatMain = MainActivity.measurement.getLatitude();
        String LongMain = MainActivity.measurement.getLongitude();
        Log.d("ping12313123123213", "lat long: " + LatMain + " " + LongMain);
        Double lat = 0.0;
        Double longt = 0.0;
        // A parse failure leaves a coordinate at 0.0. If latitude parses but longitude does not,
        // for example "21.0" and "", lat is 21.0 and longt is 0.0, and the check below still
        // passes.
        try {
            lat = Double.parseDouble(LatMain);
            longt = Double.parseDouble(LongMain);
        } catch (Exception ex) {
            Log.d("ping12313123123213", ex.getMessage());
        }

        // Only a position of exactly 0,0 counts as missing. The dialog is shown, the start button
        // is reset and the request is not sent.
        if (lat == 0 && longt == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Thông báo")
                    .setMessage("Chưa lấy được thông tin tọa độ! Xin vui lòng bật GPS!")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();

            btnStart.setClickable(true);
            txtView.setVisibility(View.GONE);
            btnStart.setText("START");
            isRunning = false;
            return;
        }

        Gson gson = new Gson();
        ThietBi thietBi = ThietBi.getThietBi(getApplicationContext());
        thietBi.setSODIENTHOAI(soDienThoai);
        thietBi.setIDGOICUOC(idGoiCuoc);
        thietBi.setIDNHACUNGCAP(idNhaMang);
        thietBi.setLAT(lat);
        thietBi.setLNG(longt);
        new CreateThietBiAsyncTask(this).execute(this, "https://api.netmon.example:8085/Its/ConnectDeviceNew/TaoThietBiV2", gson.toJson(thietBi), "POST");

    }


    //create device
    @Override
    public void iCreateListenerCheckListener(String result) {

        Gson gson = new Gson();
        ThietBi thietBi = gson.fromJson(result, new TypeToken<ThietBi>() {
        }.getType());

        // On success the server's device code, key, province id and agency id are saved, ISACTIVE
        // is set to true, and IDYEUCAUDO is always stored as the fixed string "1702".
        if (thietBi.isSuccess()) {
            editor = settings.edit();
            editor.putString("MATHIETBI", thietBi.getMATHIETBI());
            editor.putString("ITSKEY", thietBi.getITS_KEY());
            // The numeric ids are stored as text by appending an empty string, so readers must use
            // getString, not getInt.
            editor.putString("IDTINHTHANH", thietBi.getIDTINHTHANH() + "");
            editor.putString("IDYEUCAUDO", "1702");
            editor.putString("IDCOQUAN", thietBi.getIDCOQUAN() + "");
            editor.putBoolean("ISACTIVE", true);
            editor.commit();

            Log.d("ping12313123123213", thietBi.getMATHIETBI() + " " + thietBi.getITS_KEY() + " " + thietBi.getIDTINHTHANH());
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Thông báo")
                    .setMessage("Có lỗi xảy ra khi đăng ký. Vui lòng thử lại sau")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();

            // A failed registration resets the start controls, so the user can try again by
            // pressing START.
            btnStart.setClickable(true);
            txtView.setVisibility(View.GONE);
            btnStart.setText("START");
            isRunning = false;
        }

    }

    /**
     * Ends a session: it cancels the running measurement, shows any failed uploads, appends the
     * end time, clears the schedules, and stops the receivers through their static flags and the
     * alarm.
     */
    private void StopMain() {
        isRunning = false;
        SoLanDo = 0;
        // Cancelling with true also interrupts the running measurement thread. Before the first
        // UPDATEDO reply there is no task yet.
        if (getBaiDoAsyncTask != null) getBaiDoAsyncTask.cancel(true);
        btnStart.setText("START");
        txtView.setText("THIẾT BỊ ĐO XONG");

        //hiển thị nút upload các file dữ liệu lỗi
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        // Failures recorded during the session show up here as a re-upload button with the current
        // count.
        RealmResults<FileUpload> listFileUpload = realm.where(FileUpload.class).findAll();
        if (listFileUpload.size() > 0) {
            btnUpload.setVisibility(View.VISIBLE);
            btnUpload.setText("Upload file lỗi ( " + listFileUpload.size() + " file )");
        }

        progressBar.setVisibility(View.GONE);
        btnStart.setEnabled(true);

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Calendar c = Calendar.getInstance();
        String strKetThuc = txtTimeProcess.getText().toString();
        // Appends to whatever start text the row already holds, so each stop adds another end-time
        // suffix.
        txtTimeProcess.setText(strKetThuc + " - kết thúc đo:" + sdf.format(c.getTime()));

        listLichDo = new ArrayList<>();

        // Schedules are deleted asynchronously, so a new session started immediately afterwards
        // may run before the delete has completed.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.delete(LichDoRealm.class);
            }
        });
        // Clearing these static flags and cancelling the alarm with id 2 prevents
        // DataSequenceReceiver from starting another data sequence.
        DataSequenceReceiver.START_DATA_SEQ_FLAG = false;
        DataSequenceReceiver.DOITS = false;
        Utils.cancelAlarm(this, DataSequenceReceiver.class, 2);

        StartLogReceiver.START_LOG_FILE_FLAG = false;
    }

    // sau khi gửi log file thì gửi tiếp trạng thái kết thúc đo
    @Override
    public void iSendFileLogListener(String str) {
        // Runs after the log file has been sent. It reports the session as finished by sending
        // status 1, while startMain sends status 0, and tags the request UPDATEEND.
        Log.d("ping12313123123213", "Đo xong");

        ThietBi thietBi = ThietBi.getThietBi(getApplicationContext());
        String ip = MethodCommon.GetIpPublic();
        String osVersion = MethodCommon.GetOsVersion();

        DMThietBi dmThietBi = new DMThietBi();
        dmThietBi.setMATHIETBI(thietBi.getMATHIETBI());
        dmThietBi.setIP(ip);
        dmThietBi.setTRANGTHAIDO(1);
        dmThietBi.setTRANGTHAINGUON(1);
        dmThietBi.setPHIENBAN(osVersion);
        dmThietBi.setITS_KEY(thietBi.getITS_KEY());

        Gson gson = new Gson();
        // The trailing UPDATEEND tag is passed back to iUpdateListenerCheckListener as strUpdate,
        // which tells it not to start a new run.
        new UpdateMaThietBiAsyncTask(this).execute(this, "https://api.netmon.example:8085/Its/ConnectDeviceNew/SaveIpPhienBanTrangThai", gson.toJson(dmThietBi), "POST", "UPDATEEND");

    }

    /**
     * Starts one run: it checks GPS, stamps logLanDo, sets up the button for the current mode,
     * starts the log and data receivers, and reports status 0 to the server. The measurement
     * itself starts only when the UPDATEDO reply arrives.
     */
    public void startMain() {

        String LatMain = MainActivity.measurement.getLatitude();
        String LongMain = MainActivity.measurement.getLongitude();
        Log.d("ping12313123123213", "lat long: " + LatMain + " " + LongMain);
        Double lat = 0.0;
        Double longt = 0.0;
        try {
            lat = Double.parseDouble(LatMain);
            longt = Double.parseDouble(LongMain);
        } catch (Exception ex) {
            Log.d("ping12313123123213", ex.getMessage());
        }

        // The same 0,0 rule as in taoThietBi. Here isRunning is cleared and the method returns
        // before any receiver starts, but the start button is not re-enabled.
        if (lat == 0 && longt == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Thông báo")
                    .setMessage("Chưa lấy được thông tin tọa độ! Xin vui lòng bật GPS sau đó tắt app bật lại!")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();

            btnStart.setClickable(true);
            btnStart.setText("START");
            isRunning = false;
            return;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Calendar c = Calendar.getInstance();
        logLanDo = sdf.format(c.getTime());
        isRunning = true;
        // In driving-test mode the button stays enabled as STOP. In the other mode it is disabled,
        // and StopMain enables it again.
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

        // Sets a value on the shared measurement object at the start of every run.
        MainActivity.measurement.setBmk(1);

        Intent mStartLogIntent = new Intent(getApplicationContext(), StartLogReceiver.class);
        sendBroadcast(mStartLogIntent);
        // The static flags must be set before the broadcast, because the receiver reads them when
        // it handles the intent.
        DataSequenceReceiver.DOITS = true;
        DataSequenceReceiver.START_DATA_SEQ_FLAG = true;
        Intent mStartDataIntent = new Intent(getApplicationContext(), DataSequenceReceiver.class);
        sendBroadcast(mStartDataIntent);

        // Shows the count of finished runs before incrementing it. For example, on the third call
        // SoLanDo is 2, so the text reads 2 and the field then becomes 3. The first run shows no
        // count.
        if (SoLanDo > 0) {
            txtView.setText("THIẾT BỊ ĐO ĐƯỢC " + SoLanDo + " LẦN).THIẾT BỊ ĐANG ĐO ...");
        }
        SoLanDo++;

        // Reloads the same preferences file. The boolean read on the next line has no effect on
        // this method.
        settings = getApplicationContext().getSharedPreferences("ItsPreferences", MODE_PRIVATE);
        settings.getBoolean("ISACTIVE", false);

        ThietBi thietBi = ThietBi.getThietBi(getApplicationContext());
        String ip = MethodCommon.GetIpPublic();
        String osVersion = MethodCommon.GetOsVersion();

        DMThietBi dmThietBi = new DMThietBi();
        dmThietBi.setMATHIETBI(thietBi.getMATHIETBI());
        dmThietBi.setIP(ip);
        dmThietBi.setTRANGTHAIDO(0);
        dmThietBi.setTRANGTHAINGUON(1);
        dmThietBi.setPHIENBAN(osVersion);
        dmThietBi.setITS_KEY(thietBi.getITS_KEY());

        Gson gson = new Gson();
        // The UPDATEDO tag marks this reply as the one that launches the measurement task.
        new UpdateMaThietBiAsyncTask(this).execute(this, "https://api.netmon.example:8085/Its/ConnectDeviceNew/SaveIpPhienBanTrangThai", gson.toJson(dmThietBi), "POST", "UPDATEDO");


    }

    @Override
    public void iUpdateListenerCheckListener(String result, String strUpdate) {

        // Only UPDATEDO starts a measurement, and only while the session still runs (STOP may come
        // before the reply). UPDATEEND, sent after the log file, needs no further step. The
        // response body is not checked.
        if ("UPDATEDO".equals(strUpdate) && isRunning) {
            txtView.setVisibility(View.VISIBLE);
            txtView.setText("THIẾT BỊ ĐANG ĐO ...");

            // Appends the current time to the time row each time a run starts.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            Calendar c = Calendar.getInstance();
            String strKetThuc = txtTimeProcess.getText().toString();
            txtTimeProcess.setText(strKetThuc + " - kết thúc đo: " + sdf.format(c.getTime()));

            ThietBi thietBi = ThietBi.getThietBi(getApplicationContext());
            // GetNhaMang may return an empty string when no carrier matches. The value is passed
            // unchanged as the task's first execute argument.
            String nhaMang = GetNhaMang();
            // The task gets the result views and the already incremented SoLanDo, and its result
            // comes back in iGetBaiDoListener.
            getBaiDoAsyncTask = new DoITSv2AsyncTask(this, thietBi, logLanDo, txtView, flagTraceroute, txtTimeProcess, txtKqDelay, txtKqSpeedtest, txtKqDns, txtKqCallData, progressBar, SoLanDo);

            getBaiDoAsyncTask.execute(this, nhaMang, true, true, true, true);
        } else if ("UPDATEEND".equals(strUpdate)) {

        }
    }

    /**
     * Handles the result of a measurement run. In driving-test mode, while still running and with
     * no "ERROR" in the result, it starts the next run. Otherwise it ends the session, first
     * showing a dialog if the result contains "ERROR".
     */
    @Override
    public void iGetBaiDoListener(String result) {

        if(flagDrivingtest && isRunning && !result.contains("ERROR") ) {
            // startMain sends a new UPDATEDO, so the loop continues through the server reply, not
            // by calling the task directly.
            startMain();

            btnStart.setClickable(true);

            Log.d("PINGSOLANDO", "Đang đo lần thứ: " + SoLanDo);
        }else {
            try {
                Log.d("ping12313123123213", result);

                // Any occurrence of "ERROR" in the result is treated as a missing schedule or lost
                // connection. The texts are set before StopMain, which then overwrites the status
                // line with its own message.
                if (result.contains("ERROR")) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Thông báo")
                            .setMessage("Thiết bị chưa tạo lịch đo! Hoặc mất kết nối internet!")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                    btnStart.setText("START");
                    txtView.setText("THIẾT BỊ CHƯA ĐO");
                    isRunning = false;

                    StopMain();
                } else {
                    // A normal result in single-run mode, or a result after STOP in driving-test
                    // mode, ends the session through the same StopMain cleanup.
                    StopMain();
                }
            } catch (Exception ex) {
                // Exceptions from the dialog or StopMain are only logged, so the controls can stay
                // as they were when the exception was thrown.
                Log.d("ping12313123123213", ex.getMessage());
            }
        }
    }

    /**
     * The Google API callbacks only write to the log and have no effect on the measurement flow.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d("ping12313123123213", "Connected");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d("ping12313123123213", "GoogleApiClient is suspended with cause code: " + i);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d("ping12313123123213", "GoogleApiClient failed to connect: " + connectionResult);
    }
}
