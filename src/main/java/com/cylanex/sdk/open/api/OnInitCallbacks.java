/*
 * Reports SDK initialization as onInitSuccess, or as onInitFailure carrying a message.
 */
package com.cylanex.sdk.open.api;

public interface OnInitCallbacks {
    void onInitSuccess();

    void onInitFailure(String msg);
}
