/*
 * Backend stand-in: a small working replacement for the product's HTTP API, which can't be had here.
 * HTTP, request parsing (form and multipart), the _s/_t signature, the token check, dispatch to the
 * route classes, uploaded files (/files/<name>) and the HTML pages the system options point at
 * (/pages/<name>). State lives in Store, seeded from the resource /seed.json.
 */
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BackendServer {

    /** A route: answers the data of a successful request, or throws Answer. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** An error answer {code, message}. */
    public static class Answer extends RuntimeException {
        final int code;

        public Answer(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: its text params, its file parts and, where a route needs one, the signed-in user. */
    public static class Req {
        public final Map<String, String> p = new HashMap<>();
        public final Map<String, List<byte[]>> files = new HashMap<>();
        public Store.User user;

        public String get(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }

        public String need(String key) {
            String v = get(key);
            if (v.isEmpty()) throw new Answer(400, "缺少参数 " + key);
            return v;
        }

        public double num(String key) {
            try {
                return Double.parseDouble(need(key));
            } catch (NumberFormatException e) {
                throw new Answer(400, "参数错误 " + key);
            }
        }

        public int id(String key) {
            return (int) num(key);
        }
    }

    private static BackendServer running;
    private static final Gson GSON = new Gson();

    private final HttpServer http;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Boolean> needsUser = new HashMap<>();
    final Store store;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        store = new Store("http://127.0.0.1:" + port);
        UserRoutes.register(this, store);
        HomeRoutes.register(this, store);
        OrderRoutes.register(this, store);
        AccountRoutes.register(this, store);
        RecordRoutes.register(this, store);
        http.createContext("/", this::exchange);
        http.start();
    }

    /** Starts the server on 127.0.0.1:port, or returns the one already running in this JVM. */
    public static synchronized BackendServer start(int port) {
        if (running == null) {
            try {
                running = new BackendServer(port);
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in cannot listen on port " + port, e);
            }
            System.out.println("Backend stand-in on http://127.0.0.1:" + port);
        }
        return running;
    }

    public void stop() {
        synchronized (BackendServer.class) {
            http.stop(0);
            if (running == this) running = null;
        }
    }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
    }

    /** The last SMS code issued for the mobile, as the log shows it (for in-process tests). */
    public String lastSmsCode(String mobile) {
        synchronized (store) {
            Store.SmsCode c = store.codes.get(mobile);
            return c == null ? null : c.code;
        }
    }

    void route(String path, boolean signedIn, Handler h) {
        routes.put(path, h);
        needsUser.put(path, signedIn);
    }

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if ("GET".equals(ex.getRequestMethod())) {
                serveGet(ex, path);
                return;
            }
            Req r = new Req();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(ex.getRequestBody());
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), r.p);
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            Object data = null;
            int code = 200;
            String message = "成功";
            try {
                Handler h = routes.get(path);
                if (h == null) throw new Answer(404, "接口不存在");
                checkSignature(r.p);
                synchronized (store) {
                    store.expireReservations();
                    if (needsUser.get(path)) r.user = store.userByToken(r.get("userId"), r.get("token"));
                    data = h.handle(r);
                }
            } catch (Answer a) {
                code = a.code;
                message = a.getMessage();
            }
            answer.put("code", code);
            answer.put("message", message);
            answer.put("data", data);
            System.out.println("POST " + path + " -> " + code);
            send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            System.out.println("POST " + path + " -> 500 " + e);
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveGet(HttpExchange ex, String path) throws IOException {
        byte[] bytes = null;
        String type = "text/html; charset=UTF-8";
        synchronized (store) {
            if (path.startsWith("/files/")) {
                bytes = store.files.get(path.substring(7));
                type = path.endsWith(".png") ? "image/png" : "image/jpeg";
            } else if (path.startsWith("/pages/")) {
                bytes = store.page(path.substring(7));
            }
        }
        System.out.println("GET " + path + " -> " + (bytes == null ? 404 : 200));
        if (bytes == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, type, bytes);
    }

    /** _s must be the MD5 of the sorted key=value pairs (all but _s), and _t within 10 minutes of now. */
    static void checkSignature(Map<String, String> p) {
        String s = p.get("_s"), t = p.get("_t");
        boolean fresh = false;
        try {
            fresh = t != null && Math.abs(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(t).getTime()
                    - System.currentTimeMillis()) <= 10 * 60 * 1000L;
        } catch (java.text.ParseException ignored) {
        }
        if (s == null || !fresh || !s.equals(md5(paramString(p)))) throw new Answer(403, "签名错误");
    }

    static String paramString(Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (e.getKey().equals("_s") || e.getKey().equals("@url")) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        return sb.toString();
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseForm(String body, Map<String, String> out) {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, sep, 0);
        while (at >= 0) {
            int start = at + sep.length + 2, next = indexOf(body, sep, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attribute(head, "name");
            if (name != null && attribute(head, "filename") != null) {
                r.files.computeIfAbsent(name, k -> new ArrayList<>()).add(content);
            } else if (name != null) {
                r.p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String attribute(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int from = i + key.length() + 3;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
