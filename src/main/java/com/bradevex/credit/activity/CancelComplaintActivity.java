/*
 * Lists the user's notices from the MUserNotifyList API, ten per page, with pull-to-refresh and
 * load-more. Refresh rewinds to page 1 and drops the adapter through resetPageData, and load-more
 * raises page only after a full page. Each response either feeds non-empty rows to showList, shows
 * the empty placeholder, or sends the user to login on error code 1003. Failures step page back so
 * the next pull asks for the same page again.
 */
package com.bradevex.credit.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.bradevex.base.entity.DataResult;
import com.bradevex.base.http.volley.net.ResponseListener;
import com.bradevex.base.http.volley.net.VolleyUtil;
import com.bradevex.base.utils.ToastUtil;
import com.bradevex.credit.R;
import com.bradevex.credit.adapter.CommonAdapter;
import com.bradevex.credit.adapter.ViewHolder;
import com.bradevex.credit.application.BaseConstant;
import com.bradevex.credit.common.BaseActivity;
import com.bradevex.credit.entity.LocalData;
import com.bradevex.credit.entity.RePlyInfo;
import com.bradevex.credit.view.CustomToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class CancelComplaintActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
	private ListView lv_listview;
	private BGARefreshLayout mRefreshLayout;
	CommonAdapter commAdapter;
	LinearLayout nodate_ll;
    ImageView nodate_img;
    TextView nodate_tv;
    /**
     * Rows shown by the adapter; showList may replace this reference with the first page it
     * receives.
     */
    private ArrayList<RePlyInfo> list=new ArrayList<RePlyInfo>();
	/**
	 * One-based page number; raised before a load-more request and lowered again if that request
	 * fails.
	 */
	private int page=1;
	/**
	 * Size of the last page (0 when it came back empty). Only a full page of 10 allows load-more.
	 */
	private int listsize=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);
		initView();
	}

	private void initView(){
		setTitleBack();
		nodate_ll=(LinearLayout) findViewById(R.id.nodate_ll);
		nodate_img=(ImageView) findViewById(R.id.nodate_img);
		nodate_tv=(TextView) findViewById(R.id.nodate_tv);

		mRefreshLayout=(BGARefreshLayout) findViewById(R.id.rl_listview_refresh);
		mRefreshLayout.setDelegate(this);
		mRefreshLayout.setRefreshViewHolder(stickinessRefreshViewHolder);
		lv_listview=(ListView) findViewById(R.id.lv_listview);

		// Row clicks have no effect; the listener body is empty.
		lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
		setTitleName("撤诉信息");
		MUserNotifyList();
	}
	private void resetPageData() {
		page=1;
		list.clear();
		// Dropping the adapter makes the next showList build a new one, and the cleared list lets
		// an empty first page show the placeholder.
		commAdapter=null;
		lv_listview.setAdapter(null);
		MUserNotifyList();
	}
	private void showList(ArrayList<RePlyInfo> result) {
		if(commAdapter==null){
			// The first page becomes list and the new adapter's data; later pages take the else
			// branch.
			list=result;
			commAdapter = new CommonAdapter<RePlyInfo>(this, result,
					R.layout.item_appraise) {
				@Override
				public void convert(ViewHolder helper,
										RePlyInfo item) {
					ImageView iv_pic_appraise = helper.getView(R.id.iv_pic_appraise);
					// Each row reuses the appraise item layout, filling its picture from
					// getHeadImage through BaseConstant.getPicUrl and its title from getContent.
					getImageLoader().displayImage(BaseConstant.getPicUrl(item.getHeadImage()),iv_pic_appraise,getImageLoaderHeadOptions());
					helper.setText(R.id.tv_title_appraise,item.getContent());
				}
			};
			lv_listview.setAdapter(commAdapter);
		}else{
			// Later pages are appended to the shown rows; an empty list is replaced by the result
			// before onDateChange passes it on.
			if(list!=null&&list.size()!=0){
				for(int i=0;i<result.size();i++){
					list.add(result.get(i));
				}
			}else{
				list=result;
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
		boolean loadingMore=false;
		// Load-more goes on only after a full page: page 1 with 10 rows lets this pull request
		// page 2, while 7 rows make it show the toast and stop.
		if(listsize==10){
			loadingMore=true;
			page++;
			MUserNotifyList();
		}else{
			CustomToast.show("无更多数据");
			mRefreshLayout.endLoadingMore();
		}
		return loadingMore;
	}
	public void MUserNotifyList() {
		Map<String, String> params = VolleyUtil.getRequestMap(this);
		params.put("methodno", "MUserNotifyList");
		params.put("userid", LocalData.getInstance().getUserInfo().getId());
		params.put("verify", LocalData.getInstance().getUserInfo().getVerify());
		params.put("page", page+"");
		params.put("limit", "10");
		// The TypeToken keeps the generic type for Gson, which fills mUserNotify by matching that
		// field name to the response key.
		Type classtype = new TypeToken<DataResult<mUserNotify>>() {
		}.getType();
		getlDialog().show();
		VolleyUtil.postObjectApi(BaseConstant.API_URL, params, classtype,
				new ResponseListener<DataResult<mUserNotify>>() {
					@Override
					public void onErrorResponse(VolleyError error) {
						getlDialog().dismiss();
						// Either a refresh or a load-more may be waiting on this request, so both
						// are ended.
						mRefreshLayout.endRefreshing();
						mRefreshLayout.endLoadingMore();
						// Undoes the load-more increment so a retry asks for the same page; page 1
						// stays as it is.
						if (page > 1) page--;
						showVolleyError(error);
					}
					@Override
					public void onResponse(DataResult<mUserNotify> response) {
						getlDialog().dismiss();
						mRefreshLayout.endRefreshing();
						mRefreshLayout.endLoadingMore();
						if (response != null) {
							if (response.getErrorCode() == 0) {
								listsize = 0;
								// An empty page ends paging and leaves the existing rows untouched.
								// It shows the placeholder only when no rows are shown yet.
								if (response.getData()!=null&&response.getData().mUserNotify!=null&&response.getData().mUserNotify.size()>0) {
									nodate_ll.setVisibility(View.GONE);
									mRefreshLayout.setVisibility(View.VISIBLE);
									// A full page of 10 keeps load-more open for the next pull.
									listsize = response.getData().mUserNotify.size();
									showList(response.getData().mUserNotify);
								} else if(list.size()==0){
									nodate_ll.setVisibility(View.VISIBLE);
									mRefreshLayout.setVisibility(View.GONE);
								}
							} else if( 1003 == response.getErrorCode()){
								ToastUtil.toasts(CancelComplaintActivity.this, response.getErrorMsg());
								toLogin();
							}else{
								// Any other error code undoes the page increment just as a network
								// failure does.
								if (page > 1) page--;
								ToastUtil.toasts(CancelComplaintActivity.this, response.getErrorMsg());
							}
						}
					}
				});
	}

	/**
	 * Gson target for the response data; its one field carries the key name mUserNotify.
	 */
	public class mUserNotify{
		ArrayList<RePlyInfo> mUserNotify;
	}
}
