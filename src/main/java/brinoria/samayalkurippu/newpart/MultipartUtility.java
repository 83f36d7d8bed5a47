package brinoria.samayalkurippu.newpart;

import brinoria.samayalkurippu.HttpHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Posts form fields and files as multipart/form-data to a url (through the same samayal.server
 * setting as HttpHandler); finish() returns the response's lines.
 */
public class MultipartUtility {
    private static final String LINE = "\r\n";
    private final String boundary = "----samayal" + System.currentTimeMillis();
    private final String charset;
    private final HttpURLConnection conn;
    private final OutputStream out;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        conn = (HttpURLConnection) new URL(HttpHandler.serverUrl(requestURL)).openConnection();
        conn.setUseCaches(false);
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        out = conn.getOutputStream();
    }

    private void write(String s) throws IOException {
        out.write(s.getBytes(charset));
    }

    public void addFormField(String name, String value) throws IOException {
        write("--" + boundary + LINE);
        write("Content-Disposition: form-data; name=\"" + name + "\"" + LINE);
        write("Content-Type: text/plain; charset=" + charset + LINE + LINE);
        write((value == null ? "" : value) + LINE);
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        write("--" + boundary + LINE);
        write("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + uploadFile.getName() + "\"" + LINE);
        write("Content-Type: application/octet-stream" + LINE + LINE);
        out.write(Files.readAllBytes(uploadFile.toPath()));
        write(LINE);
    }

    public List<String> finish() throws IOException {
        write("--" + boundary + "--" + LINE);
        out.close();
        List<String> response = new ArrayList<>();
        int status = conn.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new IOException("Server returned status " + status);
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), charset))) {
            String line;
            while ((line = reader.readLine()) != null) response.add(line);
        }
        conn.disconnect();
        return response;
    }
}
