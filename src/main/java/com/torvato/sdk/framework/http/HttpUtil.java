/*
 * Runs one blocking HTTP request with 10-second connect and read timeouts, posting a UTF-8 JSON
 * body when one is given, and returns the response body decoded as UTF-8.
 */
package com.torvato.sdk.framework.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
    /**
     * A blocking GET, or a POST when body is not null. Answers the response text of an HTTP 200 and
     * throws for anything else.
     */
    public static String request(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        if (body != null) {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // The body is always labelled as JSON, so callers pass JSON text.
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        int code = conn.getResponseCode();
        // Any other status, other 2xx codes included, throws before the body is read.
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + code);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] buf = new byte[4096];
            // Copies the body in 4 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
        }
        // Decoding only after the whole body is read keeps a multi-byte character intact when it
        // spans two chunks.
        return bytes.toString("UTF-8");
    }
}
