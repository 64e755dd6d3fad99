/*
 * Downloads one URL on a pool thread, reading 1024-byte chunks and adding each chunk's length to
 * the static HttpDownloadTestWifi.downloadedByte, from which the Wi-Fi test computes its progress
 * percentage.
 */
package vn.briveren.networkmonitor.Task;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

// Download is done through this Class
class HandlerDownloadWifi extends Thread {
    URL url;

    public HandlerDownloadWifi(URL url) {
        this.url = url;
    }

    public void run() {
        try {
            URLConnection urlConnection = url.openConnection();
            urlConnection.setUseCaches(false);
            InputStream inputStream = urlConnection.getInputStream();
            int inByte;
            byte[] buffer = new byte[1024];
            while ((inByte = inputStream.read(buffer)) != -1) {
                // read returns how many bytes it filled, which can be fewer than 1024, and the
                // class lock stops concurrent handlers from losing updates.
                synchronized (HttpDownloadTestWifi.class) { HttpDownloadTestWifi.downloadedByte += inByte; }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
