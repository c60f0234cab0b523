package com.bradevex.credit.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileUtils {
    /**
     * The app's cache: compressed pictures, the face photo and the image loader's caches all lie
     * under it, so the settings screen sizes and clears them together.
     */
    public static final String CACHE_SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/credit/cache/";
    public static final String FACE_PATH = CACHE_SAVE_PATH + "face.jpg";
    private static final int MAX_SIDE = 1280;

    /**
     * A JPEG copy of src of at most maxBytes, scaled down to MAX_SIDE pixels on its longer side;
     * null when src is not a picture.
     */
    public static File compressImg(File src, long maxBytes) throws IOException {
        Bitmap bitmap = decodeScaled(src.getAbsolutePath());
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        do {
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 10;
        } while (out.size() > maxBytes && quality > 0);
        bitmap.recycle();
        File dir = new File(CACHE_SAVE_PATH, "compress");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + "_" + src.getName() + ".jpg");
        FileOutputStream fos = new FileOutputStream(file);
        try {
            out.writeTo(fos);
        } finally {
            fos.close();
        }
        return file;
    }

    /**
     * The picture at path, scaled down by powers of two to at most MAX_SIDE pixels on its longer
     * side; null when it is not a picture.
     */
    public static Bitmap decodeScaled(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Bytes of a file, or of everything under a folder; 0 when missing.
     */
    public static long getFileSize(File file) {
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        for (File child : file.listFiles()) {
            size += getFileSize(child);
        }
        return size;
    }

    /**
     * e.g. "0B", "12.5KB", "1.23MB".
     */
    public static String getFormatSize(double size) {
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return new DecimalFormat("0.##").format(size) + units[unit];
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void delFile(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                delFile(child);
            }
        }
        file.delete();
    }
}
