/*
 * Singleton that forwards real-name results to one callback. setCallbacks replaces any earlier
 * callback, and notifyResult does nothing while none is set.
 */
package com.cylanex.sdk.ui.account;

import com.cylanex.sdk.open.api.OnRealNameAuthCallbacks;
import com.cylanex.sdk.open.data.AuthResult;

/**
 * 分发实名认证结果
 */
public class RealNameAuthDispatcher {
    private static final RealNameAuthDispatcher instance = new RealNameAuthDispatcher();
    private OnRealNameAuthCallbacks callbacks;

    public static RealNameAuthDispatcher with() {
        return instance;
    }

    public void setCallbacks(OnRealNameAuthCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void notifyResult(AuthResult result) {
        if (callbacks != null) {
            callbacks.onResult(result);
        }
    }
}
