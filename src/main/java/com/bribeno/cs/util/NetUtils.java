/*
 * Sends one POST with a UTF-8 body and the caller's headers through HttpURLConnection, and returns
 * the reply decoded as UTF-8. The reply is unzipped first when the server marks it gzip. Any
 * status other than 200 becomes an IOException, and the connection is disconnected in every case,
 * on success or failure.
 */
package com.bribeno.cs.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class NetUtils {

    /**
     * POST the UTF-8 body with the given headers.
     *
     * @return the reply body, gunzipped when the reply is gzip-encoded
     * @throws IOException on a network failure or a status other than 200
     */
    public static String post(String url, Map<String, String> headers, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            // The headers map must not be null, and setting a property replaces any earlier value
            // of the same name.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }

            // Asking for the status sends the request, so the body must already be written and its
            // stream closed by this point.
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            InputStream in = conn.getInputStream();
            // The header check ignores case, and a missing Content-Encoding header gives null,
            // which equalsIgnoreCase treats as no match.
            if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            try (InputStream reply = in) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = reply.read(buffer)) != -1) {
                    bytes.write(buffer, 0, len);
                }
                return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            conn.disconnect();
        }
    }
}
