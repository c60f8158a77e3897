/*
 * Run by UserApiDispatcher when the account page's switch button is pressed, after logout is
 * requested.
 */
package com.cylanex.sdk.open.api;

public interface OnSecondAccountSwitchCallbacks {
    void onSwitch();
}
