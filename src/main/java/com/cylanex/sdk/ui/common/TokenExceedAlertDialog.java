/*
 * Shows the login-expired alert through MsgAlertDialog. Confirm calls YCSDKApi logout, and cancel
 * only closes the alert.
 */
package com.cylanex.sdk.ui.common;

import android.app.Activity;

import com.cylanex.sdk.open.YCSDKApi;

/**
 * 登录过期提示，确定后退出登录
 */
public class TokenExceedAlertDialog {
    public static void show(Activity activity) {
        // Without an activity there is no FragmentManager to show the alert on, so the method
        // returns quietly.
        if (activity == null) {
            return;
        }
        new MsgAlertDialog.Builder()
                .setTitle("登录已过期")
                .setMessage("登录信息已失效，请重新登录")
                .setOnConfirmListener(v -> YCSDKApi.with().logout())
                .show(activity.getFragmentManager());
    }
}
