/*
 * No-argument callback that UserApiDispatcher.notifyOnLogoutCallbacks invokes on each registered
 * listener.
 */
package com.cylanex.sdk.open.api;

public interface OnLogoutCallbacks {
    void onLogout();
}
