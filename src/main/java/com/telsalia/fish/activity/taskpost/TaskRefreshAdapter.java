/*
 * Renders refresh entries for TaskRefreshActivity. Each row shows a mode label with the points
 * spent, a coloured status tag and a cancel control. Cancelling posts m=del with the entry's tid,
 * and on success the row is removed from the held list without reloading. The adapter keeps the
 * very list reference it is given, so the activity and the adapter see the same rows.
 */
package com.telsalia.fish.activity.taskpost;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.bean.AppResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskRefreshAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Starts empty, so getCount works when the constructor is given null.
     */
    private List<TaskRefreshData.RefreshBean> refreshData = new ArrayList<>();

    public TaskRefreshAdapter(Context mContext, List<TaskRefreshData.RefreshBean> data) {
        this.mContext = mContext;
        if (data != null) {
            refreshData = data;
        }
    }

    /**
     * A null list is ignored: the old rows stay and nothing is redrawn.
     */
    public void updateAdapter(List<TaskRefreshData.RefreshBean> data) {
        if (data != null) {
            refreshData = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return refreshData.size();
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // New rows cache their three views in a ViewHolder tag, so recycled rows skip the
            // findViewById lookups.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_task_refresh, null);

            holder = new ViewHolder();
            holder.taskTitle = view.findViewById(R.id.taskTitle);
            holder.taskNum = view.findViewById(R.id.taskNum);
            holder.refreshCancel = view.findViewById(R.id.refreshCancel);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The mode string picks the label: "0" hall, "1" home page, "2" both at once.
        switch (refreshData.get(position).getMode()) {
            case "0":
                holder.taskNum.setText("大厅刷新，已消耗：" + refreshData.get(position).getRefreshCount() + " 点");
                break;
            case "2":
                holder.taskNum.setText("同时刷新，已消耗：" + refreshData.get(position).getRefreshCount() + " 点");
                break;
            case "1":
                holder.taskNum.setText("首页刷新，已消耗：" + refreshData.get(position).getRefreshCount() + " 点");
                break;
        }

        // Status "0" shows the green 刷新中 tag. Any other value shows the orange 已暂停 tag.
        if (!refreshData.get(position).getStatus().equals("0")) {
            holder.taskTitle.setText(Html.fromHtml("<font color='#ff7f50'>[已暂停] &nbsp</font>" +
                    refreshData.get(position).getTaskName()));
        } else {
            holder.taskTitle.setText(Html.fromHtml("<font color='#4aa54d'>[刷新中] &nbsp</font>" +
                    refreshData.get(position).getTaskName()));
        }

        // The listener is set on each bind, so it captures the position this view is showing now.
        holder.refreshCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delRefreshAction(position);
            }
        });

        return view;
    }

    /**
     * Sends the delete for the entry at position. On a success reply it shows the server's
     * message, drops that entry and refreshes the list.
     */
    private void delRefreshAction(int position) {
        Map<String, String> params = new HashMap<>();
        params.put("m", "del");
        params.put("tid", refreshData.get(position).getTid());

        NetUtils.post("https://www.workboard.example/plugin.php?id=yz_task:manage&ac=refresh", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int errorCode) {
                NetError.showError(mContext, errorCode);
            }

            @Override
            public void onSuccess(String result) {
                AppResult resultBean = JSON.parseObject(result, AppResult.class);
                if (resultBean.getCode().equals("success")) {
                    Dialog.toast(mContext, resultBean.getMsg());

                    // Removing the entry here also changes the activity's list, because both hold
                    // the same object.
                    refreshData.remove(position);
                    notifyDataSetChanged();
                } else {
                    NetError.showMsg(mContext, resultBean.getCode(), resultBean.getMsg());
                }
            }
        });
    }

    private static class ViewHolder {
        private TextView taskTitle;
        private TextView taskNum;
        private TextView refreshCancel;
    }
}
