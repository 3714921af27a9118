package com.evrizo.mobile.android.net;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * One HTTP request for HttpClient. A header set twice is sent twice. A request with content is a
 * POST unless the client says otherwise; one without is a GET.
 */
public class HttpRequest {
    private final URL url;
    private final int connectTimeout;
    private int readTimeout;
    private byte[] content;
    private String contentType;
    private String method;
    final List<String[]> headers = new ArrayList<>();

    public HttpRequest(String url, byte[] content, int connectTimeout) throws MalformedURLException {
        this.url = new URL(url);
        this.content = content;
        this.connectTimeout = connectTimeout;
        this.readTimeout = connectTimeout;
    }

    public URL getUrl() {
        return url;
    }

    public void setReadTimeout(int millis) {
        readTimeout = millis;
    }

    public void setHeader(String name, String value) {
        headers.add(new String[] {name, value});
    }

    public void setContent(byte[] content, String contentType) {
        this.content = content;
        this.contentType = contentType;
    }

    void setMethod(String method) {
        this.method = method;
    }

    String getMethod() {
        return method != null ? method : content != null ? "POST" : "GET";
    }

    byte[] getContent() {
        return content;
    }

    String getContentType() {
        return contentType;
    }

    int getConnectTimeout() {
        return connectTimeout;
    }

    int getReadTimeout() {
        return readTimeout;
    }
}
