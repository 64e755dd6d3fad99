/*
 * Shows the serving cell's radio measurements in a panel of text views. It names that cell by
 * looking it up in a cell list fetched from a server and cached as a JSON file under
 * Download/NetworkMonitorLOGs/cellfile. onPreExecute binds the views. doInBackground then starts a
 * loader thread and, on the task's own worker, posts updateUI to the UI thread once a second until
 * stop() is called. The loader resolves the MAPIDTINHTHANH ID, calls DownloadCell when the stored
 * file is missing or too short, and parses the file into listCellFilter. updateUI reads the shared
 * MainActivity.measurement, fills the views, and rescans listCellFilter only when the cell key
 * (technology, LAC, cell ID, node ID) changes.
 */
package vn.briveren.networkmonitor.asyncTask;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.SphericalUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import vn.briveren.networkmonitor.Common.HttpURLConnectionCallApi;
import vn.briveren.networkmonitor.Models.CoQuanPostModel;
import vn.briveren.networkmonitor.Models.DMCoQuan;
import vn.briveren.networkmonitor.Models.DetailCell;
import vn.briveren.networkmonitor.R;
import vn.briveren.networkmonitor.activity.MainActivity;
import vn.briveren.networkmonitor.object.NetworkMode;
import vn.briveren.networkmonitor.utils.Constants;
import vn.briveren.networkmonitor.utils.SharePref;

public class ITSLayerAsyncTask extends AsyncTask<Object, Integer, String> {


    private static final DecimalFormat df1 = new DecimalFormat("0.#");
    private static final DecimalFormat df5 = new DecimalFormat("0.#####");
    private View container;
    private Activity activity;
    /**
     * Set by stop() to end the refresh loop in doInBackground. The loop tests it once per second,
     * so an update can still be posted after stop() returns.
     */
    private boolean stop = false;
    /**
     * Bound once in onPreExecute. updateUI writes measurement values into the value views and
     * relabels the four *Title views for the current technology.
     */
    private TextView txtMcc, txtMnc, txtCellName, txtLac, mode, ci, node, snr, azimuth, tilt, type, txtLevel, qual, txtNodeTitle,
            txtLacTitle, txtLevelTitle, qualTitle;

    /**
     * container must hold the *_ITS text views looked up in onPreExecute. activity supplies the
     * preferences and the UI thread for updates.
     */
    public ITSLayerAsyncTask(View container,Activity activity){
        this.container = container;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // SharePref is initialised here, on the UI thread before doInBackground starts, because
        // the loader thread and DownloadCell read the API token through it.
        SharePref.init(activity);

        //Info
        txtMcc = container.findViewById(R.id.txtMCC_ITS);
        txtMnc = container.findViewById(R.id.txtMNC_ITS);
        txtCellName = container.findViewById(R.id.txtCellName_ITS);
        txtLacTitle = container.findViewById(R.id.txtLacTitle_ITS);
        txtLac = container.findViewById(R.id.txtLAC_ITS);
        txtNodeTitle = container.findViewById(R.id.txtNodeTitle_ITS);
        node = container.findViewById(R.id.txtNode_ITS);
        ci = container.findViewById(R.id.txtCellID_ITS);
        type = container.findViewById(R.id.txtType_ITS);
        txtLevelTitle = container.findViewById(R.id.txtLevelTitle_ITS);
        txtLevel = container.findViewById(R.id.txtLevel_ITS);
        qualTitle = container.findViewById(R.id.txtQualTitle_ITS);
        qual = container.findViewById(R.id.txtQual_ITS);
        snr = container.findViewById(R.id.txtSNR_ITS);
        mode = container.findViewById(R.id.txtNetworkMode_ITS);
        azimuth = container.findViewById(R.id.txtAzimuth_ITS);
        tilt = container.findViewById(R.id.txtTilt_ITS);

    }

    /**
     * Ends the loop in doInBackground, which is the only way the task finishes, since that loop
     * never checks cancellation.
     */
    public void stop(){
        stop = true;
    }

    /**
     * Written once by the loader thread and read by updateUI on the UI thread. It stays null until
     * parsing succeeds, and it stays null for good if the ID is 0 or the file is empty or
     * unreadable.
     */
    List<DetailCell> listCellFilter;

    /**
     * Fetches the cell list for one ID and saves it under a new timestamped name. It then records
     * that name as CELLFILENAME so the loader can find it. The loader calls it from its thread,
     * and it blocks on the network call.
     */
    public void DownloadCell(final int ID_MAP_TINHTHANH) {
        try {
            Calendar c = Calendar.getInstance();
            //Khai báo
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            // The stamp has one-second resolution, so each download gets its own name. The saved
            // name is the stamp followed by the suffix, e.g. "_12_cellfile.txt" for ID 12.
            String formattedDate = df.format(c.getTime());

            //Tạo ra thư mục và file Json
            String appendFileName = "_" + ID_MAP_TINHTHANH + "_cellfile.txt";

            File Jsonfile = new File(android.os.Environment.getExternalStorageDirectory() + "/Download/NetworkMonitorLOGs/cellfile/" + formattedDate + appendFileName);
            File path = new File(android.os.Environment.getExternalStorageDirectory() + "/Download/NetworkMonitorLOGs/cellfile/");
            if (!path.exists()) {

                path.mkdirs();
            }
            // Before the request, every earlier file for this ID is deleted, and files for other
            // IDs are kept. Because the suffix starts with an underscore, ID 1's "_1_cellfile.txt"
            // does not match a name ending in "_11_cellfile.txt" or "_21_cellfile.txt".
            for (File f : path.listFiles()
            ) {
                if (f.isFile() && f.getName().contains(appendFileName)) {
                    f.delete();
                }
            }

            //Tạo model và lấy về file
            CoQuanPostModel item = new CoQuanPostModel();
            item.setID_CO_QUAN(String.valueOf(ID_MAP_TINHTHANH));
            Gson gson = new Gson();
            Log.d("ping12313123123213","get from server: ");
            // POSTs the ID as JSON with the stored API token and returns the response body, which
            // is written to the file as it is.
            String sResult = HttpURLConnectionCallApi.callApi(
                    "https://monitor.example:8085/Its/ConnectDeviceNew/LoadCellFile",
                    gson.toJson(item), "POST",SharePref.read(Constants.API_TOKEN, ""));

            Log.d("ping12313123123213","load success: " + sResult);
            // On an empty response nothing is written and CELLFILENAME is left as it was. If that
            // name pointed at this ID's file, the file was deleted above, so the next load finds
            // it missing and downloads again.
            if (!sResult.isEmpty()) {

                //Xoá file cũ nếu có
                if (Jsonfile.exists()) {
                    FileWriter fwOb = null;
                    PrintWriter pwOb = null;
                    try {
                        // Opening a FileWriter without append truncates the existing file to zero
                        // length, which empties it before the write below.
                        fwOb = new FileWriter(Jsonfile);
                        pwOb = new PrintWriter(fwOb, false);
                        pwOb.flush();
                        pwOb.close();
                        fwOb.close();
                    } catch (Exception e) {
                    } finally {
                        try {
                            if (fwOb != null) {
                                fwOb.close();
                            }
                            if (pwOb != null) {
                                pwOb.close();
                            }
                        } catch (Exception e1) {

                        }
                    }

                } else {
                    Jsonfile.createNewFile();
                }

                //Lưu file mới vào
                FileOutputStream fos = null;
                try {
                    // getBytes uses the platform default charset, the same one FileReader uses
                    // when the loader reads the file back.
                    byte[] data = sResult.getBytes();
                    fos = new FileOutputStream(Jsonfile);
                    fos.write(data);
                } catch (Exception ex) {
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (Exception e) {
                    }
                }
                Log.d("ping12313123123213","Tải file xong");
                SharedPreferences settings =
                        activity.getApplicationContext().getSharedPreferences("ItsPreferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // commit writes synchronously, so the loader can read the new name back right
                // after DownloadCell returns.
                editor.putString("CELLFILENAME", formattedDate + appendFileName);
                editor.commit();
            }

        } catch (Throwable throwable) {
            // Rethrows anything from the download unchanged; in the loader it lands in the catch
            // around the load block.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    protected String doInBackground(Object... params) {
        // Loading runs on its own thread, so the refresh loop below starts at once and the panel
        // shows measurements before the cell list arrives.
        new Thread(new Runnable() {
            public void run() {

                try {

                    SharedPreferences prefs =
                            activity.getApplicationContext().getSharedPreferences("ItsPreferences", Context.MODE_PRIVATE);
                    // A missing entry gives "0". That value, like an unparsable one, leaves the ID
                    // at 0 and triggers the server lookup below.
                    String idMap = prefs.getString("MAPIDTINHTHANH", "0");

                    int ID_MAP_TINHTHANH = 0;
                    try {
                        ID_MAP_TINHTHANH = Integer.parseInt(idMap);
                    } catch (Exception e) {

                    }

                    Gson gson = new Gson();
                    String cellJson = "";
                    if (ID_MAP_TINHTHANH == 0) {
                        try{
                            // Looks up the ID by the stored TAIKHOAN username, URL-encoded. An
                            // empty list or a failed call or parse ends in the catch, leaving the
                            // ID at 0 so no list is loaded.
                            List<DMCoQuan> lstCoQuan = gson.fromJson(HttpURLConnectionCallApi.callApi(
                                    "https://monitor.example:8085/Its/ConnectDeviceNew/GetTinhThanhById?username="
                                            + URLEncoder.encode(prefs.getString("TAIKHOAN", ""), "UTF-8"),
                                    "", "GET", SharePref.read(Constants.API_TOKEN, "")), new TypeToken<List<DMCoQuan>>() {
                            }.getType());
                            Log.d("ping12313123123213","ID: " + lstCoQuan.get(0).getID() );
                            // The ID is taken only when the server returns exactly one entry; two
                            // or more leave it at 0.
                            if (lstCoQuan.size() == 1) {
                                Log.d("ping12313123123213","ID CoQuan: " + lstCoQuan.get(0).getID() );
                                ID_MAP_TINHTHANH = lstCoQuan.get(0).getID();
                            }
                        }catch (Exception e){

                        }
                    }
                    //Load database
                    if (ID_MAP_TINHTHANH != 0) {
                        try {
                            // The cached file is the one CELLFILENAME names. It is downloaded
                            // again when that file is missing, under 10 bytes long, or when no
                            // name is stored.
                            Log.d("ping12313123123213","Load offline cell + id: " + ID_MAP_TINHTHANH);
                            //Đọc file celltower
                            File fileJson = new File(android.os.Environment.getExternalStorageDirectory() + "/Download/NetworkMonitorLOGs/cellfile/" + prefs.getString("CELLFILENAME", ""));

                            //Tải file từ Server
                            if (!fileJson.exists() || fileJson.length() < 10L || prefs.getString("CELLFILENAME", "").isEmpty()) {
                                DownloadCell(ID_MAP_TINHTHANH);
                                // The path is rebuilt from the preference because DownloadCell
                                // stores a new name. If the download wrote nothing, the old name
                                // remains and the read below fails and is only logged.
                                fileJson = new File(android.os.Environment.getExternalStorageDirectory() + "/Download/NetworkMonitorLOGs/cellfile/" + prefs.getString("CELLFILENAME", ""));

                            }
                            FileReader fr = null;
                            BufferedReader br = null;
                            try {

                                fr = new FileReader(fileJson);
                                br = new BufferedReader(fr);

                                String sCurrentLine;
                                // Lines are joined without separators, which JSON parsing
                                // tolerates because newlines there are only whitespace.
                                while ((sCurrentLine = br.readLine()) != null) {
                                    // process the line
                                    cellJson += sCurrentLine;

                                }


                            } catch (Exception ex) {
                                Log.d("ping12313123123213","error: " +  ex.getMessage());
                            } finally {
                                try {
                                    if (br != null) {
                                        br.close();
                                    }

                                    if (fr != null) {
                                        fr.close();
                                    }
                                } catch (Exception ex1) {
                                    Log.d("ping12313123123213","error: " +  ex1.getMessage());
                                }

                            }

                            // An empty read leaves listCellFilter null, so updateUI never scans
                            // and the cell name is never filled.
                            if (!cellJson.isEmpty()) {
                                listCellFilter = gson.fromJson(cellJson, new TypeToken<List<DetailCell>>() {
                                }.getType());

                            }

                        } catch (Exception e) {
                        }
                    }
                } catch (Throwable ex) {
                    // Exceptions from the load block are already swallowed by its own catch, so
                    // mainly Errors reach this rethrow on the loader thread.
                    throw sneakyThrow(ex);
                }
            }

        }).start();

        // Blocks this AsyncTask worker until stop() is called. The task never finishes on its own,
        // and doInBackground returns null.
        while (!stop) {
            SystemClock.sleep(1000);
            // Views may only be changed on the UI thread, so each tick posts updateUI there
            // instead of calling it directly.
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUI();
                }
            });
        }

        return null;
    }

    /**
     * Key of the last cell scanned for. The starting values of 0 and "" differ from any non-empty
     * technology string, so the first tick with a loaded list always scans.
     */
    private int ENODEB_ID =0;
    private int CELLID = 0;
    private int LAC = 0;
    private String TECH = "";

    /**
     * Does the same view updates and cell lookup as updateUI, with a different rescan rule. It
     * also rescans while the name shows "-", does not wait for listCellFilter, and keeps the old
     * name when no item matches.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        if (MainActivity.cells2G.size() > 0
                || MainActivity.cells3G.size() > 0
                || MainActivity.cells4G.size() > 0) {
            String net_mode = mode.getText().toString();
            if (net_mode.equals("2G") || net_mode.equals("3G")) {
                String cellinfo = net_mode + "_" + txtLac.getText().toString() + "_" + ci.getText().toString();

            } else if (net_mode.equals("4G")) {
                String cellinfo = net_mode + "_" + node.getText().toString() + "_" + ci.getText().toString();

            }

        }
        txtMcc.setText(MainActivity.measurement.getMcc());
        txtMnc.setText(MainActivity.measurement.getMnc());

        String nw_lac = MainActivity.measurement.getLac();
        txtLac.setText(nw_lac);
        ci.setText(MainActivity.measurement.getCellid());

        String net_mode = MainActivity.measurement.getNetwork_mode();
        String Node = MainActivity.measurement.getNode();
        // The node view changes only when the mode equals one of the three NetworkMode strings;
        // any other mode keeps the previous node text.
        if (net_mode.equals(NetworkMode.MODE_2G.toString())) {
            node.setText(Node);
        } else if (net_mode.equals(NetworkMode.MODE_3G.toString())) {
            node.setText(Node);
        } else if (net_mode.equals(NetworkMode.MODE_4G.toString())) {
            node.setText(Node);
        }

        DetailCell detailCell = new DetailCell();
        String tech = MainActivity.measurement.getNetwork_mode();
        int lac = 0;
        try {
            lac = Integer.parseInt(MainActivity.measurement.getLac());
        } catch (Exception e) {

        }
        int cid = 0;
        try {
            cid = Integer.parseInt(MainActivity.measurement.getCellid());
        } catch (Exception e) {

        }
        int eNodeBId = 0;
        try {
            eNodeBId = Integer.parseInt(MainActivity.measurement.getNode());
        } catch (Exception e) {

        }
        //Kiểm tra đã tính toán cho cell chưa
        if (!TECH.equals(tech) || CELLID != cid || ENODEB_ID != eNodeBId || LAC != lac || txtCellName.getText().toString().trim().equals("-")) {

            TECH = tech;
            LAC = lac;
            CELLID = cid;
            ENODEB_ID = eNodeBId;
            detailCell.setTECH(tech);
            detailCell.setLAC(lac);
            detailCell.setCELLID(cid);
            detailCell.setENODEB_ID(eNodeBId);
            if (listCellFilter != null) {
                for (DetailCell item : listCellFilter
                ) {
                    // For 4G an item matches on eNodeB ID and cell ID, and its LAC is ignored.
                    // Every other technology matches on LAC and cell ID. The technology must also
                    // be equal, and the first match wins.
                    if (TECH.equals("4G")) {
                        if (item.getENODEB_ID() == ENODEB_ID
                                && item.getCELLID() == CELLID
                                && TECH.equals(item.getTECH())) {
                            txtCellName.setText(item.getOMC_CELL_NAME());
                            LatLng point =
                                    SphericalUtil.computeOffset(new LatLng(
                                                    item.getLAT(),
                                                    item.getLNG()),
                                            item.getDISTANCE(),
                                            item.getAZIMUTH());
                            break;
                        }
                    } else {
                        if (item.getLAC() == LAC
                                && item.getCELLID() == CELLID
                                && TECH.equals(item.getTECH())) {
                            txtCellName.setText(item.getOMC_CELL_NAME());
                            LatLng point =
                                    SphericalUtil.computeOffset(new LatLng(
                                                    item.getLAT(),
                                                    item.getLNG()),
                                            item.getDISTANCE(),
                                            item.getAZIMUTH());
                            break;
                        }
                    }
                }
            }
        }
        // The comparison trims the mode, unlike the NetworkMode checks above, so "4G " still
        // relabels the titles.
        if (net_mode.trim().equals("3G")) {
            txtLacTitle.setText("LAC: ");
            txtNodeTitle.setText("Node: ");
            txtLevelTitle.setText("RSCP: ");
            qualTitle.setText("EcNo: ");

        } else if (net_mode.trim().equals("2G")) {
            txtLacTitle.setText("LAC: ");
            txtNodeTitle.setText("Node: ");
            txtLevelTitle.setText("Level: ");
            qualTitle.setText("Qual: ");

        } else if (net_mode.trim().equals("4G")) {
            //Load infomation
            txtLacTitle.setText("TAC: ");
            txtNodeTitle.setText("ENodeBID: ");
            txtLevelTitle.setText("RSRP: ");
            qualTitle.setText("RSRQ: ");
        } else {
            txtLevelTitle.setText("RSCP: ");
            qualTitle.setText("EcNo: ");
        }
        type.setText(MainActivity.measurement.getNetwork_type());
        txtLevel.setText(MainActivity.measurement.getNw_level());
        qual.setText(MainActivity.measurement.getQual());
        snr.setText(MainActivity.measurement.getSnr());
        mode.setText(net_mode);

    }

    /**
     * Runs once per second on the UI thread. It copies the current MainActivity.measurement into
     * the views and names the cell from listCellFilter when the key has changed.
     */
    private void updateUI(){

        if (MainActivity.cells2G.size() > 0
                || MainActivity.cells3G.size() > 0
                || MainActivity.cells4G.size() > 0) {
            String net_mode = mode.getText().toString();
            if (net_mode.equals("2G") || net_mode.equals("3G")) {
                String cellinfo = net_mode + "_" + txtLac.getText().toString() + "_" + ci.getText().toString();

            } else if (net_mode.equals("4G")) {
                String cellinfo = net_mode + "_" + node.getText().toString() + "_" + ci.getText().toString();

            }

        }
        txtMcc.setText(MainActivity.measurement.getMcc());
        txtMnc.setText(MainActivity.measurement.getMnc());

        String nw_lac = MainActivity.measurement.getLac();
        txtLac.setText(nw_lac);
        ci.setText(MainActivity.measurement.getCellid());

        String net_mode = MainActivity.measurement.getNetwork_mode();
        String Node = MainActivity.measurement.getNode();
        // Only the three NetworkMode strings update the node view, so an unknown mode leaves the
        // last node shown.
        if (net_mode.equals(NetworkMode.MODE_2G.toString())) {
            node.setText(Node);
        } else if (net_mode.equals(NetworkMode.MODE_3G.toString())) {
            node.setText(Node);
        } else if (net_mode.equals(NetworkMode.MODE_4G.toString())) {
            node.setText(Node);
        }

        DetailCell detailCell = new DetailCell();
        String tech = MainActivity.measurement.getNetwork_mode();
        // A value that is null or not a number becomes 0. For example, a LAC of "-" is stored and
        // matched as 0, so it can only match items whose LAC is 0.
        int lac = 0;
        try {
            lac = Integer.parseInt(MainActivity.measurement.getLac());
        } catch (Exception e) {

        }
        int cid = 0;
        try {
            cid = Integer.parseInt(MainActivity.measurement.getCellid());
        } catch (Exception e) {

        }
        int eNodeBId = 0;
        try {
            eNodeBId = Integer.parseInt(MainActivity.measurement.getNode());
        } catch (Exception e) {

        }
        //Kiểm tra đã tính toán cho cell chưa
        // Until the loader thread has parsed the list, the key is not cached, so the cell is
        // looked up on the first tick after the list arrives.
        if (listCellFilter != null && (!TECH.equals(tech) || CELLID != cid || ENODEB_ID != eNodeBId || LAC != lac)) {

            // Update the cached key first so later ticks for the same cell skip the scan, whether
            // or not a match is found below. A cell that is not in the list shows "-".
            TECH = tech;
            LAC = lac;
            CELLID = cid;
            ENODEB_ID = eNodeBId;
            detailCell.setTECH(tech);
            detailCell.setLAC(lac);
            detailCell.setCELLID(cid);
            detailCell.setENODEB_ID(eNodeBId);
            txtCellName.setText("-");
            if (listCellFilter != null) {
                for (DetailCell item : listCellFilter
                ) {
                    // Example: 4G with node 123 and cell 5 matches an item with ENODEB_ID 123,
                    // CELLID 5 and TECH "4G", whatever its LAC. 3G with LAC 40 and cell 5 needs
                    // LAC 40 and CELLID 5.
                    if (TECH.equals("4G")) {
                        if (item.getENODEB_ID() == ENODEB_ID
                                && item.getCELLID() == CELLID
                                && TECH.equals(item.getTECH())) {
                            txtCellName.setText(item.getOMC_CELL_NAME());
                            LatLng point =
                                    SphericalUtil.computeOffset(new LatLng(
                                                    item.getLAT(),
                                                    item.getLNG()),
                                            item.getDISTANCE(),
                                            item.getAZIMUTH());
                            break;
                        }
                    } else {
                        if (item.getLAC() == LAC
                                && item.getCELLID() == CELLID
                                && TECH.equals(item.getTECH())) {
                            txtCellName.setText(item.getOMC_CELL_NAME());
                            LatLng point =
                                    SphericalUtil.computeOffset(new LatLng(
                                                    item.getLAT(),
                                                    item.getLNG()),
                                            item.getDISTANCE(),
                                            item.getAZIMUTH());
                            break;
                        }
                    }
                }
            }
        }
        // Titles follow the trimmed mode: 2G, 3G and 4G each set all four titles.
        if (net_mode.trim().equals("3G")) {
            txtLacTitle.setText("LAC: ");
            txtNodeTitle.setText("Node: ");
            txtLevelTitle.setText("RSCP: ");
            qualTitle.setText("EcNo: ");

        } else if (net_mode.trim().equals("2G")) {
            txtLacTitle.setText("LAC: ");
            txtNodeTitle.setText("Node: ");
            txtLevelTitle.setText("Level: ");
            qualTitle.setText("Qual: ");

        } else if (net_mode.trim().equals("4G")) {
            //Load infomation
            txtLacTitle.setText("TAC: ");
            txtNodeTitle.setText("ENodeBID: ");
            txtLevelTitle.setText("RSRP: ");
            qualTitle.setText("RSRQ: ");
        } else {
            // An unrecognised mode resets only the level and quality titles, so the LAC and node
            // titles keep whatever the last known mode set.
            txtLevelTitle.setText("RSCP: ");
            qualTitle.setText("EcNo: ");
        }
        type.setText(MainActivity.measurement.getNetwork_type());
        txtLevel.setText(MainActivity.measurement.getNw_level());
        qual.setText(MainActivity.measurement.getQual());
        snr.setText(MainActivity.measurement.getSnr());
        mode.setText(net_mode);
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The unchecked cast to T is erased at runtime, so the original throwable is thrown as it
        // is, checked or not. The declared RuntimeException is never returned, and callers write
        // "throw sneakyThrow(x)" only so the compiler sees the path end.
        throw (T) throwable;
    }
}
