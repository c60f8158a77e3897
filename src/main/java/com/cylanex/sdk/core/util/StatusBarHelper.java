/*
 * Makes the window paint the status bar itself in the given colour; the translucent flag is
 * cleared first, since the colour is not applied while it is set.
 */
package com.cylanex.sdk.core.util;

import android.view.Window;
import android.view.WindowManager;

public class StatusBarHelper {
    /**
     * 由窗口绘制状态栏背景，并设为指定颜色
     */
    public static void translucent(Window window, int color) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
