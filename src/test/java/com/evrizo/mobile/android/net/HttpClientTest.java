package com.evrizo.mobile.android.net;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class HttpClientTest {
    private HttpServer server;
    private String base;
    private String seen;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                for (int b; (b = in.read()) >= 0; ) {
                    body.write(b);
                }
            }
            List<String> supported = exchange.getRequestHeaders().get("X-Evrizo-Supported");
            seen = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + supported + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body.toString("UTF-8");
            boolean missing = exchange.getRequestURI().getPath().equals("/missing");
            byte[] answer = (missing ? "no such thing" : "done").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(missing ? 404 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void sendsEachHeaderAndContentAndReadsTheAnswer() throws Exception {
        HttpRequest request = new HttpRequest(base + "/api/mobile/config/?t=x", null, 5000);
        request.setHeader("X-Evrizo-Supported", "mobileVoIP");
        request.setHeader("X-Evrizo-Supported", "conference");
        request.setContent("caps".getBytes(StandardCharsets.UTF_8), "application/x-evrizo-data-channel");

        HttpResponse response = HttpClient.getInstance().execute(request);

        assertEquals(200, response.getStatusCode());
        assertEquals("done", response.getBody());
        assertEquals("POST /api/mobile/config/?t=x [mobileVoIP, conference] application/x-evrizo-data-channel caps", seen);
        assertEquals(200, HttpClient.getInstance().send(base + "/p", "<presence/>", "application/xml").getStatusCode());
        assertEquals("PUT /p null application/xml <presence/>", seen);
    }

    @Test
    public void errorStatusKeepsItsBody() throws Exception {
        HttpResponse response = HttpClient.getInstance().delete(base + "/missing");

        assertEquals(404, response.getStatusCode());
        assertEquals("Not Found", response.getStatusMessage());
        assertEquals("no such thing", response.getBody());
        assertEquals("DELETE /missing null null ", seen);
    }
}
