package com.bradevex.credit.activity.bmservice;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bradevex.credit.R;
import com.bradevex.credit.common.BaseActivity;

/**
 * 领英
 */
public class LingYingActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_commit_ly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lingying);
        initView();
    }

    private void initView() {
        setTitleBack();
        setTitleName("领英查询");
        tv_commit_ly = (TextView) findViewById(R.id.tv_commit_ly);
        tv_commit_ly.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit_ly:

                break;

            default:
                break;
        }
    }

}
