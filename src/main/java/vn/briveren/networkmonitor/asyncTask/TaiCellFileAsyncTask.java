/*
 * Downloads the cell list for the id given as the first execute parameter, writes the raw response
 * and a tab-separated table built from it into the cellfile download folder, and stores both file
 * names in preferences. onPreExecute shows a progress dialog and initialises SharePref, whose
 * saved API token doInBackground then sends with the request. Work runs on the background thread,
 * and the single publishProgress call at its end hands the outcome to onProgressUpdate on the UI
 * thread, which swaps the progress dialog for a result alert.
 */
package vn.briveren.networkmonitor.asyncTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import vn.briveren.networkmonitor.Common.HttpURLConnectionCallApi;
import vn.briveren.networkmonitor.Models.CoQuanPostModel;
import vn.briveren.networkmonitor.Models.DetailCell;
import vn.briveren.networkmonitor.utils.Constants;
import vn.briveren.networkmonitor.utils.SharePref;

/**
 * execute must be given the id as an Integer in params[0]; the id and list passed to the
 * constructor are both replaced inside doInBackground.
 */
public class TaiCellFileAsyncTask extends AsyncTask<Object, Integer, String> {
    Context context;
    Activity activity;
    List<DetailCell> listCell;
    private int idCoQuanPre;

    SharedPreferences settings;
    /**
     * Stays null unless a non-empty response is handled, and it is created and used only inside
     * that branch.
     */
    SharedPreferences.Editor editor = null;
    private ProgressDialog dialog;

    public TaiCellFileAsyncTask(Activity activity, Context context, int idCoQuan, List<DetailCell> listCell, SharedPreferences settings) {
        this.idCoQuanPre = idCoQuan;
        this.context = context;
        this.activity = activity;
        this.listCell = listCell;
        this.settings = settings;
        // The dialog is built from the activity here, but it is only shown in onPreExecute.
        dialog = new ProgressDialog(activity);
    }

    @Override
    protected void onPreExecute() {
        dialog.setMessage("Đang download file ...");
        dialog.show();
        // Must run before doInBackground, because the token is read from SharePref there.
        SharePref.init(activity);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Reached only through the publishProgress at the end of doInBackground: 0 when the cell
        // file was saved, 1 when the response was empty or the write failed.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Thông báo");
        builder.setMessage(values[0] == 0 ? "Tải file thành công!" : "Tải file thất bại!").setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    @Override
    protected String doInBackground(Object... params) {
        // The 14-digit timestamp makes each name unique per second; with id 12 the name becomes
        // the timestamp followed by _12_cellfile.txt.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());
        // A parameter that is not an Integer throws ClassCastException here, and nothing catches
        // it.
        int idCoQuan = (int) params[0];
        String cellFileName = timeStamp + "_" + idCoQuan + "_cellfile.txt";
        String fileName = Environment.getExternalStorageDirectory() + "/Download/NetworkMonitorLOGs/cellfile/" + cellFileName;
        File filecellfile = new File(fileName);

        File dirpath = new File(Environment.getExternalStorageDirectory() + "/Download/NetworkMonitorLOGs/cellfile/");
        // mkdirs also creates any missing parent folders, and its result is not checked.
        if (!dirpath.exists())
            dirpath.mkdirs();

        // If parsing at the next step throws, listCell stays this empty list, so the map table
        // written later holds only its header row.
        listCell = new ArrayList<>();
        String response = "";
        idCoQuanPre = idCoQuan;
        CoQuanPostModel coQuanPostModel = new CoQuanPostModel();
        Gson gson = new Gson();
        coQuanPostModel.setID_CO_QUAN(String.valueOf(idCoQuan));
        String url = "https://monitor-api.example:8085/Its/ConnectDeviceNew/LoadCellFile";
        Log.d("ping12313123123213", "get from server: ");
        response = HttpURLConnectionCallApi.callApi(url, gson.toJson(coQuanPostModel), "POST", SharePref.read(Constants.API_TOKEN, ""));
        Log.d("ping12313123123213", "load success: " + response);
        try {
            // The anonymous TypeToken subclass keeps the generic List<DetailCell> type, so Gson
            // builds DetailCell objects rather than maps.
            listCell = gson.fromJson(response, new TypeToken<List<DetailCell>>() {
            }.getType());
        } catch (Exception e) {
            Log.d("ping12313123123213", e.getMessage());
        }
        // An empty response skips both files and both preference keys, and the old files stay.
        // response must not be null here.
        boolean saved = false;
        if (!response.isEmpty()) {
            // Every plain file in the cell folder is deleted once the download has come back, so
            // only the files written below remain. Subfolders are kept.
            File dir = new File(Environment.getExternalStorageDirectory() + "/Download/NetworkMonitorLOGs/cellfile/");
            // listFiles returns null when the folder is missing or cannot be read, hence the
            // check.
            File[] oldFiles = dir.listFiles();
            if (oldFiles != null) {
                for (File file : oldFiles)
                    if (file.isFile()) {
                        file.delete();
                        Log.d("ping12313123123213", "delete file " + file.getName());
                    }
            }
            // getBytes uses the platform default charset.
            byte[] data = response.getBytes();
            FileOutputStream fos = null;
            // The file is usually gone after the deletion above; if it still exists, opening a
            // FileWriter truncates it, otherwise an empty file is created.
            if (filecellfile.exists()) {
                FileWriter fileWriter = null;
                PrintWriter pw = null;
                try {
                    fileWriter = new FileWriter(filecellfile);
                    pw = new PrintWriter(fileWriter, false);
                    pw.flush();
                    pw.close();
                    fileWriter.close();
                } catch (Exception exception) {

                } finally {
                    try {
                        if (fileWriter != null) {
                            fileWriter.close();
                        }
                        if (pw != null) {
                            pw.close();
                        }
                    } catch (Exception ex) {

                    }
                }

            } else {
                try {
                    filecellfile.createNewFile();
                } catch (Exception exception) {

                }
            }
            try {
                // Without the append flag, the stream writes from the start and replaces any
                // earlier content.
                fos = new FileOutputStream(filecellfile);
                fos.write(data);
                // Only reached after write returns, so a failure to open or write the file leaves
                // 1 to be reported.
                saved = true;
            } catch (Exception exception) {

            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception ex) {
                    }
                }
            }
            Log.d("ping12313123123213", "Tải file xong");
            // The name is committed whether or not the write succeeded, because saved is not
            // checked here.
            editor = settings.edit();
            editor.putString("CELLFILENAME", cellFileName);
            editor.commit();

            //ghi file bản đồ
            String cellfilemap = timeStamp + "_map_cellfile.txt";
            File root = new File(Environment.getExternalStorageDirectory() + File.separator
                    + Environment.DIRECTORY_DOWNLOADS + File.separator + "NetworkMonitorLOGs");
            FileOutputStream out = null;
            try {
                // Both branches create the map file in the cellfile folder, which was already made
                // near the start of this method.
                if (!root.exists()) {
                    root.mkdirs();
                    File logfile = new File(Environment.getExternalStorageDirectory() + File.separator
                            + Environment.DIRECTORY_DOWNLOADS + File.separator + "NetworkMonitorLOGs/cellfile/" + cellfilemap);
                    logfile.createNewFile();
                } else {
                    File logfile = new File(Environment.getExternalStorageDirectory() + File.separator
                            + Environment.DIRECTORY_DOWNLOADS + File.separator + "NetworkMonitorLOGs/cellfile/" + cellfilemap);
                    if (!logfile.exists()) {
                        logfile.createNewFile();
                    }
                }
                StringBuffer getText = new StringBuffer();
                getText.append("CELLNAME" + "\t" + "LAT" + "\t" + "LONG" + "\t" + "LAC" + "\t" + "CELLID"
                        + "\t" + "AZIMUTH" + "\t" + "TECH" + "\t" + "NODE" + "\n");//row head
                // Each cell gives one row with eight tab-separated columns in header order, so two
                // cells produce three lines in total.
                for (DetailCell indata : listCell) {
                    getText.append(indata.getCELLNAME() + "\t" + indata.getLAT() + "\t" + indata.getLNG() + "\t" + indata.getLAC() + "\t" + indata.getCELLID()
                            + "\t" + indata.getAZIMUTH() + "\t" + indata.getTECH() + "\t" + indata.getNODE() + "\n");//row data map

                }
                File file2 = new File(Environment.getExternalStorageDirectory() +
                        "/" + Environment.DIRECTORY_DOWNLOADS + File.separator + "NetworkMonitorLOGs/cellfile/" + cellfilemap);
                // Append mode is used, but the file was just created, so it ends up holding only
                // this table.
                out = new FileOutputStream(file2, true);
                out.write(getText.toString().getBytes());
            } catch (Exception exception) {

            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }


            // editor was set earlier in this same branch, so it is non-null here; this key is
            // committed even if the map write failed.
            editor.putString("CELLFILEMAP", cellfilemap); //write to shared
            editor.commit();

        }
        // The progress value selects the alert text; null is returned and onPostExecute is not
        // overridden.
        publishProgress(saved ? 0 : 1);
        return null;
    }
}
