/*
 * Shows a query screen titled for social insurance when the launching intent's "type" extra is
 * "sb" and for the housing fund otherwise. It wires a submit button whose click handler has no
 * cases, so tapping the button does nothing.
 */
package com.bradevex.credit.activity.bmservice;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bradevex.credit.R;
import com.bradevex.credit.common.BaseActivity;

/**
 * 社保，公积金查询
 */
public class SheBaoActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_commit_sb;
    private String type ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shebao);
        // Read before initView, because initView picks the title from this value.
        type=getIntent().getStringExtra("type");
        initView();
    }

    private void initView() {
        setTitleBack();
        if(type.equals("sb"))
        setTitleName("社保查询");
        else
            setTitleName("公积金查询");
        tv_commit_sb = (TextView) findViewById(R.id.tv_commit_sb);
        tv_commit_sb.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
}
