/*
 * Runs the system ping against one target and turns its text output into a KQDelay. run builds the
 * argument list: a fixed 100-packet probe when isDns is set, otherwise the count and packet size
 * taken from the test parameters. It writes the target and options to the optional log writer and
 * passes the list to the private executeCmd. That method reads the output line by line and picks
 * out the reported address, the loss percentage and the min/avg/max/mdev figures. Any exception
 * ends parsing, and the fields set so far are returned.
 */
package vn.briveren.networkmonitor.Controllers;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import vn.briveren.networkmonitor.ItsUtils;
import vn.briveren.networkmonitor.Models.DKChiTietLanDo;
import vn.briveren.networkmonitor.Models.KQDelay;
import vn.briveren.networkmonitor.Models.ThietBi;
import vn.briveren.networkmonitor.Models.ThongTinBaiDo;

public class Run_DoPing {
    ThongTinBaiDo thongtinBaiDo;
    String ipDomain;
    OutputStreamWriter writerlog;
    ThietBi thieBi;
    List<DKChiTietLanDo>  listKetQua =new ArrayList<>();

    Boolean isDns=false;
    public Run_DoPing(ThongTinBaiDo thongtinBaiDo,ThietBi thieBi,OutputStreamWriter writerlog,String ipDomain,Boolean isDns)
    {
        this.thongtinBaiDo=thongtinBaiDo;
        this.thieBi=thieBi;
        this.writerlog=writerlog;
        this.ipDomain=ipDomain;
        this.isDns=isDns;

    }
    public KQDelay run()
    {
        String param="";
        List<String> command = new ArrayList<>();
        command.add("ping");
        if(isDns) {
            // param only feeds the log lines; ping receives the separate command list, so the two
            // must be changed together.
            param= "-c " + 100 + " -i 0.2";
            command.addAll(Arrays.asList("-c", "100", "-i", "0.2"));
        }
        else
        {

            // Missing options fall back to 10 packets and a 64-byte payload, and the "-size" value
            // is passed to ping as "-s".
            String valueC = ItsUtils.getOptionValue(thongtinBaiDo.getTHAMSODO().split(" "), "-c", "10");
            String valueS = ItsUtils.getOptionValue(thongtinBaiDo.getTHAMSODO().split(" "), "-size", "64");
            param= " -c " + valueC + " -i 0.2";
            param+= " -s " + valueS;
            command.addAll(Arrays.asList("-c", valueC, "-i", "0.2", "-s", valueS));
        }
        command.add(ipDomain);


        Log.d("ping12313123123213", ipDomain + " " + param);
        if (writerlog != null) try {
            writerlog.write(ipDomain + " " + param + "\r\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return executeCmd(command.toArray(new String[0]));
    }
    /**
     * With asRoot the whole string goes to su -c as one argument. Otherwise tokenize splits it on
     * whitespace with no quote handling, so an argument containing spaces is broken apart.
     */
    public KQDelay executeCmd(String shellCmd, boolean asRoot) {
        if (asRoot)
            return executeCmd(new String[]{"su","-c",shellCmd});
        return executeCmd(tokenize(shellCmd));
    }
    private static String[] tokenize(String shellCmd) {
        StringTokenizer st = new StringTokenizer(shellCmd);
        String[] cmdarray = new String[st.countTokens()];
        for (int i = 0; st.hasMoreTokens(); i++)
            cmdarray[i] = st.nextToken();
        return cmdarray;
    }
    private KQDelay executeCmd(String[] cmdarray) {
        Log.d("ping12313123123213", TextUtils.join(" ", cmdarray));
        KQDelay kqDelay=new KQDelay();
        try {
            Process p = Runtime.getRuntime().exec(cmdarray);




            String inputLine;
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));

            while ((inputLine = in.readLine()) != null) {

                if(writerlog!=null)
                    writerlog.write(inputLine);
                if(inputLine.contains("PING"))
                {
                    kqDelay.setIpUngDung(inputLine.split(" ")[2].replace("(","").replace(")",""));
                }

                if (inputLine.contains("packet loss")) {

                    String[] delay = inputLine.split(",");
                    for (int i = 0; i < delay.length; i++) {
                        if (delay[i].contains("packet loss")) {
                            // Example: in "10 packets transmitted, 10 received, 0% packet loss"
                            // the piece " 0% packet loss" starts with a space, so token 1 is "0%"
                            // and 0.0 is stored.
                            String droprate = delay[i].split(" ")[1].replace("%","");

                            kqDelay.setLost(Float.parseFloat(droprate));

                            Log.d("ping12313123123213", inputLine);

                        }
                    }

                }
                String pingresultstring="min/avg/max/mdev";
                if (inputLine.contains(pingresultstring)) {

                    // Example: "rtt min/avg/max/mdev = 10.1/12.3/15.0/1.2 ms" gives token 3
                    // "10.1/12.3/15.0/1.2", and its fourth value, mdev (1.2), is stored as the
                    // average jitter.
                    String[] delay = inputLine.split(" ")[3].split("/");
                    kqDelay.setDelayAver( Float.parseFloat(delay[1]));
                    kqDelay.setDelayMax(Float.parseFloat(delay[2]));
                    kqDelay.setDelayMin(Float.parseFloat(delay[0]));
                    kqDelay.setJitterAvg(Float.parseFloat(delay[3]));

                    Log.d("ping12313123123213", inputLine);

                }



            }
            p.destroy();

        } catch (Exception e) {
            e.printStackTrace();

        }
        return  kqDelay;
    }
}
