/*
 * Image view showing the float-ball drawable. It always measures to a 48dp square and ignores the
 * size its parent or layout params ask for.
 */
package com.cylanex.sdk.ui.common;

import android.content.Context;
import android.widget.ImageView;

import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.util.ResHelper;

/**
 * 悬浮球，固定48dp见方
 */
public class FloatView extends ImageView {
    public FloatView(Context context) {
        super(context);
        setImageResource(ResHelper.getDrawableId(context, "yc_float_ball"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both measure specs are ignored, so wrap_content, match_parent and fixed sizes all give
        // the same 48dp square.
        int size = DisplayHelper.dp2px(getContext(), 48);
        setMeasuredDimension(size, size);
    }
}
