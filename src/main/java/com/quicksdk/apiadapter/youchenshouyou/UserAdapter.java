/*
 * Bridges the channel host's login calls to the SDK. login starts the SDK's login flow and
 * forwards its outcome to the host's login notifier, and logoutSuccessed forwards a finished
 * logout to the host's logout notifier. Each forward first checks that a notifier is registered,
 * so with none set the result is dropped. A single shared instance is reached through getInstance.
 */
package com.quicksdk.apiadapter.youchenshouyou;

import android.app.Activity;
import android.util.Log;

import com.cylanex.sdk.open.YCSDKApi;
import com.cylanex.sdk.open.api.OnAuthCallbacks;
import com.cylanex.sdk.open.data.AuthResult;
import com.quicksdk.QuickSDK;

public class UserAdapter {
    private static final UserAdapter instance = new UserAdapter();

    public static UserAdapter getInstance() {
        return instance;
    }

    public void login(Activity activity) {
        Log.d(ActivityAdapter.TAG, "login");
        YCSDKApi.with().login(new OnAuthCallbacks() {
            @Override
            public void onAuthSuccess(AuthResult result) {
                if (QuickSDK.getInstance().getLoginNotifier() != null) {
                    // The SDK's user id, nickname and play token become the host's uid, user name
                    // and token, in that order.
                    QuickSDK.getInstance().getLoginNotifier().onSuccess(result.getUserId(), result.getNickname(),
                            result.getUserPlayToken());
                }
            }

            @Override
            public void onAuthFailure(String msg) {
                if (QuickSDK.getInstance().getLoginNotifier() != null) {
                    // A null failure message becomes an empty string, and the second argument is
                    // always empty.
                    QuickSDK.getInstance().getLoginNotifier().onFailed(msg == null ? "" : msg, "");
                }
            }
        });
    }

    public void logoutSuccessed() {
        Log.d(ActivityAdapter.TAG, "logout successed");
        if (QuickSDK.getInstance().getLogoutNotifier() != null) {
            QuickSDK.getInstance().getLogoutNotifier().onSuccess();
        }
    }
}
