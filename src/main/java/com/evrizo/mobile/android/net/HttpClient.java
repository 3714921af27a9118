package com.evrizo.mobile.android.net;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Blocking HTTP over HttpURLConnection; callers run it off the main thread.
 */
public class HttpClient {
    private static final int TIMEOUT_MILLIS = 30000;
    private static final HttpClient instance = new HttpClient();

    public static HttpClient getInstance() {
        return instance;
    }

    public HttpResponse get(String url) throws IOException {
        return execute(new HttpRequest(url, null, TIMEOUT_MILLIS));
    }

    public HttpResponse post(String url, String body, String contentType) throws IOException {
        return execute(request("POST", url, body, contentType));
    }

    /**
     * Replaces the resource at url with body (PUT).
     */
    public HttpResponse send(String url, String body, String contentType) throws IOException {
        return execute(request("PUT", url, body, contentType));
    }

    public HttpResponse delete(String url) throws IOException {
        HttpRequest request = new HttpRequest(url, null, TIMEOUT_MILLIS);
        request.setMethod("DELETE");
        return execute(request);
    }

    public HttpResponse execute(HttpRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) request.getUrl().openConnection();
        connection.setConnectTimeout(request.getConnectTimeout());
        connection.setReadTimeout(request.getReadTimeout());
        connection.setRequestMethod(request.getMethod());
        for (String[] header : request.headers) {
            connection.addRequestProperty(header[0], header[1]);
        }
        byte[] content = request.getContent();
        if (content != null) {
            if (request.getContentType() != null) {
                connection.setRequestProperty("Content-Type", request.getContentType());
            }
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(content);
            }
        }
        int status = connection.getResponseCode();
        return new HttpResponse(status, connection.getResponseMessage(),
                status >= 400 ? connection.getErrorStream() : connection.getInputStream());
    }

    private static HttpRequest request(String method, String url, String body, String contentType) throws IOException {
        HttpRequest request = new HttpRequest(url, null, TIMEOUT_MILLIS);
        request.setContent(body.getBytes("UTF-8"), contentType);
        request.setMethod(method);
        return request;
    }
}
