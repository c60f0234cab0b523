/*
 * Loads a paged list of replies from the server API and shows them in a pull-to-refresh ListView,
 * opening a detail screen when a row is tapped. initView wires the views, registers a broadcast
 * receiver and requests page 1. MMyMsgList posts the request and passes non-empty results to
 * showList, which either builds the adapter or appends to the shared list. Pull-down and the
 * broadcast both go through resetPageData, which clears page, list and adapter before fetching
 * page 1 again. Load-more asks for the next page only when the last page came back full.
 */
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

public class RePlyFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private BGARefreshLayout mRefreshLayout;
    private ListView lv_listview;
    /**
     * Backing data for the adapter: showList replaces it with the first page's array, then appends
     * later pages to it.
     */
    private ArrayList<RePlyInfo> list = new ArrayList<>();
    /**
     * Page number sent to the server; starts at 1, is raised by load-more and rolled back when a
     * request fails.
     */
    private int page = 1;
    /**
     * Size of the last non-empty successful page; it is reset to 0 on every errorCode 0 response,
     * and load-more only proceeds while it equals 10.
     */
    private int listsize = 0;
    /**
     * Null means the next showList call builds a fresh adapter over the incoming page.
     */
    CommonAdapter commAdapter;
    LinearLayout nodate_ll;
    ImageView nodate_img;
    TextView nodate_tv;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_listview);
        // Registered here and unregistered in onDestroy with the same receiver instance.
        setBoardCast();
        getViewById(R.id.titlebar).setVisibility(View.GONE);
        nodate_ll = getViewById(R.id.nodate_ll);
        nodate_img = getViewById(R.id.nodate_img);
        nodate_tv = getViewById(R.id.nodate_tv);
        mRefreshLayout = getViewById(R.id.rl_listview_refresh);
        mRefreshLayout.setDelegate(this);
        BGAStickinessRefreshViewHolder stickinessRefreshViewHolder = new BGAStickinessRefreshViewHolder(getActivity(), true);
        stickinessRefreshViewHolder.setStickinessColor(R.color.bg_ref);
        stickinessRefreshViewHolder.setRotateImage(R.mipmap.bga_refresh_stickiness);
        mRefreshLayout.setRefreshViewHolder(stickinessRefreshViewHolder);
        lv_listview = getViewById(R.id.lv_listview);
        lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), AppraiseDetailActivity.class);
                // The detail screen gets the appraise id and a type extra chosen from two flags:
                // getType "1" with getState "1" gives "appraise", getType "1" otherwise gives
                // "complaint", any other type with state "1" gives "MyGood", otherwise "MyBad".
                intent.putExtra("id", list.get(position).getAppraiseId());
                if (list.get(position).getType().equals("1")) {
                    if (list.get(position).getState().equals("1")) {
                        intent.putExtra("type", "appraise");
                    } else {
                        intent.putExtra("type", "complaint");
                    }
                } else {
                    if (list.get(position).getState().equals("1")) {
                        intent.putExtra("type", "MyGood");
                    } else {
                        intent.putExtra("type", "MyBad");
                    }
                }
                startActivity(intent);
            }

        });
        // First load of page 1.
        MMyMsgList();
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {

    }

    /**
     * 动态注册广播接收者
     */
    private void setBoardCast() {
        // 注册广播
        IntentFilter filter = new IntentFilter();
        // Only intents with this action reach mListenerID.
        filter.addAction("chesu");
        getActivity().registerReceiver(mListenerID, filter);
    }

    /**
     * 卸载广播
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mListenerID);
    }

    BroadcastReceiver mListenerID = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any matching broadcast reloads the list from page 1.
            resetPageData();//刷新数据
        }

    };

    /**
     * Clears paging state so the next response is treated as a first page; setAdapter(null)
     * empties the visible list while the request is still pending.
     */
    private void resetPageData() {
        page = 1;
        list.clear();
        commAdapter = null;
        lv_listview.setAdapter(null);
        MMyMsgList();
    }

    /**
     * 显示列表
     *
     * @param result
     */
    private void showList(ArrayList<RePlyInfo> result) {
        // First page after creation or reset: the result becomes the list itself and the adapter
        // is built over it.
        if (commAdapter == null) {
            list = result;
            commAdapter = new CommonAdapter<RePlyInfo>(getActivity(), result, R.layout.item_appraise) {
                @Override
                public void convert(ViewHolder helper, final RePlyInfo item) {
                    ImageView iv_pic_appraise = helper.getView(R.id.iv_pic_appraise);
                    getImageLoader().displayImage(BaseConstant.getPicUrl(item.getHeadImage()), iv_pic_appraise, getImageLoaderHeadOptions());
                    helper.setText(R.id.tv_title_appraise, item.getContent());
                }
            };

            lv_listview.setAdapter(commAdapter);
        } else {
            // Later pages are appended in order. For example, 10 loaded rows plus a 3-row page
            // gives 13 rows, and onDateChange then hands the combined list to the adapter.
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
        boolean isSuc = false;
        // 10 matches the "limit" parameter, so a full page means more may exist. If page 2
        // returned 7 rows, listsize is 7 and load-more only shows a toast and ends without a
        // request; the return value tells the layout whether loading started.
        if (listsize == 10) {
            page++;
            MMyMsgList();
            isSuc = true;
        } else {
            CustomToast.show("无更多数据");
            mRefreshLayout.endLoadingMore();
            isSuc = false;
        }
        return isSuc;
    }

    /**
     * Gson target for the response data; Gson fills the field from the JSON key with the same
     * name, mUserMsg.
     */
    public class mUserMsg {
        ArrayList<RePlyInfo> mUserMsg;
    }

    /**
     * 评价我的
     */
    public void MMyMsgList() {
        // Base parameters come from VolleyUtil, then the method name, user id and verify token
        // from LocalData are added.
        Map<String, String> params = VolleyUtil.getRequestMap(getActivity());
        params.put("methodno", "MMyMsgList");
        params.put("userid", LocalData.getInstance().getUserInfo().getId());
        params.put("verify", LocalData.getInstance().getUserInfo().getVerify());
        params.put("state", "2"); //1会员  2企业
        params.put("page", page + "");
        params.put("limit", "10");
        // A TypeToken keeps the generic type DataResult<mUserMsg> for deserialization.
        Type classtype = new TypeToken<DataResult<mUserMsg>>() {
        }.getType();
        getlDialog().show();
        VolleyUtil.postObjectApi(BaseConstant.API_URL, params, classtype, new ResponseListener<DataResult<mUserMsg>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getlDialog().dismiss();
                // Both indicators are ended because the request may have come from either gesture.
                // Decrementing the page undoes a load-more increment, so the next attempt asks for
                // the same page.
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
                    if (response.getErrorCode() == 0) {//成功
                        // An empty success leaves listsize at 0, which blocks further load-more.
                        listsize = 0;
                        if (null != response.getData() && null != response.getData().mUserMsg && response.getData().mUserMsg.size() > 0) {
                            nodate_ll.setVisibility(View.GONE);
                            mRefreshLayout.setVisibility(View.VISIBLE);
                            listsize = response.getData().mUserMsg.size();
                            showList(response.getData().mUserMsg);
                        } else if (list.size() == 0) {
                            nodate_ll.setVisibility(View.VISIBLE);
                            mRefreshLayout.setVisibility(View.GONE);
                        }
                    } else if (1003 == response.getErrorCode()) {
                        ToastUtil.toasts(getActivity(), response.getErrorMsg());
                        toLogin();
                    } else {
                        // Other error codes also roll back a load-more page increment.
                        if (page > 1) page--;
                        ToastUtil.toasts(getActivity(), response.getErrorMsg());
                    }
                }
            }
        });
    }

}
