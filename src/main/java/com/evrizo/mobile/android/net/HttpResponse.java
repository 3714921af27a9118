package com.evrizo.mobile.android.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Status and body of an HTTP answer. The body is read once, on first use.
 */
public class HttpResponse {
    private final int statusCode;
    private final String statusMessage;
    private InputStream stream;
    private String body;

    public HttpResponse(int statusCode, String statusMessage, InputStream stream) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.stream = stream;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public String getBody() throws IOException {
        if (body == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (stream != null) {
                try (InputStream in = stream) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                stream = null;
            }
            body = out.toString("UTF-8");
        }
        return body;
    }

    /**
     * Logs a failed answer with its body.
     */
    public void handleError() {
        String text;
        try {
            text = getBody();
        } catch (IOException e) {
            text = e.toString();
        }
        Log.e("HttpResponse", statusCode + " " + statusMessage + ": " + text);
    }
}
