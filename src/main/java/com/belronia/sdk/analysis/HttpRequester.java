/*
 * Posts URL-encoded forms over HttpURLConnection. send builds the form from params plus an
 * optional data field, posts it and returns the body as UTF-8 text, blocking the calling thread.
 * post runs send on EventReporter's executor and passes either the answer or any exception to a
 * TimeSyncCallback.
 */
package com.belronia.sdk.analysis;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public final class HttpRequester {

    /** Sends the request on EventReporter.executor and hands the answer to the callback. */
    public static void post(HashMap params, String url, String data, TimeSyncCallback callback) {
        EventReporter.executor.execute(() -> {
            try {
                callback.onSuccess(send(params, url, data));
            } catch (Exception e) {
                callback.onFailure(e);
            }
        });
    }

    /** Posts params as a form, data (when not empty) as the field "data"; returns the answer body. */
    public static String send(HashMap params, String url, String data) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Object entry : params.entrySet()) {
            Map.Entry field = (Map.Entry) entry;
            // A null value is sent as an empty field; keys and values become text through
            // String.valueOf because the map is raw.
            appendField(form, String.valueOf(field.getKey()), field.getValue() == null ? "" : String.valueOf(field.getValue()));
        }
        if (!TextUtils.isEmpty(data)) {
            appendField(form, "data", data);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            // Connecting and reading each wait at most 10 s; a timeout throws, and EventReporter
            // counts that as a failed upload.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            int code = connection.getResponseCode();
            // Any status other than 200, including other 2xx codes, throws, so callers treat it as
            // a failure and never read an error body.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + url);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            return body.toString("UTF-8");
        } finally {
            // disconnect in finally releases the connection both on success and on every exception
            // thrown after it was opened.
            connection.disconnect();
        }
    }

    private static void appendField(StringBuilder form, String name, String value) throws IOException {
        // Fields are joined with '&', with name and value percent-encoded; for example, name "a b"
        // with value "x&y" gives a+b=x%26y.
        if (form.length() > 0) {
            form.append('&');
        }
        form.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
    }
}
