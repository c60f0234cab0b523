/*
 * Configures NoHttp to run requests through OkHttp and add a keep-alive header to each request. It
 * then offers one lazily created manager that owns a request queue and a download queue.
 * initialize must run before getInstance, because the constructor creates both queues from NoHttp.
 * Callers build requests through the create methods, which apply a 10-second connect and read
 * timeout. They then enqueue the requests with an int tag and a listener, and cancel them later by
 * sign.
 */
package com.bradevex.base.utils;

import android.app.Application;

import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.OkHttpNetworkExecutor;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

import org.json.JSONObject;

public class NoHttpManager {
    /**
     * 10000 ms, or 10 seconds; the read timeout reuses the same value.
     */
    private static final int CONNECT_TIME_OUT = 10000;
    private static final int READ_TIME_OUT = CONNECT_TIME_OUT;
    private final static String NOHTTP_LOG_TAG = "NoHttp";
    private RequestQueue mRequestQueue;
    private DownloadQueue mDownloadQueue;

    private static NoHttpManager mNoHttpManager;

    /**
     * The header and executor set here apply to every request NoHttp creates afterwards.
     */
    public static void initialize(Application mApplication) {
        InitializationConfig config = InitializationConfig.newBuilder(mApplication)
                // 配置网络层，使用OkHttp。
                .networkExecutor(new OkHttpNetworkExecutor())
                .addHeader("Connection", "Keep-Alive")
                .build();// 完成配置。

        // NoHttp.newRequestQueue()、NoHttp.newDownloadQueue()一定要在初始化后调用。

        NoHttp.initialize(config);
    }


    /**
     * The outer check skips the lock once the instance exists. The inner check inside the lock
     * makes sure two threads arriving together create only one manager.
     */
    public static NoHttpManager getInstance() {
        if (mNoHttpManager == null) {
            synchronized (NoHttpManager.class) {
                if (mNoHttpManager == null) {
                    mNoHttpManager = new NoHttpManager();
                }
            }
        }
        return mNoHttpManager;
    }

    /**
     * Both queues are created here, so everything the manager enqueues goes through these two
     * queues.
     */
    private NoHttpManager() {
        if(mRequestQueue == null) {
            mRequestQueue = NoHttp.newRequestQueue();
        }
        if(mDownloadQueue == null) {
            mDownloadQueue = NoHttp.newDownloadQueue();
        }
    }

    /**
     * Accepts any Request, not only JSON ones, and sets both timeouts to 10 seconds.
     */
    private void setTimeoutJsonObjectRequest(Request mRequest) {
        mRequest.setConnectTimeout(CONNECT_TIME_OUT);
        mRequest.setReadTimeout(READ_TIME_OUT);
    }

    private void setDownloadRequest(DownloadRequest mDownloadRequest) {
        mDownloadRequest.setConnectTimeout(CONNECT_TIME_OUT);
        mDownloadRequest.setReadTimeout(READ_TIME_OUT);
    }


    /**
     * create request JsonObject by POST
     */
    public Request<JSONObject> createJsonObjectRequest(String url) {
        // Always uses POST, and the returned request already carries the timeouts.
        Request<JSONObject> mJSONObjectRequest = NoHttp.createJsonObjectRequest(url, RequestMethod.POST);
        this.setTimeoutJsonObjectRequest(mJSONObjectRequest);
        return mJSONObjectRequest;
    }

    /**
     * Http POST request with JSONObject
     */
    public void postHttp(int requestTag, Request mRequest, OnResponseListener mOnResponseListener) {
        // The queue keeps requestTag together with the listener, so one listener can tell several
        // queued requests apart.
        mRequestQueue.add(requestTag, mRequest, mOnResponseListener);
    }


    public DownloadRequest createDownloadRequest(String url, String fileFolder, String filename) {
        // The true and false arguments ask NoHttp to resume by byte range and to keep an existing
        // file rather than delete it.
        DownloadRequest mDownloadRequest = NoHttp.createDownloadRequest(url, RequestMethod.GET, fileFolder, filename, true, false);
        this.setDownloadRequest(mDownloadRequest);
        return mDownloadRequest;
    }


    /**
     * 下载文件
     */
    public void downloadFile(int requestTag, DownloadRequest downloadRequest, DownloadListener downloadListener) {
        // Uses the download queue, kept separate from the request queue that postHttp uses.
        mDownloadQueue.add(requestTag, downloadRequest, downloadListener);
    }

    /**
     * 根据TAG取消Http请求
     */
    public void cancelHttpRequestBySign(String requestSign) {
        // Matches the cancel sign set on each request, not the int requestTag used when
        // enqueueing.
        mRequestQueue.cancelBySign(requestSign);
    }

    /**
     * 根据TAG取消下载请求
     */
    public void cancelDownloadRequestBySign(String requestSign) {
        mDownloadQueue.cancelBySign(requestSign);
    }

}
