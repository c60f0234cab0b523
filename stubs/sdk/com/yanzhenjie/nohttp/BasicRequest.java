// Stand-in for NoHttp's shared request base, which no registry serves: the URL, method, timeouts and
// cancel sign of a request, and an HttpURLConnection opened with the global headers of the config.
package com.yanzhenjie.nohttp;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public abstract class BasicRequest {
    protected final String url;
    protected final RequestMethod method;
    private int connectTimeout = 10000;
    private int readTimeout = 10000;
    private Object cancelSign;
    private volatile boolean canceled;
    private volatile HttpURLConnection connection;

    protected BasicRequest(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public void setConnectTimeout(int millis) {
        connectTimeout = millis;
    }

    public void setReadTimeout(int millis) {
        readTimeout = millis;
    }

    public void setCancelSign(Object sign) {
        cancelSign = sign;
    }

    public Object getCancelSign() {
        return cancelSign;
    }

    /** Stops the request; a running connection is dropped and no result is reported. */
    public void cancel() {
        canceled = true;
        HttpURLConnection c = connection;
        if (c != null) c.disconnect();
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** Opens the connection with the method, timeouts, global headers and the given extra headers. */
    protected HttpURLConnection openConnection(Map<String, String> extraHeaders) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method.name());
        c.setConnectTimeout(connectTimeout);
        c.setReadTimeout(readTimeout);
        c.setUseCaches(false);
        InitializationConfig config = NoHttp.config;
        if (config != null) {
            for (Map.Entry<String, String> h : config.headers.entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
        }
        if (extraHeaders != null) {
            for (Map.Entry<String, String> h : extraHeaders.entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
        }
        connection = c;
        if (canceled) c.disconnect();
        return c;
    }
}
