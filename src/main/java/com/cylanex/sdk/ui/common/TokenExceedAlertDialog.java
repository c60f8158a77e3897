package com.cylanex.sdk.ui.common;

import android.app.Activity;

// SKELETON: to be filled
public class TokenExceedAlertDialog {
    public static void show(Activity activity) {
    }
}
