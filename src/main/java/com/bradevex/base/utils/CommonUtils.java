package com.bradevex.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class CommonUtils {

    public static <T> T fromJson(String json, Type type, String datePattern) {
        return new GsonBuilder().setDateFormat(datePattern).create().fromJson(json, type);
    }

    /**
     * True when the WeChat client is installed; without a Context it can't be told, so false.
     */
    public static boolean isWechatInstalled(Context context) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
