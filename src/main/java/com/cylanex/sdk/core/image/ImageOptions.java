/*
 * Immutable options passed to ImageManagerImpl.bind; a placeholder id of 0 tells bind to leave the
 * view's image unchanged.
 */
package com.cylanex.sdk.core.image;

/**
 * 图片加载参数：加载前及加载失败时显示的占位图
 */
public class ImageOptions {
    private final int placeholderResId;

    public ImageOptions(int placeholderResId) {
        this.placeholderResId = placeholderResId;
    }

    public int getPlaceholderResId() {
        return placeholderResId;
    }
}
