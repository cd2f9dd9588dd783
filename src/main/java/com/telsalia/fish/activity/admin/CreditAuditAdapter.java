/*
 * Backs an admin list of credit records awaiting audit, one row per record, built from a
 * `CreditData` list that the caller may replace through `updateAdapter`. Each row shows the signed
 * amount, the referrer UID (flagged when it is numerically close to the friend's UID), the
 * friend's task records, and pass/fail buttons. Both buttons open one shared confirm dialog, whose
 * confirm button sends the audit request for that row's record id. On a "success" reply the record
 * is removed from the list, the list is redrawn and the dialog is dismissed.
 */
package com.telsalia.fish.activity.admin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.account.CreditData;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.bean.AppResult;
import com.telsalia.fish.data.TaskRewardData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreditAuditAdapter extends BaseAdapter {
    /**
     * Holds the caller's list itself rather than a copy, so the removal after a successful audit
     * also changes that list.
     */
    private List<CreditData> creditsLogs = new ArrayList<CreditData>();
    private final Context mContext;
    /**
     * The dialog and its view are built on the first confirm request and then reused by every row.
     */
    private AlertDialog confirmDialog;
    private View confirmView;

    /**
     * A null list keeps the empty default, so `getCount` returns 0 instead of failing.
     */
    public CreditAuditAdapter(Context context, List<CreditData> data) {
        this.mContext = context;
        if (data != null) {
            this.creditsLogs = data;
        }
    }

    /**
     * A null list is ignored: the current rows stay and no redraw is requested.
     */
    public void updateAdapter(List<CreditData> data) {
        if (data != null) {
            this.creditsLogs = data;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return creditsLogs.size();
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
        ViewHolder holder;

        // A recycled row keeps its `ViewHolder` in the tag, so the view lookups run only when a
        // row is first inflated.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_credit_audit,null);
            holder = new ViewHolder();

            holder.logsTime = view.findViewById(R.id.logsTime);
            holder.logsTitle = view.findViewById(R.id.logsTitle);
            holder.logsMoney = view.findViewById(R.id.logsMoney);
            holder.logsText = view.findViewById(R.id.logsText);
            holder.taskTips = view.findViewById(R.id.taskTips);
            holder.taskBox = view.findViewById(R.id.taskBox);
            holder.taskItemBox = view.findViewById(R.id.taskItemBox);
            holder.btnAuditPass = view.findViewById(R.id.btnAuditPass);
            holder.btnAuditFail = view.findViewById(R.id.btnAuditFail);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The money string is parsed as a float; a positive value gets the first color and a "+"
        // sign, zero or negative gets the second color and "-" with the absolute value, e.g.
        // "-3.5" shows "- 3.50 " plus the coin name; a non-numeric string throws
        // `NumberFormatException`.
        float money = Float.parseFloat(creditsLogs.get(position).getMoney());
        if (money > 0) {
            holder.logsMoney.setTextColor(Color.parseColor("#ff5941"));
            String ys = "+ " + String.format("%.2f", money) + " " + creditsLogs.get(position).getCoinname();
            holder.logsMoney.setText(ys);
        } else {
            holder.logsMoney.setTextColor(Color.parseColor("#6eb75d"));
            String ys = "- " + String.format("%.2f", Math.abs(money)) + " " + creditsLogs.get(position).getCoinname();
            holder.logsMoney.setText(ys);
        }
        // Dateline codes 1, 2 and 3 each select a fixed title; any other code leaves the title as
        // it is at this point.
        if(creditsLogs.get(position).getDateline() == 1){
            holder.logsTitle.setText("首次任务");
        }else if(creditsLogs.get(position).getDateline() == 2){
            holder.logsTitle.setText("首次提现");
        }else if(creditsLogs.get(position).getDateline() == 3){
            holder.logsTitle.setText("完成新手");
        }

        //判断是否连号
        if(Math.abs(Integer.parseInt(creditsLogs.get(position).getUid())-Integer.parseInt(creditsLogs.get(position).getUnionid())) < 50){
            // Both ids are parsed as integers and compared: a gap under 50 (for example 10020 and
            // 10051, gap 31) adds a warning line via HTML, while a gap of 50 or more (10020 and
            // 10100, gap 80) shows the plain UID.
            holder.logsTitle.setText(Html.fromHtml("UID: " + creditsLogs.get(position).getUid() + "（推荐人）<br><font color='#FF3838'>与好友注册靠近，有连号注册可能！</font>"));
        } else {
            holder.logsTitle.setText("UID: " + creditsLogs.get(position).getUid() + "（推荐人）");
        }

        // `position` is final, so each click reads the record at the index this row was bound to
        // when it was drawn.
        holder.logsTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jump.shop(mContext, creditsLogs.get(position).getUid());
            }
        });

        holder.logsText.setText(creditsLogs.get(position).getText());

        //绑定任务
        List<TaskRewardData> taskList = creditsLogs.get(position).getTask();
        // Only a non-null, non-empty task list shows the task box; otherwise the box is hidden
        // below.
        if(taskList != null && taskList.size() > 0){
            holder.logsTime.setText("UID: " + creditsLogs.get(position).getUnionid() + " => 新人任务记录");
            // Compares against the previous row's unionid only, so records for the same friend are
            // marked only when they sit next to each other.
            if(position > 0){
                String uid = creditsLogs.get(position - 1).getUnionid();
                if(creditsLogs.get(position).getUnionid().equals(uid)){
                    holder.logsTime.setText(Html.fromHtml("UID: " + creditsLogs.get(position).getUnionid() + " => 新人任务记录<font color='#FF3838'>（上方为同一人）</font>"));
                }
            }
            holder.taskTips.setVisibility(View.GONE);
            holder.taskBox.setVisibility(View.VISIBLE);
            // Needed because a recycled row still holds the task items of the record it showed
            // before.
            holder.taskItemBox.removeAllViews();

            for (int i = 0; i < taskList.size(); i++) {
                View taskItem = View.inflate(mContext, R.layout.item_credit_audit_task, null);
                LinearLayout item = taskItem.findViewById(R.id.item);

                // Copied into a final local so each item's listener keeps its own task id;
                // `TaskCloseActivity` reads the "taskID" extra on start and searches for it.
                final String taskId = taskList.get(i).getTid();
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, TaskCloseActivity.class);
                        intent.putExtra("taskID", taskId);
                        mContext.startActivity(intent);
                    }
                });

                TextView uid = taskItem.findViewById(R.id.uid);
                TextView tid = taskItem.findViewById(R.id.tid);
                TextView reward = taskItem.findViewById(R.id.reward);
                uid.setText(taskList.get(i).getFuid());
                tid.setText(taskList.get(i).getTid() + "(" + taskList.get(i).getTitle() + ")");
                reward.setText(taskList.get(i).getReward() + "元");
                holder.taskItemBox.addView(taskItem);
            }
        }else{
            // No task records: the box is hidden, but the same-friend check still runs against the
            // row above.
            holder.logsTime.setText("UID: " + creditsLogs.get(position).getUnionid() + "（进入查看详情）");
            if(position > 0){
                String uid = creditsLogs.get(position - 1).getUnionid();
                if(creditsLogs.get(position).getUnionid().equals(uid)){
                    holder.logsTime.setText(Html.fromHtml("UID: " + creditsLogs.get(position).getUnionid() + " => 新人任务记录<font color='#FF3838'>（上方为同一人）</font>"));
                }
            }
            holder.taskTips.setVisibility(View.GONE);
            holder.taskBox.setVisibility(View.GONE);
        }

        // Opens the friend's (unionid) page, while the title opens the referrer's page.
        holder.logsTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jump.shop(mContext, creditsLogs.get(position).getUnionid());
            }
        });

        //审核通过
        holder.btnAuditPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode strings "pass" and "fail" set the dialog text and are sent as the `m`
                // parameter.
                showConfirmDialog("pass", position);
            }
        });

        //审核失败
        holder.btnAuditFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog("fail", position);
            }
        });

        return view;
    }

    /**
     * The dialog is not cancelable, so it closes only through the negative button or after a
     * successful audit. A mode other than "pass" or "fail" leaves the previous text in place.
     */
    private void showConfirmDialog(final String mode, final int position) {
        if (confirmDialog == null) {
            confirmView = View.inflate(mContext, R.layout.common_dialog_confirm, null);

            TextView negativeButton = confirmView.findViewById(R.id.negativeButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                }
            });

            confirmDialog = new AlertDialog.Builder(mContext)
                    .setView(confirmView)
                    .setCancelable(false)
                    .create();
        }

        TextView dialogContent = confirmView.findViewById(R.id.dialogContent);
        switch (mode) {
            case "pass":
                dialogContent.setText("确认审核通过？");
                break;

            case "fail":
                dialogContent.setText("确认审核失败？");
                break;
        }

        TextView commitBtn = confirmView.findViewById(R.id.positiveButton);
        // The confirm listener is replaced on every call, so it always acts on the row and mode of
        // the latest request.
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                creditAuditAction(mode, position);
            }
        });

        Dialog.dialogShowStyle(mContext, confirmDialog);
    }

    private void creditAuditAction(String method, final int position) {
        Map<String, String> params = new HashMap<>();
        params.put("m", method);
        params.put("lid", creditsLogs.get(position).getId());

        // Sends a GET request with `m` set to the mode and `lid` set to the record's id.
        NetUtils.get("https://www.audit-host.example/plugin.php?id=yz_bank:index&ac=auditCredit", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int code) {
                // On a network failure, and on a non-"success" code, the dialog stays open, so the
                // admin can retry or cancel.
                NetError.showError(mContext, code);
            }

            @Override
            public void onSuccess(String json) {
                // A null parse result is ignored, leaving the dialog open and the list unchanged.
                AppResult data = JSON.parseObject(json, AppResult.class);
                if (data != null) {
                    if (data.getCode().equals("success")) {
                        Toast.makeText(mContext, data.getMsg(), Toast.LENGTH_SHORT).show();
                        // Removes by the index captured when the dialog was opened, then redraws
                        // so the later rows shift up.
                        creditsLogs.remove(position);
                        notifyDataSetChanged();
                        if (confirmDialog != null) {
                            confirmDialog.dismiss();
                        }
                    } else {
                        NetError.showMsg(mContext, data.getCode(), data.getMsg());
                    }
                }
            }
        });
    }

    /**
     * Caches each row's child views so `getView` rebinds them without repeated `findViewById`
     * calls.
     */
    private static class ViewHolder {
        private TextView logsTime;
        private TextView logsTitle;
        private TextView logsMoney;
        private TextView logsText;
        private TextView taskTips;
        private LinearLayout taskBox;
        private LinearLayout taskItemBox;
        private TextView btnAuditPass;
        private TextView btnAuditFail;
    }
}
