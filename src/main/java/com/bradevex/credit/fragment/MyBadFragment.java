/*
 * Shows the signed-in user's bad appraisals as a paged list of image-and-title rows, ten rows per
 * request. initView wires the pull-to-refresh layout and the row clicks, then fetches page 1. A
 * pull-down goes through resetPageData and a pull-up through onBGARefreshLayoutBeginLoadingMore,
 * and both end in MAppraisebadList. That method's response callback passes each non-empty page to
 * showList, which builds the adapter on the first page and appends later pages. The fields page,
 * listsize, list and commAdapter carry the paging state from one request to the next.
 */
package com.bradevex.credit.fragment;

import android.content.Intent;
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
import com.bradevex.credit.entity.mAppraiseInfo;
import com.bradevex.credit.view.CustomToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class MyBadFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate{

    private ListView lv_listview;

    /**
     * Rows shown so far, which row clicks index by position; after the first page, showList points
     * this at that page's list, the same object it hands to the adapter.
     */
    private ArrayList<mAppraiseInfo> list = new ArrayList<>();
    /**
     * 1-based page number sent with each request; it is raised before a load-more fetch and
     * lowered again when that fetch fails, so a retry asks for the same page.
     */
    private int page = 1;
    private int listsize = 0;
    private BGARefreshLayout mRefreshLayout;
    LinearLayout nodate_ll;
    ImageView nodate_img;
    TextView nodate_tv;
    private TextView tv_beizhu;
    /**
     * Restarts from page 1. Dropping commAdapter and the ListView's adapter before fetching makes
     * showList build a fresh adapter for the new first page instead of appending it after the old
     * rows.
     */
    private void resetPageData() {
        page = 1;
        list.clear();
        commAdapter=null;
        lv_listview.setAdapter(null);
        MAppraisebadList();
    }
    CommonAdapter commAdapter;
    /**
     * With no adapter yet, binds a new adapter to result; otherwise adds result to list and passes
     * the whole list to the adapter. Example: pages of 10 and then 4 rows leave list at 14 rows.
     */
    private void showList(ArrayList<mAppraiseInfo> result) {
        if(commAdapter==null) {
            list=result;
            commAdapter= new CommonAdapter<mAppraiseInfo>(getActivity(), result, R.layout.item_appraise) {
                @Override
                public void convert(ViewHolder helper, final mAppraiseInfo item) {
                    // 设置单元格要显示的数据.
                    ImageView iv_pic_appraise = helper.getView(R.id.iv_pic_appraise);
                    // The image URL is BaseConstant.getPicUrl applied to the row's images value;
                    // the title goes into tv_title_appraise.
                    getImageLoader().displayImage(BaseConstant.getPicUrl(item.getImages()), iv_pic_appraise, getImageLoaderHeadOptions());
                    helper.setText(R.id.tv_title_appraise, item.getTitle());
                }
            };
            lv_listview.setAdapter(commAdapter);
        }else{
            // If list holds no rows, the page becomes the list itself; otherwise its rows are
            // appended one by one in the order the server sent them.
            if(list==null || list.size()==0) {
                list=result;
            }else{
                for(int i = 0 ; i < result.size() ; i ++){
                    list.add(result.get(i));
                }
            }
            // Passes the whole accumulated list, not just the new page.
            commAdapter.onDateChange(list);
        }
    }
    @Override
    protected void initView(Bundle savedInstanceState) {
        // The shared list layout brings its own title bar, hidden here, plus the empty-state views
        // nodate_ll, nodate_img and nodate_tv.
        setContentView(R.layout.activity_listview);
        getViewById(R.id.titlebar).setVisibility(View.GONE);
        nodate_ll = (LinearLayout)getViewById(R.id.nodate_ll);
        nodate_img = (ImageView)getViewById(R.id.nodate_img);
        nodate_tv = (TextView)getViewById(R.id.nodate_tv);
        // 下拉刷新
        mRefreshLayout = (BGARefreshLayout)getViewById(R.id.rl_listview_refresh);
        // 设置代理
        mRefreshLayout.setDelegate(this);
        // 设置下拉刷新和上拉加载更多的风格 粘性
        BGAStickinessRefreshViewHolder stickinessRefreshViewHolder = new BGAStickinessRefreshViewHolder(getActivity(), true);
        stickinessRefreshViewHolder.setStickinessColor(R.color.bg_ref);
        stickinessRefreshViewHolder.setRotateImage(R.mipmap.bga_refresh_stickiness);
        mRefreshLayout.setRefreshViewHolder(stickinessRefreshViewHolder);
        //评价列表
        lv_listview = (ListView)getViewById(R.id.lv_listview);
        // position indexes list, which showList keeps on the same data the adapter shows; the
        // detail screen gets the row id and the type tag MyBad.
        lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), AppraiseDetailActivity.class);
                intent.putExtra("id", list.get(position).getId());
                intent.putExtra("type", "MyBad");
                startActivity(intent);
            }
        });
        // Loads page 1 as soon as the views exist, without waiting for a pull.
        MAppraisebadList();
    }

    /**
     * initView sets the refresh delegate and the item click listener itself, so nothing is added
     * here.
     */
    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        resetPageData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // A full page of 10 is taken to mean more may follow. listsize is the last page's size, 0
        // when it came back empty. A short page of, say, 7 rows stops paging until a refresh.
        if(listsize==10){
            page = page + 1;
            MAppraisebadList();
            return true;
        }else {
            CustomToast.show("无更多数据");
            // No request is sent on this branch, so the load-more spinner has to be ended here.
            mRefreshLayout.endLoadingMore();
            return false;
        }
    }

    /**
     * Gson targets for the response's data object: each one holds the rows in a field named
     * mAppraise. This fragment parses into mAppraisebad, and mAppraise has the same shape.
     */
    public class mAppraise{
        ArrayList<mAppraiseInfo> mAppraise;
    }

    public class mAppraisebad{
        ArrayList<mAppraiseInfo> mAppraise;
    }

    /**
     * Posts one page request for the user's bad appraisals, using the user id and verify value
     * from the stored user info, and handles the reply in the callbacks below.
     */
    public void MAppraisebadList(){
        Map<String, String> params = VolleyUtil.getRequestMap(getActivity());
        params.put("methodno", "MAppraiseBadList");
        params.put("userid", LocalData.getInstance().getUserInfo().getId());
        params.put("verify", LocalData.getInstance().getUserInfo().getVerify());
        params.put("page", "" + page);
        // 10 is the page size that load-more compares listsize against, so the two must change
        // together.
        params.put("limit", "10");
        // TypeToken keeps the generic type DataResult<mAppraisebad> so the response can be parsed
        // into it.
        Type classtype = new TypeToken<DataResult<mAppraisebad>>() {}.getType();
        getlDialog().show();
        VolleyUtil.postObjectApi(BaseConstant.API_URL, params, classtype, new ResponseListener<DataResult<mAppraisebad>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Both callbacks dismiss the dialog and end both refresh and load-more, since
                // either gesture may have started this request.
                getlDialog().dismiss();
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                // Undoes the load-more increment: a failure on page 3 leaves page at 2, and the
                // next pull asks for 3 again. Page 1 is never lowered.
                if (page > 1) page--;
                showVolleyError(error);
            }

            @Override
            public void onResponse(DataResult<mAppraisebad> response) {
                getlDialog().dismiss();
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                // A null response only closes the dialog and spinners above; no paging state
                // changes.
                if(response != null){
                    if (response.getErrorCode() == 0) {
                        // Reset first, so an empty or missing page leaves listsize at 0 and
                        // load-more stops.
                        listsize = 0;
                        if(response.getData() != null && response.getData().mAppraise != null && response.getData().mAppraise.size() > 0){
                            nodate_ll.setVisibility(View.GONE);
                            mRefreshLayout.setVisibility(View.VISIBLE);
                            listsize =response.getData().mAppraise.size();
                            showList(response.getData().mAppraise);
                        }else{
                            // The empty-state view replaces the list only when nothing has been
                            // shown yet; an empty later page keeps the rows already there.
                            if(list.size() == 0){
                                nodate_ll.setVisibility(View.VISIBLE);
                                mRefreshLayout.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // Code 1003 shows the message and sends the user to log in without rolling
                        // back page; any other code rolls page back as a network failure does,
                        // then shows the server message.
                        if(1003 == response.getErrorCode()){
                            ToastUtil.toasts(getActivity(), response.getErrorMsg());
                            toLogin();
                        }else{
                            if (page > 1) page--;
                            ToastUtil.toasts(getActivity(), response.getErrorMsg());
                        }
                    }
                }
            }
        });
    }

}
