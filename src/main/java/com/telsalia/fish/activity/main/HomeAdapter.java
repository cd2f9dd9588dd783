/*
 * Drives the home screen's RecyclerView as four fixed rows: a horizontal bidding strip, an
 * auto-playing slider, a grid of navigation banners and a tabbed task grid. Every row binds from
 * the one CommonData held by the adapter, and updateRecycler swaps it and rebinds all rows. The
 * task row can refetch its list by posting the selected tab's order key. It writes the parsed
 * result back into that shared CommonData, rebinds itself and reports tab taps to the owning
 * HomeFragment. The task holder and slider pager are public fields so outside code can reach them
 * once their rows exist.
 */
package com.telsalia.fish.activity.main;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.taskdisplay.TaskListActivity;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.data.CommonData;
import com.telsalia.fish.union.TaskListData;
import com.telsalia.fish.view.MyGridView;
import com.telsalia.fish.view.SliderViewPager;
import com.telsalia.fish.view.ViewPagerIndicator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type ids; getItemViewType maps positions 0, 1 and 2 to the first three and every other
     * position to TYPE_TASK.
     */
    private static final int TYPE_BIDDING = 0;
    private static final int TYPE_SLIDER = 1;
    private static final int TYPE_BANNER = 2;
    private static final int TYPE_TASK = 3;

    private final Context mContext;

    /**
     * Overwritten in onCreateViewHolder with the latest task holder created; null until the task
     * row is first created.
     */
    public TaskViewHolder taskViewHolder;

    /**
     * Assigned in SliderViewHolder's constructor, so it stays null until the slider row has been
     * inflated.
     */
    public SliderViewPager sliderViewPager;

    /**
     * Read by all four holders and changed by TaskViewHolder.getTaskData; when null, every row
     * hides its content.
     */
    private CommonData commonData;

    /**
     * Receives the selected tab index when the user taps one of the first four task tabs.
     */
    private final HomeFragment mFragment;

    public HomeAdapter(Context context, CommonData data, HomeFragment fragment) {
        this.mContext = context;
        this.commonData = data;
        this.mFragment = fragment;
    }

    /**
     * A null argument is ignored and leaves the current data and views as they are; otherwise all
     * four rows are rebound.
     */
    public void updateRecycler(CommonData data) {
        if (data != null) {
            this.commonData = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_BIDDING) {
            return new BiddingViewHolder(View.inflate(this.mContext, R.layout.recycler_home_bidding, null));
        } else if (viewType == TYPE_SLIDER) {
            return new SliderViewHolder(View.inflate(this.mContext, R.layout.recycler_home_slider, null));
        } else if (viewType == TYPE_BANNER) {
            return new BannerViewHolder(View.inflate(this.mContext, R.layout.recycler_home_banner, null));
        } else {
            taskViewHolder = new TaskViewHolder(View.inflate(this.mContext, R.layout.recycler_home_task, null));
            return taskViewHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts depend on getItemViewType giving the matching type for the same position;
        // changing one mapping without the other throws ClassCastException.
        if (position == 0) {
            ((BiddingViewHolder) holder).setData();
        } else if (position == 1) {
            ((SliderViewHolder) holder).setData();
        } else if (position == 2) {
            ((BannerViewHolder) holder).setData();
        } else {
            ((TaskViewHolder) holder).setData();
        }
    }

    @Override
    public int getItemCount() {
        // Always four rows whatever the data; a row without data hides its views instead of being
        // removed.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_BIDDING;
        } else if (position == 1) {
            return TYPE_SLIDER;
        } else if (position == 2) {
            return TYPE_BANNER;
        } else {
            return TYPE_TASK;
        }
    }

    private class BiddingViewHolder extends RecyclerView.ViewHolder {

        private final RecyclerView biddingRecycler;

        private BiddingViewHolder(View view) {
            super(view);
            this.biddingRecycler = view.findViewById(R.id.biddingRecycler);
            // Horizontal, non-reversed layout, so the bidding cards scroll sideways.
            this.biddingRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        }

        public void setData() {
            if (commonData != null && commonData.getBidding() != null) {
                this.biddingRecycler.setVisibility(View.VISIBLE);
                // A new HomeAdapterBidding is built on every bind rather than updating the
                // existing one.
                this.biddingRecycler.setAdapter(new HomeAdapterBidding(mContext, commonData.getBidding()));
            } else {
                this.biddingRecycler.setVisibility(View.GONE);
            }
        }
    }

    private class SliderViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout sliderDots;

        private SliderViewHolder(View view) {
            super(view);
            this.sliderDots = view.findViewById(R.id.sliderDots);
            // The pager is kept in the adapter-level field, not in this holder.
            sliderViewPager = view.findViewById(R.id.sliderPager);
        }

        public void setData() {
            if (commonData != null && commonData.getSlider() != null) {
                this.sliderDots.setVisibility(View.VISIBLE);
                sliderViewPager.setVisibility(View.VISIBLE);
                // The same 10 goes to setDataSize and to the HomeAdapterSlider constructor, so
                // both must change together.
                sliderViewPager.setDataSize(commonData.getSlider().size(), 10);
                sliderViewPager.setIndicator(this.sliderDots);
                sliderViewPager.setAdapter(new HomeAdapterSlider(mContext, commonData.getSlider(), 10));
                // Automatic paging starts only after the size, indicator and adapter have been
                // set.
                sliderViewPager.start(true);
            } else {
                this.sliderDots.setVisibility(View.GONE);
                sliderViewPager.setVisibility(View.GONE);
            }
        }
    }

    private class BannerViewHolder extends RecyclerView.ViewHolder {

        private final MyGridView bannerGrid;

        private BannerViewHolder(View view) {
            super(view);
            this.bannerGrid = view.findViewById(R.id.bannerGrid);
        }

        public void setData() {
            if (commonData != null && commonData.getBanner() != null) {
                this.bannerGrid.setVisibility(View.VISIBLE);
                this.bannerGrid.setAdapter(new HomeAdapterBanner(mContext, commonData.getBanner()));
            } else {
                this.bannerGrid.setVisibility(View.GONE);
            }
        }
    }

    public class TaskViewHolder extends RecyclerView.ViewHolder {

        private final ProgressBar netProgress;
        private final MyGridView gridTask;
        private final TextView moreTask;
        private final ViewPagerIndicator indicator;

        /**
         * Index of the last tab chosen (0 to 4), read by the more-link and the tab listener;
         * starts at 0.
         */
        private int orderPosition = 0;

        private TaskViewHolder(View view) {
            super(view);
            this.netProgress = view.findViewById(R.id.netProgress);
            this.indicator = view.findViewById(R.id.indicator);
            this.gridTask = view.findViewById(R.id.gridTask);
            this.moreTask = view.findViewById(R.id.moreTask);

            moreTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, TaskListActivity.class);
                    // Only tab 2 adds an order extra; from any other tab the list opens with no
                    // order passed.
                    if (orderPosition == 2) {
                        intent.putExtra("order", "fast");
                    }
                    mContext.startActivity(intent);
                }
            });

            // Five tabs; indexes 0 to 3 are the filters mapped to order keys in getTaskData, and
            // index 4 is the link tab handled in onItemClick.
            indicator.setTitles(Arrays.asList("推荐", "首发新单", "极速审核", "红包任务", "更多>"));

            indicator.setOnItemClickListener(new ViewPagerIndicator.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Recorded even for the link tab, so a later more-link tap sees 4.
                    orderPosition = position;
                    // The last tab opens the full task list instead of filtering
                    if (orderPosition == 4) {
                        mContext.startActivity(new Intent(mContext, TaskListActivity.class));
                    } else {
                        // The fragment is told first, then the list reloads with the progress bar
                        // shown.
                        mFragment.setFragmentIndicator(orderPosition);
                        getTaskData(orderPosition, true);
                    }
                }
            });
        }

        /**
         * The grid, tabs and more-link are shown together only when task data exists and hidden
         * together otherwise, so the tabs cannot be tapped until some task data has loaded.
         */
        public void setData() {
            if (commonData != null && commonData.getTask() != null) {
                this.gridTask.setVisibility(View.VISIBLE);
                this.gridTask.setAdapter(new HomeAdapterTask(mContext, commonData.getTask()));
                this.indicator.setVisibility(View.VISIBLE);
                this.moreTask.setVisibility(View.VISIBLE);
            } else {
                this.indicator.setVisibility(View.GONE);
                this.gridTask.setVisibility(View.GONE);
                this.moreTask.setVisibility(View.GONE);
            }
        }

        /**
         * Selects a tab from outside: scrolls the indicator to it, highlights it and reloads the
         * list, without calling the fragment back.
         */
        public void setAdapterIndicator(int position) {
            orderPosition = position;
            this.indicator.scroll(position, 0);
            this.indicator.setTextColorSelect(position);
            getTaskData(position, true);
        }

        /**
         * Maps the tab to the order parameter: 1 is first, 2 fast, 3 packet, and 0, 4 or any other
         * value top; for example position 3 posts order=packet.
         */
        public void getTaskData(final int position, final boolean refreshing) {
            Map<String, String> map = new HashMap<>();
            switch (position) {
                case 1:
                    map.put("order", "first");
                    break;
                case 2:
                    map.put("order", "fast");
                    break;
                case 3:
                    map.put("order", "packet");
                    break;
                case 4:
                    map.put("order", "top");
                    break;
                default:
                    map.put("order", "top");
            }

            NetUtils.post("https://www.fishapp.example/plugin.php?id=yz_task:index&ac=list", map, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                    // The progress bar appears only for refreshing requests but is hidden on both
                    // success and failure.
                    if (refreshing) {
                        netProgress.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(int code) {
                    netProgress.setVisibility(View.GONE);
                    NetError.showError(mContext, code);
                }

                @Override
                public void onSuccess(String response) {
                    netProgress.setVisibility(View.GONE);
                    // With no shared data to write into, the response is dropped.
                    if (commonData == null) {
                        return;
                    }
                    // Replaces the shared task list with the parsed response, then rebinds only
                    // this holder rather than notifying the adapter.
                    commonData.setTask(JSON.parseArray(response, TaskListData.ListBean.class));
                    setData();
                }
            });
        }
    }

}
