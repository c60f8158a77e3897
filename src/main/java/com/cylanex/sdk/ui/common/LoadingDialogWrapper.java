package com.cylanex.sdk.ui.common;

import android.app.Activity;

// SKELETON: to be filled
public class LoadingDialogWrapper {
    public static LoadingDialogWrapper create(Activity activity) {
        return new LoadingDialogWrapper();
    }

    public void show() {
    }

    public void dismiss() {
    }
}
