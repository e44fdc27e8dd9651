// Stand-in for the app's backend: medicine requests and medical consults, their replies (the asker gets a code-3
// notification on the socket) and the unread-requests count.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubserver.Store.id;
import static stubserver.Store.str;

public class RequestRoutes implements Routes {

    @Override
    public void register(StubServer s) {
        for (String[] k : new String[][]{{"medicineRequest", "medicineRequests", "medicineRequestLog"},
                {"medicalConsult", "medicalConsults", "medicalConsultLog"}}) {
            String path = k[0], list = k[1];
            s.auth("GET", path + "/list", r -> {
                JsonArray out = new JsonArray();
                for (JsonElement e : r.db.list(list))
                    if (answerer(r.user()) || id(e.getAsJsonObject().get("user")) == id(r.user()))
                        out.add(view(r, e.getAsJsonObject()));
                return wrap("medicineResponseModel", out);
            });
            s.auth("GET", path + "/" + k[2] + "/list/{id}", r -> {
                JsonObject q = readable(r, list);
                JsonArray out = new JsonArray();
                for (JsonElement e : replies(q)) {
                    if (!answerer(r.user())) e.getAsJsonObject().addProperty("read", true);
                    out.add(reply(r, e.getAsJsonObject()));
                }
                return wrap("medicineResponseModels", out);
            });
            s.auth("POST", path + "/respone/save", r -> {
                if (!answerer(r.user())) throw new Fail(403, "only a pharmacy or vendor user can reply");
                JsonObject in = r.jsonObject(), q = r.db.need(list, id(in));
                JsonArray given = in.has("replies") && in.get("replies").isJsonArray() ? in.getAsJsonArray("replies") : new JsonArray();
                String text = given.size() == 0 ? null : str(given.get(given.size() - 1).getAsJsonObject(), "text");
                if (text == null || text.trim().isEmpty()) throw new Fail(400, "empty reply");
                JsonObject reply = new JsonObject();
                reply.addProperty("id", r.db.nextId("replies"));
                reply.add("user", Store.ref(id(r.user())));
                reply.addProperty("text", text);
                reply.addProperty("creationDate", Store.now());
                replies(q).add(reply);
                ChatRoutes.notify(id(q.get("user")), 3, reply(r, reply));
                return wrap("medicineResponseModel", view(r, q));
            });
        }
        s.auth("GET", "user/requests/countUnRead", r -> {
            int n = 0;
            for (String list : new String[]{"medicineRequests", "medicalConsults"})
                for (JsonElement e : r.db.list(list)) {
                    JsonObject q = e.getAsJsonObject();
                    if (answerer(r.user())) {
                        boolean answered = false;
                        for (JsonElement x : replies(q)) answered |= id(x.getAsJsonObject().get("user")) == id(r.user());
                        if (!answered) n++;
                    } else if (id(q.get("user")) == id(r.user())) {
                        for (JsonElement x : replies(q)) if (!x.getAsJsonObject().has("read")) n++;
                    }
                }
            JsonObject out = new JsonObject();
            out.addProperty("body", n);
            return out;
        });
    }

    /** A pharmacy or vendor user answers requests; everyone else sees only their own. */
    static boolean answerer(JsonObject user) {
        return user.has("pharmacy") || Store.hasRole(user, AccountRoutes.ROLE_VENDOR);
    }

    private static JsonObject readable(Req r, String list) {
        JsonObject q = r.db.need(list, r.intParam("id"));
        if (!answerer(r.user()) && id(q.get("user")) != id(r.user())) throw new Fail(403, "not your request");
        return q;
    }

    private static JsonArray replies(JsonObject q) {
        if (!q.has("replies") || !q.get("replies").isJsonArray()) q.add("replies", new JsonArray());
        return q.getAsJsonArray("replies");
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonObject reply(Req r, JsonObject reply) {
        JsonObject v = reply.deepCopy();
        v.remove("read");
        v.add("user", r.db.user(r.db.need("users", id(reply.get("user")))));
        return v;
    }

    /** A request as the app reads it: asker and replies expanded, the picture as a full media address. */
    private static JsonObject view(Req r, JsonObject q) {
        JsonObject v = q.deepCopy();
        v.add("user", r.db.user(r.db.need("users", id(q.get("user")))));
        JsonArray replies = new JsonArray();
        for (JsonElement e : replies(q)) replies.add(reply(r, e.getAsJsonObject()));
        v.add("replies", replies);
        String image = str(q, "imageUrl");
        if (image != null && image.startsWith("/")) v.addProperty("imageUrl", "http://" + r.header("Host") + "/media" + image);
        return v;
    }
}
