/*
 * Lets the user buy VIP membership through Alipay in three steps that run in order: goToAliPay
 * asks the API for an order, AliPay hands the returned order string to the payment wrapper, and
 * that wrapper's success callback calls MVipApply so the server grants membership. When that last
 * request succeeds, the cached UserInfo gets vip level "2", is saved as JSON under "LastLogin",
 * and the screen closes.
 */
package com.bradevex.credit.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bradevex.base.entity.DataResult;
import com.bradevex.base.http.volley.net.ResponseListener;
import com.bradevex.base.http.volley.net.VolleyUtil;
import com.bradevex.base.utils.ToastUtil;
import com.bradevex.credit.R;
import com.bradevex.credit.alipay.AliPay;
import com.bradevex.credit.common.BaseActivity;
import com.bradevex.credit.entity.LocalData;
import com.bradevex.credit.entity.PayInfo;
import com.bradevex.credit.entity.UserInfo;
import com.bradevex.credit.utils.PreferencesUtils;
import com.bradevex.credit.view.CustomToast;
import com.bradevex.credit.application.BaseConstant;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * 开通VIP
 *
 */
public class VipActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_submit_vip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        initView();
    }

    private void initView() {
        setTitleBack();
        setTitleName("开通会员");
        tv_submit_vip = (TextView) getViewById(R.id.tv_submit_vip);
        tv_submit_vip.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit_vip:
                goToAliPay();
                break;
            default:
                break;
        }
    }

    /**
     * 调起支付宝
     */
    private void goToAliPay() {
        // The order request carries the user's id and verify value plus platform "1", totalAmount
        // "20000" and the subject, all sent as strings.
        Map<String, String> param = VolleyUtil.getRequestMap(this);
        param.put("methodno", "getOrder");
        param.put("userid", LocalData.getInstance().getUserInfo().getId());
        param.put("verify", LocalData.getInstance().getUserInfo().getVerify());
        param.put("platform", "1");
        param.put("totalAmount", "20000");
        param.put("subject", "开通会员");
        Type classtype = new TypeToken<DataResult<PayInfo>>() {
        }.getType();
        getlDialog().show();
        VolleyUtil.postObjectApi(BaseConstant.API_URL, param, classtype,
                new ResponseListener<DataResult<PayInfo>>() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        getlDialog().dismiss();
                        showVolleyError(error);
                    }

                    @Override
                    public void onResponse(DataResult<PayInfo> response) {
                        getlDialog().dismiss();
                        // A null response or an empty data object ends the flow without a message;
                        // the dialog has already been dismissed.
                        if (response != null) {
                            if (response.getErrorCode() == 0) {
                                if (response.getData() != null) {
                                    AliPay(response.getData());
                                }
                            } else {
                                // Error code 1003 shows the server message and then sends the user
                                // to log in again.
                                if (1003 == response.getErrorCode()) {
                                    ToastUtil.toasts(VipActivity.this, response.getErrorMsg());
                                    toLogin();
                                } else {
                                    ToastUtil.toasts(VipActivity.this, response.getErrorMsg());
                                }
                            }
                        }

                    }
                });

    }

    /**
     * 调取支付宝
     *
     * @param payinfo
     */
    private void AliPay(PayInfo payinfo) {
        // Membership is applied only from the success callback, so the server call in MVipApply
        // runs after the payment wrapper reports a completed payment.
        AliPay aliPay = new AliPay(VipActivity.this,
                new AliPay.CallBack() {

                    @Override
                    public void success() {
                        CustomToast.show("支付成功");
                        MVipApply();
                    }

                    @Override
                    public void fail() {

                    }
                });
        // The order string returned by getOrder is passed to pay unchanged; the outcome arrives
        // through the callback above.
        aliPay.pay(payinfo.getInfo());
    }

    /**
     * 开通vip
     */
    private void MVipApply() {
        // Only the user's id and verify value are sent; no payment details go with this request.
        Map<String, String> params = VolleyUtil.getRequestMap(this);
        params.put("methodno", "MVipApply");
        params.put("userid", LocalData.getInstance().getUserInfo().getId());
        params.put("verify", LocalData.getInstance().getUserInfo().getVerify());
        getlDialog().show();
        Type classtype = new TypeToken<DataResult<Object>>() {
        }.getType();
        VolleyUtil.postObjectApi(BaseConstant.API_URL,
                params, classtype, new ResponseListener<DataResult<Object>>() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        getlDialog().dismiss();
                        ToastUtil.toasts(VipActivity.this, error.getMessage());
                    }

                    @Override
                    public void onResponse(DataResult<Object> response) {
                        getlDialog().dismiss();
                        // Error code 1003 below is handled as on the order request: message first,
                        // then the login screen.
                        if (response.getErrorCode() == 0) {
                            UserInfo info = LocalData.getInstance().getUserInfo();
                            // The level is set locally only after the server accepts, then
                            // persisted so the stored login copy matches.
                            info.setVipLevel("2");
                            LocalData.getInstance().setUserInfo(info);
                            PreferencesUtils.setStringPreferences(
                                    "com.bradevex.credit.accountmanager",
                                    "LastLogin",
                                    new Gson().toJson(info));
                            ToastUtil.toasts(VipActivity.this, "开通成功");
                            // The screen closes only on success, so after a failure the user stays
                            // here and can try again.
                            finish();
                        } else {
                            if (1003 == response.getErrorCode()) {
                                ToastUtil.toasts(VipActivity.this, response.getErrorMsg());
                                toLogin();
                            } else {
                                ToastUtil.toasts(VipActivity.this, response.getErrorMsg());
                            }
                        }
                    }
                });
    }
}
