/*
 * Collects an eleven-digit phone number and routes it according to the integer businessType
 * argument. processLogic stores that argument and sets the button label, and onClick checks the
 * stored user record before anything else. For types 1 and 2, a valid number is sent through
 * MSendAppraiseCnts, which opens AppraiseActivity only if the server reports a positive remaining
 * count. Type 3 goes straight to a report or payment screen. The businessType field is shared by
 * the click handler and the network callback, which reads it again when the reply arrives.
 */
package com.bradevex.credit.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.bradevex.base.entity.DataResult;
import com.bradevex.base.http.volley.net.ResponseListener;
import com.bradevex.base.http.volley.net.VolleyUtil;
import com.bradevex.base.utils.ActivityJump;
import com.bradevex.base.utils.StringUtils;
import com.bradevex.base.utils.ToastUtil;
import com.bradevex.credit.R;
import com.bradevex.credit.activity.AppraiseActivity;
import com.bradevex.credit.activity.CreateActivity;
import com.bradevex.credit.activity.CreateCompanyActivity;
import com.bradevex.credit.activity.ReportDetailActivity;
import com.bradevex.credit.activity.SelectPayWayActivity;
import com.bradevex.credit.common.BaseFragment;
import com.bradevex.credit.entity.AppraiseReuqest;
import com.bradevex.credit.entity.DataInfo;
import com.bradevex.credit.entity.LocalData;
import com.bradevex.credit.view.CheckAbleImageButton;
import com.bradevex.credit.view.ClearEditTextView;
import com.bradevex.credit.application.BaseConstant;

import java.lang.reflect.Type;
import java.util.Map;

public class EditPhoneNoFragment extends BaseFragment implements
		View.OnClickListener {

	CheckAbleImageButton password_show_ib;
	ClearEditTextView ev_edit_phoneno;
	TextView commit;

	/**
	 * Read from the arguments in processLogic. A missing key gives 0, which leaves the label
	 * unchanged and makes a valid click end after validation.
	 */
	int businessType;

	@Override
	protected void initView(Bundle savedInstanceState) {
		// setListener and processLogic both use commit, so this must run before them.
		setContentView(R.layout.edit_phoneno_fragment);

		ev_edit_phoneno = (ClearEditTextView) getViewById(R.id.ev_edit_phoneno);

		commit = (TextView) getViewById(R.id.commit);
	}

	@Override
	protected void setListener() {
		commit.setOnClickListener(this);
	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {

		businessType = getArguments().getInt("businessType");
		// Values outside 1 to 3 keep the layout's own label.
		if (1 == businessType)
			commit.setText("推优");
		else if (2 == businessType)
			commit.setText("投诉");
		else if (3 == businessType)
			commit.setText("立即秒人");
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.commit:

			// When the init flag is "0", the phone field is ignored and the user is sent to
			// CreateActivity if the stored state is "1", otherwise to CreateCompanyActivity.
			if (LocalData.getInstance().getUserInfo().getIsInit()
					.equals("0")) {
				ToastUtil.toasts(getActivity(), "请先创建报告");
				if (LocalData.getInstance().getUserInfo().getState().equals("1")) {
					ActivityJump.jumpActivity(mActvity, CreateActivity.class);
				} else {
					ActivityJump.jumpActivity(mActvity,
							CreateCompanyActivity.class);
				}
			}else{
				String phone = ev_edit_phoneno.getText().toString().trim();

				if (TextUtils.isEmpty(phone)) {
					ToastUtil.toasts(mActvity, "请输入手机号");
					return;
				}

				// Emptiness is checked first so that a blank field gets its own message instead of
				// the format error from is11Number.
				if (!StringUtils.is11Number(phone)) {

					ToastUtil.toasts(mActvity, R.string.mobile_num_error);
					return;
				}

				AppraiseReuqest appraiseReuqest = new AppraiseReuqest();
				appraiseReuqest.setQuerStr(phone);
				// Type 1 marks the query string as a phone number; the ID card fragment uses 2.
				appraiseReuqest.setType(1);
				
				if (1 == businessType) {

					MSendAppraiseCnts(appraiseReuqest);

				} else if (2 == businessType) {
					MSendAppraiseCnts(appraiseReuqest);

				} else if (3 == businessType) {

					// For type 3 no count is requested. VIP level "2" opens the report detail and
					// any other level opens payment selection, both with type "mr", state "1" and
					// the phone as account.
					if (LocalData.getInstance().getUserInfo().getVipLevel()
							.equals("2")) {
						Intent intent = new Intent();
						intent.setClass(mActvity, ReportDetailActivity.class);
						intent.putExtra("type", "mr");
						intent.putExtra("state", "1");
						intent.putExtra("account", phone);
						this.startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(mActvity, SelectPayWayActivity.class);
						intent.putExtra("type", "mr");
						intent.putExtra("state", "1");
						intent.putExtra("account", phone);
						this.startActivity(intent);
					}
				}
			}

			break;
		}
	}

	/**
	 * 推优、投诉操作
	 */
	private void MSendAppraiseCnts(final AppraiseReuqest appraiseReuqest) {

		// Only phone carries the number; orgId and idCard are sent empty, the reverse of the ID
		// card fragment.
		Map<String, String> params = VolleyUtil.getRequestMap(getActivity());
		params.put("methodno", "MSendAppraiseCnts");
		params.put("userid", LocalData.getInstance().getUserInfo().getId());
		params.put("verify", LocalData.getInstance().getUserInfo().getVerify());
		// Reached only from the type 1 and type 2 branches, so state is always set.
		if (1 == businessType)
			params.put("state", "1");
		else if (2 == businessType)
			params.put("state", "2");
		params.put("phone", appraiseReuqest.getQuerStr());
		params.put("orgId", "");
		params.put("idCard", "");

		// Shown before the request and dismissed as the first step of each callback.
		getlDialog().show();
		// The TypeToken subclass preserves the generic type DataResult<DataInfo> so Gson can build
		// the nested object.
		Type classtype = new TypeToken<DataResult<DataInfo>>() {
		}.getType();
		VolleyUtil.postObjectApi(BaseConstant.API_URL, params, classtype,
				new ResponseListener<DataResult<DataInfo>>() {
					@Override
					public void onErrorResponse(VolleyError error) {
						getlDialog().dismiss();
						ToastUtil.toasts(getActivity(), error.toString());
					}

					@Override
					public void onResponse(DataResult<DataInfo> response) {
						getlDialog().dismiss();

						// Success with a count of 0 or less shows the quota message for the
						// current type. For example, businessType 1 with count 0 shows the first
						// message and opens nothing, while count 2 opens AppraiseActivity with
						// type 1.
						if (response.getErrorCode() == 0) {

							if (response.getData().getCount() <= 0) {

								if (1 == businessType) {

									ToastUtil.toasts(getActivity(), "您本月的推优次数已用完");

								} else if (2 == businessType) {
									ToastUtil.toasts(getActivity(),
											"您本月对Ta的投诉次数已用完");
								}

							} else {

								if (1 == businessType) {
									Bundle bundle = new Bundle();
									bundle.putInt("type", 1);
									bundle.putSerializable("AppraiseReuqest",
											appraiseReuqest);
									ActivityJump.jumpActivity(mActvity,
											AppraiseActivity.class, bundle);
								} else if (2 == businessType) {
									Bundle bundle = new Bundle();
									bundle.putInt("type", 2);
									bundle.putSerializable("AppraiseReuqest",
											appraiseReuqest);
									ActivityJump.jumpActivity(mActvity,
											AppraiseActivity.class, bundle);
								}

							}

						} else if (1003 == response.getErrorCode()) {
							// Error 1003 shows the message and then calls toLogin; other codes
							// only show the message.
							ToastUtil.toasts(getActivity(), response.getErrorMsg());
							toLogin();
						} else {
							ToastUtil.toasts(getActivity(), response.getErrorMsg());
						}

					}
				});

	}

}
