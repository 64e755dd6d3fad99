/*
 * Repeatedly POSTs a zero-filled buffer of size bytes to one URL for about ten seconds, adding
 * each answered request's whole kilobytes to the static HttpUploadTest.uploadedKByte under a class
 * lock; failed requests are logged and retried until the same time limit passes.
 */
package vn.briveren.networkmonitor.Task;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class HandlerUpload extends Thread {
    URL url;
    int size;

    public HandlerUpload(URL url, int size) {
        this.url = url;
        this.size = size;
    }

    public void run() {
        byte[] buffer = new byte[size];
        long startUploadTestTime = System.currentTimeMillis();
        double testUploadlength = 10;
        while (true) {
            try {
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Connection", "Keep-Alive");
                DataOutputStream request = new DataOutputStream(con.getOutputStream());
                request.write(buffer, 0, size);
                request.flush();
                // Reading the response code waits for the server's answer, so a request is counted
                // only after it has been answered.
                con.getResponseCode();
                // The cast truncates: size 100000 adds 97 per request (100000/1024 is about
                // 97.66), and a size below 1024 adds nothing.
                synchronized (HttpUploadTest.class) { HttpUploadTest.uploadedKByte += (int)(size/1024.0); }
                long uploadTestTime = System.currentTimeMillis() - startUploadTestTime;
                if (uploadTestTime / 1000.0 >= testUploadlength) break;
                request.close();
                con.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
                // stop retrying once the test time is over
                if ((System.currentTimeMillis() - startUploadTestTime) / 1000.0 >= testUploadlength) break;
            }
        }
    }
}
