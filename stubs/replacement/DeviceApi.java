// Part of the stand-in for the project's servers (a replacement, not the real backend): measuring devices,
// their schedules, round plans and result uploads under /Its/ConnectDeviceNew/, and the DNS responder.
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class DeviceApi {
    private static final String P = "/Its/ConnectDeviceNew/";
    /** Devices by MATHIETBI: registration, chosen schedule (IDYEUCAUDO) and last status report. */
    public static final Map<String, Map<String, String>> devices = ReplacementServer.shared("devices", ConcurrentHashMap::new);
    /** One record per round opened (UpdateLanDoMobile): MATHIETBI, IDLANDO, IDYEUCAUDO. */
    public static final List<Map<String, String>> rounds = ReplacementServer.shared("rounds", () -> new java.util.concurrent.CopyOnWriteArrayList<>());
    private static final AtomicInteger nextId = ReplacementServer.shared("deviceIds", () -> new AtomicInteger(5001));

    private DeviceApi() {
    }

    public static void register(ReplacementServer server) {
        JsonObject seed = server.seed;
        server.route(P + "KiemTraSoThueBao", ex -> {
            JsonObject req = json(ex);
            req.addProperty("SODANGKY", phone(seed, str(req, "SODIENTHOAI")) != null ? 1 : 0);
            Http.json(ex, req);
        });
        server.route(P + "TaoThietBi", ex -> Http.json(ex, create(seed, json(ex))));
        server.route(P + "TaoThietBiV2", ex -> Http.json(ex, create(seed, json(ex))));
        server.route(P + "SaveIpPhienBanTrangThai", ex -> {
            JsonObject req = json(ex);
            Map<String, String> d = device(req);
            if (d != null) {
                for (String k : new String[]{"IP", "TRANGTHAIDO", "TRANGTHAINGUON", "PHIENBAN", "DEVICE_MODEL", "DEVICE_MANUFACTURER", "DEVICE_IMEI"})
                    if (req.has(k)) d.put(k, str(req, k));
                d.put("LASTSEEN", String.valueOf(System.currentTimeMillis()));
            }
            Http.json(ex, result(d != null, "Thiết bị không hợp lệ"));
        });
        server.route(P + "GetLichDoMobile", ex -> Http.json(ex, schedules(seed, device(json(ex)))));
        server.route(P + "CapNhatLichDoMobile", ex -> {
            JsonObject req = json(ex);
            Map<String, String> d = device(req);
            String id = str(req, "IDYEUCAUDO");
            boolean ok = false;
            for (JsonElement s : schedules(seed, d)) ok |= str(s.getAsJsonObject(), "ID").equals(id);
            if (ok) d.put("IDYEUCAUDO", id);
            Http.text(ex, ok ? "OK" : "NOK");
        });
        server.route(P + "GetThongTinBaiDo2", ex -> {
            Map<String, String> d = device(json(ex));
            JsonObject schedule = d == null ? null : schedule(seed, d);
            if (schedule == null) {
                Http.text(ex, "ERROR: thiết bị chưa có lịch đo");
                return;
            }
            int idLanDo = nextId.getAndIncrement();
            d.put("IDLANDO", String.valueOf(idLanDo));
            JsonObject province = province(seed, d.get("IDTINHTHANH"));
            JsonArray plan = new JsonArray();
            for (JsonElement e : schedule.getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                item.addProperty("IDLANDO", idLanDo);
                item.addProperty("MATHIETBI", d.get("MATHIETBI"));
                item.addProperty("IDCOQUAN", Integer.parseInt(d.get("IDCOQUAN")));
                item.addProperty("MACOQUAN", province == null ? "" : str(province, "MATINHTHANH"));
                plan.add(item);
            }
            Http.json(ex, plan);
        });
        server.route(P + "UpdateLanDoMobile", ex -> {
            Map<String, String> d = device(json(ex));
            if (d != null) rounds.add(Map.of("MATHIETBI", d.get("MATHIETBI"), "IDLANDO", d.getOrDefault("IDLANDO", ""),
                    "IDYEUCAUDO", d.getOrDefault("IDYEUCAUDO", "")));
            Http.text(ex, d != null ? "OK" : "NOK");
        });
        server.route(P + "UploadFileMobile", ex -> upload(server, ex, true));
        server.route(P + "UploadFileMobile1", ex -> upload(server, ex, true));
        server.route(P + "UploadFileLog", ex -> upload(server, ex, false));
        server.route(P + "GetTinhThanhById", ex -> {
            JsonArray out = new JsonArray();
            for (JsonElement u : seed.getAsJsonArray("users")) {
                if (str(u.getAsJsonObject(), "username").equalsIgnoreCase(Http.query(ex).getOrDefault("username", ""))) {
                    JsonObject p = province(seed, str(u.getAsJsonObject(), "idCoQuan"));
                    if (p != null) out.add(p);
                }
            }
            Http.json(ex, out);
        });
        server.route(P + "LoadCellFile", ex -> {
            String id = str(json(ex), "ID_CO_QUAN");
            JsonArray out = new JsonArray();
            for (JsonElement c : seed.getAsJsonArray("cells"))
                if (str(c.getAsJsonObject(), "IDTINHTHANH").equals(id)) out.add(c);
            Http.json(ex, out);
        });
        DnsResponder.start(seed);
    }

    /** TaoThietBi(V2): a registered number gets (or keeps) its device record and credentials. */
    private static JsonObject create(JsonObject seed, JsonObject req) {
        JsonObject phone = phone(seed, str(req, "SODIENTHOAI"));
        JsonObject reply = new JsonObject();
        if (phone == null) {
            reply.addProperty("Success", false);
            reply.addProperty("Msg", "Số điện thoại chưa được đăng ký");
            return reply;
        }
        Map<String, String> d = null;
        for (Map<String, String> x : devices.values())
            if (x.get("SODIENTHOAI").equals(str(req, "SODIENTHOAI")) || x.get("MATHIETBI").equals(str(req, "MATHIETBI"))) d = x;
        if (d == null) {
            d = new ConcurrentHashMap<>();
            d.put("MATHIETBI", "TB" + nextId.getAndIncrement());
            d.put("ITS_KEY", UUID.randomUUID().toString().replace("-", ""));
            d.put("IDYEUCAUDO", "0");
            devices.put(d.get("MATHIETBI"), d);
        }
        d.put("SODIENTHOAI", str(req, "SODIENTHOAI"));
        d.put("IDCOQUAN", str(phone, "IDCOQUAN"));
        d.put("IDTINHTHANH", str(phone, "IDTINHTHANH"));
        for (String k : new String[]{"IDGOICUOC", "IDNHACUNGCAP", "LAT", "LNG", "EMAIL"})
            d.put(k, str(req, k));
        if (d.get("IDGOICUOC").equals("0")) d.put("IDGOICUOC", str(phone, "IDGOICUOC"));
        reply.addProperty("Success", true);
        for (String k : new String[]{"MATHIETBI", "ITS_KEY", "SODIENTHOAI"}) reply.addProperty(k, d.get(k));
        for (String k : new String[]{"IDTINHTHANH", "IDCOQUAN", "IDYEUCAUDO", "IDGOICUOC", "IDNHACUNGCAP"})
            reply.addProperty(k, d.get(k).isEmpty() ? 0 : Integer.parseInt(d.get(k)));
        return reply;
    }

    /** Stores the files under the form's data folder; the rows of a result or session log go to server.rows. */
    private static void upload(ReplacementServer server, HttpExchange ex, boolean deviceFields) throws IOException {
        Multipart mp = Http.multipart(ex);
        if (deviceFields && device(mp.fields.get("MATHIETBI"), mp.fields.get("ITS_KEY")) == null) {
            Http.json(ex, result(false, "Thiết bị không hợp lệ"));
            return;
        }
        if (deviceFields && mp.files.isEmpty()) {
            Http.json(ex, result(false, "Không có file nào được tải lên"));
            return;
        }
        String folder = mp.fields.getOrDefault("data", "").replace("..", "").replaceAll("[^\\w/.-]", "_").replaceAll("^/+", "");
        Path dir = Files.createDirectories(server.dataDir.resolve(folder).normalize());
        int stored = 0;
        for (Multipart.Part part : mp.files) {
            String name = Path.of(part.fileName).getFileName().toString();
            Path file = dir.resolve(name);
            Files.write(file, part.data);
            Map<String, String> record = new LinkedHashMap<>(mp.fields);
            record.put("FIELD", part.field);
            record.put("FILENAME", name);
            record.put("STORED", file.toAbsolutePath().toString());
            record.put("PATH", ex.getRequestURI().getPath());
            server.files.add(record);
            if (!deviceFields) continue;
            String[] lines = new String(part.data, StandardCharsets.UTF_8).split("\r?\n");
            String[] header = lines[0].split("\\|", -1);
            for (int i = 1; i < lines.length; i++) {
                if (lines[i].isBlank()) continue;
                String[] cols = lines[i].split("\\|", -1);
                Map<String, String> row = new LinkedHashMap<>(mp.fields);
                row.put("FILENAME", name);
                for (int c = 0; c < header.length; c++) row.put(header[c], c < cols.length ? cols[c] : "");
                server.rows.add(row);
                stored++;
            }
        }
        JsonObject reply = result(true, null);
        reply.addProperty("KetQua", stored);
        reply.addProperty("SoFileUpload", String.valueOf(mp.files.size()));
        reply.addProperty("filePath", dir.toString());
        Http.json(ex, reply);
    }

    private static JsonObject result(boolean ok, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("Success", ok);
        if (!ok) o.addProperty("Msg", msg);
        return o;
    }

    /** The schedules of the device's province (empty for an unknown device), as the list shows them. */
    private static JsonArray schedules(JsonObject seed, Map<String, String> d) {
        JsonArray out = new JsonArray();
        for (JsonObject s : ofProvince(seed, d)) {
            JsonObject item = new JsonObject();
            for (String k : new String[]{"ID", "TEN", "MATINHTHANH"}) item.add(k, s.get(k));
            out.add(item);
        }
        return out;
    }

    /** The chosen schedule, else the first of the device's province; null when it has none. */
    private static JsonObject schedule(JsonObject seed, Map<String, String> d) {
        List<JsonObject> mine = ofProvince(seed, d);
        for (JsonObject s : mine)
            if (str(s, "ID").equals(d.get("IDYEUCAUDO"))) return s;
        return mine.isEmpty() ? null : mine.get(0);
    }

    private static List<JsonObject> ofProvince(JsonObject seed, Map<String, String> d) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject p = d == null ? null : province(seed, d.get("IDTINHTHANH"));
        for (JsonElement e : seed.getAsJsonArray("schedules"))
            if (p != null && str(e.getAsJsonObject(), "MATINHTHANH").equals(str(p, "MATINHTHANH"))) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonObject phone(JsonObject seed, String number) {
        for (JsonElement e : seed.getAsJsonArray("phones"))
            if (!number.isEmpty() && str(e.getAsJsonObject(), "SODIENTHOAI").equals(number)) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject province(JsonObject seed, String id) {
        for (JsonElement e : seed.getAsJsonArray("provinces"))
            if (str(e.getAsJsonObject(), "ID").equals(id)) return e.getAsJsonObject();
        return null;
    }

    /** The device whose MATHIETBI and ITS_KEY the body carries, or null. */
    private static Map<String, String> device(JsonObject req) {
        return device(str(req, "MATHIETBI"), str(req, "ITS_KEY"));
    }

    private static Map<String, String> device(String id, String key) {
        Map<String, String> d = id == null ? null : devices.get(id);
        return d != null && d.get("ITS_KEY").equals(key) ? d : null;
    }

    private static JsonObject json(HttpExchange ex) throws IOException {
        String body = Http.body(ex);
        return body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
