/*
 * Runs the Alipay SDK's PayTask on a new thread because its pay call blocks. The boolean result is
 * then posted to the main looper, so CallBack.success or CallBack.fail runs on the UI thread.
 */
package com.bradevex.credit.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

/**
 * Pays a server-signed order with Alipay, off the main thread; the answer comes back on it.
 */
public class AliPay {
    private final Activity mActivity;
    private final CallBack mCallBack;

    public interface CallBack {
        void success();

        void fail();
    }

    public AliPay(Activity activity, CallBack callBack) {
        mActivity = activity;
        mCallBack = callBack;
    }

    public void pay(final String orderInfo) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean paid = new PayTask(mActivity).pay(orderInfo);
                // The handler is bound to the main looper before the thread starts, so the
                // callback reaches the UI thread whichever thread called pay.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (paid) {
                            mCallBack.success();
                        } else {
                            mCallBack.fail();
                        }
                    }
                });
            }
        }).start();
    }
}
