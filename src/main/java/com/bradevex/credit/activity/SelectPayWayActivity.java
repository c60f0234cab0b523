/*
 * Shows the service fee picked by the "type" extra and lets the user pay it by Alipay, WeChat or
 * points. On start it reads the extras, sets money to "5" or "10" from type, and asks the server
 * for the user's points balance, which it stores in jf. Tapping an option sets payTool and redraws
 * the four check icons. Points can be chosen only when jf covers the fee. Submit sends one request
 * based on payTool: goToAliPay, useCredit or goToWXPay, each carrying the stored user id and
 * verify token. After a successful Alipay payment or points deduction, one branch on type either
 * opens ReportDetailActivity or sends a broadcast, and then the page finishes.
 */
package com.bradevex.credit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.utils.DeviceConfig;
import com.bradevex.base.entity.DataResult;
import com.bradevex.base.http.volley.net.ResponseListener;
import com.bradevex.base.http.volley.net.VolleyUtil;
import com.bradevex.base.utils.CommonUtils;
import com.bradevex.base.utils.ToastUtil;
import com.bradevex.credit.R;
import com.bradevex.credit.alipay.AliPay;
import com.bradevex.credit.common.BaseActivity;
import com.bradevex.credit.entity.CreditNuminfo;
import com.bradevex.credit.entity.LocalData;
import com.bradevex.credit.entity.PayInfo;
import com.bradevex.credit.entity.WXPayInfo;
import com.bradevex.credit.view.CustomToast;
import com.bradevex.credit.wxapi.WXPay;
import com.bradevex.credit.application.BaseConstant;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * ================================================
 * 描    述：选择支付方式
 * ================================================
 */

public class SelectPayWayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * type picks the fee, the tips text, the Alipay order subject and the step taken after
     * payment; state and account are read only for "mr" and are passed on to ReportDetailActivity.
     */
    private String type, state, account;
    private TextView tv_pay_money, select_pay_tips, tv_submit_pay;
    private ImageView iv_card, iv_wechat, iv_alipay, iv_jf;
    /**
     * payTool codes: -1 means nothing chosen, 0 points, 1 Alipay, 2 WeChat, 3 card; the Alipay
     * request also sends it as "platform". jf stays 0 until getUserCreditNum succeeds, so the
     * points option is refused before then for any positive fee.
     */
    private int payTool = -1, jf = 0;
    /**
     * The fee as a decimal string, "5" or "10", set in initView. It is parsed with Integer.valueOf
     * when points are tapped and compared as text in useCredit.
     */
    private String money = "";
    private TextView tv_jf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pay_way);
        // initDta must run before initView, because initView branches on type.
        initDta();
        initView();

    }

    private void initDta() {
        // The "type" extra must be present; every later equals call on type depends on it.
        type = getIntent().getStringExtra("type");
        if (type.equals("mr")) {
            state = getIntent().getStringExtra("state");
            account = getIntent().getStringExtra("account");
        }
    }

    private void initView() {
        setTitleBack();
        setTitleName("支付");
        tv_pay_money = (TextView) getViewById(R.id.tv_pay_money);
        select_pay_tips = (TextView) getViewById(R.id.select_pay_tips);
        iv_card = (ImageView) getViewById(R.id.iv_card);
        iv_wechat = (ImageView) getViewById(R.id.iv_wechat);
        iv_alipay = (ImageView) getViewById(R.id.iv_alipay);
        iv_jf = (ImageView) getViewById(R.id.iv_jf);
        tv_submit_pay = (TextView) getViewById(R.id.tv_submit_pay);
        tv_jf = (TextView) getViewById(R.id.tv_jf);
        iv_jf.setOnClickListener(this);
        iv_card.setOnClickListener(this);
        iv_wechat.setOnClickListener(this);
        iv_alipay.setOnClickListener(this);
        tv_submit_pay.setOnClickListener(this);
        // Fee mapping: "ts", "sqcx" and "yysxy" cost 10; "mr" and every other type, including
        // unlisted ones, cost 5. An unlisted type leaves the tips text unchanged.
        if (type.equals("mr")) {
            money = "5";
            select_pay_tips.setText("秒人需支付5元服务费");
        } else if (type.equals("ts")) {
            money = "10";
            select_pay_tips.setText("投诉需支付10元服务费");
        } else if (type.equals("sqcx")) {
            money = "10";
            select_pay_tips.setText("申请撤诉需支付10元服务费");
        } else if (type.equals("yysxy")) {
            money = "10";
            select_pay_tips.setText("运营商信用报告查询需支付10元服务费");
        } else {
            money = "5";
            if (type.equals("jd")) {
                select_pay_tips.setText("京东查询需支付5元服务费");
            } else if (type.equals("yys")) {
                select_pay_tips.setText("运营商报告查询需支付5元服务费");
            } else if (type.equals("qcbx")) {
                select_pay_tips.setText("汽车保险查询需支付5元服务费");
            } else if (type.equals("sxbzx")) {
                select_pay_tips.setText("失信被执行查询需支付5元服务费");
            } else if (type.equals("xlxj")) {
                select_pay_tips.setText("学历学籍查询需支付5元服务费");
            }
        }
        // For example, type "ts" gives money "10" and shows "￥10".
        tv_pay_money.setText("￥" + money);
        // Called last, after tv_jf is bound, because the response writes the balance into it.
        getUserCreditNum();
    }


    @Override
    public void onClick(View view) {
        // Each payment option tap records its code in payTool and resets the other icons, so one
        // option looks checked at a time.
        switch (view.getId()) {
            case R.id.iv_card:
                payTool = 3;
                iv_card.setImageResource(R.mipmap.checkbox_circle_checked);
                iv_wechat.setImageResource(R.mipmap.checkbox_circle_unchecked);
                iv_alipay.setImageResource(R.mipmap.checkbox_circle_unchecked);
                iv_jf.setImageResource(R.mipmap.checkbox_circle_unchecked);
                break;
            case R.id.iv_wechat:
                payTool = 2;
                iv_card.setImageResource(R.mipmap.checkbox_circle_unchecked);
                iv_wechat.setImageResource(R.mipmap.checkbox_circle_checked);
                iv_alipay.setImageResource(R.mipmap.checkbox_circle_unchecked);
                iv_jf.setImageResource(R.mipmap.checkbox_circle_unchecked);
                break;
            case R.id.iv_jf:
                // Points count only if the balance covers the whole fee. With money "10" and jf 8,
                // the toast appears, and both payTool and the icons keep the previous choice.
                if (jf >= Integer.valueOf(money)) {
                    payTool = 0;
                    iv_card.setImageResource(R.mipmap.checkbox_circle_unchecked);
                    iv_alipay.setImageResource(R.mipmap.checkbox_circle_unchecked);
                    iv_wechat.setImageResource(R.mipmap.checkbox_circle_unchecked);
                    iv_jf.setImageResource(R.mipmap.checkbox_circle_checked);
                } else {
                    ToastUtil.toasts(this, "您的积分不足");
                }
                break;
            case R.id.iv_alipay:
                payTool = 1;
                iv_card.setImageResource(R.mipmap.checkbox_circle_unchecked);
                iv_wechat.setImageResource(R.mipmap.checkbox_circle_unchecked);
                iv_alipay.setImageResource(R.mipmap.checkbox_circle_checked);
                iv_jf.setImageResource(R.mipmap.checkbox_circle_unchecked);
                break;
            case R.id.tv_submit_pay:
                // -1 means no option has been tapped yet, so nothing is sent.
                if (payTool == -1) {
                    ToastUtil.toasts(this, "请选择付款方式");
                    return;
                }
                if (payTool == 1) {
                    goToAliPay();
                } else if (payTool == 0) {
                    useCredit();
                } else if (payTool == 2) {
                    goToWXPay();
                }
                break;
        }
    }

    /**
     * 支付宝支付
     */
    private void goToAliPay() {
        // Builds a "getOrder" request with the user credentials, payTool as platform, the fee as
        // totalAmount and a subject chosen from type. The returned PayInfo is passed to
        // AliPay(PayInfo).
        Map<String, String> param = VolleyUtil.getRequestMap(this);
        param.put("methodno", "getOrder");
        param.put("userid", LocalData.getInstance().getUserInfo().getId());
        param.put("verify", LocalData.getInstance().getUserInfo().getVerify());
        param.put("platform", payTool + "");
        param.put("totalAmount", money);
        // The subjects match the types handled in initView; a type not listed here sends no
        // subject.
        if (type.equals("mr")) {
            param.put("subject", "秒人");
        } else if (type.equals("ts")) {
            param.put("subject", "投诉");
        } else if (type.equals("sqcx")) {
            param.put("subject", "申请撤诉");
        } else if (type.equals("yysxy")) {
            param.put("subject", "运营商信用报告查询");
        } else if (type.equals("jd")) {
            param.put("subject", "京东查询");
        } else if (type.equals("yys")) {
            param.put("subject", "运营商报告查询");
        } else if (type.equals("qcbx")) {
            param.put("subject", "汽车保险查询");
        } else if (type.equals("sxbzx")) {
            param.put("subject", "失信被执行查询");
        } else if (type.equals("xlxj")) {
            param.put("subject", "学历学籍查询");
        }

        Type classtype = new TypeToken<DataResult<PayInfo>>() {
        }.getType();
        // The loading dialog is shown before the call and dismissed first in both callbacks. It
        // therefore closes on success, on a server error code and on a network failure.
        getlDialog().show();
        VolleyUtil.postObjectApi(BaseConstant.API_URL, param, classtype, new ResponseListener<DataResult<PayInfo>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getlDialog().dismiss();
                showVolleyError(error);
            }

            @Override
            public void onResponse(DataResult<PayInfo> response) {
                getlDialog().dismiss();
                if (response != null) {
                    // Error code 0 means success; 1003 shows the server message and then calls
                    // toLogin; any other code only shows the message. A null response is ignored.
                    if (response.getErrorCode() == 0) {
                        if (response.getData() != null) {
                            // payTool is read again when the response arrives. If the user picks
                            // another option while the order request is pending, the Alipay
                            // payment is not started.
                            if (payTool == 1) {
                                AliPay(response.getData());
                            }
                        }
                    } else {
                        if (1003 == response.getErrorCode()) {
                            ToastUtil.toasts(SelectPayWayActivity.this, response.getErrorMsg());
                            toLogin();
                        } else {
                            ToastUtil.toasts(SelectPayWayActivity.this, response.getErrorMsg());
                        }
                    }
                }
            }
        });
    }

    /**
     * Wraps the order's info string in the AliPay helper and starts payment. Only the success
     * callback acts; fail does nothing, so the user stays on this page and can submit again.
     */
    private void AliPay(final PayInfo payinfo) {
        AliPay aliPay = new AliPay(this, new AliPay.CallBack() {
            @Override
            public void success() {
                CustomToast.show("支付成功");
                // Same routing as useCredit's success branch. "mr" opens ReportDetailActivity with
                // type, state and account; "ts" and "sqcx" send broadcasts with those action
                // strings; any other type sends a "bmfw" broadcast carrying the type.
                if (type.equals("mr")) {
                    Intent intent = new Intent();
                    intent.setClass(SelectPayWayActivity.this, ReportDetailActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("state", state);
                    intent.putExtra("account", account);
                    SelectPayWayActivity.this.startActivity(intent);
                } else if (type.equals("ts")) {
                    Intent intent = new Intent("ts");
                    SelectPayWayActivity.this.sendBroadcast(intent);
                } else if (type.equals("sqcx")) {
                    Intent intent = new Intent("sqcx");
                    SelectPayWayActivity.this.sendBroadcast(intent);
                } else {
                    Intent intent = new Intent("bmfw");
                    intent.putExtra("type", type);
                    SelectPayWayActivity.this.sendBroadcast(intent);
                }
                // Runs after every branch, so this page closes once payment succeeds.
                finish();
            }

            @Override
            public void fail() {

            }
        });

        aliPay.pay(payinfo.getInfo());
    }

    /**
     * 微信支付
     */
    private void goToWXPay() {
        // The WeChat client check uses DeviceConfig.context and runs before any request; if WeChat
        // is not installed, only a toast is shown.
        if (!CommonUtils.isWechatInstalled(DeviceConfig.context)) {
            CustomToast.show("未检测到微信客户端，请先安装");
        } else {
            Map<String, String> param = VolleyUtil.getRequestMap(this);
            // This request carries only methodno and the credentials; no fee or subject is added
            // here.
            param.put("methodno", "MGetMyReport");
            param.put("userid", LocalData.getInstance().getUserInfo().getId());
            param.put("verify", LocalData.getInstance().getUserInfo().getVerify());
            Type classtype = new TypeToken<DataResult<WXPayInfo>>() {
            }.getType();
            getlDialog().show();
            VolleyUtil.postObjectApi(BaseConstant.API_URL, param, classtype, new ResponseListener<DataResult<WXPayInfo>>() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    getlDialog().dismiss();
                    showVolleyError(error);
                }

                @Override
                public void onResponse(DataResult<WXPayInfo> response) {
                    getlDialog().dismiss();
                    if (response != null) {
                        if (response.getErrorCode() == 0) {
                            if (response.getData() != null) {
                                // Same payTool check as in the Alipay path. The WXPayInfo from the
                                // response goes to WXPay.pay, and no routing or finish happens in
                                // this method.
                                if (payTool == 2) {
                                    WXPayInfo info = response.getData();
                                    if (info != null) {
                                        WXPay.pay(DeviceConfig.context, info);
                                    }
                                }
                            }
                        } else {
                            if (1003 == response.getErrorCode()) {
                                ToastUtil.toasts(SelectPayWayActivity.this, response.getErrorMsg());
                                toLogin();
                            } else {
                                ToastUtil.toasts(SelectPayWayActivity.this, response.getErrorMsg());
                            }
                        }
                    }
                }

            });
        }
    }

    /**
     * 获取信用数
     */
    private void getUserCreditNum() {
        // Fetches the points balance into jf and shows it in tv_jf. The iv_jf check in onClick
        // relies on this value.
        Map<String, String> params = VolleyUtil.getRequestMap(this);
        params.put("methodno", "getUserCreditNum");
        params.put("userid", LocalData.getInstance().getUserInfo().getId());
        params.put("verify", LocalData.getInstance().getUserInfo().getVerify());
        getlDialog().show();
        Type classtype = new TypeToken<DataResult<CreditNuminfo>>() {
        }.getType();
        VolleyUtil.postObjectApi(BaseConstant.API_URL, params, classtype, new ResponseListener<DataResult<CreditNuminfo>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getlDialog().dismiss();
                // Network failures show the raw VolleyError message here, not showVolleyError as
                // in the payment calls.
                ToastUtil.toasts(SelectPayWayActivity.this, error.getMessage());
            }

            @Override
            public void onResponse(DataResult<CreditNuminfo> response) {
                getlDialog().dismiss();
                if (response.getErrorCode() == 0) {
                    // jf changes only on success; on any error it keeps its value (0 at start), so
                    // points stay refused.
                    jf = response.getData().getCreditNum();
                    tv_jf.setText("（当前积分：" + jf + "）");
                } else {
                    if (1003 == response.getErrorCode()) {
                        ToastUtil.toasts(SelectPayWayActivity.this, response.getErrorMsg());
                        toLogin();
                    } else {
                        ToastUtil.toasts(SelectPayWayActivity.this, response.getErrorMsg());
                    }
                }
            }
        });
    }

    /**
     * 积分抵扣
     */
    private void useCredit() {
        // Asks the server to deduct points for the current fee. The amount itself is not sent,
        // only the state flag below.
        Map<String, String> param = VolleyUtil.getRequestMap(this);
        param.put("methodno", "useCredit");
        param.put("userid", LocalData.getInstance().getUserInfo().getId());
        param.put("verify", LocalData.getInstance().getUserInfo().getVerify());
        // The state flag encodes the fee. For example, "ts" gives money "10", which sends state
        // "1"; "jd" gives money "5", which sends state "0".
        if (money.equals("10")) {
            param.put("state", "1");
        } else {
            param.put("state", "0");
        }
        Type classtype = new TypeToken<DataResult<Object>>() {
        }.getType();
        getlDialog().show();
        VolleyUtil.postObjectApi(BaseConstant.API_URL, param, classtype, new ResponseListener<DataResult<Object>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getlDialog().dismiss();
                showVolleyError(error);
            }

            @Override
            public void onResponse(DataResult<Object> response) {
                getlDialog().dismiss();
                if (response != null) {
                    // On success this uses the same type routing as AliPay's success callback and
                    // then finishes, but shows no success toast first.
                    if (response.getErrorCode() == 0) {
                        if (type.equals("mr")) {
                            Intent intent = new Intent();
                            intent.setClass(SelectPayWayActivity.this, ReportDetailActivity.class);
                            intent.putExtra("type", type);
                            intent.putExtra("state", state);
                            intent.putExtra("account", account);
                            SelectPayWayActivity.this.startActivity(intent);
                        } else if (type.equals("ts")) {
                            Intent intent = new Intent("ts");
                            SelectPayWayActivity.this.sendBroadcast(intent);
                        } else if (type.equals("sqcx")) {
                            Intent intent = new Intent("sqcx");
                            SelectPayWayActivity.this.sendBroadcast(intent);
                        } else {
                            Intent intent = new Intent("bmfw");
                            intent.putExtra("type", type);
                            SelectPayWayActivity.this.sendBroadcast(intent);
                        }
                        finish();
                    } else {
                        if (1003 == response.getErrorCode()) {
                            ToastUtil.toasts(SelectPayWayActivity.this, response.getErrorMsg());
                            toLogin();
                        } else {
                            ToastUtil.toasts(SelectPayWayActivity.this, response.getErrorMsg());
                        }
                    }
                }
            }
        });
    }

}
