/*
 * A Drawable that fills its bounds with bottomColor and then paints topColor over the region above
 * a line. The line runs from left percent of the height on the left edge to right percent on the
 * right edge. The Builder writes the fields of one instance, and the drawable alpha scales each
 * colour's own alpha.
 */
package com.telsalia.fish.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 斜线分割的双色背景：left/right 为斜线在左右两边的高度占比(0~100)
 */
public class SlantBackground extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int left, right, topColor, bottomColor, alpha = 255;

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        Path path = new Path();
        path.moveTo(b.left, b.top);
        path.lineTo(b.right, b.top);
        // Example: for bounds 200 px high, left 20 and right 80 put the line at y 40 on the left
        // and y 160 on the right. The 100f keeps the division in floating point.
        path.lineTo(b.right, b.top + b.height() * right / 100f);
        path.lineTo(b.left, b.top + b.height() * left / 100f);
        path.close();
        paint.setColor(bottomColor);
        // The colour's alpha is scaled by the drawable alpha: colour alpha 128 at drawable alpha
        // 128 gives 64.
        paint.setAlpha(Color.alpha(bottomColor) * alpha / 255);
        canvas.drawRect(b, paint);
        paint.setColor(topColor);
        paint.setAlpha(Color.alpha(topColor) * alpha / 255);
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        private final SlantBackground bg = new SlantBackground();

        public Builder left(int percent) {
            bg.left = percent;
            return this;
        }

        public Builder right(int percent) {
            bg.right = percent;
            return this;
        }

        public Builder topColor(int color) {
            bg.topColor = color;
            return this;
        }

        public Builder bottomColor(int color) {
            bg.bottomColor = color;
            return this;
        }

        public SlantBackground build() {
            // Always returns the same instance, so later builder calls still change a drawable
            // that was already built.
            return bg;
        }
    }
}
