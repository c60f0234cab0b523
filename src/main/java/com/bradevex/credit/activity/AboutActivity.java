/*
 * Shows the about screen: a title bar with a working back button, the app name followed by the
 * installed version name, and the introduction page loaded into a WebView from
 * BaseConstant.WEB_URL.
 */
package com.bradevex.credit.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.bradevex.credit.R;
import com.bradevex.credit.application.BaseConstant;
import com.bradevex.credit.common.BaseActivity;

/**
 * 关于: the app's name and version over its introduction page.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitleBack();
        setTitleName("关于");
        TextView tvVersion = getViewById(R.id.tv_about_version);
        // Reads this app's own package info for the version name. If the lookup throws
        // NameNotFoundException, the label falls back to the bare app name with no version.
        try {
            tvVersion.setText(getString(R.string.app_name) + " V"
                    + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            tvVersion.setText(R.string.app_name);
        }
        ((WebView) getViewById(R.id.webview)).loadUrl(BaseConstant.WEB_URL);
    }
}
