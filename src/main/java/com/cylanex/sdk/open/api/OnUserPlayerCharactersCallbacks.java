/*
 * Role upload result: onSuccess, or onFailure with the server message or the error text.
 */
package com.cylanex.sdk.open.api;

public interface OnUserPlayerCharactersCallbacks {
    void onSuccess();

    void onFailure(String msg);
}
