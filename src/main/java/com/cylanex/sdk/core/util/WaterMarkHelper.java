/*
 * Sets a view's background to a drawable that tiles one text string in white at about 10% alpha.
 * The text is rotated 30 degrees counterclockwise about the view's centre. The text size is 14 dp
 * for the view's context, and a null text is drawn as empty.
 */
package com.cylanex.sdk.core.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 以倾斜的淡色文字平铺作为View的背景水印
 */
public class WaterMarkHelper {
    public static void setWaterMarkBackground(View view, String text) {
        view.setBackground(new WaterMarkDrawable(text == null ? "" : text,
                DisplayHelper.dp2px(view.getContext(), 14)));
    }

    private static class WaterMarkDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final String text;

        WaterMarkDrawable(String text, int textSize) {
            this.text = text;
            paint.setColor(Color.parseColor("#1AFFFFFF"));
            paint.setTextSize(textSize);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            // The horizontal step is the text width plus four text sizes of gap, and the vertical
            // step is six text sizes. Example: at a 42 px text size, lines are 252 px apart.
            float textWidth = paint.measureText(text) + paint.getTextSize() * 4;
            float lineHeight = paint.getTextSize() * 6;
            // Covering the centre plus or minus the diagonal in both directions keeps the rotated
            // grid filling every corner of the bounds.
            int diagonal = (int) Math.hypot(bounds.width(), bounds.height());
            // save and restore keep the rotation from affecting anything drawn on the canvas
            // afterwards.
            canvas.save();
            canvas.rotate(-30, bounds.centerX(), bounds.centerY());
            for (float y = bounds.centerY() - diagonal; y < bounds.centerY() + diagonal; y += lineHeight) {
                for (float x = bounds.centerX() - diagonal; x < bounds.centerX() + diagonal; x += textWidth) {
                    canvas.drawText(text, x, y, paint);
                }
            }
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
            // Replaces the paint's alpha, including the 10% set in the constructor.
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent because only the text pixels are painted, so whatever is behind the view
            // shows through.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
