// Part of the stand-in for the app's server (used by the tests in place of the real PHP server).
package samayal.server;

import static samayal.server.BoardActions.status;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;

/**
 * Sign-in by phone number and OTP, and the user's profile, in the table "users"
 * (id, phone_number, name, address, state, district, taluk, email; the location fields hold ids).
 * No SMS is sent: the OTP is in the reply, and each one sent is kept in the table "otps".
 */
public final class LoginActions {
    private static final SecureRandom RANDOM = new SecureRandom();

    private LoginActions() {
    }

    public static void register(StubServer s) {
        // LoginFrontPage: [{"status":"otp_sent","otp":"0427"}], a new OTP each time; an inactive user gets inactive_user.
        s.action("login_phone_number", r -> {
            String phone = r.field("phone_no");
            JSONObject user = user(s, phone);
            if (user != null && BoardActions.inactive(s, user.getString("id"))) return status("inactive_user");
            String otp = String.format("%04d", RANDOM.nextInt(10000));
            s.store.insert("otps", new JSONObject().put("phone_no", phone).put("otp", otp));
            return new JSONArray().put(new JSONObject().put("status", "otp_sent").put("otp", otp));
        });

        // The user with this number, made (with an empty profile) on the first sign-in, once the
        // request carries the last OTP sent to it; else invalid_otp.
        s.action("verified", r -> {
            String phone = r.field("phone_number");
            JSONObject user;
            synchronized (s.store) {
                JSONObject sent = null;
                for (JSONObject o : s.store.table("otps")) if (o.optString("phone_no").equals(phone)) sent = o;
                if (sent == null || !sent.getString("otp").equals(r.field("otp"))) return status("invalid_otp");
                user = user(s, phone);
                if (user == null) {
                    user = s.store.insert("users", new JSONObject().put("phone_number", phone).put("name", "")
                            .put("address", "").put("state", "").put("district", "").put("taluk", "").put("email", ""));
                }
            }
            return new JSONArray().put(reply(user).put("status", "verified_successfully"));
        });

        // LoginActivity saves the profile: the ids come as state_id, district_id, taluk_id; the reply is the user.
        s.action("edit_user_details", r -> {
            JSONObject user = user(s, r.field("phone_number"));
            if (user == null) return new JSONObject().put("status", "user_not_found");
            user.put("name", r.field("name")).put("address", r.field("address")).put("email", r.field("email"))
                    .put("state", r.field("state_id")).put("district", r.field("district_id"))
                    .put("taluk", r.field("taluk_id"));
            return new JSONArray().put(reply(user));
        });
    }

    /** The user with this phone number, or null. */
    public static JSONObject user(StubServer s, String phone) {
        for (JSONObject u : s.store.table("users")) {
            if (u.optString("phone_number").equals(phone)) return u;
        }
        return null;
    }

    private static JSONObject reply(JSONObject user) throws Exception {
        JSONObject o = new JSONObject().put("user_id", user.getString("id"));
        for (String k : new String[]{"phone_number", "name", "address", "state", "district", "taluk", "email"}) {
            o.put(k, user.optString(k));
        }
        return o;
    }
}
