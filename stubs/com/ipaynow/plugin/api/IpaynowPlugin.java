/*
 * Stand-in for the ipaynow payment plugin (a billing service, not rebuilt here). It takes the
 * order the account server made and answers unpaid; only a test's own call to answerPaid makes
 * it answer paid.
 */
package com.ipaynow.plugin.api;

import android.content.Context;
import android.util.Log;

public class IpaynowPlugin {
    public interface PayResultListener {
        void onPayResult(boolean paid, String msg);
    }

    private static final IpaynowPlugin s_instance = new IpaynowPlugin();
    private boolean paid = false;

    public static IpaynowPlugin getInstance() {
        return s_instance;
    }

    public IpaynowPlugin init(Context context) {
        Log.i("IpaynowPlugin", "init");
        return this;
    }

    public IpaynowPlugin unCkeckEnvironment() {
        Log.i("IpaynowPlugin", "environment check off");
        return this;
    }

    /**
     * For tests only.
     */
    public void answerPaid(boolean paid) {
        this.paid = paid;
    }

    public void pay(String payData, PayResultListener listener) {
        Log.i("IpaynowPlugin", "pay " + payData);
        if (payData == null || payData.isEmpty()) {
            listener.onPayResult(false, "订单数据为空");
        } else {
            listener.onPayResult(paid, paid ? "支付成功" : "未付款");
        }
    }
}
