// Part of the stand-in for the app's server (used by the tests in place of the real PHP server).
package samayal.server;

import static samayal.server.BoardActions.status;
import static samayal.server.BoardActions.page;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The traders' and the users' recipes boards, over the tables "vyabharigal" and
 * "payanalar_samayal" that BoardActions' add_vyabharigal and add_payanalar_samayal fill. Lists are
 * newest first, PAGE rows after the first limit ones, each row with status YesData; past the end
 * [{"status":"NoData"}]. With a user_id a list holds that user's records, else the approved ones.
 */
public final class TraderRecipeActions {
    /** Rows in one answer of a list. */

    private TraderRecipeActions() {
    }

    public static void register(StubServer s) {
        // ViyaparigalList / ViyaparigalListId: every field as posted, ready_product as product titles.
        s.action("view_vyabharigal", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject t : mine(s, "vyabharigal", r.field("user_id"))) {
                JSONObject row = copy(t).put("status", "YesData");
                List<String> titles = new ArrayList<>();
                for (String id : t.optString("ready_product").split(",")) {
                    String title = title(s.data.array("VyabharigalProduct"), id.trim(), "title");
                    if (!title.isEmpty()) titles.add(title);
                }
                rows.add(row.put("ready_product", String.join(",", titles)));
            }
            return page(rows, r.field("limit"));
        });
        s.action("delete_vyabharigal", r -> delete(s, "vyabharigal", r, "vyabharigal_deleted"));

        // UserSamayalCategoryGrid(Id): the categories holding recipes, with their count and the
        // newest recipe picture as icon.
        s.action("get_view_samayal_category", r -> {
            JSONArray out = new JSONArray();
            JSONArray categories = s.data.array("SamayalCategory");
            List<JSONObject> recipes = mine(s, "payanalar_samayal", r.field("user_id"));
            for (int i = 0; i < categories.length(); i++) {
                String id = categories.getJSONObject(i).getString("id");
                int count = 0;
                String icon = "";
                for (JSONObject k : recipes) {
                    if (!k.optString("category_id").equals(id)) continue;
                    count++;
                    String image = k.optString("image_1").isEmpty() ? k.optString("image_2") : k.optString("image_1");
                    if (!image.isEmpty()) icon = image;
                }
                if (count > 0) {
                    out.put(new JSONObject().put("id", id).put("category", categories.getJSONObject(i).getString("samayal_category"))
                            .put("count", String.valueOf(count)).put("icon", icon));
                }
            }
            return out;
        });

        // UserSamayalList sends category ("0" = all), UserSamayalListId category_id and user_id.
        s.action("view_payanalar_samayal", r -> {
            String category = r.field("category") != null ? r.field("category") : r.field("category_id");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject k : mine(s, "payanalar_samayal", r.field("user_id"))) {
                String id = k.optString("category_id");
                if (category != null && !category.equals("0") && !category.equals(id)) continue;
                rows.add(new JSONObject().put("status", "YesData").put("id", k.getString("id"))
                        .put("samayal_category_id", id)
                        .put("category", title(s.data.array("SamayalCategory"), id, "samayal_category"))
                        .put("title", k.optString("title")).put("thevaiyana_porutkal", k.optString("thevaiyana_porutkal"))
                        .put("seimurai", k.optString("seimurai")).put("image_1", k.optString("image_1"))
                        .put("image_2", k.optString("image_2")).put("user_id", k.optString("user_id")));
            }
            return page(rows, r.field("limit"));
        });
        s.action("delete_payanalar_samayal", r -> delete(s, "payanalar_samayal", r, "kurippu_deleted"));
    }

    /** The user's records, or with no user_id the approved ones. */
    private static List<JSONObject> mine(StubServer s, String table, String userId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject rec : s.store.table(table)) {
            if (userId == null ? rec.optString("status").equals("approved") : rec.optString("user_id").equals(userId)) {
                out.add(rec);
            }
        }
        return out;
    }

    /** The list entry whose id is id: its field key, or "". */
    private static String title(JSONArray list, String id, String key) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("id").equals(id)) return list.getJSONObject(i).getString(key);
        }
        return "";
    }

    /** Deletes the record id (of user_id, when sent). */
    private static JSONArray delete(StubServer s, String table, Request r, String deleted) throws Exception {
        synchronized (s.store) {
            JSONObject rec = s.store.find(table, r.field("id"));
            String userId = r.field("user_id");
            if (rec == null || (userId != null && !userId.equals(rec.optString("user_id")))) return status("not_found");
            s.store.delete(table, r.field("id"));
        }
        return status(deleted);
    }

    private static JSONObject copy(JSONObject rec) throws Exception {
        JSONObject out = new JSONObject();
        for (Iterator<String> k = rec.keys(); k.hasNext(); ) {
            String key = k.next();
            out.put(key, rec.get(key));
        }
        return out;
    }
}
