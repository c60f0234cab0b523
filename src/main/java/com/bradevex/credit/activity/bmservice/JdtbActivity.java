package com.bradevex.credit.activity.bmservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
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

public class JdtbActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_account_jdtb, et_password_jdtb;
    private TextView tv_commit_jdtb;
    private PopupWindow popupWindo;
    private String type;//jd京东，否则淘宝
    private String id = "";
    private String token = "";
    private String code = "";
    private boolean ispay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jdtb);
        type = getIntent().getStringExtra("type");
        setBoardCast();
        initView();
    }

    private void setBoardCast() {
        IntentFilter f = new IntentFilter();
        f.addAction("bmfw");
        registerReceiver(mListenerID, f);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mListenerID);
    }

    BroadcastReceiver mListenerID = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent data) {
            String type = data.getStringExtra("type");
            if (type.equals("jd")) {
                ispay = true;
                MGetJdInfo();
            }
        }

    };

    private void initView() {
        setTitleBack();
        if (type.equals("jd")) {
            setTitleName("京东查询");
        } else {
            setTitleName("淘宝查询");
        }
        et_account_jdtb = (EditText) getViewById(R.id.et_account_jdtb);
        et_password_jdtb = (EditText) getViewById(R.id.et_password_jdtb);
        tv_commit_jdtb = (TextView) findViewById(R.id.tv_commit_jdtb);
        tv_commit_jdtb.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit_jdtb:
                gotodata();
                break;

            default:
                break;
        }
    }

    private void gotodata() {
        String username = et_account_jdtb.getText().toString().trim();
        String password = et_password_jdtb.getText().toString().trim();

        if (TextUtils.isEmpty(username)) {
            ToastUtil.toasts(this, "请输入账号");
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.toasts(this, "请输入密码");
        } else {
            Intent intent = new Intent();
            if (!LocalData.getInstance().getUserInfo().getVipLevel().equals("2") && !ispay) {
                intent.setClass(this, SelectPayWayActivity.class);
                intent.putExtra("type", "jd");
                startActivity(intent);
            } else {
                MGetJdInfo();
            }
        }
    }

    public void showPopupWindow() {
        if (popupWindo != null) {
            popupWindo = null;
        }
        // 加载布局
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_code, null);
        Button btn_cancel = (Button) contentView.findViewById(R.id.btn_cancel);
        Button btn_ok = (Button) contentView.findViewById(R.id.btn_ok);
        final EditText et_code_jdtb = (EditText) contentView.findViewById(R.id.et_code_jdtb);
        btn_cancel.setOnClickListener(new CancelListener());
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                code = et_code_jdtb.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.toasts(JdtbActivity.this, "请输入验证码");
                } else {
                    MInputSms();
                }
            }
        });

        Display display = getWindowManager().getDefaultDisplay();
        popupWindo = new PopupWindow(contentView, display.getWidth(), display.getHeight(), true);
        popupWindo.setOutsideTouchable(true);
        popupWindo.setFocusable(true);
        // 弹窗覆盖状态栏
        fitPopupWindowOverStatusBar(popupWindo);
        popupWindo.setBackgroundDrawable(new ColorDrawable());
        popupWindo.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }

    class CancelListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // 隐藏窗口
            popupWindo.dismiss();
        }
    }

    /**    * 京东信息抓取
     **/
    private void MGetJdInfo() {
        String username = et_account_jdtb.getText().toString().trim();
        String password = et_password_jdtb.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            ToastUtil.toasts(this, "请输入账号");
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.toasts(this, "请输入密码");
        } else {
            Map<String, String> params = VolleyUtil.getRequestMap(this);
            params.put("methodno", "MGetJdInfo");
            params.put("userid", LocalData.getInstance().getUserInfo().getId());
            params.put("verify", LocalData.getInstance().getUserInfo().getVerify());
            params.put("username", username);
            params.put("password", password);

            Type classtype = new TypeToken<DataResult<ServiceInfo>>() {
            }.getType();

            getlDialog().show();
            VolleyUtil.postObjectApi(BaseConstant.API_URL, params,
                    classtype, new ResponseListener<DataResult<ServiceInfo>>() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            getlDialog().dismiss();
                            showVolleyError(error);
                        }

                        @Override
                        public void onResponse(DataResult<ServiceInfo> datas) {
                            getlDialog().dismiss();
                            if (datas != null) {
                                if (datas.getErrorCode() == 0) {
                                    if (datas.getData() != null) {
                                        if (datas.getData().getState().equals("0")) {

                                            id = datas.getData().getId();
                                            token = datas.getData().getToken();
                                            MGetReturnMsg();
                                        } else {

                                            ToastUtil.toasts(JdtbActivity.this, "帐号或密码错误");

                                        }
                                    }
                                } else {
                                    ToastUtil.toasts(JdtbActivity.this, datas.getErrorMsg());
                                }
                            }


                        }
                    });

        }
    }


    /**    * 获取返回信息接口
     **/
    private void MGetReturnMsg() {
        Map<String, String> params = VolleyUtil.getRequestMap(this);
        params.put("methodno", "MGetReturnMsg");
        params.put("userid", LocalData.getInstance().getUserInfo().getId());
        params.put("verify", LocalData.getInstance().getUserInfo().getVerify());
        params.put("id", id);
        Type classtype = new TypeToken<DataResult<ServiceInfo>>() {
        }.getType();
        getlDialog().show();
        VolleyUtil.postObjectApi(BaseConstant.API_URL, params,
                classtype, new ResponseListener<DataResult<ServiceInfo>>() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        getlDialog().dismiss();
                        showVolleyError(error);
                    }

                    @Override
                    public void onResponse(DataResult<ServiceInfo> datas) {
                        getlDialog().dismiss();
                        if (datas != null) {
                            if (datas.getErrorCode() == 0) {
                                if (datas.getData() != null) {
                                    if (datas.getData().getIsInput().equals("1")) {
                                        //弹出验证码输入框
                                        showPopupWindow();
                                    } else if (datas.getData().getIsInput().equals("2")) {
                                        MGetReturnMsg();
                                    } else if (datas.getData().getIsInput().equals("3")) {
                                        //密码错误
                                        ToastUtil.toasts(JdtbActivity.this, "帐号或密码错误");
                                    } else if (datas.getData().getIsInput().equals("5")) {
                                        //查询失败，请重新查询
                                        ToastUtil.toasts(JdtbActivity.this, "查询失败，请重新查询");
                                    } else {
                                        Intent intent = new Intent("searchrecord");
                                        sendBroadcast(intent);
                                        finish();
                                    }
                                }
                            } else {
                                ToastUtil.toasts(JdtbActivity.this, datas.getErrorMsg());
                            }
                        }
                    }
                });
    }


    /**    * 输入验证码返回查询结果接口
     **/
    private void MInputSms() {
        Map<String, String> params = VolleyUtil.getRequestMap(this);
        params.put("methodno", "MInputSms");
        params.put("userid", LocalData.getInstance().getUserInfo().getId());
        params.put("verify", LocalData.getInstance().getUserInfo().getVerify());
        params.put("id", id);
        params.put("sms", code);
        params.put("token", token);
        Type classtype = new TypeToken<DataResult<ServiceInfo>>() {
        }.getType();
        getlDialog().show();
        VolleyUtil.postObjectApi(BaseConstant.API_URL, params,
                classtype, new ResponseListener<DataResult<ServiceInfo>>() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        getlDialog().dismiss();
                        showVolleyError(error);
                    }

                    @Override
                    public void onResponse(DataResult<ServiceInfo> datas) {
                        getlDialog().dismiss();
                        if (datas != null) {
                            if (datas.getErrorCode() == 0) {
                                if (datas.getData() != null) {
                                    if (datas.getData().getCode().equals("0")) {
                                        /*查询成功*/
                                        Intent intent = new Intent("searchrecord");
                                        sendBroadcast(intent);
                                        finish();
                                    } else {
                                        ToastUtil.toasts(JdtbActivity.this, datas.getData().getMsg());
                                    }
                                }
                            } else {
                                ToastUtil.toasts(JdtbActivity.this, datas.getErrorMsg());
                            }
                        }


                    }
                });


    }
}
