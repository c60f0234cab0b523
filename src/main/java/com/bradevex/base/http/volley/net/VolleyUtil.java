/*
 * Sends form and multipart POST requests through one shared Volley queue. Both builders subclass
 * Request in place and pass it to add, which sets the timeout, turns off retries and caching, and
 * queues it. bodyOf decodes the response bytes with the response's charset, or UTF-8 when none is
 * named. postObjectApi then parses those bytes with Gson, while postMultparamiApi passes the raw
 * string on.
 */
package com.bradevex.base.http.volley.net;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One Volley queue for the process; initialize runs first, from the Application.
 */
public class VolleyUtil {
    private static final int TIMEOUT_MS = 15000;
    /**
     * Null until initialize runs; add dereferences it, so any request made before then throws
     * NullPointerException.
     */
    private static RequestQueue mRequestQueue;

    public static void initialize(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack());
    }

    /**
     * A new, empty map: callers put every field, the auth pair included.
     */
    public static Map<String, String> getRequestMap(Context context) {
        return new HashMap<String, String>();
    }

    /**
     * Form POST; the body is parsed by Gson into type and handed to the listener on the main
     * thread. A network or parse failure goes to onErrorResponse.
     */
    public static <T> void postObjectApi(String url, final Map<String, String> params, final Type type,
                                         ResponseListener<T> listener) {
        // The same listener is passed as the Request's error listener, so Volley reports network
        // and parse failures to its onErrorResponse.
        add(new Request<T>(Request.Method.POST, url, listener) {
            final ResponseListener<T> mListener = listener;

            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map into the request body, using the params encoding,
                // which is UTF-8 unless overridden.
                return params;
            }

            @Override
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                try {
                    // A new Gson is made for each response; type must carry the full generic type,
                    // such as a TypeToken's getType(), so the type parameters survive erasure.
                    T result = new Gson().fromJson(bodyOf(response), type);
                    return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    // Any exception, malformed JSON included, becomes a ParseError, which Volley
                    // routes to the error listener instead of deliverResponse.
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(T response) {
                mListener.onResponse(response);
            }
        });
    }

    /**
     * Multipart POST: params as text parts, each file as a part named fileField; the raw body
     * goes to ok.
     */
    public static void postMultparamiApi(String url, final Map<String, String> params, final String fileField,
                                         final List<File> files, final Response.Listener<String> ok,
                                         Response.ErrorListener err) {
        // A random boundary is made for each request, so it is unlikely to appear inside a file's
        // bytes; the same value goes into the Content-Type header and between the parts.
        final String boundary = "----" + UUID.randomUUID();
        add(new Request<String>(Request.Method.POST, url, err) {
            @Override
            public String getBodyContentType() {
                return "multipart/form-data; boundary=" + boundary;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    // Each text part is a boundary line, a Content-Disposition naming the field, a
                    // blank line, the value and then CRLF.
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                                + e.getKey() + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
                    }
                    // Every file is sent under the same field name, fileField; files must not be
                    // null, and an empty list sends only the text parts.
                    for (File file : files) {
                        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField
                                + "\"; filename=\"" + file.getName()
                                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                        FileInputStream in = new FileInputStream(file);
                        byte[] buffer = new byte[8192];
                        // Copies the file in 8 KB chunks until read returns -1.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            body.write(buffer, 0, n);
                        }
                        in.close();
                        body.write("\r\n".getBytes("UTF-8"));
                    }
                    // The boundary followed by two dashes is the closing delimiter that ends the
                    // multipart body.
                    body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
                    return body.toByteArray();
                } catch (IOException e) {
                    // An unreadable or missing file is wrapped in AuthFailureError, the only
                    // checked exception this override may throw.
                    throw new AuthFailureError("unreadable file", e);
                }
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // No parsing happens here, so any decoded body counts as success.
                return Response.success(bodyOf(response), HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(String response) {
                ok.onResponse(response);
            }
        });
    }

    private static String bodyOf(NetworkResponse response) {
        try {
            // Uses the charset named in the Content-Type header, or UTF-8 when the header names
            // none.
            return new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset name falls back to the platform's default charset.
            return new String(response.data);
        }
    }

    /**
     * No retries: the calls are not idempotent (a retried MSendAppraise would post twice).
     */
    private static void add(Request<?> request) {
        // The 15 s timeout covers the single attempt; a backoff multiplier of 1 has no effect when
        // there are zero retries.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        // With caching off, each call reaches the network instead of Volley's stored copy.
        request.setShouldCache(false);
        mRequestQueue.add(request);
    }
}
