// Part of the stand-in for the project's servers (a replacement, not the real backend): request and reply helpers.
package replacement;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Http {
    private Http() {
    }

    public static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    public static Map<String, String> query(HttpExchange ex) {
        return form(ex.getRequestURI().getRawQuery());
    }

    /** Decodes an application/x-www-form-urlencoded string (a raw query or a form body). */
    public static Map<String, String> form(String q) {
        Map<String, String> m = new LinkedHashMap<>();
        if (q == null || q.isEmpty()) return m;
        for (String pair : q.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    public static void text(HttpExchange ex, String s) throws IOException {
        bytes(ex, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    public static void json(HttpExchange ex, Object obj) throws IOException {
        bytes(ex, "application/json; charset=utf-8", new Gson().toJson(obj).getBytes(StandardCharsets.UTF_8));
    }

    public static void bytes(HttpExchange ex, String contentType, byte[] data) throws IOException {
        bytes(ex, 200, contentType, data);
    }

    static void bytes(HttpExchange ex, int status, String contentType, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    public static Multipart multipart(HttpExchange ex) throws IOException {
        return new Multipart(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
    }
}
