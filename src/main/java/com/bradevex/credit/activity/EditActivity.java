/*
 * Hosts a three-page ViewPager under three tab labels, each with an indicator image, and keeps the
 * highlighted tab in step with the page. Tab taps go through onClick, and swipes go through
 * onPageSelected; both call setFocusView with the chosen tab first. The "businessType" extra is
 * passed to QueryPagerAdapter, and the "type" extra picks the title.
 */
package com.bradevex.credit.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradevex.credit.R;
import com.bradevex.credit.adapter.QueryPagerAdapter;
import com.bradevex.credit.common.BaseActivity;

public class EditActivity extends BaseActivity
		implements View.OnClickListener, ViewPager.OnPageChangeListener {
	/**
	 * Index 0, 1 and 2 correspond to btPhone, btIdCard and btCompanyId, with matching indicators.
	 */
	private TextView btPhone, btIdCard, btCompanyId;
	private ImageView ivPhone, ivIdCard, ivCompanyId;

	private ViewPager ViewPager;
	QueryPagerAdapter queryPagerAdapter;
	private int mType = 1;
	/**
	 * Overwritten in initView by the "businessType" extra, which defaults to 1.
	 */
	private int mBusnessType = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edit);

		initView();
		initListener();
		initData();
	}

	private void initData() {
		// Only values 1 and 2 set a title; any other value leaves the title unchanged.
		mType = getIntent().getIntExtra("type", 1);
		if(1== mType){
			setTitleName("推优");
		}else if(2 == mType){
			setTitleName("投诉");
		}
	}


	private void initListener() {
		btPhone.setOnClickListener(this);
		btIdCard.setOnClickListener(this);
		btCompanyId.setOnClickListener(this);

		// Taps on the indicators reach onClick, but the switch there matches only the three label
		// ids.
		ivPhone.setOnClickListener(this);
		ivIdCard.setOnClickListener(this);
		ivCompanyId.setOnClickListener(this);
	}

	private void initView() {
		setTitleBack();
		btPhone = getViewById(R.id.all_order_btn);
		btIdCard = getViewById(R.id.unpick_btn);
		btCompanyId = getViewById(R.id.companyID);

		ivPhone = getViewById(R.id.phone_iv);
		ivIdCard = getViewById(R.id.idcard_iv);
		ivCompanyId = getViewById(R.id.company_iv);
		ViewPager = getViewById(R.id.ViewPager);
		mBusnessType = getIntent().getIntExtra("businessType",1);
		// The business type is fixed when the adapter is built.
		queryPagerAdapter = new QueryPagerAdapter(getSupportFragmentManager(),mBusnessType);
		ViewPager.setAdapter(queryPagerAdapter);
		ViewPager.setOnPageChangeListener(this);

		// Highlights the first tab directly rather than waiting for the page listener.
		setFocusView(btPhone, btIdCard, btCompanyId, ivPhone, ivIdCard,
				ivCompanyId);
		ViewPager.setCurrentItem(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_order_btn:
			// Moves the page too; when the page changes, onPageSelected applies the same highlight
			// again.
			setFocusView(btPhone, btIdCard, btCompanyId, ivPhone, ivIdCard,
					ivCompanyId);
			ViewPager.setCurrentItem(0);
			break;
		case R.id.unpick_btn:
			setFocusView(btIdCard, btPhone, btCompanyId, ivIdCard, ivPhone,
					ivCompanyId);
			ViewPager.setCurrentItem(1);
			break;
		case R.id.companyID:
			setFocusView(btCompanyId, btPhone, btIdCard, ivCompanyId, ivPhone,
					ivIdCard);
			ViewPager.setCurrentItem(2);
			break;

		default:
			break;
		}

	}

	/**
	 * 高亮选中的标签，其余标签恢复默认样式
	 * @param focusBtn
	 *            选中的按钮
	 * @param reSetBtn1
	 *            其余按钮之一
	 * @param reSetBtn2
	 *            其余按钮之二
	 * @param foucsTX
	 *            选中的光标
	 * @param reSetTV1
	 *            其余光标之一
	 * @param reSetTV2
	 *            其余光标之二
	 */
	public void setFocusView(TextView focusBtn, TextView reSetBtn1,
			TextView reSetBtn2, ImageView foucsTX, ImageView reSetTV1,
			ImageView reSetTV2) {
		// The first label and first image passed in are the focused ones; the other two of each
		// type are reset.
		reSetBtn1.setTextColor(getResources().getColor(R.color.deep_text_color));
		reSetBtn2.setTextColor(getResources().getColor(R.color.deep_text_color));
		focusBtn.setTextColor(getResources().getColor(R.color.title_right));
		foucsTX.setVisibility(View.VISIBLE);
		// The enter animation replays on every call, even for an already focused tab.
		foucsTX.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.pw_enter_anim_mc));

		// Stops any running animation on the other indicators before hiding them.
		reSetTV1.clearAnimation();
		reSetTV1.setVisibility(View.INVISIBLE);
		reSetTV2.clearAnimation();
		reSetTV2.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Positions other than 0 to 2 leave the highlight unchanged.
		switch (position) {
		case 0:
			setFocusView(btPhone, btIdCard, btCompanyId, ivPhone, ivIdCard,
					ivCompanyId);
			break;
		case 1:
			setFocusView(btIdCard, btPhone, btCompanyId, ivIdCard, ivPhone,
					ivCompanyId);
			break;
		case 2:
			setFocusView(btCompanyId, btPhone, btIdCard, ivCompanyId, ivPhone,
					ivIdCard);
			break;

		}

	}
}
