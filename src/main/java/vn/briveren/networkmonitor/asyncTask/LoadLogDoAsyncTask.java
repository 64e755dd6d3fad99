/*
 * Draws the sectors of one parent node on a Google map and can also fetch that node's measurement
 * log points and draw them as coloured circles. doInBackground copies the matching cells, gives
 * each a colour and publishes progress codes that onProgressUpdate handles on the UI thread: 0
 * draws sector lines, 2 opens the progress dialog and 1 draws the log points. The caller passes a
 * Boolean load-log flag and a listener as the two execute arguments. onPostExecute hands the
 * recoloured sectors and any drawn circles to that listener.
 */
package vn.briveren.networkmonitor.asyncTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.List;

import vn.briveren.networkmonitor.Common.HttpURLConnectionCallApi;
import vn.briveren.networkmonitor.Interface.ILoadSwapSecterListener;
import vn.briveren.networkmonitor.Models.DetailCell;
import vn.briveren.networkmonitor.Models.LogDoKiem;
import vn.briveren.networkmonitor.Models.MapVungPhuSong;
import vn.briveren.networkmonitor.utils.Constants;
import vn.briveren.networkmonitor.utils.SharePref;

public class LoadLogDoAsyncTask extends AsyncTask<Object, Integer, String> {

    private GoogleMap googleMap;
    private MapVungPhuSong searchMap;
    /**
     * Full cell list; only entries whose NODE_CHA_ID equals that of searchMap are used.
     */
    private List<DetailCell> listCell;
    private List<LogDoKiem> listLog;
    /**
     * Copies of the matching cells, recoloured, built in doInBackground and read by
     * onProgressUpdate and the listener.
     */
    private List<DetailCell> listSwapSector;

    /**
     * Circles drawn for the log points; it stays null unless code 1 ran.
     */
    private List<Circle> listCircle;
    private Activity mActivity;

    private ILoadSwapSecterListener listener;

    private ProgressDialog dialog ;

    public LoadLogDoAsyncTask(GoogleMap googleMap, MapVungPhuSong searchMap, List<DetailCell> listCell, Activity mActivity) {
        this.googleMap = googleMap;
        this.searchMap = searchMap;
        this.listCell = listCell;
        this.mActivity = mActivity;
        dialog = new ProgressDialog(mActivity);
    }

    @Override
    protected void onPreExecute() {
        // SharePref must be initialised here, before doInBackground reads the API token from it.
        SharePref.init(mActivity);
    }

    @Override
    protected void onPostExecute(String s) {
        // A failed or unparsable log request never reaches the dismiss in code 1.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // The listener is only assigned inside doInBackground, so this relies on doInBackground
        // having run up to that point.
        listener.iLoadSwapSecter(listSwapSector, listCircle);
    }

    // 0: draw sectors, 1: draw log points, 2: show progress dialog
    @Override
    protected void onProgressUpdate(Integer... values) {
        if (values[0] == 0) {
            for (DetailCell data : listSwapSector) {
                LatLng toPoint = new LatLng(data.getLAT(), data.getLNG());
                // computeOffset moves DISTANCE metres from the cell location along AZIMUTH in
                // degrees clockwise from north, so each sector is a line from the cell towards its
                // antenna direction.
                LatLng fromPoint = SphericalUtil.computeOffset(toPoint, data.getDISTANCE(), data.getAZIMUTH());
                List<LatLng> listPoint = new ArrayList<>();
                listPoint.add(toPoint);
                listPoint.add(fromPoint);

                PolylineOptions polylineOptions = new PolylineOptions();
                polylineOptions.addAll(listPoint).color(Color.parseColor(data.getCOLOR_CELL())).width(data.getSTROKE_WEIGHT());

                googleMap.addPolyline(polylineOptions);
            }
        }
        if (values[0] ==1 ) {
            // A new list is made on each code 1, so only the circles from the latest draw are
            // handed to the listener.
            listCircle = new ArrayList<>();
            for (LogDoKiem data : listLog) {
                Circle circle = googleMap.addCircle(new CircleOptions()
                        .center(new LatLng(data.getLATITUDE(), data.getLONGITUDE()))
                        .radius(5)
                        .strokeColor(Color.parseColor(data.getCOLOR()))
                        .fillColor(Color.parseColor(data.getCOLOR()))

                );
                listCircle.add(circle);
            }

            if (dialog.isShowing()){
                dialog.dismiss();
            }
        }
        if (values[0] ==2 ) {
            dialog.setMessage("Đang vẽ chi tiết log");
            dialog.show();
        }

    }

    @Override
    protected String doInBackground(Object... objects) {

        // The first argument is the load-log flag and the second is the listener; other types fail
        // these casts.
        boolean isLoadLog = (boolean) objects[0];
        listener = (ILoadSwapSecterListener) objects[1];
        // Palette by match order: the first six matching cells get distinct colours and every
        // later one shares the last.
        String[] listColor = new String[6];
        listColor[0] = "#996633";
        listColor[1] = "#ff00ff";
        listColor[2] = "#33cc33";
        listColor[3] = "#0000ff";
        listColor[4] = "#ffff00";
        listColor[5] = "#ff0000";

        listSwapSector = new ArrayList<>();
        int i = 0;
        String cellidStrings = "";
        // The fields are copied into a new DetailCell so that the colour change below leaves the
        // caller's cell unchanged.
        for (DetailCell data : listCell) {
            if (data.getNODE_CHA_ID() == searchMap.getNODE_CHA_ID()) {
                DetailCell item = new DetailCell();
                item.setENODEB_ID(data.getENODEB_ID());
                item.setIDTINHTHANH(data.getIDTINHTHANH());
                item.setDISTANCE(data.getDISTANCE());
                item.setSTROKE_WEIGHT(data.getSTROKE_WEIGHT());
                item.setCOLOR_CELL(data.getCOLOR_CELL());
                item.setNODE(data.getNODE());
                item.setTECH(data.getTECH());
                item.setAZIMUTH(data.getAZIMUTH());
                item.setCELLID(data.getCELLID());
                item.setLAC(data.getLAC());
                item.setLNG(data.getLNG());
                item.setLAT(data.getLAT());
                item.setCELLNAME(data.getCELLNAME());
                item.setLoad(data.isLoad());
                item.setPolylineOptions(data.getPolylineOptions());
                item.setNODE_CHA_ID(data.getNODE_CHA_ID());
                item.setOMC_CELL_NAME(data.getOMC_CELL_NAME());
                item.setMA_TINH_TP(data.getMA_TINH_TP());

                // With eight matching cells the indexes are 0,1,2,3,4,5,5,5.
                int index = i < 6 ? i : 5;
                item.setCOLOR_CELL(listColor[index]);
                listSwapSector.add(item);
                i++;

                // Builds a comma-separated id list, e.g. cells 101 and 102 give "101,102"; with no
                // match it stays empty.
                if (cellidStrings.isEmpty()) {

                    cellidStrings = cellidStrings.concat("" + data.getCELLID());


                }else {
                    cellidStrings = cellidStrings.concat("," + data.getCELLID());
                }

            }
        }
        // Sectors are drawn whether or not logs are loaded.
        publishProgress(0);
        Gson gson = new Gson();
        if (isLoadLog) {
            // The technology of the first matching sector decides how logs are matched below; with
            // no sectors it is empty, which takes the LAC branch.
            String tech = listSwapSector.size() > 0 ? listSwapSector.get(0).getTECH() : "";
            try {
                // The id list travels inside searchMap, which is serialised as the POST body.
                searchMap.setCellid(cellidStrings);
                // The dialog opened here is dismissed in code 1, after the circles are drawn, or
                // in onPostExecute when the request fails.
                publishProgress(2);
                String param = gson.toJson(searchMap);
                Log.d("ping12313123123213", "param: " + param);
                String respone = HttpURLConnectionCallApi.callApi("https://api.example:8085/Its/ConnectDeviceNew/GetDetailLogFileSwapSertorDetection", param, "POST", SharePref.read(Constants.API_TOKEN, ""));
                listLog = gson.fromJson(respone, new TypeToken<List<LogDoKiem>>() {
                }.getType());
                // 4G logs are matched by ENODEB_ID and CELLID, others by LAC and CELLID. When a
                // log matches several sectors, the last one's colour wins, and an unmatched log
                // keeps the colour from the response.
                if (tech.equals("4G")) {
                    for (LogDoKiem log : listLog) {
                        for (DetailCell data : listSwapSector) {
                            if (log.getENODEB_ID() == data.getENODEB_ID() && log.getCELLID() == data.getCELLID()) {
                                log.setCOLOR(data.getCOLOR_CELL());
                            }
                        }
                    }
                } else {
                    for (LogDoKiem log : listLog) {
                        for (DetailCell data : listSwapSector) {
                            if (log.getLAC() == data.getLAC() && log.getCELLID() == data.getCELLID()) {
                                log.setCOLOR(data.getCOLOR_CELL());
                            }
                        }
                    }

                }

                Log.d("ping12313123123213", "Dang ve ");
                // This is published before doInBackground returns, so the circles exist before
                // onPostExecute passes listCircle on.
                publishProgress(1);
            } catch (Exception e) {

                // Any failure in the request, parsing or recolouring ends up here and only logs;
                // code 1 is then never published.
                Log.d("ping12313123123213", e.getMessage());
            }
        }
        // The result is always null; onPostExecute ignores it.
        return null;
    }
}
