/*
 * Lists the signed-in user's query records one page at a time, and opens each record's detail page
 * in WebActivity. getLmInfo posts the user id, verify value and current page with a limit of 10.
 * Results go to showList, which either builds the adapter or appends to the shared list.
 * Pull-to-refresh resets to page 1 and reloads. Load-more moves to the next page only when the
 * last successful response returned exactly 10 rows, and a failed request rolls the page back so
 * the next attempt asks for the same page.
 */
package com.bradevex.credit.activity.bmservice;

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
import com.bradevex.credit.activity.WebActivity;
import com.bradevex.credit.adapter.CommonAdapter;
import com.bradevex.credit.adapter.ViewHolder;
import com.bradevex.credit.common.BaseActivity;
import com.bradevex.credit.entity.LmInfo;
import com.bradevex.credit.entity.LocalData;
import com.bradevex.credit.view.CustomToast;
import com.bradevex.credit.application.BaseConstant;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

/**
 * 征信记录
 */
public class SearchRecordListActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private BGARefreshLayout mRefreshLayout;
    private ListView lv_listview;
    /**
     * Backs the adapter and is read by the item click handler, so list positions must match the
     * rows on screen; showList keeps the two pointing at the same data.
     */
    private ArrayList<LmInfo> list = new ArrayList<LmInfo>();

    private String type = "";
    private int page = 1;
    /**
     * Row count of the last successful response, reset to 0 on every success; only the value 10
     * lets load-more request another page.
     */
    private int listsize = 0;
    LinearLayout nodate_ll;
    ImageView nodate_img;
    TextView nodate_tv;
    CommonAdapter commAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        setTitleBack();
        setTitleName("查询记录");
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
                Intent intent = new Intent();
                intent.setClass(SearchRecordListActivity.this, WebActivity.class);
                // Each of the six known record types maps to a title and a share endpoint that
                // carries the current user's id; the same type strings choose the row titles in
                // showList.
                if (list.get(position).getType().equals("jd")) {
                    intent.putExtra("titleName", "京东信息");
                    intent.putExtra("url", BaseConstant.URL + "/share/lmGetJDInfo?userid=" + LocalData.getInstance().getUserInfo().getId());
                } else if (list.get(position).getType().equals("education")) {
                    intent.putExtra("titleName", "学信网信息");
                    intent.putExtra("url", BaseConstant.URL + "/share/lmGetEducationInfo?userid=" + LocalData.getInstance().getUserInfo().getId());
                } else if (list.get(position).getType().equals("shixin")) {
                    intent.putExtra("titleName", "失信人信息");
                    intent.putExtra("url", BaseConstant.URL + "/share/lmGetShiXinInfo?userid=" + LocalData.getInstance().getUserInfo().getId());
                } else if (list.get(position).getType().equals("mobile")) {
                    intent.putExtra("titleName", "运营商信息");
                    intent.putExtra("url", BaseConstant.URL + "/share/lmGetMobileInfo?userid=" + LocalData.getInstance().getUserInfo().getId());
                } else if (list.get(position).getType().equals("autoinsurance")) {
                    intent.putExtra("titleName", "汽车保险信息");
                    intent.putExtra("url", BaseConstant.URL + "/share/lmGetBXInfo?userid=" + LocalData.getInstance().getUserInfo().getId());
                } else if (list.get(position).getType().equals("mobileReport")) {
                    intent.putExtra("titleName", "运营商信用报告信息");
                    intent.putExtra("url", BaseConstant.URL + "/share/lmGetMobileCreditInfo?userid=" + LocalData.getInstance().getUserInfo().getId());
                }
                startActivity(intent);
            }
        });
        // First load runs with page still at its initial value of 1.
        getLmInfo();
    }

    /**
     * 重置分页
     */
    private void resetPageData() {
        page = 1;
        list.clear();
        // Nulling the adapter makes the next showList call build a fresh adapter around the new
        // first page instead of appending to the cleared list.
        commAdapter = null;
        lv_listview.setAdapter(null);
        getLmInfo();
    }

    private void showList(ArrayList<LmInfo> result) {
        // First batch: list becomes the result object itself and the adapter wraps that same
        // object.
        if (commAdapter == null) {
            list = result;
            commAdapter = new CommonAdapter<LmInfo>(SearchRecordListActivity.this, result, R.layout.item_mrrecord) {
                @Override
                public void convert(ViewHolder helper, LmInfo item) {
                    // The picture is hidden on every row; the time comes from create_time and the
                    // title from the record type.
                    helper.getView(R.id.iv_pic_record).setVisibility(View.GONE);
                    helper.setText(R.id.tv_time_record, item.getCreate_time());
                    if (item.getType().equals("jd")) {
                        helper.setText(R.id.tv_title_record, "京东信息");
                    } else if (item.getType().equals("education")) {
                        helper.setText(R.id.tv_title_record, "学信网信息");
                    } else if (item.getType().equals("shixin")) {
                        helper.setText(R.id.tv_title_record, "失信人信息");
                    } else if (item.getType().equals("mobile")) {
                        helper.setText(R.id.tv_title_record, "运营商信息");
                    } else if (item.getType().equals("autoinsurance")) {
                        helper.setText(R.id.tv_title_record, "汽车保险信息");
                    } else if (item.getType().equals("mobileReport")) {
                        helper.setText(R.id.tv_title_record, "运营商信用报告信息");
                    }
                }

            };
            lv_listview.setAdapter(commAdapter);
        } else {
            // Later batches are appended. For example, page 1 with 10 rows followed by page 2 with
            // 4 rows leaves 14 rows, and the adapter is refreshed with that list. An empty list is
            // replaced outright.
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
        // If page 2 returned 10 rows, page 3 is requested and true keeps the loading state until
        // the response ends it. If it returned 7, a no-more-data toast is shown and loading ends
        // at once.
        if (listsize == 10) {
            page++;
            getLmInfo();
            return true;
        } else {
            CustomToast.show("无更多数据");
            mRefreshLayout.endLoadingMore();
            return false;
        }
    }

    /**
     * 查询记录
     */
    public void getLmInfo() {
        // The limit sent here must stay at 10 to match the check in
        // onBGARefreshLayoutBeginLoadingMore.
        Map<String, String> params = VolleyUtil.getRequestMap(this);
        params.put("methodno", "getLmInfo");
        params.put("userid", LocalData.getInstance().getUserInfo().getId());
        params.put("verify", LocalData.getInstance().getUserInfo().getVerify());
        params.put("page", "" + page);
        params.put("limit", "10");

        Type classtype = new TypeToken<DataResult<ArrayList<LmInfo>>>() {
        }.getType();
        // Both callbacks dismiss this dialog and end both refresh states, because the request may
        // have come from either a refresh or a load-more.
        getlDialog().show();
        VolleyUtil.postObjectApi(BaseConstant.API_URL, params, classtype, new ResponseListener<DataResult<ArrayList<LmInfo>>>() {

            @Override
            public void onErrorResponse(VolleyError error) {
                getlDialog().dismiss();
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                // Undoes the increment made by load-more so the failed page is fetched again; page
                // never drops below 1.
                if (page > 1) page--;
                showVolleyError(error);
            }

            @Override
            public void onResponse(DataResult<ArrayList<LmInfo>> response) {
                getlDialog().dismiss();
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                if (response != null) {
                    if (response.getErrorCode() == 0) {
                        // Cleared first so an empty page leaves listsize at 0 and stops further
                        // load-more.
                        listsize = 0;
                        if (response.getData() != null && response.getData().size() > 0) {
                            nodate_ll.setVisibility(View.GONE);
                            mRefreshLayout.setVisibility(View.VISIBLE);
                            listsize = response.getData().size();
                            showList(response.getData());
                        } else {
                            // The empty view replaces the list only when nothing is shown yet; an
                            // empty later page keeps the existing rows visible.
                            if (list.size() == 0) {
                                nodate_ll.setVisibility(View.VISIBLE);
                                mRefreshLayout.setVisibility(View.GONE);
                            }
                        }
                    } else if (1003 == response.getErrorCode()) {
                        ToastUtil.toasts(SearchRecordListActivity.this, response.getErrorMsg());
                        toLogin();
                    } else {
                        if (page > 1) page--;
                        ToastUtil.toasts(SearchRecordListActivity.this, response.getErrorMsg());
                    }
                }
            }
        });
    }

}
