/*
 * A ViewPager that advances one page every 3000 ms and shows the current image on a row of dots.
 * The adapter may repeat the images, so a page's dot is its position modulo size. setDataSize must
 * come before setIndicator, which builds size dots. start(true) first jumps to a middle page
 * aligned to size and then posts the timer.
 */
package com.telsalia.fish.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * 自动轮播的ViewPager，带圆点指示
 */
public class SliderViewPager extends ViewPager {

    private int size;
    private LinearLayout dots;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                // After the last page it wraps to page 0. With one page or none nothing moves, but
                // the timer keeps reposting.
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
            }
            // Reposting itself keeps the cycle going until start removes it.
            postDelayed(this, 3000);
        }
    };

    public SliderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }

    /**
     * size：图片数；times：适配器把图片重复的次数
     */
    public void setDataSize(int size, int times) {
        this.size = size;
    }

    public void setIndicator(LinearLayout dots) {
        this.dots = dots;
        dots.removeAllViews();
        // 6 dp diameter, with half that as the margin on each side.
        int d = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < size; i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(Color.WHITE);
            View dot = new View(getContext());
            dot.setBackground(circle);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(d, d);
            params.setMargins(d / 2, 0, d / 2, 0);
            dots.addView(dot, params);
        }
        selectDot(getCurrentItem());
    }

    private void selectDot(int position) {
        if (dots == null || size == 0) return;
        for (int i = 0; i < dots.getChildCount(); i++) {
            // With size 4, page 13 lights dot 1 and dims the others to 0.4.
            dots.getChildAt(i).setAlpha(i == position % size ? 1f : 0.4f);
        }
    }

    /**
     * true 开始自动轮播（从中间开始，可向两边滑），false 停止
     */
    public void start(boolean start) {
        // Clears any pending tick, so repeated start(true) calls do not stack timers.
        removeCallbacks(next);
        if (start) {
            int count = getAdapter() == null ? 0 : getAdapter().getCount();
            if (getCurrentItem() == 0 && size > 0 && count > size) {
                // Jumps only from page 0 when the adapter repeats images. Example: with count 400
                // and size 4, 200 - 200 % 4 = 200, a page showing image 0 with room to swipe both
                // ways.
                setCurrentItem(count / 2 - count / 2 % size, false);
            }
            postDelayed(next, 3000);
        }
    }
}
