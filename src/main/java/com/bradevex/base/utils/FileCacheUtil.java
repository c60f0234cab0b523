package com.bradevex.base.utils;

import android.os.Environment;

import java.io.File;

public class FileCacheUtil {

    /**
     * The image loader's disk cache, created if missing.
     */
    public static String getPicCacheDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "credit/cache/pic");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
