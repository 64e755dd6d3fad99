/*
 * Static, stateless helpers. They read an option's value from a token array, map the mobile data
 * network type to a generation label, look for an su binary on the search path, stop tcpdump
 * through a root shell, and parse XML text into a DOM Document.
 */
package vn.briveren.networkmonitor;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import vn.briveren.networkmonitor.Common.MethodCommon;

public class ItsUtils {

    /** The token after option in tokens (e.g. "-c" in "-c 10 -size 64"), else def. */
    public static String getOptionValue(String[] tokens, String option, String def) {
        // The loop stops one short of the end, so tokens[i + 1] always exists; an option given as
        // the last token yields def. Example: {"-c","10","-c","5"} with "-c" gives "10", because
        // the first match wins.
        for (int i = 0; i < tokens.length - 1; i++) {
            if (tokens[i].equals(option)) {
                return tokens[i + 1];
            }
        }
        return def;
    }

    /** "2G", "3G", "4G" (the literals, callers compare with ==) or "" for the mobile data network. */
    public static String getNetworkClass(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int type;
        // getNetworkType can throw, for example a SecurityException without the phone-state
        // permission; that reads as unknown.
        try {
            type = tm.getNetworkType();
        } catch (Exception e) {
            return "";
        }
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            // Types not listed, such as NETWORK_TYPE_NR or NETWORK_TYPE_UNKNOWN, also give "".
            default:
                return "";
        }
    }

    /** True when an su binary is on the PATH. */
    public static boolean isRooted() {
        String path = System.getenv("PATH");
        // With PATH unset, three common system folders are searched instead. Only the existence of
        // a file named su is checked, not whether it runs.
        for (String dir : (path == null ? "/system/bin:/system/xbin:/sbin" : path).split(":")) {
            if (new File(dir, "su").exists()) {
                return true;
            }
        }
        return false;
    }

    /** Stops the root tcpdump that Capture starts. */
    public static void killTcpdump() {
        // Runs through su -c. executeCmd logs any failure and returns "", so a failed kill goes
        // unnoticed here.
        MethodCommon.executeCmd("killall tcpdump", true);
    }

    public static Document loadXMLFromString(String xml) throws Exception {
        // Throws on malformed XML. The default factory is not namespace-aware, so elements are
        // found by their names as written, prefixes included.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }
}
