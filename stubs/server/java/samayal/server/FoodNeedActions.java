// Part of the stand-in for the app's server (used by the tests in place of the real PHP server).
package samayal.server;

import static samayal.server.BoardActions.status;
import static samayal.server.BoardActions.page;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The food-needs board's list and delete, over the table "unavu_thevai" that BoardActions'
 * add_unavu_thevai fills. The list is newest first, PAGE rows after the first limit ones, each row
 * with status YesData; past the end [{"status":"NoData"}].
 */
public final class FoodNeedActions {
    /** Rows in one answer of the list. */
    private static final String[] FIELDS = {"id", "user_id", "ashramam_name", "ashramam_reg_id", "ashramam_members",
            "ashramam_mobile", "ashramam_landline", "is_pickup", "address", "state", "district", "taluk", "details"};

    private FoodNeedActions() {
    }

    public static void register(StubServer s) {
        // With user_id: that user's requests. Otherwise the approved ones, in the districts and taluks
        // named by the comma-joined ids (none, or a list holding the "all" id 0, filters nothing).
        s.action("view_unavu_thevai", r -> {
            String userId = r.field("user_id");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject rec : s.store.table("unavu_thevai")) {
                boolean shown = userId != null ? rec.optString("user_id").equals(userId)
                        : rec.optString("status").equals("approved") && in(rec.optString("district"), r.field("district"))
                        && in(rec.optString("taluk"), r.field("taluk"));
                if (!shown) continue;
                JSONObject row = new JSONObject().put("status", "YesData");
                for (String f : FIELDS) row.put(f, rec.optString(f));
                rows.add(row);
            }
            return page(rows, r.field("limit"));
        });

        // FoodNeedListId deletes one of its requests: [{"status":"unavu_thevai_deleted"}].
        s.action("delete_unavu_thevai", r ->
                status(s.store.delete("unavu_thevai", r.field("id")) ? "unavu_thevai_deleted" : "not_found"));
    }

    private static boolean in(String id, String ids) {
        if (ids == null || ids.trim().isEmpty()) return true;
        List<String> list = Arrays.asList(ids.replace(" ", "").split(","));
        return list.contains("0") || list.contains(id);
    }
}
