// Stand-in for the NoHttp entry point, which no registry serves: keeps the config and makes the
// queues and requests the app uses (work over HttpURLConnection, results on the main thread).
package com.yanzhenjie.nohttp;

import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

import org.json.JSONObject;

public class NoHttp {
    static volatile InitializationConfig config;

    private NoHttp() {
    }

    public static void initialize(InitializationConfig initializationConfig) {
        config = initializationConfig;
    }

    public static RequestQueue newRequestQueue() {
        return new RequestQueue(3);
    }

    public static DownloadQueue newDownloadQueue() {
        return new DownloadQueue(3);
    }

    /** A request whose response body is parsed into a JSONObject. */
    public static Request<JSONObject> createJsonObjectRequest(String url, RequestMethod method) {
        return new Request<JSONObject>(url, method) {
            @Override
            protected JSONObject parse(String body) throws Exception {
                return new JSONObject(body);
            }
        };
    }

    /**
     * A download into folder/fileName; range resumes a partial file already there, deleteOld removes
     * an old file first.
     */
    public static DownloadRequest createDownloadRequest(String url, RequestMethod method, String folder,
                                                        String fileName, boolean range, boolean deleteOld) {
        return new DownloadRequest(url, method, folder, fileName, range, deleteOld);
    }
}
