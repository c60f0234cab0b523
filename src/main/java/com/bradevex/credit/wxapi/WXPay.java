package com.bradevex.credit.wxapi;

import android.content.Context;

import com.bradevex.credit.application.Constant;
import com.bradevex.credit.entity.WXPayInfo;
import com.bradevex.credit.view.CustomToast;
import com.tencent.mm.pay.WXPayApi;

/**
 * Hands a WeChat Pay request, as the server made it, to the WeChat client.
 */
public class WXPay {

    public static void pay(Context context, WXPayInfo info) {
        if (!WXPayApi.pay(context, Constant.WX_APP_ID, info)) {
            CustomToast.show("支付未完成");
        }
    }
}
