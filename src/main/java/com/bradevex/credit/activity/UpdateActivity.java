/*
 * Lets the user edit one text field of their profile and submits it to the server. The field is
 * chosen by the "type" intent extra: nickname, signature/info, phone or address. initView picks
 * the title and fills the editor from the cached user info or from intent extras. The title-bar
 * submit button checks the trimmed text and prompts when it is empty; otherwise it calls update.
 * On a successful reply the cached user and its saved JSON copy are refreshed before the screen
 * closes.
 */
package com.bradevex.credit.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bradevex.base.entity.DataResult;
import com.bradevex.base.http.volley.net.ResponseListener;
import com.bradevex.base.http.volley.net.VolleyUtil;
import com.bradevex.base.utils.ToastUtil;
import com.bradevex.credit.R;
import com.bradevex.credit.common.BaseActivity;
import com.bradevex.credit.entity.LocalData;
import com.bradevex.credit.entity.UserInfo;
import com.bradevex.credit.utils.PreferencesUtils;
import com.bradevex.credit.view.ClearEditTextView;
import com.bradevex.credit.application.BaseConstant;

import java.lang.reflect.Type;
import java.util.Map;

public class UpdateActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds the "type" extra, and initView, onClick and update all branch on it with string
	 * comparisons. A value matching none of them leaves the title unset and sends only the base
	 * parameters.
	 */
	private String type = "";
	private ClearEditTextView et_update;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		type = getIntent().getStringExtra("type");
		initView();
	}

	private void initView(){
		setTitleBack();
		titlebar_right = (TextView) findViewById(R.id.titlebar_right);
		titlebar_right.setTextColor(getResources().getColor(R.color.black1));
		titlebar_right.setText("提交");
		titlebar_right.setOnClickListener(this);
		titlebar_right.setVisibility(View.VISIBLE);
		et_update = (ClearEditTextView) findViewById(R.id.et_update);
		// The nickname starts from the cached user info. Phone and address are instead prefilled
		// from intent extras of the same name.
		if(type.equals("nikename")){
			setTitleName("修改昵称");
			et_update.setText(LocalData.getInstance().getUserInfo().getNickName());
		}else if(type.equals("signature")){
			// State "1" selects the personal wording; any other state selects the business
			// wording. The same rule is used for this field and for the address.
			if(LocalData.getInstance().getUserInfo().getState().equals("1")){
				setTitleName("修改个性评价");
			}else{
				setTitleName("修改经营项目");
			}
			et_update.setText(LocalData.getInstance().getUserInfo().getInfo());
		}else if(type.equals("phone")){
			setTitleName("修改联系方式");
			et_update.setText(getIntent().getStringExtra("phone"));
		}else if(type.equals("address")){
			if(LocalData.getInstance().getUserInfo().getState().equals("1")){
				setTitleName("修改现住地址");
			}else{
				setTitleName("修改企业地址");
			}
			et_update.setText(getIntent().getStringExtra("address"));
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.titlebar_right:
				// Whitespace-only input counts as empty, so nothing is sent and a prompt matching
				// the type and state is shown instead.
				if(et_update.getText().toString().trim().length()==0){
					if(type.equals("nikename")){
						ToastUtil.toasts(UpdateActivity.this, "请输入昵称");
					}else if(type.equals("signature")){
						if(LocalData.getInstance().getUserInfo().getState().equals("1")) {
							ToastUtil.toasts(UpdateActivity.this, "请输入个性评价");
						}else{
							ToastUtil.toasts(UpdateActivity.this, "请输入经营项目");
						}
					}else if(type.equals("phone")){
						ToastUtil.toasts(UpdateActivity.this, "请输入联系方式");
					}else if(type.equals("address")){
						if(LocalData.getInstance().getUserInfo().getState().equals("1")) {
							ToastUtil.toasts(UpdateActivity.this, "请输入现住地址");
						}else{
							ToastUtil.toasts(UpdateActivity.this, "请输入企业地址");
						}
					}
				}else{
					update();
				}
				break;
		}
	}

	private void update(){
		Map<String, String> params = VolleyUtil.getRequestMap(this);
		params.put("methodno", "MMineMsg");
		// The user id and verify value from the cached login identify the caller. The edited field
		// is then sent under a key matching its type, as trimmed text.
		params.put("userid", LocalData.getInstance().getUserInfo().getId());
		params.put("verify", LocalData.getInstance().getUserInfo().getVerify());
		if(type.equals("nikename")){
			params.put("nickName", et_update.getText().toString().trim());
		}else if(type.equals("signature")){
			params.put("info", et_update.getText().toString().trim());
		}else if(type.equals("phone")){
			params.put("phone", et_update.getText().toString().trim());
		}else if(type.equals("address")){
			params.put("address", et_update.getText().toString().trim());
		}
		// The loading dialog shown here is dismissed in both callbacks, whether the request fails
		// or returns a result.
		getlDialog().show();
		Type classtype = new TypeToken<DataResult<Object>>() {}.getType();
		VolleyUtil.postObjectApi(BaseConstant.API_URL, params, classtype,
				new ResponseListener<DataResult<Object>>() {
					@Override
					public void onErrorResponse(VolleyError error) {
						getlDialog().dismiss();
						ToastUtil.toasts(UpdateActivity.this, error.toString());
					}
					@Override
					public void onResponse(DataResult<Object> response) {
						getlDialog().dismiss();
						if (response.getErrorCode() == 0) { // 处理成功
							UserInfo info = LocalData.getInstance().getUserInfo();
							// Only nickname and info are copied into the cached user. For phone
							// and address the cached object is stored back unchanged.
							if(type.equals("nikename")){
								info.setNickName(et_update.getText().toString().trim());
							}else if(type.equals("signature")){
								info.setInfo(et_update.getText().toString().trim());
							}
							LocalData.getInstance().setUserInfo(info);
							Gson gson = new Gson();
							// Writes the user as JSON under the same record StartActivity checks
							// for a login, so the edit survives a restart.
							PreferencesUtils.setStringPreferences("com.bradevex.credit.accountmanager", "LastLogin", gson.toJson(info));
							ToastUtil.toasts(UpdateActivity.this, "修改成功");
							finish();
						} else {
							ToastUtil.toasts(UpdateActivity.this, response.getErrorMsg());
						}
					}
				});
	}
}
