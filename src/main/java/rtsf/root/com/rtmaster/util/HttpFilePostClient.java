/*
 * Sends a multipart/form-data POST with a random UUID as the boundary. Each param with a non-null
 * key and value becomes a text part, the optional file stream becomes one part named file, and a
 * closing delimiter ends the body. The response stream is returned; for status 400 and above it is
 * the error stream when the server provides one, so callers read failures the same way as
 * successes. The file stream is closed here once copied, and the caller must close the returned
 * stream.
 */
package rtsf.root.com.rtmaster.util;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * multipart/form-data 方式POST表单参数和文件，返回服务器的响应流。
 */
public class HttpFilePostClient {
    private static final String LINE_END = "\r\n";
    private static final String PREFIX = "--";

    /**
     * Uses the jpg extension, and therefore the image/jpeg type, for the file part.
     */
    public static InputStream uploadFile(HashMap params, InputStream file, String url) throws IOException {
        return uploadFile(params, file, url, "jpg");
    }

    public static InputStream uploadFile(HashMap params, InputStream file, String url, String ext) throws IOException {
        // A random UUID serves as the boundary, which makes it unlikely to appear inside the data.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(60000);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Charset", "UTF-8");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        if (params != null) {
            // The raw HashMap forces casts, and its iteration order is unspecified, so the text
            // parts can be sent in any order.
            for (Object entry : params.entrySet()) {
                Map.Entry param = (Map.Entry) entry;
                // Entries with a null key or value are skipped rather than sent as the text null.
                if (param.getKey() == null || param.getValue() == null) {
                    continue;
                }
                StringBuilder part = new StringBuilder();
                part.append(PREFIX).append(boundary).append(LINE_END);
                part.append("Content-Disposition: form-data; name=\"").append(param.getKey()).append("\"").append(LINE_END);
                part.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END);
                part.append(LINE_END);
                // Values are written through StringBuilder.append, so for example an Integer 5 is
                // sent as the text 5.
                part.append(param.getValue()).append(LINE_END);
                out.write(part.toString().getBytes("UTF-8"));
            }
        }
        if (file != null) {
            // Only jpg and mp4 get a specific type; any other extension is sent as
            // application/octet-stream.
            String contentType = "jpg".equals(ext) ? "image/jpeg" : "mp4".equals(ext) ? "video/mp4" : "application/octet-stream";
            StringBuilder head = new StringBuilder();
            head.append(PREFIX).append(boundary).append(LINE_END);
            head.append("Content-Disposition: form-data; name=\"file\"; filename=\"")
                    .append(System.currentTimeMillis()).append(".").append(ext).append("\"").append(LINE_END);
            head.append("Content-Type: ").append(contentType).append(LINE_END);
            head.append(LINE_END);
            out.write(head.toString().getBytes("UTF-8"));
            byte[] buffer = new byte[4096];
            int len;
            while ((len = file.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            file.close();
            // The CRLF after the binary data ends the part before the next delimiter line.
            out.write(LINE_END.getBytes("UTF-8"));
        }
        // The closing delimiter is the boundary with -- both before and after it.
        out.write((PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8"));
        out.flush();
        out.close();

        // getResponseCode sends the request and waits for the status. For 4xx and 5xx,
        // getInputStream throws, so the error stream is returned instead when it exists.
        if (conn.getResponseCode() >= 400 && conn.getErrorStream() != null) {
            return conn.getErrorStream();
        }
        return conn.getInputStream();
    }
}
