/*
 * Runs a dishonest judgment-debtor query for a name and an ID number. Submit validates both
 * fields, then runs the query directly for VIP level "2" or an already-paid session; otherwise it
 * opens SelectPayWayActivity with type "sxbzx". A receiver for the "bmfw" action catches the
 * payment result for "sxbzx", marks the session paid and starts the query. MGetShixinInfo stores
 * the returned task id, and MGetReturnMsg keeps polling with that id until it gets a final status,
 * which either shows a message or broadcasts "searchrecord" and closes the screen.
 */
package com.bradevex.credit.activity.bmservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.bradevex.base.entity.DataResult;
import com.bradevex.base.http.volley.net.ResponseListener;
import com.bradevex.base.http.volley.net.VolleyUtil;
import com.bradevex.base.utils.ToastUtil;
import com.bradevex.credit.R;
import com.bradevex.credit.activity.SelectPayWayActivity;
import com.bradevex.credit.common.BaseActivity;
import com.bradevex.credit.entity.LocalData;
import com.bradevex.credit.entity.ServiceInfo;
import com.bradevex.credit.application.BaseConstant;

import java.lang.reflect.Type;
import java.util.Map;

public class SxbzxActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_name_sxbzx, et_number_sxbzx;
    private TextView tv_commit_sxbzx;
    /**
     * id holds the task id returned by MGetShixinInfo and is sent with every MGetReturnMsg poll.
     */
    private String id = "", token = "", code = "";
    /**
     * Once set by the payment broadcast, it stays true for the rest of this activity's life, so
     * later submits skip payment.
     */
    private boolean ispay=false;
    BroadcastReceiver mListenerID = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            // The "bmfw" action may carry other service types; only "sxbzx" triggers this screen's
            // query.
            if (data.getStringExtra("type").equals("sxbzx")) {
                ispay=true;
                MGetShixinInfo();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sxbzx);
        setBoardCast();
        initView();
    }

    private void setBoardCast() {
        IntentFilter f = new IntentFilter();
        f.addAction("bmfw");
        // From API 33 on, receivers registered at runtime for non-system broadcasts must declare
        // export behaviour; RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mListenerID, f, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mListenerID, f);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in setBoardCast, made during onCreate.
        unregisterReceiver(mListenerID);
    }

    private void initView() {
        setTitleBack();
        setTitleName("失信被执行查询");
        et_name_sxbzx = (EditText) findViewById(R.id.et_name_sxbzx);
        et_number_sxbzx = (EditText) findViewById(R.id.et_number_sxbzx);
        tv_commit_sxbzx = (TextView) findViewById(R.id.tv_commit_sxbzx);
        tv_commit_sxbzx.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit_sxbzx:
                gotodata();
                break;
        }
    }

    private void gotodata() {
        String name = et_name_sxbzx.getText().toString().trim();
        String number = et_number_sxbzx.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.toasts(SxbzxActivity.this, "请输入被执行人姓名");
            return;
        } else if (TextUtils.isEmpty(number)) {
            ToastUtil.toasts(SxbzxActivity.this, "请输入被执行人号码");
            return;
        }else{
            Intent intent=new Intent();
            // VIP level "2" or a completed payment goes straight to the query; anyone else is sent
            // to choose a payment method first.
            if (LocalData.getInstance().getUserInfo().getVipLevel().equals("2")||ispay==true){
                MGetShixinInfo();
            }else{
                intent.setClass(SxbzxActivity.this, SelectPayWayActivity.class);
                intent.putExtra("type","sxbzx");
                startActivity(intent);
            }
        }
    }

    /**
     * 查询失信被执行人
     */
    private void MGetShixinInfo() {
        // Reads and checks the fields again, because this method can also run from the payment
        // broadcast, not only from gotodata.
        String name = et_name_sxbzx.getText().toString().trim();
        String number = et_number_sxbzx.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.toasts(SxbzxActivity.this, "请输入被执行人姓名");
            return;
        } else if (TextUtils.isEmpty(number)) {
            ToastUtil.toasts(SxbzxActivity.this, "请输入被执行人号码");
            return;
        }
        Map<String, String> param = VolleyUtil.getRequestMap(this);
        param.put("methodno", "MGetShiXinInfo");
        param.put("userid", LocalData.getInstance().getUserInfo().getId());
        param.put("verify", LocalData.getInstance().getUserInfo().getVerify());
        param.put("name", name);
        param.put("identityNo", number);
        Type classtype = new TypeToken<DataResult<ServiceInfo>>() {
        }.getType();
        getlDialog().show();
        VolleyUtil.postObjectApi(BaseConstant.API_URL, param, classtype, new ResponseListener<DataResult<ServiceInfo>>() {

            @Override
            public void onErrorResponse(VolleyError error) {
                getlDialog().dismiss();
                showVolleyError(error);
            }

            @Override
            public void onResponse(DataResult<ServiceInfo> response) {
                getlDialog().dismiss();
                if (response != null) {
                    if (response.getErrorCode() == 0) {
                        if (response.getData() != null) {
                            // Only state "0" starts polling, after the task id is saved; any other
                            // state shows a generic query-error toast.
                            if (response.getData().getState().equals("0")) {
                                id = response.getData().getId();
                                MGetReturnMsg();
                            } else {
                                ToastUtil.toasts(SxbzxActivity.this, "查询错误");
                            }
                        }
                    } else {
                        ToastUtil.toasts(SxbzxActivity.this, response.getErrorMsg());
                    }

                }
            }
        });
    }

    /**
     * 轮询查询结果，直到返回最终状态
     */
    private void MGetReturnMsg() {
        Map<String, String> param = VolleyUtil.getRequestMap(this);
        param.put("methodno", "MGetReturnMsg");
        param.put("userid", LocalData.getInstance().getUserInfo().getId());
        param.put("verify", LocalData.getInstance().getUserInfo().getVerify());
        param.put("id", id);
        Type classtype = new TypeToken<DataResult<ServiceInfo>>() {
        }.getType();
        // The dialog is shown again for each poll and dismissed in both callbacks.
        getlDialog().show();
        VolleyUtil.postObjectApi(BaseConstant.API_URL, param, classtype, new ResponseListener<DataResult<ServiceInfo>>() {

            @Override
            public void onErrorResponse(VolleyError error) {
                getlDialog().dismiss();
                showVolleyError(error);
            }

            @Override
            public void onResponse(DataResult<ServiceInfo> response) {
                getlDialog().dismiss();
                if (response != null) {
                    if (response.getErrorCode() == 0) {
                        if (response.getData() != null) {
                            // Status "2" sends the next poll as soon as each response arrives, so
                            // polling lasts until another status comes back or a request fails.
                            // "3" and "5" show messages, "6" finishes, and any other value stops
                            // polling without feedback.
                            if (response.getData().getIsInput().equals("2")) {
                                MGetReturnMsg();
                            } else if (response.getData().getIsInput().equals("3")) {
                                ToastUtil.toasts(SxbzxActivity.this, "输入信息错误");
                            } else if (response.getData().getIsInput().equals("5")) {
                                ToastUtil.toasts(SxbzxActivity.this, "查询失败，请重新查询");
                            } else if (response.getData().getIsInput().equals("6")) {
                                // On "6", other receivers are told about the new record through a
                                // "searchrecord" broadcast before this screen closes.
                                Intent intent = new Intent("searchrecord");
                                sendBroadcast(intent);
                                finish();
                            }
                        }
                    } else {
                        ToastUtil.toasts(SxbzxActivity.this, response.getErrorMsg());
                    }

                }
            }
        });
    }
}
