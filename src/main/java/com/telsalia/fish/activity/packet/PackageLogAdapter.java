/*
 * Binds red packet claim records to ListView rows. The constructor and updateAdapter store the
 * record list and the remaining packet count, and getCount reports the list size. getView fills
 * each recycled row through a ViewHolder with avatar, name, amount, open time and a lucky badge.
 * The badge shows only when no packets remain and the record's lucky flag is "1".
 */
package com.telsalia.fish.activity.packet;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.fish.R;
import com.telsalia.fish.base.Function;

import java.util.ArrayList;
import java.util.List;

public class PackageLogAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts as an empty list so getCount works when null is passed; a null argument to the
     * constructor or updateAdapter keeps the current list.
     */
    private List<PackageLogData.LogBean> logData = new ArrayList<>();
    /**
     * Remaining unclaimed packets; 0 enables the lucky badge in getView.
     */
    private int surplusNum;

    public PackageLogAdapter(Context context, List<PackageLogData.LogBean> logData, int surplusNum) {
        mContext = context;
        if (logData != null) {
            this.logData = logData;
        }
        this.surplusNum = surplusNum;
    }

    public void updateAdapter(List<PackageLogData.LogBean> logData, int surplusNum) {
        if (logData != null) {
            Log.d("tag", "updateAdapter: ");
            this.logData = logData;
        }
        this.surplusNum = surplusNum;
        // Makes the ListView ask for getCount and getView again, so the new list and count are
        // drawn.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        Log.d("tag", "size: " + logData.size());
        return logData.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;

        // A new row is inflated and its views cached in a ViewHolder stored as the tag; a recycled
        // row reuses that holder, so findViewById runs once per row view.
        if (view == null) {
            viewHolder = new ViewHolder();

            view = LayoutInflater.from(mContext).inflate(R.layout.item_package_log, null);

            viewHolder.userAvatar = view.findViewById(R.id.userAvatar);
            viewHolder.username = view.findViewById(R.id.username);
            viewHolder.income = view.findViewById(R.id.income);
            viewHolder.openTime = view.findViewById(R.id.openTime);
            viewHolder.isLucky = view.findViewById(R.id.isLucky);

            view.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) view.getTag();
        }

        String openTime = Function.timeFormat("yyyy-MM-dd HH:mm:ss", logData.get(i).getOpentime());

        Picasso.with(mContext).load("https://www.app-server.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid="
                + logData.get(i).getUid()).into(viewHolder.userAvatar);
        viewHolder.username.setText(logData.get(i).getUsername());
        // Amount is shown with the yuan unit appended, e.g. "8.8" becomes "8.8元".
        viewHolder.income.setText(logData.get(i).getIncome() + "元");
        viewHolder.openTime.setText(openTime);
        // Visibility is set in every branch because a recycled row may still carry a visible badge
        // from the record it showed before.
        if (surplusNum == 0) {
            if (logData.get(i).getLucky().equals("1")) {
                viewHolder.isLucky.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.isLucky.setVisibility(View.GONE);
            }
        }
        else {
            viewHolder.isLucky.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Holds the row's child views so getView can rebind a recycled row without looking them up
     * again.
     */
    public class ViewHolder {
        private ImageView userAvatar;
        private TextView username;
        private TextView income;
        private TextView openTime;
        private TextView isLucky;
    }
}
