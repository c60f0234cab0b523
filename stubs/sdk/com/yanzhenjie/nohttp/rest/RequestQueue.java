// Stand-in for NoHttp's request queue, which no registry serves: runs requests on a few worker
// threads and reports to the listener on the main thread; cancelBySign cancels by cancel sign.
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {
    private final ExecutorService executor;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Request<?>> active = new ArrayList<>();

    public RequestQueue(int threads) {
        executor = Executors.newFixedThreadPool(threads, r -> {
            Thread t = new Thread(r, "NoHttp-request");
            t.setDaemon(true);
            return t;
        });
    }

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        synchronized (active) {
            active.add(request);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!request.isCanceled()) execute(what, request, listener);
                } finally {
                    synchronized (active) {
                        active.remove(request);
                    }
                }
            }
        });
    }

    private <T> void execute(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        if (listener != null) main.post(new Runnable() {
            public void run() { listener.onStart(what); }
        });
        T result = null;
        Exception error = null;
        try {
            result = request.perform();
        } catch (Exception e) {
            error = e;
        }
        final T r = result;
        final Exception e = error;
        if (listener != null) main.post(new Runnable() {
            public void run() {
                if (!request.isCanceled()) {
                    if (e == null) listener.onSucceed(what, r);
                    else listener.onFailed(what, e);
                }
                listener.onFinish(what);
            }
        });
    }

    /** Cancels every queued or running request whose cancel sign equals sign. */
    public void cancelBySign(Object sign) {
        if (sign == null) return;
        synchronized (active) {
            for (Request<?> r : active) {
                if (sign.equals(r.getCancelSign())) r.cancel();
            }
        }
    }
}
