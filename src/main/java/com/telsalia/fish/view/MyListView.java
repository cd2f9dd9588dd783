/*
 * Adds pull-to-refresh and load-at-bottom to a ListView through a built-in header and footer, each
 * holding a hidden grey TextView. A downward drag from the top grows the header, and releasing
 * past refreshHeight calls setRefreshing. Coming to rest on the last row calls setLoading. The
 * refreshing and loading flags block each other and any repeat until the caller ends them with
 * setRefreshComplete or setLoadComplete. The header is a list item, so adapter positions start at
 * 1.
 */
package com.telsalia.fish.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、滑到底部加载更多的ListView（自带一个刷新头部，点击位置需减1）
 */
public class MyListView extends ListView {

    private final FrameLayout header;
    private final FrameLayout footer;
    private final TextView headerText;
    private final TextView footerText;
    private final int refreshHeight;
    private OnRefreshListener onRefreshListener;
    private boolean refreshing, loading;
    private float downY;
    private int pullHeight;

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 50 dp in pixels. It is both the release threshold for a pull and the height of the
        // refreshing header and the footer text.
        refreshHeight = (int) (50 * getResources().getDisplayMetrics().density);
        headerText = newText();
        header = new FrameLayout(context);
        header.addView(headerText);
        // Not selectable, so taps on it fire no item click, but it still counts in getCount and in
        // item positions.
        addHeaderView(header, null, false);
        footerText = newText();
        footerText.setText("正在加载...");
        footerText.setHeight(refreshHeight);
        footer = new FrameLayout(context);
        footer.addView(footerText);
        addFooterView(footer, null, false);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                // The footer is always the last item, so this holds only when the list rests with
                // the footer in view. With an empty adapter, header and footer alone meet it.
                if (state == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
                        && onRefreshListener != null && !loading && !refreshing) {
                    loading = true;
                    footerText.setVisibility(VISIBLE);
                    onRefreshListener.setLoading();
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
    }

    private TextView newText() {
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        text.setTextColor(0xff999999);
        text.setVisibility(GONE);
        return text;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // True only when the header row is the first child and has not scrolled above the top
        // padding. With no children it counts as not at top.
        boolean atTop = getFirstVisiblePosition() == 0 && getChildCount() > 0
                && getChildAt(0).getTop() >= getPaddingTop();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pullHeight = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (refreshing || onRefreshListener == null) break;
                if (!atTop) {
                    // While not at top, the start point follows the finger, so a pull measured
                    // after reaching the top starts from zero.
                    downY = event.getY();
                    break;
                }
                // Half the finger distance gives resistance. At density 2, refreshHeight is 100
                // px: a 200 px drag shows 松开刷新, and a 150 px drag (75) still shows 下拉刷新.
                pullHeight = (int) (event.getY() - downY) / 2;
                if (pullHeight > 0) {
                    headerText.setText(pullHeight >= refreshHeight ? "松开刷新" : "下拉刷新");
                    headerText.setHeight(pullHeight);
                    headerText.setVisibility(VISIBLE);
                    // Consuming the move stops ListView from scrolling while the header grows.
                    return true;
                }
                headerText.setVisibility(GONE);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (refreshing || pullHeight <= 0) break;
                if (pullHeight >= refreshHeight) {
                    refreshing = true;
                    headerText.setText("正在刷新...");
                    headerText.setHeight(refreshHeight);
                    // The header stays at refreshHeight until setRefreshComplete. The listener is
                    // non-null here, because without one pullHeight never rises above 0.
                    onRefreshListener.setRefreshing();
                } else {
                    headerText.setVisibility(GONE);
                }
                pullHeight = 0;
                // 下拉手势已处理，让列表取消本次点按
                event.setAction(MotionEvent.ACTION_CANCEL);
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setRefreshComplete() {
        refreshing = false;
        // Pulls work again once refreshing is false.
        headerText.setVisibility(GONE);
    }

    public void setLoadComplete() {
        loading = false;
        footerText.setVisibility(GONE);
    }

    public void setHeaderColor(String color) {
        header.setBackgroundColor(Color.parseColor(color));
    }

    public void setFooterColor(String color) {
        footer.setBackgroundColor(Color.parseColor(color));
    }

    /**
     * Each method fires once per qualifying gesture and not again until the matching complete
     * method runs.
     */
    public interface OnRefreshListener {
        void setRefreshing();

        void setLoading();
    }
}
