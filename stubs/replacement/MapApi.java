// Part of the stand-in for the project's servers (a replacement, not the real backend): the map endpoints.
// Provinces, routes and cells come from seed.json; drive-test logs and their points come from the session
// logs that uploads stored (server.rows, one row per logged point, with the upload's form fields). The GIS
// WFS answers cells in the asked box as GeoJSON; the WMS answers a plain placeholder tile (no renderer).
package replacement;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class MapApi {
    private static final String P = "/Its/ConnectDeviceNew/";
    private static final Pattern BBOX = Pattern.compile("BBOX\\(CELL_GEOMETRY,([^,]+),([^,]+),([^,]+),([^,]+),");

    private MapApi() {
    }

    /** The search of GetLogFileMobile, as the app's Gson writes it (dates in Gson's default form). */
    static final class Search {
        int IDROUTE;
        int IDCOQUAN;
        Date TUNGAY;
        Date DENNGAY;
        String SODIENTHOAI;
    }

    public static void register(ReplacementServer server) {
        JsonObject seed = server.seed;
        server.route(P + "GetTinhThanh", ex -> Http.json(ex, seed.getAsJsonArray("provinces")));
        server.route(P + "GetListRoute", ex -> {
            String id = str(body(ex), "idCoQuan");
            JsonArray out = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("routes")) {
                if (str(e.getAsJsonObject(), "idCoQuan").equals(id)) out.add(e);
            }
            Http.json(ex, out);
        });
        server.route(P + "GetCurrentCell", ex -> {
            JsonObject req = body(ex);
            JsonObject cell = cell(seed, str(req, "TECH"), str(req, "LAC"), str(req, "CELLID"), str(req, "ENODEB_ID"));
            JsonArray out = new JsonArray();
            if (cell != null) out.add(cell);
            Http.json(ex, out);
        });
        server.route(P + "GetLogFileMobile", ex -> {
            Search s = new Gson().fromJson(Http.body(ex), Search.class);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, String> log : logs(server)) {
                LocalDate day = LocalDate.parse(log.get("LOGLANDO").substring(0, 8), java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
                if (!log.get("IDCOQUAN").equals(String.valueOf(s.IDCOQUAN))) continue;
                if (s.TUNGAY != null && day.isBefore(local(s.TUNGAY))) continue;
                if (s.DENNGAY != null && day.isAfter(local(s.DENNGAY))) continue;
                if (s.SODIENTHOAI != null && !s.SODIENTHOAI.isEmpty() && !s.SODIENTHOAI.equals(log.get("SODIENTHOAI"))) continue;
                if (s.IDROUTE != 0 && !String.valueOf(s.IDROUTE).equals(log.get("IDROUTE"))) continue;
                Map<String, Object> f = new LinkedHashMap<>(log);
                f.put("ID", out.size() + 1);
                f.put("IDCOQUAN", s.IDCOQUAN);
                f.put("ROUTE_NAME", routeName(seed, log.get("IDROUTE")));
                out.add(f);
            }
            Http.json(ex, out);
        });
        server.route(P + "GetDetailLogFileMobile", ex -> {
            JsonObject req = body(ex);
            List<String> wanted = Arrays.asList(str(req, "logLanDo").split(","));
            JsonArray out = new JsonArray();
            for (Map<String, String> row : points(server)) {
                if (!wanted.contains(row.get("LOGLANDO")) || !agency(row).equals(str(req, "idCoQuan"))) continue;
                JsonObject p = point(row);
                p.addProperty("LAC", row.get("LAC"));
                p.addProperty("CELLID", row.get("CELLID"));
                p.addProperty("NMLEVEL", row.get("NMLEVEL"));
                p.addProperty("QUAL", row.get("QUAL"));
                p.addProperty("NETWORKTECH", row.get("NETWORKTECH"));
                p.addProperty("DATE_DOKIEM", row.get("TIME"));
                p.addProperty("IDCOQUAN", agency(row));
                JsonObject cell = cell(seed, row.get("NETWORKTECH"), row.get("LAC"), row.get("CELLID"), row.get("NODE"));
                if (cell != null) {
                    for (String k : new String[]{"LAT", "LNG", "DISTANCE", "AZIMUTH", "COLOR_CELL", "STROKE_WEIGHT", "OMC_CELL_NAME"}) {
                        p.add(k, cell.get(k));
                    }
                }
                out.add(p);
            }
            Http.json(ex, out);
        });
        server.route(P + "GetDetailLogFileSwapSertorDetection", ex -> {
            JsonObject req = new JsonObject();
            for (Map.Entry<String, JsonElement> e : body(ex).entrySet()) req.add(e.getKey().toUpperCase(), e.getValue());
            List<String> ids = Arrays.asList(str(req, "CELLID").split(","));
            boolean lte = str(req, "CONGNGHE").equals("4G");
            JsonArray out = new JsonArray();
            for (Map<String, String> row : points(server)) {
                if (!row.get("NETWORKTECH").equals(str(req, "CONGNGHE")) || !ids.contains(row.get("CELLID"))) continue;
                if (!(lte ? row.get("NODE").equals(str(req, "ENODEBID")) : row.get("LAC").equals(str(req, "LAC")))) continue;
                if (!agency(row).equals(str(req, "IDCOQUAN"))) continue;
                LocalDate day = LocalDate.parse(row.get("LOGLANDO").substring(0, 8), java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
                LocalDate from = ymd(str(req, "TUNGAY")), to = ymd(str(req, "DENNGAY"));
                if (from != null && day.isBefore(from) || to != null && day.isAfter(to)) continue;
                JsonObject p = point(row);
                p.addProperty("LAC", num(row.get("LAC")));
                p.addProperty("CELLID", num(row.get("CELLID")));
                p.addProperty("ENODEB_ID", num(row.get("NODE")));
                out.add(p);
            }
            Http.json(ex, out);
        });
        // A WFS GetFeature with a CQL filter would apply the whole filter and return each feature
        // with its geometry. This reads only the first BBOX term and checks whether the cell's
        // technology appears quoted before it. Other filter terms and the layer and format
        // parameters are ignored. Each feature here carries only properties and no geometry
        // member, which a GeoJSON Feature has.
        server.route("/csm/wfs", ex -> {
            String filter = Http.query(ex).getOrDefault("CQL_FILTER", "");
            Matcher m = BBOX.matcher(filter);
            JsonArray features = new JsonArray();
            if (m.find()) {
                double w = Double.parseDouble(m.group(1)), s = Double.parseDouble(m.group(2));
                double e = Double.parseDouble(m.group(3)), n = Double.parseDouble(m.group(4));
                String types = filter.substring(0, m.start());
                for (JsonElement el : seed.getAsJsonArray("cells")) {
                    JsonObject c = el.getAsJsonObject();
                    double lat = c.get("LAT").getAsDouble(), lng = c.get("LNG").getAsDouble();
                    if (!types.contains("'" + str(c, "TECH") + "'") || lat < s || lat > n || lng < w || lng > e) continue;
                    JsonObject prop = new JsonObject();
                    prop.addProperty("NAME", str(c, "CELLNAME"));
                    prop.addProperty("LATITUDE", str(c, "LAT"));
                    prop.addProperty("LONGITUDE", str(c, "LNG"));
                    prop.addProperty("LAC", str(c, "LAC"));
                    prop.addProperty("CI", str(c, "CELLID"));
                    prop.addProperty("AZIMUTH", str(c, "AZIMUTH"));
                    prop.addProperty("NE_TYPE", str(c, "TECH"));
                    prop.addProperty("NODE", str(c, str(c, "TECH").equals("4G") ? "ENODEB_ID" : "NODE"));
                    prop.addProperty("TOTAL_TILT", str(c, "TOTAL_TILT"));
                    JsonObject f = new JsonObject();
                    f.addProperty("type", "Feature");
                    f.add("properties", prop);
                    features.add(f);
                }
            }
            JsonObject fc = new JsonObject();
            fc.addProperty("type", "FeatureCollection");
            fc.add("features", features);
            Http.json(ex, fc);
        });
        // A WMS GetMap would render the asked layers for the given BBOX, WIDTH and HEIGHT. This
        // ignores every parameter and always returns the same 256 by 256 PNG with one fill.
        server.route("/csm/wms", ex -> {
            BufferedImage tile = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < 256; y++) {
                for (int x = 0; x < 256; x++) tile.setRGB(x, y, 0x400000FF);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(tile, "png", png);
            Http.bytes(ex, "image/png", png.toByteArray());
        });
    }

    private static final String NUMBER = "-?\\d+(\\.\\d+)?";

    /** Points of the stored session logs: rows that carry the log's columns and a position. */
    private static List<Map<String, String>> points(ReplacementServer server) {
        List<Map<String, String>> out = new ArrayList<>();
        synchronized (server.rows) {
            for (Map<String, String> row : server.rows) {
                if (row.containsKey("NETWORKTECH") && String.valueOf(row.get("LOGLANDO")).matches("\\d{8,}")
                        && String.valueOf(row.get("LATITUDE")).matches(NUMBER) && String.valueOf(row.get("LONGITUDE")).matches(NUMBER)) out.add(row);
            }
        }
        return out;
    }

    /** One index entry per stored session log (device and LOGLANDO), as LogFile rows. */
    private static List<Map<String, String>> logs(ReplacementServer server) {
        Map<String, Map<String, String>> logs = new LinkedHashMap<>();
        for (Map<String, String> row : points(server)) {
            logs.computeIfAbsent(row.get("MATHIETBI") + "/" + row.get("LOGLANDO"), k -> {
                Map<String, String> log = new LinkedHashMap<>();
                String stamp = row.get("LOGLANDO");
                log.put("TENFILE", row.getOrDefault("FILENAME", ""));
                log.put("LOGLANDO", stamp);
                log.put("NGAYDO", stamp.substring(6, 8) + "/" + stamp.substring(4, 6) + "/" + stamp.substring(0, 4)
                        + (stamp.length() >= 14 ? " " + stamp.substring(8, 10) + ":" + stamp.substring(10, 12) + ":" + stamp.substring(12, 14) : ""));
                log.put("IDCOQUAN", agency(row));
                log.put("IDROUTE", row.getOrDefault("IDROUTE", "0"));
                log.put("SODIENTHOAI", phone(row.get("MATHIETBI")));
                return log;
            });
        }
        return new ArrayList<>(logs.values());
    }

    /** The phone number of the device that uploaded (the device store of DeviceApi). */
    private static String phone(String device) {
        Map<String, String> d = device == null ? null : DeviceApi.devices.get(device);
        return d == null ? "" : d.getOrDefault("SODIENTHOAI", "");
    }

    /** The agency of an upload: its data folder is "/<IDCOQUAN>_mobile/". */
    private static String agency(Map<String, String> row) {
        return row.getOrDefault("data", "").replaceAll("\\D*(\\d+)_mobile.*", "$1");
    }

    /** A logged point with its position and a colour for its level (the drive-test map's default bands). */
    private static JsonObject point(Map<String, String> row) {
        JsonObject p = new JsonObject();
        p.addProperty("LATITUDE", Double.parseDouble(row.get("LATITUDE")));
        p.addProperty("LONGITUDE", Double.parseDouble(row.get("LONGITUDE")));
        double level = String.valueOf(row.get("NMLEVEL")).matches(NUMBER) ? Double.parseDouble(row.get("NMLEVEL")) : -999;
        String color = level > -65 ? "#0000FF" : level > -80 ? "#1C823E" : level > -95 ? "#00FF00"
                : level > -110 ? "#FFFF00" : level > -125 ? "#FF0000" : "#000000";
        p.addProperty("COLOR", color);
        return p;
    }

    /** The seeded cell a device reports: 4G by eNodeB and cell id, else by LAC and cell id; the technology must match. */
    private static JsonObject cell(JsonObject seed, String tech, String lac, String cellId, String eNodeB) {
        for (JsonElement e : seed.getAsJsonArray("cells")) {
            JsonObject c = e.getAsJsonObject();
            if (!str(c, "TECH").equals(tech) || num(str(c, "CELLID")) != num(cellId)) continue;
            if (tech.equals("4G") ? num(str(c, "ENODEB_ID")) == num(eNodeB) : num(str(c, "LAC")) == num(lac)) return c;
        }
        return null;
    }

    private static String routeName(JsonObject seed, String id) {
        for (JsonElement e : seed.getAsJsonArray("routes")) {
            if (str(e.getAsJsonObject(), "ID").equals(id)) return str(e.getAsJsonObject(), "ROUTE_NAME");
        }
        return "";
    }

    private static LocalDate local(Date d) {
        return d.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** A "yyyy/M/d" date, or null when unset (no bound). */
    private static LocalDate ymd(String s) {
        try {
            return local(new SimpleDateFormat("yyyy/M/d").parse(s));
        } catch (Exception e) {
            return null;
        }
    }

    /** A whole number as text ("12", "12.0"); 0 when it is none. */
    private static long num(String s) {
        try {
            return (long) Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    private static JsonObject body(com.sun.net.httpserver.HttpExchange ex) throws java.io.IOException {
        String b = Http.body(ex);
        return b.isBlank() ? new JsonObject() : JsonParser.parseString(b).getAsJsonObject();
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }
}
