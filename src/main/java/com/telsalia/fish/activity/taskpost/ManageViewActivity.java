/*
 * Shows one posted task's management screen, where the owner sees counts and prices and can add
 * quantity or reward, pin the task, switch fast review, share it, and open related screens.
 * onCreate parses the task JSON passed in the launching intent, derives the remaining count and
 * unit price, fills the views, and asks the server for the latest management details. One onClick
 * handles every tappable view; each network action builds a map with uid and task_id, posts it
 * through NetUtils, and reports errors through UnionError. A successful quantity or reward change
 * updates local state, the views and a shared result intent returned with RESULT_OK. Turning fast
 * review on first needs a reward video, and onActivityResult sends the request once the video
 * returns OK.
 */
package com.telsalia.fish.activity.taskpost;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.browse.BrowsePostActivity;
import com.telsalia.fish.activity.editor.EditTaskBaseActivity;
import com.telsalia.fish.activity.packet.PacketPostActivity;
import com.telsalia.fish.activity.splash.RewardVideoActivity;
import com.telsalia.fish.activity.taskaudit.TaskLogsActivity;
import com.telsalia.fish.activity.taskdisplay.TaskForumActivity;
import com.telsalia.fish.activity.taskdisplay.TaskViewActivity;
import com.telsalia.fish.activity.tool.ShareActivity;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.bean.MessageEntity;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.union.TaskListData;
import com.telsalia.fish.union.UnionError;
import com.telsalia.fish.union.UnionResult;
import com.telsalia.fish.union.ViewListData;
import com.telsalia.fish.view.CommonToolbar;

import java.util.HashMap;
import java.util.Map;

/** 单个任务的管理中心页面 */
public class ManageViewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * taskFailed and taskLog are fields because getManageInfo's response rewrites them; taskNum
     * and taskReward are rewritten after a successful add.
     */
    private TextView taskTitle, taskNum, taskReward, taskFailed, taskLog;
    /**
     * Current task model: it starts as the parsed intent JSON, is replaced by the server copy in
     * getManageInfo, and is changed locally after adds and fast-review switches. When it is null,
     * onClick refuses every action.
     */
    private TaskListData.ListBean taskData;
    /**
     * Raw JSON from the launching intent; sent as-is to the packet screen, and replaced by a fresh
     * serialization of taskData before the editor opens.
     */
    private String taskDataJson;
    /**
     * Both dialogs are built on first use and reused on every later call.
     */
    private AlertDialog topDialog, addDialog;
    /**
     * Kept so each showAddDialog call can look up and reset the child views of the reused dialog.
     */
    private View addDialogView;
    /**
     * Result intent returned to the caller. The same object is reused, so it gathers the newNumber
     * and newReward extras from every successful add.
     */
    private Intent intent;
    private ActivityResultLauncher<Intent> videoLauncher;

    /**
     * Tasks still open to takers, total minus completed and never below 0; raised by each
     * successful quantity add.
     */
    private int surplusNum = 0;
    /**
     * Per-task price including reward_extend; raised by each successful reward add and used in the
     * share title.
     */
    private float totalReward = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_view);

        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("管理中心");
        // The menu icon opens the same share screen as the taskShare button.
        toolbar.setMenuIcon(R.drawable.task_manage_share_icon, null);
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int id) {
                showShareDialog();
            }
        });

        taskTitle = findViewById(R.id.taskTitle);
        taskNum = findViewById(R.id.taskNum);
        taskReward = findViewById(R.id.taskReward);
        taskLog = findViewById(R.id.taskLog);
        taskNum.setOnClickListener(this);
        taskReward.setOnClickListener(this);
        taskLog.setOnClickListener(this);

        // operate
        LinearLayout infoBox = findViewById(R.id.infoBox);
        TextView taskPlatform = findViewById(R.id.taskPlatform);
        TextView taskId = findViewById(R.id.taskID);
        LinearLayout taskEdit = findViewById(R.id.taskEdit);

        // status
        TextView taskView = findViewById(R.id.taskView);
        TextView taskIng = findViewById(R.id.taskIng);
        TextView taskPass = findViewById(R.id.taskPass);
        taskIng.setOnClickListener(this);
        taskPass.setOnClickListener(this);
        taskFailed = findViewById(R.id.taskFailed);
        taskFailed.setOnClickListener(this);

        TextView taskTop = findViewById(R.id.taskTop);
        TextView taskPackage = findViewById(R.id.taskPackage);
        TextView taskBrowse = findViewById(R.id.taskBrowse);
        TextView taskFast = findViewById(R.id.taskFast);
        TextView taskShare = findViewById(R.id.taskShare);
        TextView taskOutput = findViewById(R.id.taskOutput);
        infoBox.setOnClickListener(this);
        taskEdit.setOnClickListener(this);
        taskTop.setOnClickListener(this);
        taskPackage.setOnClickListener(this);
        taskBrowse.setOnClickListener(this);
        taskFast.setOnClickListener(this);
        taskShare.setOnClickListener(this);
        taskOutput.setOnClickListener(this);

        // Same key that onClick uses when it forwards the JSON to the editor and the packet
        // screen.
        taskDataJson = getIntent().getStringExtra("taskDataJson");

        // 加此判断，如果为空可防止以下所有动作出错闪退！！！
        taskData = JSON.parseObject(taskDataJson, TaskListData.ListBean.class);
        // Everything that reads taskData sits inside this check; when parsing gives null, the
        // views keep their layout defaults and onClick shows a failure toast instead.
        if (taskData != null) {
            // Starts the request for the fail total and the examine and report counts; the fields
            // below are derived from the intent copy.
            getManageInfo();

            ImageView taskDepositIcon = findViewById(R.id.taskDepositIcon);
            // The deposit icon shows only when security parses to a number above zero, e.g. "5"
            // shows it while "0" or a null security hides it.
            if (taskData.getSecurity() != null && Float.parseFloat(taskData.getSecurity()) > 0) {
                taskDepositIcon.setVisibility(View.VISIBLE);
            } else {
                taskDepositIcon.setVisibility(View.GONE);
            }

            // Example: reward "1.5" and reward_extend 0.5 give 2.0, shown as "2.0元" because the
            // float is joined to the text unformatted.
            totalReward = Float.parseFloat(taskData.getReward()) + taskData.getReward_extend();
            // Example: total "50" with 12 completed leaves 38; a negative result is clamped to 0
            // on the next line.
            surplusNum = Integer.parseInt(taskData.getTotal_number()) - (taskData.getCompleted_number());
            if (surplusNum < 0) surplusNum = 0;
            // In progress is whatever is neither completed nor still available: total 50,
            // completed 12 and surplus 30 give 8, also clamped at 0.
            int ingNumber = Integer.parseInt(taskData.getTotal_number()) - taskData.getCompleted_number() - taskData.getSurplus_number();
            if (ingNumber < 0) ingNumber = 0;

            taskTitle.setText(taskData.getTitle());
            taskNum.setText(surplusNum + "个");
            taskReward.setText(totalReward + "元");
            // platform
            taskPlatform.setText("[" + taskData.getTask_type_name() + "] " + taskData.getTask_platform_name());
            taskId.setText("悬赏ID: " + taskData.getTask_id());

            // status
            taskView.setText(Html.fromHtml("<font color='#000000'>" + taskData.getBrowse() + "</font><br><br>浏览次数"));
            taskIng.setText(Html.fromHtml("<font color='#000000'>" + ingNumber + "</font><br><br>进行当中"));
            taskPass.setText(Html.fromHtml("<font color='#000000'>" + taskData.getCompleted_number() + "</font><br><br>已经通过"));
            // Stays at zero until getManageInfo's success handler writes the server's fail total.
            taskFailed.setText(Html.fromHtml("<font color='#000000'>0</font><br><br>失败次数"));
        }

        // Created once so that successful adds can keep adding extras to the same result intent.
        intent = new Intent(this, ManageTaskActivity.class);
    }

    /**
     * Loads management details for the task; with no stored profile it opens login and sends
     * nothing. On code 200 it replaces taskData with the server copy, whose step list the edit
     * branch of onClick checks, and fills the fail count and the log label with the examine and
     * report counts. Other codes go to UnionError with the server message.
     */
    private void getManageInfo() {
        UserProfileData userProfileData = Function.getUserProfile(this);
        if (userProfileData == null) {
            Jump.login(this);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("uid", userProfileData.getVariables().getMember_uid());
        params.put("task_id", taskData.getTask_id());

        // The map passes through Function.setTaskSign before posting, as in toFastAction; the
        // portal requests in this class post the bare map.
        NetUtils.post("https://api.service.example/api/task/center", Function.setTaskSign(params), new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int code) {
                UnionError.showError(ManageViewActivity.this, code);
            }

            @Override
            public void onSuccess(String result) {
                ViewListData data = JSON.parseObject(result, ViewListData.class);
                if (data.getCode() == 200) {
                    // From here on, totals, reward and flags come from the server copy instead of
                    // the intent JSON.
                    taskData = data.getData();
                    taskFailed.setText(Html.fromHtml("<font color='#000000'>" + data.getData().getFail_total() + "</font><br><br>失败次数"));
                    // [审核11 / 举报3]
                    taskLog.setText("接单记录 [审核" + taskData.getTotal_examine_number() + "] [举报" + data.getData().getReport_number() + "]");
                } else {
                    UnionError.showError(ManageViewActivity.this, data.getCode(), data.getMsg());
                }
            }
        });
    }

    // 加赏提示
    // 注意：这里的悬赏单价(两种的)是含有“推广金”的，查看悬赏单价别用变量：taskData.getReward()
    private void showAddDialog(String addType) {
        // The view and dialog are created once; later calls only reconfigure the same views. The
        // negative button only dismisses, so a cancelled add changes no field.
        if (addDialog == null) {
            addDialogView = View.inflate(this, R.layout.dialog_task_manage, null);
            TextView negativeButton = addDialogView.findViewById(R.id.negativeButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addDialog.dismiss();
                }
            });
            addDialog = new AlertDialog.Builder(this)
                    .setView(addDialogView)
                    .setCancelable(false)
                    .create();
        }

        TextView dialogTitle = addDialogView.findViewById(R.id.dialogTitle);
        TextView auditTips = addDialogView.findViewById(R.id.auditTips);
        final EditText addNum = addDialogView.findViewById(R.id.auditReason);
        // Caps input at four characters, so a quantity can reach at most 9999 and a reward is a
        // short string such as "0.25".
        addNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        // Cleared and re-enabled on each call because the reused view still holds the previous
        // entry.
        addNum.setText("");
        addNum.setEnabled(true);

        // Only TYPE_NUMBER and TYPE_REWARD set the title, tips, hint and input type; any other
        // value keeps what the previous call set.
        switch (addType) {
            case "TYPE_NUMBER":
                addNum.setInputType(InputType.TYPE_CLASS_NUMBER);
                dialogTitle.setText("增加数量");
                if (taskData.getSecurity() != null && Float.parseFloat(taskData.getSecurity()) > 0) {
                    auditTips.setText("悬赏单价: " + totalReward + " 元 + 保证金: " + taskData.getSecurity() + " 元");
                } else {
                    auditTips.setText("悬赏单价: " + totalReward + " 元");
                }
                // The minimums in the hints are only displayed; the one local check is non-empty
                // input, and the server's reply decides the rest.
                addNum.setHint("请输入增加悬赏数量(5个起)");
                break;
            case "TYPE_REWARD":
                addNum.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                dialogTitle.setText("增加赏金");
                auditTips.setText("剩余数量: " + surplusNum + " 个");
                addNum.setHint("请输入增加悬赏单价(0.2元/个起)");
                break;
        }

        TextView positiveButton = addDialogView.findViewById(R.id.positiveButton);
        // The listener is replaced on each call so that it captures the current addType and
        // EditText.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNum.setError(null);
                if (addNum.getText().toString().isEmpty()) {
                    addNum.setError("数据不能为空");
                    addNum.requestFocus();
                    return;
                }

                // A TYPE_DEPOSIT request with a positive security only closes the dialog; every
                // other type sends the entered text to addAction.
                if (addType.equals("TYPE_DEPOSIT") && Float.parseFloat(taskData.getSecurity()) > 0) {
                    addDialog.dismiss();
                } else {
                    addAction(addNum.getText().toString(), addType);
                }
            }
        });

        // The dialog is handed to Dialog.dialogShowStyle for display on both the first and later
        // calls.
        Dialog.dialogShowStyle(this, addDialog);
    }

    // 增加数量或赏金
    private void addAction(final String num, final String mode) {
        // Posts a quantity or reward increase and, on code 200, applies it locally; a missing
        // profile opens login instead. TYPE_NUMBER sends the added count with the current unit
        // price and security, and TYPE_REWARD sends the current total count with the added
        // per-task amount. On an error reply the dialog stays open so the user can retry.
        UserProfileData userProfileData = Function.getUserProfile(this);
        if (userProfileData == null) {
            Jump.login(this);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("uid", userProfileData.getVariables().getMember_uid());
        params.put("task_id", taskData.getTask_id());
        // Stays empty for any mode other than the two cases below.
        String url = "";
        switch (mode) {
            case "TYPE_NUMBER":
                params.put("number", num);
                params.put("reward", totalReward + "");
                params.put("security", taskData.getSecurity());
                url = "https://www.portal.example/plugin.php?id=yz_api:task&ac=number";
                break;
            case "TYPE_REWARD":
                params.put("total_number", taskData.getTotal_number());
                params.put("reward", num);
                url = "https://www.portal.example/plugin.php?id=yz_api:task&ac=reward";
                break;
        }

        NetUtils.post(url, params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int code) {
                UnionError.showError(ManageViewActivity.this, code);
            }

            @Override
            public void onSuccess(String result) {
                UnionResult unionResult = JSON.parseObject(result, UnionResult.class);
                if (unionResult.getCode() == 200) {
                    Dialog.toast(ManageViewActivity.this, unionResult.getMsg());

                    float totalRewardTemp = 0;
                    switch (mode) {
                        case "TYPE_NUMBER":
                            // Example: total "50", remaining 38 and input "10" store total "60",
                            // show "48个", put newNumber "48", and leave surplusNum at 48.
                            int taskNumWeb = Integer.parseInt(taskData.getTotal_number());
                            int taskNumNew = taskNumWeb + Integer.parseInt(num);
                            taskData.setTotal_number(String.valueOf(taskNumNew));

                            taskNum.setText((surplusNum + Integer.parseInt(num) + "个"));
                            // newNumber
                            intent.putExtra("newNumber", surplusNum + Integer.parseInt(num) + "");
                            // Raised last: the two lines above add num on their own, so moving
                            // this step earlier would count the added tasks twice.
                            surplusNum += Integer.parseInt(num);
                            break;
                        case "TYPE_REWARD":
                            // Example: totalReward 2.0 plus "0.3" gives about 2.3, shown as
                            // "2.30元" by the two-decimal format, while taskData and the newReward
                            // extra get the unformatted float string.
                            totalRewardTemp = totalReward + Float.parseFloat(num);
                            taskReward.setText((String.format("%.2f", totalRewardTemp) + "元"));

                            taskData.setReward(String.valueOf(totalRewardTemp));
                            // newReward
                            intent.putExtra("newReward", totalRewardTemp + "");
                            totalReward = totalRewardTemp;
                            break;
                    }

                    // result changed
                    setResult(RESULT_OK, intent);
                    // Closed only on success; error replies leave the entry in place.
                    addDialog.dismiss();
                } else {
                    UnionError.showError(ManageViewActivity.this, unionResult.getCode(), unionResult.getMsg());
                }
            }
        });
    }

    /**
     * Builds the pin dialog once, reusing the add-dialog layout with its input field hidden, then
     * shows it. Confirming calls toTopAction, which closes the dialog only when the server returns
     * 200.
     */
    private void showTopDialog() {
        if (topDialog == null) {
            View view = View.inflate(this, R.layout.dialog_task_manage, null);
            TextView negativeButton = view.findViewById(R.id.negativeButton);
            TextView positiveButton = view.findViewById(R.id.positiveButton);

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    topDialog.dismiss();
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toTopAction();
                }
            });

            TextView dialogTitle = view.findViewById(R.id.dialogTitle);
            TextView auditTips = view.findViewById(R.id.auditTips);
            EditText auditReason = view.findViewById(R.id.auditReason);
            auditReason.setVisibility(View.GONE);

            dialogTitle.setText("置顶推荐");
            String text1 = "置顶位置：首页，下拉刷新后可查看。\n\n";
            String text2 = "置顶时间：无时间概念，后来居上。\n\n";
            String text3 = "置顶价格：10元（VIP：5元）每次。";
            auditTips.setText(text1 + text2 + text3);

            topDialog = new AlertDialog.Builder(this)
                    .setView(view)
                    .setCancelable(false)
                    .create();
        }

        Dialog.dialogShowStyle(this, topDialog);
    }

    /**
     * Requests a pin for this task with type top; a missing profile opens login instead. Success
     * shows the server message and closes the dialog; errors keep it open and go through
     * UnionError.
     */
    private void toTopAction() {
        UserProfileData userProfileData = Function.getUserProfile(this);
        if (userProfileData == null) {
            Jump.login(this);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("uid", userProfileData.getVariables().getMember_uid());
        params.put("task_id", taskData.getTask_id());
        params.put("type", "top");

        String url = "https://www.portal.example/plugin.php?id=yz_api:task&ac=refresh";
        NetUtils.post(url, params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int code) {
                UnionError.showError(ManageViewActivity.this, code);
            }

            @Override
            public void onSuccess(String result) {
                UnionResult unionResult = JSON.parseObject(result, UnionResult.class);
                if (unionResult.getCode() == 200) {
                    Dialog.toast(ManageViewActivity.this, unionResult.getMsg());
                    topDialog.dismiss();
                } else {
                    UnionError.showError(ManageViewActivity.this, unionResult.getCode(), unionResult.getMsg());
                }
            }
        });
    }

    // 极速 1小时 审核
    private void toFastAction(final String type) {
        // Switches fast review to "speed" or back to "normal" with a signed request; is_fast_audit
        // is sent as 60 whatever the type. On code 200 it flips the local flag between "0" and "1"
        // so the next taskFast tap shows the opposite prompt, then calls Dialog.hideConfirmDialog.
        UserProfileData userProfileData = Function.getUserProfile(this);
        if (userProfileData == null) {
            Jump.login(this);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("type", type);  // normal speed
        params.put("task_id", taskData.getTask_id());
        params.put("uid", userProfileData.getVariables().getMember_uid());
        params.put("is_fast_audit", "60");

        String url = "https://api.service.example/api/task/switch";
        NetUtils.post(url, Function.setTaskSign(params), new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int code) {
                UnionError.showError(ManageViewActivity.this, code);
            }

            @Override
            public void onSuccess(String result) {
                UnionResult unionResult = JSON.parseObject(result, UnionResult.class);
                if (unionResult.getCode() == 200) {
                    // 修改状态
                    if (Integer.parseInt(taskData.getIs_fast_audit()) > 0) {
                        taskData.setIs_fast_audit("0");
                    } else {
                        taskData.setIs_fast_audit("1");
                    }

                    Dialog.hideConfirmDialog();
                    Dialog.toast(ManageViewActivity.this, "操作成功！");
                } else {
                    UnionError.showError(ManageViewActivity.this, unionResult.getCode(), unionResult.getMsg());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (taskData == null) {
            Toast.makeText(this, "任务信息获取失败！", Toast.LENGTH_SHORT).show();
            return;
        }
        switch (view.getId()) {
            case R.id.taskNum:
                showAddDialog("TYPE_NUMBER");
                break;
            case R.id.taskReward:
                showAddDialog("TYPE_REWARD");
                break;
            // No break, so the log label runs the taskIng branch and opens the in-progress page.
            case R.id.taskLog:
                // All logs
            case R.id.taskIng:
                toAuditLogActivity("ing");
                break;
            case R.id.taskPass:
                toAuditLogActivity("pass");
                break;
            case R.id.taskFailed:
                toAuditLogActivity("fail");
                break;
            case R.id.taskEdit:
                // Editing needs the step list, which the intent JSON may lack; without it the tap
                // refetches through getManageInfo and asks the user to wait.
                if (taskData != null && taskData.getStepList() != null) {
                    // Serialized again so the editor gets the server copy along with any local
                    // changes from adds.
                    taskDataJson = JSON.toJSONString(taskData);
                    Intent intentEdit = new Intent(this, EditTaskBaseActivity.class);
                    intentEdit.putExtra("taskDataJson", taskDataJson);
                    // Request code 101 is handled in onActivityResult.
                    startActivityForResult(intentEdit, 101);
                } else {
                    Dialog.toast(this, "正在获取任务信息，请稍后！");
                    getManageInfo();
                }
                break;
            case R.id.taskTop:
                showTopDialog();
                break;
            case R.id.taskPackage:
                // Sends the original intent JSON, not the refreshed taskData.
                Intent intentTemp = new Intent(this, PacketPostActivity.class);
                intentTemp.putExtra("taskDataJson", taskDataJson);
                startActivity(intentTemp);
                break;
            case R.id.taskFast:
                String confirmText = "确认开启1小时内极速审核？<br><br>超时未审核将自动通过！";

                // Example: examine_minute "1440" gives 24 hours; integer division drops any
                // remainder, so "90" shows 1.
                if (Integer.parseInt(taskData.getIs_fast_audit()) > 0) {
                    confirmText = "确认关闭1小时内极速审核？<br><br>将恢复为原来的" + Integer.parseInt(taskData.getExamine_minute()) / 60 + "小时审核！";
                }
                Dialog.showConfirmDialog(this, confirmText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is read again when the user confirms. Turning off posts at
                        // once; turning on first plays a reward video under request code 102, and
                        // onActivityResult sends the speed request after it.
                        if (Integer.parseInt(taskData.getIs_fast_audit()) > 0) {
                            toFastAction("normal");
                        } else {
                            Dialog.toast(ManageViewActivity.this, "视频播放后，免费开启！");
                            Intent videoIntent = new Intent(ManageViewActivity.this, RewardVideoActivity.class);
                            videoIntent.putExtra("mode", "user");
                            startActivityForResult(videoIntent, 102);
                        }
                    }
                });
                break;
            case R.id.taskShare:
                showShareDialog();
                break;

            case R.id.taskBrowse:
                // 浏览
                Intent intent2 = new Intent(this, BrowsePostActivity.class);
                intent2.putExtra("mode", "task");
                intent2.putExtra("tid", taskData.getTask_id());
                intent2.putExtra("title", taskData.getTitle());
                startActivity(intent2);
                break;

            case R.id.taskOutput:
                // 导出
                Intent intent3 = new Intent(this, TaskExportActivity.class);
                intent3.putExtra("tid", taskData.getTask_id());
                startActivity(intent3);
                break;

            case R.id.infoBox:
                // 查看任务
                Intent intent = new Intent(this, TaskViewActivity.class);
                intent.putExtra("tid", taskData.getTask_id());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the audit log screen on the page named by tag, one of ing, pass or fail, with the task
     * id and security string.
     */
    private void toAuditLogActivity(String tag) {
        Intent intent = new Intent(this, TaskLogsActivity.class);
        intent.putExtra("tid", taskData.getTask_id());
        intent.putExtra("deposit", taskData.getSecurity());
        intent.putExtra("page", tag);
        startActivity(intent);
    }

    // edit and video result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 101 reads back only the title from the editor's result; taskData itself is not
        // changed here.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            // Edit task return
            if (resultCode == RESULT_OK && data != null) {
                String new_title = data.getStringExtra("title");
                if (new_title != null) {
                    taskTitle.setText(new_title);
                }

            }
        }
        // Code 102 is the reward video: only RESULT_OK turns fast review on, and any other result
        // shows a toast and keeps the flag.
        if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                // Hides the confirm dialog before the request; toFastAction calls the same method
                // again on success.
                Dialog.hideConfirmDialog();
                toFastAction("speed");
            } else {
                Dialog.toast(this, "无视频？");
            }
        }
    }

    /**
     * Builds the share text from the current totalReward and task id and opens ShareActivity. The
     * link carrying the task id goes in the QQSchemeUrl extra, while url holds the plain download
     * link. Because totalReward is raised after reward adds, the title shows the latest price.
     */
    private void showShareDialog() {
        String title = totalReward + "元悬赏任务，赏金立即可提现！";
        String desc = "下载" + getResources().getString(R.string.app_name) + "APP，搜索任务ID：" + taskData.getTask_id() + "。完成任务即可获得！";
        String url = "https://www.portal.example/plugin.php?id=yz_base:download";
        String downloadUrl = "https://www.portal.example/plugin.php?id=yz_base:download&taskid=" + taskData.getTask_id();

        Intent cardIntent = new Intent(this, ShareActivity.class);
        cardIntent.putExtra("title", title);
        cardIntent.putExtra("desc", desc);
        cardIntent.putExtra("url", url);
        cardIntent.putExtra("QQSchemeUrl", downloadUrl);
        startActivity(cardIntent);

        // Fades the share screen in with no exit animation for this one.
        overridePendingTransition(R.anim.fade_in_faster, 0);
    }

    // 自由期 刷新置顶
    public void freeRefreshAction(final String tid, final String by) {
        // Public method that posts a free refresh for the given tid, tagged with how it was earned
        // in by. When by is share, a toast appears in onBefore as the request starts. For a parsed
        // reply the server message is shown, and when by is video and messageval is success the
        // forum screen opens. Network failures go through NetError rather than UnionError.
        Map<String, String> params = new HashMap<>();
        params.put("m", "free");
        params.put("by", by);
        params.put("tid", tid);
        String url = "https://www.portal.example/plugin.php?id=yz_task:manage&ac=refresh";
        NetUtils.post(url, params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
                if (by.equals("share")) {
                    Toast.makeText(ManageViewActivity.this, "分享完成！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(ManageViewActivity.this, code);
            }

            @Override
            public void onSuccess(String result) {
                MessageEntity entity = JSON.parseObject(result, MessageEntity.class);
                if (entity != null) {
                    Dialog.toast(ManageViewActivity.this, entity.getMessagestr());
                    if (by.equals("video") && entity.getMessageval().equals("success")) {
                        // 跳转
                        Intent intent = new Intent(ManageViewActivity.this, TaskForumActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }

}
