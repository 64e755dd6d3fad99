/*
 * Runs one ping measurement on its own thread and keeps the result for getResult. run reads count
 * and size from the test parameters and logs them. It then samples the location from
 * MainActivity.measurement and the connection type, and chooses ping or ping6 from the IP version.
 * executeCmd parses the output into delay, loss and jitter figures, and run stamps them with time,
 * cell, location and log file name. The log writer is closed after the ping, before the optional
 * hop-by-hop trace, which builds its text from single-packet pings with rising TTL.
 */
package vn.briveren.networkmonitor.Controllers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.StringTokenizer;

import vn.briveren.networkmonitor.ItsUtils;
import vn.briveren.networkmonitor.Models.KQDelay;
import vn.briveren.networkmonitor.Models.ThietBi;
import vn.briveren.networkmonitor.Models.ThongTinBaiDo;
import vn.briveren.networkmonitor.activity.MainActivity;

public class Run_Ping_Thread extends Thread {
    ThongTinBaiDo thongtinBaiDo;
    String ipDomain;
    OutputStreamWriter writerlog;
    ThietBi thieBi;
    Context context;
    String fileNameLog;
    KQDelay kqDelay;
    String cellName;
    boolean flagTraceroute;
    public Run_Ping_Thread(Context mContext,ThongTinBaiDo thongtinBaiDo,ThietBi thieBi,OutputStreamWriter writerlog,String ipDomain,String fileNameLog,boolean flagTraceroute,String cellName)
    {
        this.thongtinBaiDo=thongtinBaiDo;
        this.thieBi=thieBi;
        this.writerlog=writerlog;
        this.ipDomain=ipDomain;
        this.context=mContext;
        this.fileNameLog=fileNameLog;
         kqDelay=new KQDelay();
         this.cellName=cellName;
         this.flagTraceroute=flagTraceroute;
    }

    @Override
    public void run() {
        try {
            String param = "";

            String valueC = ItsUtils.getOptionValue(thongtinBaiDo.getTHAMSODO().split(" "), "-c", "10");
            String valueS = ItsUtils.getOptionValue(thongtinBaiDo.getTHAMSODO().split(" "), "-size", "64");
            param = " -c " + valueC + " -i 0.2";
            param += " -s " + valueS;


            Log.d("ping12313123123213", ipDomain + " " + param);

            if (writerlog != null)
                try {

                    writerlog.write(ipDomain + " " + param + "\r\n");

                } catch (IOException e) {
                    e.printStackTrace();
                }

            // The location stays 0,0 when the measurement or its values are missing or not
            // numeric, because the parse exception is caught below.
            double lat = 0;
            double lon = 0;
            try {
                lat = Double.parseDouble(MainActivity.measurement.getLatitude());
                lon = Double.parseDouble(MainActivity.measurement.getLongitude());


            } catch (Exception ex) {
                Log.d("ping12313123123213", ex.getMessage());
            }

            int networkstatus = checkNetworkStatus();
            String cmd="ping";
            // Any IPVER other than exactly "IPV4" selects ping6, since equals is case-sensitive.
            if(!thongtinBaiDo.getIPVER().equals("IPV4"))
                cmd="ping6";

           kqDelay = executeCmd(new String[]{cmd, "-c", valueC, "-i", "0.2", "-s", valueS, ipDomain});
            // Only the time of day is kept, and it is taken after ping has finished, so it marks
            // the end of the run.
            String localTime = new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime());
            kqDelay.setGio(localTime);
            kqDelay.setCellName(cellName);
            kqDelay.setNetworkstatus(networkstatus);
            kqDelay.setLatitude(lat);
            kqDelay.setLongitude(lon);
            kqDelay.setFileNameLog(fileNameLog);
            kqDelay.setThongTinBaiDo(thongtinBaiDo);

            try {

                // After this close the trace below writes nothing to the log, and the caller's
                // writer is no longer usable. A null writer raises an exception that is caught
                // here.
                this.writerlog.close();

            } catch (Exception e) {
                Log.d("ping12313123123213", e.getMessage());
            }

            if(flagTraceroute)
            {
                kqDelay.setResultTracert(TracerouteNotRoot(ipDomain));
            }

        } catch (Exception e) {
            Log.d("ping12313123123213", e.getMessage());

        }
    }

    /**
     * Same split as the string form in Run_DoPing: asRoot goes through su -c as one string,
     * otherwise the string is split on whitespace.
     */
    public KQDelay executeCmd(String shellCmd, boolean asRoot) {
        if (asRoot)
            return executeCmd(new String[]{"su", "-c", shellCmd});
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
        KQDelay kqDelay = new KQDelay();
        try {
            Process p = Runtime.getRuntime().exec(cmdarray);


            String inputLine;
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            // Jitter is the absolute difference between consecutive reply times, and countpacket
            // counts replies, so n replies give n−1 differences.
            int countpacket=0;
            float jittermax=0;
            float jittermin=0;
            float sumjitter=0;
            float currentjitter=0;
            float currenttime = 0;
            float lasttime = 0;
            while ((inputLine = in.readLine()) != null) {


                if (writerlog != null) {
                    writerlog.write(inputLine);
                    writerlog.write("\r\n");

                }



                if (inputLine.contains("PING")) {
                    // the parsed address is not used, the requested target is reported instead
                    inputLine.split(" ")[2].replace("(", "").replace(")", "");
                    kqDelay.setIpUngDung(ipDomain);
                }

                // Only reply lines carry "time="; the statistics line's "time 411ms" is no reply.
                if(inputLine.contains("time="))
                {


                    // Read from the "time=" field itself: a host name target adds "name (address)"
                    // to the line and shifts the fields before it.
                    String[] delay = inputLine.substring(inputLine.indexOf("time=")).split(" ")[0].split("=");

                    try
                    {
                        // Example: "... ttl=117 time=12.3 ms" yields "time=12.3", so 12.3 is
                        // parsed. If parsing fails, currenttime keeps the previous reply's value,
                        // so that reply adds a difference of 0 but is still counted.
                        currenttime =Float.parseFloat(delay[1]);
                    }
                    catch (Exception e)
                    {
                        Log.d("ping12313123123213",e.getMessage());
                    }

                    // Worked example with replies of 10, 14 and 11 ms. The first gives no
                    // difference because lasttime is 0, and it leaves min and max at 0. The second
                    // sets max=min=4 because countpacket is 1. The third gives 3, so min is 3, max
                    // 4 and the sum 7. The summary line then reports an average of 7/(3−1)=3.5.
                    if(lasttime>0) currentjitter=Math.abs(currenttime-lasttime);

                    if(countpacket==1){jittermax=currentjitter;
                    jittermin=jittermax;}
                   else
                    {if(currentjitter>jittermax) {jittermax=currentjitter;}
                    if(currentjitter<jittermin) jittermin=currentjitter;}
                    lasttime=currenttime;
                    sumjitter=sumjitter+currentjitter;
                    countpacket++;

                }

                if (inputLine.contains("packet loss")) {

                    String[] delay = inputLine.split(",");
                    for (int i = 0; i < delay.length; i++) {
                        if (delay[i].contains("packet loss")) {
                            String droprate = delay[i].split(" ")[1].replace("%", "");

                            kqDelay.setLost(Float.parseFloat(droprate));

                            Log.d("ping12313123123213", inputLine);

                        }
                    }

                }
                String pingresultstring = "min/avg/max/mdev";
                if (inputLine.contains(pingresultstring)) {

                    String[] delay = inputLine.split(" ")[3].split("/");
                    kqDelay.setDelayAver(Float.parseFloat(delay[1]));
                    kqDelay.setDelayMax(Float.parseFloat(delay[2]));
                    kqDelay.setDelayMin(Float.parseFloat(delay[0]));
                    float avgjitter;
                   // With one reply or none the average is 0. Jitter fields are written only when
                   // the summary line appears, so a run that ends without it leaves them at their
                   // defaults.
                   if(countpacket>1) avgjitter=sumjitter/(countpacket-1);
                    else avgjitter=0;
                    kqDelay.setJitterMax(jittermax);
                    kqDelay.setJitterMin(jittermin);
                    kqDelay.setJitterAvg(avgjitter);
                    Log.d("ping12313123123213", inputLine);

                }



            }
            p.destroy();

        } catch (Exception e) {
            e.printStackTrace();

        }
        return kqDelay;
    }
    /**
     * Returns 1 when Wi-Fi is connected or connecting, which wins over mobile. For mobile it
     * returns 2, 3 or 4 for the listed 2G, 3G and LTE subtypes, and 0 for any other subtype. It
     * also returns 0 when neither is connected.
     */
    private int checkNetworkStatus() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        int networkstatus=1;
        if(wifi.isConnectedOrConnecting())
        {
            Log.d("ping12313123123213", "networstatus: " + "Wifi");

        }
        else if(mobile.isConnectedOrConnecting())
        {String state;

            switch (mobile.getSubtype())
            {
                case TelephonyManager.NETWORK_TYPE_GPRS: state= "2G";networkstatus=2;break;
                case TelephonyManager.NETWORK_TYPE_EDGE: state= "2G";networkstatus=2;break;//2g
                case TelephonyManager.NETWORK_TYPE_UMTS: state= "3G";networkstatus=3;break;
                case TelephonyManager.NETWORK_TYPE_CDMA: state= "2G";networkstatus=2;break;//2g
                case TelephonyManager.NETWORK_TYPE_EVDO_0: state= "3G";networkstatus=3;break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A: state= "3G";networkstatus=3;break;
                case TelephonyManager.NETWORK_TYPE_1xRTT: state= "2G";networkstatus=2;break;
                case TelephonyManager.NETWORK_TYPE_HSDPA: state= "3G";networkstatus=3;break;
                case TelephonyManager.NETWORK_TYPE_HSUPA: state= "3G";networkstatus=3;break;
                case TelephonyManager.NETWORK_TYPE_HSPA: state= "3G";networkstatus=3;break;
                case TelephonyManager.NETWORK_TYPE_IDEN: state= "2G";networkstatus=2;break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B: state= "3G";networkstatus=3;break;
                case TelephonyManager.NETWORK_TYPE_LTE: state= "4G";networkstatus=4;break;
                case TelephonyManager.NETWORK_TYPE_EHRPD: state= "3G";networkstatus=3;break;
                case TelephonyManager.NETWORK_TYPE_HSPAP: state= "3G";networkstatus=3;break;
                default: state= "Unknown";networkstatus=0;break;
            }
            Log.d("ping12313123123213", "networstatus: " + state);


        }
        else
        {
            networkstatus=0;
        }




        return networkstatus;

    }
    public String TracerouteNotRoot(String remoteHost)
    {
        String result = "";
        for (int i=1;i<=30;i++)
        {
            String[] cmd={"ping", "-c", "1", "-t", String.valueOf(i), remoteHost};
           // The true here selects the timed array overload, not root, so ping runs directly and
           // its wall time is measured.
           String iprespose  = executeCmdTrace(cmd,true);
            result+=i+" "+iprespose+" \n";
            // Stops early only when the reply text contains remoteHost verbatim. A host name whose
            // replies show only the address runs all 30 hops.
            if(iprespose.contains(remoteHost)) return result;



        }
        return result;


    }
    /**
     * asRoot sends the string through su -c untimed, so the reported time stays 0.0; otherwise the
     * string is tokenized and the run is timed.
     */
    public static String executeCmdTrace(String shellCmd, boolean asRoot) {
        if (asRoot)
            return executeCmdTrace(new String[]{"su", "-c", shellCmd}, false);
        return executeCmdTrace(tokenize(shellCmd), true);
    }

    private static String executeCmdTrace(String[] cmdarray, boolean timed) {

        String ip = "";
        try {

            Process p;
long starttime=0;
            long endtime=0;
            float pingTime=0;
            // A timed run waits for exit before reading output. The interval therefore includes
            // process start-up and exit as well as the round trip; for example, 12,500,000 ns
            // becomes 12.5 ms.
            if (timed) {
                starttime= System.nanoTime();
                 p = Runtime.getRuntime().exec(cmdarray);

                p.waitFor();
                endtime= System.nanoTime();


               long timeElapsed = endtime - starttime;
               pingTime = (float)timeElapsed / 1000000.0f;


            }
            else{
                p = Runtime.getRuntime().exec(cmdarray);

            }





            String inputLine;
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));

            while ((inputLine = in.readLine()) != null) {


                // A "From" line is an error reply such as TTL exceeded, with the address in token
                // 1 and the colon removed. Matching is case-sensitive, so this test and the next
                // one catch different lines.
                if (inputLine.contains("From")) {

                     ip+=inputLine.split(" ")[1].replace(":","");

                }
                if (inputLine.contains("from")) {

                    ip+=inputLine.split(" ")[3].replace(":","");

                }

            }
            // The time is appended only when an address was found, so a silent hop returns "" and
            // shows as an empty entry.
            if(!ip.isEmpty())
                ip= ip+" "+""+pingTime+" ms ";
            p.destroy();

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including an interrupt during waitFor, gives "" for that hop.
            ip = "";

        }
        return ip;
    }
  /**
   * run replaces kqDelay without synchronization, so read it only after the thread has finished,
   * for example after join. Reading earlier may return the empty object made in the constructor.
   */
  public KQDelay getResult()
  {
      return kqDelay;
  }

}
