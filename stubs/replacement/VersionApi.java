// Part of the stand-in for the project's servers (a replacement, not the real backend): the app
// version check, which answers the latest published version kept in the seed's "versionApp".
package replacement;

import com.google.gson.JsonArray;

public final class VersionApi {
    private VersionApi() {
    }

    public static void register(ReplacementServer server) {
        server.route("/Its/ConnectDeviceNew/GetVersionApp", ex -> {
            JsonArray out = new JsonArray();
            out.add(server.seed.getAsJsonObject("versionApp"));
            Http.json(ex, out);
        });
    }
}
