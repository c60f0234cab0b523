/*
 * Shows the start layout and, after a one-second delay, sends the user to the splash screen on
 * first launch, to login when no saved login record exists, or to the main screen otherwise, then
 * closes itself.
 */
package com.bradevex.credit.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.bradevex.base.entity.DataResult;
import com.bradevex.base.http.volley.net.ResponseListener;
import com.bradevex.base.http.volley.net.VolleyUtil;
import com.bradevex.credit.R;
import com.bradevex.credit.common.BaseActivity;
import com.bradevex.credit.entity.UpdateInfo;
import com.bradevex.credit.utils.PreferencesUtils;
import com.bradevex.credit.view.BAlertDialog;
import com.bradevex.credit.view.CustomToast;
import com.bradevex.credit.application.BaseConstant;

import java.lang.reflect.Type;
import java.util.Map;

public class StartActivity extends BaseActivity {

	UpdateInfo updateInfo;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		// The Handler is created on the main thread, so gotoMain runs on the UI thread 1000 ms
		// after onCreate, which keeps the start layout on screen for that second.
		new Handler().postDelayed(new Runnable()
		{
			public void run() {
				gotoMain();
			}
		}, 1000);
	}
	
	private void gotoMain()
	{
		// Defaults to true when the key was never written, so a fresh install counts as a first
		// open. The key is not written in this class.
		boolean isFirstOpen = PreferencesUtils.getBoolean(this,"isfirstopensoft",true);
		if(isFirstOpen)
		{
			Intent intent = new Intent(StartActivity.this, SplashActivity.class);
			startActivity(intent);
		}
		else
		{
			// This is the JSON user record that UpdateActivity also rewrites after a profile edit.
			// The null default means a missing record is treated as nobody logged in.
			if (PreferencesUtils.getStringPreferences(
					"com.bradevex.credit.accountmanager", "LastLogin", null) == null) {// 表示没有登陆
				Intent intent = new Intent(StartActivity.this,
						LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(StartActivity.this,
						MainActivity.class);
				startActivity(intent);
			}
		}
		// Finishing after whichever screen was started removes the start screen from the back
		// stack, so Back on the next screen does not reopen it.
		finish();
	}

	private void checkUpdate(){
		// 检查更新
		Map<String, String> param = VolleyUtil.getRequestMap(this);
		param.put("methodno", "MAndroidUpdate");

		Type classtype = new TypeToken<DataResult<UpdateInfo>>() {}.getType();
		VolleyUtil.postObjectApi(BaseConstant.API_URL, param, classtype,
				new ResponseListener<DataResult<UpdateInfo>>() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showVolleyError(error);
					}
					@Override
					public void onResponse(DataResult<UpdateInfo> response) {
						if (response == null) {
							CustomToast.show(getString(R.string.http_request_fail));
						} else {
							if (response.getErrorCode() == 0) { // 处理成功
								updateInfo = response.getData();

								PackageManager pm;
								PackageInfo pi = null;
								try {
									pm = StartActivity.this.getPackageManager();
									pi = pm.getPackageInfo(StartActivity.this.getPackageName(), 0);
									if(updateInfo!=null&&updateInfo.getLastVerCode()>pi.versionCode){
										// 升级对话框
										UpdateDialog();
									}else{
										gotoMain();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else { // 处理失败
								CustomToast.show(response.getErrorMsg());
							}
						}
					}
				});
	}

	protected void UpdateDialog() {
		BAlertDialog builder = new BAlertDialog(StartActivity.this, false);
		builder.setMessage(updateInfo.getUpdateContent(),false);
		builder.setYesButton("确定",new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateInfo.getApkUrl()));
				StartActivity.this.startActivity(intent);
			}
		},false);
		builder.setNoButton(getResources().getString(R.string.cancel),new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		builder.show();
	}
}
