/*
 * Counts the bytes of one URL's response on its own thread: run opens an uncached connection and
 * reads it one byte at a time until end of stream, and getByteIn returns the count reached so far,
 * which can be polled while run is still going.
 */
package vn.briveren.networkmonitor.Task;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadTask extends Thread {
    String mURL;
    int mByteIn;
    int no_thread;

    public DownloadTask(String mURL) {
        this.mURL = mURL;
        this.mByteIn = 0;
    }

    @Override
    public void run() {
        mByteIn = 0;
        try {
            URL urlImage = new URL(mURL);
            URLConnection urlConnection = urlImage.openConnection();
            urlConnection.setUseCaches(false);
            InputStream inputStream = urlConnection.getInputStream();

            while (true) {
                int mb = inputStream.read();
                if (mb == -1) {
                    break;
                } else {
                    // Each read that does not return -1 delivered one byte; after an exception the
                    // count keeps the bytes read before the failure.
                    mByteIn++;
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getByteIn() {
        return mByteIn;
    }
}
