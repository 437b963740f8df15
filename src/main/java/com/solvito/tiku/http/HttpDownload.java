/*
 * Performs one blocking GET and returns the whole body decoded as UTF-8.
 */
package com.solvito.tiku.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP GET. Call it off the UI thread.
 */
public class HttpDownload {

    private static final int TIMEOUT_MILLIS = 15000;
    private final String mUrl;

    public HttpDownload(String url) {
        mUrl = url;
    }

    /** The response body as a UTF-8 string. */
    public String getContent() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
        // Connect and read are each capped at 15 s, so a dead server ends in an IOException
        // instead of a hung thread.
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        // For a status of 400 or above, getInputStream throws IOException, so callers get a body
        // only on success.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
