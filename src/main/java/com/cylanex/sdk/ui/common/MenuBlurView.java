/*
 * Draws a blurred copy of another view placed behind it. Each draw renders that view into a bitmap
 * one eighth the size, then stretches it back with bitmap filtering, and the smoothing gives the
 * blur. setBackgroundView must be called before anything is drawn. A pre-draw hook then redraws
 * this view whenever the background view is dirty.
 */
package com.cylanex.sdk.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 绘制背景View的模糊副本：先画进缩小的Bitmap，再过滤放大画回
 */
public class MenuBlurView extends View {
    /**
     * Downscale factor, e.g. a 800x480 view renders into a 100x60 bitmap.
     */
    private static final int SCALE = 8;
    /**
     * Bitmap filtering smooths the stretched pixels; without it the upscale would look blocky
     * instead of blurred.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect dst = new Rect();
    private View backgroundView;
    private Bitmap bitmap;

    public MenuBlurView(Context context) {
        this(context, null);
    }

    public MenuBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackgroundView(final View view) {
        backgroundView = view;
        // 背景View有变化时跟着重绘
        view.getViewTreeObserver().addOnPreDrawListener(() -> {
            if (view.isDirty()) {
                invalidate();
            }
            // Returning true lets the frame go on drawing; the hook only requests a redraw of this
            // view.
            return true;
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before layout gives a size or while no background view is set.
        if (backgroundView == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Math.max keeps the bitmap at least 1 pixel, e.g. a 5px-wide view gives 5 / 8 = 0, raised
        // to 1, since a zero-size bitmap cannot be created.
        int width = Math.max(1, getWidth() / SCALE);
        int height = Math.max(1, getHeight() / SCALE);
        // The bitmap is reused between frames and reallocated only when this view's size changes.
        if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        // Clears the last frame so transparent areas of the background do not keep old pixels.
        bitmap.eraseColor(Color.TRANSPARENT);
        Canvas small = new Canvas(bitmap);
        // Maps full-size coordinates into the small bitmap, e.g. 100 / 800 = 0.125 on each axis.
        small.scale((float) width / getWidth(), (float) height / getHeight());
        // Offsets by the difference in left and top positions, so the part of the background under
        // this view lines up. Both views are expected to share the same parent coordinates.
        small.translate(backgroundView.getLeft() - getLeft(), backgroundView.getTop() - getTop());
        backgroundView.draw(small);
        dst.set(0, 0, getWidth(), getHeight());
        // A null source rectangle takes the whole small bitmap and stretches it over this view's
        // full size.
        canvas.drawBitmap(bitmap, null, dst, paint);
    }
}
