package vn.briveren.networkmonitor.speedtestOokla;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SpeedTestHttpClient {

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

    public SpeedTestHttpClient() {
    }

    /** The body of a GET of url, or null when the request fails or the reply is not 2xx. */
    public String Get(String url) {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.isSuccessful() && response.body() != null ? response.body().string() : null;
        } catch (Exception e) {
            Log.d("SpeedTestHttpClient", "Get " + url + ": " + e);
            return null;
        }
    }
}
