package com.bradevex.credit.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGAStickinessRefreshViewHolder;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.bradevex.base.entity.DataResult;
import com.bradevex.base.http.volley.net.ResponseListener;
import com.bradevex.base.http.volley.net.VolleyUtil;
import com.bradevex.base.utils.ToastUtil;
import com.bradevex.credit.R;
import com.bradevex.credit.activity.AppraiseDetailActivity;
import com.bradevex.credit.adapter.CommonAdapter;
import com.bradevex.credit.adapter.ViewHolder;
import com.bradevex.credit.application.BaseConstant;
import com.bradevex.credit.common.BaseFragment;
import com.bradevex.credit.entity.LocalData;
import com.bradevex.credit.entity.RePlyInfo;
import com.bradevex.credit.view.CustomToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

/**
 * Paged list of replies, 10 per page. Pull-to-refresh and the "chesu" broadcast reload from page
 * 1; load-more fetches the next page.
 */
public class SendReplyFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

	private ListView lv_listview;
	private BGARefreshLayout mRefreshLayout;

	private ArrayList<RePlyInfo> list = new ArrayList<RePlyInfo>();
	private int page = 1;
	private int listsize = 0;
	CommonAdapter commAdapter;
	LinearLayout nodate_ll;
	ImageView nodate_img;
	TextView nodate_tv;

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_listview);
		// Registered here and unregistered in onDestroy; each broadcast triggers a full reload
		// through resetPageData.
		setBoardCast();
		getViewById(R.id.titlebar).setVisibility(View.GONE);
		nodate_ll = (LinearLayout) getViewById(R.id.nodate_ll);
		nodate_img = (ImageView) getViewById(R.id.nodate_img);
		nodate_tv = (TextView) getViewById(R.id.nodate_tv);
		mRefreshLayout = (BGARefreshLayout) getViewById(R.id.rl_listview_refresh);
		mRefreshLayout.setDelegate(this);
		BGAStickinessRefreshViewHolder stickinessRefreshViewHolder = new BGAStickinessRefreshViewHolder(getActivity(), true);
		stickinessRefreshViewHolder.setStickinessColor(R.color.bg_ref);
		stickinessRefreshViewHolder.setRotateImage(R.mipmap.bga_refresh_stickiness);
		mRefreshLayout.setRefreshViewHolder(stickinessRefreshViewHolder);

		lv_listview = (ListView) getViewById(R.id.lv_listview);
		lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent(getActivity(), AppraiseDetailActivity.class);
				intent.putExtra("id", list.get(position).getAppraiseId());

				// type "1" with state "1" opens appraise, otherwise complaint; any other type
				// opens MyGood for state "1", otherwise MyBad.
				if (list.get(position).getType().equals("1")) {
					if (list.get(position).getState().equals("1")) {
						intent.putExtra("type", "appraise");
					} else
						intent.putExtra("type", "complaint");
				} else {
					if (list.get(position).getState().equals("1")) {
						intent.putExtra("type", "MyGood");
					} else
						intent.putExtra("type", "MyBad");
				}
				startActivity(intent);
			}
		});
		// The first page is requested as soon as the views exist.
		MMyMsgList();

	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {

	}

	/**
	 * Dropping the adapter makes the next showList build a new one and replace list instead of
	 * appending to stale rows.
	 */
	private void resetPageData() {
		this.page = 1;
		list.clear();
		commAdapter = null;
		lv_listview.setAdapter(null);
		MMyMsgList();
	}

	private void showList(ArrayList<RePlyInfo> result) {
		if (commAdapter == null) {
			// list becomes the response's own list, so later pages are appended into it.
			list = result;
			commAdapter = new CommonAdapter<RePlyInfo>(getActivity(), result, R.layout.item_appraise) {
				@Override
				public void convert(ViewHolder helper, RePlyInfo item) {
					ImageView iv_pic_appraise = helper.getView(R.id.iv_pic_appraise);
					getImageLoader().displayImage(BaseConstant.getPicUrl(item.getHeadImage()), iv_pic_appraise, getImageLoaderHeadOptions());
					helper.setText(R.id.tv_title_appraise, item.getContent());
				}
			};
			lv_listview.setAdapter(commAdapter);
		} else {
			// An empty list is replaced, not appended to.
			if (list == null || list.size() == 0) {
				list = result;
			} else {
				for (int i = 0; i < result.size(); i++) {
					list.add(result.get(i));
				}
			}
			commAdapter.onDateChange(list);
		}
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		resetPageData();
	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		// listsize holds the size of the last page, 0 when it came back empty. A full page of 10 (the
		// limit) means more may exist; for example 25 items come as 10, 10, 5, and the 5 stops loading.
		if (listsize == 10) {
			page++;
			MMyMsgList();
			return true;
		} else {
			CustomToast.show("无更多数据");
			mRefreshLayout.endLoadingMore();
			return false;
		}
	}

	BroadcastReceiver mListenerID = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			resetPageData();
		}
	};

	private void setBoardCast() {
		IntentFilter f = new IntentFilter();
		f.addAction("chesu");
		getActivity().registerReceiver(mListenerID, f);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mListenerID);
	}

	public void MMyMsgList() {
		Map<String, String> params = VolleyUtil.getRequestMap(getActivity());
		params.put("methodno", "MMyMsgList");
		params.put("userid", LocalData.getInstance().getUserInfo().getId());
		params.put("verify", LocalData.getInstance().getUserInfo().getVerify());
		params.put("state", "1");
		// 注意这里一定要转换成String
		params.put("page", page + "");
		// Must match the 10 checked in onBGARefreshLayoutBeginLoadingMore.
		params.put("limit", "10");
		// The anonymous TypeToken subclass keeps the generic type DataResult<mUserMsg> for
		// parsing.
		Type classtype = new TypeToken<DataResult<mUserMsg>>() {
		}.getType();

		getlDialog().show();
		VolleyUtil.postObjectApi(BaseConstant.API_URL, params, classtype, new ResponseListener<DataResult<mUserMsg>>() {
			@Override
			public void onErrorResponse(VolleyError error) {
				getlDialog().dismiss();
				// Both are ended on every outcome, so whichever indicator is running stops.
				mRefreshLayout.endRefreshing();
				mRefreshLayout.endLoadingMore();
				if (page > 1) page--;
				showVolleyError(error);
			}

			@Override
			public void onResponse(DataResult<mUserMsg> response) {
				getlDialog().dismiss();
				mRefreshLayout.endRefreshing();
				mRefreshLayout.endLoadingMore();
				if (response != null) {
					if (response.getErrorCode() == 0) {
						listsize = 0;

						if (response.getData() != null && response.getData().mUserMsg != null && response.getData().mUserMsg.size() > 0) {
							nodate_ll.setVisibility(View.GONE);
							mRefreshLayout.setVisibility(View.VISIBLE);
							listsize = response.getData().mUserMsg.size();
							showList(response.getData().mUserMsg);
						} else {
							// The empty placeholder shows only when nothing is loaded yet; an
							// empty later page leaves the current rows.
							if (list.size() == 0) {
								nodate_ll.setVisibility(View.VISIBLE);
								mRefreshLayout.setVisibility(View.GONE);
							}
						}
					} else if (1003 == response.getErrorCode()) {
						ToastUtil.toasts(getActivity(), response.getErrorMsg());
						toLogin();
					} else {
						if (page > 1) page--;
						ToastUtil.toasts(getActivity(), response.getErrorMsg());
					}
				}
			}
		});
	}

	/**
	 * The field is filled by name from the response data, so renaming it breaks parsing.
	 */
	public class mUserMsg {
		ArrayList<RePlyInfo> mUserMsg;
	}

}
