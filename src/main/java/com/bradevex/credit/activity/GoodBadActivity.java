/*
 * Shows two pages of a credit record, good at index 0 and bad at index 1, in a ViewPager whose
 * adapter comes from createAdapter. The intent extras "type", "inputNum" and "state" decide the
 * starting page and are handed to the adapter. Tab taps and page swipes both go through
 * setFocusView. It colors the chosen tab and animates its indicator image while hiding the other.
 */
package com.bradevex.credit.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradevex.credit.R;
import com.bradevex.credit.adapter.GoodBadAdapter;
import com.bradevex.credit.common.BaseActivity;

public class GoodBadActivity extends BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	private ViewPager ViewPager;
	FragmentStatePagerAdapter PagerAdapter;

	private TextView good_btn, bad_btn;
	private ImageView good_iv, bad_iv;
	private ImageView titlebar_back;
	private String type;
	private String inputNum;
	private String state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mygoodbad);
		// Read before initView, because initView branches on type and createAdapter passes
		// inputNum and state to the adapter.
		type = getIntent().getStringExtra("type");
		inputNum = getIntent().getStringExtra("inputNum");
		state = getIntent().getStringExtra("state");
		initView();
		initListener();
	}

	private void initListener() {
		titlebar_back.setOnClickListener(this);
		good_btn.setOnClickListener(this);
		bad_btn.setOnClickListener(this);
		// The indicator images share this listener, but onClick has no case for their IDs, so taps
		// on them reach the default branch and do nothing.
		good_iv.setOnClickListener(this);
		bad_iv.setOnClickListener(this);
	}

	private void initView() {
		titlebar_back = getViewById(R.id.titlebar_back);
		good_btn = getViewById(R.id.good_btn);
		bad_btn = getViewById(R.id.bad_btn);
		good_iv = getViewById(R.id.good_iv);
		bad_iv = getViewById(R.id.bad_iv);
		ViewPager = getViewById(R.id.ViewPager);
		// 不良信用为优先显示
		if (type.equals("good")) {
			PagerAdapter = createAdapter(0);
			ViewPager.setAdapter(PagerAdapter);
			ViewPager.setOnPageChangeListener(this);
			setFocusView(good_btn, bad_btn, good_iv, bad_iv);
			ViewPager.setCurrentItem(0);

		} else {
			PagerAdapter = createAdapter(1);
			ViewPager.setAdapter(PagerAdapter);
			ViewPager.setOnPageChangeListener(this);
			setFocusView(bad_btn, good_btn, bad_iv, good_iv);
			ViewPager.setCurrentItem(1);
		}
	}

	/**
	 * The two pages, good (0) and bad (1): here someone else's, for the account viewed.
	 */
	protected FragmentStatePagerAdapter createAdapter(int businessType) {
		return new GoodBadAdapter(getSupportFragmentManager(), businessType, inputNum, state);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.good_btn:
			// The tabs are updated here as well, since selecting the page already shown does not
			// trigger onPageSelected.
			setFocusView(good_btn, bad_btn, good_iv, bad_iv);
			ViewPager.setCurrentItem(0);
			break;
		case R.id.bad_btn:
			setFocusView(bad_btn, good_btn, bad_iv, good_iv);
			ViewPager.setCurrentItem(1);
			break;
		case R.id.titlebar_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 切换选中标签的文字颜色和指示动画
	 * 
	 * 
	 * @param focusBtn
	 * @param reSetBtn1
	 * @param foucsTX
	 * @param reSetTV1
	 */
	public void setFocusView(TextView focusBtn, TextView reSetBtn1,
			ImageView foucsTX, ImageView reSetTV1) {
		reSetBtn1.setTextColor(getResources().getColor(R.color.deep_text_color));
		focusBtn.setTextColor(getResources().getColor(R.color.title_right));
		foucsTX.setVisibility(View.VISIBLE);
		foucsTX.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.pw_enter_anim_mc));
		reSetTV1.clearAnimation();
		reSetTV1.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the tabs in step with swipes; positions other than 0 and 1 are ignored.
		switch (position) {
		case 0:
			setFocusView(good_btn, bad_btn, good_iv, bad_iv);
			break;
		case 1:
			setFocusView(bad_btn, good_btn, bad_iv, good_iv);
			break;
		default:
			break;
		}
	}
}
