/*
 * Builds the request address, opens an HttpURLConnection, sends any headers and body, and fills a
 * Connection with the status and, on a 2xx answer, the body. I/O failures are logged, not thrown:
 * responseCode stays 0 unless the status was already read, and dataValid stays false with data
 * null.
 */
package com.belravel.common.android.network;

import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.config.BaseConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Makes HTTP requests, synchronously: call it from a worker thread. An address without a scheme
 * (as feeds and the image_base_url setting give them) is a path on the backend, BaseConfig's base
 * URL.
 */
public class ConnectionFactory {

    public enum RequestMethod {
        GET,
        POST
    }

    /**
     * A GET with no body, headers or query, reading the body, following redirects and using
     * caches.
     */
    public static Connection getConnectionNoParameters(String url) {
        return getConnection(url, RequestMethod.GET, null, null, null, true, true, true);
    }

    /**
     * @param parameters added to the address as its query, may be null
     * @param readData whether the body of a successful answer is read into Connection.data
     */
    public static Connection getConnection(String url, RequestMethod method, byte[] body, Map<String, String> headers,
                                           Map<String, String> parameters, boolean readData,
                                           boolean followRedirects, boolean useCaches) {
        Connection connection = new Connection();
        HttpURLConnection http = null;
        try {
            http = (HttpURLConnection) new URL(address(url, parameters)).openConnection();
            http.setRequestMethod(method.name());
            http.setInstanceFollowRedirects(followRedirects);
            http.setUseCaches(useCaches);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    http.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // setDoOutput must come before getOutputStream; writing the body sends the request
            // before getResponseCode reads the answer.
            if (body != null) {
                http.setDoOutput(true);
                try (OutputStream out = http.getOutputStream()) {
                    out.write(body);
                }
            }
            connection.responseCode = http.getResponseCode();
            // A non-2xx answer keeps data null and dataValid false, so callers tell an error
            // status from an unreachable server by responseCode.
            if (readData && connection.successfulResponse()) {
                connection.data = readAll(http.getInputStream());
                connection.dataValid = true;
            }
        } catch (IOException e) {
            DLog.e("Request to " + url + " failed", e);
        } finally {
            // Runs whether the request succeeded or threw.
            if (http != null) {
                http.disconnect();
            }
        }
        return connection;
    }

    private static String address(String url, Map<String, String> parameters) throws IOException {
        StringBuilder address = new StringBuilder(url.contains("://") ? url : BaseConfig.getBaseUrl(null) + url);
        if (parameters != null) {
            // The separator is chosen from the given url, so an existing query is extended:
            // "a?x=1" with {y: "b c"} becomes "a?x=1&y=b+c".
            char separator = url.contains("?") ? '&' : '?';
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                address.append(separator).append(URLEncoder.encode(parameter.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
                separator = '&';
            }
        }
        return address.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read reports no more bytes; try-with-resources closes
            // the stream.
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
