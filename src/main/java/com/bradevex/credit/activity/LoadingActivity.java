/*
 * Launches the camera with a FileProvider URI for FileUtils.FACE_PATH as its output target. When
 * the result comes back, it broadcasts the "face" action if the photo was taken and the file is
 * not empty, then finishes in every case.
 */
package com.bradevex.credit.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.bradevex.credit.common.BaseActivity;
import com.bradevex.credit.utils.FileUtils;

import java.io.File;

/**
 * The face capture of CreateActivity: the camera takes a photo into FileUtils.FACE_PATH, then
 * the "face" broadcast tells CreateActivity to show it.
 */
public class LoadingActivity extends BaseActivity {
    private static final int REQUEST_FACE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera is launched only on a first creation. After a restore the request is already
        // out, and launching again would open a second camera.
        if (savedInstanceState == null) {
            File face = new File(FileUtils.FACE_PATH);
            face.getParentFile().mkdirs();
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", face);
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_FACE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks must pass, because RESULT_OK alone does not show that any bytes were written
        // to FACE_PATH.
        if (resultCode == RESULT_OK && new File(FileUtils.FACE_PATH).length() > 0) {
            sendBroadcast(new Intent("face"));
        }
        finish();
    }
}
