// Part of the stand-in for the app's server (used by the tests in place of the real PHP server).
package samayal.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The reference data in samayal-server-data.json: taken from the class path, or else from
 * stubs/server/samayal-server-data.json under the working directory.
 */
public final class Data {
    private final JSONObject json;

    Data() {
        try (InputStream in = Data.class.getResourceAsStream("/samayal-server-data.json")) {
            byte[] bytes = in != null ? in.readAllBytes()
                    : Files.readAllBytes(Paths.get("stubs/server/samayal-server-data.json"));
            json = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new RuntimeException("cannot read samayal-server-data.json", e);
        }
    }

    /** The array under key, or an empty array when the file has no such key. */
    public JSONArray array(String key) {
        JSONArray a = json.optJSONArray(key);
        return a != null ? a : new JSONArray();
    }
}
