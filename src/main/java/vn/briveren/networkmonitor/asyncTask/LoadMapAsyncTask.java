/*
 * Loads the cells of one agency, either by POSTing the agency id to the remote API or by reading a
 * JSON cell file from external storage, and draws each cell inside the current map view as a short
 * clickable line from its position along its azimuth. The background thread only fetches and
 * decodes the data. All map and dialog work goes through publishProgress codes on the UI thread: 2
 * shows the dialog, 1 reports a missing offline file, 3 reads the visible bounds and builds line
 * options, and 0 adds the lines. onPostExecute hands the cell list, the line list and the loaded
 * id to the listener, so the caller can pass them into a later task and avoid fetching again.
 */
package vn.briveren.networkmonitor.asyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.SphericalUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import vn.briveren.networkmonitor.Common.HttpURLConnectionCallApi;
import vn.briveren.networkmonitor.Interface.ILoadCellListener;
import vn.briveren.networkmonitor.Models.CoQuanPostModel;
import vn.briveren.networkmonitor.Models.DetailCell;
import vn.briveren.networkmonitor.utils.Constants;
import vn.briveren.networkmonitor.utils.SharePref;

public class LoadMapAsyncTask extends AsyncTask<Object, Integer, String> {
    /**
     * Set from params 3 to 6 in doInBackground. The three technology flags choose which cells
     * readListCell draws, and flagLoadTram makes code 0 clear the map lines after adding them.
     */
    boolean flagCell2G = false;
    boolean flagCell3G = false;
    boolean flagCell4G = false;
    boolean flagLoadTram = false;
    /**
     * Assigned only in doInBackground from params[1]. onPostExecute calls it with no null check,
     * so every execute call must supply it.
     */
    private ILoadCellListener listener;
    /**
     * Filled by readListCell with the cells to draw in one pass, then read by progress code 0.
     */
    List<DetailCell> listPolyline2G;
    List<DetailCell> listPolyline3G;
    List<DetailCell> listPolyline4G;
    private Context context;
    private GoogleMap googleMap;
    List<DetailCell> listCell;
    List<Polyline> listPolyline;
    private ProgressDialog dialog;
    /**
     * Id of the agency whose cells are held in listCell. Zero marks that nothing usable was
     * loaded, so the next run fetches again.
     */
    private int idCoQuanPre;
    SharedPreferences settings;

    public LoadMapAsyncTask(
            GoogleMap googleMap,
            Context context,
            List<DetailCell> listCell,
            List<Polyline> listPolyline,
            int idCoQuanPre,
            SharedPreferences settings
    ) {
        this.context = context;
        this.googleMap = googleMap;
        this.listCell = listCell;
        this.listPolyline = listPolyline;
        this.idCoQuanPre = idCoQuanPre;
        this.settings = settings;
        // The dialog cannot be cancelled by the user. Code 2 shows it, and codes 0 and 1 and
        // onPostExecute dismiss it.
        dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, which reads the API token from SharePref.
        SharePref.init(context);
    }

    @Override
    protected void onPostExecute(String s) {
        // A load that found no cells (failed or empty) never reaches the dismiss in code 0.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // When the id matched the previous one, these are the lists given to the constructor, with
        // any new lines appended.
        listener.iLoadCell(listCell,listPolyline,idCoQuanPre);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        //Vẽ cell
        if (values[0] == 0) {
            for (DetailCell detailCell : listPolyline2G) {
                Polyline polyline = googleMap.addPolyline(detailCell.getPolylineOptions());
                polyline.setTag(detailCell);
                polyline.setClickable(true);
                listPolyline.add(polyline);
            }
            for (DetailCell detailCell : listPolyline3G) {
                Polyline polyline = googleMap.addPolyline(detailCell.getPolylineOptions());
                polyline.setTag(detailCell);
                polyline.setClickable(true);
                listPolyline.add(polyline);
            }
            for (DetailCell detailCell : listPolyline4G) {
                Polyline polyline = googleMap.addPolyline(detailCell.getPolylineOptions());
                polyline.setTag(detailCell);
                polyline.setClickable(true);
                listPolyline.add(polyline);
            }
            //Xoá hết vẽ lại
            if (flagLoadTram) {
                for (Polyline polyline : listPolyline) {
                    polyline.remove();
                }
                for (DetailCell detailCell : listCell) {
                    detailCell.setLoad(false);
                }
                listPolyline = new ArrayList<>();

            }

            if (dialog.isShowing()) {
                dialog.dismiss();
            }

        }
        // Published only offline, when the named cell file does not exist. The dialog opened by
        // code 2 is closed before the alert appears.
        if (values[0] == 1) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            new AlertDialog.Builder(context)
                    .setTitle("Thông báo")
                    .setMessage("Cell File của tỉnh chưa được tải!")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .show();
        }
        //Start
        if (values[0] == 2) {
            dialog.setMessage("Đang tải dữ liệu ...");
            dialog.show();
        }
        //Tải tram
        if (values[0] == 3) {
            readListCell(googleMap.getProjection().getVisibleRegion().latLngBounds);
        }
    }

    @Override
    protected String doInBackground(Object... params) {
        // The execute arguments are, in order: agency id, listener, online flag, 2G, 3G and 4G
        // flags, and the clear flag. A wrong type at any position throws a ClassCastException.
        int id_co_quan = (int) params[0];
        listener = (ILoadCellListener) params[1];
        boolean isOnline = (boolean) params[2];
        flagCell2G = (boolean) params[3];
        flagCell3G = (boolean) params[4];
        flagCell4G = (boolean) params[5];
        flagLoadTram = (boolean) params[6];
        // With the same id as before, nothing is fetched and the constructor's listCell is only
        // redrawn for the current view.
        if (id_co_quan != idCoQuanPre) {
            // The id is recorded before loading. If loading yields no cells, it is cleared below,
            // so a later run with the same id fetches again.
            idCoQuanPre = id_co_quan;
            //get file list cell
            String text = "";
            if (isOnline) {
                CoQuanPostModel coQuanPostModel = new CoQuanPostModel();
                coQuanPostModel.setID_CO_QUAN(String.valueOf(id_co_quan));
                Gson gson = new Gson();
                Log.d("ping12313123123213", "Load online cell");
                // Published before the blocking call so that the dialog is showing during the
                // request.
                publishProgress(2);
                //LoadFileCell
                text = HttpURLConnectionCallApi.callApi("https://api.example:8085/Its/ConnectDeviceNew/LoadCellFile", gson.toJson(coQuanPostModel), "POST", SharePref.read(Constants.API_TOKEN, ""));
            } else {
                try {
                    Log.d("ping12313123123213", "Load offline cell + id: " + id_co_quan);
                    String file_name = settings.getString("CELLFILENAME", "");
                    // The file sits in Download/NetworkMonitorLOGs/cellfile on external storage,
                    // under the name stored in the CELLFILENAME setting.
                    File file = new File(android.os.Environment.getExternalStorageDirectory() + "/Download/NetworkMonitorLOGs/cellfile/" + file_name);
                    publishProgress(2);
                    if (file.exists()) {
                        FileReader fileReader = null;
                        BufferedReader bufferedReader = null;
                        try {
                            fileReader = new FileReader(file);
                            bufferedReader = new BufferedReader(fileReader);
                            String line = "";
                            // Lines are joined with no separator. For JSON this is harmless,
                            // because line breaks there are only whitespace between tokens.
                            while ((line = bufferedReader.readLine()) != null) {
                                text += line;
                            }
                        } catch (Exception cdx) {
                            Log.d("ping12313123123213", "error: " + cdx.getMessage());
                        } finally {
                            try
                            {
                                if (bufferedReader != null)
                                    bufferedReader.close();
                                if (fileReader != null)
                                    fileReader.close();
                            }
                            catch (Exception e) {
                                Log.d("ping12313123123213", "error: " + e.getMessage());
                            }
                        }
                    } else {
                        publishProgress(1);
                    }
                } catch (Exception e) {
                }
            }
            Gson gson = new Gson();
            // Reset before parsing, so empty text or a parse error leaves an empty list rather
            // than the previous agency's cells.
            listCell = new ArrayList<>();
            if (!text.isEmpty()) {
                try {
                    listCell = gson.fromJson(text, new TypeToken<List<DetailCell>>() {
                    }.getType());
                } catch (Exception ex) {
                    Log.d("ping12313123123213", ex.getMessage());
                }
            }
            if (listCell.isEmpty()) {
                idCoQuanPre = 0;
            }
        }
        Log.d("ping12313123123213", "Cell: " + listCell.size());
        // With no cells nothing is drawn, but onPostExecute still passes the empty list to the
        // listener.
        if (listCell.size() > 0) {
            publishProgress(3);
        }
        return null;
    }

    /**
     * Called from onProgressUpdate on the UI thread. It selects the visible cells that are not yet
     * drawn, builds one line for each, sorts them by technology, and then publishes code 0.
     */
    private void readListCell(LatLngBounds latLngBounds) {
        double north = latLngBounds.northeast.latitude;
        double south = latLngBounds.southwest.latitude;

        double east = latLngBounds.northeast.longitude;
        double west = latLngBounds.southwest.longitude;
        Log.d("ping12313123123213", "toa do: " + north + "," + south + "," + east + "," + west);

        //clear array polyline
        listPolyline2G = new ArrayList<>();
        listPolyline3G = new ArrayList<>();
        listPolyline4G = new ArrayList<>();

        for (DetailCell detailCell : listCell) {
            // An inclusive box test on latitude and longitude. Cells already marked loaded are
            // skipped, so panning does not add duplicate lines.
            if (detailCell.getLAT() <= north && detailCell.getLAT() >= south && detailCell.getLNG() >= west && detailCell.getLNG() <= east && !detailCell.isLoad()) {
                LatLng point2 = new LatLng(detailCell.getLAT(), detailCell.getLNG());
                // The far end lies DISTANCE metres from the cell, heading AZIMUTH degrees
                // clockwise from north. For example, 200 and 90 give a point 200 m due east.
                LatLng point1 = SphericalUtil.computeOffset(point2, detailCell.getDISTANCE(), detailCell.getAZIMUTH());
                List<LatLng> lstLatLngs = new ArrayList<>();
                lstLatLngs.add(point2);
                lstLatLngs.add(point1);
                // COLOR_CELL must be a colour string that Color.parseColor accepts, such as
                // "#FF0000"; otherwise the call throws.
                PolylineOptions polylineOptions = new PolylineOptions()
                        .addAll(lstLatLngs)
                        .color(Color.parseColor(detailCell.getCOLOR_CELL()))
                        .width(detailCell.getSTROKE_WEIGHT()).clickable(true);
                // A cell is marked loaded only when its technology's flag is on. Cells of disabled
                // technologies stay unloaded and can be drawn by a later run with that flag set.
                if (flagCell2G && detailCell.getTECH().equals("2G")) {
                    detailCell.setPolylineOptions(polylineOptions);
                    detailCell.setLoad(true);
                    listPolyline2G.add(detailCell);
                }
                if (flagCell3G && detailCell.getTECH().equals("3G")) {
                    detailCell.setPolylineOptions(polylineOptions);
                    detailCell.setLoad(true);
                    listPolyline3G.add(detailCell);
                }
                if (flagCell4G && detailCell.getTECH().equals("4G")) {
                    detailCell.setPolylineOptions(polylineOptions);
                    detailCell.setLoad(true);
                    listPolyline4G.add(detailCell);
                }
            }
        }
        // Published even when all three lists are empty, so the dialog is still dismissed.
        publishProgress(0);
    }
}
