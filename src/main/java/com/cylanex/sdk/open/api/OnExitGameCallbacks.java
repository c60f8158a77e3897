/*
 * Single no-argument callback run for each listener when UserApiDispatcher notifies exit-game
 * listeners.
 */
package com.cylanex.sdk.open.api;

public interface OnExitGameCallbacks {
    void onCallback();
}
