// Stand-in for NoHttp's download queue, which no registry serves: runs downloads on a few worker
// threads and reports to the listener on the main thread; cancelBySign cancels by cancel sign.
package com.yanzhenjie.nohttp.download;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each add keeps its request in the active list until its worker task ends, so cancelBySign
 * reaches downloads that are queued as well as running. The worker runs perform, then posts
 * exactly one final callback, checked in the order canceled, error, finished. Progress is dropped
 * once the request is canceled. With a null listener nothing is posted at all.
 */
public class DownloadQueue {
    private final ExecutorService executor;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<DownloadRequest> active = new ArrayList<>();

    public DownloadQueue(int threads) {
        executor = Executors.newFixedThreadPool(threads, r -> {
            Thread t = new Thread(r, "NoHttp-download");
            t.setDaemon(true);
            return t;
        });
    }

    public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
        synchronized (active) {
            active.add(request);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    execute(what, request, listener);
                } finally {
                    synchronized (active) {
                        active.remove(request);
                    }
                }
            }
        });
    }

    private void execute(final int what, final DownloadRequest request, final DownloadListener listener) {
        String path = null;
        Exception error = null;
        if (!request.isCanceled()) {
            try {
                path = request.perform(new DownloadRequest.Progress() {
                    public void started(final boolean resumed, final long downloaded, final long total) {
                        post(new Runnable() {
                            public void run() { listener.onStart(what, resumed, downloaded, total); }
                        }, listener);
                    }

                    public void progressed(final int percent, final long downloaded) {
                        post(new Runnable() {
                            public void run() { if (!request.isCanceled()) listener.onProgress(what, percent, downloaded); }
                        }, listener);
                    }
                });
            } catch (Exception e) {
                error = e;
            }
        }
        final String p = path;
        final Exception e = error;
        post(new Runnable() {
            public void run() {
                if (request.isCanceled()) listener.onCancel(what);
                else if (e != null) listener.onDownloadError(what, e);
                else listener.onFinish(what, p);
            }
        }, listener);
    }

    private void post(Runnable r, DownloadListener listener) {
        if (listener != null) main.post(r);
    }

    /** Cancels every queued or running download whose cancel sign equals sign. */
    public void cancelBySign(Object sign) {
        if (sign == null) return;
        synchronized (active) {
            for (DownloadRequest r : active) {
                if (sign.equals(r.getCancelSign())) r.cancel();
            }
        }
    }
}
