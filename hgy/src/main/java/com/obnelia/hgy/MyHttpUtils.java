/*
 * Reads the response body through a 1024-byte buffer into memory and decodes it only once at the
 * end, with five-second connect and read timeouts.
 */
package com.obnelia.hgy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyHttpUtils {

    /**
     * GET 请求, 返回 UTF-8 文本
     */
    public static String toGet(String path) throws IOException {
        // Each call opens and then disconnects its own connection, so no state is shared between
        // calls.
        HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            // For an HTTP error status such as 404 or 500, or on a timeout, this throws an
            // IOException instead of returning the error body.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            // Decoding after all bytes are in means a multi-byte UTF-8 character split across two
            // reads still decodes correctly.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
