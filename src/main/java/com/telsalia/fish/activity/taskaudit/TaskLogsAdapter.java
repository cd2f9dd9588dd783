/*
 * Binds task log entries to list rows for a TaskLogsFragment. Each row shows the submitter, a
 * status label and colour, and a time line chosen from the entry's status code. Rows for rejected
 * entries also show audit and report buttons that call back into the fragment. Risk-user and
 * deposit values come from the hosting TaskLogsActivity when the adapter is built; updateAdapter
 * swaps in new data.
 */
package com.telsalia.fish.activity.taskaudit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telsalia.fish.R;
import com.telsalia.fish.activity.taskreport.TaskReportActivity;
import com.telsalia.fish.base.ImageTools;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.union.TaskLogsData;

import java.util.ArrayList;
import java.util.List;

public class TaskLogsAdapter extends BaseAdapter {

    /**
     * Starts empty so a null list in the constructor gives zero rows.
     */
    private List<TaskLogsData.LogsBean> taskData = new ArrayList<>();
    private final Context mContext;
    private final TaskLogsFragment mFragment;
    private final String riskUser;
    private final String deposit;

    public TaskLogsAdapter(Context context, TaskLogsFragment fragment, List<TaskLogsData.LogsBean> taskData) {
        mContext = context;
        mFragment = fragment;

        if (taskData != null) {
            this.taskData = taskData;
        }

        // The context must be a TaskLogsActivity, otherwise this cast throws ClassCastException.
        riskUser = ((TaskLogsActivity) context).getRiskUser();
        deposit = ((TaskLogsActivity) context).getDeposit();
    }

    /**
     * A null list is ignored and the previous rows stay. Otherwise the list is taken by reference
     * and the view is refreshed.
     */
    public void updateAdapter(final List<TaskLogsData.LogsBean> taskData) {

        if (taskData != null) {
            this.taskData = taskData;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return taskData.size();
    }

    /**
     * Rows are never looked up by item or id, so these return fixed values.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view;

        final ViewHolder viewHolder;

        // 只有在convertView为空时才初始化，提高性能
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_task_logs, null);

            viewHolder = new ViewHolder();

            viewHolder.userAvatar = view.findViewById(R.id.userAvatar);

            viewHolder.username = view.findViewById(R.id.username);

            viewHolder.auditStatus = view.findViewById(R.id.auditStatus);

            viewHolder.auditTime = view.findViewById(R.id.auditTime);

            viewHolder.taskAudit = view.findViewById(R.id.taskAudit);
            viewHolder.taskReport = view.findViewById(R.id.taskReport);

            view.setTag(viewHolder);
        } else {
            view = convertView;

            viewHolder = (ViewHolder) view.getTag();
        }

        // The colour is set in both branches because a recycled row keeps the colour of its
        // previous entry.
        if (riskUser != null && riskUser.equals(taskData.get(position).getU_uid())) {
            viewHolder.username.setTextColor(ContextCompat.getColor(mContext, R.color.appWarningColor));
        } else {
            viewHolder.username.setTextColor(ContextCompat.getColor(mContext, R.color.textColorDark));
        }

        viewHolder.username.setText("提交用户: UID" + taskData.get(position).getU_uid());

        ImageTools.setChatAvatar(mContext, taskData.get(position).getU_app_code(),
                taskData.get(position).getU_uid(), viewHolder.userAvatar);



        // Status codes: "1" means pending submission, "2" awaiting review, "3" or "4" passed, and
        // "5" failed or expired. Any other code leaves the label from a recycled row unchanged.
        switch (taskData.get(position).getStatus()) {

            // 等待提交（接单）
            case "1":
                viewHolder.auditStatus.setTextColor(ContextCompat.getColor(mContext, R.color.appWarningColor));

                // No examine text means the task has not been submitted yet; any text means it was
                // rejected and needs revising. A report_id other than null or "0" marks the
                // rejection as disputed.
                if (taskData.get(position).getExamine_text() == null
                        || taskData.get(position).getExamine_text().isEmpty()) {
                    viewHolder.auditStatus.setText("等待提交");
                } else {
                    viewHolder.auditStatus.setText("失败待改");

                    if (taskData.get(position).getReport_id() != null && !taskData.get(position).getReport_id().equals("0")) {
                        viewHolder.auditStatus.setText("失败待改 - 纠纷状态");
                    }


                }

                viewHolder.auditTime.setText("将在 " + taskData.get(position).getRefer_hour() + " 小时内提交");
                break;

            // 等待审核
            case "2":
                viewHolder.auditStatus.setTextColor(Color.parseColor("#697d91"));
                viewHolder.auditStatus.setText("等待审核");

                viewHolder.auditTime.setText("请在 " + taskData.get(position).getExt_time() + " 前审核");
                break;

            // 审核通过
            case "3":
            case "4":
                viewHolder.auditStatus.setTextColor(Color.parseColor("#4aa54d"));

                // Only a deposit above 0 changes the label. If security equals the deposit by
                // string text, the label shows the deposit as held. Otherwise the fragment is told
                // to set its payFor flag and the label shows the difference: deposit "10" and
                // security "4" give "赔6".
                if (deposit != null && Float.parseFloat(deposit) > 0) {
                    if (taskData.get(position).getSecurity().equals(deposit)) {
                        viewHolder.auditStatus.setText(Html.fromHtml("<font color='#ff5941'>（保" + deposit + "）</font>" + "审核通过"));
                    } else {
                        mFragment.setHasPayFor(true);
                        int integer = Integer.parseInt((deposit))
                                - Integer.parseInt(taskData.get(position).getSecurity());
                        viewHolder.auditStatus.setText(Html.fromHtml("<font color='#999999'>（赔" + integer + "）</font>" + "审核通过"));
                    }
                } else {
                    viewHolder.auditStatus.setText("审核通过");
                }

                // Only this branch changes the time line's visibility.
                viewHolder.auditTime.setVisibility(View.VISIBLE);

                // An empty examine time means the entry passed automatically after the review
                // deadline.
                if (taskData.get(position).getExamine_time() == null
                        || taskData.get(position).getExamine_time().isEmpty()) {
                    viewHolder.auditTime.setText("审核时间：超时未审核，自动通过！");
                } else {
                    viewHolder.auditTime.setText("审核时间：" + taskData.get(position).getExamine_time());
                }

                break;

            // 审核失败或过期失效
            case "5":
                // Without examine text the entry expired or was cancelled; with text it was
                // rejected in review.
                if (taskData.get(position).getExamine_text() == null
                        || taskData.get(position).getExamine_text().isEmpty()) {
                    viewHolder.auditStatus.setTextColor(ContextCompat.getColor(mContext, R.color.textColorLight));
                    viewHolder.auditStatus.setText("过期失效");

                    viewHolder.auditTime.setText("超时未提交 或 取消接单！");
                } else {
                    viewHolder.auditStatus.setTextColor(ContextCompat.getColor(mContext, R.color.appWarningColor));
                    viewHolder.auditStatus.setText("审核失败");

                    viewHolder.auditTime.setText("审核时间：" + taskData.get(position).getExamine_time());
                }

                break;
        }

        // 任务失败
        if (taskData.get(position).getStatus().equals("1") && !(taskData.get(position).getExamine_text() == null
                || taskData.get(position).getExamine_text().isEmpty())) {
            // Both buttons appear only for status "1" with examine text, which are the rejected
            // entries.
            viewHolder.taskAudit.setVisibility(View.VISIBLE);
            viewHolder.taskReport.setVisibility(View.VISIBLE);

            viewHolder.taskAudit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is stored in the fragment before it opens the audit screen.
                    mFragment.setRealPosition(position);
                    mFragment.toAuditActivity(position);
                }
            });

            // The label is reset on every bind because recycled rows may still show "查看举报".
            viewHolder.taskReport.setText("举报维权");
            if (taskData.get(position).getReport_id() != null && !taskData.get(position).getReport_id().equals("0")) {
                viewHolder.taskReport.setText("查看举报");
            }
            viewHolder.taskReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no report yet, the fragment opens its image screen to start one;
                    // otherwise TaskReportActivity starts with no extras.
                    if (taskData.get(position).getReport_id() == null || taskData.get(position).getReport_id().equals("0")) {
                        mFragment.setRealPosition(position);
                        mFragment.toImageActivity(position);
                    } else {
                        Intent taskReport = new Intent(mContext, TaskReportActivity.class);
                        mContext.startActivity(taskReport);
                    }
                }
            });
        } else {
            // Hidden rows keep listeners from earlier binds, but those listeners cannot be tapped
            // while the buttons are hidden.
            viewHolder.taskAudit.setVisibility(View.GONE);
            viewHolder.taskReport.setVisibility(View.GONE);
        }

        viewHolder.userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the avatar opens the shop screen for the row's UID.
                Jump.shop(mContext, taskData.get(position).getU_uid());
            }
        });

        return view;
    }

    /**
     * 实例化控件独立出来
     */
    private static class ViewHolder {

        private ImageView userAvatar;

        private TextView username;
        private TextView auditStatus;
        private TextView auditTime;

        private TextView taskAudit;
        private TextView taskReport;
    }
}
