// Stand-in for the app's backend: stock sheets (the .xlsx template, uploading a vendor's medicines)
// and a pharmacy's own private vendors. Workbooks are written and read with fastexcel.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.dhatim.fastexcel.Workbook;
import org.dhatim.fastexcel.Worksheet;
import org.dhatim.fastexcel.reader.ReadableWorkbook;
import org.dhatim.fastexcel.reader.Row;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import static stubserver.Store.id;
import static stubserver.Store.str;

public class UploadRoutes implements Routes {
    /** The template's header row; the upload finds its columns by these names. */
    static final String[] HEADER = {"name", "price", "discount"};

    @Override
    public void register(StubServer s) {
        s.auth("GET", "medicine/template/xlsx", r -> template());
        s.auth("POST", "vendor/save/private", r -> {
            JsonObject in = r.jsonObject(), v = new JsonObject();
            if (str(in, "name") == null || str(in, "name").trim().isEmpty()) throw new Fail(400, "name is required");
            v.addProperty("id", r.db.nextId("vendors"));
            v.addProperty("ownerId", id(r.user()));
            r.db.list("vendors").add(AccountRoutes.vendor(r.db, v, in));
            JsonObject out = new JsonObject();
            out.addProperty("code", 200);
            out.add("vendor", r.db.vendor(id(v)));
            return out;
        });
        s.auth("POST", "medicine/upload", r -> {
            int vendor = uploadVendor(r);
            Req.Part file = r.part("file");
            if (file == null || file.filename == null) throw new Fail(400, "file is required");
            List<JsonObject> rows = read(file.bytes);
            for (JsonObject row : rows) {
                JsonObject m = null;
                for (JsonElement e : r.db.list("medicines")) {
                    JsonObject o = e.getAsJsonObject();
                    if (id(o.get("vendor")) == vendor && str(row, "name").equalsIgnoreCase(str(o, "name"))) m = o;
                }
                if (m == null) {
                    m = new JsonObject();
                    m.addProperty("id", r.db.nextId("medicines"));
                    m.add("vendor", Store.ref(vendor));
                    r.db.list("medicines").add(m);
                }
                m.addProperty("name", str(row, "name"));
                m.add("price", row.get("price"));
                m.add("discount", row.get("discount"));
            }
            JsonObject out = new JsonObject();
            out.addProperty("code", 200);
            out.addProperty("message", "تم رفع " + rows.size() + " صنف");
            return out;
        });
    }

    /** A vendor user uploads for its own vendor; anyone else for one of its private vendors. */
    private static int uploadVendor(Req r) {
        JsonObject user = r.user();
        if (Store.hasRole(user, AccountRoutes.ROLE_VENDOR)) {
            if (id(user.get("vendor")) < 0) throw new Fail(400, "this user has no vendor");
            return id(user.get("vendor"));
        }
        JsonObject v = r.db.need("vendors", r.intParam("vendorId"));
        if (!v.has("ownerId") || v.get("ownerId").getAsInt() != id(user))
            throw new Fail(403, "لا يمكن رفع ملف لمورد ليس من مخازنك");
        return id(v);
    }

    static byte[] template() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Workbook wb = new Workbook(out, "stand-in", "1.0");
        Worksheet ws = wb.newWorksheet("medicines");
        for (int c = 0; c < HEADER.length; c++) ws.value(0, c, HEADER[c]);
        wb.finish();
        return out.toByteArray();
    }

    /** The rows under the header: a name (rows without one are skipped), a price and a discount (blank is 0). */
    static List<JsonObject> read(byte[] xlsx) {
        List<Row> rows;
        try (ReadableWorkbook wb = new ReadableWorkbook(new ByteArrayInputStream(xlsx))) {
            rows = wb.getFirstSheet().read();
        } catch (Exception e) {
            throw new Fail(400, "تعذر قراءة الملف، يجب ان يكون ملف اكسل (xlsx) مثل النموذج");
        }
        int[] col = {-1, -1, -1};
        if (!rows.isEmpty())
            for (int c = 0; c < rows.get(0).getCellCount(); c++)
                for (int h = 0; h < HEADER.length; h++) if (HEADER[h].equalsIgnoreCase(text(rows.get(0), c))) col[h] = c;
        if (col[0] < 0 || col[1] < 0) throw new Fail(400, "الصف الاول من الملف يجب ان يحتوى على name و price و discount");
        List<JsonObject> out = new ArrayList<>();
        for (Row row : rows.subList(1, rows.size())) {
            if (text(row, col[0]).isEmpty()) continue;
            JsonObject m = new JsonObject();
            m.addProperty("name", text(row, col[0]));
            m.addProperty("price", number(row, col[1]));
            m.addProperty("discount", number(row, col[2]));
            out.add(m);
        }
        return out;
    }

    private static String text(Row row, int c) {
        return c < 0 || c >= row.getCellCount() || row.getCell(c) == null ? "" : row.getCell(c).getText().trim();
    }

    private static double number(Row row, int c) {
        String t = text(row, c);
        try {
            return t.isEmpty() ? 0 : new BigDecimal(t).doubleValue();
        } catch (NumberFormatException e) {
            throw new Fail(400, "قيمة غير صحيحة فى الصف " + (row.getRowNum()) + ": " + t);
        }
    }
}
