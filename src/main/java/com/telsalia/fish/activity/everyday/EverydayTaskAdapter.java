/*
 * Binds a list of daily tasks to rows, and the tab name given as moduleItem ("new", "doing",
 * "failed" or "done") decides each row's look and what its button does. Rows reuse a ViewHolder
 * stored in the view tag. Because of this, every bind resets visibility, button style and click
 * listener. In the "new" and "doing" tabs, the button posts an apply or draw request to the task
 * module. On a matching server message the adapter calls back into EverydayTaskActivity to switch
 * to the next tab, so the context passed in must be that activity.
 */
package com.telsalia.fish.activity.everyday;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.fish.R;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.data.TaskSystemData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EverydayTaskAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts empty so getCount works when the constructor receives null; a non-null list is kept
     * by reference, not copied.
     */
    private List<TaskSystemData.VariablesBean.TasklistBean> taskData = new ArrayList<>();
    private String moduleItem;

    public EverydayTaskAdapter(Context context, List<TaskSystemData.VariablesBean.TasklistBean> data, String mod) {
        mContext = context;
        moduleItem = mod;

        if (data != null) taskData = data;
    }

    /**
     * A null list is ignored, so the adapter keeps showing its previous rows instead of clearing
     * them.
     */
    public void updateAdapter(List<TaskSystemData.VariablesBean.TasklistBean> data) {
        if (data != null) {
            taskData = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return taskData.size();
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
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_everyday_list, null);
            viewHolder = new ViewHolder();

            viewHolder.taskIcon = view.findViewById(R.id.taskIcon);
            viewHolder.taskNumber = view.findViewById(R.id.taskNumber);
            viewHolder.taskName = view.findViewById(R.id.taskName);
            viewHolder.taskBonus = view.findViewById(R.id.taskBonus);
            viewHolder.taskButton = view.findViewById(R.id.taskButton);

            viewHolder.progressBox = view.findViewById(R.id.progressBox);
            viewHolder.progressBar = view.findViewById(R.id.progressBar);
            viewHolder.progressTips = view.findViewById(R.id.progressTips);

            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Only the "doing" tab shows progress. The csc value is parsed as an integer for the bar
        // and shown with a percent sign; for example, csc "40" gives a bar at 40 and the text "40
        // %".
        if (moduleItem.equals("doing")) {
            viewHolder.progressBox.setVisibility(View.VISIBLE);
            viewHolder.progressBar.setProgress(Integer.valueOf(taskData.get(position).getCsc()));
            viewHolder.progressTips.setText(taskData.get(position).getCsc() + " %");

        } else {
            // Hiding it explicitly matters because a recycled row from a "doing" bind could still
            // have the box visible.
            viewHolder.progressBox.setVisibility(View.GONE);
        }

        // Rows whose icon is this default path show their 1-based position instead of an image;
        // for example, position 0 shows "1".
        if (taskData.get(position).getIcon().equals("static/image/fish/fish.gif")) {
            viewHolder.taskIcon.setVisibility(View.GONE);
            viewHolder.taskNumber.setVisibility(View.VISIBLE);
            viewHolder.taskNumber.setText(String.valueOf(position + 1));
        } else {
            viewHolder.taskNumber.setVisibility(View.GONE);
            viewHolder.taskIcon.setVisibility(View.VISIBLE);

            // The server gives a relative icon path, so it is prefixed with the site root before
            // Picasso loads it into the row.
            String everydayIcon = "https://www.taskhub.example/" + taskData.get(position).getIcon();
            Picasso.with(mContext).load(everydayIcon).into(viewHolder.taskIcon);
        }

        viewHolder.taskName.setText(taskData.get(position).getName());

        String bonusText = "额外奖励 <font color='#fc7946'>+" + taskData.get(position).getBonus() + "</font> 元";
        viewHolder.taskBonus.setText(Html.fromHtml(bonusText));

        // An unmatched tab name leaves whatever button style the recycled row last had.
        switch (moduleItem) {
            case "new":
                viewHolder.taskButton.setBackgroundResource(R.drawable.app_style_button);
                viewHolder.taskButton.setTextColor(Color.parseColor("#ffffff"));
                viewHolder.taskButton.setText("领取任务");
                break;
            case "doing":
                viewHolder.taskButton.setBackgroundResource(R.drawable.app_style_border);
                viewHolder.taskButton.setTextColor(ContextCompat.getColor(mContext, R.color.appStyleColor));
                viewHolder.taskButton.setText("领取奖励");
                break;
            case "failed":
                viewHolder.taskButton.setBackgroundResource(R.drawable.border_gray1_radius20);
                viewHolder.taskButton.setTextColor(Color.parseColor("#a2a2a2"));
                viewHolder.taskButton.setText("任务失败");
                break;
            case "done":
                viewHolder.taskButton.setBackgroundResource(R.drawable.border_gray1_radius20);
                viewHolder.taskButton.setTextColor(Color.parseColor("#a2a2a2"));
                viewHolder.taskButton.setText("已经领取");
                break;
        }

        // The listener is replaced on every bind so the captured position matches the current row.
        // Buttons in the "failed" and "done" tabs have no action.
        viewHolder.taskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moduleItem.equals("new")) {
                    applyTask(taskData.get(position).getTaskid());
                } else if (moduleItem.equals("doing")) {
                    drawTask(taskData.get(position).getTaskid());
                }
            }
        });

        return view;
    }

    /**
     * 领取任务
     */
    private void applyTask(String tid) {
        // The task module reads the action from "do" and the task from "id"; drawTask uses the
        // same shape with "draw".
        Map<String, String> params = new HashMap<>();
        params.put("do", "apply");
        params.put("id", tid);

        NetUtils.post("https://www.taskhub.example/api/mobile/index.php?version=5&module=task", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int code) {
                NetError.showError(mContext, code);
            }

            @Override
            public void onSuccess(String response) {
                TaskSystemData bean = JSON.parseObject(response, TaskSystemData.class);
                // A response without a message object produces no feedback at all.
                if (bean.getMessage() != null) {
                    switch (bean.getMessage().getMessageval()) {
                        case "to_login":
                            Jump.login(mContext);
                            break;
                        case "task_applied":
                            ((EverydayTaskActivity) mContext).changeTaskItem("doing");
                            Dialog.toast(mContext, "申请成功！");
                            break;
                        case "task_relatedtask":
                            Dialog.toast(mContext, "完成前面的任务，才能继续申请！");
                            break;
                        default:
                            // Any other message value shows the server's own message text.
                            Dialog.toast(mContext, bean.getMessage().getMessagestr());
                            break;
                    }
                }
            }
        });
    }

    /**
     * 领取奖励
     */
    private void drawTask(String tid) {
        Map<String, String> params = new HashMap<>();
        params.put("do", "draw");
        params.put("id", tid);

        NetUtils.post("https://www.taskhub.example/api/mobile/index.php?version=5&module=task", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int code) {
                NetError.showError(mContext, code);
            }

            @Override
            public void onSuccess(String response) {
                TaskSystemData bean = JSON.parseObject(response, TaskSystemData.class);
                if (bean.getMessage() != null) {
                    switch (bean.getMessage().getMessageval()) {
                        case "to_login":
                            Jump.login(mContext);
                            break;
                        case "task_completed":
                            ((EverydayTaskActivity) mContext).changeTaskItem("done");
                            break;
                    }
                    Dialog.toast(mContext, bean.getMessage().getMessagestr());
                }
            }
        });
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        private ImageView taskIcon;
        private TextView taskNumber;
        private TextView taskName;
        private TextView taskBonus;
        private TextView taskButton;

        /**
         * Container shown only in the "doing" tab, holding the bar and its percent text.
         */
        private LinearLayout progressBox;
        private ProgressBar progressBar;
        private TextView progressTips;
    }
}
