/*
 * Lists tasks on an admin screen and, for each task, lets the admin either take it down ("fail"
 * mode) or freeze it ("close" mode), or open its finished-log screen. getView binds each row and
 * wires three buttons. The first two open one shared reason dialog through showCloseDialog, which
 * is built once and refilled on each call. Its submit button sends the typed reason through
 * auditTaskAction, and a 200 reply removes that row from taskData and refreshes the list. Preset
 * reasons for "fail" mode are fetched by getReasonData and kept in reasonData and reasonAdapter
 * for later dialogs.
 */
package com.telsalia.fish.activity.admin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.taskaudit.TaskLogsActivity;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.union.TaskListData;
import com.telsalia.fish.union.UnionError;
import com.telsalia.fish.union.UnionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskCloseAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Starts as an empty list so getCount works when the constructor gets null. Otherwise it holds
     * the caller's list reference, so the remove in auditTaskAction changes the caller's list too.
     */
    private List<TaskListData.ListBean> taskData = new ArrayList<>();
    /**
     * Created together with closeView on the first showCloseDialog call and reused afterwards;
     * getReasonData's callback looks up closeView, which exists by then because only
     * showCloseDialog starts that fetch.
     */
    private AlertDialog closeDialog;
    private View closeView;
    /**
     * Both stay null until a reason fetch parses successfully; a non-null reasonAdapter is what
     * stops later "fail" dialogs from fetching again.
     */
    private List<AdminWordData> reasonData;
    private AdminWordAdapter reasonAdapter;

    public TaskCloseAdapter(Context context, List<TaskListData.ListBean> data) {
        this.mContext = context;
        if (data != null) {
            taskData = data;
        }
    }

    /**
     * A null list is ignored, keeping the current rows and skipping the refresh.
     */
    public void updateAdapter(List<TaskListData.ListBean> data) {
        if (data != null) {
            taskData = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return taskData.size();
    }

    /**
     * Rows are not exposed through getItem or getItemId; getView and the click listeners index
     * taskData by position directly.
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
        final ViewHolder holder;
        // Holder pattern: the row layout is inflated and its views looked up only for a new view,
        // and recycled views reuse the holder kept in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manage_task, null);
            holder = new ViewHolder();
            holder.taskTitle = convertView.findViewById(R.id.taskTitle);
            holder.taskNum = convertView.findViewById(R.id.taskNum);
            holder.taskPause = convertView.findViewById(R.id.taskPause);
            holder.taskAudit = convertView.findViewById(R.id.taskAudit);
            holder.taskCancel = convertView.findViewById(R.id.taskCancel);
            holder.taskReason = convertView.findViewById(R.id.taskReason);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Hidden on every bind, so no row shows it whatever the recycled view showed before.
        holder.taskReason.setVisibility(View.GONE);
        // Html.fromHtml interprets the text as HTML, so markup in task fields is rendered, and the
        // <br><br> in the next text puts the time on its own line after a blank line.
        holder.taskTitle.setText(Html.fromHtml("ID:" + taskData.get(position).getTask_id() + " ["
                + taskData.get(position).getTask_type_name() + "] " + taskData.get(position).getTask_platform_name()));
        holder.taskNum.setText(Html.fromHtml("剩余：" + taskData.get(position).getSurplus_number() + " 个 ，通过：" + taskData.get(position).getCompleted_number() + " 个，赏金：" + taskData.get(position).getReward() + "  元 。<br><br>时间：" + taskData.get(position).getCreate_time()));
        // getStatus must not be null here. "-3" paints both buttons in the warning colour with
        // status labels, "-2" only the first button, and any other value resets both to the dark
        // default so a recycled row drops an earlier row's colours.
        if (taskData.get(position).getStatus().equals("-3")) {
            holder.taskPause.setTextColor(ContextCompat.getColor(mContext, R.color.appWarningColor));
            holder.taskPause.setText("已下架");
            holder.taskAudit.setTextColor(ContextCompat.getColor(mContext, R.color.appWarningColor));
            holder.taskAudit.setText("已冻结");
        } else if (taskData.get(position).getStatus().equals("-2")) {
            holder.taskPause.setTextColor(ContextCompat.getColor(mContext, R.color.appWarningColor));
            holder.taskPause.setText("已下架");
            holder.taskAudit.setTextColor(ContextCompat.getColor(mContext, R.color.textColorDark));
            holder.taskAudit.setText("冻结任务");
        } else {
            holder.taskPause.setTextColor(ContextCompat.getColor(mContext, R.color.textColorDark));
            holder.taskPause.setText("下架任务");
            holder.taskAudit.setTextColor(ContextCompat.getColor(mContext, R.color.textColorDark));
            holder.taskAudit.setText("冻结任务");
        }
        holder.taskCancel.setText("完成列表");
        // Listeners are replaced on each bind so they capture this row's position; the first
        // button opens the dialog in "fail" mode, the second in "close" mode.
        holder.taskPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCloseDialog(position, "fail");
            }
        });
        holder.taskAudit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCloseDialog(position, "close");
            }
        });
        holder.taskCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the log screen in "finish" mode with the task id and its security deposit.
                // mContext must be a TaskCloseActivity, as it is cast to read riskUser; that extra
                // is only added when non-null.
                Intent intent = new Intent(TaskCloseAdapter.this.mContext, TaskLogsActivity.class);
                intent.putExtra("action", "finish");
                intent.putExtra("tid", taskData.get(position).getTask_id());
                intent.putExtra("deposit", taskData.get(position).getSecurity());
                String riskUser = ((TaskCloseActivity) mContext).getRiskUser();
                if (riskUser != null) {
                    intent.putExtra("riskUser", riskUser);
                }
                TaskCloseAdapter.this.mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    private void showCloseDialog(int position, final String result) {
        // Only the row-independent parts are set up on first use: the layout, the cancel button
        // and a dialog that cannot be dismissed by back or outside taps.
        if (closeDialog == null) {
            closeView = View.inflate(mContext, R.layout.dialog_task_audit_reason, null);
            TextView btnCancel = closeView.findViewById(R.id.negativeButton);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeDialog.dismiss();
                }
            });
            closeDialog = new AlertDialog.Builder(mContext).setView(closeView).setCancelable(false).create();
        }
        // The views are looked up again on every call and refilled for the given row and mode.
        TextView dialogTitle = closeView.findViewById(R.id.dialogTitle);
        final ListView reasonList = closeView.findViewById(R.id.reasonList);
        final EditText auditReason = closeView.findViewById(R.id.auditReason);
        // A saved examine text is prefilled with the cursor put at its end; null or empty clears
        // whatever the previous row left in the box.
        if (taskData.get(position).getExamine() == null || taskData.get(position).getExamine().isEmpty()) {
            auditReason.setText("");
        } else {
            auditReason.setText(taskData.get(position).getExamine());
            auditReason.setSelection(taskData.get(position).getExamine().length());
        }
        // "close" hides the preset list. "fail" shows it and either reuses the cached adapter or
        // starts a fetch that attaches the adapter when it arrives. Any other value keeps the
        // title and hint from the previous call.
        if (result.equals("close")) {
            dialogTitle.setText("冻结任务");
            auditReason.setHint("请输入冻结原因。");
            reasonList.setVisibility(View.GONE);
        } else if (result.equals("fail")) {
            dialogTitle.setText("下架任务");
            auditReason.setHint("输入下架原因，提醒会员遵守发布规则。");
            reasonList.setVisibility(View.VISIBLE);
            if (reasonAdapter != null) {
                reasonList.setAdapter(reasonAdapter);
            } else {
                getReasonData();
            }
            // The click's position parameter shadows the row position and indexes reasonData; the
            // chosen word replaces the box text.
            reasonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (reasonData != null) {
                        auditReason.setText(reasonData.get(position).getWord());
                    }
                }
            });
        }
        TextView btnSubmit = closeView.findViewById(R.id.positiveButton);
        // Replaced on each call so submit targets the current row and mode. Only an empty string
        // is rejected, with an inline error and the dialog left open; text of spaces is sent as
        // is.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                auditReason.setError(null);
                if (auditReason.getText().toString().isEmpty()) {
                    auditReason.setError("原因不能为空");
                    auditReason.requestFocus();
                } else {
                    auditTaskAction(position, result, auditReason.getText().toString());
                }
            }
        });
        Dialog.dialogShowStyle(mContext, closeDialog);
    }

    /**
     * Sends the reason as "examine" with the task id. The frozen endpoint is the default, and only
     * "fail" switches to the lower endpoint, so any other result value freezes.
     */
    private void auditTaskAction(final int position, final String result, String reason) {
        Map<String, String> params = new HashMap<>();
        params.put("examine", reason);
        params.put("task_id", taskData.get(position).getTask_id());
        String url = "https://api.backend.example/admin/api.task/frozen";
        if (result.equals("fail")) {
            url = "https://api.backend.example/admin/api.task/lower";
        }
        NetUtils.adminPost(url, params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int error) {
                UnionError.showError(mContext, error);
            }

            @Override
            public void onSuccess(String json) {
                // Code 200 shows the message, closes the dialog and removes the row at the
                // position captured when the dialog opened. 20001 sends the user to admin login,
                // and any other code is shown with its message.
                UnionResult resultData = JSON.parseObject(json, UnionResult.class);
                if (resultData.getCode() == 200) {
                    Dialog.toast(mContext, resultData.getMsg());
                    closeDialog.dismiss();
                    taskData.remove(position);
                    notifyDataSetChanged();
                } else if (resultData.getCode() == 20001) {
                    Jump.adminLogin(mContext);
                } else {
                    UnionError.showError(mContext, resultData.getCode(), resultData.getMsg());
                }
            }
        });
    }

    /**
     * Asks for the list of audit preset words ("ac"=list, "type"=audit). Failures go through
     * NetError, while auditTaskAction reports through UnionError.
     */
    private void getReasonData() {
        Map<String, String> params = new HashMap<>();
        params.put("ac", "list");
        params.put("type", "audit");
        String url = "https://www.helpdesk.example/plugin.php?id=yz_task:word";
        NetUtils.get(url, params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int error) {
                NetError.showError(mContext, error);
            }

            @Override
            public void onSuccess(String json) {
                // If parsing gives null nothing is cached, so the next "fail" dialog fetches
                // again.
                reasonData = JSON.parseArray(json, AdminWordData.class);
                if (reasonData != null) {
                    reasonAdapter = new AdminWordAdapter(mContext, reasonData);
                    ListView reasonList = closeView.findViewById(R.id.reasonList);
                    reasonList.setAdapter(reasonAdapter);
                }
            }
        });
    }

    /**
     * Holds one row's views so getView skips findViewById on recycled rows.
     */
    public static class ViewHolder {
        private TextView taskTitle, taskNum, taskPause, taskAudit, taskCancel, taskReason;
    }

}
