/*
 * Holds one process-wide recharge-result listener and turns a numeric payment result into a
 * success or failure call on it. setCallback replaces any earlier listener. If no listener is set,
 * notifyResult drops the result.
 */
package com.cylanex.sdk.ui.pay;

import com.cylanex.sdk.open.api.OnRechargeResultCallbacks;

/**
 * 分发充值结果
 */
public class PayDispatcher {
    public static final String PAYMENT_METHOD_ALIPAY = "alipay";
    public static final String PAYMENT_METHOD_WECHAT = "wxpay";
    private static final PayDispatcher instance = new PayDispatcher();
    private OnRechargeResultCallbacks callback;

    public static PayDispatcher with() {
        return instance;
    }

    public void setCallback(OnRechargeResultCallbacks callback) {
        this.callback = callback;
    }

    /**
     * @param result 1-支付成功，其他-支付失败
     */
    public void notifyResult(int result) {
        if (callback == null) {
            return;
        }
        if (result == 1) {
            callback.onRechargeSuccess();
        } else {
            callback.onRechargeFailure();
        }
    }
}
