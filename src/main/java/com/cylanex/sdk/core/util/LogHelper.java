/*
 * Logs under one fixed tag: debug messages only when YCSDKApi.isDebug() is true, errors always.
 * String.valueOf lets a null message print as "null".
 */
package com.cylanex.sdk.core.util;

import android.util.Log;

import com.cylanex.sdk.open.YCSDKApi;

public class LogHelper {
    private static final String TAG = "CylaNexSDK";

    /**
     * 仅在调试模式下输出
     */
    public static void d(String msg) {
        if (YCSDKApi.isDebug()) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
