/*
 * Hosts three query pages in a ViewPager, each with a tab label and an indicator image, plus a
 * title-bar button that leads to the query records. Tapping a tab label moves the pager, and
 * swipes report back through onPageSelected; both paths call setFocusView, so the highlighted tab
 * follows the current page. The record button first checks the stored user info and, while isInit
 * is "0", sends the user to a create screen chosen by the state value.
 */
package com.bradevex.credit.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradevex.base.utils.ActivityJump;
import com.bradevex.base.utils.ToastUtil;
import com.bradevex.credit.R;
import com.bradevex.credit.activity.CreateActivity;
import com.bradevex.credit.activity.CreateCompanyActivity;
import com.bradevex.credit.activity.MrRecordActivity;
import com.bradevex.credit.adapter.QueryPagerAdapter;
import com.bradevex.credit.common.BaseFragment;
import com.bradevex.credit.entity.LocalData;

public class QueryFragment extends BaseFragment
        implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Labels and images pair up by position in the setFocusView calls, and btPhone, btIdCard and
     * btCompanyId select pages 0, 1 and 2.
     */
    private TextView btPhone, btIdCard, btCompanyId;
    private ImageView ivPhone, ivIdCard, ivCompanyId;

    private ViewPager ViewPager;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_query_pager);
        titlebar_name = (TextView)getViewById(R.id.titlebar_name);
        titlebar_name.setText("秒人");
        titlebar_right = (TextView)getViewById(R.id.titlebar_right);
        titlebar_right.setTextColor(getResources().getColor(R.color.black1));
        titlebar_right.setText("秒人记录");
        titlebar_right.setOnClickListener(this);
        titlebar_right.setVisibility(View.VISIBLE);
        btPhone = (TextView) getViewById(R.id.all_order_btn);
        btIdCard = (TextView) getViewById(R.id.unpick_btn);
        btCompanyId = (TextView) getViewById(R.id.companyID);
        ivPhone = (ImageView) getViewById(R.id.phone_iv);
        ivIdCard = (ImageView) getViewById(R.id.idcard_iv);
        ivCompanyId = (ImageView) getViewById(R.id.company_iv);

        ViewPager = (ViewPager) getViewById(R.id.ViewPager);

    }

    @Override
    protected void setListener() {
        // The images are registered too, but onClick has cases only for the three labels and the
        // title-bar button, so a tap on an image reaches the default branch and does nothing.
        btPhone.setOnClickListener(this);
        btIdCard.setOnClickListener(this);
        btCompanyId.setOnClickListener(this);
        ivPhone.setOnClickListener(this);
        ivIdCard.setOnClickListener(this);
        ivCompanyId.setOnClickListener(this);

    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // businessType 3 (秒人): each page's 提交 opens the report or the payment, not an appraisal.
        queryPagerAdapter = new QueryPagerAdapter(getChildFragmentManager(), 3);
        // Uses the views found in initView. Tab 0 is highlighted and selected here so the first
        // display matches the pager.
        ViewPager.setAdapter(queryPagerAdapter);
        ViewPager.setOnPageChangeListener(this);
        setFocusView(btPhone, btIdCard, btCompanyId, ivPhone, ivIdCard, ivCompanyId);
        ViewPager.setCurrentItem(0);
    }
    QueryPagerAdapter queryPagerAdapter;
    @Override
    public void onClick(View v) {
        // A label tap highlights its tab and moves the pager; when the page actually changes,
        // onPageSelected applies the same highlight again.
        switch (v.getId()) {
            case R.id.all_order_btn:
                setFocusView(btPhone, btIdCard, btCompanyId, ivPhone, ivIdCard,ivCompanyId);
                ViewPager.setCurrentItem(0);
                break;
            case R.id.unpick_btn:
                setFocusView(btIdCard, btPhone, btCompanyId, ivIdCard, ivPhone,ivCompanyId);
                ViewPager.setCurrentItem(1);
                break;
            case R.id.companyID:
                setFocusView(btCompanyId, btPhone, btIdCard,ivCompanyId, ivPhone, ivIdCard);
                ViewPager.setCurrentItem(2);
                break;
            case R.id.titlebar_right:
                // isInit "0" gets the toast asking for a report first, then CreateActivity when
                // state is "1" or CreateCompanyActivity for any other state; any other isInit
                // opens MrRecordActivity.
                if(LocalData.getInstance().getUserInfo().getIsInit().equals("0")){
                    ToastUtil.toasts(getActivity(),"请先创建报告");
                    if(LocalData.getInstance().getUserInfo().getState().equals("1")){//1:个人 2:企业
                        ActivityJump.jumpActivity(mActvity, CreateActivity.class);
                    }else{
                        ActivityJump.jumpActivity(mActvity, CreateCompanyActivity.class);
                    }
                }else{
                    Intent intent = new Intent(getActivity(), MrRecordActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The first label and the first image are focused and the other two pairs are reset; labels
     * come first, then the images in the same order. INVISIBLE rather than GONE keeps the hidden
     * indicators' space, so the tab row does not shift.
     */
    public void setFocusView(TextView focusBtn, TextView reSetBtn1, TextView reSetBtn2,
                             ImageView foucsTX, ImageView reSetTV1, ImageView reSetTV2) {
        reSetBtn1.setTextColor(getResources().getColor(R.color.deep_text_color));
        reSetBtn2.setTextColor(getResources().getColor(R.color.deep_text_color));
        focusBtn.setTextColor(getResources().getColor(R.color.title_right));
        foucsTX.setVisibility(View.VISIBLE);
        foucsTX.startAnimation(AnimationUtils.loadAnimation(mActvity, R.anim.pw_enter_anim_mc));
        reSetTV1.clearAnimation();
        reSetTV1.setVisibility(View.INVISIBLE);
        reSetTV2.clearAnimation();
        reSetTV2.setVisibility(View.INVISIBLE);
    }

    /**
     * Required by the page change listener; scroll progress is not used.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
    @Override
    public void onPageSelected(int index) {
        // Keeps the tab highlight in step with swipes; indexes outside 0 to 2 change nothing.
        switch (index) {
            case 0:
                setFocusView(btPhone, btIdCard, btCompanyId, ivPhone, ivIdCard,ivCompanyId);
                break;
            case 1:
                setFocusView(btIdCard, btPhone, btCompanyId, ivIdCard, ivPhone,ivCompanyId);
                break;
            case 2:
                setFocusView(btCompanyId, btPhone, btIdCard,ivCompanyId, ivPhone, ivIdCard);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
