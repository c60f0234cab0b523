/*
 * Stand-in for Umeng social share, which no registry serves: instead of Umeng's share board it
 * hands the web link on to Android's own ACTION_SEND chooser, as text (title, description, link).
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity mActivity;
    private UMWeb mWeb;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        mWeb = web;
        return this;
    }

    public void open() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, mWeb.getTitle())
                .putExtra(Intent.EXTRA_TEXT, mWeb.getDescription() + "\n" + mWeb.toUrl());
        mActivity.startActivity(Intent.createChooser(send, mWeb.getTitle()));
    }
}
