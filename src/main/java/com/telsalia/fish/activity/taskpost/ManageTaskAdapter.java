/*
 * Binds a list of the user's posted tasks to rows that show a status-coloured title, reward,
 * remaining count and views, plus pause, audit/edit and cancel actions chosen by the task's status
 * code. Row clicks either open other screens or send signed POST requests built from the logged-in
 * profile; on success the adapter changes its own list in place and calls notifyDataSetChanged so
 * the rows redraw. Positions captured when a row is bound are reused later by network callbacks
 * and by the single shared cancel dialog, so they assume the list has not been reordered in the
 * meantime.
 */
package com.telsalia.fish.activity.taskpost;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.editor.EditTaskBaseActivity;
import com.telsalia.fish.activity.taskaudit.TaskAuditActivity;
import com.telsalia.fish.activity.taskaudit.TaskLogsActivity;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.union.TaskListData;
import com.telsalia.fish.union.UnionError;
import com.telsalia.fish.union.UnionResult;
import com.telsalia.fish.union.ViewListData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManageTaskAdapter extends BaseAdapter {

    /**
     * Used to inflate dialogs, start activities, read the user profile and show toasts and errors.
     */
    private final Context mContext;
    /**
     * Created once on first use in showCancelDialog and reused for every later cancel; cancelView
     * holds its content view so its buttons and texts can be rebound for each task.
     */
    private AlertDialog cancelDialog;
    private View cancelView;
    /**
     * Holds the same list object the caller passed in, not a copy, so removals and status changes
     * made here are visible to the caller.
     */
    private List<TaskListData.ListBean> taskData = new ArrayList<>();
    private final ManageTaskFragment mFragment;

    /**
     * A null data list leaves the empty ArrayList in place, so getCount returns 0 instead of
     * throwing.
     */
    public ManageTaskAdapter(Context mContext, List<TaskListData.ListBean> data, ManageTaskFragment fragment) {
        this.mContext = mContext;
        mFragment = fragment;
        if (data != null) {
            taskData = data;
        }
    }

    /**
     * Null clears the current list in place, which also empties a caller's list held from the
     * constructor; any other value replaces the reference before the redraw.
     */
    public void updateAdapter(List<TaskListData.ListBean> newData) {
        if (newData == null) {
            taskData.clear();
        } else {
            taskData = newData;
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.taskData.size();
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

        // Inflates and caches the child views only for new rows; recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manage_task, null);
            holder = new ViewHolder();
            holder.actionBox = convertView.findViewById(R.id.actionBox);
            holder.taskTitle = convertView.findViewById(R.id.taskTitle);
            holder.taskReason = convertView.findViewById(R.id.taskReason);
            holder.taskNum = convertView.findViewById(R.id.taskNum);
            holder.taskPause = convertView.findViewById(R.id.taskPause);
            holder.taskAudit = convertView.findViewById(R.id.taskAudit);
            holder.taskCancel = convertView.findViewById(R.id.taskCancel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        /*
           任务状态码：
           1->已开启 2->已暂停 -1->审核中 -2->未通过 -3->冻结中 其他->已关闭
       */
        holder.taskReason.setVisibility(View.GONE); // 默认隐藏拒绝理由
        // Both resets are needed because a recycled row may come from a rejected task with the
        // reason shown, or from a frozen or closed task with the cancel action hidden.
        holder.taskCancel.setVisibility(View.VISIBLE);
        // Integer.parseInt throws NumberFormatException if the total is not a plain integer
        // string.
        int totalTask = Integer.parseInt(taskData.get(position).getTotal_number());
        int finishTask = taskData.get(position).getCompleted_number();
        int surplusTask = totalTask - finishTask;
        // Clamped so more completions than the total never shows a negative count; for example a
        // total of "10" with 12 completed shows 0.
        if (surplusTask < 0) {
            surplusTask = 0;
        }
        // The base reward string is parsed and the extra reward added, so a reward of "1.5" with
        // an extension of 0.5 shows 2.0.
        float totalReward = Float.parseFloat(taskData.get(position).getReward()) + taskData.get(position).getReward_extend(); // 任务总报酬
        holder.taskNum.setText("赏金: " + totalReward + " 元 ，剩余: " + surplusTask + " 个 ，浏览: " + taskData.get(position).getBrowse() + " 次");
        // Every branch sets the pause button's visibility, so recycled rows never keep the
        // previous row's state for it.
        switch (taskData.get(position).getStatus()) {
            case "1":
            case "2":
                holder.taskPause.setVisibility(View.VISIBLE);
                if (taskData.get(position).getStatus().equals("2")) {
                    holder.taskTitle.setText(Html.fromHtml("<font color='#FF3838'>[已暂停] &nbsp</font>" + taskData.get(position).getTask_platform_name()));
                    holder.taskPause.setText("开启任务");
                } else {
                    holder.taskTitle.setText(Html.fromHtml("<font color='#4aa54d'>[展示中] &nbsp</font>" + taskData.get(position).getTask_platform_name()));
                    holder.taskPause.setText("暂停任务");
                }
                // For open and paused tasks the audit button also shows the number of submissions
                // waiting for review.
                holder.taskAudit.setText(Html.fromHtml("审核<font color='#FF3838'>(" + taskData.get(position).getTotal_examine_number() + ")</font>"));
                break;
            case "-1":
                holder.taskTitle.setText(Html.fromHtml("<font color='#103d52'>[审核中] &nbsp</font>" + taskData.get(position).getTask_platform_name()));
                holder.taskPause.setVisibility(View.GONE);
                holder.taskAudit.setText("修改任务");
                break;
            case "-2":
                holder.taskTitle.setText(Html.fromHtml("<font color='#ff5941'>[未通过] &nbsp</font>" + taskData.get(position).getTask_platform_name()));
                holder.taskPause.setVisibility(View.GONE);
                holder.taskAudit.setText("修改任务");
                holder.taskReason.setVisibility(View.VISIBLE);
                holder.taskReason.setText("理由: " + taskData.get(position).getExamine());
                break;
            // Frozen, closed and any unrecognised status codes land here, with pause and cancel
            // hidden.
            default:
                holder.taskPause.setVisibility(View.GONE);
                holder.taskCancel.setVisibility(View.GONE);
                if (taskData.get(position).getStatus().equals("-3")) {
                    holder.taskTitle.setText(Html.fromHtml("<font color='#ff0000'>[已冻结] &nbsp</font>" + taskData.get(position).getTask_platform_name()));
                    holder.taskAudit.setText(Html.fromHtml("<font color='#ff0000'>" + taskData.get(position).getExamine() + "</font>"));
                } else {
                    holder.taskTitle.setText(Html.fromHtml("<font color='#999999'>[已关闭] &nbsp</font>" + taskData.get(position).getTask_platform_name()));
                    holder.taskAudit.setText("保存数据40天...");
                }
                // Overwrites the text set above so inactive tasks show no remaining count.
                holder.taskNum.setText("赏金: " + totalReward + " 元 ，浏览: " + taskData.get(position).getBrowse() + " 次");
                break;
        }

        // 暂停-启动
        holder.taskPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is read when the click happens, not when the row was bound, so after
                // a successful switch the same button sends the opposite type.
                if (taskData.get(position).getStatus().equals("2")) {
                    // 开始任务
                    taskStartAndPause(position, "open");
                } else {
                    // 暂停任务
                    taskStartAndPause(position, "stop");
                }
            }
        });

        // 审核/修改
        holder.taskAudit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tasks under review or rejected go to editing; every other status, including
                // frozen and closed, opens a log or audit screen.
                switch (taskData.get(position).getStatus()) {
                    case "-1":
                    case "-2":
                        doEditTaskAction(taskData.get(position).getTask_id()); // 修改任务
                        break;
                    default:
                        // With no submissions waiting for review the task log opens, and it is
                        // also given the deposit value; otherwise the audit screen opens with only
                        // the task id.
                        if (taskData.get(position).getTotal_examine_number().equals("0")) {
                            // 跳日志
                            Intent jumpIntent = new Intent(mContext, TaskLogsActivity.class);
                            jumpIntent.putExtra("tid", taskData.get(position).getTask_id()); //任务ID
                            jumpIntent.putExtra("deposit", taskData.get(position).getSecurity());//担保
                            mContext.startActivity(jumpIntent);
                        } else {
                            // 跳审核
                            Intent jumpIntent = new Intent(mContext, TaskAuditActivity.class);
                            //任务ID
                            jumpIntent.putExtra("tid", taskData.get(position).getTask_id());
                            mContext.startActivity(jumpIntent);
                        }
                        break;
                }
            }
        });

        holder.taskCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg;
                // The message depends on the task: with no completions, an active task (status 1
                // or 2, the only positive codes) gets a suggestion text and others a plain
                // warning; with completions, a positive deposit warns that it will go to review.
                if (taskData.get(position).getCompleted_number() == 0) {
                    if (Integer.parseInt(taskData.get(position).getStatus()) > 0) {
                        msg = "你的任务通过量为：0个<br><br> 建议：置顶推荐，浏览曝光";
                    } else {
                        msg = "取消后不可恢复，确认操作?";
                    }
                } else {
                    if (taskData.get(position).getSecurity() != null) {
                        if (Float.parseFloat(taskData.get(position).getSecurity()) > 0) {
                            msg = "该任务为担保任务<br><br>取消发布后，将进入退保审核中！";
                        } else {
                            msg = "取消后不可恢复，确认操作?";
                        }
                    } else {
                        msg = "取消后不可恢复，确认操作?";
                    }
                }
                // Tasks neither completed nor left unused are counted as still in progress; for
                // example a total of 10 with 3 completed and 5 remaining gives 2, which blocks
                // cancelling.
                int inProgressCount = Integer.parseInt(taskData.get(position).getTotal_number()) - taskData.get(position).getCompleted_number() - taskData.get(position).getSurplus_number();
                if (inProgressCount > 0) {
                    // While any task is in progress, confirming the dialog only opens the task log
                    // instead of cancelling.
                    Dialog.showConfirmDialog(mContext, inProgressCount + "个任务进行中，暂时不能取消发布！", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog.hideConfirmDialog();

                            // 进入日志
                            Intent jumpIntent = new Intent(mContext, TaskLogsActivity.class);
                            jumpIntent.putExtra("tid", taskData.get(position).getTask_id()); //任务ID
                            mContext.startActivity(jumpIntent);
                        }
                    });
                } else {
                    // Cancelling needs two confirmations: this message, then the cancel dialog
                    // with the refund count.
                    Dialog.showConfirmDialog(mContext, msg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog.hideConfirmDialog();
                            // 弹出取消框
                            showCancelDialog(position);
                        }
                    });
                }
            }
        });

        // 如果是标记模式
        if (mFragment != null && mFragment.getMode() != null && (mFragment.getMode().equals("select") || mFragment.getMode().equals("all"))) {
            holder.actionBox.removeAllViews();
        }

        return convertView;
    }

    /**
     * Requires a logged-in profile, else sends the user to login; fetches the full task data and
     * hands it to the editor.
     */
    private void doEditTaskAction(String taskId) {
        UserProfileData profileData = Function.getUserProfile(mContext);
        if (profileData == null) {
            Jump.login(mContext);
            return;
        }
        Map<String, String> data = new HashMap<>();
        data.put("uid", profileData.getVariables().getMember_uid());
        data.put("task_id", taskId);
        // The uid and task id are signed together, so both must be in the map before setTaskSign
        // is called.
        data = Function.setTaskSign(data);
        NetUtils.post("https://api.taskhub.example/api/task/center", data, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String jsonStr) {
                ViewListData dataByUid = JSON.parseObject(jsonStr, ViewListData.class);
                if (dataByUid.getCode() == 200) {
                    Intent intent = new Intent(mContext, EditTaskBaseActivity.class);
                    //String转bean再转Json
                    intent.putExtra("taskDataJson", JSON.toJSONString(dataByUid.getData()));
                    // Started through the fragment with request code 101, so the editor's result
                    // is delivered to the fragment and not to this adapter.
                    mFragment.startActivityForResult(intent, 101);
                } else {
                    UnionError.showError(mContext, dataByUid.getCode(), dataByUid.getMsg());
                }
            }

            @Override
            public void onFailure(int errorCode) {
                UnionError.showError(mContext, errorCode);
            }
        });
    }

    /**
     * Shows the shared cancel dialog for the task at the given position, building it on the first
     * call only.
     */
    private void showCancelDialog(final int position) {
        if (cancelDialog == null) {
            cancelView = View.inflate(mContext, R.layout.dialog_task_manage, null);
            ((TextView) cancelView.findViewById(R.id.negativeButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelDialog.dismiss();
                }
            });
            // 弹出框
            cancelDialog = new AlertDialog.Builder(mContext).setView(cancelView).setCancelable(false).create();
        }
        TextView title = cancelView.findViewById(R.id.dialogTitle);
        TextView tips = cancelView.findViewById(R.id.auditTips);
        final EditText reason = cancelView.findViewById(R.id.auditReason);

        // 隐藏理由输入框
        reason.setVisibility(View.GONE);
        // A null or zero deposit gives the plain title; a positive deposit adds a note that the
        // deposit must wait for review.
        if (taskData.get(position).getSecurity() != null) {
            if (Float.parseFloat(taskData.get(position).getSecurity()) > 0) {
                title.setText("取消发布 [ 保证金需等待审核 ] ");
            } else {
                title.setText("取消发布");
            }
        } else {
            title.setText("取消发布");
        }
        // Shows how many unused tasks will be refunded.
        tips.setText("返款数量：" + taskData.get(position).getSurplus_number() + " 个");
        ((TextView) cancelView.findViewById(R.id.positiveButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 提交取消
                cancelAction(position);
            }
        });

        Dialog.dialogShowStyle(mContext, cancelDialog);
    }

    /**
     * Sends the signed remove request and, on code 200, removes the task from the list; the dialog
     * stays open when the server reports an error.
     */
    private void cancelAction(final int position) {
        UserProfileData profileData = Function.getUserProfile(mContext);
        if (profileData == null) {
            Jump.login(mContext);
            return;
        }
        Map<String, String> data = new HashMap<>();
        data.put("task_id", taskData.get(position).getTask_id());
        data.put("uid", profileData.getVariables().getMember_uid());
        data = Function.setTaskSign(data);
        NetUtils.post("https://api.taskhub.example/api/task/remove", data, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String jsonStr) {
                UnionResult result = JSON.parseObject(jsonStr, UnionResult.class);
                if (result.getCode() == 200) {
                    Dialog.toast(mContext, result.getMsg());
                    // Removes by the position captured when the dialog opened, so it assumes the
                    // list has not changed since then.
                    taskData.remove(position); // 删除任务
                    notifyDataSetChanged();
                    // The null check guards against the dialog never having been built.
                    if (cancelDialog != null) {
                        cancelDialog.dismiss();
                    }
                } else {
                    UnionError.showError(mContext, result.getCode(), result.getMsg());
                }
            }

            @Override
            public void onFailure(int errorCode) {
                UnionError.showError(mContext, errorCode);
            }
        });
    }

    // 开启/暂停任务
    private void taskStartAndPause(final int position, final String type) {
        UserProfileData profileData = Function.getUserProfile(mContext);
        if (profileData == null) {
            Jump.login(mContext);
            return;
        }
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("task_id", taskData.get(position).getTask_id());
        data.put("uid", profileData.getVariables().getMember_uid());
        data = Function.setTaskSign(data);
        NetUtils.post("https://api.taskhub.example/api/task/switch", data, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String jsonStr) {
                UnionResult result = JSON.parseObject(jsonStr, UnionResult.class);
                if (result.getCode() == 200) {
                    // Open sets status "1" and stop sets "2", matching the codes getView uses for
                    // the title and pause label; any other type leaves the status unchanged.
                    switch (type) {
                        case "open":
                            taskData.get(position).setStatus("1");
                            break;
                        case "stop":
                            taskData.get(position).setStatus("2");
                            break;
                    }
                    // Rebinding redraws the row with its new title and pause label.
                    notifyDataSetChanged();
                    Dialog.toast(mContext, result.getMsg());
                } else {
                    UnionError.showError(mContext, result.getCode(), result.getMsg());
                }
            }

            @Override
            public void onFailure(int errorCode) {
                UnionError.showError(mContext, errorCode);
            }
        });
    }


    /**
     * Caches a row's child views in its tag so recycled rows skip repeated findViewById lookups.
     */
    private static class ViewHolder {
        /**
         * Emptied in select and all modes; holds the row's action buttons.
         */
        private LinearLayout actionBox;
        private TextView taskTitle;
        private TextView taskReason;
        private TextView taskNum;
        private TextView taskPause;
        private TextView taskAudit;
        private TextView taskCancel;
    }
}
