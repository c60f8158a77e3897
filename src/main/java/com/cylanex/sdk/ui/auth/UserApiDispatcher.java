/*
 * Singleton fan-out for three events: logout, second-account switch and exit game. Each event has
 * its own CopyOnWriteArrayList of listeners. Registering ignores null and listeners already
 * present, and notifying walks a snapshot in registration order. A listener may therefore register
 * another one during a notify without a ConcurrentModificationException. The class also holds the
 * flag that tells the account page whether to log in again after a switch.
 */
package com.cylanex.sdk.ui.auth;

import com.cylanex.sdk.open.api.OnExitGameCallbacks;
import com.cylanex.sdk.open.api.OnLogoutCallbacks;
import com.cylanex.sdk.open.api.OnSecondAccountSwitchCallbacks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 分发注销、切换小号、退出游戏回调
 */
public class UserApiDispatcher {
    private static final UserApiDispatcher instance = new UserApiDispatcher();
    private final List<OnLogoutCallbacks> logoutCallbacks = new CopyOnWriteArrayList<>();
    private final List<OnSecondAccountSwitchCallbacks> secondAccountSwitchCallbacks = new CopyOnWriteArrayList<>();
    private final List<OnExitGameCallbacks> exitGameCallbacks = new CopyOnWriteArrayList<>();
    /**
     * False until setAfterSwitchAccountAutoLogin is called; AccountFragment reads it after the
     * switch listeners have run.
     */
    private boolean afterSwitchAccountAutoLogin;

    public static UserApiDispatcher with() {
        return instance;
    }

    public void addLogoutCallback(OnLogoutCallbacks callbacks) {
        // contains compares with equals, so registering the same listener twice still notifies it
        // once per event.
        if (callbacks != null && !logoutCallbacks.contains(callbacks)) {
            logoutCallbacks.add(callbacks);
        }
    }

    public void notifyOnLogoutCallbacks() {
        // Runs listeners one by one on the calling thread; a listener that throws stops the rest
        // from being called.
        for (OnLogoutCallbacks callbacks : logoutCallbacks) {
            callbacks.onLogout();
        }
    }

    public void addSecondAccountSwitchCallbacks(OnSecondAccountSwitchCallbacks callbacks) {
        if (callbacks != null && !secondAccountSwitchCallbacks.contains(callbacks)) {
            secondAccountSwitchCallbacks.add(callbacks);
        }
    }

    public void notifyOnSecondAccountSwitchCallbacks() {
        // Same snapshot iteration as logout; with no listeners registered, this does nothing.
        for (OnSecondAccountSwitchCallbacks callbacks : secondAccountSwitchCallbacks) {
            callbacks.onSwitch();
        }
    }

    public void addOnExitGameCallback(OnExitGameCallbacks callbacks) {
        if (callbacks != null && !exitGameCallbacks.contains(callbacks)) {
            exitGameCallbacks.add(callbacks);
        }
    }

    public void notifyOnExitGameCallbacks() {
        for (OnExitGameCallbacks callbacks : exitGameCallbacks) {
            callbacks.onCallback();
        }
    }

    public void setAfterSwitchAccountAutoLogin(boolean autoLogin) {
        this.afterSwitchAccountAutoLogin = autoLogin;
    }

    public boolean isAfterSwitchAccountAutoLogin() {
        return afterSwitchAccountAutoLogin;
    }
}
