// Part of the stand-in for the app's server (used by the tests in place of the real PHP server).
package samayal.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * The main screen's calls: location lists, board reports, install referrer, app feedback,
 * device registration and update.
 */
public final class CoreActions {
    private CoreActions() {
    }

    public static void register(StubServer s) {
        // MainActivity.load_cities reads each list with JSONArray(c.getString(key)).
        s.action("get_taluk_district", r -> new JSONObject()
                .put("State", s.data.array("State").toString())
                .put("District", s.data.array("District").toString())
                .put("Taluk", s.data.array("Taluk").toString()));

        // Report buttons send postid, queres, type, andriodid; they toast on [0].status == "insert_sucess".
        s.action("feedback", r -> {
            s.store.insert("feedback", record(r, s));
            return new JSONArray().put(new JSONObject().put("status", "insert_sucess"));
        });

        s.path("apps/referrer.php", r -> {
            s.store.insert("referrer", record(r, s));
            return new JSONObject().put("status", "ok");
        });

        s.path("apps/appfeedback.php", r -> {
            s.store.insert("appfeedback", record(r, s));
            return new JSONObject().put("status", "ok");
        });

        // Register: the device is kept by email; a second register for the same email replaces it.
        s.path("appgcm/gcmsamaiyal/register.php", r -> {
            JSONObject rec = record(r, s);
            synchronized (s.store) {
                JSONObject old = device(s, r.field("email"));
                if (old != null) {
                    s.store.delete("devices", old.getString("id"));
                    rec.put("id", old.getString("id"));
                }
                s.store.insert("devices", rec);
            }
            return valid(r.field("regId"));
        });

        // Update: sets regId and version of the device with this email, adding it when new.
        s.path("appgcm/gcmsamaiyal/update.php", r -> {
            synchronized (s.store) {
                JSONObject dev = device(s, r.field("email"));
                if (dev == null) dev = s.store.insert("devices", new JSONObject().put("email", r.field("email")));
                dev.put("regId", r.field("regid")).put("vname", r.field("vname")).put("vcode", r.field("vcode"))
                        .put("updated", s.store.now());
            }
            return valid(r.field("regid"));
        });
    }

    /** All fields as sent, plus the time received. */
    private static JSONObject record(Request r, StubServer s) throws Exception {
        JSONObject rec = new JSONObject();
        for (Map.Entry<String, String> e : r.fields.entrySet()) rec.put(e.getKey(), e.getValue());
        rec.put("created", s.store.now());
        return rec;
    }

    private static JSONObject device(StubServer s, String email) {
        for (JSONObject d : s.store.table("devices")) {
            if (d.optString("email").equals(email == null ? "" : email)) return d;
        }
        return null;
    }

    private static JSONArray valid(String regId) throws Exception {
        return new JSONArray().put(new JSONObject().put("isvalid", regId == null || regId.isEmpty() ? 0 : 1));
    }
}
