/*
 * Binds task records to recycled list rows, one row per record. The constructor and updateAdapter
 * swap the list the adapter reads, getCount reports its size, and getView fills a row from the
 * record at that position. Every bind first hides all optional markers, because rows are reused.
 * Then only the markers the record qualifies for are shown. The mode string picks one of two
 * layouts: "history" shows a browsing record with its time, and any other value shows the task
 * square with waiting time, recommend, packet, browse and auto-refresh markers.
 */
package com.telsalia.fish.activity.taskdisplay;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.packet.PackageLogActivity;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.ImageTools;
import com.telsalia.fish.union.TaskListData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TaskListAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Compared with equals on every bind, so it must be non-null: "history" selects the record
     * layout and every other value selects the task-square layout.
     */
    private final String mode;
    /**
     * Starts as an empty list so getCount returns 0 when the constructor gets null; a non-null
     * list is held by reference, so later changes the caller makes to it show up here.
     */
    private List<TaskListData.ListBean> taskData = new ArrayList<>();

    public TaskListAdapter(Context context, List<TaskListData.ListBean> data, String mode) {
        this.mContext = context;
        this.mode = mode;
        if (data != null) {
            this.taskData = data;
        }
    }

    /**
     * A null argument clears the held list in place, which also empties the caller's list if it is
     * the same object; a non-null argument replaces the reference.
     */
    public void updateAdapter(List<TaskListData.ListBean> data) {
        if (data == null) {
            this.taskData.clear();
        } else {
            this.taskData = data;
        }
        // Makes the ListView ask getCount and getView again, so rows redraw from the new data.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return taskData.size();
    }

    /**
     * Rows are read by position straight from the caller's list, so the item and id lookups carry
     * no data.
     */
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
        ViewHolder viewHolder;
        // On the first use of a row the layout is inflated and its children are looked up once
        // into a ViewHolder kept as the view's tag; recycled rows take the holder back from the
        // tag instead of searching again.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_list, null);
            viewHolder = new ViewHolder();
            viewHolder.itemBox = (RelativeLayout) convertView.findViewById(R.id.itemBox);
            viewHolder.avatar = (RoundedImageView) convertView.findViewById(R.id.avatar);
            viewHolder.vipFlag = (ImageView) convertView.findViewById(R.id.vipFlag);
            viewHolder.username = (TextView) convertView.findViewById(R.id.username);
            viewHolder.taskTitle = (TextView) convertView.findViewById(R.id.taskTitle);
            viewHolder.taskType = (TextView) convertView.findViewById(R.id.taskType);
            viewHolder.platform = (TextView) convertView.findViewById(R.id.platform);
            viewHolder.isRepeat = (TextView) convertView.findViewById(R.id.isRepeat);
            viewHolder.taskReward = (TextView) convertView.findViewById(R.id.taskReward);
            viewHolder.taskRewardCredit = (TextView) convertView.findViewById(R.id.taskRewardCredit);
            viewHolder.taskPass = (TextView) convertView.findViewById(R.id.taskPass);
            viewHolder.taskPacket = (ImageView) convertView.findViewById(R.id.taskPacket);
            viewHolder.taskBrowse = (ImageView) convertView.findViewById(R.id.taskBrowse);
            viewHolder.taskRecommend = (ImageView) convertView.findViewById(R.id.taskRecommend);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 默认配置
        viewHolder.itemBox.setBackgroundResource(R.drawable.white_radius10);
        // Together with the background reset above, hides every optional marker so a recycled row
        // does not keep a badge or highlight from the record it showed before.
        viewHolder.vipFlag.setVisibility(View.GONE);
        viewHolder.isRepeat.setVisibility(View.GONE);
        viewHolder.taskPacket.setVisibility(View.GONE);
        viewHolder.taskBrowse.setVisibility(View.GONE);
        viewHolder.taskRecommend.setVisibility(View.GONE);
        viewHolder.taskRewardCredit.setVisibility(View.GONE);

        // 头像
        if (taskData.get(position).getAvatar() != null) {
            // A remote avatar URL is loaded with a placeholder while it fetches; without one the
            // avatar comes from the app code and uid instead.
            Picasso.with(mContext).load(taskData.get(position).getAvatar()).placeholder(R.drawable.empty_avatar).into(viewHolder.avatar);
        } else {
            if (mode.equals("history")) {
                // History records carry the task owner in task_app_code and task_uid rather than
                // app_code and uid.
                ImageTools.setChatAvatar(mContext, taskData.get(position).getTask_app_code(), taskData.get(position).getTask_uid(), viewHolder.avatar);
            } else {
                ImageTools.setChatAvatar(mContext, taskData.get(position).getApp_code(), taskData.get(position).getUid(), viewHolder.avatar);
            }
        }
        // VIP标记
        if (taskData.get(position).getVip() != null && !taskData.get(position).getVip().isEmpty()) {
            // The VIP code picks an icon: "v0" and "v4" use vips_flag, "v1" and "v5" use vip_flag,
            // and "v2" uses vip_flag only when the task type id is "9"; any other code leaves the
            // flag hidden.
            switch (taskData.get(position).getVip()) {
                case "v0":
                case "v4":
                    viewHolder.vipFlag.setVisibility(View.VISIBLE);
                    viewHolder.vipFlag.setImageResource(R.drawable.vips_flag);
                    break;
                case "v1":
                case "v5":
                    viewHolder.vipFlag.setVisibility(View.VISIBLE);
                    viewHolder.vipFlag.setImageResource(R.drawable.vip_flag);
                    break;
                case "v2":
                    if (taskData.get(position).getTask_type_id().equals("9")) {
                        viewHolder.vipFlag.setVisibility(View.VISIBLE);
                        viewHolder.vipFlag.setImageResource(R.drawable.vip_flag);
                    }
                    break;
            }
        }
        // 昵称
        if (taskData.get(position).getNickname() != null && !taskData.get(position).getNickname().isEmpty()) {
            viewHolder.username.setText(taskData.get(position).getNickname());
        } else {
            // Set explicitly so a recycled row does not keep the previous nickname.
            viewHolder.username.setText("");
        }
        viewHolder.taskTitle.setText(taskData.get(position).getTitle());
        viewHolder.taskType.setText(taskData.get(position).getTask_type_name());
        viewHolder.platform.setText(taskData.get(position).getTask_platform_name());
        // The reward text is shown as is, with the "元" suffix added.
        viewHolder.taskReward.setText(taskData.get(position).getMember_reward() + "元");
        // 重复任务标记
        if (taskData.get(position).getIs_repeat() != null && taskData.get(position).getIs_repeat().equals("1")) {
            // The repeat label appears only for is_repeat "1"; null or any other value keeps it
            // hidden.
            viewHolder.isRepeat.setVisibility(View.VISIBLE);
        }
        // 奖励积分标记
        if (taskData.get(position).getIntegral() != null && !taskData.get(position).getIntegral().equals("0")) {
            // Points appear unless the value is null or exactly "0"; for example "5" shows "5积分".
            viewHolder.taskRewardCredit.setVisibility(View.VISIBLE);
            viewHolder.taskRewardCredit.setText(taskData.get(position).getIntegral() + "积分");
        }

        // With more than 10 completions both counts are shown, for example 12 completed and 5 left
        // gives "12人已赚，剩余5个"; with 10 or fewer only the remaining count is shown.
        if (taskData.get(position).getCompleted_number() > 10) {
            viewHolder.taskPass.setText(taskData.get(position).getCompleted_number() + "人已赚，剩余" + taskData.get(position).getSurplus_number() + "个");
        } else {
            viewHolder.taskPass.setText("剩余" + taskData.get(position).getSurplus_number() + "个");
        }

        // History rows hide the counts and reuse the points view for the browsing time,
        // overwriting any points text set above.
        if (mode.equals("history")) {
            // 任务记录配置
            viewHolder.taskPass.setVisibility(View.GONE);
            viewHolder.taskRewardCredit.setVisibility(View.VISIBLE);
            viewHolder.taskRewardCredit.setText("浏览于 " + taskData.get(position).getUpdate_time());
        } else {
            // 任务广场配置
            // 状态为-1时显示已等待时长
            if (taskData.get(position).getStatus() != null && taskData.get(position).getStatus().equals("-1")) {
                // For status "-1" the counts text is replaced by the waiting time since
                // update_time; for example 5000 seconds gives 5000/3600 = 1 hour and 5000%3600/60
                // = 23 minutes.
                String currentTime = Function.timeFormat("yyyy-MM-dd HH:mm:ss", null);
                String updateTime = taskData.get(position).getUpdate_time();
                long difference = Function.diffSecond(currentTime, updateTime).intValue();

                long hours = difference / 3600;
                long minutes = difference % 3600 / 60;
                viewHolder.taskPass.setText("数量" + taskData.get(position).getTotal_number() + "，已等待" + hours + "小时，" + minutes + "分钟...");
            }

            // 推荐标记
            if (taskData.get(position).getTop_time() != null && !taskData.get(position).getTop_time().equals("0")) {
                // top_time is read as epoch seconds and compared with now in seconds; the badge
                // shows only if it falls within the last 86400 seconds, and non-numeric text makes
                // parseLong throw.
                long currentTime = Calendar.getInstance().getTimeInMillis() / 1000;
                long topTime = Long.parseLong(taskData.get(position).getTop_time());
                if (topTime > (currentTime - 86400)) {
                    viewHolder.taskRecommend.setVisibility(View.VISIBLE);
                }
            }
            // 红包标记
            if (taskData.get(position).getPacket_id() != null && Integer.parseInt(taskData.get(position).getPacket_id()) > 0) {
                viewHolder.taskPacket.setVisibility(View.VISIBLE);
                viewHolder.taskPacket.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, PackageLogActivity.class);
                        intent.putExtra("pid", taskData.get(position).getPacket_id());
                        mContext.startActivity(intent);
                    }
                });
            }
            // 浏览标记
            if (taskData.get(position).getBrowse_id() != null && Integer.parseInt(taskData.get(position).getBrowse_id()) > 0) {
                viewHolder.taskBrowse.setVisibility(View.VISIBLE);
                viewHolder.taskBrowse.setImageResource(R.drawable.task_manage_order);
            }

            // 自动刷新标记
            if (position <= 2) {
                if (taskData.get(position).getIs_auto_refresh() != null && taskData.get(position).getIs_auto_refresh().equals("1")) {
                    viewHolder.itemBox.setBackgroundResource(R.drawable.background_task_item_refresh);
                }
            }
        }

        return convertView;
    }

    /**
     * Holds the child views found once per inflated row, so binds skip repeated findViewById
     * calls.
     */
    private static class ViewHolder {
        private RelativeLayout itemBox;
        private RoundedImageView avatar;
        private ImageView vipFlag;
        private TextView username;
        private TextView taskTitle;
        private TextView taskType;
        private TextView platform;
        private TextView isRepeat;
        private TextView taskReward;
        private TextView taskRewardCredit;
        private TextView taskPass;
        private ImageView taskPacket;
        private ImageView taskBrowse;
        private ImageView taskRecommend;
    }
}
