/*
 * Builds hop records for the route to an address. On a rooted device the route text comes from a
 * bundled traceroute binary run through executeCmd; otherwise TracerouteNotRoot produces it by
 * sending single pings with a rising TTL. RunTraceroute parses each hop line into DKChiTietLanDo
 * records that hold the hop address, its mean time and the previous hop's address. It writes each
 * record as a pipe-separated line to bw, and as a readable line to bw2 when one is given. The
 * remaining static helpers parse ping output or pick an IPv4 or IPv6 address of a host.
 */
package vn.briveren.networkmonitor.Controllers;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import vn.briveren.networkmonitor.Common.MethodCommon;
import vn.briveren.networkmonitor.ItsUtils;
import vn.briveren.networkmonitor.Models.DKChiTietLanDo;
import vn.briveren.networkmonitor.Models.ThongTinBaiDo;

public class Run_dkmip_traceroute {

    public List<DKChiTietLanDo> RunTraceroute(ThongTinBaiDo ttbd, String ipDomain, String mathietbi, String its_key, double lat, double lon, int idTinhThanh, OutputStreamWriter bw, int IDDCUNGDUNG, OutputStreamWriter bw2) throws IOException {
        List<DKChiTietLanDo> listResult = new ArrayList<>();
        String output;
        if (ItsUtils.isRooted()) {
            output = MethodCommon.executeCmd("/data/data/vn.briveren.networkmonitor/files/traceroute" + " -I -n -q 3 " + ipDomain, true);
        } else {
            output = TracerouteNotRoot(ipDomain);
        }
        String[] lines = output.split("\n");
        // ipPre starts as "0" for the first hop and then follows the last line that had an
        // address, so a line of only asterisks keeps the earlier hop as predecessor.
        String ipPre = "0";
        // Only the rooted traceroute's output starts with a header line; the non-root list starts
        // with hop one.
        for (int j = ItsUtils.isRooted() ? 1 : 0; j < lines.length; j++) {
            String line = lines[j];
            Log.d("ping12313123123213", line);
            String[] tokens = line.split(" ");
            float sum = 0;
            int count = 0;
            String ip = "";
            for (String s : tokens) {
                if (isIP(s)) {
                    // A new address while times are pending means the line lists more than one
                    // responder, so the earlier one is stored before ip moves on. Both records get
                    // the same ipPre, which is the previous line's address.
                    if (!(sum == 0)) {
                        float avg = sum / count;
                        DKChiTietLanDo ctl = new DKChiTietLanDo();
                        ctl.setMATHIETBI(mathietbi);
                        ctl.setIDLANDO(ttbd.getIDLANDO());
                        ctl.setIDCHITIETBAIDO(ttbd.getIDCHITIETBAIDO());
                        ctl.setIDLOAITHONGTIN(5001);
                        ctl.setITS_KEY(its_key);
                        ctl.setIDLOPDICHVU(ttbd.getIDLOPDICHVU());
                        ctl.setIDCHITIETLICHDO(ttbd.getIDCHITIETLICHDO());
                        ctl.setIDDCUNGDUNG(ttbd.getIDDIACHIUNGDUNG());
                        ctl.setSTR_IDLOAITHONGTIN("traceroute");
                        ctl.setLATITUDE(lat);
                        ctl.setLONGITUDE(lon);
                        ctl.setIDTINHTHANH(idTinhThanh);
                        ctl.setIPPRE(ipPre);
                        ctl.setIP(ip);
                        ctl.setAVG(avg);
                        listResult.add(ctl);
                        bw.write(ttbd.getIDLANDO() + "|" + 5001 + "|" + avg + "|" + ip + "|" + ipPre + "|" + ttbd.getIDCHITIETLICHDO() + "|" + ttbd.getIDDIACHIUNGDUNG() + "\n");
                        Log.d("ping12313123123213", "IP: " + ip + "; avg: " + avg + " IP pre: " + ipPre);
                        if (bw2 != null) bw2.write("IP: " + ip + "; avg: " + avg + " IP pre: " + ipPre + "\r\n");
                        // The next address on this line averages its own times only.
                        sum = 0;
                        count = 0;
                    }
                    ip = s;
                }
                if (isResult(s)) {
                    sum += Float.parseFloat(s);
                    count++;
                }
            }
            // Stores the last address on the line; a line with no times, or with times summing to
            // zero, adds nothing.
            if (!(sum == 0)) {
                float avg = sum / count;
                DKChiTietLanDo ctl = new DKChiTietLanDo();
                ctl.setMATHIETBI(mathietbi);
                ctl.setIDLANDO(ttbd.getIDLANDO());
                ctl.setIDCHITIETBAIDO(ttbd.getIDCHITIETBAIDO());
                ctl.setIDLOAITHONGTIN(5001);
                ctl.setITS_KEY(its_key);
                ctl.setIDLOPDICHVU(ttbd.getIDLOPDICHVU());
                ctl.setIDCHITIETLICHDO(ttbd.getIDCHITIETLICHDO());
                ctl.setIDDCUNGDUNG(ttbd.getIDDIACHIUNGDUNG());
                ctl.setSTR_IDLOAITHONGTIN("traceroute");
                ctl.setLATITUDE(lat);
                ctl.setLONGITUDE(lon);
                ctl.setIDTINHTHANH(idTinhThanh);
                ctl.setIPPRE(ipPre);
                ctl.setIP(ip);
                ctl.setAVG(avg);
                listResult.add(ctl);
                bw.write(ttbd.getIDLANDO() + "|" + 5001 + "|" + avg + "|" + ip + "|" + ipPre + "|" + ttbd.getIDCHITIETLICHDO() + "|" + ttbd.getIDDIACHIUNGDUNG() + "|" + IDDCUNGDUNG + "\n");
                Log.d("ping12313123123213", "IP: " + ip + "; avg: " + avg + " IP pre: " + ipPre);
                if (bw2 != null) bw2.write("IP: " + ip + "; avg: " + avg + " IP pre: " + ipPre + "\r\n");
            }
            if (!ip.isEmpty()) {
                ipPre = ip;
            }
        }
        return listResult;
    }

    /**
     * Three dots mark an IPv4 address, and more than three colons are taken as IPv6, so short
     * forms such as ::1 with fewer colons do not match.
     */
    boolean isIP(String s) {
        int count1 = s.length() - s.replace(".", "").length();
        int count2 = s.length() - s.replace(":", "").length();
        return (count1 == 3) || (count2 > 3);
    }

    /**
     * Exactly one dot marks a time such as 12.345; addresses have three dots and hop numbers none,
     * so neither is counted.
     */
    boolean isResult(String s) {
        int count1 = s.length() - s.replace(".", "").length();
        return (count1 == 1);
    }

    /**
     * Pings with TTL 1 to 30, one echo each, and adds one line per TTL as "t <address> <ms> ms ".
     * It stops once the parsed text contains the target string. A TTL with no parsed address gives
     * a line with only its number.
     */
    public String TracerouteNotRoot(String ip) {
        String result = "";
        for (int t = 1; t <= 30; t++) {
            String s = executeCmdTrace("ping -c 1 -t " + t + " " + ip, false);
            result += t + " " + s + " \n";
            if (s.contains(ip))
                break;
        }
        return result;
    }

    /**
     * Returns the addresses found in the ping output followed by the elapsed milliseconds, or an
     * empty string when none is found or anything throws.
     */
    public static String executeCmdTrace(String param, boolean root) {
        try {
            Process p = null;
            float sumDiff = 0;
            if (!root) {
                // Without root the time spans the whole process run from exec to exit, not the
                // reply's own time: 45,300,000 ns becomes 45.3 ms. The root path never sets it, so
                // it stays 0.
                long startTime = System.nanoTime();
                p = Runtime.getRuntime().exec(param);
                p.waitFor();
                long endTime = System.nanoTime();
                long duration = endTime - startTime;
                sumDiff = (float) duration / 1000000;
            } else {
                p = Runtime.getRuntime().exec(new String[]{"su", "-c", param});
            }
            BufferedReader inputStream = new BufferedReader(
                    new InputStreamReader(p.getInputStream()));
            String ipA = "";
            String s = "";
            while ((s = inputStream.readLine()) != null) {
                if (s.contains("From")) {
                    ipA += s.split(" ")[1].replace(":", "");
                }
                if (s.contains("from")) {
                    ipA += s.split(" ")[3].replace(":", "");
                }
            }
            if (!ipA.isEmpty()) {
                ipA += " " + sumDiff + " ms ";
            }
            p.destroy();
            return ipA;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Collects reply times as "12.3 ms " entries. On a Destination Net Unreachable line it instead
     * pings the reporting address three times and returns those times.
     */
    public static String executePingTrace(String param, boolean root) {
        try {
            Process p = null;
            if (!root) {
                p = Runtime.getRuntime().exec(param);
            } else {
                p = Runtime.getRuntime().exec(new String[]{"su", "-c", param});
            }
            BufferedReader inputStream = new BufferedReader(
                    new InputStreamReader(p.getInputStream()));
            String ipA = "";
            String s = "";
            while ((s = inputStream.readLine()) != null) {
                if (s.contains("from") || s.contains("From")) {
                    if (s.contains("Destination Net Unreachable")) {
                        String ipDes = s.split(" ")[1].replace(":", "");
                        ipA = executePingTrace2("ping -c 3 -i 0.2 " + ipDes, false);
                        break;
                    } else {
                        String ipDes = s.split(" ")[6];
                        ipA += ipDes.replace("time=", "") + " ms ";
                    }
                }
            }
            p.destroy();
            return ipA;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Collects reply times the same way but without the unreachable branch; only lowercase "from"
     * lines count.
     */
    public static String executePingTrace2(String param, boolean root) {
        try {
            Process p = null;
            if (!root) {
                p = Runtime.getRuntime().exec(param);
            } else {
                p = Runtime.getRuntime().exec(new String[]{"su", "-c", param});
            }
            BufferedReader inputStream = new BufferedReader(
                    new InputStreamReader(p.getInputStream()));
            String ipA = "";
            String s = "";
            while ((s = inputStream.readLine()) != null) {
                if (s.contains("from")) {
                    String ipDes = s.split(" ")[6];
                    ipA += ipDes.replace("time=", "") + " ms ";
                }
            }
            p.destroy();
            return ipA;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the first IPv6 address the lookup yields, or null when there is none or the lookup
     * throws.
     */
    public static Inet6Address getIPv6Addresses(String url) {
        Inet6Address ipv6 = null;
        try {
            InetAddress[] addrs = InetAddress.getAllByName(url);
            for (InetAddress addr : addrs) {
                if (addr instanceof Inet6Address) {
                    return (Inet6Address) addr;
                }
            }
        } catch (Exception e) {
        }
        return ipv6;
    }

    /**
     * Returns the first IPv4 address found, or null when there is none or the lookup fails.
     */
    public static InetAddress getIPv4Addresses(String url) {
        InetAddress ipv4 = null;
        try {
            InetAddress[] addrs = InetAddress.getAllByName(url);
            for (InetAddress addr : addrs) {
                if (addr instanceof Inet4Address) {
                    return addr;
                }
            }
        } catch (Exception e) {
        }
        return ipv4;
    }
}
