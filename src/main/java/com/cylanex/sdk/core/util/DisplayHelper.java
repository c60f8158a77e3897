/*
 * Converts dp to pixels with the given context's density, rounding to nearest. Example: 14 dp at
 * density 2.75 gives 38.5, which rounds to 39. Screen size comes from the system resources'
 * display metrics.
 */
package com.cylanex.sdk.core.util;

import android.content.Context;
import android.content.res.Resources;

public class DisplayHelper {
    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
