package com.bradevex.credit.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.bradevex.base.utils.ToastUtil;
import com.bradevex.credit.R;
import com.bradevex.credit.activity.bmservice.YysxybgActivity;
import com.bradevex.credit.common.BaseFragment;

/**
 * Two report entries: ll_dsxy shows the wait toast, and ll_yysxy opens YysxybgActivity.
 */
public class XyreportFragment extends BaseFragment implements View.OnClickListener {

	private LinearLayout ll_dsxy;
	private LinearLayout ll_yysxy;

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_xyreport);
		initView();
	}

	private void initView() {
		ll_dsxy = (LinearLayout) getViewById(R.id.ll_dsxy);
		ll_yysxy = (LinearLayout) getViewById(R.id.ll_yysxy);
	}

	@Override
	protected void setListener() {
		ll_dsxy.setOnClickListener(this);
		ll_yysxy.setOnClickListener(this);
	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ll_dsxy:
			ToastUtil.toasts(getActivity(), getResources().getString(R.string.wait));

			break;
		case R.id.ll_yysxy:
			intent.setClass(getActivity(), YysxybgActivity.class);
			startActivity(intent);

			break;
		default:
			break;
		}
	}
}
