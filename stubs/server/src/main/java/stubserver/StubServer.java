// Stand-in for the app's backend: an HTTP server on this machine serving /api/... (the paths of the
// app's Service) and /media/... (pictures), with its state in memory (Store, seeded from seed.json).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class StubServer {
    /** Every area's endpoints; each area keeps its own file. */
    static final List<Routes> ROUTES = List.of(new AccountRoutes(), new SearchRoutes(), new VendorRoutes(), new RequestRoutes(),
            new UploadRoutes(), new OrderRoutes(), new ChatRoutes());

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final byte[] PLACEHOLDER = png(64, 64, 0x90A4AE);
    private static StubServer running;
    private static Store store = new Store();
    static boolean verbose;

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final List<Object[]> routes = new ArrayList<>(); // {method, String[] segments, Boolean auth, Handler}
    /** Shared through System properties, so a copy of this class in another class loader drives the same server. */
    private final Map<String, Object> control;
    public final int port;

    private StubServer(int port, Map<String, Object> control) throws IOException {
        this.port = port;
        this.control = control;
        if (control != null) {
            http = null;
            return;
        }
        for (Routes r : ROUTES) r.register(this);
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts the server on this port, or returns the one already running. */
    @SuppressWarnings("unchecked")
    public static synchronized StubServer start(int port) {
        String key = "stubserver.control." + port;
        Object shared = System.getProperties().get(key);
        // One driven from another class loader is kept only while that server still runs.
        if (running != null && (running.control == null || running.control == shared)) return running;
        try {
            if (shared instanceof Map) return running = new StubServer(port, (Map<String, Object>) shared);
            running = new StubServer(port, null);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on port " + port, e);
        }
        Map<String, Object> c = new HashMap<>();
        c.put("reset", (Runnable) StubServer::reset);
        c.put("code", (Function<String, String>) StubServer::lastResetCode);
        c.put("stop", (Runnable) StubServer::stopRunning);
        System.getProperties().put(key, c);
        return running;
    }

    /** Reloads the seed state: every change, token, reset code and upload is dropped. */
    @SuppressWarnings("unchecked")
    public static synchronized void reset() {
        if (running != null && running.control != null) ((Runnable) running.control.get("reset")).run();
        else store = new Store();
    }

    static synchronized Store store() {
        return store;
    }

    /** The last password-reset code made for this user name, or null. */
    @SuppressWarnings("unchecked")
    public static synchronized String lastResetCode(String username) {
        if (running != null && running.control != null)
            return ((Function<String, String>) running.control.get("code")).apply(username);
        return store.resetCodes.get(username);
    }

    public void stop() {
        synchronized (StubServer.class) {
            if (control != null) ((Runnable) control.get("stop")).run();
            else stopRunning();
            running = null;
        }
    }

    private static synchronized void stopRunning() {
        if (running == null) return;
        System.getProperties().remove("stubserver.control." + running.port);
        running.http.stop(0);
        running.pool.shutdownNow();
        ChatRoutes.close();
        running = null;
    }

    public static void main(String[] args) {
        verbose = true;
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in backend on http://localhost:" + s.port + "/api/ (pictures under /media/)");
    }

    // ---- routing

    /** A route any caller may use. Path relative to /api/, with {name} segments. */
    public void open(String method, String path, Routes.Handler h) {
        routes.add(new Object[]{method, path.split("/"), false, h});
    }

    /** A route that needs "Authorization: Bearer <token>"; 401 otherwise. */
    public void auth(String method, String path, Routes.Handler h) {
        routes.add(new Object[]{method, path.split("/"), true, h});
    }

    private void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getRawPath();
        int status = 200;
        Object out;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/media/")) {
                serveMedia(ex, URLDecoder.decode(path.substring(6), StandardCharsets.UTF_8));
                return;
            }
            if (!path.startsWith("/api/")) throw new Fail(404, "no such path " + path);
            String[] segs = path.substring(5).split("/");
            for (int i = 0; i < segs.length; i++) segs[i] = URLDecoder.decode(segs[i], StandardCharsets.UTF_8);
            Object[] route = null;
            boolean pathKnown = false;
            for (Object[] r : routes) {
                if (!matches((String[]) r[1], segs)) continue;
                pathKnown = true;
                if (r[0].equals(method)) {
                    route = r;
                    break;
                }
            }
            if (route == null) throw new Fail(pathKnown ? 405 : 404, "no route " + method + " " + path);
            Map<String, String> headers = new HashMap<>();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            Store db;
            synchronized (StubServer.class) {
                db = store;
            }
            synchronized (db) {
                Req req = new Req(db, method, path, ex.getRequestURI().getRawQuery(), headers, body);
                String[] pattern = (String[]) route[1];
                for (int i = 0; i < pattern.length; i++)
                    if (pattern[i].startsWith("{")) req.pathParams.put(pattern[i].substring(1, pattern[i].length() - 1), segs[i]);
                String auth = req.header("Authorization");
                if (auth != null && auth.startsWith("Bearer ")) req.token = auth.substring(7).trim();
                req.user = db.userByToken(req.token, false);
                if ((Boolean) route[2] && req.user == null)
                    throw new Fail(401, req.token == null ? "missing bearer token" : "unknown or expired token");
                out = ((Routes.Handler) route[3]).handle(req);
                if (out == null) out = new JsonObject();
            }
        } catch (Fail f) {
            status = f.status;
            JsonObject o = new JsonObject();
            o.addProperty("code", f.status);
            o.addProperty("message", f.getMessage());
            out = o;
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            JsonObject o = new JsonObject();
            o.addProperty("code", 500);
            o.addProperty("message", String.valueOf(e));
            out = o;
        }
        if (verbose) System.out.println(method + " " + path + " -> " + status);
        if (out instanceof byte[]) send(ex, status, "application/octet-stream", (byte[]) out); // a file, e.g. a workbook
        else send(ex, status, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private static boolean matches(String[] pattern, String[] segs) {
        if (pattern.length != segs.length) return false;
        for (int i = 0; i < pattern.length; i++)
            if (!pattern[i].startsWith("{") && !pattern[i].equals(segs[i])) return false;
        return true;
    }

    private void serveMedia(HttpExchange ex, String path) throws IOException {
        byte[] b;
        synchronized (StubServer.class) {
            b = store.media.get(path);
        }
        String type = b == null || path.endsWith(".png") ? "image/png" : path.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream";
        send(ex, 200, type, b == null ? PLACEHOLDER : b);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    /** A one-colour RGB PNG. */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
