/*
 * Wraps a ProgressDialog that the user cannot cancel. dismiss checks isShowing first, so every
 * request path may call it without tracking whether it was shown.
 */
package com.cylanex.sdk.ui.common;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 请求时的加载提示，不可取消
 */
public class LoadingDialogWrapper {
    private final ProgressDialog dialog;

    private LoadingDialogWrapper(Activity activity) {
        dialog = new ProgressDialog(activity);
        dialog.setMessage("加载中...");
        // Back-press cannot close it; only code calling dismiss can.
        dialog.setCancelable(false);
    }

    public static LoadingDialogWrapper create(Activity activity) {
        return new LoadingDialogWrapper(activity);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
