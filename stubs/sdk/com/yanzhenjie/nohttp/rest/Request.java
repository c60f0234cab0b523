// Stand-in for NoHttp's request type, which no registry serves: performs the call over
// HttpURLConnection (a POST sends an empty body) and parses the response body into T.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.BasicRequest;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public abstract class Request<T> extends BasicRequest {

    protected Request(String url, RequestMethod method) {
        super(url, method);
    }

    /** Turns the response body into the result. */
    protected abstract T parse(String body) throws Exception;

    /** Runs on a worker thread; throws on network errors, HTTP errors and bad bodies. */
    T perform() throws Exception {
        HttpURLConnection c = openConnection(null);
        try {
            if (method == RequestMethod.POST) {
                c.setDoOutput(true);
                c.setFixedLengthStreamingMode(0);
                c.getOutputStream().close();
            }
            int code = c.getResponseCode();
            if (code >= 400) throw new IOException("HTTP " + code + " from " + url);
            return parse(readAll(c.getInputStream(), charset(c.getContentType())));
        } finally {
            c.disconnect();
        }
    }

    private static String charset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) return part.substring(8).replace("\"", "");
            }
        }
        return "UTF-8";
    }

    private static String readAll(InputStream in, String charset) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            return out.toString(charset);
        } finally {
            in.close();
        }
    }
}
