/*
 * Sends blocking HTTP requests with HttpURLConnection. callApi sends an optional JSON body, and
 * multipartRequest first builds a whole multipart/form-data body in memory. Both hand their
 * connection to send, which sets the timeouts and the token header, writes the body, rejects
 * non-2xx status codes and reads the reply as UTF-8. offMainThread wraps every request, so any
 * exception along the way is logged and becomes the caller's failure string.
 */
package vn.briveren.networkmonitor.Common;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import vn.briveren.networkmonitor.utils.Constants;

/**
 * The app's calls to its own servers. Neither method throws or returns null: a failure gives ""
 * (callApi) or "error" (multipartRequest). Called on the main thread, the request runs on a
 * worker and the caller waits for it.
 */
public class HttpURLConnectionCallApi {
    private static final String TAG = "HttpURLConnectionCallApi";
    /**
     * Connect and read timeout in milliseconds for each request; offMainThread waits up to three
     * times this when called from the main thread.
     */
    private static final int TIMEOUT = 30000;
    /**
     * A cached pool shared by all main-thread calls. It creates threads as needed and reuses idle
     * ones.
     */
    private static final ExecutorService WORKER = Executors.newCachedThreadPool();

    /** Sends body (if not empty) as JSON with the given method; returns the reply body. */
    public static String callApi(final String url, final String body, final String method, final String token) {
        return offMainThread(new Callable<String>() {
            @Override
            public String call() throws Exception {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // A null or empty body passes null, so send never enables output and only the
                // headers go out.
                return send(connection, token, body == null || body.isEmpty() ? null : body.getBytes(StandardCharsets.UTF_8));
            }
        }, "");
    }

    /**
     * Posts the k=v&k=v pairs of post as form fields and each named file as a part called filefield.
     * A file is read from path when path is that file, from path/name when path is a folder, and
     * from the app's files folder when path is null; files that do not exist are left out.
     */
    public static String multipartRequest(final String urlTo, final String post, final List<String> files, final String filefield,
                                          final Context context, final String path, final String token) {
        return offMainThread(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // A random boundary per request makes it unlikely that the form values or file
                // bytes contain the delimiter.
                String boundary = "----" + UUID.randomUUID();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                if (post != null && !post.isEmpty()) {
                    // Example: "a=1&b" gives field a with value "1" and field b with value "".
                    // Only the first '=' splits a pair, and values are not URL-decoded.
                    for (String pair : post.split("&")) {
                        int i = pair.indexOf('=');
                        part(out, boundary, "name=\"" + (i < 0 ? pair : pair.substring(0, i)) + "\"",
                                (i < 0 ? "" : pair.substring(i + 1)).getBytes(StandardCharsets.UTF_8));
                    }
                }
                // files must not be null. A folder path "/x" and name "f.txt" read /x/f.txt. When
                // path is a file, every name reads that same file, while each part keeps its own
                // name as the filename.
                for (String name : files) {
                    File f = path == null ? new File(context.getFilesDir(), name)
                            : new File(path).isDirectory() ? new File(path, name) : new File(path);
                    // Names with no readable file behind them are skipped without notice. Each
                    // file is read whole into memory.
                    if (f.isFile()) {
                        part(out, boundary, "name=\"" + filefield + "\"; filename=\"" + name
                                + "\"\r\nContent-Type: application/octet-stream", Files.readAllBytes(f.toPath()));
                    }
                }
                // The closing delimiter; a body without it is an incomplete multipart message.
                out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
                HttpURLConnection connection = (HttpURLConnection) new URL(urlTo).openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                return send(connection, token, out.toByteArray());
            }
        }, "error");
    }

    /**
     * Writes one part: the delimiter, a Content-Disposition line (disposition may carry an extra
     * header line after CRLF), a blank line, the raw data and a trailing CRLF.
     */
    private static void part(ByteArrayOutputStream out, String boundary, String disposition, byte[] data) throws IOException {
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; " + disposition + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(data);
        out.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }

    private static String send(HttpURLConnection connection, String token, byte[] data) throws IOException {
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // The token goes out as is, under the header name in Constants.AUTHOR. A null or empty
            // token sends no such header.
            if (token != null && !token.isEmpty()) {
                connection.setRequestProperty(Constants.AUTHOR, token);
            }
            // Output is enabled only when there is a body. setDoOutput must come before
            // getOutputStream.
            if (data != null) {
                connection.setDoOutput(true);
                try (OutputStream o = connection.getOutputStream()) {
                    o.write(data);
                }
            }
            // getResponseCode completes the exchange. Any code outside 200–299 becomes an
            // IOException and then the failure string, so error bodies never reach callers.
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " from " + connection.getURL());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                // Copies the reply in 8 KB chunks until read reports no more bytes.
                for (int n; (n = in.read(buf)) > 0; ) reply.write(buf, 0, n);
                return reply.toString("UTF-8");
            }
        } finally {
            // Releases the connection whether the request succeeded or threw.
            connection.disconnect();
        }
    }

    private static String offMainThread(Callable<String> call, String failure) {
        try {
            // Off the main thread, the request runs directly on the caller's own thread.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                return call.call();
            }
            // On the main thread the caller still blocks, for up to 90 000 ms (3 × 30 000).
            // Running out of time throws TimeoutException, which gives the failure value.
            return WORKER.submit(call).get(3L * TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            // Every exception, from a malformed URL to a timeout or HTTP error, collapses to the
            // same failure value, so callers cannot tell the causes apart.
            Log.d(TAG, String.valueOf(e));
            return failure;
        }
    }
}
