package com.bradevex.credit.activity.bmservice;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bradevex.credit.R;
import com.bradevex.credit.common.BaseActivity;

/**
 * 脉脉
 */
public class MmActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_commit_mm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mm);
        initView();
    }

    private void initView() {
        setTitleBack();
        setTitleName("脉脉查询");
        tv_commit_mm = (TextView) findViewById(R.id.tv_commit_mm);
        tv_commit_mm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit_mm:
                break;

            default:
                break;
        }
    }


}
