package com.bradevex.base.socializeshare;

import android.app.Activity;
import android.graphics.Bitmap;

import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.media.UMWeb;

/**
 * Shares through Umeng social: a web link with a title, a text and a thumbnail.
 */
public class ShareUitl {
    private static final String WX_APP_ID = "";
    private static final String WX_APP_SECRET = "";
    private final Activity mActivity;
    private final Bitmap mThumb;

    /**
     * Registers the share platforms' keys; the Application calls it once.
     */
    public static void configPlatforms() {
        PlatformConfig.setWeixin(WX_APP_ID, WX_APP_SECRET);
    }

    public ShareUitl(Activity activity, Bitmap thumb) {
        mActivity = activity;
        mThumb = thumb;
    }

    public void shareWeb(ShareInfo info) {
        UMWeb web = new UMWeb(info.getTargetUrl());
        web.setTitle(info.getTitle());
        web.setDescription(info.getText());
        web.setThumb(mThumb);
        new ShareAction(mActivity).withMedia(web).open();
    }
}
