/*
 * Describes one menu tab by its title, tab icon and content fragment. formatTabIcon lets
 * implementers load an icon from a drawable resource looked up by name at runtime instead of by a
 * compiled id.
 */
package com.cylanex.sdk.ui.menu.callback;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.cylanex.sdk.core.util.ResHelper;

/**
 * 菜单的一个标签页：标题、图标及内容
 */
public interface OnMenuFragmentCallback {
    String createTitle();

    Drawable createTabIcon();

    Fragment createFragment();

    default Drawable formatTabIcon(Context context, String name) {
        return context.getDrawable(ResHelper.getDrawableId(context, name));
    }
}
