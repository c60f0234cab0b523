/*
 * Lists the user's 秒人 lookup records. onCreate sends one Volley request with the saved user id and
 * verify token, asking for page 1 with a limit of 1000, and keeps the loading dialog up until the
 * answer arrives. An errorCode of 0 passes the data to showList, which switches between the
 * no-data view and the list and binds each record's name, account and time. Any other code is
 * shown as a toast. Tapping a row opens ReportDetailActivity with type "mrrecord" and the record's
 * id, state and account.
 */
package com.bradevex.credit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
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
import com.bradevex.credit.entity.MrRecordInfo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

/**
 * 秒人记录: the reports I looked up, newest first; a row opens that report again.
 */
public class MrRecordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        setTitleBack();
        setTitleName("秒人记录");
        MMyMRLogList();
    }

    private void MMyMRLogList() {
        Map<String, String> params = VolleyUtil.getRequestMap(this);
        params.put("methodno", "MMyMRLogList");
        params.put("userid", LocalData.getInstance().getUserInfo().getId());
        params.put("verify", LocalData.getInstance().getUserInfo().getVerify());
        params.put("page", "1");
        params.put("limit", "1000");
        // Gson needs the full generic reply type, a DataResult holding an ArrayList of
        // MrRecordInfo. The anonymous TypeToken subclass captures that type.
        Type classtype = new TypeToken<DataResult<ArrayList<MrRecordInfo>>>() {
        }.getType();
        getlDialog().show();
        VolleyUtil.postObjectApi(BaseConstant.API_URL, params, classtype, new ResponseListener<DataResult<ArrayList<MrRecordInfo>>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getlDialog().dismiss();
                showVolleyError(error);
            }

            @Override
            public void onResponse(DataResult<ArrayList<MrRecordInfo>> response) {
                getlDialog().dismiss();
                if (response.getErrorCode() == 0) {
                    showList(response.getData());
                } else {
                    ToastUtil.toasts(MrRecordActivity.this, response.getErrorMsg());
                    // After the toast, code 1003 also goes back to the login screen through
                    // toLogin.
                    if (1003 == response.getErrorCode()) {
                        toLogin();
                    }
                }
            }
        });
    }

    private void showList(final ArrayList<MrRecordInfo> list) {
        // A null list and an empty list are treated the same way: the no-data view shows, the list
        // container hides, and no adapter is set.
        boolean empty = list == null || list.isEmpty();
        findViewById(R.id.nodate_ll).setVisibility(empty ? View.VISIBLE : View.GONE);
        findViewById(R.id.rl_listview_refresh).setVisibility(empty ? View.GONE : View.VISIBLE);
        if (empty) {
            return;
        }
        ListView listView = getViewById(R.id.lv_listview);
        listView.setAdapter(new CommonAdapter<MrRecordInfo>(this, list, R.layout.item_mrrecord) {
            @Override
            public void convert(ViewHolder helper, MrRecordInfo item) {
                // The record row's picture view is hidden for every row here.
                helper.getView(R.id.iv_pic_record).setVisibility(View.GONE);
                helper.setText(R.id.tv_title_record, item.getName() + "  " + item.getAccount());
                helper.setText(R.id.tv_time_record, item.getCreate_time());
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes list directly. This works because the adapter shows
                // that same list and no header is added.
                MrRecordInfo record = list.get(position);
                Intent intent = new Intent(MrRecordActivity.this, ReportDetailActivity.class);
                intent.putExtra("type", "mrrecord");
                intent.putExtra("id", record.getId());
                intent.putExtra("state", record.getState());
                intent.putExtra("account", record.getAccount());
                startActivity(intent);
            }
        });
    }
}
