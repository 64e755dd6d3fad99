/*
 * Signs a user in with a user name and password. On tap the fields are saved to preferences, a
 * loading dialog is shown, and a background thread posts the credentials as JSON to an auth API. A
 * non-empty reply other than "NOK" counts as success: the code builds a token by Base64-encoding
 * the user name joined by "@" to an expiry time of 08:00 the next day, stores the name and token,
 * and opens MainActivity. Every failure path hides the dialog; all of them except empty fields and
 * the outer exception also show a toast on the UI thread. A separate link opens the web portal
 * sign-in screen instead.
 */
package vn.briveren.networkmonitor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.gson.Gson;

import fr.bmartel.protocol.http.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import vn.briveren.networkmonitor.Common.HttpURLConnectionCallApi;
import vn.briveren.networkmonitor.Models.LoginUserPostModel;
import vn.briveren.networkmonitor.R;
import vn.briveren.networkmonitor.utils.Constants;
import vn.briveren.networkmonitor.utils.SharePref;

public class LoginActivity extends AppCompatActivity {

    EditText txtUsername;
    EditText txtPassword;
    /**
     * Preferences that hold the last typed user name and password, used to refill the fields on
     * start.
     */
    SharedPreferences sharedPreferences;
    Context context;
    private Dialog loadingDialog;
    String username, password;
    /**
     * A second preferences file, where the signed-in user name is stored under "TAIKHOAN".
     */
    private SharedPreferences settings = null;
    private SharedPreferences.Editor editor = null;
    /**
     * Kept in a field so the UI-thread runnable can read the token built on the worker thread.
     */
    String mToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        sharedPreferences = getSharedPreferences("SETTINGS_LOGIN", MODE_PRIVATE);
        // SharePref must be initialised before the success path writes the name and token through
        // it.
        SharePref.init(LoginActivity.this);
        settings = getApplicationContext().getSharedPreferences("ItsPreferences", MODE_PRIVATE);

        context = this;
        txtUsername = findViewById(R.id.txtUsername);
        txtPassword = findViewById(R.id.txtPassword);

        // The dialog has to exist before the click handler can call showLoading.
        initProcessing();

        CardView cardViewLogin = findViewById(R.id.cardViewLogin);
        cardViewLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                username = txtUsername.getText().toString();
                password = txtPassword.getText().toString();
                showLoading();

                // The credentials are stored before the request, so they are kept even when
                // sign-in fails and refill the fields next time.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(Constants.USERNAME, username);
                editor.putString(Constants.PASSWORD, password);
                editor.commit();

                // The network call runs on its own thread because Android does not allow network
                // access on the main thread.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LoginWithUserPass_2(username, password);
                    }
                });
                thread.start();
            }
        });


        findViewById(R.id.txtLoginPortal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, LoginActivityWebview.class));
            }
        });

        // Refills the fields from the saved values; on first start both are empty strings.
        username = sharedPreferences.getString(Constants.USERNAME, "");
        password = sharedPreferences.getString(Constants.PASSWORD, "");


        txtUsername.setText(username);
        txtPassword.setText(password);
    }

    /**
     * Offers to open Constants.URL_CHPLAY in a browser; the negative button only closes the
     * dialog.
     */
    public void showThongBao() {
        new AlertDialog.Builder(LoginActivity.this)
                .setTitle(getString(R.string.thong_bao))
                .setMessage(getString(R.string.app_co_phien_ban_moi))
                .setCancelable(true)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.URL_CHPLAY));
                        startActivity(browserIntent);
                    }
                })
                .show();
    }

    /**
     * The dialog has no title, a transparent background and cannot be cancelled, so it stays up
     * until hideLoading dismisses it.
     */
    private void initProcessing() {
        loadingDialog = new Dialog(LoginActivity.this);

        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(R.layout.custom_progress_dialog);
    }

    public void showLoading() {
        loadingDialog.show();
    }

    public void hideLoading() {
        loadingDialog.dismiss();
    }

    /**
     * Runs on the worker thread started by the login click; each outcome ends with the dialog
     * hidden, and UI work other than that is posted with runOnUiThread.
     */
    private void LoginWithUserPass_2(final String _username, String _password) {
        try {

            LoginUserPostModel loginUserPostModel = new LoginUserPostModel();
            Gson gson = new Gson();
            // An empty name or password ends here with no request and no message.
            if (_username.isEmpty() || _password.isEmpty()) {
                hideLoading();
                return;
            } else {
                loginUserPostModel.setUsername(_username);
                loginUserPostModel.setPassword(_password);
            }

            String APIurl = "https://auth-portal.example/api/AuthenApi/CheckLdapLoginNew";

            // The reply text picks the branch: "NOK" in any letter case, an empty string, or
            // anything else counting as success.
            String requestStr = HttpURLConnectionCallApi.callApi(APIurl, gson.toJson(loginUserPostModel), "POST", "");

            if (!requestStr.isEmpty() && !requestStr.equalsIgnoreCase("NOK")) {

                Calendar dateExpiry = Calendar.getInstance();
                hideLoading();
                // Expiry is one day ahead at 08:00:00, so signing in at 23:30 on any day gives
                // 08:00 of the following day.
                dateExpiry.add(Calendar.DATE, 1);
                dateExpiry.set(Calendar.HOUR_OF_DAY, 8);
                dateExpiry.set(Calendar.MINUTE, 0);
                dateExpiry.set(Calendar.SECOND, 0);

                SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
                String date = dateFormatter.format(dateExpiry.getTime());
                // Both parts are trimmed, so a name " user " gives "user@" followed by the
                // formatted expiry.
                String content = _username.trim() + "@" + date.trim();

                try {
                    editor = settings.edit();
                    editor.putString("TAIKHOAN", _username);
                    editor.commit();
                    // Base64.DEFAULT adds line breaks, including one at the end, which trim
                    // removes before the token is checked and stored.
                    mToken = Base64.encodeToString(content.getBytes(), Base64.DEFAULT);
                    mToken = mToken.trim();

                    if (!mToken.isEmpty()) {
                        // The token is decoded again to check that the part before the first "@"
                        // equals the trimmed name; a name containing "@" splits early and takes
                        // the mismatch branch.
                        String[] tokenSplit = new String(Base64.decode(mToken, Base64.DEFAULT)).split("@");
                        if (tokenSplit[0].equalsIgnoreCase(_username.trim())) {
                            final String finalUsername = _username;
                            // Starting the next screen is posted to the UI thread; this activity
                            // is not finished here.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent nextActivity = new Intent(LoginActivity.this, MainActivity.class);
                                    nextActivity.putExtra(Constants.USERNAME, finalUsername);
                                    nextActivity.putExtra(Constants.API_TOKEN, mToken);
                                    // The name and token go both into the intent and into
                                    // SharePref.
                                    SharePref.write(Constants.USERNAME, finalUsername);
                                    SharePref.write(Constants.API_TOKEN, mToken);
                                    startActivity(nextActivity);
                                }
                            });
                        } else {
                            hideLoading();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(LoginActivity.this.context, getString(R.string.mat_khau_khong_dung), Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                    } else {
                        hideLoading();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LoginActivity.this.context, getString(R.string.mat_khau_khong_dung), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    hideLoading();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(LoginActivity.this.context, getString(R.string.mat_khau_khong_dung), Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
            } else {
                // "NOK" gives the wrong-password message; an empty reply gives the general login
                // error message instead.
                if (requestStr.equalsIgnoreCase("NOK")) {
                    hideLoading();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(LoginActivity.this.context, getString(R.string.mat_khau_khong_dung), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    hideLoading();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(LoginActivity.this.context, getString(R.string.user_login_error), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        } catch (Exception ex) {
            // Exceptions from the request or JSON step end here, with no toast.
            ex.printStackTrace();
            hideLoading();
        }
    }
}
