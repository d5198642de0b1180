package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the vendor's servers (token, login, CRM, product licence, batch id, FFA/CMA/CNDP
 * analysis, score upload, image and mask files), answering as the app's code reads them. Plain HTTP
 * on 127.0.0.1 and HTTPS on 127.0.0.2 (ports 8080, 8090, 3020-3023, 3333 each), for the hosts that
 * stubs/server/hosts puts there. State lives in memory. The product-licence server always refuses.
 */
public final class CloudServer {
    static final int[] HTTP_PORTS = {8080, 8090, 3020, 3021, 3022, 3023, 3333};

    final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** Login accounts by lowercased email: id, password, session token. */
    final Map<String, Map<String, Object>> accounts = new ConcurrentHashMap<>();
    /** CRM customers by customer_id. */
    public final Map<Integer, Map<String, Object>> customers = new ConcurrentHashMap<>();
    /** Score uploads by analysis_id: the fields sent so far (an update or a save adds to the record), with the last path. */
    public final Map<Integer, Map<String, Object>> uploads = new ConcurrentHashMap<>();
    /** Every analysis request the server answered (path and fields). */
    public final List<Map<String, String>> analyses = new ArrayList<>();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1000);
    private final List<HttpServer> servers = new ArrayList<>();
    private final Gson gson = new Gson();

    void start() throws Exception {
        HttpsConfigurator tls = new HttpsConfigurator(sslContext());
        for (int port : HTTP_PORTS) {
            servers.add(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.2", port), 0);
            https.setHttpsConfigurator(tls);
            servers.add(https);
        }
        for (HttpServer server : servers) {
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
    }

    void stop() {
        for (HttpServer server : servers) server.stop(0);
        servers.clear();
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        char[] password = "stand-in".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/stubs/keystore.p12"))) { store.load(in, password); }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Request req = new Request(ex);
            if (path.startsWith("/files/")) {
                byte[] data = files.get(path.substring(7));
                if (data == null) send(ex, 404, "not found".getBytes(), "text/plain");
                else send(ex, 200, data, path.endsWith(".txt") ? "text/plain" : "image/jpeg");
                return;
            }
            Object reply = route(path, req, ex);
            if (reply instanceof Reply) {
                Reply r = (Reply) reply;
                send(ex, r.code, gson.toJson(r.body).getBytes(StandardCharsets.UTF_8), "application/json");
            } else {
                send(ex, 200, gson.toJson(reply).getBytes(StandardCharsets.UTF_8), "application/json");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private Object route(String path, Request req, HttpExchange ex) {
        int port = ex.getLocalAddress().getPort();
        if (path.equals("/auth/getToken")) return token(req);
        // The licence check gives a fixed refusal: every request gets 403, whatever it carries.
        if (path.equals("/product/info")) return new Reply(403, map("status", 403, "msg", "no licence for this product"));
        if (path.startsWith("/api/")) return login(path, req);
        if (path.startsWith("/customer/")) return crm(path, req);
        // A missing access_token header comes back as the string "null" through String.valueOf. No
        // issued UUID token equals that, so the request is refused here, with status 40014 inside
        // an HTTP 200 reply.
        if (!tokens.contains(req.header("access_token"))) return map("status", 40014, "function", name(path), "msg", "invalid access token", "error", "40014");
        if (path.equals("/analysis/requestBatchID")) return ok(map("batch_id", ids.incrementAndGet()));
        if (path.startsWith("/algorithm/")) return analysis(path, req, port);
        if (path.startsWith("/analysis/")) return upload(path, req);
        return new Reply(404, map("status", 404, "msg", "unknown path " + path));
    }

    private Object token(Request req) {
        // Any non-empty id and password earn a fresh token; neither is checked against an account.
        if (req.field("id").isEmpty() || req.field("password").isEmpty()) return map("status", 4001, "msg", "id and password required");
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return ok(map("access_token", token));
    }

    /** The login server: accounts kept in memory by email. */
    private Object login(String path, Request req) {
        String email = req.field("email");
        // Email addresses are matched regardless of letter case
        String key = email.toLowerCase(java.util.Locale.ROOT);
        Map<String, Object> account = accounts.get(key);
        switch (path) {
            case "/api/users":
                if (email.isEmpty() || req.field("password").isEmpty()) return new Reply(400, map("status", 1010));
                if (account != null) return new Reply(409, map("status", 12001));
                account = new ConcurrentHashMap<>(map("id", ids.incrementAndGet(), "email", email, "password", req.field("password"),
                        "language", req.field("language"), "os", req.field("os")));
                accounts.put(key, account);
                return session(account);
            case "/api/login":
                if (account == null || !account.get("password").equals(req.field("password"))) return new Reply(401, map("status", 4001));
                return session(account);
            case "/api/users/password":
                if (account == null) return new Reply(404, map("status", 4001));
                return map("status", 200, "msg", "a reset mail was sent to " + email);
            case "/api/users/password_change":
                for (Map<String, Object> a : accounts.values()) {
                    if (req.header("X-DRATAVO-TOKEN").equals(a.get("token"))) {
                        if (!a.get("password").equals(req.field("password"))) return new Reply(401, map("status", 2));
                        a.put("password", req.field("new_password"));
                        return map("status", 200);
                    }
                }
                return new Reply(401, map("status", 4010));
            default:
                return new Reply(404, map("status", 404));
        }
    }

    private Object session(Map<String, Object> account) {
        String token = UUID.randomUUID().toString();
        account.put("token", token);
        Map<String, Object> reply = new HashMap<>(account);
        reply.remove("password");
        return reply;
    }

    /** The CRM: customers kept in memory, by id. */
    private Object crm(String path, Request req) {
        if (!tokens.contains(req.header("access_token"))) return map("status", 40014, "msg", "invalid access token");
        String[] intFields = {"loginserver_id", "gender", "age", "skin_color_group_id", "ethnicity_id", "program_code_id", "license_version_id"};
        String[] textFields = {"customer_name", "surname", "phone", "email", "birth", "register_date", "address", "city", "state", "notes"};
        switch (path) {
            case "/customer/registerCustomerInfo": {
                Map<String, Object> c = new ConcurrentHashMap<>();
                int id = ids.incrementAndGet();
                c.put("customer_id", id);
                copy(req, c, intFields, textFields);
                customers.put(id, c);
                return ok(map("customer_id", id));
            }
            case "/customer/updateCustomerInfo": {
                Map<String, Object> c = customers.get(req.intField("customer_id"));
                if (c == null) return map("status", 404, "msg", "no such customer");
                Object loginId = c.get("loginserver_id"), registered = c.get("register_date");
                copy(req, c, intFields, textFields);
                c.put("loginserver_id", loginId);
                c.put("register_date", registered);
                return map("status", 200);
            }
            case "/customer/getCustomerInfo":
                for (Map<String, Object> c : customers.values()) {
                    if (java.util.Objects.equals(c.get("loginserver_id"), req.intField("loginserver_id"))) return ok(c);
                }
                return map("status", 404, "msg", "no such customer");
            default:
                return map("status", 404, "msg", "unknown path " + path);
        }
    }

    private static void copy(Request req, Map<String, Object> c, String[] ints, String[] texts) {
        for (String f : ints) if (req.has(f)) c.put(f, req.intField(f));
        for (String f : texts) if (req.has(f)) c.put(f, req.field(f));
    }

    /** FFA, CMA and CNDP analyses: scores, levels and masks computed from the uploaded picture. */
    private Object analysis(String path, Request req, int port) {
        synchronized (analyses) { analyses.add(req.fields); }
        byte[] image = req.files.getOrDefault("image", new byte[0]);
        if (path.equals("/algorithm/requestFFAUnifiedAnalysisMask")) {
            if (image.length == 0) return map("status", 1010, "msg", "image required", "log", "");
            Map<String, Object> data = new HashMap<>();
            String[] names = {"pores", "wrinkles", "spots", "darkcircles"};
            for (int i = 0; i < names.length; i++) {
                int algorithm = 21 + i, id = ids.incrementAndGet();
                files.put(id + ".txt", Images.mask(image, algorithm).getBytes(StandardCharsets.UTF_8));
                data.put(names[i], map("analysis_id", id, "algorithm_id", algorithm,
                        "mask", map("url", "https://ffa.skin-cloud.example:3020/files/" + id + ".txt"),
                        "values", map("score", Images.score(image, algorithm))));
            }
            return map("status", 200, "msg", "OK", "log", "", "body", map("analysis_data", data));
        }
        if (path.equals("/algorithm/requestCMASkinAnalysis") || path.equals("/algorithm/requestCNDPSkinAnalysis")) {
            boolean cma = path.contains("CMA");
            int algorithm = req.intField("algorithm_id"), id = ids.incrementAndGet();
            Map<String, Object> body = map("analysis_id", id, "algorithm_id", algorithm,
                    "capture_zone_code", req.intField("capture_zone_code"), "led_info", req.intField("led_info"));
            // Without an image, the score is the integer mean of three fields, held to 1..100. For
            // example, 30, 45 and 60 give 45, and all zero gives 1.
            int score = image.length > 0 ? Images.score(image, algorithm)
                    : Math.max(1, Math.min(100, (req.intField("scabs_value") + req.intField("redness_value") + req.intField("itching_value")) / 3));
            body.put("values", map("raw_value", score, "level", score));
            if (image.length > 0) {
                files.put(id + ".jpg", image);
                String url = "analysis.skincloud.example:" + port + "/files/" + id + ".jpg";
                body.put(cma ? "analyzed_image" : "outputFilePath", map("url", url));
            }
            return map("status", 200, "function", name(path), "msg", "OK", "body", body);
        }
        return new Reply(404, map("status", 404, "msg", "unknown path " + path));
    }

    /** Score uploads (add, update, save): kept by analysis id. */
    private Object upload(String path, Request req) {
        // Paths containing /add take a new id. The others must name an analysis_id above zero; an
        // unknown id starts a new record, and a missing or non-numeric one reads as 0 and is
        // refused.
        int id = path.contains("/add") ? ids.incrementAndGet() : req.intField("analysis_id");
        if (id <= 0) return map("status", 1010, "service", "analysis", "function", name(path), "msg", "analysis_id required");
        Map<String, Object> stored = uploads.computeIfAbsent(id, k -> new ConcurrentHashMap<>());
        stored.putAll(req.fields);
        stored.put("path", path);
        stored.put("batch_id", req.header("batch_id"));
        return map("status", 200, "service", "analysis", "function", name(path), "msg", "OK", "body", map("analysis_id", id));
    }

    private static String name(String path) { return path.substring(path.lastIndexOf('/') + 1); }

    private static Map<String, Object> ok(Object body) { return map("status", 200, "msg", "OK", "body", body); }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static final class Reply {
        final int code; final Object body;
        Reply(int code, Object body) { this.code = code; this.body = body; }
    }

    /** A request's headers, query, form, JSON or multipart fields, and uploaded files. */
    static final class Request {
        final Map<String, String> fields = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        private final HttpExchange ex;

        Request(HttpExchange ex) throws IOException {
            this.ex = ex;
            parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            else if (type.contains("json")) {
                JsonObject json = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                json.entrySet().forEach(e -> fields.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
            } else parseForm(new String(body, StandardCharsets.UTF_8));
        }

        String header(String name) { return String.valueOf(ex.getRequestHeaders().getFirst(name)); }
        boolean has(String name) { return fields.containsKey(name); }
        String field(String name) { return fields.getOrDefault(name, ""); }

        int intField(String name) {
            // The field is parsed as a double and then truncated, so "12.7" gives 12, while "" or
            // "abc" gives 0.
            try { return (int) Double.parseDouble(field(name)); } catch (NumberFormatException e) { return 0; }
        }

        private void parseForm(String s) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            byte[] marker = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, marker, 0);
            while (pos >= 0) {
                // Steps over the marker and the CRLF after it. A part's data ends two bytes before
                // the next marker, which drops the CRLF that precedes that marker.
                int start = pos + marker.length + 2;
                int next = indexOf(body, marker, start);
                if (next < 0 || start >= body.length) break;
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                data.write(body, headerEnd + 4, next - 2 - (headerEnd + 4));
                String name = attribute(headers, "name");
                if (headers.contains("filename=")) files.put(name, data.toByteArray());
                else fields.put(name, data.toString(StandardCharsets.UTF_8));
                pos = next;
            }
        }

        private static String attribute(String headers, String key) {
            int i = headers.indexOf(key + "=\"");
            return i < 0 ? "" : headers.substring(i + key.length() + 2, headers.indexOf('"', i + key.length() + 2));
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
                return i;
            }
            return -1;
        }
    }
}
