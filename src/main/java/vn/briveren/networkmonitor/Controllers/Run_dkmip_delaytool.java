/*
 * Measures delay to a host. It resolves the host, starts a Capture on the address, runs the
 * configured ping command with count, interval and size options, then stops the capture and
 * returns its KQDelay with the packet size and address added. Fixed sleeps and joins set the
 * order; invalid options or any exception give null.
 */
package vn.briveren.networkmonitor.Controllers;

import android.util.Log;

import java.io.OutputStreamWriter;
import java.net.InetAddress;

import vn.briveren.networkmonitor.Common.MethodCommon;
import vn.briveren.networkmonitor.ItsUtils;
import vn.briveren.networkmonitor.Models.KQDelay;

public class Run_dkmip_delaytool {
    /**
     * These are fields rather than locals so the anonymous Runnable can read them, and each
     * startSend call overwrites them.
     */
    String thamsodo, ipDomain, ping;

    public KQDelay startSend(String domain, String delay_ping, String para, OutputStreamWriter bw) {
        thamsodo = "";
        ping = delay_ping;
        // If the default values given here are used, the options become " -c 10 -i 0.5 -s 64" and
        // the command is ping, that string and the resolved address.
        String i = ItsUtils.getOptionValue(para.split(" "), "-i", "0.5");
        String c = ItsUtils.getOptionValue(para.split(" "), "-c", "10");
        String size = ItsUtils.getOptionValue(para.split(" "), "-size", "64");
        thamsodo += " -c " + c;
        thamsodo += " -i " + i;
        thamsodo += " -s " + size;
        Log.d("ping12313123123213", "domain: " + domain);
        Log.d("ping12313123123213", "tham so do: " + thamsodo);
        KQDelay result = null;
        try {
            // The interval accepts forms like 0.5, .5 or 2, while count and size accept digits
            // only; anything else returns null before any command runs.
            if (!i.matches("\\d*\\.?\\d+") || !c.matches("\\d+") || !size.matches("\\d+")) {
                return null;
            }
            if (!domain.isEmpty() && !thamsodo.isEmpty()) {
                if (bw != null) {
                    bw.write(domain + " " + thamsodo + "\r\n");
                }
                ItsUtils.killTcpdump();
                InetAddress destinationIP = InetAddress.getByName(domain);
                ipDomain = destinationIP.getHostAddress();
                String serverIp = "";
                // getCanonicalHostName returns the literal address when reverse lookup finds no
                // name, so serverIp stays empty in that case.
                if (!ipDomain.equals(destinationIP.getCanonicalHostName())) {
                    serverIp = destinationIP.getCanonicalHostName();
                }
                Log.d("ping12313123123213", ipDomain + ";" + serverIp);
                Capture capture = new Capture(ipDomain, serverIp, bw, c);
                capture.start();
                Log.d("ping12313123123213", ping + " " + thamsodo + " " + ipDomain);
                // The capture has run for two seconds before the first ping goes out.
                Thread.sleep(2000);

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MethodCommon.executeCmd(ping + " " + thamsodo + " " + ipDomain, true);
                    }
                });
                thread.start();
                // join makes the ping finish before the five-second tail and the capture shutdown
                // begin.
                thread.join();

                Thread.sleep(5000);
                Log.d("ping12313123123213", "End");
                ItsUtils.killTcpdump();
                capture.join();

                result = capture.StopCaptureIcmp();
                result.setPacketSize(Integer.parseInt(size));
                result.setIpUngDung(ipDomain);
                return result;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
