// Stand-in for the app's backend: its database, held in memory and seeded from seed.json.
// Entities are JSON objects in the shape the app's models read; references to other entities are
// stored as {"id": n} and expanded by the view methods below.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class Store {
    public final JsonObject db;
    /** token -> {userId, issued millis} */
    final Map<String, long[]> tokens = new HashMap<>();
    final Map<String, String> resetCodes = new HashMap<>();
    /** uploaded files by media path ("/user/1.png") */
    public final Map<String, byte[]> media = new HashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    Store() {
        try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            db = new JsonParser().parse(r).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read stubserver/seed.json", e);
        }
    }

    public JsonArray list(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    /** The object with this id in a top-level list, or null. */
    public JsonObject find(String name, int id) {
        for (JsonElement e : list(name)) if (id(e) == id) return e.getAsJsonObject();
        return null;
    }

    public JsonObject need(String name, int id) {
        JsonObject o = find(name, id);
        if (o == null) throw new Fail(404, name + " " + id + " not found");
        return o;
    }

    /** A fresh id for objects kept under this key: a list ("users", nested "replies") or an object ("pharmacy"). */
    public int nextId(String key) {
        int next = counters.computeIfAbsent(key, k -> maxId(db, k) + 1);
        counters.put(key, next + 1);
        return next;
    }

    private static int maxId(JsonElement e, String key) {
        int max = 0;
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                if (en.getKey().equals(key) && en.getValue().isJsonArray())
                    for (JsonElement x : en.getValue().getAsJsonArray()) max = Math.max(max, id(x));
                if (en.getKey().equals(key)) max = Math.max(max, id(en.getValue()));
                max = Math.max(max, maxId(en.getValue(), key));
            }
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) max = Math.max(max, maxId(x, key));
        }
        return max;
    }

    /** The "id" of an object or {"id": n} reference; -1 when there is none. */
    public static int id(JsonElement e) {
        if (e == null || !e.isJsonObject()) return -1;
        JsonElement id = e.getAsJsonObject().get("id");
        return id == null || id.isJsonNull() ? -1 : id.getAsInt();
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public static JsonObject parse(String json) {
        try {
            return new JsonParser().parse(json).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail(400, "malformed JSON");
        }
    }

    public static JsonObject ref(int id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        return o;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    // ---- users and tokens

    public JsonObject userByName(String userName) {
        for (JsonElement e : list("users"))
            if (userName != null && userName.equals(str(e.getAsJsonObject(), "userName"))) return e.getAsJsonObject();
        return null;
    }

    public String issueToken(int userId) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        tokens.put(s.toString(), new long[]{userId, System.currentTimeMillis()});
        return s.toString();
    }

    /** The user of a token; null when the token is unknown, or expired and not for refreshing. */
    JsonObject userByToken(String token, boolean forRefresh) {
        long[] t = token == null ? null : tokens.get(token);
        if (t == null) return null;
        long lifetime = Long.getLong("stubserver.tokenLifetime", 86400L) * 1000;
        if (!forRefresh && System.currentTimeMillis() - t[1] > lifetime) return null;
        return find("users", (int) t[0]);
    }

    /** Role ids of a user (3 = vendor user). */
    public static boolean hasRole(JsonObject user, int role) {
        if (!user.has("userRoles")) return false;
        for (JsonElement r : user.getAsJsonArray("userRoles"))
            if (id(r.getAsJsonObject().get("role")) == role) return true;
        return false;
    }

    // ---- views: copies with references expanded, in the shape the app reads

    public JsonObject center(int id) {
        JsonObject c = need("governmentCenters", id).deepCopy();
        c.add("government", need("governments", id(c.get("government"))).deepCopy());
        return c;
    }

    public JsonObject location(JsonElement loc) {
        if (loc == null || !loc.isJsonObject()) return null;
        JsonObject l = loc.getAsJsonObject().deepCopy();
        int c = id(l.get("governmentCenter"));
        if (c >= 0) l.add("governmentCenter", center(c));
        return l;
    }

    /** A location sent by the app, kept with only the center's id; 400 for an unknown center. */
    public JsonObject storeLocation(JsonElement loc) {
        if (loc == null || !loc.isJsonObject()) return null;
        JsonObject l = loc.getAsJsonObject().deepCopy();
        int c = id(l.get("governmentCenter"));
        if (c >= 0 && find("governmentCenters", c) == null) throw new Fail(400, "unknown government center " + c);
        if (c >= 0) l.add("governmentCenter", ref(c));
        else l.remove("governmentCenter");
        return l;
    }

    public JsonObject vendor(int id) {
        JsonObject v = need("vendors", id).deepCopy();
        v.remove("ownerId");
        if (v.has("location")) v.add("location", location(v.get("location")));
        return v;
    }

    /** A user as the app reads it: no password, locations and vendor expanded. */
    public JsonObject user(JsonObject u) {
        JsonObject v = u.deepCopy();
        v.remove("password");
        if (v.has("location")) v.add("location", location(v.get("location")));
        if (v.has("pharmacy")) {
            JsonObject p = v.getAsJsonObject("pharmacy");
            if (p.has("location")) p.add("location", location(p.get("location")));
        }
        int vendor = id(v.get("vendor"));
        if (vendor >= 0) v.add("vendor", vendor(vendor));
        return v;
    }
}
