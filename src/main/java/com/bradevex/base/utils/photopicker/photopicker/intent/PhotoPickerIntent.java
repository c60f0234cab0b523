/*
 * Builds the Intent that opens PhotoPickerActivity, with each setter storing one extra under the
 * key the activity reads.
 */
package com.bradevex.base.utils.photopicker.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.bradevex.base.utils.photopicker.photopicker.PhotoPickerActivity;
import com.bradevex.base.utils.photopicker.photopicker.SelectModel;

import java.util.ArrayList;

/**
 * Starts PhotoPickerActivity; its result holds the chosen paths in "select_result".
 */
public class PhotoPickerIntent extends Intent {

    public PhotoPickerIntent(Context context) {
        super(context, PhotoPickerActivity.class);
    }

    public void setSelectModel(SelectModel model) {
        putExtra(PhotoPickerActivity.EXTRA_SELECT_MODE, model);
    }

    public void setShowCarema(boolean show) {
        putExtra(PhotoPickerActivity.EXTRA_SHOW_CAMERA, show);
    }

    /**
     * Read only in MULTI mode; if it is never set, the activity uses 9.
     */
    public void setMaxTotal(int total) {
        putExtra(PhotoPickerActivity.EXTRA_MAX_TOTAL, total);
    }

    /**
     * Read only in MULTI mode; these paths come first in the result and count toward the maximum.
     */
    public void setSelectedPaths(ArrayList<String> paths) {
        putStringArrayListExtra(PhotoPickerActivity.EXTRA_SELECTED, paths);
    }
}
