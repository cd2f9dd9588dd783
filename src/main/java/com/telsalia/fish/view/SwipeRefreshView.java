/*
 * A SwipeRefreshLayout that adds load-more to the first ListView found among its descendants. It
 * sets up the list and its footer lazily, on first use. loadMore runs on an upward drag past the
 * touch slop or on a list scroll. It acts only when a listener is set, no load, refresh or end
 * state is active, and the list cannot scroll further down. The caller ends a load with
 * setLoading(false), and the three flags choose the footer text.
 */
package com.telsalia.fish.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 下拉刷新 + 列表滑到底部加载更多（列表底部显示加载中/没有更多/暂无数据）
 */
public class SwipeRefreshView extends SwipeRefreshLayout {

    private final int touchSlop;
    private ListView listView;
    private FrameLayout footer;
    private TextView footerText;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loading, loadEnd, empty;
    private float downY;

    public SwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 下拉刷新与上拉加载
     */
    public void setOnLoadListener(final OnLoadListener listener) {
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh clears the end state, so loading more works again afterwards.
                setLoadEnd(false);
                listener.onRefresh();
            }
        });
        // One listener serves both, since OnLoadListener extends OnLoadMoreListener.
        onLoadMoreListener = listener;
    }

    /**
     * 仅上拉加载（下拉刷新用 setOnRefreshListener）
     */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && downY - event.getY() > touchSlop) {
            loadMore();
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Depth-first, returning the view itself if it is a ListView, else the first one found.
     */
    private ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    private void initList() {
        // Sets up only once. If no list exists yet, the next call searches again.
        if (listView != null) return;
        listView = findList(this);
        if (listView == null) return;
        footerText = new TextView(getContext());
        footerText.setGravity(Gravity.CENTER);
        footerText.setTextColor(0xff999999);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        footerText.setPadding(0, padding, 0, padding);
        footer = new FrameLayout(getContext());
        footer.addView(footerText);
        // Non-selectable, so the footer fires no item click.
        listView.addFooterView(footer, null, false);
        // 惯性滑到底部时也加载
        listView.setOnScrollChangeListener(new OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
                // A scroll away from the top tries to load. loadMore itself then requires that the
                // list cannot scroll further down.
                if (v.canScrollVertically(-1)) loadMore();
            }
        });
        updateFooter();
    }

    private void loadMore() {
        initList();
        if (onLoadMoreListener == null || loading || loadEnd || isRefreshing()
                || listView == null || listView.canScrollVertically(1)) return;
        setLoading(true);
        onLoadMoreListener.onLoadMore();
    }

    private void updateFooter() {
        initList();
        if (footerText == null) return;
        // loading wins over empty, which wins over the end text. For example, empty with no load
        // shows 暂无数据.
        footerText.setText(loading ? "正在加载..." : empty ? "暂无数据" : "没有更多了");
        // With none of the three flags set, the footer stays hidden.
        footerText.setVisibility(loading || empty || loadEnd ? VISIBLE : GONE);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        updateFooter();
    }

    public void setLoadEnd() {
        setLoadEnd(true);
    }

    public void setLoadEnd(boolean loadEnd) {
        this.loadEnd = loadEnd;
        updateFooter();
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
        updateFooter();
    }

    public interface OnLoadListener extends OnLoadMoreListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
