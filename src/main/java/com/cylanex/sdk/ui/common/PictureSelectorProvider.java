package com.cylanex.sdk.ui.common;

import android.app.Activity;
import android.content.Intent;

// SKELETON: to be filled
public class PictureSelectorProvider {
    private static final PictureSelectorProvider instance = new PictureSelectorProvider();

    public static PictureSelectorProvider with() {
        return instance;
    }

    public void setOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
