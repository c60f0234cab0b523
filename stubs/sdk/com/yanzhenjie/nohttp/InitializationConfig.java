// Stand-in for NoHttp's InitializationConfig, which no registry serves: keeps the context and the
// global headers sent with every request.
package com.yanzhenjie.nohttp;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class InitializationConfig {
    final Context context;
    final Map<String, String> headers;

    private InitializationConfig(Builder builder) {
        context = builder.context;
        headers = new LinkedHashMap<>(builder.headers);
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final Map<String, String> headers = new LinkedHashMap<>();

        private Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        /** Accepted for the callers' sake; the stand-in always uses HttpURLConnection. */
        public Builder networkExecutor(OkHttpNetworkExecutor executor) {
            return this;
        }

        public Builder addHeader(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public InitializationConfig build() {
            return new InitializationConfig(this);
        }
    }
}
