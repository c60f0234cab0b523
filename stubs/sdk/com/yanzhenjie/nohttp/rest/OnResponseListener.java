// Stand-in for NoHttp's response listener, which no registry serves: called on the main thread with
// the what the request was queued under; onStart and onFinish come in pairs around one of
// onSucceed/onFailed; a canceled request gets neither of those two, and none at all when it was
// canceled before it started.
package com.yanzhenjie.nohttp.rest;

public interface OnResponseListener<T> {
    void onStart(int what);

    void onSucceed(int what, T response);

    void onFailed(int what, Exception exception);

    void onFinish(int what);
}
