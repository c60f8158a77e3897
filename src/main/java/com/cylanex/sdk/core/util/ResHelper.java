/*
 * Resolves resource ids by name and type through getIdentifier, returning 0 when nothing matches.
 * Each public method is a one-line wrapper that fixes the type.
 */
package com.cylanex.sdk.core.util;

import android.content.Context;

/**
 * 按名称查找资源，SDK以源码或资源合并方式接入时不依赖R类
 */
public class ResHelper {
    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getStyle(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    private static int getIdentifier(Context context, String name, String type) {
        // Searches only the app's own package name, so the SDK's resources must be merged into the
        // app for the lookup to find them.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
