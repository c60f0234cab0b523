/*
 * Filters a contact list passed in by the launching Intent by name as the user types, and lets the
 * user pick one of a matching contact's numbers from a full-screen popup. onCreate reads the
 * "listphone" extra, and the text watcher calls getdata on each edit, which refills
 * searchlistphone and hands it to showList for a new adapter. Tapping a row's tv_mt view builds
 * the popup through initmPopupWindowView from that contact's number list. Picking a number opens
 * ReportDetailActivity or SelectPayWayActivity, depending on the user's VIP level. The popupwindow
 * field is shared by the row click handler and the popup's touch listener.
 */
package com.bradevex.credit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradevex.credit.R;
import com.bradevex.credit.adapter.CommonAdapter;
import com.bradevex.credit.adapter.ViewHolder;
import com.bradevex.credit.common.BaseActivity;
import com.bradevex.credit.entity.LocalData;
import com.bradevex.credit.entity.PhoneInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_search;
	private TextView tv_search_cancle;
	private ListView lv_search;
	/**
	 * Replaced in onCreate by the Intent extra, so this initial empty list only lasts until then.
	 */
	private ArrayList<PhoneInfo> listphone = new ArrayList<PhoneInfo>();
	/**
	 * The same instance is reused for every search: getdata clears and refills it, and each new
	 * adapter is built on it.
	 */
	private ArrayList<PhoneInfo> searchlistphone = new ArrayList<PhoneInfo>();
	/**
	 * Set in initmPopupWindowView. The popup's touch listener nulls it after dismissing, and the
	 * row click then treats null as not showing and builds a fresh popup.
	 */
	private PopupWindow popupwindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_search);
		// Unchecked cast, so the caller must have stored an ArrayList of PhoneInfo under
		// "listphone".
		listphone = (ArrayList<PhoneInfo>) getIntent().getSerializableExtra("listphone");
		initView();
	}

	private void initView() {
		et_search = (EditText) getViewById(R.id.et_search);
		tv_search_cancle = (TextView) getViewById(R.id.tv_search_cancle);
		lv_search = (ListView) getViewById(R.id.lv_search);
		tv_search_cancle.setOnClickListener(this);

		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only input trims to "" and clears the list. Without this check,
				// indexOf("") returns 0 for every name, so every contact would be shown.
				if (!et_search.getText().toString().trim().equals("")) {
					getdata(et_search.getText().toString().trim());
				} else {
					lv_search.setAdapter(null);
				}

			}
		});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_search_cancle:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Case-sensitive substring match that keeps the source order. For example, the query "an"
	 * matches "Zhang" but not "ZHANG".
	 */
	private void getdata(String str) {
		searchlistphone.clear();
		for (int i = 0; i < listphone.size(); i++) {
			if (listphone.get(i).getName().indexOf(str) != -1) {
				searchlistphone.add(listphone.get(i));
			}
		}
		showList(searchlistphone);
	}

	private void showList(ArrayList<PhoneInfo> result) {
		// A new adapter is built for every keystroke's result. Each row shows the contact name,
		// and its tv_mt view opens the number picker.
		CommonAdapter<PhoneInfo> commAdapter = new CommonAdapter<PhoneInfo>(SearchActivity.this, result, R.layout.item_txl) {
			@Override
			public void convert(ViewHolder helper, final PhoneInfo item) {
				helper.setText(R.id.item_name, item.getName());
				helper.getView(R.id.tv_mt).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Hides the keyboard before showing the popup so it does not cover the
						// bottom-anchored window.
						InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						// The keyboard is hidden only when the input method reports itself active.
						if (im.isActive()) {
							im.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						}
						// A second tap while the popup is showing dismisses it instead of stacking
						// another one. This branch leaves the field set, but isShowing is then
						// false, so the next tap rebuilds the popup.
						if (popupwindow != null && popupwindow.isShowing()) {
							popupwindow.dismiss();
						} else {
							initmPopupWindowView(item.getPhoneunm());
							// Anchored to the bottom of the tapped view's window, with an x offset
							// of 20.
							popupwindow.showAtLocation(v, Gravity.BOTTOM, 20, 0);
						}

					}
				});
			}
		};
		lv_search.setAdapter(commAdapter);
	}

	/**
	 * The list holds the selected contact's phone numbers from getPhoneunm. A new PopupWindow
	 * replaces the field on each call.
	 */
	protected void initmPopupWindowView(List<String> list) {
		// 加载选择号码的布局
		View customView = getLayoutInflater().inflate(R.layout.pw_selectphone, null, false);
		// 创建全屏的PopupWindow
		popupwindow = new PopupWindow(customView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		fitPopupWindowOverStatusBar(popupwindow);
		// Touches that reach the root view dismiss the popup and null the shared field. Returning
		// false leaves the event unconsumed.
		customView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}
				return false;
			}
		});
		ListView listview = (ListView) customView.findViewById(R.id.lv_selectphone);
		LinearLayout ll_pw_selectphone = (LinearLayout) customView.findViewById(R.id.ll_pw_selectphone);

		CommonAdapter<String> commAdapter = new CommonAdapter<String>(SearchActivity.this, list, R.layout.item_phone) {
			@Override
			public void convert(ViewHolder helper, final String item) {
				helper.setText(R.id.tv_selectphone, item);
				helper.getView(R.id.tv_selectphone).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A VIP level of exactly "2" goes straight to the report screen, and any
						// other level goes to payment selection. Both screens get type "mr", state
						// "1" and the chosen number as "account".
						if (LocalData.getInstance().getUserInfo().getVipLevel().equals("2")) {
							Intent intent = new Intent();
							intent.setClass(SearchActivity.this, ReportDetailActivity.class);
							intent.putExtra("type", "mr");
							intent.putExtra("state", "1");
							intent.putExtra("account", item);
							startActivity(intent);
						} else {
							Intent intent = new Intent();
							intent.setClass(SearchActivity.this, SelectPayWayActivity.class);
							intent.putExtra("type", "mr");
							intent.putExtra("state", "1");
							intent.putExtra("account", item);
							startActivity(intent);
						}

					}
				});
			}
		};
		listview.setAdapter(commAdapter);
	}
}
