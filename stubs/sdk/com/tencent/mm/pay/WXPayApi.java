/*
 * Stand-in for the WeChat pay SDK, which no registry serves. Billing is not rebuilt: a payment
 * request is never paid.
 */
package com.tencent.mm.pay;

import android.content.Context;

public class WXPayApi {

    /**
     * Sends a pay request to the WeChat client; true only when it was paid.
     */
    public static boolean pay(Context context, String appId, Object request) {
        return false;
    }
}
