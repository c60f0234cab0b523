/*
 * onCreate opens a system chooser, and onActivityResult turns the returned Uris into file paths,
 * merges them with any earlier selection and finishes. When no Uri comes back, it falls back to
 * the camera's output file. The ImageCaptureManager made in onCreate holds the camera output path
 * that onActivityResult reads later. The activity sets no content view of its own.
 */
package com.bradevex.base.utils.photopicker.photopicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The photo picker: hands on to the device's own image picker (with the camera offered beside
 * it when asked) and answers RESULT_OK with the chosen files' paths in "select_result". In MULTI
 * mode the paths chosen before are kept in front of the new ones, up to the maximum.
 */
public class PhotoPickerActivity extends Activity {
    /**
     * These extra keys are shared with PhotoPickerIntent, so renaming one here breaks the link
     * between them.
     */
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_MAX_TOTAL = "max_select_count";
    public static final String EXTRA_SELECTED = "default_list";
    public static final String EXTRA_RESULT = "select_result";
    private static final int REQUEST_PICK = 1;

    /**
     * Null unless this instance offered the camera in onCreate.
     */
    private ImageCaptureManager captureManager;
    private boolean multi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the saved-state check, so the mode is still known after recreation; a
        // missing extra gives null and so single mode. Enum constants keep their identity through
        // Intent extras, so == works.
        multi = getIntent().getSerializableExtra(EXTRA_SELECT_MODE) == SelectModel.MULTI;
        // After recreation the chooser is already open and its result will arrive here, so it is
        // not started a second time.
        if (savedInstanceState != null) {
            return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multi);
        Intent chooser = Intent.createChooser(pick, null);
        if (getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false)) {
            captureManager = new ImageCaptureManager(this);
            // Creating the capture Intent fixes the photo's path now, before the user picks
            // anything; EXTRA_INITIAL_INTENTS lists the camera beside the pickers.
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    new Intent[]{captureManager.dispatchTakePictureIntent()});
        }
        startActivityForResult(chooser, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<String> paths = new ArrayList<>();
        if (resultCode == RESULT_OK) {
            for (Uri uri : urisOf(data)) {
                String path = pathOf(uri);
                if (path != null) {
                    paths.add(path);
                }
            }
            // The camera writes to EXTRA_OUTPUT and may return no Uri, so when none arrives the
            // capture file is used only if it is non-empty, and is first sent to the media
            // scanner.
            if (paths.isEmpty() && captureManager != null && captureManager.getCurrentPhotoPath() != null) {
                captureManager.galleryAddPic();
                paths.add(captureManager.getCurrentPhotoPath());
            }
        }
        // A cancel and an OK with nothing readable both answer RESULT_CANCELED.
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, merge(paths)));
        }
        finish();
    }

    private ArrayList<String> merge(ArrayList<String> picked) {
        ArrayList<String> result = new ArrayList<>();
        ArrayList<String> selected = getIntent().getStringArrayListExtra(EXTRA_SELECTED);
        if (multi && selected != null) {
            result.addAll(selected);
        }
        for (String path : picked) {
            // Drops duplicates, keeping the first occurrence.
            if (!result.contains(path)) {
                result.add(path);
            }
        }
        // Example: MULTI, max 3, selected [a, b] and picked [b, c, d] give [a, b, c]; SINGLE
        // ignores the earlier list and keeps only the first pick.
        int max = multi ? getIntent().getIntExtra(EXTRA_MAX_TOTAL, 9) : 1;
        return new ArrayList<>(result.subList(0, Math.min(max, result.size())));
    }

    private static List<Uri> urisOf(Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data == null) {
            return uris;
        }
        // Multi-select results arrive as ClipData and single ones through getData; when both
        // exist, only the clip is read.
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    /**
     * A file Uri is its path; other content is copied into the cache, since callers need files.
     */
    private String pathOf(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File dir = new File(getCacheDir(), "picker");
        dir.mkdirs();
        // nanoTime keeps the names apart within the process; the .jpg suffix is used whatever the
        // image type.
        File file = new File(dir, System.nanoTime() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            // onActivityResult skips any Uri whose content can't be read.
            return null;
        }
    }
}
