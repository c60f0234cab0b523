// Stand-in for the Umeng social SDK's DeviceConfig, which no registry serves: only the static
// context field the app reads (null until someone sets it).
package com.umeng.socialize.utils;

import android.content.Context;

public class DeviceConfig {
    public static Context context;
}
