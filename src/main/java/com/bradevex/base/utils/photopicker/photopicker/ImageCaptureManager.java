package com.bradevex.base.utils.photopicker.photopicker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Makes the camera Intent that shoots into a new file, and keeps that file's path.
 */
public class ImageCaptureManager {
    private final Context mContext;
    private String mCurrentPhotoPath;

    public ImageCaptureManager(Context context) {
        mContext = context;
    }

    public Intent dispatchTakePictureIntent() {
        File dir = new File(mContext.getExternalCacheDir(), "camera");
        dir.mkdirs();
        File photo = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        mCurrentPhotoPath = photo.getAbsolutePath();
        Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", photo);
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    /**
     * The path of the last photo asked for, or null if none has been taken.
     */
    public String getCurrentPhotoPath() {
        return mCurrentPhotoPath != null && new File(mCurrentPhotoPath).length() > 0 ? mCurrentPhotoPath : null;
    }

    /**
     * Lets the gallery see the new photo.
     */
    public void galleryAddPic() {
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(new File(mCurrentPhotoPath))));
    }
}
