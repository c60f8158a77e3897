package com.cylanex.sdk.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// SKELETON: to be filled
public class MenuBlurView extends View {
    public MenuBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackgroundView(View view) {
    }
}
