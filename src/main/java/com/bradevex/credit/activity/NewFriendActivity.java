/*
 * Shows a paged list of friends fetched from the API for the phone data passed in as the
 * "phonejson" extra, with pull-to-refresh and load-more. friendList posts one page of 10 using the
 * shared page counter. Its callback fills the list through showList, shows the empty-state layout,
 * or sends the user to login on error code 1003. Refresh goes through resetPageData, which
 * restarts from page 1 with a fresh adapter, and load-more advances page only while the last page
 * came back full. page, list, listsize and commAdapter are shared by all of these, so requests and
 * callbacks must keep them in step.
 */
package com.bradevex.credit.activity;

import android.content.Intent;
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
import com.bradevex.credit.entity.FriendInfo;
import com.bradevex.credit.entity.LocalData;
import com.bradevex.credit.view.CustomToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class NewFriendActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private ListView lv_listview;
    CommonAdapter commAdapter;

    LinearLayout nodate_ll;
    ImageView nodate_img;
    TextView nodate_tv;
    private BGARefreshLayout mRefreshLayout;
    /**
     * Rows shown so far. After the first page this is the same ArrayList object handed to the
     * adapter, and later pages are appended to it.
     */
    private ArrayList<FriendInfo> list = new ArrayList<>();
    /**
     * 1-based page number sent as "page". It is stepped back by one when a later page's request
     * fails, so the next load-more asks for that page again.
     */
    private int page = 1;
    /**
     * Size of the last successful page. It is set to 0 first in every successful callback, so an
     * empty page ends paging.
     */
    private int listsize = 0;
    private String phonejson = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        // Read before initView, because initView already issues the first request with it.
        phonejson = getIntent().getStringExtra("phonejson");
        initView();


    }

    private void initView() {
        setTitleBack();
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
        setTitleName("新的好友");
        // The first page is requested here, so opening the screen needs no pull.
        friendList();

    }

    /**
     * Starts over from page 1. The list is cleared and the adapter dropped, so the next showList
     * builds a new adapter instead of appending to stale rows.
     */
    private void resetPageData() {
        page = 1;
        list.clear();
        commAdapter = null;
        lv_listview.setAdapter(null);
        friendList();

    }

    private void showList(ArrayList<FriendInfo> result) {


        // No adapter yet (first page or after a reset), so the result itself becomes the backing
        // list.
        if (commAdapter == null) {
            this.list = result;
            commAdapter = new CommonAdapter<FriendInfo>(NewFriendActivity.this, result, R.layout.item_friend) {
                @Override
                public void convert(ViewHolder helper, final FriendInfo item) {
                    ImageView iv_pic_friend = (ImageView) helper.getView(R.id.iv_pic_friend);
                    getImageLoader().displayImage(BaseConstant.getPicUrl(item.getHeadImage()),
                            iv_pic_friend,
                            getImageLoaderHeadOptions());
                    helper.setText(R.id.tv_title_friend, item.getName());
                    helper.getView(R.id.tv_mt_friend).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Members with vip level "2" go straight to the report for this
                            // friend's phone. All others are sent to payment first, with the same
                            // extras.
                            if (LocalData.getInstance().getUserInfo().getVipLevel().equals("2")){
                                Intent intent = new Intent();
                                intent.setClass(NewFriendActivity.this,ReportDetailActivity.class);
                                intent.putExtra("type","mr");
                                intent.putExtra("state","1");
                                intent.putExtra("account",item.getPhone());
                                startActivity(intent);
                            }else {
                                Intent intent = new Intent();
                                intent.setClass(NewFriendActivity.this,SelectPayWayActivity.class);
                                intent.putExtra("type","mr");
                                intent.putExtra("state","1");
                                intent.putExtra("account",item.getPhone());
                                startActivity(intent);
                            }


                        }
                    });
                }
            };
            lv_listview.setAdapter(commAdapter);
        } else {
            // Later pages are appended to the existing rows, e.g. 10 shown plus a page of 3 gives
            // 13, and the whole list is handed to the adapter.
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
        // listsize is the size of the last page (0 when it came back empty). A full page of 10,
        // matching "limit", means more may follow. A shorter page ends paging: 23 friends load as
        // 10, 10 and 3, and after the 3 load-more only shows the toast. Returning false stops the
        // layout from entering loading-more.
        if (listsize == 10) {
            page++;
            friendList();
            return true;
        } else {
            CustomToast.show("无更多数据");
            mRefreshLayout.endLoadingMore();
            return false;
        }

    }
    public void friendList() {


        Map<String, String> params = VolleyUtil.getRequestMap(this);
        params.put("methodno", "friendList");
        params.put("userid", LocalData.getInstance().getUserInfo().getId());
        params.put("verify", LocalData.getInstance().getUserInfo().getVerify());
        params.put("json", phonejson);
        params.put("page", page + "");
        params.put("limit", "10");
        final Type classtype = new TypeToken<DataResult<ArrayList<FriendInfo>>>() {
        }.getType();
        // The dialog is shown before posting and dismissed in both callbacks, which also end the
        // layout's refreshing and loading-more states.
        getlDialog().show();


        VolleyUtil.postObjectApi(BaseConstant.API_URL, params, classtype, new ResponseListener<DataResult<ArrayList<FriendInfo>>>() {

            @Override
            public void onErrorResponse(VolleyError error) {
                getlDialog().dismiss();
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                // The failed page was never shown, so page is stepped back. Page 1 is never
                // decremented, so it stays valid.
                if (page > 1) page--;
                showVolleyError(error);


            }

            @Override
            public void onResponse(DataResult<ArrayList<FriendInfo>> response) {
                getlDialog().dismiss();
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();

                if (null != response) {
                    if (response.getErrorCode() == 0) {
                        listsize = 0;
                        if (response.getData() != null && response.getData().size() > 0) {
                            nodate_ll.setVisibility(View.GONE);
                            mRefreshLayout.setVisibility(View.VISIBLE);
                            listsize = response.getData().size();
                            showList(response.getData());

                        } else {
                            // An empty page after rows exist (end of data on load-more) keeps the
                            // current list. Only with no rows at all does the empty-state layout
                            // replace the list.
                            if (list.size() == 0) {

                                nodate_ll.setVisibility(View.VISIBLE);
                                mRefreshLayout.setVisibility(View.GONE);
                            }
                        }


                    } else if (1003 == response.getErrorCode()) {
                        // Error code 1003 shows the server message and then sends the user to
                        // login.
                        ToastUtil.toasts(NewFriendActivity.this, response.getErrorMsg());
                        toLogin();

                    } else {
                        // Any other error code also rolls back the page, as a network error does.
                        if (page > 1) page--;
                        ToastUtil.toasts(NewFriendActivity.this, response.getErrorMsg());

                    }


                }
            }
        });
    }
}
