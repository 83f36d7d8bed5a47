// Part of the stand-in for the app's server (used by the tests in place of the real PHP server).
package samayal.server;

import static samayal.server.BoardActions.status;
import static samayal.server.BoardActions.page;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The contractors and Kalyan stores boards' lists and deletes, over the tables "contractor" and
 * "kalyanastore" that BoardActions' add_contractor and add_kalyanastore fill. A list with user_id
 * holds that user's entries (approved or not); without it, the approved entries that pass the
 * filters. A filter is a comma-separated id list; empty, or only "0" (the pickers' "all" row),
 * filters nothing. Lists are newest first, PAGE rows after the first limit ones, each row with
 * status YesData; past the end [{"status":"NoData"}]. The records keep the chosen option ids; a
 * row shows their names, joined by ", ".
 */
public final class ContractorStoreActions {
    /** Rows in one answer of a list. */

    private ContractorStoreActions() {
    }

    public static void register(StubServer s) {
        // ContractorList and ContractorListId (CheckUpdate).
        s.action("view_contractor", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : s.store.table("contractor")) {
                if (!listed(r, c) || !matches(r.field("special"), c.optString("special"))
                        || !matches(r.field("function"), c.optString("food_preparation_for"))) continue;
                JSONObject row = row(c, "name", "phone", "company_name", "experience", "max_person", "state",
                        "district", "taluk", "user_id", "address", "details");
                rows.add(row.put("special", names(s.data.array("Special"), "special", c.optString("special")))
                        .put("food_for", names(s.data.array("Function"), "title", c.optString("food_preparation_for"))));
            }
            return page(rows, r.field("limit"));
        });

        // KalyanStoreList and KalyanStoreListId (KalyanListCheckUpdate); door_delivery "1" keeps the stores that deliver.
        s.action("view_kalyanastore", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject k : s.store.table("kalyanastore")) {
                if (!listed(r, k) || !matches(r.field("ready_product"), k.optString("ready_product"))) continue;
                if ("1".equals(r.field("door_delivery")) && !k.optString("door_delivery").equals("1")) continue;
                JSONObject row = row(k, "name", "phone_no", "company_name", "door_delivery", "state", "district",
                        "taluk", "address", "details", "user_id");
                rows.add(row.put("ready_product", names(s.data.array("KalyanStoreProduct"), "title", k.optString("ready_product"))));
            }
            return page(rows, r.field("limit"));
        });

        // ContractorListId (DelCheckUpdate) and KalyanStoreListId (DelMethodCheckUpdate).
        delete(s, "delete_contractor", "contractor", "contractor_deleted");
        delete(s, "delete_kalyanastore", "kalyanastore", "kalyanastore_deleted");
    }

    private static void delete(StubServer s, String action, String table, String deleted) {
        s.action(action, r -> status(s.store.delete(table, r.field("id")) ? deleted : "not_found"));
    }

    /** The user's own entry when the request names a user; else an approved one in the district and taluk filters. */
    private static boolean listed(Request r, JSONObject rec) {
        String userId = r.field("user_id");
        if (userId != null) return rec.optString("user_id").equals(userId);
        return rec.optString("status").equals("approved") && matches(r.field("district"), rec.optString("district"))
                && matches(r.field("taluk"), rec.optString("taluk"));
    }

    /** True when the filter names none, or names one of the record's ids. */
    private static boolean matches(String filter, String recordIds) {
        Set<String> wanted = ids(filter);
        if (wanted.isEmpty()) return true;
        wanted.retainAll(ids(recordIds));
        return !wanted.isEmpty();
    }

    private static Set<String> ids(String csv) {
        Set<String> out = new HashSet<>();
        if (csv == null) return out;
        for (String id : Arrays.asList(csv.split(","))) {
            if (!id.trim().isEmpty() && !id.trim().equals("0")) out.add(id.trim());
        }
        return out;
    }

    /** The names of the options whose ids the record keeps, in the options' order. */
    private static String names(JSONArray options, String nameKey, String recordIds) throws Exception {
        Set<String> chosen = ids(recordIds);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < options.length(); i++) {
            JSONObject o = options.getJSONObject(i);
            if (chosen.contains(o.optString("id"))) out.add(o.optString(nameKey));
        }
        return String.join(", ", out);
    }

    private static JSONObject row(JSONObject rec, String... keys) throws Exception {
        JSONObject row = new JSONObject().put("status", "YesData").put("id", rec.getString("id"));
        for (String k : keys) row.put(k, rec.optString(k));
        return row;
    }
}
