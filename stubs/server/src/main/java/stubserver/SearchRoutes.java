// Stand-in for the app's backend: medicine search (public stock of public vendors, private stock of
// the pharmacy's own vendors), vendor lists, adding to the current cart and similar drugs.
package stubserver;

import static stubserver.AccountRoutes.body;
import static stubserver.Store.id;
import static stubserver.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.function.Predicate;

public class SearchRoutes implements Routes {
    @Override
    public void register(StubServer s) {
        s.auth("GET", "cart/haveCurrent", r -> {
            JsonObject cart = currentCart(r.db, r.user(), false);
            return body(cart != null && cart.getAsJsonArray("cartDetails").size() > 0, null);
        });
        s.auth("POST", "cart/addCartDetail", r -> {
            JsonObject b = r.jsonObject();
            int medicine = b.has("medicineId") && !b.get("medicineId").isJsonNull() ? b.get("medicineId").getAsInt() : -1;
            int quantity = b.has("quantity") && !b.get("quantity").isJsonNull() ? b.get("quantity").getAsInt() : 0;
            JsonObject m = r.db.find("medicines", medicine);
            if (m == null || !visible(r.db, r.user(), m)) throw new Fail(404, "medicine " + medicine + " not found");
            if (quantity <= 0) throw new Fail(400, "quantity must be more than zero");
            JsonArray details = currentCart(r.db, r.user(), true).getAsJsonArray("cartDetails");
            for (JsonElement d : details)
                if (id(d.getAsJsonObject().get("medicine")) == medicine) {
                    d.getAsJsonObject().addProperty("quantity", d.getAsJsonObject().get("quantity").getAsInt() + quantity);
                    return body(true, null);
                }
            JsonObject d = new JsonObject();
            d.addProperty("id", r.db.nextId("cartDetails"));
            d.add("medicine", Store.ref(medicine));
            d.addProperty("quantity", quantity);
            details.add(d);
            return body(true, null);
        });
        s.auth("POST", "medicine/list/public/v2", r -> medicines(r, true));
        s.auth("POST", "medicine/list/private/v2", r -> medicines(r, false));
        s.auth("GET", "vendor/list/public", r -> vendors(r, true));
        s.auth("GET", "vendor/list/private", r -> vendors(r, false));
        s.auth("POST", "medicineSimilar/list", r -> {
            JsonObject b = r.jsonObject();
            String name = lower(str(b, "name")), material = lower(str(b, "effectedMaterial"));
            JsonArray found = new JsonArray();
            for (JsonElement e : r.db.list("medicineSimilars")) {
                JsonObject d = e.getAsJsonObject();
                if ((name.isEmpty() || lower(str(d, "name")).contains(name) || lower(str(d, "nameAr")).contains(name))
                        && (material.isEmpty() || lower(str(d, "effectedMaterial")).contains(material)))
                    found.add(d);
            }
            JsonObject page = new JsonObject();
            int pages = page(b, found, page, "drugModels");
            page.addProperty("totalPages", pages);
            JsonObject o = new JsonObject();
            o.add("medicineSimilarsModel", page);
            return o;
        });
        s.auth("POST", "medicineSimilar/get/{id}/related", r -> {
            JsonObject drug = r.db.need("medicineSimilars", r.intParam("id"));
            JsonArray related = new JsonArray();
            for (JsonElement e : r.db.list("medicineSimilars"))
                if (id(e) != id(drug) && lower(str(e.getAsJsonObject(), "effectedMaterial")).equals(lower(str(drug, "effectedMaterial"))))
                    related.add(e);
            JsonObject o = new JsonObject();
            o.add("medicineSimilarsModel", related);
            return o;
        });
    }

    /** The user's unfinished cart; made empty on demand. */
    static JsonObject currentCart(Store db, JsonObject user, boolean create) {
        for (JsonElement e : db.list("carts")) {
            JsonObject c = e.getAsJsonObject();
            if (id(c.get("user")) == id(user) && !c.get("finished").getAsBoolean()) return c;
        }
        if (!create) return null;
        JsonObject c = new JsonObject();
        c.addProperty("id", db.nextId("carts"));
        c.add("user", Store.ref(id(user)));
        c.addProperty("finished", false);
        c.addProperty("creationDate", Store.now());
        c.add("cartDetails", new JsonArray());
        db.list("carts").add(c);
        return c;
    }

    /** Public vendors have no owner; private ones belong to the signed-in pharmacy user. */
    private static boolean vendorOf(JsonObject vendor, JsonObject user, boolean publicStock) {
        return publicStock ? !vendor.has("ownerId") : vendor.has("ownerId") && vendor.get("ownerId").getAsInt() == id(user);
    }

    private static boolean visible(Store db, JsonObject user, JsonObject medicine) {
        JsonObject v = db.need("vendors", id(medicine.get("vendor")));
        return vendorOf(v, user, true) || vendorOf(v, user, false);
    }

    /** Filters a vendor by government and center ids ("" or absent: no filter). */
    private static Predicate<JsonObject> place(Store db, String government, String center) {
        return v -> {
            int c = v.has("location") ? id(v.getAsJsonObject("location").get("governmentCenter")) : -1;
            if (!blank(center) && !String.valueOf(c).equals(center.trim())) return false;
            if (blank(government)) return true;
            return c >= 0 && String.valueOf(id(db.need("governmentCenters", c).get("government"))).equals(government.trim());
        };
    }

    private static Object medicines(Req r, boolean publicStock) {
        JsonObject b = r.jsonObject();
        String name = lower(str(b, "name")), vendorId = str(b, "vendorId");
        Predicate<JsonObject> place = place(r.db, str(b, "governmentID"), str(b, "governmentCenterID"));
        JsonArray found = new JsonArray();
        for (JsonElement e : r.db.list("medicines")) {
            JsonObject m = e.getAsJsonObject();
            JsonObject v = r.db.need("vendors", id(m.get("vendor")));
            if (vendorOf(v, r.user(), publicStock) && lower(str(m, "name")).contains(name)
                    && (blank(vendorId) || String.valueOf(id(v)).equals(vendorId.trim())) && place.test(v)) {
                JsonObject out = m.deepCopy();
                out.add("vendor", r.db.vendor(id(v)));
                found.add(out);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("totalPages", page(b, found, o, "medicineModelList"));
        return o;
    }

    /** Puts the page asked for (pageNumber from 1, pageSize, default 10) under key; returns the page count. */
    private static int page(JsonObject b, JsonArray all, JsonObject into, String key) {
        int number = b.has("pageNumber") && !b.get("pageNumber").isJsonNull() ? b.get("pageNumber").getAsInt() : 1;
        int size = b.has("pageSize") && !b.get("pageSize").isJsonNull() ? b.get("pageSize").getAsInt() : 10;
        if (number < 1 || size < 1) throw new Fail(400, "pageNumber and pageSize start at 1");
        JsonArray page = new JsonArray();
        for (int i = (number - 1) * size; i < Math.min(all.size(), number * size); i++) page.add(all.get(i));
        into.add(key, page);
        return (all.size() + size - 1) / size;
    }

    private static Object vendors(Req r, boolean publicStock) {
        String name = lower(r.param("name"));
        Predicate<JsonObject> place = place(r.db, r.param("governmentId"), r.param("governmentCenterId"));
        JsonArray found = new JsonArray();
        for (JsonElement e : r.db.list("vendors")) {
            JsonObject v = e.getAsJsonObject();
            if (vendorOf(v, r.user(), publicStock) && lower(str(v, "name")).contains(name) && place.test(v))
                found.add(r.db.vendor(id(v)));
        }
        JsonObject o = new JsonObject();
        o.add("vendors", found);
        return o;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String lower(String s) {
        return s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
    }
}
