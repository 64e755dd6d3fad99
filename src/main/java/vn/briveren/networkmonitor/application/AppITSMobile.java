/*
 * Keeps the signed-in session in static fields for the whole process. onCreate initialises
 * SharePref before reading from it, then copies the stored token and username into API_TOKEN and
 * USERNAME. logoutResetSession blanks both the static copies and the stored values.
 */
package vn.briveren.networkmonitor.application;

import android.app.Application;

import vn.briveren.networkmonitor.utils.Constants;
import vn.briveren.networkmonitor.utils.SharePref;

public class AppITSMobile extends Application {
    public static AppITSMobile instance;
    public static String USERNAME = "";
    public static String API_TOKEN = "";

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SharePref.init(this);
        API_TOKEN = SharePref.read(Constants.API_TOKEN, "");
        USERNAME = SharePref.read(Constants.USERNAME, "");
    }

    public static void logoutResetSession(){
        API_TOKEN = "";
        USERNAME = "";
        SharePref.write(Constants.API_TOKEN, "");
        SharePref.write(Constants.USERNAME, "");
    }
}
