// Stand-in for the app's backend: sign-in, tokens, registration, password reset, profile, and the
// government and center lists.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Random;

import static stubserver.Store.id;
import static stubserver.Store.str;

public class AccountRoutes implements Routes {
    static final int ROLE_PHARMACY = 2, ROLE_VENDOR = 3, ROLE_USER = 4;
    private static final Random RANDOM = new Random();

    @Override
    public void register(StubServer s) {
        s.open("POST", "oauth2/authorize", r -> {
            JsonObject u = r.db.userByName(r.param("username"));
            if (u == null || !str(u, "password").equals(r.param("password")))
                throw new Fail(403, "wrong username or password");
            return login(r.db.issueToken(id(u)));
        });
        s.open("POST", "oauth2/refresh", r -> {
            String t = r.param("token");
            if (t != null && t.startsWith("Bearer ")) t = t.substring(7).trim();
            JsonObject u = r.db.userByToken(t, true);
            if (u == null) throw new Fail(401, "unknown token");
            return login(r.db.issueToken(id(u)));
        });
        s.auth("GET", "user/getCurrentUser", r -> r.db.user(r.user()));
        s.auth("GET", "user/checkUsername", r -> body(r.db.userByName(r.need("username")) == null, null));
        s.open("POST", "user/registration", r -> {
            JsonObject in = r.jsonObject(), u = new JsonObject();
            String name = str(in, "userName");
            if (name == null || name.trim().isEmpty() || str(in, "password") == null || str(in, "password").isEmpty())
                throw new Fail(400, "userName and password are required");
            if (r.db.userByName(name) != null) throw new Fail(409, "اسم المستخدم موجود من قبل");
            u.addProperty("id", r.db.nextId("users"));
            u.addProperty("userName", name);
            u.addProperty("password", str(in, "password"));
            copy(in, u, "name", "email", "phone");
            int role = ROLE_USER;
            if (in.has("location")) u.add("location", r.db.storeLocation(in.get("location")));
            if (in.has("pharmacy") && in.get("pharmacy").isJsonObject()) {
                role = ROLE_PHARMACY;
                JsonObject p = new JsonObject();
                p.addProperty("id", r.db.nextId("pharmacy"));
                u.add("pharmacy", pharmacy(r.db, p, in.getAsJsonObject("pharmacy")));
            }
            if (in.has("vendor") && in.get("vendor").isJsonObject()) {
                role = ROLE_VENDOR;
                JsonObject v = new JsonObject();
                v.addProperty("id", r.db.nextId("vendors"));
                r.db.list("vendors").add(vendor(r.db, v, in.getAsJsonObject("vendor")));
                u.add("vendor", Store.ref(id(v)));
            }
            u.add("userRoles", roles(r.db, role));
            r.db.list("users").add(u);
            JsonObject out = body(true, null);
            out.add("user", r.db.user(u));
            return out;
        });
        s.auth("GET", "government/list", r -> r.db.list("governments"));
        s.auth("GET", "governmentCenter/listByGovernment", r -> {
            String g = r.param("GovernmentId");
            JsonArray out = new JsonArray();
            for (JsonElement c : r.db.list("governmentCenters"))
                if (g == null || g.isEmpty() || String.valueOf(id(c.getAsJsonObject().get("government"))).equals(g))
                    out.add(r.db.center(id(c)));
            return out;
        });
        s.open("POST", "user/forgetPassword/request", r -> {
            String name = r.param("username");
            if (r.db.userByName(name) == null) return body(false, "اسم المستخدم غير موجود");
            String code = String.format("%04d", RANDOM.nextInt(10000));
            r.db.resetCodes.put(name, code);
            System.out.println("stand-in: password reset code for " + name + ": " + code);
            return body(true, null);
        });
        s.open("POST", "user/forgetPassword/confirmCode", r -> codeMatches(r)
                ? body(true, null) : body(false, "الكود غير صحيح"));
        s.open("POST", "user/forgetPassword/changePassword", r -> {
            String pass = r.param("newPassword");
            if (!codeMatches(r) || pass == null || pass.isEmpty()) return body(false, "الكود غير صحيح");
            r.db.userByName(r.param("username")).addProperty("password", pass);
            r.db.resetCodes.remove(r.param("username"));
            return body(true, null);
        });
        s.auth("POST", "user/changePassword", r -> {
            String pass = r.need("newPassword");
            if (!str(r.user(), "password").equals(r.param("oldPassword")))
                return body(false, "كلمة المرور القديمة غير صحيحة");
            r.user().addProperty("password", pass);
            return body(true, null);
        });
        s.auth("POST", "user/updateProfile", r -> {
            JsonObject u = r.user();
            String json = r.param("userJson");
            if (json != null) {
                JsonObject in = Store.parse(json);
                String name = str(in, "userName");
                if (name != null && !name.equals(str(u, "userName"))) {
                    if (name.trim().isEmpty() || r.db.userByName(name) != null)
                        throw new Fail(409, "اسم المستخدم موجود من قبل");
                    u.addProperty("userName", name);
                }
                update(r.db, u, in);
            }
            Req.Part image = r.part("image");
            if (image != null && image.bytes.length > 0) {
                String path = "/user/" + id(u) + ".png";
                r.db.media.put(path, image.bytes);
                u.addProperty("imageUrl", path);
            }
            JsonObject out = new JsonObject();
            out.add("user", r.db.user(u));
            return out;
        });
        s.auth("PUT", "user/completedata", r -> {
            update(r.db, r.user(), r.jsonObject());
            return login(r.token());
        });
        s.open("GET", "appVersion/get/current", r -> r.db.db.get("appVersion"));
    }

    static JsonObject login(String token) {
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("authtincationSchema", "Bearer");
        return o;
    }

    /** An ApiGeneralResponse body. */
    public static JsonObject body(boolean ok, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("body", ok);
        if (message != null) o.addProperty("message", message);
        return o;
    }

    private static boolean codeMatches(Req r) {
        String code = r.db.resetCodes.get(r.param("username"));
        return code != null && code.equals(r.param("code"));
    }

    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) if (from.has(k) && !from.get(k).isJsonNull()) to.add(k, from.get(k).deepCopy());
    }

    /** Own fields, and the pharmacy or vendor the user already has, from a UserModel sent by the app. */
    private static void update(Store db, JsonObject u, JsonObject in) {
        copy(in, u, "name", "email", "phone");
        if (in.has("location")) u.add("location", db.storeLocation(in.get("location")));
        if (u.has("pharmacy") && in.has("pharmacy") && in.get("pharmacy").isJsonObject())
            pharmacy(db, u.getAsJsonObject("pharmacy"), in.getAsJsonObject("pharmacy"));
        int vendor = id(u.get("vendor"));
        if (vendor >= 0 && in.has("vendor") && in.get("vendor").isJsonObject())
            vendor(db, db.need("vendors", vendor), in.getAsJsonObject("vendor"));
    }

    private static JsonArray roles(Store db, int role) {
        JsonObject r = new JsonObject();
        r.add("role", db.need("roles", role).deepCopy());
        JsonArray a = new JsonArray();
        a.add(r);
        return a;
    }

    private static JsonObject pharmacy(Store db, JsonObject p, JsonObject in) {
        copy(in, p, "name", "phones");
        if (in.has("location")) p.add("location", db.storeLocation(in.get("location")));
        return p;
    }

    static JsonObject vendor(Store db, JsonObject v, JsonObject in) {
        copy(in, v, "name", "vendorPhones");
        if (in.has("location")) v.add("location", db.storeLocation(in.get("location")));
        return v;
    }
}
