/*
 * Shows the central-bank credit query screen with a submit button whose click handler has no
 * cases, so tapping it does nothing.
 */
package com.bradevex.credit.activity.bmservice;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bradevex.credit.R;
import com.bradevex.credit.common.BaseActivity;

/**
 * 央行征信查询
 */
public class YhzxActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_commit_yhzx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yhzx);
        initView();
    }

    private void initView() {
        setTitleBack();
        setTitleName("央行征信查询");
        tv_commit_yhzx = (TextView) findViewById(R.id.tv_commit_yhzx);
        // The activity itself handles clicks through onClick below.
        tv_commit_yhzx.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // No case labels, so every click falls through with no effect.
        switch (v.getId()) {
        }
    }
}
