// Part of the stand-in for the app's server (used by the tests in place of the real PHP server).
package samayal.server;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The server's records for one run: named tables of JSON objects with numeric string ids, and uploaded files. */
public final class Store {
    private final String base;
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int fileCount;

    Store(String base) {
        this.base = base;
    }

    /** The table's records, created empty on first use. The list is safe to iterate while others write. */
    public synchronized List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>());
    }

    /** Adds rec to the table, giving it the table's next id when it has none. Returns rec. */
    public synchronized JSONObject insert(String table, JSONObject rec) {
        int last = counters.getOrDefault(table, 0);
        String id = rec.optString("id", "");
        if (id.isEmpty()) {
            last++;
            put(rec, "id", String.valueOf(last));
        } else if (id.matches("\\d{1,9}")) {
            last = Math.max(last, Integer.parseInt(id));
        }
        counters.put(table, last);
        table(table).add(rec);
        return rec;
    }

    public synchronized JSONObject find(String table, String id) {
        for (JSONObject r : table(table)) {
            if (r.optString("id").equals(id)) return r;
        }
        return null;
    }

    public synchronized boolean delete(String table, String id) {
        JSONObject r = find(table, id);
        return r != null && table(table).remove(r);
    }

    /** Keeps the file and returns the URL it is served at: base + "/uploads/" + stored name. */
    public synchronized String saveFile(byte[] data, String fileName) {
        String name = (++fileCount) + "_" + (fileName == null ? "file" : fileName.replaceAll("[^A-Za-z0-9._-]", "_"));
        files.put(name, data);
        return base + "/uploads/" + name;
    }

    /** The stored file's bytes, or null. */
    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    public String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static void put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
