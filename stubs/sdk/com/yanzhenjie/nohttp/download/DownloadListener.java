// Stand-in for NoHttp's download listener, which no registry serves: called on the main thread with
// the what the download was queued under. After onStart come onProgress calls and then exactly one
// of onFinish, onDownloadError or onCancel (a download canceled before it starts gets only onCancel).
package com.yanzhenjie.nohttp.download;

public interface DownloadListener {
    /** resumed: bytes already on disk are kept; totalBytes is -1 when the server gives no length. */
    void onStart(int what, boolean resumed, long downloadedBytes, long totalBytes);

    /** percent is 0..100, or -1 when the total length is unknown. */
    void onProgress(int what, int percent, long downloadedBytes);

    void onFinish(int what, String filePath);

    void onDownloadError(int what, Exception exception);

    void onCancel(int what);
}
