/*
 * The backend stand-in (stubs/test): a small HTTP server on 127.0.0.1 that replaces the app's own
 * API server, which can't be had here. It keeps members, auth codes and each area's data in
 * memory, decrypts request payloads and encrypts answers with the app's scheme (PayloadCipher),
 * and answers from what it was sent and stored. Each area's endpoints live in a class of their
 * own, listed in AREAS.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Backend {

    /** One area's endpoints. */
    public interface Area {
        void register(Backend backend);
    }

    /** Every area the stand-in serves; an area adds itself here. */
    private static final Area[] AREAS = {
            new CoreEndpoints(),
            new FeatureEndpoints(),
            new MallEndpoints(),
            new OrderEndpoints(),
            new CampaignEndpoints(),
            new StoreEndpoints(),
            new MemberEndpoints(),
            new AuthEndpoints(),
            new WalletEndpoints(),
            new PaymentEndpoints(),
    };

    public interface Handler {
        Reply handle(Exchange exchange) throws Exception;
    }

    /** What a request brings: its method, path, decrypted payload, headers and raw body. */
    public static final class Exchange {
        public final String method;
        public final String path;
        public final JSONObject payload;
        public final Map<String, String> headers;
        public final byte[] body;

        Exchange(String method, String path, JSONObject payload, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.payload = payload;
            this.headers = headers;
            this.body = body;
        }

        public String account() {
            return payload.optString("account");
        }
    }

    /** An answer: HTTP status, the envelope's code and message, and items. */
    public static final class Reply {
        final int status;
        final String body;
        byte[] bytes;
        final Map<String, String> headers = new LinkedHashMap<>();

        private Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }

        /** 200 with items encrypted. */
        public static Reply ok(Object items) {
            return envelope(200, "OK", items == null ? "" : PayloadCipher.encrypt(items.toString()));
        }

        /** 200 with items as plain JSON. */
        public static Reply okPlain(Object items) {
            return envelope(200, "OK", items);
        }

        public static Reply error(int status, String message) {
            return envelope(status, message, "");
        }

        /** An answer whose body is the given JSON exactly. */
        /** 200 with the given bytes as the body (a stored file). */
        public static Reply bytes(byte[] bytes) {
            Reply reply = new Reply(200, "");
            reply.bytes = bytes;
            return reply;
        }

        public static Reply raw(int status, JSONObject json) {
            return new Reply(status, json.toString());
        }

        static Reply envelope(int status, String message, Object items) {
            JSONObject json = new JSONObject();
            try {
                json.put("code", status);
                json.put("message", message);
                json.put("items", items);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return new Reply(status, json.toString());
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** A member as the stand-in keeps it: the profile the app reads, the password and area data. */
    public static final class Member {
        public final String account;
        public volatile String password;
        public final JSONObject profile = new JSONObject();
        /** Per-area data (orders, coupons, cards ...), by key. */
        public final Map<String, Object> data = new ConcurrentHashMap<>();

        Member(String account, String password) {
            this.account = account;
            this.password = password;
        }
    }

    public static final String AUTHORIZATION = "Basic " + Base64.getEncoder()
            .encodeToString("API_USER:API_PASSWORD".getBytes(StandardCharsets.UTF_8));

    /** The wallet module's own client credentials (OkpayUtils.getAuthHeader). */
    public static final String WALLET_AUTHORIZATION = "Basic " + Base64.getEncoder()
            .encodeToString("CLIENT_ID:CLIENT_SECRET".getBytes(StandardCharsets.UTF_8));

    private final HttpServer server;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<String, Boolean> open = new ConcurrentHashMap<>();
    public final Map<String, Long> codes = new ConcurrentHashMap<>();
    public final Map<String, Member> members = new ConcurrentHashMap<>();
    /** Every request as "METHOD path", in order, for tests that check what reached the server. */
    public final List<String> log = java.util.Collections.synchronizedList(new ArrayList<>());
    /** Answers 401 to the next this-many requests that carry a code, to exercise the app's retry. */
    public final AtomicInteger rejectNext = new AtomicInteger();
    private final AtomicInteger sequence = new AtomicInteger(1000);

    public Backend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        for (Area area : AREAS) {
            area.register(this);
        }
    }

    public static Backend start() throws IOException {
        Backend backend = new Backend();
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Points every base URL field of the app at this server. */
    public Backend pointApp() {
        setStatic("com.lanvizo.solrito.api.APIClient", "SERVER", url());
        setStatic("com.lanvizo.solrito.api.APIClient", "WSERVER", url());
        setStatic("com.lanvizo.solrito.api.APIClient", "WSERVERbp", url());
        setStatic("com.lanvizo.solrito.api.APIClient", "WEBIVEW_DOMAIN", url() + "web/");
        setStatic("com.lanvizo.solrito.api.APIClient", "AVATAR_PREFIX", url() + "uploads/");
        setStatic("com.lanvizo.solrito.api.APIClient", "OkMallTestApiUrl", url() + "market/api/");
        for (String name : new String[]{"mRetrofit", "mRetrofitPay", "mGsonRetrofitOkMall", "mStringRetrofitOkMall"}) {
            setStatic("com.lanvizo.solrito.api.APIClient", name, null);
        }
        for (String name : new String[]{"SERVER", "WSERVER", "WSERVERbp"}) {
            setStatic("com.lanvizo.okpay.api.APIClient", name, url());
        }
        setStatic("com.lanvizo.okpay.api.APIClient", "WEBIVEW_DOMAIN", url() + "web/");
        setStatic("com.lanvizo.okpay.api.APIClient", "mRetrofit", null);
        // the 401-retry counters (at most four per path) belong to the old server's session
        setStatic("com.lanvizo.okpay.api.APIClient", "mMap", new java.util.HashMap<String, Integer>());
        setStatic("com.lanvizo.solrito.api.APIClient", "mMap", new java.util.HashMap<String, Integer>());
        return this;
    }

    public static void setStatic(String className, String field, Object value) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(className + "." + field, e);
        }
    }

    /** An endpoint that needs the Authorization header and a valid code in its payload. */
    public void on(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    /** An endpoint with no checks (the wallet's okpayws paths, the mall). */
    public void onOpen(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
        open.put(method + " " + path, true);
    }

    public String issueCode() {
        String code = "C" + sequence.incrementAndGet() + Long.toHexString(System.nanoTime());
        codes.put(code, System.currentTimeMillis() + 3600_000L);
        return code;
    }

    public Member addMember(String account, String password) {
        Member member = new Member(account, password);
        try {
            member.profile.put("account", account);
            member.profile.put("mobile", account);
            member.profile.put("barcode", "M" + account.substring(Math.max(0, account.length() - 8)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        members.put(account, member);
        return member;
    }

    public Member member(String account) {
        return members.get(account);
    }

    public int nextId() {
        return sequence.incrementAndGet();
    }

    private void serve(HttpExchange http) throws IOException {
        Reply reply;
        try {
            reply = dispatch(http);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, String.valueOf(e));
        }
        byte[] out = reply.bytes != null ? reply.bytes : reply.body.getBytes(StandardCharsets.UTF_8);
        http.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            http.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        http.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = http.getResponseBody()) {
            os.write(out);
        }
    }

    private Reply dispatch(HttpExchange http) throws Exception {
        String method = http.getRequestMethod();
        String path = http.getRequestURI().getRawPath().substring(1);
        byte[] body = readAll(http.getRequestBody());
        Map<String, String> headers = new LinkedHashMap<>();
        for (String name : http.getRequestHeaders().keySet()) {
            headers.put(name.toLowerCase(), http.getRequestHeaders().getFirst(name));
        }
        log.add(method + " " + path);
        // A GET's last segment is its payload; other methods send it as the body.
        String route = method + " " + path;
        String encrypted = null;
        Handler handler = routes.get(route);
        if (handler == null && path.contains("/")) {
            String prefix = path.substring(0, path.lastIndexOf('/'));
            handler = routes.get(method + " " + prefix);
            if (handler != null) {
                route = method + " " + prefix;
                encrypted = URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), "UTF-8");
            }
        }
        // A route ending in "/*" takes every path below it (plain path parameters, no payload).
        for (String r : routes.keySet()) {
            if (handler == null && r.endsWith("/*") && route.startsWith(r.substring(0, r.length() - 1))) {
                handler = routes.get(r);
                route = r;
            }
        }
        if (handler == null) {
            return Reply.error(404, "no such endpoint: " + route);
        }
        String contentType = headers.getOrDefault("content-type", "");
        if (encrypted == null && !contentType.startsWith("multipart")) {
            encrypted = new String(body, StandardCharsets.UTF_8);
        }
        JSONObject payload = new JSONObject();
        if (encrypted != null && !encrypted.isEmpty()) {
            String plain = PayloadCipher.decrypt(encrypted);
            if (plain == null) {
                plain = encrypted; // a plain JSON body (wallet and mall endpoints)
            }
            try {
                payload = new JSONObject(plain);
            } catch (JSONException e) {
                if (!open.containsKey(route)) return Reply.error(400, "payload is not readable");
            }
        }
        if (!open.containsKey(route)) {
            if (!AUTHORIZATION.equals(headers.get("authorization")) && !WALLET_AUTHORIZATION.equals(headers.get("authorization"))) {
                return Reply.error(401, "authorization required");
            }
            if (!route.equals("POST api/auth")) {
                String code = payload.optString("code", multipartField(body, contentType, "code"));
                Long expiry = codes.get(code == null ? "" : code);
                if (expiry == null || expiry < System.currentTimeMillis()
                        || rejectNext.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                    return Reply.error(401, "code expired");
                }
            }
        }
        return handler.handle(new Exchange(method, path, payload, headers, body));
    }

    /** A text field of a multipart body, or null. */
    public static String multipartField(byte[] body, String contentType, String name) {
        if (!contentType.startsWith("multipart")) return null;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String marker = "name=\"" + name + "\"";
        int at = text.indexOf(marker);
        if (at < 0) return null;
        int start = text.indexOf("\r\n\r\n", at) + 4;
        int end = text.indexOf("\r\n--", start);
        return new String(text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
