/*
 * Shows the user's own appraise list or complaint list, chosen by the "type" intent extra, with
 * pull-to-refresh and load-more paging in pages of 10. Pull-to-refresh and the "chesu" broadcast
 * go through resetPageData, which rewinds to page 1 and drops the adapter, while load-more raises
 * page before it sends a request. Both request methods post to the same API with different method
 * codes, then hand non-empty pages to showList, which builds the adapter on first use and appends
 * after that. Failures step page back so a retry asks for the same page, and error code 1003 sends
 * the user to login.
 */
package com.bradevex.credit.activity;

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
import com.bradevex.credit.entity.mAppraiseInfo;
import com.bradevex.credit.view.CustomToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class AppraiseListActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
	private ListView lv_listview;
	private BGARefreshLayout mRefreshLayout;
	CommonAdapter commAdapter;
	LinearLayout nodate_ll;
    ImageView nodate_img;
    TextView nodate_tv;
	private TextView tv_beizhu;
    /**
     * Backing rows for the adapter and for item clicks; showList may replace this reference with
     * the first page's list.
     */
    private ArrayList<mAppraiseInfo> list=new ArrayList<mAppraiseInfo>();
    /**
     * Set from the launching intent; "appraise" selects the appraise list and any other value
     * selects the complaint list, so the extra must be present or the equals calls throw.
     */
    private String type="";
	/**
	 * One-based page number sent with each request; it is raised before a load-more request and
	 * lowered again when that request fails.
	 */
	private int page=1;
	/**
	 * Row count of the last page (0 when it came back empty). A full page of 10 is the only signal
	 * that another page may exist.
	 */
	private int listsize=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);
		// Read before initView because initView picks the title and first request from it.
		type=getIntent().getStringExtra("type");
		// Registered here and unregistered in onDestroy, so the receiver is active for the
		// activity's lifetime.
		setBoardCast();
		initView();
	}
	/**
	 * On the "chesu" broadcast only the complaint list is reloaded from page 1. The appraise list
	 * ignores it.
	 */
	BroadcastReceiver mListenerID = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(!type.equals("appraise")){
				resetPageData();
			}
		}
	};
	private void setBoardCast() {
		IntentFilter f = new IntentFilter();
		f.addAction("chesu");
		registerReceiver(mListenerID, f);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mListenerID);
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



		lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(AppraiseListActivity.this,AppraiseDetailActivity.class);
				// The row's id and the list type go to AppraiseDetailActivity; position indexes
				// list, which holds the loaded pages in display order.
				intent.putExtra("id",list.get(position).getId());
				intent.putExtra("type",type);
				startActivity(intent);
			}
		});


		if(type.equals("appraise")){
			setTitleName("我的推优");
			MAppraiseList();
		}else{
			setTitleName("我的投诉");
			MAppraisebadList();
		}
	}
	private void resetPageData() {
		page=1;
		list.clear();
		// Nulling the adapter makes the next showList build a fresh adapter instead of appending
		// to old rows, and clearing list first lets an empty refresh show the placeholder.
		commAdapter=null;
		lv_listview.setAdapter(null);
		if(type.equals("appraise")){
			MAppraiseList();
		}else{
			MAppraisebadList();
		}
	}
	private void showList(ArrayList<mAppraiseInfo> result) {
		if(commAdapter==null){
			// The first page becomes list and is handed to the new adapter; later pages take the
			// else branch and reach the adapter through onDateChange.
			list=result;
			commAdapter = new CommonAdapter<mAppraiseInfo>(this, result,
					R.layout.item_appraise) {
				@Override
				public void convert(ViewHolder helper,
										mAppraiseInfo item) {
					ImageView iv_pic_appraise = helper.getView(R.id.iv_pic_appraise);
					getImageLoader().displayImage(BaseConstant.getPicUrl(item.getImages()),iv_pic_appraise,getImageLoaderHeadOptions());
					helper.setText(R.id.tv_title_appraise,item.getTitle());
				}
			};
			lv_listview.setAdapter(commAdapter);
		}else{
			// Later pages are appended to the existing rows; if list is empty the result replaces
			// it, and onDateChange then passes the combined list to the adapter.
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
		// Only a full page suggests more rows: if page 2 returned 10 rows, this pull loads page 3;
		// if page 3 then returns 4, listsize is 4 and the next pull only shows the toast and ends
		// loading.
		if(listsize==10){
			loadingMore=true;
			page++;
			if(type.equals("appraise")){
				MAppraiseList();
			}else{
				MAppraisebadList();
			}
		}else{
			CustomToast.show("无更多数据");
			mRefreshLayout.endLoadingMore();
		}
		// True only when a request was sent; otherwise endLoadingMore has already been called by
		// hand above.
		return loadingMore;
	}
	public void MAppraiseList() {
		Map<String, String> params = VolleyUtil.getRequestMap(this);
		params.put("methodno", "mMySendAppraiseListGoods");
		params.put("userid", LocalData.getInstance().getUserInfo().getId());
		params.put("verify", LocalData.getInstance().getUserInfo().getVerify());
		params.put("page", page+"");
		params.put("limit", "10");
		// The TypeToken keeps the generic type so Gson can read the data object into mAppraise,
		// whose field name must match the response key.
		Type classtype = new TypeToken<DataResult<mAppraise>>() {
		}.getType();
		getlDialog().show();
		VolleyUtil.postObjectApi(BaseConstant.API_URL, params, classtype,
				new ResponseListener<DataResult<mAppraise>>() {
					@Override
					public void onErrorResponse(VolleyError error) {
						getlDialog().dismiss();
						// Both are ended because either a refresh or a load-more may have started
						// this request.
						mRefreshLayout.endRefreshing();
						mRefreshLayout.endLoadingMore();
						// Undoes the load-more increment so the next pull retries the same page;
						// page 1 is never lowered.
						if (page > 1) page--;
						showVolleyError(error);
					}
					@Override
					public void onResponse(DataResult<mAppraise> response) {
						getlDialog().dismiss();
						mRefreshLayout.endRefreshing();
						mRefreshLayout.endLoadingMore();
						if (response != null) {
							if (response.getErrorCode() == 0) {
								listsize = 0;
								// Only a non-empty page updates the rows. An empty page ends
								// paging and shows the placeholder only when nothing is shown yet,
								// so earlier pages stay visible.
								if (response.getData()!=null&&response.getData().mAppraise!=null&&response.getData().mAppraise.size()>0) {
									nodate_ll.setVisibility(View.GONE);
									mRefreshLayout.setVisibility(View.VISIBLE);
									// A page of 10 keeps load-more enabled; anything shorter stops
									// it at the next pull.
									listsize = response.getData().mAppraise.size();
									showList(response.getData().mAppraise);
								} else if(list.size()==0){
									nodate_ll.setVisibility(View.VISIBLE);
									mRefreshLayout.setVisibility(View.GONE);
								}
							} else if( 1003 == response.getErrorCode()){
								ToastUtil.toasts(AppraiseListActivity.this, response.getErrorMsg());
								toLogin();
							}else{
								// Other error codes undo the page increment just as a network
								// failure does.
								if (page > 1) page--;
								ToastUtil.toasts(AppraiseListActivity.this, response.getErrorMsg());
							}
						}
					}
				});
	}

	/**
	 * Gson target for the appraise response; its single field must carry the key name mAppraise.
	 */
	public class mAppraise{
		ArrayList<mAppraiseInfo> mAppraise;
	}


	public void MAppraisebadList() {
		Map<String, String> params = VolleyUtil.getRequestMap(this);
		// The complaint request differs from MAppraiseList only in its method code and response
		// wrapper type.
		params.put("methodno", "mMySendAppraiseListBads");
		params.put("userid", LocalData.getInstance().getUserInfo().getId());
		params.put("verify", LocalData.getInstance().getUserInfo().getVerify());
		params.put("page", page+"");
		params.put("limit", "10");
		Type classtype = new TypeToken<DataResult<mAppraisebad>>() {
		}.getType();
		getlDialog().show();
		VolleyUtil.postObjectApi(BaseConstant.API_URL, params, classtype,
				new ResponseListener<DataResult<mAppraisebad>>() {
					@Override
					public void onErrorResponse(VolleyError error) {
						getlDialog().dismiss();
						mRefreshLayout.endRefreshing();
						mRefreshLayout.endLoadingMore();
						if (page > 1) page--;
						showVolleyError(error);
					}
					@Override
					public void onResponse(DataResult<mAppraisebad> response) {
						getlDialog().dismiss();
						mRefreshLayout.endRefreshing();
						mRefreshLayout.endLoadingMore();
						if (response != null) {
							if (response.getErrorCode() == 0) {
								listsize = 0;
								if (response.getData()!=null&&response.getData().mAppraise!=null&&response.getData().mAppraise.size()>0) {
									nodate_ll.setVisibility(View.GONE);
									mRefreshLayout.setVisibility(View.VISIBLE);
									listsize = response.getData().mAppraise.size();
									showList(response.getData().mAppraise);
								} else if(list.size()==0){
									nodate_ll.setVisibility(View.VISIBLE);
									mRefreshLayout.setVisibility(View.GONE);
								}
							} else if( 1003 == response.getErrorCode()){
								ToastUtil.toasts(AppraiseListActivity.this, response.getErrorMsg());
								toLogin();
							}else{
								if (page > 1) page--;
								ToastUtil.toasts(AppraiseListActivity.this, response.getErrorMsg());
							}
						}
					}
				});
	}


	/**
	 * Gson target for the complaint response; it reads the same mAppraise key as the appraise
	 * wrapper.
	 */
	public class mAppraisebad{
		ArrayList<mAppraiseInfo> mAppraise;
	}
}
