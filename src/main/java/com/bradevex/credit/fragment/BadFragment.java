/*
 * Shows a paged, pull-to-refresh list of appraisal entries fetched from the API for the account
 * and state passed in the fragment arguments, and opens AppraiseDetailActivity for a tapped row.
 * initView wires the views and issues the first request. Pull-down goes through resetPageData to
 * reload page 1, while pull-up advances page only when the last response filled a whole page of
 * 10. MAppraisebadList posts the request, and its callback either hands rows to showList, which
 * appends them to list behind a single CommonAdapter, or shows the empty layout. The fields page,
 * listsize, list and commAdapter carry the state shared between these steps.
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

public class BadFragment extends BaseFragment implements  BGARefreshLayout.BGARefreshLayoutDelegate {
    private BGARefreshLayout mRefreshLayout;
    ImageView nodate_img;// 没数据时的默认图片
    TextView nodate_tv;// 没数据时的提示文本
    LinearLayout nodate_ll;// 没数据时的初始化布局
    private ListView lv_listview;
    CommonAdapter commAdapter;
    /**
     * 1-based page number sent to the server; it is raised before a load-more request and lowered
     * again when that request fails.
     */
    private int page = 1;
    /**
     * Row count of the last successful non-empty response, or 0 after an empty one; a value of 10
     * means a full page, so more rows may exist.
     */
    private int listsize = 0;
    /**
     * Rows currently shown; item clicks read this list by position, so it must hold the same rows,
     * in the same order, as the adapter.
     */
    private ArrayList<mAppraiseInfo> list = new ArrayList<>();
    private TextView tv_beizhu;
    private String state;
    private String inputNum;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_listview);
        getViewById(R.id.titlebar).setVisibility(View.GONE);
        nodate_ll = getViewById(R.id.nodate_ll);// 没数据时的初始化布局
        nodate_img = getViewById(R.id.nodate_img);// 没数据时的默认图片
        nodate_tv = getViewById(R.id.nodate_tv);// 没数据时的提示文本
        mRefreshLayout = getViewById(R.id.rl_listview_refresh);
        mRefreshLayout.setDelegate(this);
        BGAStickinessRefreshViewHolder stickinessRefreshViewHolder = new BGAStickinessRefreshViewHolder(getActivity(), true);
        stickinessRefreshViewHolder.setStickinessColor(R.color.bg_ref);
        stickinessRefreshViewHolder.setRotateImage(R.mipmap.bga_refresh_stickiness);
        mRefreshLayout.setRefreshViewHolder(stickinessRefreshViewHolder);
        lv_listview = getViewById(R.id.lv_listview);
        lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), AppraiseDetailActivity.class);
                // Position i indexes list directly, which relies on list matching the adapter's
                // rows one to one.
                intent.putExtra("id",list.get(i).getId());
                intent.putExtra("type", detailType());
                startActivity(intent);
            }
        });
        // Without arguments, state and inputNum stay null and are put into the request as null.
        if (getArguments() != null) {
            state = getArguments().getString("state");
            inputNum = getArguments().getString("inputNum");
        }
        // Loads page 1 at once, since page starts at 1 and list starts empty.
        MAppraisebadList();
    }

    /**
     * The list asked for: the complaints about the account viewed.
     */
    protected String methodno() {
        return "MUserMsgListBad";
    }

    /**
     * The AppraiseDetailActivity type of a row.
     */
    protected String detailType() {
        return "Bad";
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {


    }

    /**
     * Restarts from page 1; clearing list and dropping commAdapter makes the next showList build a
     * fresh adapter instead of appending to the old rows.
     */
    private void resetPageData() {
        page = 1;
        list.clear();
        commAdapter = null;
        lv_listview.setAdapter(null);
        MAppraisebadList();
    }

    private void showList(ArrayList<mAppraiseInfo> result) {
        // The first non-empty page after creation or after a reset builds the adapter; later pages
        // take the else branch and append.
        if (commAdapter == null) {
            list = result;
            commAdapter = new CommonAdapter<mAppraiseInfo>(getActivity(), result, R.layout.item_appraise) {
                @Override
                public void convert(ViewHolder helper, mAppraiseInfo item) {
                    ImageView iv_pic_appraise = helper.getView(R.id.iv_pic_appraise);
                    getImageLoader().displayImage(BaseConstant.getPicUrl(item.getHeadImage()), iv_pic_appraise, getImageLoaderHeadOptions());
                    helper.setText(R.id.tv_title_appraise, item.getTitle());
                }
            };
            lv_listview.setAdapter(commAdapter);
        } else {
            // Appends in place so list grows across pages, and replaces it with result when it is
            // empty. Example: with 10 rows shown, page 2 brings 4, so list holds 14 and the
            // adapter is told to show all 14.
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
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        resetPageData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // A full page of 10 means more rows may exist. For example, page 2 returning 4 rows sets
        // listsize to 4, so the next pull-up ends with the no-more-data toast and returns false
        // instead of loading.
        if (listsize == 10) {
            page++;
            MAppraisebadList();
            return true;
        } else {
            CustomToast.show("无更多数据");
            mRefreshLayout.endLoadingMore();
            return false;
        }
    }

    /**
     * Posts one page request and parses the reply as DataResult<mComment>, whose mComment field
     * holds the rows; the progress dialog shown before posting is dismissed in both callbacks.
     */
    public void MAppraisebadList() {
        Map<String, String> params = VolleyUtil.getRequestMap(getActivity());
        params.put("methodno", methodno());
        params.put("userid", LocalData.getInstance().getUserInfo().getId());
        params.put("verify", LocalData.getInstance().getUserInfo().getVerify());
        params.put("state", state);
        params.put("account", inputNum);
        params.put("page", page + "");
        // Must match the page size of 10 that onBGARefreshLayoutBeginLoadingMore compares listsize
        // against.
        params.put("limit", "10");

        Type classtype = new TypeToken<DataResult<mComment>>() {
        }.getType();
        getlDialog().show();

        VolleyUtil.postObjectApi(BaseConstant.API_URL, params, classtype, new ResponseListener<DataResult<mComment>>() {

            @Override
            public void onErrorResponse(VolleyError error) {
                getlDialog().dismiss();
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                // Undoes the increment made for a failed load-more so the same page is requested
                // next time; page 1 is never lowered.
                if (page > 1) page--;
                showVolleyError(error);
            }

            @Override
            public void onResponse(DataResult<mComment> response) {
                getlDialog().dismiss();
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                if (response != null) {
                    if (response.getErrorCode() == 0) {
                        // Reset first, so an empty page leaves listsize at 0 and further load-more
                        // attempts stop.
                        listsize = 0;
                        if (response.getData() != null && response.getData().mComment != null && response.getData().mComment.size() > 0) {
                            nodate_ll.setVisibility(View.GONE);
                            mRefreshLayout.setVisibility(View.VISIBLE);
                            listsize = response.getData().mComment.size();
                            showList(response.getData().mComment);
                        } else {
                            // 第一次读取信息为空，显示空页面提示信息
                            if (list.size() == 0) {
                                // The empty layout replaces the list only when nothing is shown
                                // yet; an empty later page keeps the rows already on screen.
                                nodate_ll.setVisibility(View.VISIBLE);
                                mRefreshLayout.setVisibility(View.GONE);
                            }

                        }
                    } else if (1003 == response.getErrorCode()) {
                        // Error code 1003 shows the server's message and sends the user to log in;
                        // unlike other error codes, it leaves page unchanged.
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
     * Gson target for the data field: the rows arrive under the JSON key mComment, matching this
     * field's name.
     */
    public class mComment {
        ArrayList<mAppraiseInfo> mComment;
    }
}
