/*
 * Car insurance lookup screen: it loads the insurer list on start, lets the user pick an insurer
 * from a popup under the field, and takes a policy number and a policyholder ID number. On submit,
 * gotodata validates the input, then either queries at once or opens SelectPayWayActivity with
 * type "qcbx". A "bmfw" broadcast with type "qcbx" sets ispay and runs the query. The query stores
 * the returned id, and MGetReturnMsg then requests the result with that id until it gets a final
 * status. The fields insuranceCompany, id, companyList, isfrist and ispay carry state between
 * these steps.
 */
package com.bradevex.credit.activity.bmservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.bradevex.base.entity.DataResult;
import com.bradevex.base.http.volley.net.ResponseListener;
import com.bradevex.base.http.volley.net.VolleyUtil;
import com.bradevex.base.utils.ToastUtil;
import com.bradevex.credit.R;
import com.bradevex.credit.activity.SelectPayWayActivity;
import com.bradevex.credit.adapter.CommonAdapter;
import com.bradevex.credit.adapter.ViewHolder;
import com.bradevex.credit.common.BaseActivity;
import com.bradevex.credit.entity.BxCompanyInfo;
import com.bradevex.credit.entity.LocalData;
import com.bradevex.credit.entity.ServiceInfo;
import com.bradevex.credit.utils.IDCardValidate;
import com.bradevex.credit.utils.ScreenUtils;
import com.bradevex.credit.application.BaseConstant;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

/**
 * 
 * @描述 汽车保险查询
 */
public class CarActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Shows the chosen insurer's title; tapping it opens the insurer list, or reloads the list if
	 * it is empty.
	 */
	private TextView tv_bxgs_car;

	private EditText et_bxdh_car;

	private EditText et_idcard_car;

	private TextView tv_commit_car;

	private PopupWindow popwindow;

	/**
	 * Request id from a successful MGetAutoinsuranceInfo response; MGetReturnMsg sends it back to
	 * the server.
	 */
	private String id = "";

	/**
	 * Code of the insurer picked in the popup. Empty means none is chosen, and both gotodata and
	 * MGetAutoinsuranceInfo stop with a toast in that case.
	 */
	private String insuranceCompany = "";

	/**
	 * Replaced with the server list only when the server returns a non-empty list.
	 */
	private ArrayList<BxCompanyInfo> companyList = new ArrayList<BxCompanyInfo>();

	/**
	 * The first successful list load, started from initView, fills companyList without opening the
	 * popup. Later loads come from a tap while the list was empty, and they open the popup as soon
	 * as the data arrives.
	 */
	private boolean isfrist = true;

	/**
	 * Set by the broadcast receiver; once true, later submits skip the payment screen and query
	 * directly.
	 */
	private boolean ispay = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car);
		setBoardCast();
		initView();
	}

	/**
	 * Registers mListenerID for action "bmfw"; onDestroy unregisters the same receiver.
	 */
	private void setBoardCast() {
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("bmfw");
		registerReceiver(mListenerID, intentfilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mListenerID);
	}

	private void initView() {
		setTitleBack();
		setTitleName("汽车保险查询");

		tv_bxgs_car = (TextView) findViewById(R.id.tv_bxgs_car);
		et_bxdh_car = (EditText) findViewById(R.id.et_bxdh_car);
		et_idcard_car = (EditText) findViewById(R.id.et_idcard_car);

		tv_commit_car = (TextView) findViewById(R.id.tv_commit_car);

		tv_commit_car.setOnClickListener(this);
		tv_bxgs_car.setOnClickListener(this);

		MGetInsuranceCompanyList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_bxgs_car:
			if (companyList.size() > 0) {
				showPopupWindow(tv_bxgs_car, companyList);
			} else {
				MGetInsuranceCompanyList();
			}
			break;
		case R.id.tv_commit_car:
			gotodata();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order (insurer, policy number, ID number, then ID format), and only the first
	 * failure is shown as a toast.
	 */
	private void gotodata() {
		String policyNo = et_bxdh_car.getText().toString().trim();
		String identityNo = et_idcard_car.getText().toString().trim();

		if (TextUtils.isEmpty(insuranceCompany)) {
			ToastUtil.toasts(this, "请选择保险公司");
		} else if (TextUtils.isEmpty(policyNo)) {
			ToastUtil.toasts(this, "请输入保险单号");
		} else if (TextUtils.isEmpty(identityNo)) {
			ToastUtil.toasts(this, "请输入投保人身份证号");
		} else {
			// validate_effective returns the input unchanged when the ID number is valid; any
			// other return value is shown as the error message.
			String validStr = IDCardValidate.validate_effective(identityNo);
			if (!identityNo.equals(validStr)) {
				ToastUtil.toasts(this, validStr);
			} else {
				Intent intent = new Intent();
				// A user with VIP level "2", or one who has already paid in this screen, goes
				// straight to the query. Anyone else goes to the payment screen, and the query
				// then continues through the "bmfw" broadcast.
				if (LocalData.getInstance().getUserInfo().getVipLevel()
						.equals("2") || ispay) {
					MGetAutoinsuranceInfo();
				} else {
					intent.setClass(this, SelectPayWayActivity.class);
					intent.putExtra("type", "qcbx");
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * 
	 * @param tv
	 *            弹出框显示的位置
	 * @param list
	 *            弹出框显示的数据集合
	 */
	@SuppressWarnings("deprecation")
	public void showPopupWindow(final TextView tv,
			final ArrayList<BxCompanyInfo> list) {
		View contentView = LayoutInflater.from(CarActivity.this).inflate(
				R.layout.pw_listview, null);

		ListView lv_district = (ListView) contentView
				.findViewById(R.id.lv_content);

		lv_district.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a row closes the popup, shows the insurer title in the field and stores
				// its code for the query.
				popwindow.dismiss();
				tv.setText(list.get(position).getTitle());
				insuranceCompany = list.get(position).getCode();
			}
		});

		CommonAdapter<BxCompanyInfo> commAdapter = new CommonAdapter<BxCompanyInfo>(
				this, list, R.layout.item_listview_simple) {
			@Override
			public void convert(ViewHolder helper, BxCompanyInfo item) {
				helper.setText(R.id.textview, item.getTitle());
			}
		};
		lv_district.setAdapter(commAdapter);

		// The popup opens right below the field, as wide as the field, and reaches to the bottom
		// of the screen. For example, a field at y=300 with height 100 gives aHeight 400, and on a
		// 1920-pixel-high display the popup is 1520 pixels tall.
		int[] location = new int[2];
		tv.getLocationOnScreen(location);

		int aHeight = tv.getHeight() + location[1];
		// 使用屏幕总高减去显示框的低部就是弹出框的高度
		int tHeight = getWindowManager().getDefaultDisplay().getHeight()
				- aHeight;

		int aWidth = tv.getWidth();
		popwindow = new PopupWindow(contentView, aWidth
				- ScreenUtils.dp2px(this, 0), tHeight, true);
		popwindow.setOutsideTouchable(true);
		fitPopupWindowOverStatusBar(popwindow);
		// PopupWindow needs a background drawable to close on outside touches on older Android
		// versions.
		popwindow.setBackgroundDrawable(new ColorDrawable());
		popwindow.showAtLocation(contentView, Gravity.NO_GRAVITY,
				location[0] + ScreenUtils.dp2px(this, 0), aHeight);
	}

	/**
	 * Only an intent whose "type" extra equals "qcbx" marks the screen as paid and starts the
	 * query with the current field values.
	 */
	BroadcastReceiver mListenerID = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String msg_ID = intent
					.getStringExtra("type");
			if (msg_ID.equals("qcbx")) {
				ispay = true;
				MGetAutoinsuranceInfo();
			}
		}
	};

	/**
	 * This method is also reached from the broadcast receiver, so it re-checks the three fields
	 * itself; the ID format check from gotodata is not repeated here.
	 */
	private void MGetAutoinsuranceInfo() {
		String policyNo = et_bxdh_car.getText().toString().trim();
		String identityNo = et_idcard_car.getText().toString().trim();

		if (TextUtils.isEmpty(insuranceCompany)) {
			ToastUtil.toasts(this, "请选择保险公司");
		} else if (TextUtils.isEmpty(policyNo)) {
			ToastUtil.toasts(this, "请输入保险单号");
		} else if (TextUtils.isEmpty(identityNo)) {
			ToastUtil.toasts(this, "请输入投保人身份证号");
		} else {
			Map<String, String> param = VolleyUtil.getRequestMap(this);
			param.put("methodno", "MGetAutoinsuranceInfo");
			param.put("userid", LocalData.getInstance().getUserInfo().getId());
			param.put("verify", LocalData.getInstance().getUserInfo()
					.getVerify());
			param.put("insuranceCompany", insuranceCompany);
			param.put("policyNo", policyNo);
			param.put("identityNo", identityNo);

			Type classtype = new TypeToken<DataResult<ServiceInfo>>() {
			}.getType();

			// The loading dialog is dismissed in both the error and success callbacks.
			getlDialog().show();

			VolleyUtil
					.postObjectApi(
							BaseConstant.API_URL,
							param,
							classtype,
							new ResponseListener<DataResult<ServiceInfo>>() {

								@Override
								public void onErrorResponse(VolleyError error) {
									getlDialog().dismiss();
									showVolleyError(error);
								}

								@Override
								public void onResponse(
										DataResult<ServiceInfo> response) {
									getlDialog().dismiss();
									if (response != null) {
										// Error code 0 with data whose state is "0" stores the id
										// and goes on to MGetReturnMsg. Missing data, a missing
										// state or any other state shows a generic error. A
										// non-zero error code shows the server message, and a null
										// response does nothing beyond closing the dialog.
										if ((response.getErrorCode() == 0)) {
											if (response.getData() != null
													&& response.getData()
															.getState() != null) {
												if (response.getData()
														.getState().equals("0")) {
													id = response.getData()
															.getId();
													MGetReturnMsg();
												} else {
													ToastUtil.toasts(
															CarActivity.this,
															"查询错误");
												}
											} else {
												ToastUtil.toasts(
														CarActivity.this,
														"查询错误");
											}
										} else {
											ToastUtil.toasts(CarActivity.this,
													response.getErrorMsg());
										}
									}
								}
							});
		}
	}

	/**
	 * Fetches the result for the stored id, and repeats the fetch itself while the server reports
	 * it is not finished.
	 */
	private void MGetReturnMsg() {
		Map<String, String> param = VolleyUtil.getRequestMap(this);
		param.put("methodno", "MGetReturnMsg");
		param.put("userid", LocalData.getInstance().getUserInfo().getId());
		param.put("verify", LocalData.getInstance().getUserInfo().getVerify());
		param.put("id", id);

		Type classtype = new TypeToken<DataResult<ServiceInfo>>() {
		}.getType();

		getlDialog().show();

		VolleyUtil.postObjectApi(BaseConstant.API_URL,
				param, classtype,
				new ResponseListener<DataResult<ServiceInfo>>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						getlDialog().dismiss();
						showVolleyError(error);
					}

					@Override
					public void onResponse(DataResult<ServiceInfo> response) {
						getlDialog().dismiss();
						if (response != null) {
							if ((response.getErrorCode() == 0)) {
								if (null != response.getData()) {
									// isInput "2" sends the same request again as soon as the
									// response arrives, with no delay. "3" and "5" show a toast
									// and stop. "6" broadcasts "searchrecord" and closes the
									// screen. Any other value ends the loop silently.
									if (response.getData().getIsInput()
											.equals("2")) {
										MGetReturnMsg();
									} else if (response.getData().getIsInput()
											.equals("3")) {
										ToastUtil.toasts(CarActivity.this,
												"输入信息错误");
									} else if (response.getData().getIsInput()
											.equals("5")) {
										ToastUtil.toasts(CarActivity.this,
												"查询失败，请重新查询");
									} else if (response.getData().getIsInput()
											.equals("6")) {
										Intent intent = new Intent(
												"searchrecord");
										sendBroadcast(intent);
										finish();
									}
								}
							} else {
								ToastUtil.toasts(CarActivity.this,
										response.getErrorMsg());
							}
						}
					}
				});
	}

	/**
	 * Runs at start-up and again when the insurer field is tapped while companyList is empty.
	 */
	private void MGetInsuranceCompanyList() {
		Map<String, String> param = VolleyUtil.getRequestMap(this);
		param.put("methodno", "MGetInsuranceCompanyList");
		param.put("userid", LocalData.getInstance().getUserInfo().getId());
		param.put("verify", LocalData.getInstance().getUserInfo().getVerify());

		Type classtype = new TypeToken<DataResult<list>>() {
		}.getType();

		getlDialog().show();

		VolleyUtil.postObjectApi(BaseConstant.API_URL,
				param, classtype, new ResponseListener<DataResult<list>>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						getlDialog().dismiss();
						showVolleyError(error);
					}

					@Override
					public void onResponse(DataResult<list> response) {
						getlDialog().dismiss();
						if (response != null) {
							if ((response.getErrorCode() == 0)) {
								// A null or empty list leaves companyList as it was, so the next
								// tap on the field sends another request.
								if (response.getData() != null
										&& response.getData().list != null
										&& response.getData().list.size() > 0) {
									companyList = response.getData().list;
									if (isfrist) {
										isfrist = false;
									} else {
										showPopupWindow(tv_bxgs_car, companyList);
									}
								}
							} else {
								ToastUtil.toasts(CarActivity.this,
										response.getErrorMsg());
							}
						}
					}
				});
	}

	/**
	 * Response wrapper whose field name matches the JSON key, so Gson fills the list of companies
	 * by that name.
	 */
	public class list {
		ArrayList<BxCompanyInfo> list;
	}
}
