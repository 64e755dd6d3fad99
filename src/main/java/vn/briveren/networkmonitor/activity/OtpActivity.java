/*
 * Handles the one-time-code step of sign-in, split across two threads. The login button shows a
 * progress dialog and then starts a new thread that runs LoginOtp_2 with the typed code.
 * LoginOtp_2 posts the session values as JSON and checks the returned token against mUsername. It
 * then returns to the UI thread either to dismiss the dialog with an error toast, or to store the
 * token and open MainActivity.
 */
package vn.briveren.networkmonitor.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fr.bmartel.protocol.http.utils.StringUtils;

import vn.briveren.networkmonitor.Common.HttpURLConnectionCallApi;
import vn.briveren.networkmonitor.Models.OTPPostModel;
import vn.briveren.networkmonitor.Models.OtpLogin;
import vn.briveren.networkmonitor.R;
import vn.briveren.networkmonitor.utils.Constants;
import vn.briveren.networkmonitor.utils.SharePref;

/**
 * Second login step. Cookie, lt, execution and username come from the launching intent and are
 * posted with the typed OTP. On a match, the token and username are stored and MainActivity
 * opens with the username.
 */
public class OtpActivity extends AppCompatActivity {


    EditText txt_otp;
    String otpUrl = "", cookie, lt, execution;
    String mUsername = "";

    private ProgressDialog dialogProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        setFinishOnTouchOutside(false);
        // SharePref is initialised here, before any click can reach the SharePref.write calls in
        // LoginOtp_2.
        SharePref.init(this);
        txt_otp = findViewById(R.id.txt_otp);
        cookie = getIntent().getStringExtra(Constants.COOKIE);
        lt = getIntent().getStringExtra(Constants.lt);
        execution = getIntent().getStringExtra(Constants.EXECUTION);
        mUsername = getIntent().getStringExtra(Constants.USERNAME);
        dialogProgress = new ProgressDialog(this);

        CardView cv_login_otp = findViewById(R.id.cv_login_otp);
        cv_login_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onClick already runs on the UI thread, so runOnUiThread executes this dialog
                // code immediately.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialogProgress.setMessage(getString(R.string.dang_dang_nhap_doi));
                        dialogProgress.show();
                    }
                });
                // The text is read on the UI thread and handed to the worker as a final copy,
                // because Android views are not thread-safe and the worker must not touch the
                // EditText.
                final String otp = txt_otp.getText().toString();
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        LoginOtp_2(otp);
                    }
                }).start();
            }
        });

        CardView cv_close_otp = findViewById(R.id.cv_close_otp);
        cv_close_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Runs on the background thread started by the login button. The network call blocks that
     * thread, and every UI change goes through runOnUiThread.
     */
    private void LoginOtp_2(String otp) {
        OTPPostModel otpPostModel = new OTPPostModel();
        Gson gson = new Gson();
        otpPostModel.setUsername(mUsername);
        otpPostModel.setOtp(otp);
        otpPostModel.setCookie(cookie);
        otpPostModel.setLt(lt);
        otpPostModel.setExecution(execution);
        String url = "https://api.example:8085/Its/ConnectDeviceNew/TryLoginWithOTP";
        String data = gson.toJson(otpPostModel);
        Log.d("ping12313123123213", Constants.otpUrl + url);
        String result = "";
        try {
            result = HttpURLConnectionCallApi.callApi(url, data, "POST", "");
            OtpLogin otpLogin = new OtpLogin();
            try {
                // If Gson cannot parse the reply, otpLogin remains the empty instance created just
                // above.
                otpLogin = gson.fromJson(result, new TypeToken<OtpLogin>() {
                }.getType());
            } catch (Exception ex) {

            }
            // The token is Base64, and its decoded text must begin with the username followed by
            // "@". For example, decoded text "alice@x" splits to "alice". A null token throws here
            // and is handled by the outer catch, which shows the error toast.
            String decodedToken = new String(android.util.Base64.decode(otpLogin.getToken(), android.util.Base64.DEFAULT));
            String tokenUsername = decodedToken.split("@")[0];
            // Case is ignored, so a token whose name part is "ALICE" is accepted for the username
            // "alice".
            if (otpLogin.getToken().isEmpty() || !tokenUsername.equalsIgnoreCase(mUsername)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialogProgress.isShowing()) {
                            dialogProgress.dismiss();
                        }
                        Toast.makeText(OtpActivity.this, getString(R.string.ma_xac_thuc_khong_dung), Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                // The token is saved before MainActivity starts, so later API calls such as those
                // in Run_Tool can read it through Constants.API_TOKEN.
                SharePref.write(Constants.API_TOKEN, otpLogin.getToken());
                SharePref.write(Constants.USERNAME, mUsername);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(OtpActivity.this, MainActivity.class);
                        intent.putExtra(Constants.USERNAME, mUsername);
                        startActivity(intent);
                        // finish removes this screen, so pressing Back in MainActivity does not
                        // return to it.
                        finish();
                    }
                });
            }

        } catch (Exception ex) {
            // Handles any failure of the call or of the token handling. The dialog is dismissed
            // only if it is still showing.
            ex.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dialogProgress.isShowing()) {
                        dialogProgress.dismiss();
                    }
                    Toast.makeText(OtpActivity.this, getString(R.string.loi_otp_tap_doan), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
