// Stand-in for NoHttp's OkHttp network layer, which no registry serves: only a marker handed to the
// config; every request of this stand-in goes over HttpURLConnection.
package com.yanzhenjie.nohttp;

public class OkHttpNetworkExecutor {
}
