/*
 * Measures ICMP round-trip delay, jitter and loss for one address. It watches a tcpdump capture,
 * run through su, of traffic to and from that address, and pairs each echo request with the reply
 * carrying the same sequence number. A Capture runs as a thread: run reads the capture line by
 * line until the stream ends. Each matching echo line updates running sums, minimum, maximum and
 * jitter held in fields. StopCaptureIcmp converts those fields into a KQDelay in milliseconds and
 * writes two summary lines to the log writer. The counters are fields shared between the capture
 * thread and whoever calls StopCaptureIcmp.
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
import java.text.DecimalFormat;
import java.util.HashMap;

import vn.briveren.networkmonitor.Common.MethodCommon;
import vn.briveren.networkmonitor.Models.KQDelay;

public class Capture extends Thread {
    private String nameDomain;
    private String ipDomain;
    /**
     * Sum of accepted round trips in seconds. It is divided by sumReply to give the average.
     */
    private float sumTimeResponse;
    /**
     * Counts echo requests that match the identifier.
     */
    private int sumRequest;
    /**
     * Counts accepted replies. It also tells the parsers whether a reply is the first or second
     * one, which seeds min, max and jitter.
     */
    private int sumReply;
    /**
     * May be null, in which case no per-packet or summary lines are written.
     */
    private OutputStreamWriter writerlog;
    /**
     * Minimum and maximum round trip in seconds, both seeded by the first accepted reply.
     */
    private float minResponse;
    private float maxResponse;
    /**
     * Sum of absolute differences between consecutive accepted round trips, in seconds.
     */
    private float sumJitter;
    private float jitterMax;
    private float jitterMin;
    /**
     * Previous accepted round trip. It stays 0 until the first reply, so the first reply adds no
     * jitter.
     */
    private float resultPre;
    /**
     * "0" means no id has been chosen yet. IPv4 parsing locks onto the id of the first packet with
     * sequence 1.
     */
    private String identifier;
    private String textShow;
    /**
     * Expected number of echoes, used both for the loss figure and to cap the reply count.
     */
    private int packetCount=0;

    public Capture (String ipDomain,String nameDomain,OutputStreamWriter writerlog,String packetCount)
    {
        this.nameDomain=nameDomain;
        this.ipDomain=ipDomain;
        this.writerlog=writerlog;
        sumTimeResponse =0;
        sumRequest=0;
        sumReply=0;
        minResponse=0;
        maxResponse=0;
        sumJitter=0;
        jitterMax=0;
        jitterMin=0;
        resultPre=0;
        identifier="0";
        textShow="";
        try
        {
            // An unparsable packet count becomes 0, which turns off both the loss figure and the
            // reply cap.
            this.packetCount=Integer.parseInt(packetCount);
        }
        catch (Exception ex)
        {
            this.packetCount=0;
        }

    }

    @Override
    public void run() {
        Log.d("ping12313123123213","run caprure");
        String dev="";
        // dev is only logged; the capture below listens on every interface.
        String result=MethodCommon.executeCmd("ip route", true);
        if(!result.isEmpty())
        {
            String[] listitem=result.split("\\r?\\n");
            if(listitem!=null&&listitem.length>0)
            {
                for(int i=0;i<listitem.length;i++)
                {
                    Log.d("ping12313123123213",listitem[i]);
                    if(listitem[i].contains("dev"))
                    {
                        String[] el= listitem[i].split(" ");
                        dev=el[2];
                    }
                }
            }
        }
        else
        {
            dev="any";
        }

        Log.d("ping12313123123213",dev);

        // -n keeps addresses numeric, which the fixed field positions in the parsers rely on.
        // runTcpdump blocks until tcpdump's output ends, so run finishes only then.
        this.runTcpdump("/data/data/vn.briveren.networkmonitor/files/tcpdump -n -i any src "+ipDomain+" or dst "+ipDomain,ipDomain, true);
    }

    /**
     * Blocks reading tcpdump output until the stream ends; the process is destroyed only after
     * that. A short ICMP line missing the echo fields, such as an unreachable message, is skipped
     * by the parser. The address family of ipDomain picks the parser. Always returns "".
     */
    public String runTcpdump(String cmd,String domain,boolean su) {
        try {
            // Maps a sequence number to its request time in seconds. A reply removes its entry, so
            // each request is paired at most once.
            HashMap<String,Float> timerequest=new HashMap<String, Float>();
            Process process;
            if (!su) {
                process = Runtime.getRuntime().exec(cmd);
            } else {
                // su -c receives the whole command as one argument, so the shell parses the filter
                // expression.
                process = Runtime.getRuntime().exec(new String[]{"su", "-c", cmd});

            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // The ipDomain field, not the domain parameter, picks the parser. domain appears only
            // in log text.
            InetAddress address = InetAddress.getByName(ipDomain);

            if (address instanceof Inet6Address) {
                this.identifier = "IP6";

                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.contains("ICMP6")) {
                        caculatorPacketIp6(line,domain,timerequest);
                    }
                }
            }
            else
            {
                if (address instanceof Inet4Address) {

                    String line;
                    while ((line = reader.readLine()) != null) {
                        if(line.contains("ICMP"))
                        {
                            caculatorPacket(line,domain,timerequest);
                        }
                    }
                }
            }
            process.destroy();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Unlike the three-argument form, this passes every output line to the parser without checking
     * for ICMP.
     */
    public String runTcpdump(String cmd,String domain,String identifier,boolean su) {

        try {
            HashMap<String,Float> timerequest=new HashMap<String, Float>();
            Process process;
            if (!su) {
                process = Runtime.getRuntime().exec(cmd);
            } else {
                process = Runtime.getRuntime().exec(new String[]{"su", "-c", cmd});

            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            InetAddress address = InetAddress.getByName(ipDomain);

            if (address instanceof Inet6Address) {
                this.identifier = "IP6";

                String line;
                while ((line = reader.readLine()) != null) {
                    caculatorPacketIp6(line,domain,timerequest);
                }
            }
            else
            {
                if (address instanceof Inet4Address) {

                    String line;
                    while ((line = reader.readLine()) != null) {
                        caculatorPacket(line,domain,timerequest);
                    }
                }
            }
            process.destroy();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads an IPv4 tcpdump line by fixed space-separated positions. For example, "12:34:56.789012
     * IP A > B: ICMP echo reply, id 77, seq 3, length 64" gives time in field 0, "B:" in field 4,
     * "reply," in field 7, "77," in field 9 and "3," in field 11.
     */
    public void caculatorPacket(String result, String domain,HashMap<String,Float> timerequest)
    {
        String[] arrayResultPakage=result.split(" ");
        // Lines without the sequence field, such as "ICMP host X unreachable, length 36", are no echo.
        if(arrayResultPakage.length<12) return;
        String icmpType=arrayResultPakage[7].replace(",","").trim();
        String sequence=arrayResultPakage[11].replace(",","").trim();
        String id=arrayResultPakage[9].replace(",","").trim();
        String[] listTime=arrayResultPakage[0].split(":");
        // Keeps only minutes and seconds, so 12:34:56.789012 becomes 56.789012 + 34 × 60 =
        // 2096.789 s. A pair that crosses an hour boundary gives a difference outside (0, 2] and
        // is dropped.
        float TimeResult=Float.parseFloat(listTime[listTime.length-1])+Float.parseFloat(listTime[1])*60;
        // The id is locked from the first sequence-1 packet seen, request or reply. Lines before
        // it compare against "0" and are ignored.
        if(identifier.equals("0"))
        {
            if(sequence.equals("1"))
            {
                identifier=id;
            }
        }
        if(identifier.equals(id))
        {
            if(icmpType.equals("request"))
            {
                // A repeated request with the same sequence overwrites the earlier time.
                timerequest.put(sequence,TimeResult);
                sumRequest+=1;
            }
            if(icmpType.equals("reply"))
            {
                if(timerequest.containsKey(sequence)) {
                    float timeresultcacu=0;
                    timeresultcacu=TimeResult-timerequest.get(sequence);
                    timerequest.remove(sequence);
                    float resultPreJitter=0;
                    // Only round trips above 0 and up to 2 seconds count. A reply outside that
                    // range has already removed its request entry, so it is left out of sumReply
                    // and counts toward loss.
                    if((0 < timeresultcacu) && (timeresultcacu<= 2))
                    {
                        // Field 4 is the reply's source address with its trailing colon removed.
                        // The time is logged in milliseconds.
                        String text=arrayResultPakage[4].replace(":","")+" > "+domain+" ; id "+id+" ; icmp_seq "+sequence+" ; Response time = "+timeresultcacu*1000+" ms";
                        try
                        {
                            if(this.writerlog!=null) {
                                this.writerlog.write(text + "\r\n");
                            }
                        }
                        catch (IOException ex)
                        {
                            Log.d("ping12313123123213",ex.getMessage());
                        }
                        this.sumTimeResponse+=timeresultcacu;
                        // Jitter is the absolute difference from the previous accepted round trip.
                        // For example, round trips of 0.020, 0.030 and 0.025 s add jitter of 0,
                        // 0.010 and 0.005.
                        if(this.resultPre>0)
                        {
                            resultPreJitter=Math.abs(timeresultcacu-this.resultPre);
                        }
                        // When sumReply is 1, this is the second accepted reply and the first real
                        // jitter value, which seeds max and min. The first reply's zero falls into
                        // the else branch and changes neither.
                        if(this.sumReply==1)
                        {
                            jitterMax=resultPreJitter;
                            jitterMin=resultPreJitter;
                        }
                        else
                        {
                            if(resultPreJitter>jitterMax)
                            {
                                jitterMax=resultPreJitter;
                            }
                            if(resultPreJitter<jitterMin)
                            {
                                jitterMin=resultPreJitter;
                            }
                        }
                        this.resultPre=timeresultcacu;
                        this.sumJitter+=resultPreJitter;

                        // The first accepted reply seeds min and max. Otherwise their starting 0
                        // would stay the minimum.
                        if(this.sumReply==0)
                        {
                            minResponse=timeresultcacu;
                            maxResponse=timeresultcacu;
                        }
                        else
                        {
                            if(timeresultcacu<minResponse)
                            {
                                this.minResponse=timeresultcacu;
                            }
                            if(timeresultcacu>maxResponse)
                            {
                                this.maxResponse=timeresultcacu;
                            }
                        }
                        this.sumReply+=1;
                    }
                }
            }
        }
    }

    /**
     * Applies the same pairing, range check and statistics as caculatorPacket. The type is field 7
     * and the logged source is field 4, kept with its colon. The identifier is set by runTcpdump,
     * not locked from a sequence-1 packet.
     */
    public void caculatorPacketIp6(String result, String domain,HashMap<String,Float> timerequest)
    {
        // For IPv6 the id is field 1, and runTcpdump sets identifier to "IP6". Every IPv6 echo
        // therefore matches whatever its echo id; the sequence is field 9.
        String[] arrayResultPakage=result.split(" ");
        String icmpType=arrayResultPakage[7].replace(",","").trim();
        String sequence=arrayResultPakage[9].replace(",","").trim();
        String id=arrayResultPakage[1].replace(",","").trim();
        String[] listTime=arrayResultPakage[0].split(":");
        // Same minutes-and-seconds time as the IPv4 parser, with the same hour-boundary effect.
        float TimeResult=Float.parseFloat(listTime[listTime.length-1])+Float.parseFloat(listTime[1])*60;
        if(this.identifier.equals(id))
        {
            if(icmpType.equals("request"))
            {
                timerequest.put(sequence,TimeResult);
                this.sumRequest+=1;
            }
            if(icmpType.equals("reply"))
            {
                if(timerequest.containsKey(sequence)) {
                    float timeresultcacu=0;
                    timeresultcacu=TimeResult-timerequest.get(sequence);
                    timerequest.remove(sequence);
                    float resultPreJitter=0;
                    if((0 < timeresultcacu) && (timeresultcacu<= 2))
                    {
                        String text=arrayResultPakage[4]+" > "+domain+" ; id "+id+" ; icmp_seq "+sequence+" ; Response time = "+timeresultcacu*1000+" ms";
                        try
                        {
                            if( this.writerlog!=null) {
                                this.writerlog.write(text + "\r\n");
                            }
                        }
                        catch (IOException ex)
                        {
                            Log.d("ping12313123123213",ex.getMessage());
                        }
                        this.sumTimeResponse+=timeresultcacu;
                        if(this.resultPre>0)
                        {
                            resultPreJitter=Math.abs(timeresultcacu-this.resultPre);
                        }
                        if(this.sumReply==1)
                        {
                            jitterMax=resultPreJitter;
                            jitterMin=resultPreJitter;
                        }
                        else
                        {
                            if(resultPreJitter>jitterMax)
                            {
                                jitterMax=resultPreJitter;
                            }
                            if(resultPreJitter<jitterMin)
                            {
                                jitterMin=resultPreJitter;
                            }
                        }
                        this.resultPre=timeresultcacu;
                        this.sumJitter+=resultPreJitter;

                        if(this.sumReply==0)
                        {
                            minResponse=timeresultcacu;
                            maxResponse=timeresultcacu;
                        }
                        else
                        {
                            if(timeresultcacu<minResponse)
                            {
                                this.minResponse=timeresultcacu;
                            }
                            if(timeresultcacu>maxResponse)
                            {
                                this.maxResponse=timeresultcacu;
                            }
                        }
                        this.sumReply+=1;
                    }
                }
            }
        }
    }

    /**
     * Can be called at any time and reports whatever the parsers have counted so far. All figures
     * are converted from seconds to milliseconds.
     */
    public KQDelay StopCaptureIcmp() {
        KQDelay kqDelay=new KQDelay();
        try {
            String result="";
            // Replies are capped at the packet count so loss never goes negative.
            if(this.packetCount>0&&this.packetCount<this.sumReply)
            {
                this.sumReply=this.packetCount;
            }
            // Formats with up to three decimals, so 12.34567 prints as 12.346.
            DecimalFormat df = new DecimalFormat("#.###");
            float lost=0;
            // E.g. packet count 10 with 8 replies gives (10-8)/10*100 = 20%. With packet count 0,
            // loss stays 0.
            if(this.packetCount>0&&this.packetCount>=this.sumReply) {
                lost = (float) (this.packetCount - this.sumReply) / this.packetCount * 100;
            }
            // With no replies, avg stays 0. Min, max and jitter also keep their starting 0.
            float avg=0;
            if(this.sumReply>0) {
                avg = (this.sumTimeResponse / this.sumReply) * 1000;
            }
            kqDelay.setDelayAver(avg);
            kqDelay.setDelayMax(this.maxResponse*1000);
            kqDelay.setDelayMin(this.minResponse*1000);
            float avgJitter=0;
            // The first accepted reply adds zero jitter, so the sum is averaged over sumReply − 1.
            // For example, 0.010 + 0.005 over 3 replies gives 0.0075 s, or 7.5 ms. The divisor
            // uses the capped reply count from above.
            if(sumReply>1) {
                avgJitter = this.sumJitter / (this.sumReply - 1);
            }
            kqDelay.setJitterAvg(avgJitter*1000);
            kqDelay.setJitterMax(this.jitterMax*1000);
            kqDelay.setJitterMin(this.jitterMin*1000);
            kqDelay.setLost(lost);
            // Writes the delay summary line, followed by a jitter summary line, to the log and to
            // textShow.
            result="Packet Loss: "+df.format(lost)+"%"+" Avg: "+df.format(avg)+" ms"+" Min: "+df.format(this.minResponse*1000)+" ms"+" Max: "+df.format(this.maxResponse*1000)+" ms";
            Log.d("ping12313123123213",result);

            if(this.writerlog!=null) {
                this.writerlog.write(result + "\r\n");
            }
            this.textShow+="\n"+result;
            result = "JitterAvg: " + df.format(avgJitter*1000) + " ms" + " JitterMin: " + df.format(this.jitterMin*1000) + " ms" + " JitterMax: " + df.format(this.jitterMax*1000) + " ms";
            Log.d("ping12313123123213",result);
            if(this.writerlog!=null) {
                this.writerlog.write(result + "\r\n");
            }
            this.textShow+="\n"+result;
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("ping12313123123213",e.getMessage());
        }
        return kqDelay;
    }

}
