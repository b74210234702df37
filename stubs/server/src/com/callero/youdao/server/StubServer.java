// Stand-in for the app's own JSON backend (which cannot be had): core — routing, envelope, paging, tokens, bodies, uploads, state.
package com.callero.youdao.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small working replacement of the app's JSON API on 127.0.0.1. Operator data (places, grades,
 * institutions, videos, goods, banners, ticker, seeded articles, one demo account's web-made
 * records) comes from stub-data.json; everything else is made by the app's own requests and kept
 * in memory. The area classes (AccountApi, HomeApi, ShopApi, WalletApi, AddressApi, MessageApi)
 * register their endpoints through {@link #route}.
 */
public final class StubServer {

    /** Fixed page size for every paged list; {@code start} is a 1-based page number. */
    static final int PAGE_SIZE = 10;
    /** Lifetime of an access token, in seconds (sent as {@code expires}). */
    static final int TOKEN_SECONDS = 7200;
    /** Error code for a missing, unknown or expired access token. */
    static final int E_AUTH = 401;
    /** Error code for a refused request (bad or missing input, wrong code or password, ...). */
    static final int E_BAD = 400;
    /** Error code for an id that names nothing of this user. */
    static final int E_NOT_FOUND = 404;
    /** Error code for a duplicate (phone taken, already collected). */
    static final int E_CONFLICT = 409;

    static final String IMG_HOST = "http://img.server.example/";

    final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Map<String, Route> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private ExecutorService executor;

    // ------------------------------------------------------------------ state: operator data

    final List<Province> provinces = new ArrayList<>();
    final Map<String, List<Place>> cities = new HashMap<>();
    final Map<String, List<Place>> areas = new HashMap<>();
    final List<Grade> grades = new ArrayList<>();
    final List<School> schools = new ArrayList<>();
    final List<Video> videos = new ArrayList<>();
    final List<Goods> goods = new ArrayList<>();
    final List<Banner> banners = new ArrayList<>();
    final List<String> mallBanners = new ArrayList<>();
    final List<Broadcast> broadcast = new ArrayList<>();

    // ------------------------------------------------------------------ state: made by requests

    /** Forum articles: seeded ones plus the users' posts ({@code v1/add}). */
    final List<Article> articles = new ArrayList<>();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Token> tokens = new HashMap<>();
    /** Registration tokens issued by {@code v1/token}, consumed by a successful register. */
    final Set<String> registerTokens = new HashSet<>();
    /** The last verification code made for each phone. */
    final Map<String, String> codes = new HashMap<>();
    final Map<String, Upload> uploads = new LinkedHashMap<>();
    final List<Review> reviews = new ArrayList<>();
    final List<Complaint> complaints = new ArrayList<>();
    final List<Feedback> feedback = new ArrayList<>();
    private int seq = 10000;
    private int uploadSeq = 0;
    private int inviteSeq = 1000;

    private StubServer() {
        load();
        AccountApi.register(this);
        HomeApi.register(this);
        ShopApi.register(this);
        WalletApi.register(this);
        AddressApi.register(this);
        MessageApi.register(this);
    }

    // ------------------------------------------------------------------ public API

    /** Starts a server on 127.0.0.1:{@code port} (0 = a free port). */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.createContext("/", s::exchange);
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.executor);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The last verification code made for a phone (null if none); a hook for tests. */
    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    /** The bytes of an upload by its saveName (null if none); a hook for tests. */
    public synchronized byte[] uploaded(String saveName) {
        Upload u = uploads.get(saveName);
        return u == null ? null : u.bytes.clone();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = start(port);
        System.out.println("stub server: http://127.0.0.1:" + s.port() + "/");
    }

    // ------------------------------------------------------------------ routing and envelope

    interface Handler {
        Reply handle(Req req);
    }

    private static final class Route {
        final String method;
        final Handler handler;

        Route(String method, Handler handler) {
            this.method = method;
            this.handler = handler;
        }
    }

    /** Registers an endpoint; {@code path} is relative, e.g. "v1/getYu". */
    void route(String method, String path, Handler handler) {
        if (routes.put(path, new Route(method, handler)) != null) {
            throw new IllegalStateException("two handlers for " + path);
        }
    }

    void get(String path, Handler handler) {
        route("GET", path, handler);
    }

    void post(String path, Handler handler) {
        route("POST", path, handler);
    }

    /** One reply envelope: error, message, data, plus top-level extras (access_token, expires, code). */
    static final class Reply {
        final int error;
        final String message;
        final Object data;
        final Map<String, Object> extra = new LinkedHashMap<>();

        Reply(int error, String message, Object data) {
            this.error = error;
            this.message = message;
            this.data = data;
        }

        Reply with(String key, Object value) {
            extra.put(key, value);
            return this;
        }
    }

    /** Thrown by handlers and helpers to answer with a non-success envelope. */
    static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int error;

        Failure(int error, String message) {
            super(message, null, false, false);
            this.error = error;
        }
    }

    static Reply ok(Object data) {
        return new Reply(0, "成功", data);
    }

    static Reply ok(Object data, String message) {
        return new Reply(0, message, data);
    }

    /** A success with the code 200 (pasendCode, wangJiPay, updatePhone). */
    static Reply ok200(String message) {
        return new Reply(200, message, null);
    }

    static Failure fail(int error, String message) {
        return new Failure(error, message);
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            Route route = routes.get(path);
            if (route == null) {
                send(ex, 404, envelope(new Reply(404, "no such path: " + path, null)));
                return;
            }
            if (!route.method.equals(ex.getRequestMethod())) {
                ex.getResponseHeaders().set("Allow", route.method);
                send(ex, 405, envelope(new Reply(405, "use " + route.method, null)));
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            Reply reply;
            synchronized (this) {
                try {
                    Req req = new Req(path, ex.getRequestMethod(), parseQuery(ex.getRequestURI().getRawQuery()),
                            ex.getRequestHeaders().getFirst("Content-Type"), body);
                    reply = route.handler.handle(req);
                } catch (Failure f) {
                    reply = new Reply(f.error, f.getMessage(), null);
                }
            }
            if (Boolean.getBoolean("stub.server.log")) {
                System.out.println("stub server: " + ex.getRequestMethod() + " " + path + " -> " + reply.error
                        + " " + reply.message);
            }
            send(ex, 200, envelope(reply));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, envelope(new Reply(500, "server error: " + e, null)));
        } finally {
            ex.close();
        }
    }

    private String envelope(Reply r) {
        JsonObject o = new JsonObject();
        o.addProperty("error", r.error);
        o.addProperty("message", r.message);
        o.add("data", r.data == null ? JsonNull.INSTANCE : gson.toJsonTree(r.data));
        for (Map.Entry<String, Object> e : r.extra.entrySet()) {
            o.add(e.getKey(), gson.toJsonTree(e.getValue()));
        }
        return gson.toJson(o);
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    // ------------------------------------------------------------------ requests

    /** One request: its query, its JSON body (string values) or its multipart parts. */
    static final class Req {
        final String path;
        final String method;
        final Map<String, String> query;
        final JsonObject body;
        final List<Part> parts;

        Req(String path, String method, Map<String, String> query, String contentType, byte[] raw) {
            this.path = path;
            this.method = method;
            this.query = query;
            String type = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
            if (type.startsWith("multipart/")) {
                this.parts = parseMultipart(contentType, raw);
                this.body = new JsonObject();
            } else {
                this.parts = Collections.emptyList();
                this.body = parseJson(raw);
            }
        }

        private static JsonObject parseJson(byte[] raw) {
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) {
                return new JsonObject();
            }
            try {
                JsonElement e = JsonParser.parseString(text);
                if (e.isJsonObject()) {
                    return e.getAsJsonObject();
                }
            } catch (RuntimeException ignored) {
                // falls through to the failure below
            }
            throw fail(E_BAD, "请求格式错误");
        }

        /**
         * A body value as the app sent it (numbers as their text); null when missing, JSON null or
         * the literal text "null".
         */
        String str(String key) {
            JsonElement e = body.get(key);
            if (e == null || e.isJsonNull()) {
                return null;
            }
            String s = e.isJsonPrimitive() ? e.getAsString() : e.toString();
            return "null".equals(s) ? null : s;
        }

        /** A body value trimmed; "" when absent. */
        String text(String key) {
            String s = str(key);
            return s == null ? "" : s.trim();
        }

        /** A body value that must be present and non-blank, else a failure with {@code message}. */
        String need(String key, String message) {
            String s = text(key);
            if (s.isEmpty()) {
                throw fail(E_BAD, message);
            }
            return s;
        }

        String query(String key) {
            String s = query.get(key);
            return s == null || "null".equals(s) ? null : s;
        }

        /** The 1-based page number from {@code start}; missing, unreadable or below 1 reads as 1. */
        int page() {
            try {
                return Math.max(1, Integer.parseInt(text("start")));
            } catch (NumberFormatException e) {
                return 1;
            }
        }
    }

    /** One multipart part. */
    static final class Part {
        String name;
        String filename;
        String contentType;
        byte[] bytes;
    }

    private static List<Part> parseMultipart(String contentType, byte[] raw) {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = unquote(p.substring("boundary=".length()));
            }
        }
        if (boundary == null) {
            throw fail(E_BAD, "请求格式错误");
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int pos = indexOf(raw, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') {
                break; // closing delimiter
            }
            start = skipCrlf(raw, start);
            int next = indexOf(raw, delim, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && raw[end - 2] == '\r' && raw[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && raw[end - 1] == '\n') {
                end -= 1;
            }
            byte[] sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int headEnd = indexOf(raw, sep, start);
            int bodyStart = headEnd + 4;
            if (headEnd < 0 || headEnd > end) {
                headEnd = indexOf(raw, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                bodyStart = headEnd + 2;
            }
            if (headEnd >= 0 && headEnd <= end) {
                Part part = new Part();
                String head = new String(raw, start, headEnd - start, StandardCharsets.UTF_8);
                for (String line : head.split("\r?\n")) {
                    int colon = line.indexOf(':');
                    if (colon < 0) {
                        continue;
                    }
                    String name = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
                    String value = line.substring(colon + 1).trim();
                    if (name.equals("content-disposition")) {
                        part.name = dispositionParam(value, "name");
                        part.filename = dispositionParam(value, "filename");
                    } else if (name.equals("content-type")) {
                        part.contentType = value;
                    }
                }
                int len = Math.max(0, end - bodyStart);
                part.bytes = new byte[len];
                System.arraycopy(raw, bodyStart, part.bytes, 0, len);
                parts.add(part);
            }
            pos = next;
        }
        return parts;
    }

    private static String dispositionParam(String header, String key) {
        // the value may itself hold ';' inside quotes, so scan rather than split
        int i = 0;
        while (i < header.length()) {
            int semi = header.indexOf(';', i);
            if (semi < 0) {
                return null;
            }
            i = semi + 1;
            while (i < header.length() && header.charAt(i) == ' ') {
                i++;
            }
            int eq = header.indexOf('=', i);
            if (eq < 0) {
                return null;
            }
            String k = header.substring(i, eq).trim();
            String v;
            int after;
            if (eq + 1 < header.length() && header.charAt(eq + 1) == '"') {
                int close = header.indexOf('"', eq + 2);
                if (close < 0) {
                    close = header.length();
                }
                v = header.substring(eq + 2, close);
                after = close + 1;
            } else {
                int stop = header.indexOf(';', eq);
                if (stop < 0) {
                    stop = header.length();
                }
                v = header.substring(eq + 1, stop).trim();
                after = stop;
            }
            if (k.equalsIgnoreCase(key)) {
                return v;
            }
            i = after;
        }
        return null;
    }

    private static String unquote(String s) {
        s = s.trim();
        return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }

    private static int skipCrlf(byte[] raw, int i) {
        if (i < raw.length && raw[i] == '\r') {
            i++;
        }
        if (i < raw.length && raw[i] == '\n') {
            i++;
        }
        return i;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Stores every file part of an upload request; returns the new saveNames in order. */
    List<String> storeUploads(Req req) {
        List<String> names = new ArrayList<>();
        for (Part p : req.parts) {
            if (p.filename == null || p.name == null || !p.name.startsWith("files")) {
                continue;
            }
            String ext = "png";
            int dot = p.filename.lastIndexOf('.');
            if (dot >= 0 && dot < p.filename.length() - 1) {
                ext = p.filename.substring(dot + 1).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
                if (ext.isEmpty()) {
                    ext = "png";
                }
            }
            Upload u = new Upload();
            u.saveName = "u" + (++uploadSeq) + "." + ext;
            u.filename = p.filename;
            u.contentType = p.contentType;
            u.bytes = p.bytes;
            u.create_time = now();
            uploads.put(u.saveName, u);
            names.add(u.saveName);
        }
        return names;
    }

    // ------------------------------------------------------------------ paging

    /** The {@code start} page of {@code items}; null when the page is empty (also an empty page 1). */
    static <T> List<T> page(List<T> items, Req req) {
        return page(items, req.page());
    }

    static <T> List<T> page(List<T> items, int page) {
        int from = (page - 1) * PAGE_SIZE;
        if (from >= items.size()) {
            return null;
        }
        return new ArrayList<>(items.subList(from, Math.min(items.size(), from + PAGE_SIZE)));
    }

    // ------------------------------------------------------------------ tokens and accounts

    static final class Token {
        String accountId;
        long expiresAt;
    }

    /** Issues a new access token for an account. */
    String issueToken(Account a) {
        String t = randomHex(16);
        Token tok = new Token();
        tok.accountId = a.id;
        tok.expiresAt = System.currentTimeMillis() + TOKEN_SECONDS * 1000L;
        tokens.put(t, tok);
        return t;
    }

    /** The account of the body's (or query's) {@code access_token}; a failure when missing, unknown or expired. */
    Account user(Req req) {
        String t = req.str("access_token");
        if (t == null) {
            t = req.query("access_token");
        }
        if (t == null || t.trim().isEmpty()) {
            throw fail(E_AUTH, "未登录");
        }
        Token tok = tokens.get(t.trim());
        if (tok == null) {
            throw fail(E_AUTH, "登录已过期");
        }
        if (tok.expiresAt < System.currentTimeMillis()) {
            tokens.remove(t.trim());
            throw fail(E_AUTH, "登录已过期");
        }
        Account a = accounts.get(tok.accountId);
        if (a == null) {
            throw fail(E_AUTH, "登录已过期");
        }
        return a;
    }

    Account accountByPhone(String phone) {
        if (phone == null) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (phone.equals(a.phone)) {
                return a;
            }
        }
        return null;
    }

    Account accountByInvitationCode(String code) {
        for (Account a : accounts.values()) {
            if (code.equalsIgnoreCase(a.invitationCode)) {
                return a;
            }
        }
        return null;
    }

    /** Makes and keeps a 6-digit code for a phone; prints it, since there is no SMS. */
    String makeCode(String phone) {
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        codes.put(phone, code);
        System.out.println("stub server: verification code for " + phone + ": " + code);
        return code;
    }

    /** Fails with "验证码错误" unless {@code code} is the last code made for {@code phone}. */
    void checkCode(String phone, String code) {
        String made = phone == null ? null : codes.get(phone);
        if (made == null || code == null || !made.equals(code.trim())) {
            throw fail(E_BAD, "验证码错误");
        }
    }

    /** Creates an account with a fresh id, invitation code and QR image. */
    Account newAccount(String phone, String password) {
        Account a = new Account();
        a.id = nextId();
        a.phone = phone;
        a.password = password;
        a.name = "用户" + (phone.length() > 4 ? phone.substring(phone.length() - 4) : phone);
        String code;
        do {
            code = "YD" + (++inviteSeq);
        } while (accountByInvitationCode(code) != null);
        a.invitationCode = code;
        a.qrcode = IMG_HOST + "qrcode/" + code + ".png";
        a.create_time = now();
        accounts.put(a.id, a);
        return a;
    }

    // ------------------------------------------------------------------ helpers

    synchronized String nextId() {
        return String.valueOf(++seq);
    }

    int nextIntId() {
        return ++seq;
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    /** An ordered JSON object from key/value pairs. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Money as a plain 2-decimal string. */
    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** A positive amount of money from the request text, or null when not one. */
    static BigDecimal amount(String text) {
        if (text == null) {
            return null;
        }
        try {
            BigDecimal v = new BigDecimal(text.trim());
            if (v.signum() <= 0 || v.scale() > 2) {
                return null;
            }
            return v;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty() || "null".equals(s.trim());
    }

    static Double number(String s) {
        if (blank(s)) {
            return null;
        }
        try {
            double d = Double.parseDouble(s.trim());
            return Double.isNaN(d) || Double.isInfinite(d) ? null : d;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    static boolean contains(String hay, String needle) {
        return blank(needle) || (hay != null && hay.toLowerCase(Locale.ROOT).contains(needle.trim().toLowerCase(Locale.ROOT)));
    }

    Grade grade(String id) {
        if (blank(id)) {
            return null;
        }
        for (Grade g : grades) {
            if (String.valueOf(g.id).equals(id.trim())) {
                return g;
            }
        }
        return null;
    }

    School school(String id) {
        for (School s : schools) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        return null;
    }

    Video video(String id) {
        for (Video v : videos) {
            if (v.id.equals(id)) {
                return v;
            }
        }
        return null;
    }

    Goods goods(String id) {
        for (Goods g : goods) {
            if (g.id.equals(id)) {
                return g;
            }
        }
        return null;
    }

    Article article(String id) {
        for (Article a : articles) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    /** Adds a collection of some kind ("goods", "school", "article", "video") with a globally unique id. */
    Collect collect(Account a, String kind, String ref) {
        Collect c = new Collect();
        c.id = nextIntId();
        c.kind = kind;
        c.ref = ref;
        c.create_time = now();
        a.collections.add(0, c);
        return c;
    }

    // ------------------------------------------------------------------ data file

    private void load() {
        Data d;
        try (Reader r = openData()) {
            d = gson.fromJson(r, Data.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read stub-data.json", e);
        }
        addAll(provinces, d.provinces);
        if (d.cities != null) {
            cities.putAll(d.cities);
        }
        if (d.areas != null) {
            areas.putAll(d.areas);
        }
        addAll(grades, d.grades);
        addAll(schools, d.institutions);
        addAll(videos, d.videos);
        addAll(goods, d.goods);
        addAll(banners, d.banners);
        addAll(mallBanners, d.mall_banners);
        addAll(broadcast, d.broadcast);
        addAll(articles, d.articles);
        for (Article a : articles) {
            seq = Math.max(seq, numeric(a.id));
        }
        if (d.demo != null) {
            loadDemo(d.demo);
        }
    }

    private static <T> void addAll(List<T> to, List<T> from) {
        if (from != null) {
            to.addAll(from);
        }
    }

    private static int numeric(String id) {
        try {
            return Integer.parseInt(id);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Reader openData() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/stub-data.json");
        if (in == null) {
            Path p = Paths.get("stubs/server/data/stub-data.json");
            if (!Files.exists(p)) {
                throw new IOException("stub-data.json is neither on the class path nor at " + p.toAbsolutePath());
            }
            in = Files.newInputStream(p);
        }
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    private void loadDemo(Demo s) {
        Account a = new Account();
        a.id = nextId();
        a.phone = s.phone;
        a.password = s.password;
        a.pay_password = s.pay_password;
        a.name = s.name;
        a.logo = s.logo;
        a.sex = s.sex;
        a.grade_id = s.grade_id;
        a.invitationCode = s.invitationCode;
        a.qrcode = IMG_HOST + "qrcode/" + s.invitationCode + ".png";
        a.balance = s.balance == null ? BigDecimal.ZERO : new BigDecimal(s.balance);
        a.virtual = s.virtual;
        a.ali_account = s.ali_account;
        a.ali_name = s.ali_name;
        a.create_time = s.create_time;
        accounts.put(a.id, a);
        if (s.cart != null) {
            for (CartLine c : s.cart) {
                c.id = nextId();
                a.cart.add(c);
            }
        }
        addAll(a.goodsOrders, s.goods_orders);
        addAll(a.courseOrders, s.course_orders);
        collectSeed(a, "goods", s.collect_goods);
        collectSeed(a, "school", s.collect_schools);
        collectSeed(a, "article", s.collect_articles);
        collectSeed(a, "video", s.collect_videos);
        if (s.messages != null) {
            for (Message m : s.messages) {
                m.id = nextId();
                a.messages.add(m);
            }
        }
        addAll(a.payments, s.payments);
        if (s.coin_records != null) {
            for (CoinRecord c : s.coin_records) {
                c.id = nextId();
                a.coinRecords.add(c);
            }
        }
        addAll(a.commissions, s.commissions);
        addAll(a.invitees, s.invitees);
    }

    private void collectSeed(Account a, String kind, List<String> refs) {
        if (refs == null) {
            return;
        }
        for (String ref : refs) {
            Collect c = new Collect();
            c.id = nextIntId();
            c.kind = kind;
            c.ref = ref;
            a.collections.add(c);
        }
    }

    // ------------------------------------------------------------------ model (field names = data file keys)

    static final class Data {
        List<Province> provinces;
        Map<String, List<Place>> cities;
        Map<String, List<Place>> areas;
        List<Grade> grades;
        List<School> institutions;
        List<Video> videos;
        List<Goods> goods;
        List<Banner> banners;
        List<String> mall_banners;
        List<Broadcast> broadcast;
        List<Article> articles;
        Demo demo;
    }

    /** The demo account and what only the unserved web pages would have made for it. */
    static final class Demo {
        String phone;
        String password;
        String pay_password;
        String name;
        String logo;
        int sex;
        String grade_id;
        String invitationCode;
        String balance;
        int virtual;
        String ali_account;
        String ali_name;
        String create_time;
        List<CartLine> cart;
        List<GoodsOrder> goods_orders;
        List<CourseOrder> course_orders;
        List<String> collect_goods;
        List<String> collect_schools;
        List<String> collect_articles;
        List<String> collect_videos;
        List<Message> messages;
        List<Payment> payments;
        List<CoinRecord> coin_records;
        List<Commission> commissions;
        List<Invitee> invitees;
    }

    static final class Province {
        int id;
        String shortName;
    }

    /** A city or an area. */
    static final class Place {
        int id;
        String cityName;
    }

    static final class Grade {
        int id;
        String name;
        int level;
        int parent_id;
    }

    /** An institution. */
    static final class School {
        String id;
        String school_name;
        String logo;
        String phone;
        String renzheng;
        int hot;
        String pingf;
        double latitude;
        double longitude;
        int city_id;
        int area_id;
    }

    static final class Video {
        String id;
        String name;
        /** Relative to http://img.server.example/. */
        String image;
        String price;
        boolean free;
        int grade_id;
        int teach_years;
        /** Buyer count, also the popularity ("人气") sort key. */
        int apply;
        double rating;
        String school_id;
    }

    static final class Goods {
        String id;
        String name;
        String img;
        String price;
        String sku;
        int sold;
        boolean hot;
        @SerializedName("new")
        boolean isNew;
    }

    static final class Banner {
        String image;
    }

    static final class Broadcast {
        String name;
        String course_name;
    }

    static final class Article {
        String id;
        int cate_id;
        String title;
        String content;
        String logo;
        String school_name;
        int reading_quantity;
        String create_time;
        /** Comma-joined image URLs of a user's post, or null. */
        String img;
        /** The posting account's id; null for seeded articles. */
        String author_id;
    }

    static final class Account {
        String id;
        String phone;
        String password;
        String pay_password;
        String name;
        String logo;
        int sex;
        String grade_id;
        String invitationCode;
        String qrcode;
        String inviter_id;
        String create_time;
        BigDecimal balance = BigDecimal.ZERO;
        int virtual;
        String ali_account;
        String ali_name;
        final List<CartLine> cart = new ArrayList<>();
        final List<GoodsOrder> goodsOrders = new ArrayList<>();
        final List<CourseOrder> courseOrders = new ArrayList<>();
        final List<Collect> collections = new ArrayList<>();
        final List<Message> messages = new ArrayList<>();
        final List<Payment> payments = new ArrayList<>();
        final List<CoinRecord> coinRecords = new ArrayList<>();
        final List<Commission> commissions = new ArrayList<>();
        final List<Invitee> invitees = new ArrayList<>();
        final List<Address> addresses = new ArrayList<>();
        final List<Recharge> recharges = new ArrayList<>();
    }

    static final class CartLine {
        String id;
        String goods_id;
        String sku;
        int goods_count;
    }

    static final class GoodsOrder {
        String order_id;
        String order_sn;
        /** 0 to pay, 1 to ship, 2 to receive, 3 to review, 4 done. */
        int status;
        boolean reminded;
        String create_time;
        List<OrderGoods> goods;
    }

    static final class OrderGoods {
        String goods_id;
        int num;
    }

    static final class CourseOrder {
        String id;
        String order_sn;
        String video_id;
        /** 0 to pay, 1 paid, 2 to review, 3 done. */
        int status;
        int num = 1;
        String create_time;
    }

    /** A collection row: kind is "goods", "school", "article" or "video"; ref is that item's id. */
    static final class Collect {
        int id;
        String kind;
        String ref;
        String create_time;
    }

    static final class Message {
        String id;
        String title;
        String content;
        String create_time;
    }

    static final class Payment {
        String title;
        String price;
        String type;
        String create_time;
    }

    static final class CoinRecord {
        String id;
        String title;
        /** Signed change, e.g. "+10" or "-50". */
        String virtual;
        String create_time;
    }

    static final class Commission {
        String type;
        String price;
        String create_time;
        boolean settled;
    }

    /** A seeded invitation record (accounts registered with the code are listed too). */
    static final class Invitee {
        String name;
        int status;
        String create_time;
    }

    static final class Address {
        String id;
        String name;
        String phone;
        String shiqu;
        String address;
        int is_mo;
    }

    static final class Recharge {
        String out_trade_no;
        String price;
        String pay_type;
        String status;
        String create_time;
    }

    static final class Review {
        String user_id;
        String kind;
        String order_id;
        String goods_id;
        String type_id;
        String pingf;
        String content;
        String img;
        String create_time;
    }

    static final class Complaint {
        String user_id;
        String video_id;
        String cate;
        String image;
        String content;
        String create_time;
    }

    static final class Feedback {
        String user_id;
        String content;
        String create_time;
    }

    static final class Upload {
        String saveName;
        String filename;
        String contentType;
        byte[] bytes;
        String create_time;
    }
}
