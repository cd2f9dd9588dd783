/*
 * Renders bidding slots as list rows for one page, whose order string is fixed at construction.
 * The row list is replaced through updateAdapter and is never null, because both the constructor
 * and updateAdapter fall back to an empty list. Each row shows the slot's task or an empty-slot
 * label, the price, an optional bidding time, and, on the my-bids page only, the outcome.
 */
package com.telsalia.fish.activity.taskdisplay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsalia.fish.R;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.bean.CommonBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 竞价列表：今日竞价、昨日竞价、我的竞价
 */
public class TaskBiddingAdapter extends BaseAdapter {

    private final Context mContext;
    private final String order;
    /**
     * Starts empty so getCount works even when the constructor receives null.
     */
    private List<CommonBean> biddingData = new ArrayList<>();

    public TaskBiddingAdapter(Context context, List<CommonBean> data, String order) {
        this.mContext = context;
        this.order = order;
        if (data != null) {
            this.biddingData = data;
        }
    }

    public void updateAdapter(List<CommonBean> data) {
        this.biddingData = data == null ? new ArrayList<CommonBean>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return biddingData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as-is. Its text views are looked up again on every call.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task_bidding, parent, false);
        }
        CommonBean bidding = biddingData.get(position);
        TextView biddingTitle = convertView.findViewById(R.id.biddingTitle);
        TextView biddingInfo = convertView.findViewById(R.id.biddingInfo);
        // A null or "0" tid marks a slot without a bid, labelled by its 1-based position. For
        // example, position 2 shows "展位3：暂无竞价".
        if (bidding.getTid() == null || bidding.getTid().equals("0")) {
            biddingTitle.setText("展位" + (position + 1) + "：暂无竞价");
        } else {
            biddingTitle.setText("[" + bidding.getType() + "] " + bidding.getClassName() + " - " + bidding.getTitle());
        }
        String info = "当前价格：" + bidding.getMoney() + "元";
        // The time is added only when present and non-empty, formatted as month-day and
        // hour:minute.
        if (bidding.getBiddingTime() != null && !bidding.getBiddingTime().isEmpty()) {
            info += "    " + Function.timeFormat("MM-dd HH:mm", bidding.getBiddingTime());
        }
        // Only the my-bids page shows an outcome. Status "2" reads as success; any other value,
        // null included, reads as not successful.
        if (order.equals("我的竞价")) {
            info += "2".equals(bidding.getStatus()) ? "    竞价成功" : "    未成功";
        }
        biddingInfo.setText(info);
        return convertView;
    }
}
