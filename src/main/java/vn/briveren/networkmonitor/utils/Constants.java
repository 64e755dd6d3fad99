/*
 * Shared string keys, labels and two constant values that the rest of the app reads as static
 * fields. Only WAITING_TIME and OUT_SESSION are final, so any code can reassign the other fields
 * at runtime.
 */
package vn.briveren.networkmonitor.utils;

public class Constants {
    public static final int WAITING_TIME = 2000;
    public static String API_TOKEN = "API_TOKEN";
    public static String COOKIE = "cookie";
    public static String USERNAME = "username";
    public static String PASSWORD = "password";
    public static String EXECUTION = "execution";
    public static String lt = "lt";
    public static String AUTHOR = "Authorization";
    public static String LOGON = "LOGON";
    public static String URL_CHPLAY = "https://play.google.com/store/apps/details?id=vn.briveren.itsmobile";
    public static String otpUrl = "otpUrl: ";
    public static String StrOtp = "strOtp: ";
    public static String DATA = "data: ";
    /**
     * Held as the string "401", not an int, so it is compared against text.
     */
    public static final String OUT_SESSION = "401";
}
