// Part of the stand-in for the project's servers (a replacement, not the real services): the speed-test
// server list, config and search, the download and upload test endpoints, and the quality-score store.
package replacement;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class SpeedTestApi {
    /** Image sizes the download tests ask for (random<N>x<N>.jpg). */
    static final int[] SIZES = {350, 500, 750, 1000, 1500, 2000, 2500, 3000, 3500, 4000};
    /** Upload settings the config hands out; ratio 5 picks 524288-byte chunks. */
    static final int MAXCHUNKCOUNT = 50, RATIO = 5, TESTLENGTH = 10, THREADS = 4;

    /** Every score saved through /its/youtubesim/save, SimData fields as text. */
    public static final List<Map<String, String>> scores =
            ReplacementServer.shared("scores", () -> Collections.synchronizedList(new ArrayList<>()));
    /** Bytes received by each upload.php POST. */
    public static final List<Long> uploads =
            ReplacementServer.shared("uploads", () -> Collections.synchronizedList(new ArrayList<>()));

    private SpeedTestApi() {
    }

    static void register(ReplacementServer server) {
        server.route("/speedtest-servers-static.php", ex -> Http.bytes(ex, "text/xml; charset=utf-8",
                serverListXml(servers(server)).getBytes(StandardCharsets.UTF_8)));
        server.route("/speedtest-config.php", ex -> Http.bytes(ex, "text/xml; charset=utf-8",
                configXml(ex).getBytes(StandardCharsets.UTF_8)));
        server.route("/api/js/servers", ex -> Http.json(ex, search(servers(server), Http.query(ex))));
        for (int n : SIZES) {
            server.route("/speedtest/random" + n + "x" + n + ".jpg", ex -> download(ex, n));
        }
        server.route("/speedtest/upload.php", SpeedTestApi::upload);
        server.route("/its/youtubesim/save", SpeedTestApi::saveScore);
    }

    static List<JsonObject> servers(ReplacementServer server) {
        List<JsonObject> list = new ArrayList<>();
        if (server.seed.has("speedtestServers")) {
            for (JsonElement e : server.seed.getAsJsonArray("speedtestServers")) list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static String attr(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Root <settings>, first child <servers> (no whitespace between), one <server> per line. */
    static String serverListXml(List<JsonObject> servers) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<settings><servers>\n");
        for (JsonObject s : servers) {
            sb.append("<server");
            for (String key : new String[]{"url", "lat", "lon", "name", "country", "cc", "sponsor", "id", "host"}) {
                sb.append(' ').append(key).append("=\"").append(attr(str(s, key))).append('"');
            }
            sb.append("/>\n");
        }
        return sb.append("</servers></settings>\n").toString();
    }

    /** Eight children of <settings> with no text between them; the upload settings are child 7. */
    static String configXml(HttpExchange ex) {
        String ip = ex.getRemoteAddress().getAddress().getHostAddress();
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<settings>"
                + "<client ip=\"" + attr(ip) + "\"/>"
                + "<server-config threadcount=\"" + THREADS + "\"/>"
                + "<times/>"
                + "<download testlength=\"" + TESTLENGTH + "\"/>"
                + "<latency testlength=\"" + TESTLENGTH + "\"/>"
                + "<socket-download testlength=\"" + TESTLENGTH + "\"/>"
                + "<socket-upload testlength=\"" + TESTLENGTH + "\"/>"
                + "<upload maxchunkcount=\"" + MAXCHUNKCOUNT + "\" ratio=\"" + RATIO + "\" testlength=\""
                + TESTLENGTH + "\" threads=\"" + THREADS + "\"/>"
                + "</settings>\n";
    }

    /** Servers whose name, sponsor, country or host contains the search text (all without one), up to limit. */
    static List<Map<String, Object>> search(List<JsonObject> servers, Map<String, String> query) {
        String text = query.getOrDefault("search", "").toLowerCase();
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 100;
        List<Map<String, Object>> found = new ArrayList<>();
        for (JsonObject s : servers) {
            String where = (str(s, "name") + " " + str(s, "sponsor") + " " + str(s, "country") + " " + str(s, "host")).toLowerCase();
            if (found.size() >= limit || !where.contains(text)) continue;
            Map<String, Object> o = new LinkedHashMap<>();
            for (String key : new String[]{"url", "lat", "lon", "name", "country", "cc", "sponsor", "id", "host"}) {
                o.put(key, str(s, key));
            }
            o.put("distance", 0);
            o.put("preferred", 0);
            o.put("https_functional", 1);
            found.add(o);
        }
        return found;
    }

    /** N*N/2 random bytes (4000 gives 8 MB), streamed with their Content-Length. */
    static void download(HttpExchange ex, int n) throws IOException {
        long length = (long) n * n / 2;
        ex.getResponseHeaders().set("Content-Type", "image/jpeg");
        ex.sendResponseHeaders(200, length);
        Random random = new Random();
        byte[] buffer = new byte[65536];
        try (OutputStream out = ex.getResponseBody()) {
            for (long left = length; left > 0; left -= buffer.length) {
                random.nextBytes(buffer);
                out.write(buffer, 0, (int) Math.min(left, buffer.length));
            }
        } catch (IOException e) {
            // the Wi-Fi test first opens each image only to read its Content-Length, then drops it
        }
    }

    /** Reads the whole body and answers with its size. */
    static void upload(HttpExchange ex) throws IOException {
        long size = 0;
        byte[] buffer = new byte[65536];
        try (InputStream in = ex.getRequestBody()) {
            for (int r; (r = in.read(buffer)) != -1; ) size += r;
        }
        uploads.add(size);
        Http.text(ex, "size=" + size);
    }

    /** Stores a SimData record (type 1 YouTube, 2 Facebook, 3 web page) and answers OK, or NOK when it is not valid. */
    static void saveScore(HttpExchange ex) throws IOException {
        Map<String, String> record = new LinkedHashMap<>();
        try {
            JsonObject o = new Gson().fromJson(Http.body(ex), JsonObject.class);
            int type = o.get("SimType").getAsInt();
            double mos = o.get("MOS").getAsDouble();
            SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            f.setLenient(false);
            f.parse(o.get("StartTime").getAsString());
            f.parse(o.get("EndTime").getAsString());
            if (type < 1 || type > 3 || Double.isNaN(mos) || mos > 5) throw new IllegalArgumentException("SimType/MOS");
            for (Map.Entry<String, JsonElement> e : o.entrySet()) record.put(e.getKey(), e.getValue().getAsString());
        } catch (Exception e) {
            Http.text(ex, "NOK " + e.getMessage());
            return;
        }
        scores.add(record);
        Http.text(ex, "OK");
    }
}
