/*
 * Shows the signed-in user's credit points. On creation it posts a "getUserCreditNum" request with
 * the id and verify value of the user stored in LocalData, then writes the returned number into
 * tv_num_integral. A progress dialog covers the request and is dismissed in both callbacks.
 */
package com.bradevex.credit.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.bradevex.base.entity.DataResult;
import com.bradevex.base.http.volley.net.ResponseListener;
import com.bradevex.base.http.volley.net.VolleyUtil;
import com.bradevex.base.utils.ToastUtil;
import com.bradevex.credit.R;
import com.bradevex.credit.common.BaseActivity;
import com.bradevex.credit.entity.CreditNuminfo;
import com.bradevex.credit.entity.LocalData;
import com.bradevex.credit.application.BaseConstant;

import java.lang.reflect.Type;
import java.util.Map;

public class IntegralActivity extends BaseActivity{
	
	private TextView tv_num_integral;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_integral);
		initView();
	}
	
	private void initView() {
		this.setTitleBack();
		this.setTitleName("我的积分");
		
		tv_num_integral = getViewById(R.id.tv_num_integral);
		
		// Runs after the title and view lookup, because the response handler writes into
		// tv_num_integral.
		this.getUserCreditNum();
	}
	
	private void getUserCreditNum() {
		Map<String, String> params = VolleyUtil
				.getRequestMap(IntegralActivity.this);
		params.put("methodno", "getUserCreditNum");
		params.put("userid", LocalData.getInstance().getUserInfo().getId());
		params.put("verify", LocalData.getInstance().getUserInfo().getVerify());
		getlDialog().show();
		Type classtype = new TypeToken<DataResult<CreditNuminfo>>() {
		}.getType();
		VolleyUtil.postObjectApi(BaseConstant.API_URL, params, classtype,
				new ResponseListener<DataResult<CreditNuminfo>>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						getlDialog().dismiss();
						ToastUtil.toasts(IntegralActivity.this, error.getMessage());
					}

					@Override
					public void onResponse(DataResult<CreditNuminfo> response) {
						getlDialog().dismiss();
						// Error code 0 shows the number. 1003 shows the server message and sends
						// the user to login through toLogin. Any other code only shows the
						// message.
						if (response.getErrorCode() == 0) {
							// Concatenating with an empty string turns the value into a String
							// whatever its type, so setText always treats it as text.
							tv_num_integral.setText("" + response.getData().getCreditNum());
						} else if (1003 == response.getErrorCode()) { // 用户登录失效
							ToastUtil.toasts(IntegralActivity.this,
									response.getErrorMsg());
							IntegralActivity.this.toLogin();
						} else {
							ToastUtil.toasts(IntegralActivity.this, response.getErrorMsg());
						}
					}
				});
	}
}
