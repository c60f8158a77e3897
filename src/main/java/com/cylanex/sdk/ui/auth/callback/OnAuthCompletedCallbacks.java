/*
 * Internal hook UserApiProvider calls with the Account after secondary login succeeds, before the
 * public callback.
 */
package com.cylanex.sdk.ui.auth.callback;

import com.cylanex.sdk.ui.data.model.Account;

public interface OnAuthCompletedCallbacks {
    void onAuthCompleted(Account account);
}
