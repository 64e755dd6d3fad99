/*
 * Runs delay measurements for each test item whose symbol matches kyhieudelay, repeating each item
 * MAUDO times, and collects the results in two pipe-separated CSV files in app-private storage: a
 * delay file with three rows per run and a traceroute file. Each run resolves the item's domain
 * and measures delay through Run_dkmip_delaytool into its own log file. It then runs a traceroute
 * that appends to the shared traceroute writer, zips the log, and records the log's FTP path in
 * the delay rows. After all runs, both CSVs are closed and posted as multipart requests, and the
 * zipped logs are uploaded by FTP in one call.
 */
package vn.briveren.networkmonitor.Controllers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import vn.briveren.networkmonitor.Common.FTPServer;
import vn.briveren.networkmonitor.Common.HttpURLConnectionCallApi;
import vn.briveren.networkmonitor.Models.KQDelay;
import vn.briveren.networkmonitor.Models.ThietBi;
import vn.briveren.networkmonitor.Models.ThongTinBaiDo;
import vn.briveren.networkmonitor.activity.MainActivity;
import vn.briveren.networkmonitor.utils.Constants;
import vn.briveren.networkmonitor.utils.SharePref;

public class Call_dkmip_delaytool {

    /**
     * Runs synchronously on the calling thread. Exceptions from creating or closing the two CSV
     * files, or from the FTP upload, reach the caller. A failure inside a single run only prints a
     * message and skips that run's rows.
     */
    public static void Call_delaytool(List<ThongTinBaiDo> thongTinBaiDos,String idChuDe,String keymess,String token,String phiendobaidau,String kyhieudelay,Context context,int idTinhThanh) throws Exception {
        // Must run before the upload step, which reads the API token through SharePref.
        SharePref.init(context);

        ThietBi thietBi=new ThietBi();
        thietBi.setMATHIETBI(idChuDe);
        thietBi.setITS_KEY(token);
        thietBi.setSTRIDLOAITHONGTIN("delay");

        // Maps the delay symbol to the three type ids written in the rows: the first for delay,
        // the second for jitter and the third for loss. For example, "delaytcp" gives 2031, 2032
        // and 2033. Any other symbol leaves all three at 0, and rows are still written with id 0.
        int idloaithongtin1=0,idloaithongtin2=0,idloaithongtin3=0;
        if(kyhieudelay.equals("delayicmp"))
        {
            idloaithongtin1=2001;
            idloaithongtin2=2002;
            idloaithongtin3=2003;
        }
        else if(kyhieudelay.equals("bd-1705"))
        {
            idloaithongtin1=17051;
            idloaithongtin2=17052;
            idloaithongtin3=17053;
        }
        else if(kyhieudelay.equals("delaytcp"))
        {
            idloaithongtin1=2031;
            idloaithongtin2=2032;
            idloaithongtin3=2033;
        }
        thietBi.setIDLOAITHONGTIN1(idloaithongtin1);
        thietBi.setIDLOAITHONGTIN2(idloaithongtin2);
        thietBi.setIDLOAITHONGTIN3(idloaithongtin3);
        // Holds the IDCOQUAN of the last run and forms the upload path in the query strings. It
        // stays 0 when no item matches.
        int idcoquan=0;
        // Gets one zip File per run, added whether or not zipping succeeded.
        List<File> myFileFinal=new ArrayList<>();
        List dataTracerts= new ArrayList<>();
        String delay="";
        String tracert="";

        Date currentTime = Calendar.getInstance().getTime();
        @SuppressLint("SimpleDateFormat")
        String ngayhientai = new SimpleDateFormat("yyyyMMddHHmmss").format(currentTime);
        delay="delay_"+ngayhientai+"_"+idChuDe+".csv";
        // MODE_PRIVATE replaces any existing file of the same name. Every row written below fills
        // the 13 columns of this header.
        OutputStreamWriter outTxt_Result = new OutputStreamWriter(context.openFileOutput(delay, Context.MODE_PRIVATE));
        outTxt_Result.write("LATITUDE|LONGITUDE|IDTINHTHANH|IDPHUONGXA|IDLANDO|IDCHITIETBAIDO|IDLOAITHONGTIN|AVG|MAX|MIN|FILEKETQUA|IP|IDCHITIETLICHDO"+ "\r\n");

        tracert="tracert_"+ngayhientai+"_"+idChuDe+".csv";
        // This writer goes to RunTraceroute for every run so its rows append here. It stays open
        // across the whole loop and is closed only after it.
        OutputStreamWriter outTxt_Result_tracert = new OutputStreamWriter(context.openFileOutput(tracert, Context.MODE_PRIVATE));
        outTxt_Result_tracert.write("IDLANDO|IDLOAITHONGTIN|AVG|IP|IPPRE|IDCHITIETLICHDO|IDDCUNGDUNG" + "\r\n");
        // The outer loop keeps only items whose KYHIEU equals kyhieudelay. The inner loop repeats
        // the measurement MAUDO times, so a MAUDO of 0 or less gives no runs for that item.
        for (int j = 0; j < thongTinBaiDos.size(); j++) {
            if(thongTinBaiDos.get(j).getKYHIEU().equals(kyhieudelay)) {
                for (int i = 0; i < thongTinBaiDos.get(j).getMAUDO(); i++) {
                    Log.d("ping12313123123213",".");
                    idcoquan = thongTinBaiDos.get(j).getIDCOQUAN();
                    OutputStreamWriter outputStreamWriter = null;
                    try {
                        Date currentTime1 = Calendar.getInstance().getTime();
                        @SuppressLint("SimpleDateFormat")
                        String ngayhientai1 = new SimpleDateFormat("ddMMyyyyHHmmss").format(currentTime1);

                        // Log names use a day-first stamp, unlike the year-first stamp in the CSV
                        // names.
                        String path = "log_"+kyhieudelay + "_" + ngayhientai1 + ".txt";
                        outputStreamWriter =new OutputStreamWriter(context.openFileOutput(path, Context.MODE_PRIVATE));

                        String domain = thongTinBaiDos.get(j).getDOMAIN();
                        // The domain is resolved once per run, and the same address feeds both the
                        // delay tool and the traceroute. A failed lookup throws, is caught below,
                        // and leaves this run without rows.
                        String ip = InetAddress.getByName(domain).getHostAddress();
                        Run_dkmip_delaytool delaytool = new Run_dkmip_delaytool();
                        Log.d("ping12313123123213","domain: "+domain);
                        // This run's log writer is passed to the delay tool. The returned KQDelay
                        // supplies the delay, jitter and loss figures for the three rows.
                        KQDelay kqDelay = delaytool.startSend(ip, "ping", thongTinBaiDos.get(j).getTHAMSODO(), outputStreamWriter);
                        // Coordinates come from the shared MainActivity.measurement. A null or
                        // non-numeric value throws here, after the delay measurement has already
                        // run, so the run's rows are skipped.
                        double x=Double.parseDouble(MainActivity.measurement.getLatitude());
                        double y=Double.parseDouble(MainActivity.measurement.getLongitude());
                        Log.d("ping12313123123213","X: "+x+" Y: "+y);
                        Run_dkmip_traceroute traceroute = new Run_dkmip_traceroute();
                        // Traceroute rows go straight into outTxt_Result_tracert. The returned
                        // list is appended to dataTracerts.
                        dataTracerts.addAll(traceroute.RunTraceroute(thongTinBaiDos.get(j),ip,idChuDe,token,x,y,idTinhThanh,outTxt_Result_tracert,0,null));

                        // Closed here so the log is flushed before it is read back for zipping.
                        // The second close in the finally block then does nothing.
                        outputStreamWriter.close();

                        // Compress the log file into a .7z-named zip archive
                        File file = new File(context.getFilesDir(), path);
                        // The regex drops only the final extension, so a path ending in
                        // log_delaytcp_<stamp>.txt becomes the same path ending in .7z, in the
                        // same directory.
                        String zipName = file.getPath().replaceFirst("[.][^.]+$", "") + ".7z";
                        File fileLog_zip = new File(zipName);
                        ZipOutputStream zo = null;

                        try {
                            zo = new ZipOutputStream(new FileOutputStream(zipName));
                            zo.putNextEntry(new ZipEntry(file.getName()));
                            // Reads the whole log into memory and writes it as the archive's
                            // single entry.
                            byte[] buffer = IOUtils.toByteArray(context.openFileInput(path));
                            zo.write(buffer, 0, buffer.length);
                            zo.closeEntry();
                            //Delete file after zip
                            zo.close();
                            // The source log is deleted only after the archive closes. If any step
                            // in this block throws, the message is printed, the .txt can remain,
                            // and the run still writes its rows.
                            file.delete();

                        } catch (Exception ex) {
                            System.out.println(ex.getMessage());
                        }
                        myFileFinal.add(fileLog_zip);
                        // Builds the path recorded in FILEKETQUA. After the fixed base it uses the
                        // same idChuDe, keymess and kyhieudelay segments as the FTP directory at
                        // the end, then the zip's name.
                        String ftp="ftp://results.example/its/result/";
                        ftp+=idChuDe+"/";
                        ftp+=keymess+"/";

                        ftp+=kyhieudelay;

                        ftp+="/";
                        ftp+=fileLog_zip.getName();
                        // Fills LATITUDE, LONGITUDE and IDTINHTHANH (idTinhThanh) and leaves
                        // IDPHUONGXA empty, so each row matches the 13 header columns.
                        String linengay=x+"|"+y+"|"+idTinhThanh+"||";
                        // The delay row puts average, maximum and minimum delay in AVG, MAX and
                        // MIN under the first type id.
                        outTxt_Result.write(
                                linengay
                                        + thongTinBaiDos.get(j).getIDLANDO()
                                        + "|"
                                        + thongTinBaiDos.get(j).getIDCHITIETBAIDO()
                                        + "|"
                                        + idloaithongtin1
                                        + "|"
                                        + kqDelay.getDelayAver()
                                        + "|"
                                        + kqDelay.getDelayMax()
                                        + "|"
                                        + kqDelay.getDelayMin()
                                        + "|"
                                        + ftp
                                        + "|"
                                        + kqDelay.getIpUngDung()
                                        + "|"
                                        + thongTinBaiDos.get(j).getIDCHITIETLICHDO()
                                        + "\r\n"
                        );
                        // The jitter row uses the same layout under the second type id.
                        outTxt_Result.write(
                                linengay
                                        + thongTinBaiDos.get(j).getIDLANDO()
                                        + "|"
                                        + thongTinBaiDos.get(j).getIDCHITIETBAIDO()
                                        + "|"
                                        + idloaithongtin2
                                        + "|"
                                        + kqDelay.getJitterAvg()
                                        + "|"
                                        + kqDelay.getJitterMax()
                                        + "|"
                                        + kqDelay.getJitterMin()
                                        + "|"
                                        + ftp
                                        + "|"
                                        + kqDelay.getIpUngDung()
                                        + "|"
                                        + thongTinBaiDos.get(j).getIDCHITIETLICHDO()
                                        + "\r\n"
                        );
                        // The loss row puts the loss percentage in AVG and fixed zeros in MAX and
                        // MIN, under the third type id.
                        outTxt_Result.write(
                                linengay
                                        + thongTinBaiDos.get(j).getIDLANDO()
                                        + "|"
                                        + thongTinBaiDos.get(j).getIDCHITIETBAIDO()
                                        + "|"
                                        + idloaithongtin3
                                        + "|"
                                        + kqDelay.getLost()
                                        + "|"
                                        + 0
                                        + "|"
                                        + 0
                                        + "|"
                                        + ftp
                                        + "|"
                                        + kqDelay.getIpUngDung()
                                        + "|"
                                        + thongTinBaiDos.get(j).getIDCHITIETLICHDO()
                                        + "\r\n"
                        );

                    } catch (Exception ex) {
                        // Only the message is printed and the loop moves on to the next run. Rows
                        // not yet written for this run are lost.
                        System.out.println(ex.getMessage());
                    } finally {
                        if (outputStreamWriter != null) {
                            try {
                                outputStreamWriter.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        // Both CSVs are closed before upload so the multipart requests read complete files.
        outTxt_Result.close();
        outTxt_Result_tracert.close();
        Log.d("ping12313123123213","Luu CSV");

        // Upload the result CSV files
        String url = "data=/"+idcoquan+"_mobile/&MATHIETBI=" + idChuDe + "&ITS_KEY=" +token+ "&STR_IDLOAITHONGTIN=delay";
        String urlLichSuTracert = "data=/"+idcoquan+"_mobile/&MATHIETBI=" + idChuDe + "&ITS_KEY=" +token+ "&STR_IDLOAITHONGTIN=tracert";
        try {
            List<String> fileMultiple=new ArrayList<>();
            fileMultiple.add(delay);
            List<String> fileMultipleTracert=new ArrayList<>();
            fileMultipleTracert.add(tracert);

            // Each CSV is sent by file name, with the API token read from SharePref (empty if
            // unset). The responses are only logged. A failure is printed and does not stop the
            // FTP step.
            Log.d("ping12313123123213", HttpURLConnectionCallApi.multipartRequest("", url, fileMultiple,"file",context,null, SharePref.read(Constants.API_TOKEN, "")));
            Log.d("ping12313123123213", HttpURLConnectionCallApi.multipartRequest("", urlLichSuTracert, fileMultipleTracert,"file",context,null, SharePref.read(Constants.API_TOKEN, "")));
        }catch (Exception e){
            e.printStackTrace();
        }

        // Uploads every collected zip into the directory whose path matches the FILEKETQUA values
        // written above.
        FTPServer.UploadFile(myFileFinal,"/dkmip_ftp/its/result/"+idChuDe+"/"+keymess+"/"+kyhieudelay+"/");
    }
}
