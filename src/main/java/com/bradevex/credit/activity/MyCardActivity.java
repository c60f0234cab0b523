/*
 * Fills the user's card from the locally saved UserInfo. The avatar is loaded only when the head
 * image path is not empty, and the name and account go into text views.
 */
package com.bradevex.credit.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradevex.credit.R;
import com.bradevex.credit.application.BaseConstant;
import com.bradevex.credit.common.BaseActivity;
import com.bradevex.credit.entity.LocalData;
import com.bradevex.credit.entity.UserInfo;

/**
 * 我的秒卡: the user's own card (avatar, name, account, kind, VIP).
 */
public class MyCardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycard);
        setTitleBack();
        setTitleName("我的秒卡");
        UserInfo user = LocalData.getInstance().getUserInfo();
        // The head path is relative. BaseConstant.getPicUrl turns it into the address the loader
        // fetches, using the head placeholder options.
        if (!user.getHeadImage().equals("")) {
            getImageLoader().displayImage(BaseConstant.getPicUrl(user.getHeadImage()),
                    (ImageView) getViewById(R.id.iv_card_head), getImageLoaderHeadOptions());
        }
        ((TextView) getViewById(R.id.tv_card_name)).setText(user.getNickName());
        ((TextView) getViewById(R.id.tv_card_account)).setText(user.getAccount());
        ((TextView) getViewById(R.id.tv_card_state)).setText(user.getState().equals("1") ? "个人用户" : "企业用户");
        // The VIP mark shows only for vip level "2" and is hidden for any other value. The card
        // kind above reads state "1" as a personal user and any other value as a company user.
        getViewById(R.id.iv_card_vip).setVisibility(user.getVipLevel().equals("2") ? View.VISIBLE : View.GONE);
    }
}
