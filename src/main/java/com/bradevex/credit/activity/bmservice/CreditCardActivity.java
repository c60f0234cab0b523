/*
 * Credit card bill or online-banking statement query screen. The "type" intent extra picks the
 * title, and the commit button is wired to onClick.
 */
package com.bradevex.credit.activity.bmservice;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bradevex.credit.R;
import com.bradevex.credit.common.BaseActivity;

public class CreditCardActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_commit_card;
	
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creditcard);
		// The type extra is read before initView, because initView uses it to choose the title.
		type = getIntent().getStringExtra("type");
		initView();
	}

	private void initView() {
		setTitleBack();
		// Only "wyls" gets the statement title; any other type gets the credit card bill title.
		if(type.equals("wyls")){
			setTitleName("网银流水查询");
		}else{
			setTitleName("信用卡账单查询");
		}
	
		tv_commit_card = (TextView) findViewById(R.id.tv_commit_card);

		tv_commit_card.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_commit_card:
			
			break;

		default:
			break;
		}
	}
}
