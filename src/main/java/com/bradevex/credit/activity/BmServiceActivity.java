/*
 * Presents two tabs in a ViewPager backed by BmServiceAdapter, keeping the tab labels and
 * indicator images in step with the visible page whether the user taps a label or swipes. The
 * title bar's right button opens SearchRecordListActivity. A "searchrecord" broadcast, received
 * while the activity exists, shows a full-screen popup that its OK button closes.
 */
package com.bradevex.credit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradevex.credit.R;
import com.bradevex.credit.activity.bmservice.SearchRecordListActivity;
import com.bradevex.credit.adapter.BmServiceAdapter;
import com.bradevex.credit.common.BaseActivity;

public class BmServiceActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private TextView tv_seachdata, tv_xyreport;
	private ImageView iv_seachdata, iv_xyreport;
	private ViewPager ViewPager;
	BmServiceAdapter PagerAdapter;
	private PopupWindow popupWindo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bmservice);
		setBoardCast();
		initView();
		initListener();
	}

	/**
	 * Registered in setBoardCast and unregistered in onDestroy; each matching broadcast replaces
	 * any open popup with a new one.
	 */
	BroadcastReceiver mListenerID = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showPopupWindow();
		}
	};

	private void setBoardCast() {
		IntentFilter f = new IntentFilter();
		f.addAction("searchrecord");
		registerReceiver(mListenerID, f);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mListenerID);
	}

	private void initView() {
		setTitleBack();
		setTitleName("便民服务");
		// titlebar_right is inherited from BaseActivity; this screen turns it into a visible
		// "查询记录" button handled by onClick.
		titlebar_right = getViewById(R.id.titlebar_right);
		titlebar_right.setTextColor(getResources().getColor(R.color.blue));
		titlebar_right.setText("查询记录");
		titlebar_right.setOnClickListener(this);
		titlebar_right.setVisibility(View.VISIBLE);

		tv_seachdata = getViewById(R.id.tv_seachdata);
		tv_xyreport = getViewById(R.id.tv_xyreport);
		iv_seachdata = getViewById(R.id.iv_seachdata);
		iv_xyreport = getViewById(R.id.iv_xyreport);
		ViewPager = getViewById(R.id.ViewPager);
		PagerAdapter = new BmServiceAdapter(getSupportFragmentManager());
		ViewPager.setAdapter(PagerAdapter);
		ViewPager.setOnPageChangeListener(this);
		// 设置第一次点击的样式
		setFocusView(tv_seachdata, tv_xyreport, iv_seachdata, iv_xyreport);
		ViewPager.setCurrentItem(0);
	}

	private void initListener() {
		tv_seachdata.setOnClickListener(this);
		tv_xyreport.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.tv_seachdata:
				// Tab clicks style the tab directly and then switch pages; a page change also
				// fires onPageSelected, which applies the same styling again.
				setFocusView(tv_seachdata, tv_xyreport, iv_seachdata, iv_xyreport);
				ViewPager.setCurrentItem(0);
				break;
			case R.id.tv_xyreport:
				setFocusView(tv_xyreport, tv_seachdata, iv_xyreport, iv_seachdata);
				ViewPager.setCurrentItem(1);
				break;

			// 查询记录
			case R.id.titlebar_right:
				intent.setClass(this, SearchRecordListActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	/**
	 * The first TextView and ImageView are the selected tab's label and indicator, the second pair
	 * belong to the other tab; clearing the other indicator's animation before hiding it keeps a
	 * running entry animation from leaving it on screen.
	 */
	public void setFocusView(TextView focusBtn, TextView reSetBtn, ImageView foucsTV, ImageView reSetTV) {
		reSetBtn.setTextColor(getResources().getColor(R.color.deep_text_color));
		focusBtn.setTextColor(getResources().getColor(R.color.title_right));
		foucsTV.setVisibility(View.VISIBLE);
		foucsTV.startAnimation(AnimationUtils.loadAnimation(this, R.anim.pw_enter_anim_mc));
		reSetTV.clearAnimation();
		reSetTV.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the labels in sync when the user swipes; positions other than 0 and 1 change
		// nothing.
		switch (position) {
			case 0:
				setFocusView(tv_seachdata, tv_xyreport, iv_seachdata, iv_xyreport);
				break;
			case 1:
				setFocusView(tv_xyreport, tv_seachdata, iv_xyreport, iv_seachdata);
				break;

			default:
				break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * 显示查询弹框
	 */
	public void showPopupWindow() {
		// Any open popup is dismissed first so repeated broadcasts do not stack windows.
		if (popupWindo != null) {
			popupWindo.dismiss();
			popupWindo = null;
		}
		View view = LayoutInflater.from(this).inflate(R.layout.pw_dialog_search,
				null);
		Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reads popupWindo at click time, which by then is the window built just below.
				popupWindo.dismiss();
			}
		});
		Display display = getWindowManager().getDefaultDisplay();
		// The popup spans the whole display and is focusable so it takes touches and the back key.
		popupWindo = new PopupWindow(view, display.getWidth(), display.getHeight(),
				true);
		popupWindo.setOutsideTouchable(true);
		popupWindo.setFocusable(true);

		fitPopupWindowOverStatusBar(popupWindo);
		// A background drawable is set so outside touches and the back key can dismiss the popup.
		popupWindo.setBackgroundDrawable(new ColorDrawable());
		popupWindo.showAtLocation(view, Gravity.CENTER, 0, 0);
	}
}
