/*
 * Builds the home tab: a RecyclerView driven by HomeAdapter, a tab strip (ViewPagerIndicator) that
 * appears once the list is scrolled past its top items, a pull-to-refresh layout that reloads the
 * task list, a pulsing floating button, search and post shortcuts, and a two-step guide for new
 * users. The shared CommonData object is read when the view is created, handed to the adapter, and
 * updated in place by getTaskData. When that fetch succeeds, the adapter is refreshed and the same
 * object is stored on MyApplication. onCreateView must run first, because every later step reads
 * the fields it sets.
 */
package com.telsalia.fish.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.editor.PostTaskTypeActivity;
import com.telsalia.fish.activity.taskdisplay.TaskListActivity;
import com.telsalia.fish.activity.taskdisplay.TaskSearchActivity;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.MyApplication;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.data.CommonData;
import com.telsalia.fish.union.TaskListData;
import com.telsalia.fish.union.UnionError;
import com.telsalia.fish.view.ViewPagerIndicator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lifecycle order matters: onCreateView fills the view fields, onViewCreated wires listeners and
 * may fetch data, and onDestroy passes false to the adapter's slider.
 */
public class HomeFragment extends Fragment {

    private ViewPagerIndicator indicator;
    private HomeAdapter homeAdapter;
    private RecyclerView mainRecycler;

    private Context mContext;
    private View root;
    private CommonData commonData;

    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout getPowerBox;
    private ImageView getPower;
    /**
     * This is the selected tab index that is handed to the adapter's task holder. It starts at 0,
     * the first title.
     */
    private int indicatorPosition = 0;

    public HomeFragment() {}

    /**
     * Only stores the index. Unlike the tab click handler, it does not forward the value to the
     * adapter's task holder.
     */
    public void setFragmentIndicator(int indicatorPosition) {
        this.indicatorPosition = indicatorPosition;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // mContext comes from the hosting activity. getTaskData later casts it to Activity to
        // reach MyApplication.
        mContext = getActivity();
        // The layout is inflated with a null parent, so the container passed in is ignored when
        // building the view.
        root = View.inflate(mContext, R.layout.fragment_home, null);

        indicator = root.findViewById(R.id.indicator);
        swipeRefresh = root.findViewById(R.id.swipeRefresh);
        mainRecycler = root.findViewById(R.id.mainRecycle);
        getPowerBox = root.findViewById(R.id.getPowerBox);
        getPower = root.findViewById(R.id.getPower);

        return root;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This runs first so the guide overlay's visibility is decided before the list is built.
        setTipsAction();

        List<String> titles = Arrays.asList("推荐", "首发新单", "极速审核", "红包任务", "更多>");
        indicator.setTitles(titles);
        // The strip starts hidden. onScrolled shows it only once the list has moved past its first
        // two adapter positions.
        indicator.setVisibility(View.GONE);
        indicator.setOnItemClickListener(new ViewPagerIndicator.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (mainRecycler != null) {
                    // Every tap first brings adapter position 2 into view. For example, tapping
                    // the last title (position 4) scrolls there and then opens TaskListActivity
                    // without changing indicatorPosition. Tapping titles 0 to 3 stores the index
                    // and pushes it to the task holder, but only if the adapter has already
                    // created that holder.
                    mainRecycler.scrollToPosition(2);
                    if(position == 4) {
                        mContext.startActivity(new Intent(mContext, TaskListActivity.class));
                    } else {
                        indicatorPosition = position;
                        if(homeAdapter != null && homeAdapter.taskViewHolder != null) {
                            homeAdapter.taskViewHolder.setAdapterIndicator(indicatorPosition);
                        }
                    }
                }
            }
        });

        commonData = Function.getCommonData(mContext);
        // The adapter receives this fragment and the same CommonData instance that getTaskData
        // later updates.
        homeAdapter = new HomeAdapter(mContext, commonData, this);

        // The grid uses a single column, so it lays out like a vertical list. Being a
        // LinearLayoutManager subclass, it lets the cast in onScrolled succeed.
        mainRecycler.setLayoutManager(new GridLayoutManager(mContext, 1));
        mainRecycler.setAdapter(homeAdapter);
        getPowerBox.setVisibility(View.VISIBLE);

        mainRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The floating box hides while the finger drags or the list coasts, and reappears
                // once scrolling goes idle.
                switch (newState){
                    case RecyclerView.SCROLL_STATE_IDLE: //表示滑动停止。
                        Log.d("tag", "onScrollStateChanged: 禁止");
                        getPowerBox.setVisibility(View.VISIBLE);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING: //表示手指正在被拖动。
                        Log.d("tag", "onScrollStateChanged: 拖动");
                        getPowerBox.setVisibility(View.GONE);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:// 表示列表正在滚动。
                        Log.d("tag", "onScrollStateChanged: 惯性？");
                        getPowerBox.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) return;
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                int lastVisible = layoutManager.findLastVisibleItemPosition();

                Log.d("tag","onScrolled: firstVisible" + firstVisible + "---" + indicatorPosition);
                Log.d("tag", "onScrolled: lastVisible" + lastVisible + "---" + indicatorPosition);

                // Worked case: with firstVisible at 0 or 1, the strip is hidden. From 2 upward it
                // is shown, which is the position a tab click scrolls to.
                if (firstVisible <= 1) {
                    indicator.setVisibility(View.GONE);
                } else {
                    indicator.setVisibility(View.VISIBLE);
                }
            }
        });

        // 开始刷新时执行的方法
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getTaskData();
            }
        });
        // The spinner uses the app colour. The offset makes it start at 100 px and settle at 300
        // px without scaling in.
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(mContext, R.color.appStyleColor));
        swipeRefresh.setProgressViewOffset(false, 100, 300);

        // 缩放动画
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                0.95f, 1.15f, 0.95f, 1.15f,
                Animation.RELATIVE_TO_SELF, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f);
        // The icon grows from 0.95 to 1.15 around a point at 80% of its width and half its height.
        // Over 600 ms it goes up, then comes back in reverse, and it repeats forever, so each
        // pulse cycle takes 1.2 s.
        scaleAnimation.setDuration(600);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        getPower.startAnimation(scaleAnimation);

        getPowerBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Jump.miner(mContext);
            }
        });

        LinearLayout searchButton = root.findViewById(R.id.searchTask);
        LinearLayout postTask = root.findViewById(R.id.postTask);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, TaskSearchActivity.class);
                mContext.startActivity(intent);
            }
        });
        postTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PostTaskTypeActivity.class);
                mContext.startActivity(intent);
            }
        });

        // The list is fetched here only when CommonData exists but holds no task list. If
        // CommonData is null, nothing loads until the user pulls to refresh.
        if (commonData != null && commonData.getTask() == null) {
            Log.d("Api", "HomeFragment: task is null");
            getTaskData();
        }

    }


    // 重新获取任务列表的数据
    public void getTaskData() {
        // The request asks for sort=top and adds uid only when CommonData is available. The map is
        // then replaced by the signed map returned from Function.setTaskSign, so the signing must
        // come after every put.
        Map<String, String> para = new HashMap<>();
        para.put("sort", "top");
        if(commonData != null) {
            para.put("uid", commonData.getUid());
        }
        para = Function.setTaskSign(para);
        String url = "https://api.example/api/task/pageList";
        NetUtils.post(url, para,
                new NetUtils.onDisposeListener() {
                    @Override
                    public void onBefore(String url) {

                    }

                    @Override
                    public void onSuccess(final String result) {
                        // Refreshing is stopped on both success and failure. Otherwise a
                        // pull-to-refresh spinner would keep turning.
                        swipeRefresh.setRefreshing(false);
                        final TaskListData data = JSON.parseObject(result, TaskListData.class);
                        // On code 200, the task list is written into the shared CommonData, the
                        // adapter redraws from it, and the application gets the same object. Any
                        // other code is shown with the server's message and leaves the old data in
                        // place.
                        if (data.getCode() == 200) {
                            if (commonData != null) {
                                commonData.setTask(data.getData());
                                homeAdapter.updateRecycler(commonData);
                                ((MyApplication) ((Activity) mContext).getApplication()).setCommonData(commonData);
                            }
                        } else {
                            UnionError.showError(mContext, data.getCode(), data.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        swipeRefresh.setRefreshing(false);
                        // A transport failure only reports the error code; the current list stays
                        // as it was.
                        UnionError.showError(mContext, errorCode);
                    }
                });
    }

    // 新用户引导提示
    private void setTipsAction() {

        final RelativeLayout tipsBox = root.findViewById(R.id.tipsBox);
        // The guide is shown unless the stored newUserReward value is exactly "yes". A missing key
        // counts as not yet seen.
        final SharedPreferences sp = mContext.getSharedPreferences("NewUserTips_Prefs", Context.MODE_PRIVATE);
        final String newUserReward = sp.getString("newUserReward", null);

        if (newUserReward != null && newUserReward.equals("yes")) {
            tipsBox.setVisibility(View.GONE);
        } else {
            tipsBox.setVisibility(View.VISIBLE);
            final LinearLayout tipsView1 = root.findViewById(R.id.tipsView1);
            final LinearLayout tipsView2 = root.findViewById(R.id.tipsView2);
            // The first tap swaps the first hint panel and image for the second ones.
            tipsView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tipsView1.setVisibility(View.GONE);
                    tipsView2.setVisibility(View.VISIBLE);
                    ImageView iv1 = root.findViewById(R.id.tipsImage1);
                    ImageView iv2 = root.findViewById(R.id.tipsImage2);
                    iv1.setVisibility(View.GONE);
                    iv2.setVisibility(View.VISIBLE);
                }
            });
            tipsView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The second tap closes the guide and saves "yes" with apply, which writes in
                    // the background, so later views skip the guide.
                    tipsBox.setVisibility(View.GONE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("newUserReward", "yes");
                    editor.apply();
                }
            });
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The button image is set back to the bonus drawable on every resume.
        getPower.setImageResource(R.drawable.bonus);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("slider", "HomeFragment: onDestroy");
        // Both the adapter and its slider are checked because onDestroy can run before the adapter
        // has created the slider.
        if (homeAdapter != null && homeAdapter.sliderViewPager != null) {
            homeAdapter.sliderViewPager.start(false);
        }
    }
}
