/*
 * Stand-in for the Alipay SDK, which no registry serves. Billing is not rebuilt: every order
 * answers unpaid. Only a test may turn the private flag below to paid (by reflection, from the
 * tests' own code); nothing in the app or its start does.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static boolean paid = false;
    private final Activity mActivity;

    public PayTask(Activity activity) {
        mActivity = activity;
    }

    /**
     * Runs the payment of a server-signed order; true only when it was paid. Blocks, so it is
     * called off the main thread.
     */
    public boolean pay(String orderInfo) {
        return paid && orderInfo != null && !orderInfo.isEmpty();
    }
}
