// Part of the stand-in for the project's servers (a replacement, not the real backend): sign-in.
// CheckLdapLoginNew checks a user of seed.json. The sign-in portal page (/login on signin-portal.example)
// shows a plain sign-in form on GET; the posted form checks a user too, opens a session (cookie JSESSIONID,
// form values lt and execution) and issues a one-time code for it, which it logs; TryLoginWithOTP accepts
// that code once, for that user and session.
package replacement;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class LoginApi {
    private static final SecureRandom RANDOM = new SecureRandom();

    private LoginApi() {
    }

    /** user (lower case) + "|" + session cookie → the one-time code issued for them. */
    public static Map<String, String> codes() {
        return ReplacementServer.shared("otp", ConcurrentHashMap::new);
    }

    static void register(ReplacementServer server) {
        server.route("/api/AuthenApi/CheckLdapLoginNew", ex -> {
            JsonObject body = JsonParser.parseString(Http.body(ex)).getAsJsonObject();
            Http.text(ex, known(server, get(body, "username"), get(body, "password")) ? "OK" : "NOK");
        });
        server.route("/login", ex -> {
            if (ex.getRequestMethod().equals("GET")) {
                Http.bytes(ex, "text/html; charset=utf-8", ("<html><body><form method=\"post\">"
                        + "<input name=\"username\"/><input type=\"password\" name=\"password\"/>"
                        + "<input type=\"submit\" value=\"Sign in\"/></form></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> p = Http.form(Http.body(ex));
            String user = p.getOrDefault("username", "");
            if (!known(server, user, p.get("password"))) {
                Http.bytes(ex, "text/html; charset=utf-8", "<html><body>NOK</body></html>".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String session = UUID.randomUUID().toString().replace("-", "");
            String code = String.format("%06d", RANDOM.nextInt(1_000_000));
            codes().put(user.toLowerCase() + "|" + session, code);
            System.out.println("replacement: one-time code for " + user + ": " + code);
            ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
            String page = "<html><body><span class=\"username\">" + user + "</span><form method=\"post\">"
                    + "<input type=\"hidden\" name=\"lt\" value=\"LT-" + session + "\"/>"
                    + "<input type=\"hidden\" name=\"execution\" value=\"e1s1\"/></form></body></html>";
            Http.bytes(ex, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        });
        server.route("/Its/ConnectDeviceNew/TryLoginWithOTP", ex -> {
            JsonObject body = JsonParser.parseString(Http.body(ex)).getAsJsonObject();
            String user = get(body, "username");
            String code = get(body, "otp");
            boolean ok = code != null && codes().remove(String.valueOf(user).toLowerCase() + "|" + get(body, "cookie"), code);
            Http.json(ex, Map.of("Token", ok ? token(user) : ""));
        });
    }

    /** Base64 of user@expiry, the expiry being tomorrow 08:00 as "dd/MM/yyyy HH:mm" (the app's own format). */
    static String token(String user) {
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.DATE, 1);
        expiry.set(Calendar.HOUR_OF_DAY, 8);
        expiry.set(Calendar.MINUTE, 0);
        String content = user + "@" + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(expiry.getTime());
        return Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8));
    }

    static boolean known(ReplacementServer server, String user, String password) {
        for (JsonElement e : server.seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("username").getAsString().equalsIgnoreCase(String.valueOf(user))
                    && u.get("password").getAsString().equals(password)) return true;
        }
        return false;
    }

    private static String get(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
