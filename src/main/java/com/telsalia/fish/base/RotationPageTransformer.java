/*
 * Rotates and shrinks ViewPager pages according to their offset from the centre.
 */
package com.telsalia.fish.base;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

// 翻页时页面随位置旋转并缩小
public class RotationPageTransformer implements ViewPager.PageTransformer {

    private final int maxRotation;
    private final float minScale;

    public RotationPageTransformer(int maxRotation, float minScale) {
        this.maxRotation = maxRotation;
        this.minScale = minScale;
    }

    @Override
    public void transformPage(View page, float position) {
        // Clamped to [-1, 1]. With maxRotation 30 and minScale 0.8, a page at 0.5 turns 15° and
        // scales to 0.9, and pages farther out stay at 30° and 0.8.
        float p = Math.max(-1, Math.min(1, position));
        float scale = 1 - (1 - minScale) * Math.abs(p);
        page.setRotation(p * maxRotation);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
