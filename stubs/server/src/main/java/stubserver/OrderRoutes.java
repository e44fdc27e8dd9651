// Stand-in for the app's backend: the signed-in user's carts (the current cart and the finished
// orders), their lines, and the vendors found in them.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Store.id;
import static stubserver.Store.str;

public class OrderRoutes implements Routes {
    @Override
    public void register(StubServer s) {
        s.auth("POST", "cart/get/current", r -> {
            JsonObject cart = current(r.db, id(r.user())), out = new JsonObject();
            if (cart != null) out.add("cardModels", card(r.db, cart, r.jsonObject()));
            return out;
        });
        s.auth("POST", "cart/list/finished", r -> {
            JsonObject filter = r.jsonObject(), out = new JsonObject();
            JsonArray cards = new JsonArray();
            for (JsonObject cart : carts(r.db, id(r.user()), true)) {
                JsonObject card = card(r.db, cart, filter);
                if (card.getAsJsonArray("cartDetails").size() > 0 || (blank(str(filter, "name")) && blank(str(filter, "vendorId"))))
                    cards.add(card);
            }
            out.add("cardModels", cards);
            return out;
        });
        s.auth("POST", "cart/updateCartDetail", r -> {
            JsonObject in = r.jsonObject();
            if (!in.has("cartDetailId") || !in.has("quantity")) throw new Fail(400, "cartDetailId and quantity are required");
            if (in.get("quantity").getAsInt() < 1) throw new Fail(400, "quantity must be at least 1");
            line(r.db, id(r.user()), in.get("cartDetailId").getAsInt()).addProperty("quantity", in.get("quantity").getAsInt());
            return AccountRoutes.body(true, null);
        });
        s.auth("GET", "cart/deleteCartDetail/{id}", r -> {
            JsonObject line = line(r.db, id(r.user()), r.intParam("id"));
            current(r.db, id(r.user())).getAsJsonArray("cartDetails").remove(line);
            return AccountRoutes.body(true, null);
        });
        s.auth("POST", "cart/finish", r -> {
            JsonObject cart = current(r.db, id(r.user()));
            if (cart == null || cart.getAsJsonArray("cartDetails").size() == 0) throw new Fail(400, "no current cart to finish");
            cart.addProperty("finished", true);
            cart.addProperty("creationDate", Store.now());
            return AccountRoutes.body(true, null);
        });
        s.auth("GET", "vendor/list/cart/current", r -> {
            JsonObject cart = current(r.db, id(r.user()));
            return vendors(r.db, cart == null ? List.of() : List.of(cart));
        });
        s.auth("GET", "vendor/list/cart/finished", r -> vendors(r.db, carts(r.db, id(r.user()), true)));
    }

    /** The user's carts that are (or are not) finished, newest first. */
    static List<JsonObject> carts(Store db, int userId, boolean finished) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : db.list("carts")) {
            JsonObject c = e.getAsJsonObject();
            if (id(c.get("user")) == userId && c.get("finished").getAsBoolean() == finished) out.add(c);
        }
        out.sort((a, b) -> str(b, "creationDate").compareTo(str(a, "creationDate")));
        return out;
    }

    /** The user's current (unfinished) cart, or null. */
    public static JsonObject current(Store db, int userId) {
        List<JsonObject> c = carts(db, userId, false);
        return c.isEmpty() ? null : c.get(0);
    }

    private static JsonObject line(Store db, int userId, int lineId) {
        JsonObject cart = current(db, userId);
        if (cart != null)
            for (JsonElement e : cart.getAsJsonArray("cartDetails")) if (id(e) == lineId) return e.getAsJsonObject();
        throw new Fail(404, "no line " + lineId + " in the current cart");
    }

    /** A cart as CardModel, with only the lines matching the filter's name and vendorId and their totals. */
    static JsonObject card(Store db, JsonObject cart, JsonObject filter) {
        String name = str(filter, "name"), vendorId = str(filter, "vendorId");
        JsonObject card = new JsonObject();
        JsonArray lines = new JsonArray();
        double total = 0;
        int count = 0;
        for (JsonElement e : cart.getAsJsonArray("cartDetails")) {
            JsonObject in = e.getAsJsonObject(), medicine = db.need("medicines", id(in.get("medicine"))), line = new JsonObject();
            int vendor = id(medicine.get("vendor")), quantity = in.get("quantity").getAsInt();
            if (!blank(name) && !str(medicine, "name").toLowerCase().contains(name.trim().toLowerCase())) continue;
            if (!blank(vendorId) && !String.valueOf(vendor).equals(vendorId.trim())) continue;
            double price = medicine.get("price").getAsDouble(), discount = medicine.get("discount").getAsDouble();
            double net = Math.round(price * quantity * (100 - discount)) / 100.0;
            line.addProperty("id", id(in));
            line.addProperty("name", str(medicine, "name"));
            line.addProperty("quantity", quantity);
            line.addProperty("price", price);
            line.addProperty("discount", discount);
            line.addProperty("netprofit", net);
            line.add("vendor", db.vendor(vendor));
            lines.add(line);
            total += net;
            count += quantity;
        }
        card.addProperty("id", id(cart));
        card.add("cartDetails", lines);
        card.addProperty("creationDate", str(cart, "creationDate"));
        card.addProperty("netprofit", Math.round(total * 100) / 100.0);
        card.addProperty("totalQuantity", count);
        return card;
    }

    private static JsonObject vendors(Store db, List<JsonObject> carts) {
        Map<Integer, JsonObject> found = new LinkedHashMap<>();
        for (JsonObject cart : carts)
            for (JsonElement e : cart.getAsJsonArray("cartDetails")) {
                int vendor = id(db.need("medicines", id(e.getAsJsonObject().get("medicine"))).get("vendor"));
                found.computeIfAbsent(vendor, db::vendor);
            }
        JsonArray list = new JsonArray();
        found.values().forEach(list::add);
        JsonObject out = new JsonObject();
        out.add("vendors", list);
        return out;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
