// Part of the stand-in for the app's server (used by the tests in place of the real PHP server).
package samayal.server;

import org.json.JSONArray;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** The old posts: the paged list (getpost.php) and one post's text (getsinglepost.php), from "posts" in the data file. */
public final class OldPostActions {
    /** Posts in one answer of getpost.php. */
    public static final int PAGE = 8;

    private OldPostActions() {
    }

    public static void register(StubServer s) throws IOException {
        // Each picture named in the data is served as a plain PNG under /uploads/.
        Map<String, String> images = new HashMap<>();
        JSONArray posts = s.data.array("posts");
        for (int i = 0; i < posts.length(); i++) {
            String name = posts.optJSONObject(i).optString("imgurl");
            if (!name.isEmpty() && !images.containsKey(name)) images.put(name, s.store.saveFile(png(), name));
        }

        // Posts older than uid ("0": from the newest), newest first, PAGE at a time; titles URL-encoded.
        s.path("oldpost/getpost.php", r -> {
            int after = parse(r.field("uid"));
            JSONArray out = new JSONArray();
            for (int i = posts.length() - 1; i >= 0 && out.length() < PAGE; i--) {
                JSONObject p = posts.getJSONObject(i);
                if (after != 0 && p.getInt("uid") >= after) continue;
                String img = p.optString("imgurl");
                out.put(new JSONObject().put("uid", p.getInt("uid"))
                        .put("title", URLEncoder.encode(p.getString("title"), StandardCharsets.UTF_8))
                        .put("imgurl", img.isEmpty() ? "" : images.get(img)));
            }
            return out;
        });

        // The post's HTML as des; an unknown uid gives an empty array.
        s.path("oldpost/getsinglepost.php", r -> {
            JSONArray out = new JSONArray();
            for (int i = 0; i < posts.length(); i++) {
                JSONObject p = posts.getJSONObject(i);
                if (String.valueOf(p.getInt("uid")).equals(r.field("uid"))) {
                    out.put(new JSONObject().put("uid", p.getInt("uid")).put("des", p.getString("des")));
                }
            }
            return out;
        });
    }

    private static int parse(String uid) {
        try {
            return Integer.parseInt(uid == null ? "0" : uid.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static byte[] png() throws IOException {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xFF, 0xB7, 0x4D));
        g.fillRect(0, 0, 160, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
