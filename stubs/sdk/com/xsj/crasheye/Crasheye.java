// Stand-in for the Crasheye crash-reporting SDK, which no registry serves: crash reporting is a
// service not rebuilt here, so init only keeps the app key and logs it.
package com.xsj.crasheye;

import android.content.Context;
import android.util.Log;

public class Crasheye {
    private static String appKey;

    private Crasheye() {
    }

    public static void init(Context context, String key) {
        appKey = key;
        Log.i("Crasheye", "init with app key " + key + " (crash reporting not available in this build)");
    }
}
