/*
 * Binds a list of task log entries to list rows and turns each row's buttons into actions on that
 * entry. getView fills a recycled row, then picks which labels, reasons and buttons to show from
 * the adapter-wide mode string. Clicks branch on each entry's status: "1" leads to report, give-up
 * and submit actions, and other statuses lead to comment, compensation and red packet actions. The
 * comment dialog is built once and shared by all rows, with the chosen grade held in a field until
 * submit. Commenting, giving up and opening a packet each post a form and react in the response
 * callback, and a successful give-up removes the entry and refreshes the rows.
 */
package com.telsalia.fish.activity.taskjoin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.packet.PackageActivity;
import com.telsalia.fish.activity.packet.PackageLogActivity;
import com.telsalia.fish.activity.taskdisplay.TaskSubmitActivity;
import com.telsalia.fish.activity.taskreport.TaskReportActivity;
import com.telsalia.fish.activity.tool.ImageSelectActivity;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.ImageTools;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.base.Tools;
import com.telsalia.fish.bean.MessageEntity;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.union.TaskLogsData;
import com.telsalia.fish.union.UnionError;
import com.telsalia.fish.union.UnionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JoinTaskAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Never null: it starts as an empty list, and the constructor and updateAdapter only replace
     * it with a non-null list, so getCount can call size() directly.
     */
    private List<TaskLogsData.LogsBean> taskData = new ArrayList<>();
    /**
     * Fixed at construction; getView matches it against "examine", "passed" and "failed", and any
     * other non-null value gets the accepted-task layout.
     */
    private final String mineMode;
    /**
     * Created lazily on the first showCommentDialog call together with commentView, then reused
     * for every row.
     */
    private AlertDialog commentDialog;
    private View commentView;
    /**
     * Grade sent by commentAction; the radio listener sets "1", "2" or "3" for positive, moderate
     * or negative, and it starts as "1" to match the positive button that showCommentDialog
     * checks.
     */
    private String commentValue = "1";

    public JoinTaskAdapter(Context mContext, List<TaskLogsData.LogsBean> taskData, String mineMode) {
        this.mContext = mContext;
        this.mineMode = mineMode;
        // A null list leaves the empty list from the field initializer in place.
        if (taskData != null) {
            this.taskData = taskData;
        }
    }

    /**
     * Replaces the rows wholesale. With null, the current list is cleared in place instead, which
     * also empties the list object a caller passed earlier, since the adapter holds that same
     * reference. Either way the view is told to rebind.
     */
    public void updateAdapter(List<TaskLogsData.LogsBean> taskData) {
        if (taskData == null) {
            this.taskData.clear();
        } else {
            this.taskData = taskData;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return taskData.size();
    }

    /**
     * getItem and getItemId return fixed values; row data is read from taskData by position inside
     * getView and the click handlers.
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
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated and its child views cached in a ViewHolder tag only when the list
        // offers no view to reuse; otherwise the cached holder is taken from the tag.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_join_task, null);
            holder = new ViewHolder();
            holder.userAvatar = view.findViewById(R.id.userAvatar);
            holder.taskTitle = view.findViewById(R.id.taskTitle);
            holder.taskReward = view.findViewById(R.id.taskReward);
            holder.alreadyGet = view.findViewById(R.id.alreadyGet);
            holder.taskAuditTime = view.findViewById(R.id.taskAuditTime);
            holder.taskSubmitTime = view.findViewById(R.id.taskSubmitTime);
            holder.taskReason = view.findViewById(R.id.taskReason);
            holder.taskReasonPicture = view.findViewById(R.id.taskReasonPicture);
            holder.reasonBox = view.findViewById(R.id.reasonBox);
            holder.commentReport = view.findViewById(R.id.commentReport);
            holder.taskCancel = view.findViewById(R.id.taskCancel);
            holder.taskAction = view.findViewById(R.id.taskAction);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        /* 填充数据 */
        Picasso.with(mContext).load("https://www.taskhub.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + taskData.get(i).getUid()).placeholder(R.drawable.empty_avatar).into(holder.userAvatar);
        // The avatar above is loaded by uid, with a placeholder shown until it arrives. Security
        // is parsed as a float, and any positive amount prefixes the title with a green tag; for
        // example "0.00" parses to 0 and shows the plain title, while a non-numeric value would
        // throw here.
        holder.taskReward.setText(Html.fromHtml("赏" + taskData.get(i).getMember_reward() + "元"));
        if (Float.parseFloat(taskData.get(i).getSecurity()) > 0) {
            holder.taskTitle.setText(Html.fromHtml("<font color='#6eb75d'>[ 保 ] </font>" + taskData.get(i).getTitle()));
        } else {
            holder.taskTitle.setText(taskData.get(i).getTitle());
        }
        // A recycled row keeps whatever the previous entry made visible, so every optional view is
        // hidden and alreadyGet emptied before the mode branches switch on only what they need.
        holder.reasonBox.setVisibility(View.GONE);
        holder.alreadyGet.setText("");
        holder.taskSubmitTime.setVisibility(View.GONE);
        holder.commentReport.setVisibility(View.GONE);
        holder.taskCancel.setVisibility(View.GONE);
        holder.taskAction.setVisibility(View.GONE);
        /* 根据不同模式显示数据 */
        switch (mineMode) {
            // Pending review shows only the review deadline; all buttons stay hidden from the
            // reset above.
            case "examine": /* 待审核 */
                holder.taskAuditTime.setText("将在 " + taskData.get(i).getExt_time() + " 前审核");
                break;
            case "passed": /* 已通过 */
                holder.commentReport.setVisibility(View.VISIBLE);
                holder.commentReport.setText("评 价");
                holder.taskAction.setVisibility(View.VISIBLE);
                // A missing or empty examine time means no one reviewed the entry in time, so the
                // row says it was passed automatically.
                if (taskData.get(i).getExamine_time() == null || taskData.get(i).getExamine_time().isEmpty()) {
                    holder.taskAuditTime.setText("商家超时未审核，已自动通过！");
                } else {
                    holder.taskAuditTime.setText("于 " + taskData.get(i).getExamine_time() + " 审核");
                }
                // The action label is picked in priority order. A positive security shows the
                // compensation claim; otherwise a packet id of "0" means no red packet; otherwise
                // the packet can be claimed. The taskAction click handler tests the same
                // conditions in the same order.
                if (Float.parseFloat(taskData.get(i).getSecurity()) > 0) {
                    holder.taskAction.setText(Tools.htmlText("<font color='#ff6200'>申请赔付</font>"));
                } else if (taskData.get(i).getPacket_id().equals("0")) {
                    holder.taskAction.setText("没有红包");
                } else {
                    holder.taskAction.setText(Tools.htmlText("<font color='#ff6200'>领取红包</font>"));
                }
                // Status "3" labels the reward as not yet paid out, and any other status in this
                // mode labels it paid.
                if (taskData.get(i).getStatus().equals("3")) {
                    holder.alreadyGet.setText("待发放");
                } else {
                    holder.alreadyGet.setText("已发放");
                }
                /* 显示奖励发放时间 */
                if (taskData.get(i).getDelay_hour() != null && Integer.parseInt(taskData.get(i).getDelay_hour()) > 0) {
                    holder.taskSubmitTime.setVisibility(View.VISIBLE);
                    holder.taskSubmitTime.setText("奖励发放时间: " + taskData.get(i).getDelay_time());
                }
                break;
            case "failed": /* 未通过 */
                holder.commentReport.setVisibility(View.VISIBLE);
                holder.commentReport.setText("评 价");
                // Without review text, the failure is shown as a timeout or cancellation and the
                // reason box stays hidden.
                if (taskData.get(i).getExamine_text() == null || taskData.get(i).getExamine_text().isEmpty()) {
                    holder.taskAuditTime.setText("超时未提交 或 取消接单！");
                } else { /* 有审核数据 */
                    holder.reasonBox.setVisibility(View.VISIBLE);
                    // Colors and background are set on every bind because the reason view is
                    // reused across rows that may have had an image.
                    holder.taskReason.setTextColor(Color.parseColor("#f94242"));
                    holder.taskReason.setBackgroundColor(Color.parseColor("#ffffff"));
                    holder.taskReason.setText(taskData.get(i).getExamine_text());
                    // A report id other than null or "0" means the entry has already been
                    // reported, so the reason text gains a prefix.
                    if (taskData.get(i).getReport_id() != null && !taskData.get(i).getReport_id().equals("0")) {
                        holder.taskReason.setText("[ 已举报 ] " + taskData.get(i).getExamine_text());
                    }
                    if (taskData.get(i).getExamine_imgs() != null && taskData.get(i).getExamine_imgs().size() > 0) {
                        /* 有审核图片时给理由框加内边距 */
                        int p = Function.dpToPx(mContext, 5f);
                        // With an image, the reason text gets 5 dp of padding, converted to pixels
                        // by Function.dpToPx, and a tinted background. Only the first image is
                        // shown as a thumbnail and enlarged on tap.
                        holder.taskReason.setPadding(p, p, p, p);
                        holder.taskReason.setBackgroundColor(Color.parseColor("#aaf9d0d0"));
                        holder.taskReasonPicture.setVisibility(View.VISIBLE);
                        holder.taskReasonPicture.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Jump.enlargeImage(mContext, taskData.get(i).getExamine_imgs().get(0));
                            }
                        });
                        ImageTools.setPicasso(mContext, taskData.get(i).getExamine_imgs().get(0), holder.taskReasonPicture);
                    } else {
                        // Without images, the padding and thumbnail are cleared so a recycled row
                        // does not keep them.
                        holder.taskReason.setPadding(0, 0, 0, 0);
                        holder.taskReasonPicture.setVisibility(View.GONE);
                    }
                    holder.taskAuditTime.setText("于 " + taskData.get(i).getExamine_time() + " 审核");
                }
                break;
            // Accepted-task layout, used for every mode value not matched above. It shows the
            // report, give-up and submit controls and the submit deadline, whose text is set after
            // both sub-cases below.
            default: /* 已接单 */
                holder.commentReport.setVisibility(View.VISIBLE);
                holder.commentReport.setText("举报维权");
                holder.taskCancel.setVisibility(View.VISIBLE);
                holder.taskCancel.setText("放弃任务");
                holder.taskAction.setVisibility(View.VISIBLE);
                holder.taskSubmitTime.setVisibility(View.VISIBLE);

                // An existing report turns the button into a view-report label; the click handler
                // opens the report screen in that case.
                if (taskData.get(i).getReport_id() != null && !taskData.get(i).getReport_id().equals("0")) {
                    holder.commentReport.setText("查看举报");
                }
                if (taskData.get(i).getExamine_text() == null || taskData.get(i).getExamine_text().isEmpty()) {
                    // examine_minute is divided by 60 with integer division to get whole hours, so
                    // "180" shows 3 and "90" shows 1. The parse throws if the value is not an
                    // integer.
                    int examineMinute = Integer.parseInt(taskData.get(i).getExamine_minute()) / 60;
                    holder.taskAuditTime.setText("将在 " + examineMinute + " 小时内审核");
                    holder.taskAction.setText("提交任务");
                } else { /* 有审核数据 */
                    // Review text here means an earlier submission was rejected, so the row shows
                    // the reason, marks the entry as not passed and changes the action to
                    // resubmit. The reason handling matches the failed branch.
                    holder.reasonBox.setVisibility(View.VISIBLE);
                    holder.taskReason.setTextColor(Color.parseColor("#f94242"));
                    holder.taskReason.setBackgroundColor(Color.parseColor("#ffffff"));
                    holder.taskReason.setText(taskData.get(i).getExamine_text());
                    if (taskData.get(i).getReport_id() != null && !taskData.get(i).getReport_id().equals("0")) {
                        holder.taskReason.setText("[ 已举报 ] " + taskData.get(i).getExamine_text());
                    }
                    if (taskData.get(i).getExamine_imgs() != null && taskData.get(i).getExamine_imgs().size() > 0) {
                        /* 有审核图片时给理由框加内边距 */
                        int p = Function.dpToPx(mContext, 5f);
                        holder.taskReason.setPadding(p, p, p, p);
                        holder.taskReason.setBackgroundColor(Color.parseColor("#aaf9d0d0"));
                        holder.taskReasonPicture.setVisibility(View.VISIBLE);
                        holder.taskReasonPicture.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Jump.enlargeImage(mContext, taskData.get(i).getExamine_imgs().get(0));
                            }
                        });
                        ImageTools.setPicasso(mContext, taskData.get(i).getExamine_imgs().get(0), holder.taskReasonPicture);
                    } else {
                        holder.taskReason.setPadding(0, 0, 0, 0);
                        holder.taskReasonPicture.setVisibility(View.GONE);
                    }
                    holder.alreadyGet.setText("未通过");
                    holder.taskAuditTime.setText("于 " + taskData.get(i).getExamine_time() + " 审核");
                    holder.taskAction.setText("重新提交");
                }
                /* 显示提交截止时间 */
                holder.taskSubmitTime.setText("请在 " + taskData.get(i).getRefer_hour() + " 小时内提交");
                break;
        }

        /* 响应点击事件 */
        holder.userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jump.shop(mContext, taskData.get(i).getUid());
            }
        });
        // Handlers are rebound on every bind and capture position i, so they read the entry at
        // click time. Status "1" goes to reporting: an existing report opens the report screen,
        // otherwise an image picker in report mode receives the log id and platform name. Any
        // other status opens the comment dialog for this row.
        holder.commentReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (taskData.get(i).getStatus().equals("1")) { /* 举报维权 */
                    if (taskData.get(i).getReport_id() != null && !taskData.get(i).getReport_id().equals("0")) {
                        Intent intent = new Intent(mContext, TaskReportActivity.class);
                        mContext.startActivity(intent);
                    } else {
                        if (taskData.get(i).getStatus().equals("1")) {
                            Intent intent = new Intent(mContext, ImageSelectActivity.class);
                            intent.putExtra("mode", "report");
                            intent.putExtra("logID", taskData.get(i).getTask_log_id());
                            intent.putExtra("title", taskData.get(i).getTask_platform_name());
                            mContext.startActivity(intent);
                        }
                    }
                } else { /* 评价 */
                    showCommentDialog(i);
                }
            }
        });
        // Giving up is offered only for status "1" and runs only after the confirm dialog is
        // accepted.
        holder.taskCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (taskData.get(i).getStatus().equals("1")) { /* 放弃任务 */
                    Dialog.showConfirmDialog(mContext, "确认放弃任务？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            taskJoinCancelAction(i);
                        }
                    });
                }
            }
        });
        // Status "1" opens the submit screen with the log id, and also with the packet id when
        // that id is not "0".
        holder.taskAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (taskData.get(i).getStatus().equals("1")) { /* 提交任务 */
                    Intent intent = new Intent(mContext, TaskSubmitActivity.class);
                    intent.putExtra("logID", taskData.get(i).getTask_log_id());
                    if (!taskData.get(i).getPacket_id().equals("0")) {
                        intent.putExtra("pid", taskData.get(i).getPacket_id());
                    }
                    mContext.startActivity(intent);
                } else {
                    if (Float.parseFloat(taskData.get(i).getSecurity()) > 0) {
                        /* 申请赔付跳转到商家页面 */
                        Jump.shop(mContext, taskData.get(i).getUid());
                        // A positive security opens the merchant's shop page and explains in a
                        // toast that the merchant handles compensation.
                        Dialog.toast(mContext, "亏损赔付由商家处理。若联系商家后，商家不处理，可找平台客服强制执行！");
                    } else {
                        if (taskData.get(i).getPacket_id().equals("0")) {
                            /* 跳转我的红包页 */
                            Intent intent = new Intent(mContext, PackageActivity.class);
                            // A packet id of "0" opens the user's packet list instead of claiming
                            // a packet.
                            mContext.startActivity(intent);
                        } else {
                            /* 点击领取 */
                            openPackage(taskData.get(i).getPacket_id());
                        }
                    }
                }
            }
        });

        return view;
    }

    /* 评价任务 */
    private void showCommentDialog(final int k) {
        // The view and its grade listener are built only once, so the dialog keeps its layout
        // between rows. Only the submit listener below is replaced on each show, so that it posts
        // for row k.
        if (commentDialog == null) {
            commentView = View.inflate(mContext, R.layout.dialog_task_comment, null);
            RadioGroup commentType = commentView.findViewById(R.id.commentType);
            commentDialog = new AlertDialog.Builder(mContext).setView(commentView).create();
            commentType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.positiveComment:
                            commentValue = "1";
                            break;
                        case R.id.moderateComment:
                            commentValue = "2";
                            break;
                        case R.id.negativeComment:
                            commentValue = "3";
                            break;
                    }
                }
            });
        }
        // Checking the positive button resets the grade. If another button was checked, the change
        // listener sets commentValue back to "1"; if positive was already checked, the value is
        // already "1".
        RadioButton rb = commentView.findViewById(R.id.positiveComment);
        rb.setChecked(true);
        final EditText commentContent = commentView.findViewById(R.id.commentContent);
        TextView submit = commentView.findViewById(R.id.positiveButton);
        submit.setVisibility(View.VISIBLE);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = commentContent.getText().toString();
                commentAction(k, content);
            }
        });
        Dialog.dialogShowStyle(mContext, commentDialog);
    }

    /* 评价任务 */
    private void commentAction(int k, String content) {
        // A missing stored profile sends the user to login and nothing is posted. The form carries
        // the uid, the log id, the grade from commentValue and the free text, and it passes
        // through Function.setTaskSign before posting.
        UserProfileData userProfileData = Function.getUserProfile(mContext);
        if (userProfileData == null) {
            Jump.login(mContext);
            return;
        }
        final Map<String, String> data = new HashMap<>();
        data.put("uid", userProfileData.getVariables().getMember_uid());
        data.put("task_log_id", taskData.get(k).getTask_log_id());
        data.put("grade", commentValue);
        data.put("comment", content);
        final String url = "https://api.unionhub.example/api/task/sponsor";
        NetUtils.post(url, Function.setTaskSign(data), new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int errorCode) {
                UnionError.showError(mContext, errorCode);
            }

            @Override
            public void onSuccess(String response) {
                UnionResult unionResult = JSON.parseObject(response, UnionResult.class);
                // Only code 200 counts as success and closes the shared dialog. Any other code is
                // shown with the server message, and the dialog stays open for another attempt.
                if (unionResult.getCode() == 200) {
                    Dialog.toast(mContext, "评价成功");
                    commentDialog.dismiss();
                } else {
                    UnionError.showError(mContext, unionResult.getCode(), unionResult.getMsg());
                }
            }
        });
    }

    /* 领取红包 */
    private void openPackage(String pid) {
        // A missing profile or a member uid of "0" is treated as not logged in. The sign is the
        // MD5 of the uid, the packet id and a fixed suffix joined in that order, and it is sent
        // along with the form hash.
        UserProfileData userProfileData = Function.getUserProfile(mContext);
        if (userProfileData != null && !userProfileData.getVariables().getMember_uid().equals("0")) {
            final String sign = Function.getMd5(userProfileData.getVariables().getMember_uid() + pid + "PACKET_SIGN_SALT");
            final Map<String, String> data = new HashMap<>();
            data.put("pid", pid);
            data.put("subOpen", "true");
            data.put("formhash", userProfileData.getVariables().getFormhash());
            data.put("sign", sign);
            final String url = "https://www.taskhub.example/plugin.php?id=yz_clock:package&ac=open";
            NetUtils.post(url, data, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {

                }

                @Override
                public void onFailure(int errorCode) {
                    // Errors from this request go through NetError, while the task requests in
                    // commentAction and taskJoinCancelAction use UnionError.
                    NetError.showError(mContext, errorCode);
                }

                @Override
                public void onSuccess(String response) {
                    MessageEntity messageEntity = JSON.parseObject(response, MessageEntity.class);
                    // Both "success" and "robbed" open the packet's log screen. The server's
                    // message is shown as a toast for every outcome, including outcomes that open
                    // nothing.
                    if (messageEntity.getMessageval().equals("success") || messageEntity.getMessageval().equals("robbed")) {
                        Intent intent = new Intent(mContext, PackageLogActivity.class);
                        intent.putExtra("pid", pid);
                        mContext.startActivity(intent);
                    }
                    Dialog.toast(mContext, messageEntity.getMessagestr());
                }
            });
        } else {
            Jump.login(mContext);
        }
    }

    /* 放弃任务 */
    private void taskJoinCancelAction(final int k) {
        // Uses the same login check as commentAction, but this form sends the user id under the
        // key u_uid.
        UserProfileData userProfileData = Function.getUserProfile(mContext);
        if (userProfileData == null) {
            Jump.login(mContext);
            return;
        }
        final Map<String, String> data = new HashMap<>();
        data.put("u_uid", userProfileData.getVariables().getMember_uid());
        data.put("task_log_id", taskData.get(k).getTask_log_id());
        final String url = "https://api.unionhub.example/api/task/cancel";
        NetUtils.post(url, Function.setTaskSign(data), new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int errorCode) {
                UnionError.showError(mContext, errorCode);
            }

            @Override
            public void onSuccess(String response) {
                UnionResult unionResult = JSON.parseObject(response, UnionResult.class);
                // On code 200 the confirm dialog is hidden and position k is removed from
                // taskData, which shifts later rows up by one before the list rebinds.
                if (unionResult.getCode() == 200) {
                    Dialog.toast(mContext, "操作成功");
                    Dialog.hideConfirmDialog();
                    taskData.remove(k);
                    notifyDataSetChanged();
                } else {
                    UnionError.showError(mContext, unionResult.getCode(), unionResult.getMsg());
                }
            }
        });
    }

    /**
     * Caches one row's child views so that rebinding skips repeated findViewById lookups; each
     * inflated row stores one holder as its tag.
     */
    private static class ViewHolder {
        private ImageView userAvatar;
        private TextView taskTitle;
        private TextView taskReward;
        private TextView alreadyGet;
        private TextView taskAuditTime;
        private TextView taskSubmitTime;
        private ImageView taskReasonPicture;
        private TextView taskReason;
        private LinearLayout reasonBox;
        private TextView commentReport;
        private TextView taskCancel;
        private TextView taskAction;
    }
}
