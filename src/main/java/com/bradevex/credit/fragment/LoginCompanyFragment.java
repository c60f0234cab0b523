/*
 * Company sign-in form: it validates an email and password, posts an MLogin request through Volley
 * and, on success, stores the returned user in memory and preferences before opening MainActivity.
 * initView binds the fields that setListener and onClick rely on, so it has to run first. A
 * checkable button toggles the password field between masked and visible text. The forgot-password
 * link opens ForgetPasswordActivity with type "company".
 */
package com.bradevex.credit.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bradevex.base.entity.DataResult;
import com.bradevex.base.http.volley.net.ResponseListener;
import com.bradevex.base.http.volley.net.VolleyUtil;
import com.bradevex.base.utils.ActivityJump;
import com.bradevex.base.utils.Logger;
import com.bradevex.base.utils.StringUtils;
import com.bradevex.base.utils.ToastUtil;
import com.bradevex.credit.R;
import com.bradevex.credit.activity.ForgetPasswordActivity;
import com.bradevex.credit.activity.MainActivity;
import com.bradevex.credit.common.BaseFragment;
import com.bradevex.credit.entity.LocalData;
import com.bradevex.credit.entity.UserInfo;
import com.bradevex.credit.utils.PreferencesUtils;
import com.bradevex.credit.view.CheckAbleImageButton;
import com.bradevex.credit.view.ClearEditTextView;
import com.bradevex.credit.application.BaseConstant;

import java.lang.reflect.Type;
import java.util.Map;

public class LoginCompanyFragment extends BaseFragment implements
		android.view.View.OnClickListener {

	ClearEditTextView login_account_et, login_password_et;
	TextView login_commit, login_forget_password;
	CheckAbleImageButton password_show_ib;

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.login_company_fragment);
		login_account_et = (ClearEditTextView) getViewById(R.id.login_account_et);
		login_password_et = (ClearEditTextView) getViewById(R.id.regist_password_et);
		login_commit = (TextView) getViewById(R.id.login_commit);
		login_forget_password = (TextView) getViewById(R.id.login_forget_password);
		password_show_ib = (CheckAbleImageButton) getViewById(R.id.password_show_ib);
	}

	@Override
	protected void setListener() {
		login_commit.setOnClickListener(this);
		login_forget_password.setOnClickListener(this);
		password_show_ib.setOnClickListener(this);
	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.password_show_ib:
			// When checked the password shows as plain text, and when unchecked it is masked.
			// Changing the input type can move the cursor, so each branch puts it back after the
			// last character.
			if (password_show_ib.isChecked()) {
				login_password_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				login_password_et.setSelection(login_password_et.getText()
						.length());
			} else {
				login_password_et.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				login_password_et.setSelection(login_password_et.getText()
						.length());
			}
			break;
		case R.id.login_commit:
			companyLogin();
			break;
		case R.id.login_forget_password:
			Intent intent = new Intent();
			intent.setClass(mActvity, ForgetPasswordActivity.class);
			intent.putExtra("type", "company");
			startActivity(intent);
			
			break;
		default:
			break;
		}
	}

	/**
	 * The checks run in order and only the first failure is toasted: empty email, bad email
	 * format, then empty password. No request is sent unless all three pass.
	 */
	private void companyLogin() {
		// The email is final so the anonymous response listener below can capture it and write it
		// into the returned user.
		final String email = login_account_et.getText().toString().trim();
		String password = login_password_et.getText().toString().trim();

		if (TextUtils.isEmpty(email)) {
			ToastUtil.toasts(mActvity, "请输入邮箱地址");
		}
		else if (!StringUtils.isEmail(email)) {
			ToastUtil.toasts(mActvity, R.string.eamil_num_error);
		}

		else if (TextUtils.isEmpty(password)) {
			ToastUtil.toasts(mActvity, "请输入密码");
		} else {
			// This starts from the common request map built from the activity and adds the login
			// fields. The email is sent as both account and mobileInfo, and the password as the
			// MD5 digest of the trimmed text. cid is this device's JPush registration id, and
			// state "2" marks a company login, where the person form sends "1".
			Map<String, String> params = VolleyUtil.getRequestMap(getActivity());
			params.put("methodno", "MLogin");
			params.put("mobileInfo",email);
			params.put("account", email);
			params.put("password", StringUtils.strToMD5(password));
			params.put("cid", JPushInterface.getRegistrationID(mApp
					.getApplicationContext()));
			params.put("state", "2");
			getlDialog().show();
			// The anonymous TypeToken subclass keeps the full generic type DataResult<UserInfo>,
			// which erasure would otherwise drop, so the reply can be parsed into it.
			Type classtype = new TypeToken<DataResult<UserInfo>>() {
			}.getType();
			VolleyUtil.postObjectApi(BaseConstant.API_URL, params,
					classtype, new ResponseListener<DataResult<UserInfo>>() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// The progress dialog is dismissed first in both callbacks, so it
							// closes however the request ends.
							getlDialog().dismiss();
							ToastUtil.toasts(getContext(),
									error.toString());
							Logger.i("HHH", "onErrorResponse = " + error.getMessage());

						}

						@Override
						public void onResponse(DataResult<UserInfo> response) {
							getlDialog().dismiss();
							Logger.i("HHH", "onResponse = " + response.toString());

							// Error code 0 is success. Any other code shows the server's message
							// and leaves the user on the form.
							if (response.getErrorCode() == 0) {

								response.getData().setAccount(email);
								LocalData.getInstance().setUserInfo(
										response.getData());
								Gson gson = new Gson();
								String userStr = gson.toJson(response.getData());
								// The whole user is saved as JSON under LastLogin, and isInit is
								// saved separately, both in the same preferences file.
								PreferencesUtils.setStringPreferences(
										"com.bradevex.credit.accountmanager",
										"LastLogin", userStr);
								ToastUtil.toasts(mActvity,"登录成功");
								PreferencesUtils.setStringPreferences(
										"com.bradevex.credit.accountmanager",
										"isInit", response.getData()
												.getIsInit());
								ActivityJump.jumpActivity(mActvity, MainActivity.class);
								// Finishing the host activity removes the login screen from the
								// back stack.
								mActvity.finish();

							} else {

								ToastUtil.toasts(getContext(),
										response.getErrorMsg());
							}
						}
					});

		}

	}

}
