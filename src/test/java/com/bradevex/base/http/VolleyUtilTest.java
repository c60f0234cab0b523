/*
 * Starts a JDK HttpServer on a free loopback port before each test and stops it afterwards; each
 * path answers in a fixed way. The tests send requests through VolleyUtil, then spin the
 * Robolectric main looper until a listener writes into the shared result slot. The echo puts the
 * decoded name field back inside a DataResult JSON, so a passing form test shows both the UTF-8
 * form encoding and the Gson parse into Url.
 */
package com.bradevex.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.bradevex.base.entity.DataResult;
import com.bradevex.base.http.volley.net.ResponseListener;
import com.bradevex.base.http.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Scanner;

/**
 * VolleyUtil against a small local HTTP answerer: a form POST parsed into the envelope, the
 * error paths, and a multipart upload.
 */
@RunWith(RobolectricTestRunner.class)
public class VolleyUtilTest {
    private HttpServer server;
    private String base;
    /**
     * The slot holds whatever a listener got, a response or a VolleyError; it must be reset to
     * null between requests, since await stops at the first non-null value.
     */
    private final Object[] result = new Object[1];

    @Before
    public void startAnswerer() throws Exception {
        // Port 0 lets the system pick a free port; base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            // The \A delimiter reads the whole body as one token, and the regex keeps only the
            // name value, dropping the other form fields.
            String body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            String name = URLDecoder.decode(body.replaceAll(".*name=([^&]*).*", "$1"), "UTF-8");
            answer(exchange, 200, "{\"errorCode\":0,\"errorMsg\":\"\",\"data\":{\"url\":\"hi " + name + "\"}}");
        });
        // /broken answers 200 with a body that is not JSON and /fail answers 500; these drive
        // Volley's ParseError and ServerError.
        server.createContext("/broken", exchange -> answer(exchange, 200, "<html>"));
        server.createContext("/fail", exchange -> answer(exchange, 500, "{}"));
        server.createContext("/upload", exchange -> {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            // Answers "uploaded" only when the multipart body has a part named name with filename
            // a.jpg that carries the file's bytes.
            answer(exchange, 200, body.contains("name=\"name\"; filename=\"a.jpg\"") && body.contains("JPEGDATA")
                    ? "uploaded" : "bad");
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopAnswerer() {
        server.stop(0);
    }

    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void answer(com.sun.net.httpserver.HttpExchange exchange, int code, String body)
            throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // Every answer is labelled as UTF-8 JSON, even the HTML and plain ones, so the status code
        // and the body alone decide the outcome.
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Gson fills url by field name from the data object.
     */
    static class Url {
        String url;
    }

    private void post(String path, Map<String, String> params) {
        VolleyUtil.postObjectApi(base + path, params, new TypeToken<DataResult<Url>>() {
        }.getType(), new ResponseListener<DataResult<Url>>() {
            @Override
            public void onResponse(DataResult<Url> response) {
                result[0] = response;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                result[0] = error;
            }
        });
        await();
    }

    private void await() {
        // At most 500 rounds of about 10 ms, roughly five seconds, each running queued main-looper
        // tasks, where Volley delivers its results.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("no answer", result[0] != null);
    }

    @Test
    public void formPostIsParsedIntoTheEnvelope() {
        // Starts from VolleyUtil's base map and adds a Chinese name, which must survive form
        // encoding for the echo to match.
        Map<String, String> params = VolleyUtil.getRequestMap(null);
        params.put("methodno", "MLogin");
        params.put("name", "张三");
        post("/echo", params);
        @SuppressWarnings("unchecked")
        DataResult<Url> response = (DataResult<Url>) result[0];
        assertEquals(0, response.getErrorCode());
        assertEquals("hi 张三", response.getData().url);
    }

    @Test
    public void unreadableOrFailedAnswersGoToTheErrorListener() {
        post("/broken", VolleyUtil.getRequestMap(null));
        assertTrue(result[0] instanceof ParseError);
        // Cleared so the second await waits for the new answer rather than returning on the first
        // error.
        result[0] = null;
        post("/fail", VolleyUtil.getRequestMap(null));
        assertTrue(result[0] instanceof ServerError);
    }

    @Test
    public void uploadSendsEachFileUnderTheGivenPartName() throws Exception {
        // The file's name becomes the part's filename, and its content is the marker the server
        // looks for.
        File file = new File(Files.createTempDirectory("up").toFile(), "a.jpg");
        Files.write(file.toPath(), "JPEGDATA".getBytes(StandardCharsets.UTF_8));
        VolleyUtil.postMultparamiApi(base + "/upload", VolleyUtil.getRequestMap(null), "name",
                Arrays.asList(file), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        result[0] = response;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        result[0] = error;
                    }
                });
        await();
        assertEquals("uploaded", result[0]);
    }
}
