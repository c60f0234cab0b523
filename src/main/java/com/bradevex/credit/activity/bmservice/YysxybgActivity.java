/*
 * Runs the operator credit report query. The name, ID card number, mobile number and service
 * password are validated, payment is required unless the user's VIP level is "2", and the query
 * then proceeds as a chain of Volley calls. gotodata either opens SelectPayWayActivity with type
 * "yysxy" or calls MGetMobileReportInfo, and a "bmfw" broadcast carrying type "yysxy" sets ispay
 * and calls it too. The id and token it returns are kept in fields and reused by MGetReturnMsg,
 * which polls until it asks for an SMS code, reports failure or completes, and by MInputSms.
 * Completion sends a "searchrecord" broadcast and finishes the activity.
 */
package com.bradevex.credit.activity.bmservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.bradevex.base.entity.DataResult;
import com.bradevex.base.http.volley.net.ResponseListener;
import com.bradevex.base.http.volley.net.VolleyUtil;
import com.bradevex.base.utils.StringUtils;
import com.bradevex.base.utils.ToastUtil;
import com.bradevex.credit.R;
import com.bradevex.credit.activity.SelectPayWayActivity;
import com.bradevex.credit.common.BaseActivity;
import com.bradevex.credit.entity.LocalData;
import com.bradevex.credit.entity.ServiceInfo;
import com.bradevex.credit.utils.IDCardValidate;
import com.bradevex.credit.application.BaseConstant;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * @Description 运营商信用报告查询
 * 
 */
public class YysxybgActivity extends BaseActivity implements OnClickListener{
	
	private EditText et_name_yysxybg, et_idcard_yysxybg, et_phone_yysxybg, et_password_yysxybg;
	private TextView tv_commit_yysxybg;
	private PopupWindow popupWindo;
	/**
	 * Set when MGetMobileReportInfo succeeds and read later by MGetReturnMsg and MInputSms; they
	 * remain empty strings before then. code is filled by the popup's OK button.
	 */
	private String id = "", token = "", code = "";
	/**
	 * Turned on by the "yysxy" broadcast and never turned off, so a later submit in this activity
	 * goes straight to the query.
	 */
	private boolean ispay = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yysxybg);
		setBoardCast();
		initView();
	}
	
	/**
	 * Registered here and unregistered in onDestroy. From Android 13 (TIRAMISU) on,
	 * RECEIVER_NOT_EXPORTED is passed so only this app's broadcasts reach the receiver.
	 */
	private void setBoardCast(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("bmfw");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mListenerID, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mListenerID, filter);
		}
	}
	
	BroadcastReceiver mListenerID = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent in) {
			// The "bmfw" action is shared with YysReportActivity, which reacts to type "yys"; only
			// "yysxy" starts the credit report query here.
			if("yysxy".equals(in.getStringExtra("type"))) {
				ispay = true;
				MGetMobileReportInfo();
			}
		}
	};

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with setBoardCast; leaving it out would keep the receiver registered after the
		// activity is gone.
		unregisterReceiver(mListenerID);
	}
	private void initView() {
		setTitleBack();
		setTitleName("运营商信用报告查询");
		et_name_yysxybg = (EditText) findViewById(R.id.et_name_yysxybg);
		et_idcard_yysxybg = (EditText) findViewById(R.id.et_idcard_yysxybg);
		et_phone_yysxybg = (EditText) findViewById(R.id.et_phone_yysxybg);
		et_password_yysxybg = (EditText) findViewById(R.id.et_password_yysxybg);
		tv_commit_yysxybg = (TextView) findViewById(R.id.tv_commit_yysxybg);
		tv_commit_yysxybg.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_commit_yysxybg:
			
			gotodata();
			break;

		}
		
	}

	/**
	 * Validation goes in a fixed order and stops at the first problem: name, ID card, phone
	 * presence, the 11-digit phone check, then the service password. Only after all of these pass
	 * does it choose between payment and the query.
	 */
	private void gotodata(){
		String name = et_name_yysxybg.getText().toString().trim();
		String idcard = et_idcard_yysxybg.getText().toString().trim();
		String phone = et_phone_yysxybg.getText().toString().trim();
		String password = et_password_yysxybg.getText().toString().trim();
		
		if(TextUtils.isEmpty(name)){
			ToastUtil.toasts(this, "请输入姓名");
		}else if(TextUtils.isEmpty(idcard)){
			ToastUtil.toasts(this, "请输入身份证号");
		}else {
			// validate_effective returns the input itself when the number is valid and a message
			// otherwise, so the input is accepted only when the returned string equals it;
			// otherwise that message becomes the toast.
			String idCardvalidStr = IDCardValidate.validate_effective(idcard);//身份证校验
			if(!idcard.equals(idCardvalidStr)) {
				ToastUtil.toasts(YysxybgActivity.this,idCardvalidStr);
			}else {
				
				if(TextUtils.isEmpty(phone)){
					ToastUtil.toasts(this, "请输入手机号");
					
				}else if (!StringUtils.is11Number(phone)) {
					ToastUtil.toasts(this, R.string.mobile_num_error);

				}else if(TextUtils.isEmpty(password)){
					ToastUtil.toasts(this, "请输入服务密码");
					
				}else{
					Intent intent = new Intent();
					// A VIP level other than "2" with no payment yet opens the payment screen,
					// tagged "yysxy" to match the receiver's type filter. The query resumes only
					// when the broadcast arrives.
					if(!LocalData.getInstance().getUserInfo().getVipLevel().equals("2") && !ispay) {
						intent.setClass(this,SelectPayWayActivity.class);
						intent.putExtra("type","yysxy");
						startActivity(intent);
					}else {
						MGetMobileReportInfo();
					}
				}
					
			}
		}
	}
	
	/**
	 * Any popup still on screen is dismissed first so only one exists. OK stores the trimmed code
	 * and calls MInputSms when it is non-empty, and cancel only hides the popup.
	 */
	public void showPopupWindow() {
		if (popupWindo != null) {
			popupWindo.dismiss();
			popupWindo = null;
		}
		View view = LayoutInflater.from(this).inflate(R.layout.pop_code, null);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
		final EditText et_code_jdtb = (EditText) view.findViewById(R.id.et_code_jdtb);
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupWindo.dismiss();
			}
		});
		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				code = et_code_jdtb.getText().toString().trim();
				if(TextUtils.isEmpty(code)){
					ToastUtil.toasts(YysxybgActivity.this, "请输入验证码");
				}else {
					MInputSms();
				}
			}
		});
		Display display = getWindowManager().getDefaultDisplay();
		// Full display width and height with focus enabled, so the popup covers the screen and its
		// code field can take typing.
		popupWindo = new PopupWindow(view, display.getWidth(), display.getHeight(), true);
		popupWindo.setOutsideTouchable(true);
		popupWindo.setFocusable(true);
		fitPopupWindowOverStatusBar(popupWindo);
		// Older Android releases let outside touches dismiss a PopupWindow only when it has a
		// background drawable.
		popupWindo.setBackgroundDrawable(new ColorDrawable());
		popupWindo.showAtLocation(view, Gravity.CENTER, 0, 0);
	}
	
	//查询运营商信用报告
	private void MGetMobileReportInfo(){
		
		// Re-reads the form because the broadcast path reaches this method without going through
		// gotodata. This repeat check covers only empty fields, not the ID card or phone format.
		String name = et_name_yysxybg.getText().toString().trim();
		String idcard = et_idcard_yysxybg.getText().toString().trim();
		String phone = et_phone_yysxybg.getText().toString().trim();
		String password = et_password_yysxybg.getText().toString().trim();
		
		if(TextUtils.isEmpty(name)){
			ToastUtil.toasts(this, "请输入姓名");
		}else if(TextUtils.isEmpty(idcard)){
			ToastUtil.toasts(this, "请输入身份证号");
		}else if(TextUtils.isEmpty(phone)){
			ToastUtil.toasts(this, "请输入手机号");
			
		}else if(TextUtils.isEmpty(password)){
			ToastUtil.toasts(this, "请输入服务密码");
			
		}else {
			// Besides the phone and password that YysReportActivity sends, this request carries
			// the name and ID card number as identityName and identityCardNo.
			Map<String, String> param = VolleyUtil.getRequestMap(this);
			param.put("methodno", "MGetMobileReportInfo");
			param.put("userid", LocalData.getInstance().getUserInfo().getId());
			param.put("verify", LocalData.getInstance().getUserInfo().getVerify());
			param.put("username", phone);
			param.put("password", password);
			param.put("identityName", name);
			param.put("identityCardNo", idcard);
			
			Type classtype = new TypeToken<DataResult<ServiceInfo>>() {
			}.getType();
			
			// Every callback dismisses the dialog before anything else, so failures and successes
			// both clear it.
			getlDialog().show();
			VolleyUtil.postObjectApi(BaseConstant.API_URL,
					param, classtype, new ResponseListener<DataResult<ServiceInfo>>() {
				@Override
					public void onErrorResponse(VolleyError arg0) {
						getlDialog().dismiss();
						showVolleyError(arg0);
						
					}

					@Override
					public void onResponse(DataResult<ServiceInfo> response) {
						getlDialog().dismiss();
						if (response != null) {
							if (response.getErrorCode()==0) {
								if(response.getData() != null){
									// State "0" starts polling, and other states show the
									// wrong-credentials toast. A null response or null data
									// produces no feedback.
									if(response.getData().getState().equals("0")){
										
										// Stored in fields because the later polling and SMS
										// requests must send them back.
										id = response.getData().getId();
										token = response.getData().getToken();
										MGetReturnMsg();
										
									}else {
										ToastUtil.toasts(YysxybgActivity.this, "帐号或密码错误");
									}
								}
							}else {
								ToastUtil.toasts(YysxybgActivity.this, response.getErrorMsg());

							}
						}
					}
					
			});
		}
	}
	
	//获取查询结果
	private void MGetReturnMsg(){
		
			// Depends on the id saved by MGetMobileReportInfo, so it is only called after that
			// request succeeds.
			Map<String, String> param = VolleyUtil.getRequestMap(this);
			param.put("methodno", "MGetReturnMsg");
			param.put("userid", LocalData.getInstance().getUserInfo().getId());
			param.put("verify", LocalData.getInstance().getUserInfo().getVerify());
			param.put("id", id);
			
			Type classtype = new TypeToken<DataResult<ServiceInfo>>() {
			}.getType();
			
			getlDialog().show();
			VolleyUtil.postObjectApi(BaseConstant.API_URL,
					param, classtype, new ResponseListener<DataResult<ServiceInfo>>() {
				@Override
					public void onErrorResponse(VolleyError arg0) {
						getlDialog().dismiss();
						showVolleyError(arg0);
						
					}

					@Override
					public void onResponse(DataResult<ServiceInfo> response) {
						getlDialog().dismiss();
						if (response != null) {
							if (response.getErrorCode()==0) {
								if(response.getData() != null){
									if(response.getData().getIsInput().equals("1")){  //等待用户输入验证码
										showPopupWindow();
									}else if(response.getData().getIsInput().equals("2")){ //继续轮询结果
										// The next poll starts immediately from this callback, and
										// polling continues until a different status arrives or a
										// request errors.
										MGetReturnMsg();
									}else if(response.getData().getIsInput().equals("3")){//用户名或密码错误
										ToastUtil.toasts(YysxybgActivity.this, "帐号或密码错误");
									}else if(response.getData().getIsInput().equals("5")){//查询失败
										ToastUtil.toasts(YysxybgActivity.this, "查询失败，请重新查询");
									}else {
										// Any status other than 1, 2, 3 and 5 is the finished
										// case: a "searchrecord" broadcast is sent and the
										// activity closes.
										Intent intent = new Intent("searchrecord");
										sendBroadcast(intent);
										finish();
									}
								}
							}else {
								ToastUtil.toasts(YysxybgActivity.this, response.getErrorMsg());

							}
						}
					}
					
			});
	}
	
	//输入短信验证码
	private void MInputSms(){
		
			// Reuses the id and token from MGetMobileReportInfo along with the code typed in the
			// popup.
			Map<String, String> param = VolleyUtil.getRequestMap(this);
			// The server method name differs from the one YysReportActivity sends, although both
			// Java methods are named MInputSms.
			param.put("methodno", "MInputMobileReportSms");
			param.put("userid", LocalData.getInstance().getUserInfo().getId());
			param.put("verify", LocalData.getInstance().getUserInfo().getVerify());
			param.put("id", id);
			param.put("sms", code);
			param.put("token", token);
			
			Type classtype = new TypeToken<DataResult<ServiceInfo>>() {
			}.getType();
			
			getlDialog().show();
			VolleyUtil.postObjectApi(BaseConstant.API_URL,
					param, classtype, new ResponseListener<DataResult<ServiceInfo>>() {
				@Override
					public void onErrorResponse(VolleyError arg0) {
						getlDialog().dismiss();
						showVolleyError(arg0);
					}

					@Override
					public void onResponse(DataResult<ServiceInfo> response) {
						getlDialog().dismiss();
						if (response != null) {
							if (response.getErrorCode()==0) {
								if(response.getData() != null){
									// Code "0" finishes just as a completed poll does. Any other
									// code shows the server's message, and the popup stays up so
									// the code can be typed again.
									if(response.getData().getCode().equals("0")){
										
										Intent intent = new Intent("searchrecord");
										sendBroadcast(intent);
										finish();
										
									}else {
										ToastUtil.toasts(YysxybgActivity.this, response.getData().getMsg());
									}
								}
							}else {
								ToastUtil.toasts(YysxybgActivity.this, response.getErrorMsg());
							}
						}
					}
					
			});
	}
}
