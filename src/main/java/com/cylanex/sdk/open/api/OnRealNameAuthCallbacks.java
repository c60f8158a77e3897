/*
 * Receives one AuthResult; RealNameAuthDispatcher forwards each result to the single registered
 * instance.
 */
package com.cylanex.sdk.open.api;

import com.cylanex.sdk.open.data.AuthResult;

public interface OnRealNameAuthCallbacks {
    void onResult(AuthResult result);
}
