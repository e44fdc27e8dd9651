// Stand-in for the app's backend: one request as the routes see it (path params, query, form,
// JSON and multipart bodies, the signed-in user).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Req {
    /** A multipart/form-data part. */
    public static final class Part {
        public String name, filename, contentType;
        public byte[] bytes;

        public String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    public final Store db;
    public final String method, path;
    public final Map<String, String> pathParams = new HashMap<>();
    public final Map<String, String> query;
    public final Map<String, String> form = new HashMap<>();
    public final Map<String, Part> parts = new LinkedHashMap<>();
    public final Map<String, String> headers;
    public final byte[] body;
    JsonObject user;
    String token;

    Req(Store db, String method, String path, String rawQuery, Map<String, String> headers, byte[] body) {
        this.db = db;
        this.method = method;
        this.path = path;
        this.headers = headers;
        this.body = body;
        query = decodeForm(rawQuery);
        String type = header("Content-Type");
        if (type == null) return;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            form.putAll(decodeForm(new String(body, StandardCharsets.UTF_8)));
        } else if (type.startsWith("multipart/form-data")) {
            int b = type.indexOf("boundary=");
            if (b < 0) throw new Fail(400, "multipart without boundary");
            parseMultipart(type.substring(b + 9).replace("\"", "").split(";")[0].trim());
        }
    }

    public String header(String name) {
        return headers.get(name.toLowerCase());
    }

    /** The signed-in user (only on routes registered with auth). */
    public JsonObject user() {
        if (user == null) throw new Fail(401, "unauthorized");
        return user;
    }

    /** The bearer token of the request, without its schema. */
    public String token() {
        return token;
    }

    /** A path parameter, else a query, form or text multipart value; null when absent. */
    public String param(String name) {
        if (pathParams.containsKey(name)) return pathParams.get(name);
        if (query.containsKey(name)) return query.get(name);
        if (form.containsKey(name)) return form.get(name);
        Part p = parts.get(name);
        return p == null || p.filename != null ? null : p.text();
    }

    /** A parameter that must be present and non-blank; 400 otherwise. */
    public String need(String name) {
        String v = param(name);
        if (v == null || v.trim().isEmpty()) throw new Fail(400, name + " is required");
        return v;
    }

    public int intParam(String name) {
        String v = need(name).trim();
        try {
            return Integer.parseInt(v.replace("\"", ""));
        } catch (NumberFormatException e) {
            throw new Fail(400, name + " must be a number");
        }
    }

    public Part part(String name) {
        return parts.get(name);
    }

    /** The JSON body (JsonNull when the body is empty); 400 when it is not JSON. */
    public JsonElement json() {
        String s = new String(body, StandardCharsets.UTF_8).trim();
        if (s.isEmpty()) return JsonNull.INSTANCE;
        try {
            return new JsonParser().parse(s);
        } catch (RuntimeException e) {
            throw new Fail(400, "malformed JSON");
        }
    }

    /** The JSON body as an object (empty when there is no body). */
    public JsonObject jsonObject() {
        JsonElement e = json();
        if (e.isJsonNull()) return new JsonObject();
        if (!e.isJsonObject()) throw new Fail(400, "a JSON object is expected");
        return e.getAsJsonObject();
    }

    static Map<String, String> decodeForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private void parseMultipart(String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || next < 0) throw new Fail(400, "malformed multipart body");
            Part p = new Part();
            for (String line : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-type:")) p.contentType = line.substring(13).trim();
                if (lower.startsWith("content-disposition:")) {
                    p.name = attr(line, "name");
                    p.filename = attr(line, "filename");
                }
            }
            p.bytes = Arrays.copyOfRange(body, headEnd + 4, next);
            if (p.name != null) parts.put(p.name, p);
            at = next + 2;
        }
    }

    private static String attr(String line, String key) {
        for (String seg : line.split(";")) {
            seg = seg.trim();
            if (seg.startsWith(key + "=")) return seg.substring(key.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
