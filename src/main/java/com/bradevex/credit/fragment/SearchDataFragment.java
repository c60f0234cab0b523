package com.bradevex.credit.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.bradevex.base.utils.ToastUtil;
import com.bradevex.credit.R;
import com.bradevex.credit.activity.bmservice.CarActivity;
import com.bradevex.credit.activity.bmservice.EducationActivity;
import com.bradevex.credit.activity.bmservice.JdtbActivity;
import com.bradevex.credit.activity.bmservice.SxbzxActivity;
import com.bradevex.credit.activity.bmservice.YysReportActivity;
import com.bradevex.credit.common.BaseFragment;

/**
 * Entry grid for data queries. The jd, yys, qcbx, sxbzx and xlxj rows open their screens; most
 * other rows show the wait toast.
 */
public class SearchDataFragment extends BaseFragment implements View.OnClickListener {

	private LinearLayout ll_sb;// 社保
	private LinearLayout ll_gjj;// 公积金
	private LinearLayout ll_wy;// 物业
	private LinearLayout ll_xyk;// 信用卡
	private LinearLayout ll_jd;// 京东
	private LinearLayout ll_tb;// 淘宝
	private LinearLayout ll_yhzx;// 银行征询
	private LinearLayout ll_yys;// 运营商
	private LinearLayout ll_qcbx;// 汽车报销
	private LinearLayout ll_sxbzx;// 失信被执行
	private LinearLayout ll_xlxj;// 学历学籍
	private LinearLayout ll_mm;// 芝麻信用
	private LinearLayout ll_ly;// 驾照验证

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_searchdata);
		initView();
		
	}

	/**
	 * Would open one of these query pages on "bmfw"; not registered, since the query page that asked
	 * for payment runs its query on "bmfw" itself.
	 */
	private void setBoardCast() {
		IntentFilter f = new IntentFilter();
		f.addAction("bmfw");
		getActivity().registerReceiver(mListenerID, f);
	}

	BroadcastReceiver mListenerID = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent data) {
			// Type values mirror the click cases below. A missing or unknown type does nothing,
			// since each literal calls equals and null never matches.
			String type = data.getStringExtra("type");
			Intent intent = new Intent();
			if("jd".equals(type)){
				intent.setClass(getActivity(), JdtbActivity.class);
				// Only JdtbActivity gets a "type" extra; keep it in step with the ll_jd click
				// case.
				intent.putExtra("type", "jd");
				startActivity(intent);
			}else if("yys".equals(type)){
				intent.setClass(getActivity(), YysReportActivity.class);
				startActivity(intent);
				
			}else if("qcbx".equals(type)){
				intent.setClass(getActivity(), CarActivity.class);
				startActivity(intent);
				
			}else if("sxbzx".equals(type)){
				intent.setClass(getActivity(), SxbzxActivity.class);
				startActivity(intent);
				
			}else if("xlxj".equals(type)){
				intent.setClass(getActivity(), EducationActivity.class);
				startActivity(intent);
				
			}
		}
	};

	private void initView() {
		ll_sb = (LinearLayout) getViewById(R.id.ll_sb);
		ll_gjj = (LinearLayout) getViewById(R.id.ll_gjj);
		ll_wy = (LinearLayout) getViewById(R.id.ll_wy);
		ll_xyk = (LinearLayout) getViewById(R.id.ll_xyk);
		ll_jd = (LinearLayout) getViewById(R.id.ll_jd);
		ll_tb = (LinearLayout) getViewById(R.id.ll_tb);
		ll_yhzx = (LinearLayout) getViewById(R.id.ll_yhzx);
		ll_yys = (LinearLayout) getViewById(R.id.ll_yys);
		ll_qcbx = (LinearLayout) getViewById(R.id.ll_qcbx);
		ll_sxbzx = (LinearLayout) getViewById(R.id.ll_sxbzx);
		ll_xlxj = (LinearLayout) getViewById(R.id.ll_xlxj);
		ll_mm = (LinearLayout) getViewById(R.id.ll_mm);
		ll_ly = (LinearLayout) getViewById(R.id.ll_ly);
	}


	/**
	 * Every row must already be found by initView, or this throws a NullPointerException.
	 */
	@Override
	protected void setListener() {
		ll_sb.setOnClickListener(this);
		ll_gjj.setOnClickListener(this);
		ll_wy.setOnClickListener(this);
		ll_xyk.setOnClickListener(this);
		ll_jd.setOnClickListener(this);
		ll_tb.setOnClickListener(this);
		ll_yhzx.setOnClickListener(this);
		ll_yys.setOnClickListener(this);
		ll_qcbx.setOnClickListener(this);
		ll_sxbzx.setOnClickListener(this);
		ll_xlxj.setOnClickListener(this);
		ll_mm.setOnClickListener(this);
		ll_ly.setOnClickListener(this);
	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {
		
	}

	@Override
	public void onClick(View v) {
		// One Intent is built up front; only cases that set a class start it.
		Intent intent = new Intent();
		switch (v.getId()) {
		// sb, gjj, wy, xyk, tb and yhzx all show the wait toast. ll_mm and ll_ly have listeners
		// but reach default and do nothing.
		case R.id.ll_sb:
			ToastUtil.toasts(getActivity(), getResources().getString(R.string.wait));

			break;
		case R.id.ll_gjj:
			ToastUtil.toasts(getActivity(), getResources().getString(R.string.wait));

			break;
		case R.id.ll_wy:
			ToastUtil.toasts(getActivity(), getResources().getString(R.string.wait));

			break;
		case R.id.ll_xyk:
			ToastUtil.toasts(getActivity(), getResources().getString(R.string.wait));

			break;
		case R.id.ll_jd:
			intent.setClass(getActivity(), JdtbActivity.class);
			intent.putExtra("type", "jd");
			startActivity(intent);
			break;
		case R.id.ll_tb:
			ToastUtil.toasts(getActivity(), getResources().getString(R.string.wait));

			break;
		case R.id.ll_yhzx:
			ToastUtil.toasts(getActivity(), getResources().getString(R.string.wait));

			break;
		case R.id.ll_yys:
			intent.setClass(getActivity(), YysReportActivity.class);
			startActivity(intent);
			
			break;
		case R.id.ll_qcbx:
			intent.setClass(getActivity(), CarActivity.class);
			startActivity(intent);
			
			break;
		case R.id.ll_sxbzx:
			intent.setClass(getActivity(), SxbzxActivity.class);
			startActivity(intent);
			
			break;
		case R.id.ll_xlxj:
			intent.setClass(getActivity(), EducationActivity.class);
			startActivity(intent);
			
			break;

		default:
			break;
		}
	}
}
