// Stand-in for the app's backend: one vendor (public, or the signed-in pharmacy's own private one) and
// the chat contact with a vendor's user. The vendor lists are in SearchRoutes.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubserver.Store.id;
import static stubserver.Store.str;

public class VendorRoutes implements Routes {
    @Override
    public void register(StubServer s) {
        s.auth("GET", "vendor/get/{id}", r -> {
            JsonObject out = new JsonObject();
            out.add("vendor", r.db.vendor(id(visible(r, r.intParam("id")))));
            return out;
        });
        s.auth("GET", "contact/checkContact/{id}", r -> {
            int vendor = id(visible(r, r.intParam("id")));
            JsonObject owner = null;
            for (JsonElement u : r.db.list("users"))
                if (id(u.getAsJsonObject().get("vendor")) == vendor) owner = u.getAsJsonObject();
            if (owner == null) throw new Fail(404, "vendor " + vendor + " has no user account");
            JsonObject chatUser = chatUser(r, owner), m = new JsonObject(), out = new JsonObject();
            if (!owner.has("location") && r.db.find("vendors", vendor).has("location"))
                chatUser.add("location", r.db.location(r.db.find("vendors", vendor).get("location")));
            m.add("userChatModel", chatUser);
            for (JsonElement c : r.db.list("contacts")) {
                JsonObject o = c.getAsJsonObject();
                int a = id(o.get("initiatorUser")), b = id(o.get("reciverUser"));
                if ((a == id(r.user()) && b == id(owner)) || (b == id(r.user()) && a == id(owner))) {
                    JsonObject contact = new JsonObject();
                    contact.addProperty("id", id(o));
                    contact.add("initiatorUser", chatUser(r, r.db.need("users", a)));
                    contact.add("reciverUser", chatUser(r, r.db.need("users", b)));
                    m.add("contact", contact);
                }
            }
            out.add("vendorChatMessageModel", m);
            return out;
        });
    }

    /** A public vendor, or one of the caller's own private vendors; 404 otherwise. */
    private static JsonObject visible(Req r, int id) {
        JsonObject v = r.db.need("vendors", id);
        if (v.has("ownerId") && v.get("ownerId").getAsInt() != id(r.user())) throw new Fail(404, "vendors " + id + " not found");
        return v;
    }

    /** A user as UserChatModel: id, name, picture (full address), location. */
    private static JsonObject chatUser(Req r, JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id(u));
        o.addProperty("name", str(u, "name"));
        if (str(u, "imageUrl") != null) o.addProperty("imageUrl", "http://" + r.header("Host") + "/media" + str(u, "imageUrl"));
        if (u.has("location")) o.add("location", r.db.location(u.get("location")));
        return o;
    }
}
