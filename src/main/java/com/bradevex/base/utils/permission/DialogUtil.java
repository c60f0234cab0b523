/*
 * Shows two settings prompts. showPermissionManagerDialog keeps one static BaseDialog per caller
 * context and refills its text with the app name and permission name on each call. Its right
 * button opens this app's details page in system settings. showLocServiceDialog builds a new
 * AlertDialog each time, and its positive button opens location settings. If no activity handles
 * that action, it falls back to the general settings screen.
 */
package com.bradevex.base.utils.permission;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.bradevex.base.R;
import com.bradevex.base.customview.BaseDialog;

public class DialogUtil {
    /**
     * Both statics live across calls; the dialog is rebuilt only when a different context asks.
     */
    private static  BaseDialog mPermissionDialog;
    private static Context mDialogContext;
    private static final String PACKAGE_URL_SCHEME = "package:";

    public  static void showPermissionManagerDialog(final Context context , String permissionName) {
        // The dialog is built with the caller's context and reused while that context asks again;
        // text and listener are reset on every call.
        if (mPermissionDialog == null || mDialogContext != context){
            mPermissionDialog = new BaseDialog(context);
            mDialogContext = context;
        }
        mPermissionDialog.setDefaultText(R.string.common_dialog_title,
                "请在 设置-应用管理-"+context.getString(R.string.app_name)+"-权限管理" + " (将"+permissionName +"权限打开)",
                R.string.permission_refuse,R.string.permission_setting,R.string.permission_setting,true);
        mPermissionDialog.setOnlyTwoButton();
        // A new listener is set on every call so the settings button uses the current call's
        // context.
        mPermissionDialog.setBtnListener(new BaseDialog.OnBtnClickListener(){

            @Override
            public void leftClick(Dialog dialog, View view) {
                super.leftClick(dialog, view);
                dialog.dismiss();
            }

            @Override
            public void rigntClick(Dialog dialog, View view) {
                super.rigntClick(dialog, view);
                // Settings is started before the dismiss call, so the dialog stays up if
                // startActivity throws.
                startAppSettings(context);
                dialog.dismiss();
            }
        });

        mPermissionDialog.show();
    }

    private static void startAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" scheme plus this app's package name points the details screen at this
        // app.
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + context.getPackageName()));
        intent.putExtra("cmp", "com.android.settings/.applications.InstalledAppDetails");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Unlike the location dialog, this call is not wrapped in a catch, so a missing settings
        // activity throws into the click handler.
        context.startActivity(intent);
    }

    public static void showLocServiceDialog(final Context context){

        new AlertDialog.Builder(context)
                .setTitle("手机未开启位置服务")
                .setMessage("请在 设置-系统安全-位置信息 (将位置服务打开))")
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // NEW_TASK allows the start from a context that is not an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            // Reuses the same intent and its NEW_TASK flag, changing only the
                            // action to the general settings screen.
                            intent.setAction(Settings.ACTION_SETTINGS);
                            try {
                                context.startActivity(intent);
                            } catch (Exception e1) {
                                // If even general settings cannot start, only the stack trace is
                                // printed, and the AlertDialog has already closed itself on the
                                // button press.
                                e1.printStackTrace();
                            }
                        }
                    }
                })
                .show();
    }

}
