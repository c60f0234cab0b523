/*
 * Settings screen that shows the cache size and app version, and offers clear cache, about and
 * logout. initView measures FileUtils.CACHE_SAVE_PATH, formats the size into tv_size and shows the
 * package versionName. Clearing the cache deletes files in the app cache directory and under that
 * path, clears both image loader caches, then measures the path again. Logout asks for
 * confirmation in a popup, sets the LastLogin preference to null, finishes this page and opens
 * LoginActivity.
 */
package com.bradevex.credit.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradevex.base.utils.ActivityJump;
import com.bradevex.base.utils.photopicker.photopicker.ImageCaptureManager;
import com.bradevex.credit.R;
import com.bradevex.credit.common.BaseActivity;
import com.bradevex.credit.utils.FileUtils;
import com.bradevex.credit.utils.PreferencesUtils;
import com.bradevex.credit.view.CustomToast;

import java.io.File;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_setting_about, rl_setting_clear, rl_loginout;
    private TextView tv_size, tv_version;
    private ImageCaptureManager captureManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }

    private void initView() {
        setTitleBack();
        setTitleName("设置");
        tv_size = (TextView) getViewById(R.id.tv_size);
        tv_version = (TextView) getViewById(R.id.tv_version);
        rl_setting_clear = (RelativeLayout) getViewById(R.id.rl_setting_clear);
        rl_setting_about = (RelativeLayout) getViewById(R.id.rl_setting_about);
        rl_loginout = (RelativeLayout) getViewById(R.id.rl_loginout);
        rl_setting_about.setOnClickListener(this);
        rl_setting_clear.setOnClickListener(this);
        rl_loginout.setOnClickListener(this);
        // The size shown covers only CACHE_SAVE_PATH, not the getCacheDir directory that clearing
        // also empties.
        long size = FileUtils.getFileSize(new File(FileUtils.CACHE_SAVE_PATH));
        tv_size.setText(FileUtils.getFormatSize(size));
        try {
            PackageManager pm = getPackageManager();
            // Looks up this app's own package; if the lookup fails, the stack trace is printed and
            // tv_version keeps its layout text.
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            tv_version.setText("V" + pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rl_setting_clear:
                // Deletes only the direct entries of getCacheDir. File.delete removes a directory
                // only when it is empty, so subdirectories with content stay.
                File directory = this.getCacheDir();
                if (directory != null) {
                    if (directory.exists()) {
                        if (directory.isDirectory()) {
                            for (File item : directory.listFiles()) {
                                item.delete();
                            }
                        }
                    }
                }
                FileUtils.delFile(new File(FileUtils.CACHE_SAVE_PATH));
                getImageLoader().clearDiscCache();//清除本地图片
                getImageLoader().clearMemoryCache();//清除内存中
                // Measured again after deletion, so the label shows what is left rather than the
                // old value.
                long size = FileUtils.getFileSize(new File(FileUtils.CACHE_SAVE_PATH));
                tv_size.setText(FileUtils.getFormatSize(size));
                CustomToast.show("清除成功");
                break;
            case R.id.rl_setting_about:
                ActivityJump.jumpActivity(SettingActivity.this, AboutActivity.class);
                break;
            case R.id.rl_loginout:
                showPopupWindow(this, "确认退出", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getPopupWindow() != null) {
                            getPopupWindow().dismiss();
                        }
                        // Setting LastLogin to null in this preference file is the logout step; it
                        // runs before finish() and before LoginActivity opens.
                        PreferencesUtils.setStringPreferences(
                                "com.bradevex.credit.accountmanager",
                                "LastLogin", null);
                        CustomToast.show("退出成功");
                        finish();
                        startActivity(new Intent(SettingActivity.this,LoginActivity.class));
                    }
                });
                break;
        }

    }

}
