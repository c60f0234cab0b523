// Stand-in for NoHttp's download request, which no registry serves: streams the response into
// folder/fileName over HttpURLConnection, resuming a partial file with a Range header when asked.
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.BasicRequest;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Map;

/**
 * perform asks only for the bytes past the existing file's length, appends only when the server
 * answers 206, and otherwise rewrites the file from zero. A 416 on a resume is taken as a file
 * that is already whole. Progress is reported on each change of percent; when the length is
 * unknown it comes every 64 KiB instead, so with full 8192-byte reads that is every eighth read.
 */
public class DownloadRequest extends BasicRequest {
    private final String folder;
    private final String fileName;
    private final boolean range;
    private final boolean deleteOld;

    public DownloadRequest(String url, RequestMethod method, String folder, String fileName, boolean range,
                           boolean deleteOld) {
        super(url, method);
        this.folder = folder;
        this.fileName = fileName;
        this.range = range;
        this.deleteOld = deleteOld;
    }

    /** What the worker reports back while downloading. */
    interface Progress {
        void started(boolean resumed, long downloaded, long total);

        void progressed(int percent, long downloaded);
    }

    /** Runs on a worker thread; returns the file path, or null when canceled part way. */
    String perform(Progress progress) throws IOException {
        File dir = new File(folder);
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create folder " + folder);
        File file = new File(dir, fileName);
        if (deleteOld && file.exists() && !file.delete()) throw new IOException("Cannot delete " + file);
        long have = range && file.isFile() ? file.length() : 0;
        Map<String, String> headers = have > 0
                ? Collections.singletonMap("Range", "bytes=" + have + "-") : null;
        HttpURLConnection c = openConnection(headers);
        try {
            int code = c.getResponseCode();
            if (code == 416 && have > 0) { // the partial file is already whole
                progress.started(true, have, have);
                progress.progressed(100, have);
                return file.getAbsolutePath();
            }
            if (code >= 400) throw new IOException("HTTP " + code + " from " + url);
            boolean resumed = have > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            if (!resumed) have = 0;
            long length = c.getContentLength();
            long total = length < 0 ? -1 : have + length;
            progress.started(resumed, have, total);
            InputStream in = c.getInputStream();
            OutputStream out = new FileOutputStream(file, resumed);
            try {
                byte[] buf = new byte[8192];
                long done = have;
                int lastPercent = -2;
                long lastReported = done;
                for (int n; (n = in.read(buf)) != -1; ) {
                    if (isCanceled()) return null;
                    out.write(buf, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : -1;
                    if (percent != lastPercent || (percent < 0 && done - lastReported >= 65536)) {
                        progress.progressed(percent, done);
                        lastPercent = percent;
                        lastReported = done;
                    }
                }
                if (isCanceled()) return null;
                if (lastPercent != 100) progress.progressed(total > 0 ? 100 : -1, done);
            } finally {
                out.close();
                in.close();
            }
            return file.getAbsolutePath();
        } finally {
            c.disconnect();
        }
    }
}
