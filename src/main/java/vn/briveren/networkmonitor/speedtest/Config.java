/*
 * Holds the shared constants and mutable process-wide state for the speed test: server URLs,
 * query-string pieces for the action log, Intent extra keys, timing and buffer sizes. It also
 * holds flags such as internet availability and device identity that other classes read and write.
 * LogAction and GetUrl build the same URLs that the constant fields spell out.
 */
package vn.briveren.networkmonitor.speedtest;

public class Config {
    public static final String BASE_URL ="https://speedtest.example/";
    public static final String BASE_URL_API =BASE_URL;
    public static String URL_DOWNLOAD = "https://speedtest.example/operator/temp/download_file/background.zip";
    public static String URL_UPLOAD =BASE_URL+ "testUL.php";
    /**
     * A bare host name with no scheme or path, unlike the other URLs here.
     */
    public static String URL_PING = "google.com.vn";
    public static final String GET_URL = BASE_URL + "testUL.php";

    public static final String TEMP_PATH="/.temp/";
    public static final String FILE_TEMP="temp.txt";

    /**
     * The action-log URL ends in "?", and IP carries no leading "&" while the other keys do, so
     * the parameters must be appended in the order declared here, starting with IP.
     */
    public static final String LOG_ACTION = BASE_URL + "action_log.php?";
    public static final String IP = "ip=";
    public static final String OS = "&os=";
    public static final String VERSION = "&version=";
    public static final String TYPE = "&type=";
    public static final String TIME = "&time=";
    public static final String PING = "&ping=";
    public static final String DOWNLOAD = "&download=";
    public static final String UPLOAD = "&upload=";

    public static final String PING_EXTRA = "ping";
    public static final String DOWNLOAD_EXTRA = "download";
    public static final String UPLOAD_EXTRA = "upload";
    public static final String TIME_EXTRA = "time";
    public static final String TYPE_EXTRA = "type";

    /**
     * Read as milliseconds: DownloadMonitor compares it against elapsed System.currentTimeMillis,
     * so each download test runs for 30 seconds.
     */
    public static final int TIMER_PROCESS = 30000;
    /**
     * These evaluate to 100 KiB, 1 MiB and 20 MiB.
     */
    public static final int BYTES_BUFFER_SIZE_DUMMY_FILE = 1024 * 100;
    public static final int BYTES_BUFFER_SIZE_UPLOAD = 1024 * 1024;
    public static final int BYTES_BUFFER_SIZE_DOWNLOAD = 1024 * 1024 * 20;

    /**
     * Non-final statics shared by the whole process; each value lasts until the process ends and
     * starts again from these defaults.
     */
    public static boolean internetIsAvailable = false;
    public static String ip = "";
    public static String deviceId = "";
    public static String deviceInfo = "";

    public Config() {
    }

    /**
     * Builds the same query that concatenating LOG_ACTION with IP through UPLOAD would give,
     * appending each value as given without encoding.
     */
    public static String LogAction(String p_ip, String p_os, String p_version, int p_type, long p_time, String p_ping, String p_download, String p_upload) {
        return BASE_URL + "action_log.php?ip=" + p_ip + "&os=" + p_os + "&version=" + p_version + "&type=" + p_type + "&time=" + p_time + "&ping=" + p_ping + "&download=" + p_download + "&upload=" + p_upload;
    }

    public static String GetUrl() {
        return BASE_URL + "testUL.php";
    }
}
