/*
 * Shows live radio measurements and, when a cell list is available, the name of the serving cell.
 * The task binds the KPI text views on the UI thread. doInBackground then starts a separate loader
 * thread that finds a map id, either from preferences or by a server lookup on the account name.
 * The loader downloads the cell file if no usable copy exists and parses it into listCellFilter.
 * Meanwhile the task's own loop posts updateUI to the UI thread once a second until stop() is
 * called, and each call reads the shared MainActivity.measurement, refreshes the labels, looks up
 * the cell name and writes a pipe-joined summary to DoKiemKpi2Activity.networkInfo.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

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
import vn.briveren.networkmonitor.activity.DoKiemKpi2Activity;
import vn.briveren.networkmonitor.activity.MainActivity;
import vn.briveren.networkmonitor.object.NetworkMode;
import vn.briveren.networkmonitor.utils.Constants;
import vn.briveren.networkmonitor.utils.SharePref;

public class KpiAsyncTask extends AsyncTask<Object, Integer, String> {
    private TextView txtSignalLevel;
    private TextView txtQuality;
    private TextView txtMcc;
    private TextView txtMnc;
    private TextView txtNetworkCode;
    private TextView txtNodeTitle;
    private TextView txtNodeId;
    private TextView txtLacTitle;
    private TextView txtLac;
    private TextView txtCellId;
    private TextView txtCellName;
    private TextView txtSNR;
    private TextView txtNetworkMode;
    private TextView txtLevelTitle;
    private TextView txtQualTitle;
    private TextView txtAzimuth;
    private TextView txtTilt;
    private static final DecimalFormat df1 = new DecimalFormat("0.#");
    private static final DecimalFormat df5 = new DecimalFormat("0.#####");
    private View container;
    private Activity activity;
    /**
     * Polling flag set by stop(); the doInBackground loop runs while it is false.
     */
    private boolean stop = false;
    /**
     * Technology and identifiers from the last lookup. The list is scanned again only when the
     * current measurement differs from these, or, in updateUI, while no cell name is shown.
     */
    private String TECH = "";
    private int ENODEB_ID = 0;
    private int CELLID = 0;
    private int LAC = 0;
    /**
     * Cell list parsed by the loader thread. It stays null until that thread finishes, and while
     * it is null the name lookup is skipped.
     */
    List<DetailCell> listCellFilter;

    /**
     * container must hold the *_KPI views looked up in onPreExecute; activity supplies the UI
     * thread and the application's preferences.
     */
    public KpiAsyncTask(View container, Activity activity) {
        this.container = container;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground starts, so SharePref is initialised before
        // the loader thread calls SharePref.read for the API token.
        SharePref.init(activity);
        txtMcc = container.findViewById(R.id.txtMCC_KPI);
        txtMnc = container.findViewById(R.id.txtMNC_KPI);
        txtCellName = container.findViewById(R.id.txtCellName_KPI);
        txtLacTitle = container.findViewById(R.id.txtLacTitle_KPI);
        txtLac = container.findViewById(R.id.txtLAC_KPI);
        txtNodeTitle = container.findViewById(R.id.txtNodeTitle_KPI);
        txtNodeId = container.findViewById(R.id.txtNode_KPI);
        txtCellId = container.findViewById(R.id.txtCellID_KPI);
        txtNetworkCode = container.findViewById(R.id.txtType_KPI);
        txtSignalLevel = container.findViewById(R.id.txtLevel_KPI);
        txtLevelTitle = container.findViewById(R.id.txtLevelTitle_KPI);
        txtQualTitle = container.findViewById(R.id.txtQualTitle_KPI);
        txtQuality = container.findViewById(R.id.txtQual_KPI);
        txtSNR = container.findViewById(R.id.txtSNR_KPI);
        txtNetworkMode = container.findViewById(R.id.txtNetworkMode_KPI);
        txtAzimuth = container.findViewById(R.id.txtAzimuth_KPI);
        txtTilt = container.findViewById(R.id.txtTilt_KPI);
    }

    @Override
    protected String doInBackground(Object... object) {
        // Loading runs on its own thread so the refresh loop below can start at once instead of
        // waiting for the network call or the file read.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPreferences = activity.getApplicationContext().getSharedPreferences("ItsPreferences", Context.MODE_PRIVATE);
                // A missing or unparsable value leaves mapId at 0, which triggers the server
                // lookup below.
                String mapIdTinhThanh = sharedPreferences.getString("MAPIDTINHTHANH", "0");
                int mapId = 0;
                try {
                    mapId = Integer.parseInt(mapIdTinhThanh);
                } catch (Exception ignored) {

                }
                List<DMCoQuan> res = null;
                Gson gson = new Gson();
                String json = "";
                if (mapId == 0) {
                    try {
                        String username = sharedPreferences.getString("TAIKHOAN", "");
                        // Asks the server for the map ids linked to the saved account name,
                        // sending the stored API token.
                        String strCqs = HttpURLConnectionCallApi.callApi("https://service.example:8085/Its/ConnectDeviceNew/GetTinhThanhById?username=" + URLEncoder.encode(username, "UTF-8"), "", "GET", SharePref.read(Constants.API_TOKEN, ""));
                        res = gson.fromJson(strCqs, new TypeToken<List<DMCoQuan>>() {}.getType());
                        // A null or empty result throws on this line and is caught, leaving mapId
                        // at 0. A result with more than one entry also leaves it at 0, because
                        // only a single match is taken.
                        Log.d("ping12313123123213", "ID: " + res.get(0).getID());
                        if (res.size() == 1) {
                            Log.d("ping12313123123213", "ID CoQuan: " + res.get(0).getID());
                            mapId = (res.get(0).getID());
                        }
                    } catch (Exception ignored) {

                    }
                }
                // With no map id, no cell list is loaded and the name lookup stays disabled for
                // the life of the task.
                if (mapId != 0) {
                    try {
                        Log.d("ping12313123123213", "Load offline cell + id: " + mapId);
                        String cellFileName = sharedPreferences.getString("CELLFILENAME", "");
                        String path = android.os.Environment.getExternalStorageDirectory() + "/Download/NetworkMonitorLOGs/cellfile/";
                        File file = new File(path + cellFileName);
                        // length() is 0 for a missing file. A file that is absent or under 10
                        // bytes, or a saved name that is empty, counts as unusable and triggers a
                        // new download.
                        long size = file.length();
                        if (!file.exists() || size < 10 || cellFileName.isEmpty()) {
                            DownloadCell(mapId);
                            // DownloadCell stores a new name only after a non-empty response.
                            // Otherwise the old name is read back here and the read below may fail
                            // and be logged.
                            cellFileName = sharedPreferences.getString("CELLFILENAME", "");
                            file = new File(path + cellFileName);
                        }

                        StringBuilder strContent = new StringBuilder("");
                        FileReader fileReader = null;
                        BufferedReader in = null;
                        try {
                            fileReader = new FileReader(file);
                            in = new BufferedReader(fileReader);
                            String line;
                            // Lines are joined without separators. JSON treats line breaks outside
                            // strings as whitespace, so the parse is unaffected.
                            while ((line = in.readLine()) != null)
                                strContent.append(line);
                            in.close();
                            fileReader.close();
                        } catch (Exception ex) {
                            Log.d("ping12313123123213", "error: " + ex.getMessage());
                        } finally {
                            try {
                                if (in != null) in.close();
                                if (fileReader != null) fileReader.close();
                            } catch (Exception ex) {
                                Log.d("ping12313123123213", "error: " + ex.getMessage());
                            }
                        }
                        json = strContent.toString();
                        // An empty or unreadable file leaves listCellFilter as it was.
                        if (!json.isEmpty()) {
                            listCellFilter = gson.fromJson(json, new TypeToken<List<DetailCell>>() {}.getType());
                        }
                    } catch (Exception ignored) {

                    }
                }
            }
        }).start();
        // This loop only keeps time, because views may be changed only on the UI thread. After
        // stop() it ends once the current one-second sleep finishes, and the task's result is
        // always null.
        while(!stop) {
            SystemClock.sleep(1000);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUI();
                }
            });
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (MainActivity.cells2G.size() > 0 || MainActivity.cells3G.size() > 0 || MainActivity.cells4G.size() > 0) {
            String mode = txtNetworkMode.getText().toString();
            if (mode.equals("2G") || mode.equals("3G")) {
                String key = mode + "_" + txtLac.getText().toString() + "_" + txtCellId.getText().toString();
            }
            else if (mode.equals("4G")){
                String key = mode + "_" + txtNodeId.getText().toString() + "_" + txtCellId.getText().toString();
            }
        }
        txtMcc.setText(MainActivity.measurement.getMcc());
        txtMnc.setText(MainActivity.measurement.getMnc());
        String lac = MainActivity.measurement.getLac();
        txtLac.setText(lac);
        String networkMode = MainActivity.measurement.getNetwork_mode();
        String node = MainActivity.measurement.getNode();
        // The node text is set only when the mode equals one of the three NetworkMode names; any
        // other mode keeps the previous node text.
        if(networkMode.equals(NetworkMode.MODE_2G.toString())){
            txtNodeId.setText(node);
        }
        else if(networkMode.equals(NetworkMode.MODE_3G.toString())){
            txtNodeId.setText(node);
        }
        else if(networkMode.equals(NetworkMode.MODE_4G.toString())){
            txtNodeId.setText(node);
        }
        DetailCell cell = new DetailCell();
        networkMode = MainActivity.measurement.getNetwork_mode();
        // Values that fail to parse, including null, become 0, so a cell with unknown identifiers
        // is compared and matched as 0.
        int LAC = 0;
        try {
            LAC = Integer.parseInt(MainActivity.measurement.getLac());
        } catch (Exception ignored) {

        }
        int CELLID = 0;
        try {
            CELLID = Integer.parseInt(MainActivity.measurement.getCellid());
        } catch (Exception ignored) {

        }
        int e_node = 0;
        try {
            e_node = Integer.parseInt(MainActivity.measurement.getNode());
        } catch (Exception ignored) {

        }
        // The cache is updated before the scan, so the next call with the same values skips the
        // scan whether or not a match was found.
        if (!TECH.equals(networkMode) || this.CELLID != CELLID || ENODEB_ID != e_node || this.LAC != LAC) {
            TECH = networkMode;
            this.LAC = LAC;
            this.CELLID = CELLID;
            this.ENODEB_ID = e_node;
            cell.setTECH(networkMode);
            cell.setLAC(LAC);
            cell.setCELLID(CELLID);
            cell.setENODEB_ID(e_node);

            //Find cell
            if (listCellFilter != null) {
                for (DetailCell c : listCellFilter) {
                    // 4G cells are matched by eNodeB id and cell id, other modes by LAC and cell
                    // id, and the technology string must match too. The first matching entry wins,
                    // and if nothing matches the name shown earlier stays.
                    if(TECH.equals("4G")) {
                        if (c.getENODEB_ID() == ENODEB_ID && c.getCELLID() == CELLID && TECH.equals(c.getTECH())) {
                            txtCellName.setText(c.getOMC_CELL_NAME());
                            break;
                        }
                    }else {
                        if (c.getLAC() == LAC && c.getCELLID() == CELLID && TECH.equals(c.getTECH())) {
                            txtCellName.setText(c.getOMC_CELL_NAME());
                            break;
                        }
                    }
                }
            }
        }

        // Titles follow the technology: 4G shows TAC and ENodeBID in place of LAC and Node, and
        // RSRP and RSRQ as level and quality. An unrecognised mode changes only the level and
        // quality titles, leaving the other two as they were.
        if (networkMode.trim().equals("3G")) {
            txtLacTitle.setText("LAC: ");
            txtNodeTitle.setText("Node: ");

            txtLevelTitle.setText("RSCP: ");
            txtQualTitle.setText("EcNo: ");
        }
        else if (networkMode.trim().equals("2G")) {
            txtLacTitle.setText("LAC: ");
            txtNodeTitle.setText("Node: ");

            txtLevelTitle.setText("Level: ");
            txtQualTitle.setText("Qual: ");
        }
        else if (networkMode.trim().equals("4G")) {
            txtLacTitle.setText("TAC: ");
            txtNodeTitle.setText("ENodeBID: ");
            txtLevelTitle.setText("RSRP: ");
            txtQualTitle.setText("RSRQ: ");
        }else {
            txtLevelTitle.setText("RSCP: ");
            txtQualTitle.setText("EcNo: ");
        }
        txtNetworkCode.setText(MainActivity.measurement.getNetwork_type());
        txtSignalLevel.setText(MainActivity.measurement.getNw_level());
        txtQuality.setText(MainActivity.measurement.getQual());
        txtSNR.setText(MainActivity.measurement.getSnr());
        txtNetworkMode.setText(networkMode);
    }

    /**
     * Ends the refresh loop at its next check, after the current one-second sleep.
     */
    public void stop(){
        this.stop = true;
    }
    /**
     * Runs on the UI thread once per tick. It copies the current measurement into the views,
     * resolves the cell name from listCellFilter, and rebuilds the summary stored in
     * DoKiemKpi2Activity.networkInfo.
     */
    private void updateUI() {
        if (MainActivity.cells2G.size() > 0 || MainActivity.cells3G.size() > 0 || MainActivity.cells4G.size() > 0) {
            String mode = txtNetworkMode.getText().toString();
            if (mode.equals("2G") || mode.equals("3G")) {
                String key = mode + "_" + txtLac.getText().toString() + "_" + txtCellId.getText().toString();
            }
            else if (mode.equals("4G")){
                String key = mode + "_" + txtNodeId.getText().toString() + "_" + txtCellId.getText().toString();
            }
        }
        txtMcc.setText(MainActivity.measurement.getMcc());
        txtMnc.setText(MainActivity.measurement.getMnc());
        String lac = MainActivity.measurement.getLac();
        txtLac.setText(lac);
        String networkMode = MainActivity.measurement.getNetwork_mode();
        String node = MainActivity.measurement.getNode();
        if(networkMode.equals(NetworkMode.MODE_2G.toString())){
            txtNodeId.setText(node);
        }
        else if(networkMode.equals(NetworkMode.MODE_3G.toString())){
            txtNodeId.setText(node);
        }
        else if(networkMode.equals(NetworkMode.MODE_4G.toString())){
            txtNodeId.setText(node);
        }
        DetailCell cell = new DetailCell();
        networkMode = MainActivity.measurement.getNetwork_mode();
        // As in onProgressUpdate, an identifier that fails to parse becomes 0.
        int LAC = 0;
        try {
            LAC = Integer.parseInt(MainActivity.measurement.getLac());
        } catch (Exception ignored) {

        }
        int CELLID = 0;
        try {
            CELLID = Integer.parseInt(MainActivity.measurement.getCellid());
        } catch (Exception ignored) {

        }
        int e_node = 0;
        try {
            e_node = Integer.parseInt(MainActivity.measurement.getNode());
        } catch (Exception ignored) {

        }
        // The list is scanned when the technology or an id changes, and on every tick while no
        // cell name is shown, so a list that arrives after the first tick is still searched.
        if (!TECH.equals(networkMode) || this.CELLID != CELLID || ENODEB_ID != e_node || this.LAC != LAC || txtCellName.getText().length() == 0) {
            TECH = networkMode;
            this.LAC = LAC;
            this.CELLID = CELLID;
            this.ENODEB_ID = e_node;
            cell.setTECH(networkMode);
            cell.setLAC(LAC);
            cell.setCELLID(CELLID);
            cell.setENODEB_ID(e_node);

            //Find cell
            if (listCellFilter != null) {
                // The matching rules are the same as in onProgressUpdate: eNodeB id for 4G, LAC
                // otherwise, plus cell id and technology, with the first hit kept.
                for (DetailCell c : listCellFilter) {
                    if(TECH.equals("4G")) {
                        if (c.getENODEB_ID() == ENODEB_ID && c.getCELLID() == CELLID && TECH.equals(c.getTECH())) {
                            txtCellName.setText(c.getOMC_CELL_NAME());
                            break;
                        }
                    }else {
                        if (c.getLAC() == LAC && c.getCELLID() == CELLID && TECH.equals(c.getTECH())) {
                            txtCellName.setText(c.getOMC_CELL_NAME());
                            break;
                        }
                    }
                }
            }
        }

        // The same title rules as onProgressUpdate apply: 2G and 3G differ only in the level and
        // quality titles.
        if (networkMode.trim().equals("3G")) {
            txtLacTitle.setText("LAC: ");
            txtNodeTitle.setText("Node: ");

            txtLevelTitle.setText("RSCP: ");
            txtQualTitle.setText("EcNo: ");
        }
        else if (networkMode.trim().equals("2G")) {
            txtLacTitle.setText("LAC: ");
            txtNodeTitle.setText("Node: ");

            txtLevelTitle.setText("Level: ");
            txtQualTitle.setText("Qual: ");
        }
        else if (networkMode.trim().equals("4G")) {
            txtLacTitle.setText("TAC: ");
            txtNodeTitle.setText("ENodeBID: ");
            txtLevelTitle.setText("RSRP: ");
            txtQualTitle.setText("RSRQ: ");
        }else {
            txtLevelTitle.setText("RSCP: ");
            txtQualTitle.setText("EcNo: ");
        }
        txtNetworkCode.setText(MainActivity.measurement.getNetwork_type());
        txtSignalLevel.setText(MainActivity.measurement.getNw_level());
        txtQuality.setText(MainActivity.measurement.getQual());
        txtSNR.setText(MainActivity.measurement.getSnr());
        // The cell id view shows the raw string, while the lookup above used its parsed value.
        txtCellId.setText(MainActivity.measurement.getCellid());
        txtNetworkMode.setText(networkMode);
        // The fields are pipe-separated with a leading pipe: mode, MCC, MNC, node, LAC, cell id,
        // network type, level, quality, SNR, latitude, longitude. LAC and cell id are the parsed
        // ints, so a LAC of "abc" appears as 0, while the node is passed through as its raw
        // string.
        DoKiemKpi2Activity.networkInfo = "|" + networkMode + "|" + MainActivity.measurement.getMcc() +"|" +  MainActivity.measurement.getMnc() +
                "|" + MainActivity.measurement.getNode() +"|" + LAC +"|" + CELLID + "|" + MainActivity.measurement.getNetwork_type() +
                "|" + MainActivity.measurement.getNw_level() +"|" + MainActivity.measurement.getQual()+"|" + MainActivity.measurement.getSnr() +
                "|" + MainActivity.measurement.getLatitude() +"|" + MainActivity.measurement.getLongitude();
    }

    /**
     * Fetches the cell list for a map id with a blocking call and saves it under a new timestamped
     * name, then records that name as CELLFILENAME. It is called from the loader thread.
     */
    public void DownloadCell(int mapidtinhthanh) {
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());
        // For map id 12 the match pattern is "12_cellfile.txt", and the saved name is the 14-digit
        // timestamp followed by "_12_cellfile.txt".
        String patternFileName = mapidtinhthanh + "_" + "cellfile.txt";
        String fullFileName = timeStamp + "_" + mapidtinhthanh + "_" + "cellfile.txt";
        String path = android.os.Environment.getExternalStorageDirectory() + "/Download/NetworkMonitorLOGs/cellfile/";
        final File file = new File(path + fullFileName);
        File dir  = new File(path);
        if(!dir.exists())
            dir.mkdirs();
        // Remove older downloads of the same cell file
        for(final File f: dir.listFiles()){
            // Deletion happens before the request, so earlier copies are removed even if the
            // server then returns nothing.
            if (f.isFile() && f.getName().contains(patternFileName))
                f.delete();
        }
        // The request body is JSON with ID_CO_QUAN set to the map id as a string.
        CoQuanPostModel coQuanPost = new CoQuanPostModel();
        coQuanPost.setID_CO_QUAN(String.valueOf(mapidtinhthanh));
        Gson gson = new Gson();
        String json = gson.toJson(coQuanPost);
        Log.d("ping12313123123213", "get from server: ");
        String body = HttpURLConnectionCallApi.callApi("https://service.example:8085/Its/ConnectDeviceNew/LoadCellFile", json, "POST", SharePref.read(Constants.API_TOKEN, ""));
        Log.d("ping12313123123213", "load success: " + body);
        // An empty body writes no file and leaves the CELLFILENAME preference unchanged.
        if(!body.isEmpty()) {
            // The timestamped name is normally new, so the file does not exist yet. If it does
            // exist, opening a FileWriter without append empties it before the write below.
            if(file.exists()){
                FileWriter fileWriter = null;
                PrintWriter printWriter =null;
                try{
                    fileWriter = new FileWriter(file);
                    printWriter = new PrintWriter(fileWriter,false);
                    printWriter.flush();
                    printWriter.close();
                    fileWriter.close();
                }catch (Exception e){}
                finally {
                    try{
                        if(fileWriter !=null)
                            fileWriter.close();
                        if(printWriter!=null)
                            printWriter.close();
                    }catch (Exception e){}
                }

            }else{
                try {
                    file.createNewFile();
                }catch (Exception e){}
            }

            FileOutputStream out = null;
            // getBytes() uses the platform default charset, which on Android is UTF-8.
            byte data[] = body.getBytes();
            try {
                out = new FileOutputStream(file);
                out.write(data);
            }catch (Exception ex){}
            finally {
                try{
                    if(out !=null)
                        out.close();
                }catch (Exception e){}
            }
            Log.d("ping12313123123213", "Tải file xong");

            // commit() applies the change before returning, so the caller's read of CELLFILENAME
            // right after this method sees the new name.
            SharedPreferences sharedPreferences = activity.getApplicationContext().getSharedPreferences("ItsPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("CELLFILENAME", fullFileName);
            editor.commit();
        }
    }
}
