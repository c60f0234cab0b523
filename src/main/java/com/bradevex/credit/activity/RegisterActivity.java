/*
 * Switches between two registration pages, one per tab, hosted in a ViewPager fed by
 * RegistPagerAdapter. Tapping a tab and swiping both end in setFocusView. It shows the focused
 * tab's indicator image with an animation and hides the other's. The back icon and the login text
 * both just close the screen.
 */
package com.bradevex.credit.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradevex.credit.R;
import com.bradevex.credit.adapter.RegistPagerAdapter;
import com.bradevex.credit.common.BaseActivity;

public class RegisterActivity extends BaseActivity implements View.OnClickListener,ViewPager.OnPageChangeListener{
    private ViewPager ViewPager;
    private TextView btPerson,btCompany;
    RegistPagerAdapter registPagerAdapter;
    TextView tv_login;
    private ImageView ivPerson,ivCompany;
    ImageView iv_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Order matters, because initView looks up the views that findView and setListener use.
        initView();
        findView();
        setListener();

    }
    private void initView(){
        ViewPager= (ViewPager) findViewById(R.id.order_main_vp);
        btPerson= (TextView) findViewById(R.id.all_order_btn);
        btCompany= (TextView) findViewById(R.id.unpick_btn);
        tv_login = (TextView) findViewById(R.id.tv_login);
        ivPerson= (ImageView) findViewById(R.id.all_order_iv);
        ivCompany= (ImageView) findViewById(R.id.unpick_iv);
        iv_back= (ImageView) findViewById(R.id.iv_back);
        ViewPager.setOnPageChangeListener(this);
    }

    private void setListener(){
        btPerson.setOnClickListener(this);
        btCompany.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
        case R.id.all_order_btn:
            // Updates the indicator right away. setCurrentItem also fires onPageSelected when the
            // page actually changes, which applies the same focus again.
            setFocusView(btPerson, btCompany,ivPerson, ivCompany);
            ViewPager.setCurrentItem(0);
            break;
        case R.id.unpick_btn:
            setFocusView(btCompany, btPerson,ivCompany, ivPerson);
            ViewPager.setCurrentItem(1);
            break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_login:
                finish();
                break;

        default:
            break;
       }
    }
    private void findView() {
        registPagerAdapter= new RegistPagerAdapter(getSupportFragmentManager());
        ViewPager.setAdapter(registPagerAdapter);
        // Starts on page 0 with the first tab's indicator shown.
        setFocusView(btPerson,btCompany,ivPerson,ivCompany);
        ViewPager.setCurrentItem(0);
    }


    /**
     * Takes the tab to focus, the tab to reset, and their indicator images in the same order. The
     * focused indicator is made visible and animated, and the other has its animation cleared and
     * is hidden.
     */
    public void setFocusView(TextView focusBtn,TextView reSetBtn1,ImageView foucsTX  ,ImageView reSetTV1 ){
        reSetBtn1.setTextColor(Color.WHITE);
        focusBtn.setTextColor(getResources().getColor(R.color.white));
        foucsTX.setVisibility(View.VISIBLE);
        foucsTX.startAnimation(AnimationUtils.loadAnimation(this,R.anim.pw_enter_anim_mc));
        reSetTV1.clearAnimation();
        reSetTV1.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab indicators in step when the user swipes. Positions other than 0 and 1
        // change nothing.
        switch (position) {
            case 0:
                setFocusView(btPerson, btCompany,ivPerson, ivCompany);
                break;
            case 1:
                setFocusView(btCompany, btPerson,ivCompany, ivPerson);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
