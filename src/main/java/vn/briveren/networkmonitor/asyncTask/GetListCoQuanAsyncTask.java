/*
 * Loads a list of DMCoQuan records from a fixed endpoint in the background and delivers it to an
 * ICoQuanListener on the UI thread. onPreExecute initialises SharePref so that doInBackground can
 * read the stored token. HttpURLConnectionCallApi performs the GET, and Gson parses the JSON
 * array.
 */
package vn.briveren.networkmonitor.asyncTask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import vn.briveren.networkmonitor.Common.HttpURLConnectionCallApi;
import vn.briveren.networkmonitor.Interface.ICoQuanListener;
import vn.briveren.networkmonitor.Models.DMCoQuan;
import vn.briveren.networkmonitor.Models.DetailCell;
import vn.briveren.networkmonitor.utils.Constants;
import vn.briveren.networkmonitor.utils.SharePref;

public class GetListCoQuanAsyncTask extends AsyncTask<Object, Integer, String> {
    private int idCoQuanPre;
    private ICoQuanListener listener;
    private Context context;
    List<DMCoQuan> listCoQuan;

    List<PolylineOptions> listPolyline;
    List<DetailCell> listPolyline2;

    private Activity mActivity;
    public GetListCoQuanAsyncTask(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected void onPreExecute() {
        SharePref.init(mActivity);
    }

    @Override
    protected void onPostExecute(String str) {
        // listCoQuan was set in doInBackground, which AsyncTask runs before this callback.
        listener.iGetListCoQuan(listCoQuan);
    }

    @Override
    protected String doInBackground(Object... params) {

        // Only params[0], the listener, is read; the endpoint is fixed.
        listener = (ICoQuanListener) params[0];
        Gson gson = new Gson();
        String strURL = "https://monitor.example:8085/Its/ConnectDeviceNew/GetTinhThanh";
        String response = HttpURLConnectionCallApi.callApi(strURL, "", "GET", SharePref.read(Constants.API_TOKEN, ""));
        try {
            // A parse exception yields an empty list. A response that Gson maps to null leaves
            // listCoQuan null for the listener.
            listCoQuan = gson.fromJson(response,new TypeToken<List<DMCoQuan>>(){}.getType());
        } catch (Exception ex) {
            listCoQuan = new ArrayList<>();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

    }

}
