package vn.briveren.networkmonitor.Common;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import vn.briveren.networkmonitor.speedtest.NetworkType;

public class MethodCommon {

    /**
     * The device's address as sent to the server (DMThietBi.IP). It is read from the local
     * interfaces: callers run on the UI thread, so no outside service is asked.
     */
    public static String GetIpPublic() {
        return NetworkType.getIPAddress(true);
    }

    public static String GetOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** Runs cmd (through su -c when asRoot) and returns its standard output, "" on error. */
    public static String executeCmd(String cmd, boolean asRoot) {
        try {
            ProcessBuilder pb = asRoot ? new ProcessBuilder("su", "-c", cmd) : new ProcessBuilder("sh", "-c", cmd);
            Process p = pb.redirectError(ProcessBuilder.Redirect.DISCARD).start();
            StringBuilder out = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append("\n");
            }
            p.waitFor();
            return out.toString();
        } catch (Exception e) {
            Log.d("MethodCommon", "executeCmd " + cmd + ": " + e);
            return "";
        }
    }

    public static String getIPAddress(boolean useIPv4) {
        return NetworkType.getIPAddress(useIPv4);
    }
}
