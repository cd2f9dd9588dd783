/*
 * A horizontal tab row of equally wide titles, where the selected one takes the app style colour
 * and has an underline drawn after the children. linePosition is a float page index: scroll sets
 * it from ViewPager scroll callbacks or tab clicks, and dispatchDraw turns it into pixels, so the
 * line slides between tabs during a swipe. With a pager attached, a click goes through the pager
 * and its callbacks update the tabs. Without one, the click updates the tabs directly. The
 * optional listeners get each event after the indicator has updated itself.
 */
package com.telsalia.fish.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.telsalia.fish.R;

import java.util.List;

/**
 * 标签栏：一排标题，选中项变色并带下划线，可与ViewPager联动
 */
public class ViewPagerIndicator extends LinearLayout {

    private final Paint paint = new Paint();
    private final int selectColor;
    private ViewPager viewPager;
    private OnItemClickListener onItemClickListener;
    private OnPageChangeListener onPageChangeListener;
    private float linePosition;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        selectColor = ContextCompat.getColor(context, R.color.appStyleColor);
        paint.setColor(selectColor);
    }

    public void setTitles(List<String> titles) {
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            // A final copy, so each click listener keeps its own index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setTextSize(15);
            tab.setGravity(Gravity.CENTER);
            int padding = dp(10);
            tab.setPadding(0, padding, 0, padding);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        // Routed through the pager, whose onPageSelected and onPageScrolled then
                        // update the colour and the line.
                        viewPager.setCurrentItem(position);
                    } else {
                        scroll(position, 0);
                        setTextColorSelect(position);
                    }
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position);
                    }
                }
            });
            // Width 0 with weight 1 gives every tab an equal share.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Keeps the previous selection across new titles. For example, a linePosition of 1.6
        // rounds to tab 2.
        setTextColorSelect(Math.round(linePosition));
    }

    public void setViewPager(ViewPager pager, int startPage) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scroll(position, positionOffset);
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                setTextColorSelect(position);
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
        // The line and colour are also set directly, so they match startPage even if the pager
        // reports no scroll.
        pager.setCurrentItem(startPage);
        scroll(startPage, 0);
        setTextColorSelect(startPage);
    }

    /**
     * 移动下划线到 position（offset 为向下一项的偏移比例）
     */
    public void scroll(int position, float offset) {
        // Example: position 1 with offset 0.25 puts the line a quarter of the way from tab 1 to
        // tab 2.
        linePosition = position + offset;
        invalidate();
    }

    /**
     * Every child is cast to TextView, as setTitles creates them. A position out of range leaves
     * all tabs grey.
     */
    public void setTextColorSelect(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? selectColor : 0xff666666);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // No tabs means no line, and it also avoids dividing by zero.
        if (getChildCount() == 0) return;
        // Example: at 900 px with 3 tabs, each tab is 300 px. linePosition 1 gives left = 300 +
        // 100 = 400, so the line spans 400 to 500 px, the middle third of tab 1, and is 3 dp tall
        // at the bottom.
        float width = (float) getWidth() / getChildCount();
        float left = width * linePosition + width / 3;
        canvas.drawRect(left, getHeight() - dp(3), left + width / 3, getHeight(), paint);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
