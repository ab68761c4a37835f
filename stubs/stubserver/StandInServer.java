// Stand-in for the app's backend and AMap's bus line service, run on loopback for tests and local runs.
// Serves the Retrofit backend under /v1/ and, used as the JVM's HTTP proxy, the absolute addresses
// /api/v1/app/... and /v3/bus/lineid. Routing is by path only, never by host. State lives in memory.
// As the JVM's https proxy it tunnels each CONNECT into an HTTPS server on loopback whose key, made once
// per JVM with keytool, is for cityapp.example; the client trusts it through javax.net.ssl.trustStore.
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private final String version;
    private final JsonObject versionInfo;
    private final JsonArray toilets;
    private final Map<String, JsonObject> busLines = new HashMap<>();
    private final Map<String, JsonObject> accounts = new ConcurrentHashMap<>(); // loginName -> account
    private final Map<String, String> pendingCodes = new ConcurrentHashMap<>(); // mobile -> unused code
    private final Map<String, String> lastCodes = new ConcurrentHashMap<>();    // mobile -> last code made
    private final Map<String, String> tickets = new ConcurrentHashMap<>();      // ticket -> loginName
    private final AtomicInteger nextId = new AtomicInteger(1000);
    public static final String STORE_PASSWORD = "standin";
    private static Path keyStore;
    private HttpServer server;
    private HttpsServer tlsServer;
    private ServerSocket tunnel;
    private ExecutorService executor;
    private final ExecutorService tunnels = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin-tunnel");
        t.setDaemon(true);
        return t;
    });

    private StandInServer(Path dataDir, String version) throws IOException {
        this.version = version;
        this.versionInfo = read(dataDir.resolve("version.json"), JsonObject.class);
        this.toilets = read(dataDir.resolve("toilets.json"), JsonArray.class);
        for (JsonElement e : read(dataDir.resolve("users.json"), JsonArray.class)) {
            JsonObject user = e.getAsJsonObject();
            accounts.put(str(user, "loginName", ""), user);
        }
        for (JsonElement e : read(dataDir.resolve("buslines.json"), JsonArray.class)) {
            JsonObject line = e.getAsJsonObject();
            busLines.put(str(line, "id", ""), line);
        }
    }

    public static StandInServer start(int port, String version) throws IOException {
        Path dataDir = Paths.get(System.getProperty("standin.data", "stubs/stubserver/data"));
        StandInServer s = new StandInServer(dataDir, version);
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.executor = Executors.newFixedThreadPool(4);
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::handle);
        s.server.start();
        s.startTls();
        return s;
    }

    public int port() { return server.getAddress().getPort(); }

    /** The port to give the app as https.proxyPort. */
    public int tlsProxyPort() { return tunnel.getLocalPort(); }

    public void stop() {
        server.stop(0);
        tlsServer.stop(0);
        try { tunnel.close(); } catch (IOException ignored) { }
        executor.shutdownNow();
        tunnels.shutdownNow();
    }

    /** The PKCS12 store (password STORE_PASSWORD) with the HTTPS key; the app's JVM trusts it as its trust store. */
    public static synchronized Path keyStore() throws IOException {
        if (keyStore != null) return keyStore;
        Path dir = Files.createTempDirectory("standin");
        Path file = dir.resolve("standin.p12");
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=cityapp.example", "-ext", "SAN=dns:cityapp.example", "-validity", "30",
                "-storetype", "PKCS12", "-keystore", file.toString(), "-storepass", STORE_PASSWORD)
                .redirectErrorStream(true).start();
        String out = readBody(p.getInputStream());
        try {
            if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        file.toFile().deleteOnExit();
        dir.toFile().deleteOnExit();
        return keyStore = file;
    }

    private void startTls() throws IOException {
        try (InputStream in = Files.newInputStream(keyStore())) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, STORE_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, STORE_PASSWORD.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            tlsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            tlsServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
        tlsServer.setExecutor(executor);
        tlsServer.createContext("/", this::handle);
        tlsServer.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        tunnels.execute(() -> {
            try {
                while (true) {
                    Socket client = tunnel.accept();
                    tunnels.execute(() -> tunnel(client));
                }
            } catch (IOException closed) {
                // stop() closed the socket
            }
        });
    }

    /** Answers one CONNECT, whatever its host, then relays the bytes both ways to the HTTPS server. */
    private void tunnel(Socket client) {
        try (Socket c = client; Socket tls = new Socket(InetAddress.getLoopbackAddress(), tlsServer.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            for (int seen = 0, b; seen < 4 && (b = in.read()) >= 0; ) { // the request's head ends with an empty line
                seen = b == "\r\n\r\n".charAt(seen) ? seen + 1 : b == '\r' ? 1 : 0;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            tunnels.execute(() -> pipe(tls, c));
            pipe(c, tls);
        } catch (IOException ignored) {
            // either side went away
        }
    }

    private static void pipe(Socket from, Socket to) {
        byte[] chunk = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(chunk)) > 0; ) out.write(chunk, 0, n);
            to.shutdownOutput();
        } catch (IOException ignored) {
            // either side went away
        }
    }

    /** The code last made for that mobile (what the SMS would carry), or null. */
    public String lastCode(String mobile) { return lastCodes.get(mobile); }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StandInServer s = start(port, System.getProperty("standin.version", "1.0"));
        System.out.println("Stand-in server on 127.0.0.1:" + s.port() + " (version " + s.version + "). Give the app:");
        System.out.println("-Dcityservice.baseUrl=http://127.0.0.1:" + s.port() + "/v1/ -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port()
                + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + s.tlsProxyPort() + " -Djavax.net.ssl.trustStore=" + keyStore()
                + " -Djavax.net.ssl.trustStorePassword=" + STORE_PASSWORD + " -Djavax.net.ssl.trustStoreType=PKCS12");
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = ex.getRequestURI().getPath(); // same for "/x" and "http://host/x" request targets
            String body = readBody(ex.getRequestBody());
            if (method.equals("POST") && path.startsWith("/v1/user/valid/mobile/")) {
                sendCode(ex, path.substring("/v1/user/valid/mobile/".length()));
            } else if (method.equals("POST") && path.equals("/v1/user/mobilelogin")) {
                mobileLogin(ex, GSON.fromJson(body, JsonObject.class));
            } else if (method.equals("POST") && path.equals("/v1/user/login")) {
                login(ex, GSON.fromJson(body, JsonObject.class));
            } else if (method.equals("GET") && path.matches("/v1/user/[^/]+")) {
                userInfo(ex, path.substring("/v1/user/".length()));
            } else if (method.equals("GET") && path.equals("/api/v1/app/version")) {
                ok(ex, obj("version", version, "description", str(versionInfo, "description", "优化了地图与登录体验")));
            } else if (method.equals("GET") && path.equals("/api/v1/app/toilet/list")) {
                ok(ex, toilets);
            } else if (path.equals("/v3/bus/lineid")) {
                Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
                form.putAll(parseForm(body));
                busLine(ex, form.get("id"));
            } else {
                reply(ex, 404, result("fail", "接口不存在", null));
            }
        } catch (JsonParseException | IllegalStateException e) {
            fail(ex, "请求格式错误");
        } catch (RuntimeException e) {
            reply(ex, 500, result("fail", "服务器错误: " + e, null));
        } finally {
            ex.close();
        }
    }

    // ---- backend ----

    private void sendCode(HttpExchange ex, String mobile) throws IOException {
        if (!mobile.matches("1\\d{10}")) { fail(ex, "手机号码格式不正确"); return; }
        String code = String.format("%06d", random.nextInt(1_000_000));
        pendingCodes.put(mobile, code);
        lastCodes.put(mobile, code);
        System.out.println("SMS code for " + mobile + ": " + code);
        ok(ex, GSON.toJsonTree("验证码已发送"));
    }

    private void mobileLogin(HttpExchange ex, JsonObject req) throws IOException {
        if (req == null) { fail(ex, "请求格式错误"); return; }
        String mobile = str(req, "mobile", ""), password = str(req, "password", "");
        String loginName = str(req, "loginName", "").isEmpty() ? mobile : str(req, "loginName", "");
        String code = pendingCodes.get(mobile);
        if (code == null || !code.equals(str(req, "validCode", ""))) { fail(ex, "验证码错误"); return; }
        if (password.isEmpty()) { fail(ex, "密码不能为空"); return; }
        pendingCodes.remove(mobile, code); // a code serves one login
        boolean created;
        synchronized (accounts) {
            JsonObject account = accounts.get(loginName);
            created = account == null;
            if (created) {
                account = obj("id", String.valueOf(nextId.incrementAndGet()), "loginName", loginName);
                accounts.put(loginName, account);
            }
            account.addProperty("password", password);
            account.addProperty("mobile", mobile);
        }
        ok(ex, session(loginName, created));
    }

    private void login(HttpExchange ex, JsonObject req) throws IOException {
        if (req == null) { fail(ex, "请求格式错误"); return; }
        String name = str(req, "username", ""), password = str(req, "password", "");
        for (JsonObject a : accounts.values()) {
            boolean nameMatches = name.equals(str(a, "loginName", "")) || name.equals(str(a, "mobile", ""));
            if (!name.isEmpty() && nameMatches && password.equals(str(a, "password", ""))) {
                ok(ex, session(str(a, "loginName", ""), false));
                return;
            }
        }
        fail(ex, "用户名或密码错误");
    }

    private JsonObject session(String loginName, boolean newUser) {
        String ticket = UUID.randomUUID().toString();
        tickets.put(ticket, loginName);
        return obj("ticket", ticket, "token", UUID.randomUUID().toString().replace("-", ""), "newUser", newUser);
    }

    private void userInfo(HttpExchange ex, String ticket) throws IOException {
        String loginName = tickets.get(ticket);
        if (loginName == null) { fail(ex, "登录已失效"); return; }
        JsonObject a = accounts.get(loginName);
        if (a == null) { fail(ex, "用户不存在"); return; }
        ok(ex, obj("id", str(a, "id", ""), "nick", str(a, "nick", loginName), "loginName", loginName,
                "mobile", str(a, "mobile", ""), "mail", str(a, "mail", ""), "note", str(a, "note", "")));
    }

    // ---- AMap bus line ----

    private void busLine(HttpExchange ex, String id) throws IOException {
        JsonObject line = id == null ? null : busLines.get(id.trim());
        JsonArray lines = new JsonArray();
        if (line != null) lines.add(buildLine(line));
        reply(ex, 200, obj("status", "1", "info", "OK", "infocode", "10000", "count", String.valueOf(lines.size()), "buslines", lines));
    }

    private static JsonObject buildLine(JsonObject src) {
        JsonArray stops = src.getAsJsonArray("stops"), busstops = new JsonArray();
        StringBuilder polyline = new StringBuilder();
        double minLng = 180, minLat = 90, maxLng = -180, maxLat = -90, km = 0, prevLng = 0, prevLat = 0;
        for (int i = 0; i < stops.size(); i++) {
            JsonObject s = stops.get(i).getAsJsonObject();
            double lng = s.get("lng").getAsDouble(), lat = s.get("lat").getAsDouble();
            String name = str(s, "name", ""), loc = coord(lng, lat);
            // This stub's polyline only joins the stop coordinates in order. The service's
            // polyline traces the route between stops.
            polyline.append(i == 0 ? "" : ";").append(loc);
            minLng = Math.min(minLng, lng); minLat = Math.min(minLat, lat);
            maxLng = Math.max(maxLng, lng); maxLat = Math.max(maxLat, lat);
            // This stub's line length is the sum of great-circle legs between consecutive stops,
            // which never exceeds the length along roads that the service reports for a line.
            if (i > 0) km += distanceKm(prevLng, prevLat, lng, lat);
            prevLng = lng; prevLat = lat;
            String stopId = String.format("BV%08d", (name.hashCode() & 0x7fffffff) % 100_000_000); // same name, same id
            busstops.add(obj("id", stopId, "location", loc, "name", name, "sequence", String.valueOf(i + 1)));
        }
        String name = str(src, "name", ""), first = str(stops.get(0).getAsJsonObject(), "name", "");
        String last = str(stops.get(stops.size() - 1).getAsJsonObject(), "name", "");
        String[] ends = name.replaceAll(".*\\((.*)\\).*", "$1").split("--");
        if (ends.length == 2 && ends[0].equals(ends[1])) { // ring line: runs back to where it started
            JsonObject s = stops.get(0).getAsJsonObject();
            polyline.append(';').append(coord(s.get("lng").getAsDouble(), s.get("lat").getAsDouble()));
            km += distanceKm(prevLng, prevLat, s.get("lng").getAsDouble(), s.get("lat").getAsDouble());
            last = first;
        }
        // This stub fixes the type, city code, company and both prices for every line. The service
        // returns each line's own values. Times fall back to 0600 and 2200 when the data file
        // gives none.
        return obj("id", str(src, "id", ""), "type", "普通公交", "name", name, "polyline", polyline.toString(),
                "citycode", "022", "start_stop", first, "end_stop", last,
                "start_time", str(src, "start_time", "0600"), "end_time", str(src, "end_time", "2200"),
                "company", "生态城公交", "distance", String.format(Locale.ROOT, "%.1f", km),
                "basic_price", "1.0", "total_price", "2.0",
                "bounds", coord(minLng, minLat) + ";" + coord(maxLng, maxLat), "busstops", busstops);
    }

    private static String coord(double lng, double lat) {
        return String.format(Locale.ROOT, "%.6f,%.6f", lng, lat);
    }

    private static double distanceKm(double lng1, double lat1, double lng2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    // ---- helpers ----

    private static Map<String, String> parseForm(String s) {
        Map<String, String> form = new HashMap<>();
        if (s == null || s.isEmpty()) return form;
        try {
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return form;
    }

    private static String str(JsonObject o, String key, String dflt) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? dflt : e.getAsString();
    }

    private static JsonObject result(String result, String message, JsonElement data) {
        return obj("result", result, "message", message, "data", data == null ? JsonNull.INSTANCE : data);
    }

    /** Builds a JSON object from key, value pairs (values: String, Boolean or JsonElement). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static void ok(HttpExchange ex, JsonElement data) throws IOException { reply(ex, 200, result("ok", "成功", data)); }

    private static void fail(HttpExchange ex, String message) throws IOException { reply(ex, 200, result("fail", message, null)); }

    private static void reply(HttpExchange ex, int status, JsonElement json) throws IOException {
        byte[] bytes = GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static <T> T read(Path file, Class<T> type) throws IOException {
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) { return GSON.fromJson(r, type); }
    }
}
