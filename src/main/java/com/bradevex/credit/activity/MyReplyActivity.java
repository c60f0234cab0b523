/*
 * A two-tab screen that links a pair of header tabs to a ViewPager whose pages come from
 * ReplyAdapter. Tapping a tab moves the pager, and swiping the pager triggers onPageSelected. Both
 * paths go through setFocusView, so the tab colour and underline follow the current page. Page 0
 * pairs with received_btn and good_iv, page 1 with send_btn and bad_iv, and the back icon finishes
 * the activity.
 */
package com.bradevex.credit.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradevex.credit.R;
import com.bradevex.credit.adapter.ReplyAdapter;
import com.bradevex.credit.common.BaseActivity;

/**
 * 回复我的(我回复的,回复我的 )
 */
public class MyReplyActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private ImageView good_iv;
    private TextView good_btn;
    private ImageView bad_iv;
    private TextView bad_btn;
    private ImageView titlebar_back;
    private ViewPager ViewPager;
    ReplyAdapter PagerAdapter;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first because initView looks its views up, and initListener must
        // run after initView because it uses the fields initView fills.
        setContentView(R.layout.activity_myreply);
        initView();
        initListener();
    }

    private void initListener() {
        titlebar_back.setOnClickListener(this);
        good_btn.setOnClickListener(this);
        bad_btn.setOnClickListener(this);
        good_iv.setOnClickListener(this);
        bad_iv.setOnClickListener(this);
    }

    private void initView() {
        titlebar_back = (ImageView) getViewById(R.id.titlebar_back);
        // The good_* fields hold the received tab and the bad_* fields the send tab, so onClick
        // matches on the received_btn and send_btn ids.
        good_btn = (TextView) getViewById(R.id.received_btn);
        bad_btn = (TextView) getViewById(R.id.send_btn);
        good_iv = (ImageView) getViewById(R.id.good_iv);
        bad_iv = (ImageView) getViewById(R.id.bad_iv);

        this.ViewPager = (ViewPager) getViewById(R.id.ViewPager);
        this.PagerAdapter = new ReplyAdapter(getSupportFragmentManager());
        this.ViewPager.setAdapter(this.PagerAdapter);
        this.ViewPager.setOnPageChangeListener(this);

        // The first tab is highlighted directly instead of waiting for a pager callback, so the
        // header is correct when the screen opens.
        setFocusView(good_btn, bad_btn, good_iv, bad_iv);
        this.ViewPager.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.received_btn:
                setFocusView(good_btn, bad_btn, good_iv, bad_iv);
                // If the page really changes, onPageSelected then applies the same highlight a
                // second time, which leaves the result unchanged.
                this.ViewPager.setCurrentItem(0);
                break;
            case R.id.send_btn:
                setFocusView(bad_btn, good_btn, bad_iv, good_iv);
                this.ViewPager.setCurrentItem(1);
                break;
            case R.id.titlebar_back:
                finish();
                break;
        }
    }

    /**
     * 传入两个button,后面是参照按钮的下划线
     *
     * @param focusBtn  选中button
     * @param reSetBtn1 要变为未选中的
     * @param foucsTX   选中的下划线
     * @param reSetTV1  reSet的下划线
     */
    public void setFocusView(TextView focusBtn, TextView reSetBtn1, ImageView foucsTX, ImageView reSetTV1) {
        // The previous underline's animation is cleared before it is hidden, so it does not keep
        // running while the other underline animates in.
        reSetBtn1.setTextColor(this.getResources().getColor(R.color.deep_text_color));
        focusBtn.setTextColor(this.getResources().getColor(R.color.title_right));
        foucsTX.setVisibility(View.VISIBLE);
        foucsTX.startAnimation(AnimationUtils.loadAnimation(MyReplyActivity.this,
                R.anim.pw_enter_anim_mc));
        reSetTV1.clearAnimation();
        reSetTV1.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions other than 0 and 1 leave the header as it is.
        switch (position) {
            case 0:
                setFocusView(good_btn, bad_btn, good_iv, bad_iv);
                break;
            case 1:
                setFocusView(bad_btn, good_btn, bad_iv, good_iv);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
