/*
 * E-commerce credit report query screen: it sets the back button and title, then routes the commit
 * button's clicks to onClick.
 */
package com.bradevex.credit.activity.bmservice;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bradevex.credit.R;
import com.bradevex.credit.common.BaseActivity;

public class DsxybgActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_commit_dsxybg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dsxybg);
		initView();
	}

	private void initView() {
		setTitleBack();
		setTitleName("电商信用报告查询");

		// The commit button uses this activity as its click listener, so a tap reaches the
		// tv_commit_dsxybg case in onClick.
		tv_commit_dsxybg = (TextView) findViewById(R.id.tv_commit_dsxybg);

		tv_commit_dsxybg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_commit_dsxybg:

			break;

		default:
			break;
		}
	}
}
