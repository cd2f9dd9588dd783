/*
 * Binds report entries to list rows that show the task title, report time, status label, remark,
 * first evidence picture and the other party's avatar and UID, with the row buttons chosen by
 * mode. getView fills a new or recycled row through a ViewHolder, and each listener it sets reads
 * its row by the position captured at bind time. In reporter mode the cancel button asks for
 * confirmation, then repostCancelAction posts a signed cancel request and, on success, edits the
 * row in place and redraws. The whole list is swapped or cleared through updateAdapter.
 */
package com.telsalia.fish.activity.taskreport;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.admin.AdminReportActivity;
import com.telsalia.fish.activity.taskaudit.TaskAuditActivity;
import com.telsalia.fish.activity.taskdisplay.TaskSubmitActivity;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.ImageTools;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.union.TaskReportData;
import com.telsalia.fish.union.UnionError;
import com.telsalia.fish.union.UnionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskReportAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Never null: the constructor keeps this empty list when given null. Otherwise it stores the
     * caller's list itself, so clearing or appending to it also changes the caller's list.
     */
    private List<TaskReportData.ReportBean> reportData = new ArrayList<>();
    /**
     * Compared against "reporter" and "admin"; any other value takes the branch that shows the
     * reporter and hides the cancel action.
     */
    private final String mode;

    public TaskReportAdapter(Context mContext, List<TaskReportData.ReportBean> reportData, String mode) {
        this.mContext = mContext;
        this.mode = mode;
        if (reportData != null) this.reportData = reportData;
    }

    /**
     * A null argument clears the current list in place rather than dropping it, which also empties
     * a list shared with the caller; either way the view is told to redraw.
     */
    public void updateAdapter(List<TaskReportData.ReportBean> reportData) {
        if (reportData == null) {
            this.reportData.clear();
        } else {
            this.reportData = reportData;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return reportData.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated and their views looked up once; recycled rows reuse the ViewHolder
        // stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task_report, null);
            holder = new ViewHolder();
            holder.userAvatar = convertView.findViewById(R.id.userAvatar);
            holder.taskTitle = convertView.findViewById(R.id.taskTitle);
            holder.username = convertView.findViewById(R.id.username);
            holder.auditStatus = convertView.findViewById(R.id.auditStatus);
            holder.reportTime = convertView.findViewById(R.id.reportTime);
            holder.reportContent = convertView.findViewById(R.id.reportContent);
            holder.reportPicture = convertView.findViewById(R.id.reportPicture);
            holder.taskView = convertView.findViewById(R.id.taskView);
            holder.reportView = convertView.findViewById(R.id.reportView);
            holder.reportAction = convertView.findViewById(R.id.reportAction);
            holder.actionBox = convertView.findViewById(R.id.actionBox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.taskTitle.setText("[" + reportData.get(position).getReport_id() + "] " + reportData.get(position).getReport_title());
        holder.reportTime.setText("举报时间：" + reportData.get(position).getCreate_time());

        // Reset before the switch because a recycled row last used for a status "5" entry arrives
        // with the action box hidden.
        holder.actionBox.setVisibility(View.VISIBLE);
        // Statuses "1" to "4" are open stages that keep the actions. Status "5" is closed: it
        // hides them and picks its label from rule_status, and any rule_status other than "2", "3"
        // or "4" falls to the last label.
        switch (reportData.get(position).getStatus()) {
            case "1":
                holder.auditStatus.setTextColor(Color.parseColor("#ff6200"));
                holder.auditStatus.setText("等待回复");
                break;
            case "2":
                holder.auditStatus.setTextColor(Color.parseColor("#ff6200"));
                holder.auditStatus.setText("协商当中");
                break;
            case "3":
                holder.auditStatus.setTextColor(Color.parseColor("#697d91"));
                holder.auditStatus.setText("等待客服介入");
                break;
            case "4":
                holder.auditStatus.setTextColor(Color.parseColor("#FF3838"));
                holder.auditStatus.setText("等待客服裁决");
                break;
            case "5":
                holder.actionBox.setVisibility(View.GONE);
                if (reportData.get(position).getRule_status().equals("2")) {
                    holder.auditStatus.setTextColor(Color.parseColor("#4aa54d"));
                    holder.auditStatus.setText("举报成功");
                } else if (reportData.get(position).getRule_status().equals("3")) {
                    holder.auditStatus.setTextColor(Color.parseColor("#999999"));
                    holder.auditStatus.setText("举报无效");
                } else if (reportData.get(position).getRule_status().equals("4")) {
                    holder.auditStatus.setTextColor(Color.parseColor("#999999"));
                    holder.auditStatus.setText("已经取消");
                } else {
                    holder.auditStatus.setTextColor(Color.parseColor("#999999"));
                    holder.auditStatus.setText("客服关闭-未裁决");
                }
                break;
        }

        holder.reportContent.setText("举报内容：" + reportData.get(position).getReport_remark());

        // Only the first image is shown. The else branch cancels any pending load, clears the
        // picture and removes the listener, so a recycled row neither shows nor opens the previous
        // row's image.
        if (reportData.get(position).getReport_imgs() != null && !reportData.get(position).getReport_imgs().isEmpty()) {
            ImageTools.setPicasso(mContext, reportData.get(position).getReport_imgs().get(0), holder.reportPicture);
            holder.reportPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (reportData.get(position).getReport_imgs() != null) {
                        Jump.enlargeImage(mContext, reportData.get(position).getReport_imgs().get(0));
                    }
                }
            });
        } else {
            Picasso.with(mContext).cancelRequest(holder.reportPicture);
            holder.reportPicture.setImageDrawable(null);
            holder.reportPicture.setOnClickListener(null);
        }

        // In admin mode the context must be an AdminReportActivity, since it is cast to open the
        // report in place. Other modes start ReportViewActivity with the status and report id.
        holder.reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode.equals("admin")) {
                    ((AdminReportActivity) mContext).openReportView(position);
                } else {
                    Intent intent = new Intent(mContext, ReportViewActivity.class);
                    intent.putExtra("status", reportData.get(position).getStatus());
                    intent.putExtra("reportID", reportData.get(position).getReport_id());
                    mContext.startActivity(intent);
                }
            }
        });

        // The label also decides the route: "重审任务" opens TaskAuditActivity and any other label
        // opens TaskSubmitActivity. For example, mode "reporter" with is_business "1" re-audits,
        // mode "defendant" with is_business "0" re-audits, and mode "admin" always views.
        String viewType = "查看任务";
        if (mode.equals("reporter")) {
            if (reportData.get(position).getIs_business().equals("1")) viewType = "重审任务";
            // Reporters see the reported user's avatar, loaded by UID with a placeholder; tapping
            // it opens that UID through Jump.shop.
            Picasso.with(mContext).load("https://www.avatarhost.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + reportData.get(position).getDefendant_uid())
                    .placeholder(R.drawable.empty_avatar).into(holder.userAvatar);
            holder.userAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Jump.shop(mContext, reportData.get(position).getDefendant_uid());
                }
            });
            holder.username.setText("被举报人：UID - " + reportData.get(position).getDefendant_uid());
            holder.reportAction.setText("取消举报");
            holder.reportAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cancel request is sent only after the dialog's confirm button is
                    // pressed, and the dialog is closed from the success callback.
                    Dialog.showConfirmDialog(mContext, "确认放弃举报？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            repostCancelAction(position);
                        }
                    });
                }
            });
        } else {
            // Non-admin viewers re-audit tasks that did not come from a business
            if (!reportData.get(position).getIs_business().equals("1") && !mode.equals("admin")) viewType = "重审任务";
            // Every other mode shows the reporter instead and hides the cancel action. Admins get
            // a different username label when the reporter is a business.
            Picasso.with(mContext).load("https://www.avatarhost.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + reportData.get(position).getReporter_uid())
                    .placeholder(R.drawable.empty_avatar).into(holder.userAvatar);
            holder.userAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Jump.shop(mContext, reportData.get(position).getReporter_uid());
                }
            });
            holder.username.setText("来自用户：UID - " + reportData.get(position).getReporter_uid());
            holder.reportAction.setVisibility(View.GONE);
            if (mode.equals("admin") && reportData.get(position).getIs_business().equals("1")) {
                holder.username.setText("来自商家：UID - " + reportData.get(position).getReporter_uid());
            }
        }
        holder.taskView.setText(viewType);
        // Copied into a final local so the click handler reads the label chosen for this bind.
        final String finalViewType = viewType;
        holder.taskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalViewType.equals("重审任务")) {
                    Intent intent = new Intent(mContext, TaskAuditActivity.class);
                    intent.putExtra("logID", reportData.get(position).getTask_log_id());
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, TaskSubmitActivity.class);
                    // Only admin mode passes the mode extra to TaskSubmitActivity.
                    if (mode.equals("admin")) intent.putExtra("mode", "admin");
                    intent.putExtra("logID", reportData.get(position).getTask_log_id());
                    mContext.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    /**
     * Without a stored user profile it sends the user to login and makes no request. Otherwise it
     * posts the member uid and report id, signed by Function.setTaskSign.
     */
    private void repostCancelAction(final int position) {
        UserProfileData user = Function.getUserProfile(mContext);
        if (user == null) {
            Jump.login(mContext);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("uid", user.getVariables().getMember_uid());
            params.put("report_id", reportData.get(position).getReport_id());
            NetUtils.post("https://api.taskserver.example/api/report/cancel", Function.setTaskSign(params), new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                }

                @Override
                public void onSuccess(String response) {
                    UnionResult result = JSON.parseObject(response, UnionResult.class);
                    // On code 200 the row is set to status "5" with rule_status "4". The redraw
                    // then shows it in the closed branch as cancelled, with its actions hidden,
                    // without fetching the list again. Other codes leave the dialog open and show
                    // the error.
                    if (result.getCode() == 200) {
                        Dialog.toast(mContext, result.getMsg());
                        Dialog.hideConfirmDialog();
                        reportData.get(position).setStatus("5");
                        reportData.get(position).setRule_status("4");
                        notifyDataSetChanged();
                    } else {
                        UnionError.showError(mContext, result.getCode(), result.getMsg());
                    }
                }

                @Override
                public void onFailure(int failCode) {
                    UnionError.showError(mContext, failCode);
                }
            });
        }

    }

    /**
     * Holds one row's looked-up views so getView skips findViewById on recycled rows.
     */
    public static class ViewHolder {
        private ImageView userAvatar;
        private TextView taskTitle, username, auditStatus, reportTime;
        private TextView reportContent;
        private ImageView reportPicture;
        private TextView taskView;
        private TextView reportView, reportAction;
        private LinearLayout actionBox;
    }
}
