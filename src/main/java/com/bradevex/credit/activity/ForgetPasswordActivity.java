/*
 * Resets a forgotten password in two server calls sent through VolleyUtil.postObjectApi: one asks
 * for a verification code, the other submits that code with the new password. The intent's "type"
 * extra, kept in userType, picks the identity field. "person" uses the phone box, and "company"
 * swaps in the email box. The same value picks the "state" parameter of both calls. A successful
 * code request starts a Timer countdown that keeps the send button disabled and shows the
 * remaining seconds; cancelTimer or onDestroy stops it. A successful reset closes the activity.
 */
package com.bradevex.credit.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.bradevex.base.entity.DataResult;
import com.bradevex.base.http.volley.net.ResponseListener;
import com.bradevex.base.http.volley.net.VolleyUtil;
import com.bradevex.base.utils.Logger;
import com.bradevex.base.utils.StringUtils;
import com.bradevex.base.utils.ToastUtil;
import com.bradevex.credit.R;
import com.bradevex.credit.common.BaseActivity;
import com.bradevex.credit.view.CheckAbleImageButton;
import com.bradevex.credit.view.ClearEditTextView;
import com.bradevex.credit.application.BaseConstant;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ForgetPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	ClearEditTextView forget_chcode_et;// 验证码输入框
	TextView forget_chcode_tv;// 获取验证码按钮
	ClearEditTextView forget_password_et1;// 新密码
	ClearEditTextView forget_password_et2;// 确认密码
	CheckAbleImageButton password_show_ib1;// 显示密码
	CheckAbleImageButton password_show_ib2;// 显示密码
	TextView forget_commit;// 确定按钮
	ClearEditTextView forgetget_phone_et;// 手机号输入框
	ClearEditTextView forgetget_email_et;// 电子邮箱输入框
	/**
	 * Set from the intent's "type" extra in initView before any listener is attached; the click
	 * handlers and ResetPwd all branch on it.
	 */
	String userType = "";
	/**
	 * A new Timer is created by each successful code request; it is cancelled when the countdown
	 * ends or when the activity is destroyed.
	 */
	private Timer mTimer;
	TextView textHeadTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		this.initView();
		this.initTitle();
	}

	private void initTitle() {
		this.setTitleBack();
		this.setTitleName("重新设置密码");

	}

	private void initView() {
		userType = this.getIntent().getStringExtra("type");
		forgetget_phone_et = (ClearEditTextView) findViewById(R.id.forgetget_phone_et);
		forgetget_email_et = (ClearEditTextView) findViewById(R.id.forgetget_email_et);
		forget_chcode_et = (ClearEditTextView) findViewById(R.id.forget_chcode_et);
		forget_password_et1 = (ClearEditTextView) findViewById(R.id.forget_password_et1);
		forget_password_et2 = (ClearEditTextView) findViewById(R.id.forget_password_et2);
		password_show_ib1 = (CheckAbleImageButton) findViewById(R.id.password_show_ib1);
		password_show_ib2 = (CheckAbleImageButton) findViewById(R.id.password_show_ib2);
		forget_chcode_tv = (TextView) findViewById(R.id.forget_chcode_tv);
		forget_commit = (TextView) findViewById(R.id.forget_commit);
		forget_chcode_tv.setOnClickListener(this);
		forget_commit.setOnClickListener(this);
		password_show_ib1.setOnClickListener(this);
		password_show_ib2.setOnClickListener(this);
		// Only "company" hides the phone field and shows the email field; other values leave the
		// layout as declared.
		if (userType.equals("company")) {
			forgetget_phone_et.setVisibility(View.GONE);
			forgetget_email_et.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.password_show_ib1:
			// The toggle's check state picks visible or masked text, and moving the selection to
			// the text length keeps the cursor at the end after the input type changes.
			if (password_show_ib1.isChecked()) {
				forget_password_et1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				forget_password_et1.setSelection(forget_password_et1
						.getText().length());
			} else {
				forget_password_et1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				forget_password_et1.setSelection(forget_password_et1
						.getText().length());
			}
			break;
		// Same toggle as above, applied to the confirmation field.
		case R.id.password_show_ib2:
			if (password_show_ib2.isChecked()) {
				forget_password_et2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				forget_password_et2.setSelection(forget_password_et2
						.getText().length());
			} else {
				forget_password_et2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				forget_password_et2.setSelection(forget_password_et2
						.getText().length());
			}
			break;
		case R.id.forget_chcode_tv:
			// Both fields are read, but only the one matching userType is checked and sent. For a
			// type other than "person" or "company", no format check runs and the email value is
			// sent.
			String emailStr = forgetget_email_et.getText().toString().trim();
			String mobileStr = forgetget_phone_et.getText().toString().trim();
			if (userType.equals("person")) {
				if (!StringUtils.is11Number(mobileStr)) {
					ToastUtil.toasts(this, R.string.mobile_num_error);
					return;
				}
			} else if (userType.equals("company")) {
				if (!StringUtils.isEmail(emailStr)) {
					ToastUtil.toasts(this, R.string.eamil_num_error);
					return;
				}
			}
			// Disabled before the request so repeated taps cannot send more codes. It is enabled
			// again on a network error or a non-zero error code; on success it stays disabled
			// while the countdown runs.
			forget_chcode_tv.setEnabled(false);
			Map<String, String> params = VolleyUtil
					.getRequestMap(ForgetPasswordActivity.this);
			params.put("methodno", "MGetMobileMsg");
			if (userType.equals("person")) {// 普通用户
				params.put("phone", mobileStr);
			} else {
				params.put("email", emailStr);
			}

			// "type" is always "2" for a code request; "state" is "1" for "person" and "2" for any
			// other type, the same rule ResetPwd uses.
			params.put("type", "2");
			if (userType.equals("person")) {
				params.put("state", "1");
			} else {
				params.put("state", "2");
			}
			// Both callbacks dismiss this dialog, so every outcome closes it.
			getlDialog().show();
			Type classtype = new TypeToken<DataResult<Object>>() {
			}.getType();

			VolleyUtil.postObjectApi(BaseConstant.API_URL, params, classtype,
					new ResponseListener<DataResult<Object>>() {

						@Override
						public void onErrorResponse(VolleyError error) {
							getlDialog().dismiss();
							ToastUtil.toasts(ForgetPasswordActivity.this,
									error.toString());
							forget_chcode_tv.setEnabled(true);
						}

						@Override
						public void onResponse(DataResult<Object> response) {
							getlDialog().dismiss();
							Logger.i("HHH", "onResponse = "
									+ response.toString());
							if (response.getErrorCode() == 0) {
								startChcodeTimer();
								ToastUtil.toasts(ForgetPasswordActivity.this,
										"发送成功");
							} else {
								forget_chcode_tv.setEnabled(true);
								ToastUtil.toasts(ForgetPasswordActivity.this,
										response.getErrorMsg());
							}

						}
					});
			break;
		case R.id.forget_commit:
			String mobile = "";
			// The checked identity is held in mobile even for a company, where it is the email,
			// and ResetPwd sends it under the "phone" key either way.
			if (userType.equals("person")) {
				mobile = forgetget_phone_et.getText().toString().trim();
				if (!StringUtils.is11Number(mobile)) {
					ToastUtil.toasts(this, R.string.mobile_num_error);
					return;
				}
			} else if (userType.equals("company")) {
				mobile = forgetget_email_et.getText().toString().trim();
				if (!StringUtils.isEmail(mobile)) {
					ToastUtil.toasts(this, R.string.eamil_num_error);
					return;
				}
			}
			// Checks run in order: code, new password, confirmation, then equality. The first
			// failure shows its message and returns, so no request is made.
			String code = forget_chcode_et.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				ToastUtil.toasts(this, R.string.forget_password_empty);
				return;
			}
			String pwd1 = forget_password_et1.getText().toString().trim();
			String pwd2 = forget_password_et2.getText().toString().trim();
			if (TextUtils.isEmpty(pwd1)) {
				ToastUtil.toasts(this, R.string.forget_password_new1);
				return;
			}
			if (TextUtils.isEmpty(pwd2)) {
				ToastUtil.toasts(this, R.string.forget_password_new2);
				return;
			}
			// Both values were trimmed, so passwords differing only in leading or trailing spaces
			// count as equal.
			if (!pwd1.equals(pwd2)) {
				ToastUtil.toasts(this, R.string.forget_password_not_equals);
				return;
			}
			this.ResetPwd(mobile, code, pwd1);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the identity, the code and the password passed through StringUtils.strToMD5, so the
	 * typed text itself is not put in the request. Error code 0 shows a toast and finishes the
	 * activity. Any other code only shows the server message and leaves the form open for another
	 * try.
	 */
	private void ResetPwd(String mobile, String code, String pwd1) {
		Map<String, String> params = VolleyUtil
				.getRequestMap(ForgetPasswordActivity.this);
		params.put("methodno", "MForgetPassword");
		params.put("phone", mobile);
		params.put("code", code);
		params.put("password", StringUtils.strToMD5(pwd1));

		if (userType.equals("person")) {
			params.put("state", "1");
		} else {
			params.put("state", "2");
		}
		getlDialog().show();
		Type classtype = new TypeToken<DataResult<Object>>() {
		}.getType();

		VolleyUtil.postObjectApi(BaseConstant.API_URL, params, classtype,
				new ResponseListener<DataResult<Object>>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						getlDialog().dismiss();
						ToastUtil.toasts(ForgetPasswordActivity.this,
								error.toString());
						Logger.i("HHH",
								"onErrorResponse = " + error.getMessage());
					}

					@Override
					public void onResponse(DataResult<Object> response) {
						getlDialog().dismiss();
						Logger.i("HHH", "onResponse = " + response.toString());
						if (response.getErrorCode() == 0) {
							ToastUtil.toasts(ForgetPasswordActivity.this,
									"修改成功");
							ForgetPasswordActivity.this.finish();
						} else {
							ToastUtil.toasts(ForgetPasswordActivity.this,
									response.getErrorMsg());
						}

					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further ticks once the activity is gone, since the task would otherwise keep
		// posting updates to its views.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	/**
	 * Ticks every 1000 ms starting at once. Each tick lowers num before posting to the UI thread,
	 * so the first label shows 59. The tick 59 seconds later, with num at 0, calls cancelTimer
	 * instead.
	 */
	private void startChcodeTimer() {
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			// Lives inside the anonymous task, so each new Timer starts its own count at 60.
			private int num = 60;

			@Override
			public void run() {
				num--;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (num <= 0) {
							cancelTimer();
						} else {
							// Disabled again on every tick so the button stays off for the whole
							// countdown.
							forget_chcode_tv.setEnabled(false);
							forget_chcode_tv.setText(StringUtils
									.getVaildCodeLeaveTime(num));
						}
					}
				});
			}
		}, 0, 1000);
	}

	/**
	 * Restores the send label, text color and enabled state, then cancels the Timer; it runs on
	 * the UI thread from the last tick.
	 */
	private void cancelTimer() {
		forget_chcode_tv.setText(R.string.forget_password_chcode);
		forget_chcode_tv.setTextColor(ContextCompat.getColor(ForgetPasswordActivity.this,
				R.color.base_text_color));
		forget_chcode_tv.setEnabled(true);
		if (mTimer != null) {
			mTimer.cancel();
		}
	}
}
