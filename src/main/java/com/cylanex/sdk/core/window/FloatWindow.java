/*
 * Floating button built through Builder and attached by create() to the activity's content layout,
 * hidden and at idle alpha. Its own touch listener handles all input: a press raises the alpha,
 * and motion beyond the system touch slop becomes a drag that moves the view by translation. On
 * release the view either snaps to the nearer side or, if it was never dragged, acts as a click
 * through performClick. The position lives only in the translation, so layout gravity sets the
 * resting spot and the drag offsets from it.
 */
package com.cylanex.sdk.core.window;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Activity内的悬浮窗：内容View浮于游戏界面之上，可拖动，松手后按模式贴边
 */
public class FloatWindow implements IFloatWindowProvider, View.OnTouchListener {
    /**
     * 松手后贴靠较近的左边或右边
     */
    public static final int SIDE_NEAREST = 3;

    private final Context context;
    private final View contentView;
    private final int sidePattern;
    private final int gravity;
    private final float activeAlpha;
    private final float idleAlpha;
    /**
     * Raw coordinates and the translation captured at ACTION_DOWN. Raw values are used because
     * event.getX is relative to the view, which moves under the finger, and each move is applied
     * as an offset from these.
     */
    private float downRawX, downRawY, downTranslationX, downTranslationY;
    /**
     * Set once the slop is passed and kept for the rest of the gesture, so small movements
     * afterwards still track the finger.
     */
    private boolean isDragging;

    private FloatWindow(Builder builder) {
        this.context = builder.context;
        this.contentView = builder.contentView;
        this.sidePattern = builder.sidePattern;
        this.gravity = builder.gravity;
        this.activeAlpha = builder.activeAlpha;
        this.idleAlpha = builder.idleAlpha;
    }

    @Override
    public IFloatWindowProvider create() {
        // The context must be an Activity and setContentView must have been called. Call create()
        // only once, since adding a view that already has a parent throws.
        ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        contentView.setVisibility(View.GONE);
        contentView.setAlpha(idleAlpha);
        // This listener consumes every touch, so click listeners on the content view fire only
        // through performClick after a tap.
        contentView.setOnTouchListener(this);
        content.addView(contentView, params);
        return this;
    }

    @Override
    public void setVisible(boolean isVisible) {
        contentView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (isVisible) {
            // bringToFront keeps it above views added to the content layout after create().
            contentView.bringToFront();
        }
    }

    @Override
    public boolean isShowing() {
        // False while hidden and also after the view has been removed from its parent.
        return contentView.getVisibility() == View.VISIBLE && contentView.getParent() != null;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downTranslationX = view.getTranslationX();
                downTranslationY = view.getTranslationY();
                isDragging = false;
                view.setAlpha(activeAlpha);
                // Returning true for DOWN is what delivers the MOVE and UP events that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // Example: with a slop of 24 px, a move of (10, 20) is about 22.4 px and is still
                // a tap; (20, 20) is about 28.3 px and starts the drag.
                int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
                if (isDragging || Math.hypot(dx, dy) > touchSlop) {
                    isDragging = true;
                    view.setTranslationX(downTranslationX + dx);
                    view.setTranslationY(downTranslationY + dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    snapToSide(view);
                } else {
                    view.performClick();
                }
                view.setAlpha(idleAlpha);
                return true;
            // Cancel restores the alpha but neither snaps nor clicks, so the view stays where it
            // was dragged.
            case MotionEvent.ACTION_CANCEL:
                view.setAlpha(idleAlpha);
                return true;
            default:
                return false;
        }
    }

    private void snapToSide(View view) {
        View parent = (View) view.getParent();
        // Any other side pattern, including the builder default 0, leaves the view where it was
        // released; only the horizontal position ever snaps.
        if (sidePattern != SIDE_NEAREST || parent == null) {
            return;
        }
        // left is the visual left edge in the parent, and the target is 0 or the parent width
        // minus the view width. Example: parent 1080 wide, view 120 wide at layout left 0 with
        // translation 700. The centre is 760, which is past 540, so the target is 960 and the new
        // translation is 700 + 960 - 700 = 960.
        float left = view.getLeft() + view.getTranslationX();
        float center = left + view.getWidth() / 2f;
        float target = center < parent.getWidth() / 2f ? 0 : parent.getWidth() - view.getWidth();
        view.setTranslationX(view.getTranslationX() + target - left);
    }

    public static class Builder {
        private final Context context;
        private View contentView;
        private int sidePattern;
        /**
         * The default resting spot is the top start corner, and both alphas default to fully
         * opaque.
         */
        private int gravity = Gravity.START | Gravity.TOP;
        private float activeAlpha = 1f;
        private float idleAlpha = 1f;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setSidePattern(int sidePattern) {
            this.sidePattern = sidePattern;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setAlpha(float activeAlpha, float idleAlpha) {
            this.activeAlpha = activeAlpha;
            this.idleAlpha = idleAlpha;
            return this;
        }

        /**
         * No checks here; a missing content view or a non-Activity context surfaces only in
         * create().
         */
        public IFloatWindowProvider build() {
            return new FloatWindow(this);
        }
    }
}
