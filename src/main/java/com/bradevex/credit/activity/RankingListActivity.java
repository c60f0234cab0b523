/*
 * Shows a ranking of users fetched in one request with no paging. The first entry fills a header
 * view above the list, and the remaining entries become numbered rows. getUserOrderBy posts the
 * request, and its callback updates the header, numbers the rest and passes them to showList.
 * Pull-to-refresh clears state through resetPageData and asks again, while load-more is always
 * declined. Error code 1003 sends the user to login, and an empty result with no rows held shows
 * the empty-state layout.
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
import com.bradevex.credit.entity.RankingListInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class RankingListActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private ListView lv_listview;
    CommonAdapter commAdapter;
    /**
     * Header views for the top-ranked entry, filled from the first item of each successful
     * non-empty response.
     */
    ImageView iv_dym;
    TextView tv_title_header_ranking;
    TextView tv_count_header_ranking;
    LinearLayout nodate_ll;
    ImageView nodate_img;
    TextView nodate_tv;
    private BGARefreshLayout mRefreshLayout;
    /**
     * Rows below the header. After the first showList this is the same ArrayList given to the
     * adapter.
     */
    private ArrayList<RankingListInfo> list = new ArrayList<>();
    private int page = 1;
    private int listsize = 0;
    /**
     * True until the header has been added, so initView adds it at most once.
     */
    private boolean isfrist = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);

        initView();


    }

    private void initView() {
        setTitleBack();
        setTitleName("优秀排行榜");

        // The header is inflated with no parent and only attached to the list inside the isfrist
        // block below.
        View headerView = View.inflate(this, R.layout.header_ranking, null);
        iv_dym = (ImageView) headerView.findViewById(R.id.iv_dym);
        tv_title_header_ranking = (TextView) headerView.findViewById(R.id.tv_title_header_ranking);
        tv_count_header_ranking = (TextView) headerView.findViewById(R.id.tv_count_header_ranking);
        nodate_ll = (LinearLayout) findViewById(R.id.nodate_ll);
        nodate_img = (ImageView) findViewById(R.id.nodate_img);
        nodate_tv = (TextView) findViewById(R.id.nodate_tv);
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.rl_listview_refresh);
        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setRefreshViewHolder(stickinessRefreshViewHolder);
        lv_listview = (ListView) findViewById(R.id.lv_listview);
        lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        if (isfrist) {
            isfrist = false;
            // The header is added before any adapter is set. setAdapter(null) leaves the list
            // showing just the header until data arrives.
            lv_listview.addHeaderView(headerView);
            lv_listview.setAdapter(null);
        }

        getUserOrderBy();
    }
    /**
     * Clears rows and drops the adapter so the next response builds a new one. The header stays
     * attached and keeps its old contents until the new response overwrites them.
     */
    private void resetPageData() {
        page = 1;
        list.clear();
        commAdapter = null;
        lv_listview.setAdapter(null);
        getUserOrderBy();

    }

    private void showList(ArrayList<RankingListInfo> result) {


        // First batch or after a reset, so the result becomes both the backing list and the
        // adapter data.
        if (commAdapter == null) {
            this.list = result;
            commAdapter = new CommonAdapter<RankingListInfo>(RankingListActivity.this, result, R.layout.item_ranking) {
                @Override
                public void convert(ViewHolder helper, RankingListInfo item) {

                    ImageView iv_pic_ranking = (ImageView) helper.getView(R.id.iv_pic_ranking);
                    getImageLoader().displayImage(BaseConstant.getPicUrl(item.getHeadImg()),
                            iv_pic_ranking,
                            getImageLoaderHeadOptions());

                    helper.setText(R.id.tv_title_ranking, item.getName());
                    helper.setText(R.id.tv_count_ranking,"优秀评价（"+item.getCount()+"）");

                    // Rows are recycled, so all three rank views are hidden first and then exactly
                    // one is shown. Without this, a reused row could show two.
                    helper.getView(R.id.tv_dem_ranking).setVisibility(View.GONE);
                    helper.getView(R.id.tv_dsm_ranking).setVisibility(View.GONE);
                    helper.getView(R.id.tv_number_ranking).setVisibility(View.GONE);
                    // Numbers 2 and 3 get their own badge views with no text set here. Any other
                    // number is written into tv_number_ranking, e.g. the fourth entry shows "4".
                    if (item.getNumber() == 2) {
                        helper.getView(R.id.tv_dem_ranking).setVisibility(View.VISIBLE);
                    } else if (item.getNumber() == 3) {
                        helper.getView(R.id.tv_dsm_ranking).setVisibility(View.VISIBLE);
                    } else {
                        helper.getView(R.id.tv_number_ranking).setVisibility(View.VISIBLE);
                        helper.setText(R.id.tv_number_ranking,""+item.getNumber());
                    }

                }
            };
            lv_listview.setAdapter(commAdapter);
        } else {
            // Appends when an adapter already exists, e.g. when a second response arrives with no
            // reset in between.
            if (list != null && list.size() != 0) {
                for (int i = 0; i < result.size(); i++) {
                    list.add(result.get(i));
                }
            } else {
                list = result;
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
        // The whole ranking comes in one request, so load-more is always refused and the layout
        // never enters loading-more.
        return false;
    }

    public void getUserOrderBy() {

        Map<String, String> params = VolleyUtil.getRequestMap(this);
        params.put("methodno", "getUserOrderBy");
        params.put("userid", LocalData.getInstance().getUserInfo().getId());
        params.put("verify", LocalData.getInstance().getUserInfo().getVerify());
        // No page or limit parameters are sent, unlike the paged friend list.
        final Type classtype = new TypeToken<DataResult<ArrayList<RankingListInfo>>>() {
        }.getType();
        getlDialog().show();


        VolleyUtil.postObjectApi(BaseConstant.API_URL, params, classtype, new ResponseListener<DataResult<ArrayList<RankingListInfo>>>() {

            @Override
            public void onErrorResponse(VolleyError error) {
                getlDialog().dismiss();
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                showVolleyError(error);


            }

            @Override
            public void onResponse(DataResult<ArrayList<RankingListInfo>> response) {
                getlDialog().dismiss();
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();

                if (null != response) {
                    if (response.getErrorCode() == 0) {
                        if (response.getData() != null && response.getData().size() > 0) {
                            nodate_ll.setVisibility(View.GONE);
                            mRefreshLayout.setVisibility(View.VISIBLE);
                            listsize = response.getData().size();
                                // Entry 0 is the top of the ranking and goes only into the header,
                                // never into the list.
                                getImageLoader().displayImage(BaseConstant.getPicUrl(response.getData().get(0).getHeadImg()),
                                        iv_dym,
                                        getImageLoaderHeadOptions());
                                tv_title_header_ranking.setText(response.getData().get(0).getName());
                                tv_count_header_ranking.setText("优秀评价（"+response.getData().get(0).getCount()+"）");
                                // With a single entry only the header changes and showList is not
                                // called, so the list keeps whatever rows it had (none after a
                                // refresh).
                                if (response.getData().size()>1){
                                    ArrayList<RankingListInfo> RankingList = new ArrayList<RankingListInfo>();
                                    for (int i=1;i<response.getData().size();i++){
                                        // Ranks come from position: index 1 gets 2 and index 2
                                        // gets 3. So for [A, B, C, D], A is in the header and B,
                                        // C, D are rows numbered 2, 3 and 4.
                                        response.getData().get(i).setNumber(i+1);
                                        RankingList.add(response.getData().get(i));
                                    }
                                    showList(RankingList);
                                }


                        } else {
                            // On an empty result, the empty-state layout replaces the list only
                            // when no rows are held.
                            if (list.size() == 0) {


                                nodate_ll.setVisibility(View.VISIBLE);
                                mRefreshLayout.setVisibility(View.GONE);
                            }
                        }


                    }else if (1003 == response.getErrorCode()){
                        ToastUtil.toasts(RankingListActivity.this,response.getErrorMsg());
                        toLogin();

                    } else {
                        ToastUtil.toasts(RankingListActivity.this,response.getErrorMsg());

                    }


                }
            }
        });
    }

}
