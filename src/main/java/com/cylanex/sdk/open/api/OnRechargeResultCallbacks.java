/*
 * Reports a recharge outcome as success or failure, with no further details passed.
 */
package com.cylanex.sdk.open.api;

public interface OnRechargeResultCallbacks {
    void onRechargeSuccess();

    void onRechargeFailure();
}
