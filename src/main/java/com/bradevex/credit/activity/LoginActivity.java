/*
 * Hosts the login pages in a ViewPager filled by LoginPagerAdapter, with btPerson as the tab for
 * page 0 and btCompany for page 1. Tab taps and swipes both call setFocusView to show the chosen
 * tab's indicator, and the register link opens RegisterActivity. Pressing back once shows a hint;
 * pressing it again within 3000 ms exits the app through AppManager.
 */
package com.bradevex.credit.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradevex.base.common.AppManager;
import com.bradevex.base.utils.ActivityJump;
import com.bradevex.base.utils.ToastUtil;
import com.bradevex.credit.R;
import com.bradevex.credit.adapter.LoginPagerAdapter;
import com.bradevex.credit.common.BaseActivity;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	private ViewPager ViewPager;
	TextView login_regist;
	LoginPagerAdapter loginPagerAdapter;
	private TextView btPerson, btCompany;
	private ImageView ivPerson, ivCompany;
	/**
	 * Time of the last back press that showed the exit hint. It is 0 until the first press, so the
	 * first press always shows the hint.
	 */
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		findView();
		initView();
		setListener();
	}

	private void setListener() {
		btPerson.setOnClickListener(this);
		btCompany.setOnClickListener(this);
		login_regist.setOnClickListener(this);
	}

	private void findView() {
		ViewPager = (ViewPager) this.findViewById(R.id.order_main_vp);
		btPerson = (TextView) this.findViewById(R.id.all_order_btn);
		btCompany = (TextView) this.findViewById(R.id.unpick_btn);
		login_regist = (TextView) this.findViewById(R.id.login_regist);
		ivPerson = (ImageView) this.findViewById(R.id.all_order_iv);
		ivCompany = (ImageView) this.findViewById(R.id.unpick_iv);
		ViewPager.setOnPageChangeListener(this);
	}

	private void initView() {
		loginPagerAdapter = new LoginPagerAdapter(this.getSupportFragmentManager());
		ViewPager.setAdapter(loginPagerAdapter);
		// The starting tab is highlighted here directly rather than left to onPageSelected; the
		// page set next is 0, the person page.
		setFocusView(btPerson, btCompany, ivPerson, ivCompany);
		ViewPager.setCurrentItem(0);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			setFocusView(btPerson, btCompany, ivPerson, ivCompany);
			break;
		case 1:
			setFocusView(btCompany, btPerson, ivCompany, ivPerson);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_order_btn:
			// Tabs are updated here as well as in onPageSelected, since selecting the current page
			// fires no page change.
			setFocusView(btPerson, btCompany, ivPerson, ivCompany);
			ViewPager.setCurrentItem(0);
			break;
		case R.id.unpick_btn:
			setFocusView(btCompany, btPerson, ivCompany, ivPerson);
			ViewPager.setCurrentItem(1);
			break;
		case R.id.login_regist:
			ActivityJump.jumpActivity(this, RegisterActivity.class);
			break;
		default:
			break;
		}

	}

	public void setFocusView(TextView focusBtn, TextView reSetBtn1,
			ImageView foucsTX, ImageView reSetTV1) {
		// Both tabs end up white, so only the indicator image marks the focused tab.
		reSetBtn1.setTextColor(Color.WHITE);
		focusBtn.setTextColor(getResources().getColor(R.color.white));
		foucsTX.setVisibility(View.VISIBLE);
		foucsTX.startAnimation(AnimationUtils.loadAnimation(this, R.anim.pw_enter_anim_mc));
		reSetTV1.clearAnimation();
		reSetTV1.setVisibility(View.INVISIBLE);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& KeyEvent.KEYCODE_BACK == keyCode) {
			// For example, a back press at time t with no hint in the last 3000 ms records t,
			// shows the hint and consumes the key. A second press at t+2000 gives a gap of 2000,
			// not over 3000, so AppExit runs and the key still goes on to the superclass.
			if ((System.currentTimeMillis() - exitTime) > 3000) {
				exitTime = System.currentTimeMillis();
				ToastUtil.toasts(this, R.string.exit_need_back_down);
				return true;
			} else {
				AppManager.getAppManager().AppExit(this);
			}
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

}
