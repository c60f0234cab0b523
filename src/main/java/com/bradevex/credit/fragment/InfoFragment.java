/*
 * Shows the signed-in user's profile page and sends taps on its rows and icons to other screens.
 * The view fields are bound in initView and must be set before setListener registers this fragment
 * as their click handler. onResume repaints the name, avatar and VIP badge from the LocalData user
 * each time the page becomes visible. onClick reads the same user to choose where each tap goes.
 * The QR code and five rows are gated on isInit: when it is "0" the user gets a prompt and is sent
 * to a creation screen instead.
 */
package com.bradevex.credit.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradevex.base.utils.ActivityJump;
import com.bradevex.base.utils.ToastUtil;
import com.bradevex.credit.R;
import com.bradevex.credit.activity.AppraiseListActivity;
import com.bradevex.credit.activity.CancelComplaintActivity;
import com.bradevex.credit.activity.CreateActivity;
import com.bradevex.credit.activity.CreateCompanyActivity;
import com.bradevex.credit.activity.IntegralActivity;
import com.bradevex.credit.activity.MyCardActivity;
import com.bradevex.credit.activity.MyGoodBadActivity;
import com.bradevex.credit.activity.MyReplyActivity;
import com.bradevex.credit.activity.QrcodeActivity;
import com.bradevex.credit.activity.RankingListActivity;
import com.bradevex.credit.activity.SettingActivity;
import com.bradevex.credit.activity.UserInfoActivity;
import com.bradevex.credit.activity.VipActivity;
import com.bradevex.credit.application.BaseConstant;
import com.bradevex.credit.common.BaseFragment;
import com.bradevex.credit.entity.LocalData;
import com.bradevex.credit.view.RoundImageView;

/**
 * One click listener serves every tappable view on the page, and a single switch in onClick
 * dispatches by view id.
 */
public class InfoFragment extends BaseFragment implements
		android.view.View.OnClickListener {

	private RoundImageView iv_user_icon;
	private TextView tv_user_name, tv_user_phb;
	/**
	 * These five rows open their screens only once isInit is no longer "0"; see the gate in
	 * onClick.
	 */
	private RelativeLayout rl_my_appraise, rl_my_complaint, rl_my_goodbad,
			rl_my_cs, rl_my_ly;
	private ImageView iv_vip;

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_info_pager);
		iv_user_icon = (RoundImageView) getViewById(R.id.iv_user_icon);
		tv_user_name = (TextView) getViewById(R.id.tv_user_name);
		tv_user_phb = (TextView) getViewById(R.id.tv_user_phb);
		rl_my_appraise = (RelativeLayout) getViewById(R.id.rl_my_appraise);
		rl_my_complaint = (RelativeLayout) getViewById(R.id.rl_my_complaint);
		rl_my_goodbad = (RelativeLayout) getViewById(R.id.rl_my_goodbad);
		rl_my_cs = (RelativeLayout) getViewById(R.id.rl_my_cs);
		rl_my_ly = (RelativeLayout) getViewById(R.id.rl_my_ly);
		iv_vip = (ImageView) getViewById(R.id.iv_vip);
	}

	@Override
	protected void setListener() {
		// Views used only for clicks are looked up inline rather than kept in fields. iv_user_icon
		// and the rl_ rows come from fields, so initView must have run first or these calls throw
		// NullPointerException.
		getViewById(R.id.iv_setting_icon).setOnClickListener(this);
		getViewById(R.id.iv_qrcode).setOnClickListener(this);
		getViewById(R.id.rl_my_miaoka).setOnClickListener(this);
		getViewById(R.id.rl_my_jifen).setOnClickListener(this);
		getViewById(R.id.tv_vip).setOnClickListener(this);
		getViewById(R.id.tv_user_phb).setOnClickListener(this);
		iv_user_icon.setOnClickListener(this);
		rl_my_appraise.setOnClickListener(this);
		rl_my_complaint.setOnClickListener(this);
		rl_my_goodbad.setOnClickListener(this);
		rl_my_cs.setOnClickListener(this);
		rl_my_ly.setOnClickListener(this);
	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {
	}

	@Override
	public void onResume() {
		// This runs on first display and again whenever the page comes back into view, so changes
		// made to the LocalData user elsewhere appear without rebuilding the fragment.
		super.onResume();
		tv_user_name.setText(LocalData.getInstance().getUserInfo()
				.getNickName());
		String HeadImage = LocalData.getInstance().getUserInfo().getHeadImage();
		// An empty head image name leaves the avatar as it was. Otherwise BaseConstant.getPicUrl
		// turns the name into a URL, which is loaded with the head-image display options.
		if (!HeadImage.equals("")) {
			getImageLoader().displayImage(BaseConstant.getPicUrl(HeadImage),
					iv_user_icon, getImageLoaderHeadOptions());
		}
		// The VIP level is compared as a string. Exactly "2" shows the badge and hides the tv_vip
		// text; any other value, such as "1", shows tv_vip instead, and tv_vip is also the tap
		// target for VipActivity.
		if (LocalData.getInstance().getUserInfo().getVipLevel().equals("2")) {
			iv_vip.setVisibility(View.VISIBLE);
			getViewById(R.id.tv_vip).setVisibility(View.GONE);
		} else {
			iv_vip.setVisibility(View.GONE);
			getViewById(R.id.tv_vip).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// This intent is created up front but used only by the gated branches that start
		// activities directly; the other branches go through ActivityJump.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.iv_user_icon:
			ActivityJump.jumpActivity(mActvity, UserInfoActivity.class);
			break;
		case R.id.iv_setting_icon:
			ActivityJump.jumpActivity(mActvity, SettingActivity.class);
			break;
		case R.id.iv_qrcode:
			// The same gate is repeated for the QR code and five rows. isInit "0" toasts a prompt
			// and then routes by state: "1", the value LoginPersonFragment sends at login, opens
			// CreateActivity, and any other state opens CreateCompanyActivity.
			if (LocalData.getInstance().getUserInfo().getIsInit()
					.equals("0")) {
				ToastUtil.toasts(getActivity(), "请先创建报告");
				if (LocalData.getInstance().getUserInfo().getState()
						.equals("1")) {
					ActivityJump.jumpActivity(mActvity, CreateActivity.class);
				} else {
					ActivityJump.jumpActivity(mActvity, CreateCompanyActivity.class);
				}
			} else {
				ActivityJump.jumpActivity(mActvity, QrcodeActivity.class);
			}
			break;
		case R.id.tv_vip:
			ActivityJump.jumpActivity(mActvity, VipActivity.class);
			break;
		case R.id.tv_user_phb:
			ActivityJump.jumpActivity(mActvity, RankingListActivity.class);

			break;
		case R.id.rl_my_appraise:
			if (LocalData.getInstance().getUserInfo().getIsInit()
					.equals("0")) {
				ToastUtil.toasts(getActivity(), "请先创建报告");
				if (LocalData.getInstance().getUserInfo().getState()
						.equals("1")) {
					ActivityJump.jumpActivity(mActvity, CreateActivity.class);
				} else {
					ActivityJump.jumpActivity(mActvity, CreateCompanyActivity.class);
				}
			} else {
				// Appraisals and complaints both open AppraiseListActivity, and the "type" extra
				// ("appraise" here, "complaint" below) is the only difference between the two
				// launches.
				intent.setClass(mActvity, AppraiseListActivity.class);
				intent.putExtra("type","appraise");
				startActivity(intent);
			}
			break;

		case R.id.rl_my_complaint:
			if (LocalData.getInstance().getUserInfo().getIsInit()
					.equals("0")) {
				ToastUtil.toasts(getActivity(), "请先创建报告");
				if (LocalData.getInstance().getUserInfo().getState()
						.equals("1")) {
					ActivityJump.jumpActivity(mActvity, CreateActivity.class);
				} else {
					ActivityJump.jumpActivity(mActvity, CreateCompanyActivity.class);
				}
			} else {
				intent.setClass(mActvity, AppraiseListActivity.class);
				intent.putExtra("type","complaint");
				startActivity(intent);
			}
			break;

		case R.id.rl_my_goodbad:
			if (LocalData.getInstance().getUserInfo().getIsInit()
					.equals("0")) {
				ToastUtil.toasts(getActivity(), "请先创建报告");
				if (LocalData.getInstance().getUserInfo().getState()
						.equals("1")) {
					ActivityJump.jumpActivity(mActvity, CreateActivity.class);
				} else {
					ActivityJump.jumpActivity(mActvity, CreateCompanyActivity.class);
				}
			} else {
				// MyGoodBadActivity is always opened with type "good".
				intent.setClass(mActvity, MyGoodBadActivity.class);
				intent.putExtra("type","good");
				startActivity(intent);
			}
			break;

		case R.id.rl_my_cs:
			if (LocalData.getInstance().getUserInfo().getIsInit()
					.equals("0")) {
				ToastUtil.toasts(getActivity(), "请先创建报告");
				if (LocalData.getInstance().getUserInfo().getState()
						.equals("1")) {
					ActivityJump.jumpActivity(mActvity, CreateActivity.class);
				} else {
					ActivityJump.jumpActivity(mActvity, CreateCompanyActivity.class);
				}
			} else {
				intent.setClass(mActvity, CancelComplaintActivity.class);
				startActivity(intent);
			}
			break;

		case R.id.rl_my_ly:
			if (LocalData.getInstance().getUserInfo().getIsInit()
					.equals("0")) {
				ToastUtil.toasts(getActivity(), "请先创建报告");
				if (LocalData.getInstance().getUserInfo().getState()
						.equals("1")) {
					ActivityJump.jumpActivity(mActvity, CreateActivity.class);
				} else {
					ActivityJump.jumpActivity(mActvity, CreateCompanyActivity.class);
				}
			} else {
				intent.setClass(mActvity, MyReplyActivity.class);
				startActivity(intent);
			}
			break;

		// The card and points screens open without the isInit check.
		case R.id.rl_my_miaoka:
			ActivityJump.jumpActivity(mActvity, MyCardActivity.class);
			break;

		case R.id.rl_my_jifen:
			ActivityJump.jumpActivity(mActvity, IntegralActivity.class);
			break;
		default:
			break;
		}

	}
}
