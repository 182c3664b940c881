// Stand-in for the shop's API server, written for local runs and tests; it is not the real service.
package stubs;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves a small HTTP API on the loopback address: GET requests under /images return files from an
 * images folder beside the data file, other requests outside /api get a fixed HTML page for GET
 * and not-found otherwise, and /api requests go through api. The splash and version routes accept
 * only a hashKey equal to the SHA-256 hex of timeKey plus the secret, and they re-read the JSON
 * data file on each call. The remaining routes take fcmTokenCont from the query, or from a POST
 * body that is parsed as JSON when it starts with "{" and as a form otherwise, and check its
 * signature the same way. Each token then gets an in-memory record whose fields start as "N" or
 * empty. Replies from reply always use HTTP 200 and carry the real status inside the JSON, while
 * notFound uses HTTP 404. Until start is called, getPort returns the port given to the
 * constructor.
 */
public final class ShopApiServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Set<String> TOKEN_ROUTES = Set.of("POST /api/push/token", "GET /api/push/setting",
            "GET /api/device", "POST /api/device", "POST /api/app/version", "POST /api/push/permission",
            "POST /api/push/marketing", "POST /api/bio/setting", "POST /api/bio/use", "POST /api/bio/login");

    private final int port;
    private final Path dataFile;
    private final String secret;
    private final Map<String, Map<String, String>> records = new ConcurrentHashMap<>();
    private HttpServer server;

    public ShopApiServer(int port, Path dataFile, String secret) {
        this.port = port; this.dataFile = dataFile; this.secret = secret;
    }

    public synchronized void start() {
        try { server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0); }
        catch (IOException e) { throw new UncheckedIOException(e); }
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** The bound port (useful when constructed with port 0). */
    public synchronized int getPort() { return server != null ? server.getAddress().getPort() : port; }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = args.length > 1 ? Paths.get(args[1]) : Paths.get("stubs/data/shop.json");
        if (args.length <= 1 && !Files.exists(data)) data = Paths.get("data/shop.json");
        ShopApiServer s = new ShopApiServer(port, data.toAbsolutePath(), args.length > 2 ? args[2] : "local-secret");
        s.start();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Shop API stand-in listening on http://127.0.0.1:" + s.getPort() + "/ (data " + s.dataFile + ")");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            if (under(path, "/images")) {
                String name = path.substring(path.indexOf('/', 1) + 1);
                boolean bad = !method.equals("GET") || !name.matches("[^/\\\\\\x00]+") || name.contains("..");
                Path file = bad ? null : dataFile.getParent().resolve("images").resolve(name);
                if (file == null || !Files.isRegularFile(file)) notFound(ex);
                else send(ex, 200, "image/png", Files.readAllBytes(file));
            } else if (!under(path, "/api")) {
                if (method.equals("GET")) send(ex, 200, "text/html;charset=UTF-8",
                        "<html><body>Shop home</body></html>".getBytes(StandardCharsets.UTF_8));
                else notFound(ex);
            } else {
                api(ex, method + " " + path);
            }
        }
    }

    private void api(HttpExchange ex, String route) throws IOException {
        Map<String, String> f = form(ex.getRequestURI().getRawQuery());
        if (route.equals("GET /api/splash") || route.equals("GET /api/version")) {
            boolean version = route.endsWith("version");
            if (version && f.getOrDefault("appKey", "").isEmpty()) { reply(ex, 400, "missing appKey", null); return; }
            if (!signed(f.getOrDefault("timeKey", ""), f.get("hashKey"))) { reply(ex, 401, "invalid signature", null); return; }
            JsonObject data;
            try { data = JsonParser.parseString(Files.readString(dataFile, StandardCharsets.UTF_8)).getAsJsonObject(); } // re-read every time
            catch (IOException | RuntimeException e) { reply(ex, 500, "cannot read data file: " + e, null); return; }
            if (version) {
                Map<String, String> v = data.get("version") instanceof JsonObject o ? strings(o) : Map.of();
                reply(ex, 200, "ok", obj("forceUpdate", v.getOrDefault("forceUpdate", "N"),
                        "versionName", v.getOrDefault("versionName", "")));
                return;
            }
            String host = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Host"), "127.0.0.1:" + getPort());
            List<Object> out = new ArrayList<>();
            if (data.get("splash") instanceof JsonArray list)
                for (JsonElement o : list) {
                    String image = o.isJsonObject() ? strings(o).get("image") : null;
                    if (image != null) out.add(obj("imageUrl", "http://" + host + "/images/" + image));
                }
            reply(ex, 200, "ok", out);
            return;
        }
        if (!TOKEN_ROUTES.contains(route)) { notFound(ex); return; }
        String token = f.get("fcmTokenCont");
        if (route.startsWith("POST")) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            boolean json = body.startsWith("{"); // JSON whatever the Content-Type says, else a form
            try { f = json ? strings(JsonParser.parseString(body)) : form(body); }
            catch (RuntimeException e) { reply(ex, 400, "invalid body", null); return; }
            token = f.get("fcmTokenCont");
            if (json && token != null) token = decode(token); // JSON bodies carry the token URLEncoder-encoded
        }
        token = token == null ? "" : token;
        if (!signed(token, f.get("signature"))) { reply(ex, 401, "invalid signature", null); return; }
        if (token.isEmpty()) { reply(ex, 400, "missing fcmTokenCont", null); return; }
        Map<String, String> r = records.computeIfAbsent(token, k -> new ConcurrentHashMap<>(obj("pushRecvYn", "N", "nightPushRecvYn", "N",
                "mbrPushRecvYn", "N", "bioUseYn", "N", "appVerCont", "", "appOsCode", "", "dvceTokenCont", "")));
        List<String> stored = switch (route) {
            case "POST /api/device" -> List.of("appVerCont", "appOsCode", "dvceTokenCont");
            case "POST /api/app/version" -> List.of("appVerCont", "appOsCode");
            case "POST /api/push/permission" -> List.of("pushRecvYn", "nightPushRecvYn");
            case "POST /api/push/marketing" -> List.of("mbrPushRecvYn");
            case "POST /api/bio/setting", "POST /api/bio/use" -> List.of("bioUseYn");
            default -> List.of();
        };
        for (String field : stored) if (f.get(field) != null) r.put(field, f.get(field));
        switch (route) {
            case "POST /api/push/token" -> reply(ex, 200, "token registered", null);
            case "GET /api/push/setting" -> reply(ex, 200, "ok", obj("PUSH_RECV_YN", r.get("pushRecvYn"),
                    "NIGHT_PUSH_RECV_YN", r.get("nightPushRecvYn"), "MBR_PUSH_RECV_YN", r.get("mbrPushRecvYn")));
            case "GET /api/device" -> reply(ex, 200, "ok", obj("BIO_USE_YN", r.get("bioUseYn"),
                    "PUSH_RECV_YN", r.get("pushRecvYn"), "APP_VER_CONT", r.get("appVerCont")));
            case "POST /api/bio/login" -> {
                boolean on = "Y".equals(r.get("bioUseYn"));
                reply(ex, on ? 200 : 404, on ? "bio login ok" : "bio login not found", null);
            }
            default -> reply(ex, 200, "saved", null);
        }
    }

    /** An ordered map from alternating keys and values. */
    private static Map<String, String> obj(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put(kv[k], kv[k + 1]);
        return m;
    }

    /** A JSON object's non-null members, each as its text. */
    private static Map<String, String> strings(JsonElement json) {
        Map<String, String> m = new HashMap<>();
        json.getAsJsonObject().entrySet().forEach(e -> { JsonElement v = e.getValue();
            if (!v.isJsonNull()) m.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString()); });
        return m;
    }

    private static boolean under(String path, String prefix) { return path.equals(prefix) || path.startsWith(prefix + "/"); }

    private boolean signed(String text, String signature) {
        return signature != null && sha256Hex(text + secret).equalsIgnoreCase(signature.trim());
    }

    /** Lowercase hex SHA-256 of the UTF-8 bytes of {@code text}. */
    public static String sha256Hex(String text) {
        try { return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))); }
        catch (NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); }
        catch (IllegalArgumentException e) { return s; } // not valid URL encoding: take it as it is
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null && !raw.isEmpty())
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) m.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        return m;
    }

    private static void reply(HttpExchange ex, int status, String message, Object data) throws IOException {
        String json = "{\"status\":" + status + ",\"message\":" + GSON.toJson(message) + (data == null ? "" : ",\"data\":" + GSON.toJson(data)) + "}";
        send(ex, 200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "application/json;charset=UTF-8", "{\"status\":404,\"message\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }
}
