// Part of the stand-in for the app's server (used by the tests in place of the real PHP server).
package samayal.server;

import com.sun.net.httpserver.HttpExchange;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * One request: the query string plus a urlencoded, multipart or raw JSON object body, all as
 * fields; multipart file parts go to files (bytes) and fileNames.
 */
public final class Request {
    public final String path;
    public final String method;
    public final Map<String, String> fields = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    public final Map<String, String> fileNames = new LinkedHashMap<>();

    Request(HttpExchange ex) throws Exception {
        path = ex.getRequestURI().getPath();
        method = ex.getRequestMethod();
        parseForm(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(body, boundary(type));
        } else if (text.trim().startsWith("{")) {
            JSONObject o = new JSONObject(text.trim());
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                fields.put(k, o.optString(k));
            }
        } else {
            parseForm(text);
        }
    }

    /** The field's value, or null when absent. */
    public String field(String name) {
        return fields.get(name);
    }

    private void parseForm(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String boundary(String type) {
        String b = type.substring(type.indexOf("boundary=") + 9);
        if (b.contains(";")) b = b.substring(0, b.indexOf(';'));
        return b.replace("\"", "").trim();
    }

    // The body is read as ISO-8859-1 so that every byte maps to one char and file bytes survive.
    private void parseMultipart(byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String[] parts = all.split(Pattern.quote("--" + boundary));
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i];
            if (part.startsWith("--")) break;
            if (part.startsWith("\r\n")) part = part.substring(2);
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            String headers = part.substring(0, end);
            String content = part.substring(end + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = param(headers, "name");
            String fileName = param(headers, "filename");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (name == null) continue;
            if (fileName != null) {
                files.put(name, bytes);
                fileNames.put(name, new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                fields.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String param(String headers, String key) {
        java.util.regex.Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }
}
