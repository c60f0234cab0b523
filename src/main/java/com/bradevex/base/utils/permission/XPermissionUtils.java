/*
 * Tracks runtime permission requests by request code. requestPermissions asks the system only for
 * the permissions not yet held and stores the listener under that code. The activity must forward
 * its own onRequestPermissionsResult to the one here, using the same code, which sorts the answer
 * into granted or denied. Listeners stay in a static map until a full grant removes them.
 */
package com.bradevex.base.utils.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: the listener hears at once when every permission is held (always so
 * below Android 6), else after the system's answer, which the activity hands on through
 * onRequestPermissionsResult.
 */
public class XPermissionUtils {
    /**
     * Keyed by request code, so a second request under the same code replaces the stored listener.
     */
    private static final SparseArray<OnPermissionListener> mListeners = new SparseArray<>();

    public interface OnPermissionListener {
        void onPermissionGranted();

        /**
         * alwaysDenied: the user chose "don't ask again", so only the settings can grant it.
         */
        void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied);
    }

    public static void requestPermissions(Activity activity, int requestCode, String[] permissions,
                                          OnPermissionListener listener) {
        String[] denied = deniedOf(activity, permissions);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || denied.length == 0) {
            listener.onPermissionGranted();
            return;
        }
        // Stored before asking, so the later result can find it by code.
        mListeners.put(requestCode, listener);
        ActivityCompat.requestPermissions(activity, denied, requestCode);
    }

    public static void requestPermissionsAgain(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        OnPermissionListener listener = mListeners.get(requestCode);
        if (listener == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        boolean alwaysDenied = false;
        // permissions and grantResults are index-aligned, as the system delivers them.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
                // True if any denied permission no longer shows a rationale; for example, with two
                // denials where one was "don't ask again", the result is true.
                alwaysDenied |= !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
            }
        }
        // The listener is removed only when everything is granted; after a denial it stays
        // registered, so requestPermissionsAgain with the same code reports back to it.
        if (denied.isEmpty()) {
            mListeners.remove(requestCode);
            listener.onPermissionGranted();
        } else {
            listener.onPermissionDenied(denied.toArray(new String[0]), alwaysDenied);
        }
    }

    /**
     * Keeps the request order; an empty result makes requestPermissions report a grant straight
     * away.
     */
    private static String[] deniedOf(Activity activity, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied.toArray(new String[0]);
    }
}
