package com.cylanex.sdk.ui.common;

import android.content.Context;
import android.widget.ImageView;

// SKELETON: to be filled
public class FloatView extends ImageView {
    public FloatView(Context context) {
        super(context);
    }
}
