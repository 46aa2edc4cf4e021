/*
 * Stand-in for the app's backend, for tests and the start command. The real service (reached over HTTPS under eight
 * host names on port 8081, with images under http://<host>/Images on port 80) cannot be had here; this in-process server
 * takes its place. Its TLS key is the PKCS12 file named by the system property backend.keystore (password changeit),
 * which the build makes with keytool and the tests trust through javax.net.ssl.trustStore. stubs/hosts maps every host name to 127.0.0.1 (-Djdk.net.hosts.file=stubs/hosts), so the Host header is
 * irrelevant: every path is served on every name. State lives in memory, seeded from stubs/seed.json (system property
 * backend.seed overrides the path); Api computes every answer from that state and the request.
 *
 *   Backend b = Backend.start();  ...  b.stop();      // tests
 *   java -cp <classes>:<android-all.jar> -Djdk.net.hosts.file=stubs/hosts -Dbackend.keystore=target/stub-tls.p12 backend.Backend
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {
    public static final int API_PORT = 8081, STATIC_PORT = 80;

    private final Store store;
    private final Api api;
    private final ExecutorService pool;
    private final HttpServer apiServer;
    private HttpServer staticServer;

    /** Loads the seed and binds 127.0.0.1:8081 (and :80 for /Images and /public when allowed). */
    public static Backend start() {
        String seed = System.getProperty("backend.seed", "stubs/seed.json");
        try {
            return new Backend(Store.load(seed));
        } catch (Exception e) {
            throw new IllegalStateException("backend: cannot start with seed " + seed + ": " + e, e);
        }
    }

    private Backend(Store store) throws Exception {
        this.store = store;
        this.api = new Api(store);
        pool = Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "backend-http");
            t.setDaemon(true);
            return t;
        });
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", API_PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        apiServer = https;
        apiServer.createContext("/", this::serveApi);
        apiServer.setExecutor(pool);
        apiServer.start();
        try {
            staticServer = HttpServer.create(new InetSocketAddress("127.0.0.1", STATIC_PORT), 0);
            staticServer.createContext("/", this::serveStatic);
            staticServer.setExecutor(pool);
            staticServer.start();
        } catch (IOException | SecurityException e) {
            staticServer = null;
            log("port " + STATIC_PORT + " not available (" + e.getMessage() + "); /Images and /public are served on " + API_PORT + " only");
        }
    }

    /** The TLS context of the key in backend.keystore. */
    private static SSLContext tls() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(new File(System.getProperty("backend.keystore", "target/stub-tls.p12")).toPath())) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    public void stop() {
        apiServer.stop(0);
        if (staticServer != null) staticServer.stop(0);
        pool.shutdownNow();
    }

    /** The push token last registered for a device (updateFcmId, or logIn with fcmId and deviceId); null if none. */
    public String fcmToken(String deviceId) {
        synchronized (api) { return store.fcmTokens.get(deviceId); }
    }

    /** The OTP last sent to a mobile number by sendOTP or resendOTP; null if none. */
    public Integer lastOtp(String mobileNumber) {
        synchronized (api) { return store.otps.get(mobileNumber); }
    }

    public static void main(String[] args) throws InterruptedException {
        System.setProperty("backend.log", System.getProperty("backend.log", "true"));
        Backend backend = start();
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        log("listening on https://127.0.0.1:" + API_PORT + (backend.staticServer != null ? " and :" + STATIC_PORT : ""));
        new CountDownLatch(1).await();
    }

    static void log(String message) {
        if (Boolean.getBoolean("backend.log")) System.out.println("[backend] " + message);
    }

    // ---- requests ----------------------------------------------------------------------------------------------

    /** One request: path segments, the router's arguments, params (query + form or JSON scalars), the JSON body. */
    static final class Req {
        final String method;
        final List<String> segments = new ArrayList<>(), args = new ArrayList<>();
        final Map<String, String> params = new LinkedHashMap<>();
        JSONObject json;
        String token;

        Req(HttpExchange ex) throws IOException, JSONException {
            method = ex.getRequestMethod();
            for (String part : ex.getRequestURI().getRawPath().split("/"))
                if (!part.isEmpty()) segments.add(URLDecoder.decode(part.replace("+", "%2B"), "UTF-8"));
            if (ex.getRequestURI().getRawQuery() != null) form(ex.getRequestURI().getRawQuery());
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
            if (body.startsWith("{")) {
                json = new JSONObject(body);
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String k = it.next();
                    if (!json.isNull(k)) params.put(k, String.valueOf(json.get(k)));
                }
            } else if (!body.isEmpty()) form(body);
            String t = ex.getRequestHeaders().getFirst("TOKEN");
            if (t == null) t = ex.getRequestHeaders().getFirst("Authorization");
            token = t == null ? "" : t.replaceFirst("^Bearer ", "");
        }

        private void form(String encoded) throws IOException {
            for (String pair : encoded.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        String arg(int i) { return i < args.size() ? args.get(i) : ""; }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private void serveApi(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        if (path.startsWith("/Images/") || path.startsWith("/public/")) {
            serveStatic(ex);
            return;
        }
        int status = 200;
        String text;
        try {
            Req r = new Req(ex);
            JSONObject out;
            synchronized (api) { out = api.handle(r); }
            if (out == null) {
                status = 404;
                out = Api.fail(r, 1, "No such endpoint: " + path);
            }
            text = out.toString();
            Map<String, String> shown = new LinkedHashMap<>(r.params);
            shown.replaceAll((k, v) -> k.toLowerCase().contains("password") ? "***" : v);
            log(ex.getRequestMethod() + " " + path + " " + shown + " -> " + out.opt("RESULT_CODE"));
        } catch (Exception e) {
            status = 500;
            text = "{\"RESULT_CODE\":1,\"MESSAGE\":" + JSONObject.quote(String.valueOf(e)) + "}";
            log(ex.getRequestMethod() + " " + path + " failed: " + e);
        }
        send(ex, status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    // ---- images and web pages ----------------------------------------------------------------------------------

    /** A file under stubs/www (property backend.www) when present, else a placeholder PNG or HTML page. */
    private void serveStatic(HttpExchange ex) throws IOException {
        String path = URLDecoder.decode(ex.getRequestURI().getRawPath().replace("+", "%2B"), "UTF-8");
        File file = new File(System.getProperty("backend.www", "stubs/www"), path);
        if (path.contains("..")) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else if (file.isFile()) {
            String type = Files.probeContentType(file.toPath());
            send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
        } else if (path.startsWith("/Images/")) {
            send(ex, 200, "image/png", placeholderPng(96, 64, path.hashCode()));
        } else if (path.startsWith("/public/")) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            String title = name.startsWith("terms") ? "Terms and Conditions" : name.startsWith("privacy") ? "Privacy Policy" : name;
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                    + "</h1><p>This page stands in for the published " + title + " of the app.</p></body></html>";
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A small solid-colour RGB PNG (colour from the seed, lighter diagonal band), written without AWT. */
    static byte[] placeholderPng(int w, int h, int seed) throws IOException {
        int r = 90 + (seed & 0x7f), g = 90 + ((seed >> 8) & 0x7f), b = 90 + ((seed >> 16) & 0x7f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    boolean band = Math.abs(x - y - (w - h) / 2) < 6;
                    z.write(band ? 255 : r); z.write(band ? 255 : g); z.write(band ? 255 : b);
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(header);
        hd.writeInt(w); hd.writeInt(h); hd.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (!head) os.write(body);
        }
    }
}
