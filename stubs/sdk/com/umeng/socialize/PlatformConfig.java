/*
 * Stand-in for Umeng social share, which no registry serves: it keeps the platform keys that
 * the app registers at start. Sharing is not rebuilt; ShareAction hands on to Android's chooser.
 */
package com.umeng.socialize;

public class PlatformConfig {
    public static String weixinAppId;
    public static String weixinAppSecret;

    public static void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
        weixinAppSecret = appSecret;
    }
}
