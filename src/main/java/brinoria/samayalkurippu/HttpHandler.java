package brinoria.samayalkurippu;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

/**
 * Posts a JSONObject's keys and values as form fields to a url and returns the response body.
 * It blocks, so callers run it off the UI thread. On any failure it returns "".
 */
public class HttpHandler {

    /**
     * The system property samayal.server, when set to a base such as http://127.0.0.1:8080,
     * replaces the scheme, host and port of every url the app names; the path is kept.
     */
    public static String serverUrl(String url) throws java.net.MalformedURLException {
        String base = System.getProperty("samayal.server");
        if (base == null || base.isEmpty()) return url;
        URL u = new URL(url);
        String file = u.getFile();
        return base.replaceAll("/+$", "") + (file.isEmpty() ? "/" : file);
    }

    public String makeServiceCall(String reqUrl, JSONObject params) {
        try {
            StringBuilder body = new StringBuilder();
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(params.optString(key), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl(reqUrl)).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            try (InputStream in = conn.getInputStream()) {
                return readAll(in);
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            return "";
        }
    }

    static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) buf.write(b, 0, n);
        return buf.toString("UTF-8");
    }
}
