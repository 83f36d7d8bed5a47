// Part of the stand-in for the app's server (used by the tests in place of the real PHP server).
package samayal.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import java.util.Iterator;
import java.util.Map;

/**
 * The community boards' posting forms: their reference lists and their add actions.
 * <p>
 * An add keeps every field as sent plus cdate ("yyyy-MM-dd HH:mm:ss") and status ("approved":
 * posts are approved at once); multipart file parts are stored and their URL kept under the
 * part's name. A non-empty id that names a record updates that record instead and is answered
 * with the *_updated status. A user_id listed in the table "inactive_users" gets inactive_user.
 */
public final class BoardActions {
    /** Rows in a page of a board's list. */
    public static final int PAGE = 10;

    private BoardActions() {
    }

    public static void register(StubServer s) {
        // ContractorActivity: {"special":[{id,special}],"function":[{id,title}]}.
        s.action("get_food_preparation_for", r -> new JSONObject()
                .put("special", s.data.array("Special"))
                .put("function", s.data.array("Function")));
        // KalyanStore, Viyaparigal: [{id,title}]; UserSamayal: [{id,samayal_category}].
        s.action("get_product_kalyanstore", r -> s.data.array("KalyanStoreProduct"));
        s.action("get_product_vyabharigal", r -> s.data.array("VyabharigalProduct"));
        s.action("get_samayal_category", r -> s.data.array("SamayalCategory"));

        add(s, "add_unavu_thevai", "unavu_thevai", "unavu_thevai_submitted", "unavu_thevai_updated");
        add(s, "add_contractor", "contractor", "contractor_inserted", "contractor_updated");
        add(s, "add_kalyanastore", "kalyanastore", "kalyanastore_inserted", "kalyanastore_updated");
        add(s, "add_vyabharigal", "vyabharigal", "vyabharigal_inserted", "vyabharigal_updated");
        add(s, "add_payanalar_samayal", "payanalar_samayal", "kurippu_inserted", "kurippu_updated");
        add(s, "add_questions", "questions", "question_inserted", "question_updated");
        add(s, "add_answers", "answers", "answer_inserted", "answer_updated");
    }

    /** True when the table "inactive_users" has a row with this user_id. */
    public static boolean inactive(StubServer s, String userId) {
        for (JSONObject u : s.store.table("inactive_users")) {
            if (u.optString("user_id").equals(userId)) return true;
        }
        return false;
    }

    private static void add(StubServer s, String action, String table, String inserted, String updated) {
        s.action(action, r -> {
            if (inactive(s, r.field("user_id"))) return status("inactive_user");
            JSONObject rec = new JSONObject();
            for (Map.Entry<String, String> e : r.fields.entrySet()) {
                if (!e.getKey().equals("action")) rec.put(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
                rec.put(f.getKey(), s.store.saveFile(f.getValue(), r.fileNames.get(f.getKey())));
            }
            String id = rec.optString("id");
            synchronized (s.store) {
                if (id.isEmpty()) {
                    s.store.insert(table, rec.put("cdate", s.store.now()).put("status", "approved"));
                    return status(inserted);
                }
                JSONObject old = s.store.find(table, id);
                if (old == null) return status("not_found");
                for (Iterator<String> k = rec.keys(); k.hasNext(); ) {
                    String key = k.next();
                    old.put(key, rec.get(key));
                }
                return status(updated);
            }
        });
    }

    /** The reply the screens read for an action's outcome: [{"status": status}]. */
    static JSONArray status(String status) throws Exception {
        return new JSONArray().put(new JSONObject().put("status", status));
    }

    /** A list's page: newest first, PAGE rows from the offset limit; [{"status":"NoData"}] past the end. */
    static JSONArray page(List<JSONObject> rows, String limit) throws Exception {
        int from;
        try {
            from = Integer.parseInt(limit == null ? "0" : limit.trim());
        } catch (NumberFormatException e) {
            from = 0;
        }
        JSONArray out = new JSONArray();
        for (int i = rows.size() - 1 - from; i >= 0 && out.length() < PAGE; i--) out.put(rows.get(i));
        return out.length() == 0 ? status("NoData") : out;
    }
}
