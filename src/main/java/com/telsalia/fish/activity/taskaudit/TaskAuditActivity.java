/*
 * Shows one or more submitted task logs in a swipeable pager and lets the reviewer approve or
 * reject the one on screen. onCreate picks the source from the launch intent. getAuditData fetches
 * the logs, and setAdapter binds them to the pager. On each page change, setButtonStatus redraws
 * the approve/reject buttons from that log's status. Both buttons feed auditAction, which posts
 * the decision, updates the in-memory log and sends a message to the submitter. Rejection first
 * goes through a dialog that needs a reason and an image picked through request code 101.
 */
package com.telsalia.fish.activity.taskaudit;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.tool.ImageSelectActivity;
import com.telsalia.fish.base.ChatUtils;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.ImageTools;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.base.PermissionTools;
import com.telsalia.fish.base.Tools;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.union.TaskLogsData;
import com.telsalia.fish.union.UnionError;
import com.telsalia.fish.union.UnionResult;
import com.telsalia.fish.union.ViewLogsData;
import com.telsalia.fish.view.CommonToolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity listens for clicks on both arrows and both audit buttons itself, and onClick tells
 * them apart by view id.
 */
public class TaskAuditActivity extends AppCompatActivity implements View.OnClickListener {

    private ViewPager auditPager;
    private RelativeLayout leftAndRight;

    private View failureView;
    private LinearLayout auditBox;
    private TextView auditYes, auditNo;
    private AlertDialog failureDialog;

    /**
     * auditMode comes from the "mode" extra, and the value "only" hides the audit buttons.
     * imageOss holds the image returned by the picker for a rejection and is reset each time the
     * failure dialog opens.
     */
    private String auditMode, imageOss;
    /**
     * Holds the logs behind the pager; the adapter is always rebuilt from this same list. Position
     * indexes from the pager and the arrows point into it, so it must stay in step with the
     * adapter.
     */
    private List<TaskLogsData.LogsBean> taskAuditData = new ArrayList<>();

    private TaskAuditAdapter auditAdapter;
    /**
     * Index of the log on screen, used by auditAction and the arrow buttons. onPageSelected keeps
     * it updated when the user swipes.
     */
    private int currentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_audit);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("任务审核");

        ImageView toLeftButton = (ImageView) findViewById(R.id.toLeft);
        ImageView toRightButton = (ImageView) findViewById(R.id.toRight);
        auditPager = (ViewPager) findViewById(R.id.auditPager);
        leftAndRight = (RelativeLayout) findViewById(R.id.leftAndRight);

        auditBox = (LinearLayout) findViewById(R.id.auditBox);
        auditYes = (TextView) findViewById(R.id.auditYes);
        auditNo = (TextView) findViewById(R.id.auditNo);

        // 监听页面切换
        auditPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes and arrow clicks both end here, so the buttons always match the newly
                // shown log.
                currentPosition = position;
                setButtonStatus(taskAuditData.get(position));
            }
        });

        // 点击左箭头事件
        toLeftButton.setOnClickListener(this);
        // 点击右箭头事件
        toRightButton.setOnClickListener(this);
        // 隐藏审核按钮
        auditBox.setVisibility(View.GONE);
        // 点击审核通过事件
        auditYes.setOnClickListener(this);
        // 点击审核失败事件
        auditNo.setOnClickListener(this);

        // 获取传递参数
        Intent intent = getIntent();
        // Setting extras are read in order: taskLogsJson wins over logID, and logID wins over tid.
        auditMode = intent.getStringExtra("mode");
        String taskLogsJson = intent.getStringExtra("taskLogsJson");
        // A log passed in as JSON is shown at once, then refreshed by id. Once the refresh
        // succeeds, it replaces element 0 and the adapter is rebuilt.
        if (taskLogsJson != null) {
            TaskLogsData.LogsBean taskAudit = JSON.parseObject(taskLogsJson, TaskLogsData.LogsBean.class);
            taskAuditData.add(taskAudit);
            // 设置 PagerAdapter
            auditAdapter = new TaskAuditAdapter(this, taskAuditData);
            auditPager.setAdapter(auditAdapter);
            // 获取审核日志
            getAuditData("one", taskAudit.getTask_log_id());
        } else if (intent.getStringExtra("logID") != null) {
            // A blank placeholder is added so that the "one" response in getAuditData has an index
            // 0 to overwrite. No adapter is set until that response arrives.
            taskAuditData.add(new TaskLogsData.LogsBean());
            getAuditData("one", intent.getStringExtra("logID"));
        } else {
            // 获取审核
            getAuditData("all", intent.getStringExtra("tid"));
        }
    }

    /**
     * Mode "all" requests every log of a task by task_id. Any other mode requests a single log by
     * task_log_id. The params are passed through Function.setTaskSign, and the map it returns is
     * what gets posted.
     */
    private void getAuditData(final String mode, String tid) {
        if (tid == null) {
            Dialog.toast(this, "任务ID不存在！");
        }
        UserProfileData userProfileData = Function.getUserProfile(this);
        if (userProfileData == null) {
            Jump.login(this);
            return;
        }
        Map<String, String> authData;
        String url;
        Map<String, String> params = new HashMap<>();
        params.put("uid", userProfileData.getVariables().getMember_uid());
        // mode must be non-null here, since equals is called on it.
        if (mode.equals("all")) {
            params.put("task_id", tid);
            url = "https://api.sample-host.example/api/task/examineAll";
        } else {
            params.put("task_log_id", tid);
            url = "https://api.sample-host.example/api/task/logInfo";
        }
        authData = Function.setTaskSign(params);
        NetUtils.post(url, authData, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String result) {
                if (mode.equals("all")) {
                    TaskLogsData taskLogsData = JSON.parseObject(result, TaskLogsData.class);
                    if (taskLogsData.getCode() == 200) {
                        // In "all" mode the whole list reference is replaced by the server's list,
                        // which may be null or empty; setAdapter reports that case with a toast.
                        taskAuditData = taskLogsData.getData();
                        setAdapter();
                    } else {
                        UnionError.showError(TaskAuditActivity.this, taskLogsData.getCode(), taskLogsData.getMsg());
                    }
                } else {
                    ViewLogsData viewLogsData = JSON.parseObject(result, ViewLogsData.class);
                    if (viewLogsData.getCode() == 200) {
                        // Single mode assumes the list already has exactly one element, which both
                        // single-log paths in onCreate ensure.
                        taskAuditData.set(0, viewLogsData.getData());
                        setAdapter();
                    } else {
                        UnionError.showError(TaskAuditActivity.this, viewLogsData.getCode(), viewLogsData.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(int status) {
                UnionError.showError(TaskAuditActivity.this, status);
            }
        });
    }

    /**
     * Makes the arrow row visible and installs a fresh adapter. It then sets the buttons for the
     * first log directly, because setting an adapter on a fresh pager does not go through
     * onPageSelected for page 0.
     */
    private void setAdapter() {
        if (taskAuditData == null || taskAuditData.isEmpty()) {
            Toast.makeText(this, "暂无审核！", Toast.LENGTH_SHORT).show();
        } else {
            leftAndRight.setVisibility(View.VISIBLE);
            // 设置 PagerAdapter
            auditAdapter = new TaskAuditAdapter(this, taskAuditData);
            auditPager.setAdapter(auditAdapter);
            setButtonStatus(taskAuditData.get(0));
        }
    }

    /**
     * 获取当前页面审核状态,并显示相应按钮/提示
     *
     * @param taskLogs 实际数据
     */
    private void setButtonStatus(TaskLogsData.LogsBean taskLogs) {
        // The button box is shown for every mode except "only". The individual buttons are then
        // hidden and disabled first, so each status case only turns on what it needs.
        if (auditMode != null && auditMode.equals("only")) {
            auditBox.setVisibility(View.GONE);
        } else {
            auditBox.setVisibility(View.VISIBLE);
        }
        auditYes.setVisibility(View.GONE);
        auditYes.setEnabled(false);
        auditNo.setVisibility(View.GONE);
        auditNo.setEnabled(false);
        // 根据后台数据,设置不同的显示按钮
        switch (taskLogs.getStatus()) {
            case "1":
                auditNo.setVisibility(View.VISIBLE);
                // For status "1", an empty or missing examine_text shows only a disabled "waiting
                // for submission" label. Otherwise the approve button is re-enabled for a second
                // approval.
                if (taskLogs.getExamine_text() == null || taskLogs.getExamine_text().isEmpty()) {
                    auditNo.setText("等待提交");
                } else {
                    auditYes.setVisibility(View.VISIBLE);
                    auditYes.setText("重新审核通过");
                    auditYes.setEnabled(true);
                    auditNo.setText("失败等待修改");
                }
                break;
            case "2":
                auditYes.setVisibility(View.VISIBLE);
                auditYes.setText("审核通过");
                auditYes.setEnabled(true);
                auditNo.setVisibility(View.VISIBLE);
                auditNo.setText("审核失败");
                auditNo.setEnabled(true);
                break;
            // Statuses "3" and "4" both show the approve button in a disabled "already approved"
            // state.
            case "3":
            case "4":
                auditYes.setVisibility(View.VISIBLE);
                auditYes.setText("已审核为通过！");
                auditYes.setEnabled(false);
                break;
            case "5":
                auditNo.setVisibility(View.VISIBLE);
                auditNo.setEnabled(false);
                // For status "5", the disabled label depends on examine_text: if it is empty the
                // task has expired, otherwise it was rejected.
                if (taskLogs.getExamine_text() == null || taskLogs.getExamine_text().isEmpty()) {
                    auditNo.setText("任务已经失效！");
                } else {
                    auditNo.setText("已审核为失败！");
                }
                break;
        }
    }

    /**
     * 显示审核失败对话框
     */
    private void showFailureDialog() {
        // The dialog and its listeners are built only on first use and then reused. The typed
        // reason therefore survives between openings, while the picked image does not.
        if (failureDialog == null) {
            failureView = View.inflate(this, R.layout.dialog_task_audit_failed, null);
            TextView negativeButton = (TextView) failureView.findViewById(R.id.negativeButton);
            TextView positiveButton = (TextView) failureView.findViewById(R.id.positiveButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    failureDialog.dismiss();
                }
            });
            final EditText auditReason = (EditText) failureView.findViewById(R.id.auditReason);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    auditReason.setError(null);
                    // Checks run in order: the reason must be non-empty first, then an image must
                    // be chosen. Only then is the rejection sent with status "2".
                    if (auditReason.getText().toString().isEmpty()) {
                        auditReason.setError("失败理由不能为空");
                        auditReason.requestFocus();
                    } else if (imageOss == null || imageOss.isEmpty()) {
                        Dialog.toast(TaskAuditActivity.this, "后台数据，图片不能为空");
                    } else {
                        auditAction("2", auditReason.getText().toString());
                    }
                }
            });

            LinearLayout selectImage = (LinearLayout) failureView.findViewById(R.id.selectImage);
            selectImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(TaskAuditActivity.this, ImageSelectActivity.class);
                    intent.putExtra("mode", "audit");
                    // Opens the picker with request code 101; the chosen image comes back through
                    // onActivityResult.
                    startActivityForResult(intent, 101);
                }
            });

            // setCancelable(false) means the dialog closes only through the negative button or a
            // successful rejection in auditAction.
            failureDialog = new AlertDialog.Builder(this).setView(failureView).setCancelable(false).create();
        }
        // Each opening clears the previously picked image and hides its preview, so every
        // rejection needs a fresh image.
        imageOss = null;
        View picView = failureView.findViewById(R.id.showPic);
        picView.setVisibility(View.GONE);
        Dialog.dialogShowStyle(this, failureDialog);
    }

    /**
     * 点击确认审核
     *
     * @param auditResult 1，成功；2，失败
     * @param description 审核失败理由
     */
    private void auditAction(final String auditResult, final String description) {
        final UserProfileData userProfileData = Function.getUserProfile(this);
        if (userProfileData == null) {
            Jump.login(this);
            return;
        }

        // 组装请求参数
        Map<String, String> authData;
        String url;
        Map<String, String> params = new HashMap<>();
        params.put("uid", userProfileData.getVariables().getMember_uid());
        // The decision applies to the log at currentPosition when the request is built, not when
        // the reply arrives.
        params.put("task_log_id", taskAuditData.get(currentPosition).getTask_log_id());
        params.put("status", auditResult);
        params.put("remark", description);
        // For a rejection with an image, imgs is a JSON array of one string, such as ["abc"] when
        // imageOss is "abc".
        if (auditResult.equals("2") && imageOss != null) {
            List<String> inImgs = new ArrayList<>();
            inImgs.add(imageOss);
            params.put("imgs", JSON.toJSONString(inImgs));
        }
        authData = Function.setTaskSign(params);
        url = "https://api.sample-host.example/api/task/examineTask";

        NetUtils.post(url, authData, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String result) {
                UnionResult unionResult = JSON.parseObject(result, UnionResult.class);
                if (unionResult.getCode() == 200) {
                    Dialog.toast(TaskAuditActivity.this, unionResult.getMsg());
                    Intent resultIntent = new Intent(TaskAuditActivity.this, TaskLogsActivity.class);
                    // Status "1" here is the approve result passed in from the confirm dialog; any
                    // other value is handled as a rejection.
                    if (auditResult.equals("1")) {
                        Dialog.hideConfirmDialog();
                        auditYes.setText("已审核为通过！");
                        auditYes.setEnabled(false);
                        auditNo.setVisibility(View.GONE);
                        // The local log is marked "3" so that setButtonStatus shows it as approved
                        // if the user pages away and back.
                        taskAuditData.get(currentPosition).setStatus("3");
                        resultIntent.putExtra("status", "3");
                        // 发系统消息
                        String mess = "任务审核通过，赏金已发放到账户！（标题：" + taskAuditData.get(currentPosition).getTitle() + "）";
                        // The message goes from the reviewer's uid to the log's submitter (u_uid
                        // with u_app_code) and is tagged "audit" with the task id.
                        ChatUtils.sendWebMessage(userProfileData.getVariables().getMember_uid(),
                                taskAuditData.get(currentPosition).getU_app_code(), taskAuditData.get(currentPosition).getU_uid(),
                                "audit", mess, taskAuditData.get(currentPosition).getTask_id());
                    } else {
                        failureDialog.dismiss();
                        auditNo.setText("已审核为失败！");
                        auditNo.setEnabled(false);
                        auditYes.setVisibility(View.GONE);
                        // After a rejection the local status becomes "1", which setButtonStatus
                        // then renders as the rejected-and-waiting state because examine_text is
                        // checked there.
                        taskAuditData.get(currentPosition).setStatus("1");
                        resultIntent.putExtra("status", "1");
                        // 发系统消息
                        String mess = "任务审核失败，请及时修改提交！（标题：" + taskAuditData.get(currentPosition).getTitle() + "；理由：" + description + "）";
                        ChatUtils.sendWebMessage(userProfileData.getVariables().getMember_uid(),
                                taskAuditData.get(currentPosition).getU_app_code(), taskAuditData.get(currentPosition).getU_uid(),
                                "audit", mess, taskAuditData.get(currentPosition).getTask_id());
                    }
                    // Each successful decision overwrites the result, so the caller receives only
                    // the status of the most recent one.
                    setResult(RESULT_OK, resultIntent);
                } else {
                    UnionError.showError(TaskAuditActivity.this, unionResult.getCode(), unionResult.getMsg());
                }
            }

            @Override
            public void onFailure(int status) {
                UnionError.showError(TaskAuditActivity.this, status);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 前一条
            case R.id.toLeft:
                // The index changes before setCurrentItem is called; onPageSelected then sets the
                // same value again and refreshes the buttons.
                if (currentPosition > 0) {
                    currentPosition--;
                    auditPager.setCurrentItem(currentPosition);
                } else {
                    Toast.makeText(this, "已到第一条", Toast.LENGTH_SHORT).show();
                }
                break;
            // 后一条
            case R.id.toRight:
                // With three logs the last index is 2, so a right click at index 2 only shows the
                // "last one" toast.
                if (currentPosition < taskAuditData.size() - 1) {
                    currentPosition++;
                    auditPager.setCurrentItem(currentPosition);
                } else {
                    Toast.makeText(this, "已到最后一条", Toast.LENGTH_SHORT).show();
                }
                break;
            // 审核通过
            case R.id.auditYes:
                if (taskAuditData == null || taskAuditData.isEmpty()) {
                    Toast.makeText(this, "暂无任务审核！", Toast.LENGTH_SHORT).show();
                } else {
                    // The confirm text shows the payout, built from the parsed reward and
                    // reward_extend. Float.parseFloat throws NumberFormatException if reward is
                    // not numeric.
                    Dialog.showConfirmDialog(this, "发放赏金：" + (Float.parseFloat(taskAuditData.get(currentPosition).getReward()) + taskAuditData.get(currentPosition).getReward_extend()) + " 元", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            auditAction("1", "");
                        }
                    });
                }
                break;
            // 审核失败
            case R.id.auditNo:
                if (taskAuditData == null || taskAuditData.isEmpty()) {
                    Toast.makeText(this, "暂无任务审核！", Toast.LENGTH_SHORT).show();
                } else {
                    showFailureDialog();
                }
                break;
        }
    }

    /**
     * Request code 101 here is the image picker launched from the failure dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                if (resultCode == RESULT_OK) {
                    if (data == null) return;
                    // failureView already exists at this point, because only the dialog's
                    // selectImage row starts this request.
                    ImageView showPic = (ImageView) failureView.findViewById(R.id.showPic);
                    // imageOss is stored even if no preview can be drawn. A local imageUrl is
                    // shown in preference to the stored image.
                    imageOss = data.getStringExtra("imageOss");
                    String imageUrl = data.getStringExtra("imageUrl");
                    if (imageUrl != null && !imageUrl.isEmpty()) {
                        ImageTools.setBitmap(this, Uri.parse(imageUrl), showPic);
                    } else if (imageOss != null && !imageOss.isEmpty()) {
                        ImageTools.setPicasso(this, imageOss, showPic);
                    } else {
                        Toast.makeText(this, "图片选取失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101:
                // Request code 101 is also used for permission requests. A refusal shows a toast,
                // while "do not ask again" offers to open the app's permission settings.
                PermissionTools.verifyPermission(this, permissions, grantResults, new PermissionTools.onVerifyListener() {
                    @Override
                    public void onSuccess(String permission) {

                    }

                    @Override
                    public void onRefuse(String permission) {
                        Dialog.toast(TaskAuditActivity.this, "需要开启存储权限才能保存图片！");
                    }

                    @Override
                    public void onDoNotAsk(String permission) {
                        Dialog.showConfirmDialog(TaskAuditActivity.this, "需要开启存储权限", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Dialog.hideConfirmDialog();
                                Tools.openPermissionSetting(TaskAuditActivity.this, "all");
                            }
                        });
                    }
                });
                break;
        }
    }
}
