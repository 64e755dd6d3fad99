// Stand-in for the project's servers: a small replacement written for this build, not the real backend.
// HTTPS on 127.0.0.1:443 and :8085, HTTP on :8080; every path on every port and host (stubs/hosts points
// the app's fixed hosts here). Each part registers its endpoints in its section of the constructor.
package replacement;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ReplacementServer {
    static final String PASSWORD = "changeit";
    static final String SAN = "SAN=dns:api.example,dns:api.netmon.example,dns:service.example,dns:monitor.example,"
            + "dns:monitor-api.example,dns:auth-portal.example,dns:signin-portal.example,dns:gis.example,"
            + "dns:c.speedtest.net,dns:www.speedtest.net,dns:localhost,ip:127.0.0.1";
    private static ReplacementServer instance;

    public final JsonObject seed;
    public final Path dataDir;
    /** Shared by every class loader of the JVM (Robolectric makes one per sandbox). */
    public final List<Map<String, String>> rows = shared("rows", () -> Collections.synchronizedList(new ArrayList<>()));
    public final List<Map<String, String>> files = shared("files", () -> Collections.synchronizedList(new ArrayList<>()));
    /** One record per request: METHOD, HOST, PATH, AUTHORIZATION (empty when absent). */
    public final List<Map<String, String>> requests = shared("requests", () -> Collections.synchronizedList(new ArrayList<>()));
    /** Shared too: the last class loader to start registers the handlers that answer. */
    private final Map<String, HttpHandler> routes = shared("routes", ConcurrentHashMap::new);

    private ReplacementServer() throws Exception {
        seed = JsonParser.parseString(Files.readString(Paths.get("stubs/replacement/seed.json"))).getAsJsonObject();
        dataDir = Files.createDirectories(Paths.get("target/replacement-data"));
        // login
        LoginApi.register(this);

        // cells and calls

        // measurement rounds
        DeviceApi.register(this);

        // maps
        MapApi.register(this);

        // speed test and scores
        SpeedTestApi.register(this);

        // log upload, KPI and the rest
        VersionApi.register(this);

    }

    /** Starts the server once per JVM; later calls (from any class loader) return this loader's view. */
    public static synchronized ReplacementServer start() {
        if (instance != null) return instance;
        try {
            instance = new ReplacementServer();
            if (shared("started", () -> new ArrayList<>()).isEmpty()) {
                instance.listen();
                shared("started", ArrayList::new).add("yes");
            }
            return instance;
        } catch (Exception e) {
            throw new IllegalStateException("replacement server did not start", e);
        }
    }

    public void route(String path, HttpHandler h) {
        routes.put(path, h);
    }

    /** A java.util object kept in the system properties, so every class loader sees the same one. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T shared(String name, Supplier<T> make) {
        return (T) System.getProperties().computeIfAbsent("replacement." + name, k -> make.get());
    }

    private void listen() throws Exception {
        SSLContext ssl = sslContext(Paths.get("target/redirect/server.p12"));
        HttpHandler all = this::dispatch;
        for (int port : new int[]{443, 8085}) {
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            serve(s, all);
        }
        serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0), all);
    }

    private static void serve(HttpServer s, HttpHandler all) {
        s.createContext("/", all);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "replacement-server");
            t.setDaemon(true);
            return t;
        }));
        s.start();
    }

    private void dispatch(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            HttpHandler h = routes.get(path);
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            requests.add(Map.of("METHOD", ex.getRequestMethod(), "HOST", host, "PATH", path, "AUTHORIZATION", auth == null ? "" : auth));
            System.out.println("replacement: " + ex.getRequestMethod() + " " + host + path);
            if (h == null) {
                Http.bytes(ex, 404, "text/plain", ("no route " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                h.handle(ex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Http.bytes(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                // the reply had started already
            }
        } finally {
            ex.close();
        }
    }

    static SSLContext sslContext(Path keystore) throws Exception {
        if (!Files.exists(keystore)) {
            Files.createDirectories(keystore.getParent());
            Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "replacement", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=api.example", "-ext", SAN, "-storetype", "PKCS12", "-storepass", PASSWORD,
                    "-keypass", PASSWORD, "-keystore", keystore.toString()).inheritIO().start();
            if (p.waitFor() != 0) throw new IllegalStateException("keytool failed");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        // with Conscrypt first (Robolectric), SunJSSE's first engine fails in its static set-up: make it without Conscrypt
        Provider[] providers = Security.getProviders();
        int pos = -1;
        for (int i = 0; i < providers.length; i++) if (providers[i].getName().equals("Conscrypt")) pos = i;
        if (pos < 0) {
            ctx.createSSLEngine();
        } else {
            Security.removeProvider("Conscrypt");
            try {
                ctx.createSSLEngine();
            } finally {
                Security.insertProviderAt(providers[pos], pos + 1);
            }
        }
        return ctx;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("replacement server on 127.0.0.1:443, :8085 (HTTPS) and :8080 (HTTP)");
        Thread.currentThread().join();
    }
}
