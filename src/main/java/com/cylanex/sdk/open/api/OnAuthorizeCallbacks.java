/*
 * Answers a consent prompt; UserApiProvider goes on to the login dialog only after onGranted.
 */
package com.cylanex.sdk.open.api;

public interface OnAuthorizeCallbacks {
    void onGranted();

    void onDenied();
}
