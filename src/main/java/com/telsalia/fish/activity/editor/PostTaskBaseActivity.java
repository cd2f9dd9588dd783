/*
 * Collects the basic settings of a reward task (platform name, title, repeat flag, submit and
 * audit deadlines, unit reward, headcount, and a deposit for task type "9"), validates them, and
 * hands a JSON copy to the next step screen. onCreate reads the task type JSON from the intent,
 * wires the views, restores a draft from the "Task_Post_Prefs" preferences, then sets both
 * deadlines to the type's minimum hours. Text watchers on reward, count and deposit recompute the
 * net unit price and the total. The deadline dialogs and the repeat radio group write string
 * fields that attemptNext copies into the task bean with the field text. The bean is saved as a
 * draft before being passed on, and a template picked from the toolbar menu refills the form
 * through onActivityResult.
 */
package com.telsalia.fish.activity.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.taskpost.ManageTaskActivity;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.Tools;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.union.TaskListData;
import com.telsalia.fish.union.TaskTypeData;
import com.telsalia.fish.view.CommonToolbar;

/**
 * 发布任务
 * 基础设置
 */
public class PostTaskBaseActivity extends AppCompatActivity implements View.OnClickListener {

    private CommonToolbar toolbar;
    private TextView moneyTax;// 任务操作费比例
    private TextView taskSubmitLimit;// 提交限制时间
    private TextView taskAuditLimit;// 审核期限时间
    private TextView rewardAfter;// 扣除服务费后的任务单价
    private ImageView clearCache;// 清除缓存
    private TextView moneyTotal;// 总金额
    private EditText platform; //任务平台名称
    private EditText taskTitle; //悬赏标题
    private EditText taskDeposit;// 保证金
    private RadioButton repeatYes;
    private RadioButton repeatNo;
    private EditText taskReward;//悬赏单价
    private EditText taskNum;//任务数量
    /**
     * Holds the draft under the key "taskJson"; it is written by attemptNext, read in onCreate and
     * emptied by the clear-cache button.
     */
    private SharedPreferences spPost;

    /**
     * Both dialogs are built on first open and kept, so the radio choice made earlier is still
     * checked when a dialog is shown again.
     */
    private AlertDialog numberSubmitDialog; //提交期限对话框
    private AlertDialog numberAuditDialog; //审核期限对话框
    /**
     * Stays null until a draft or template is parsed or attemptNext creates one; reusing it means
     * bean fields this screen never edits survive into the serialized JSON.
     */
    private TaskListData.ListBean taskData; //任务数据
    private TaskTypeData.TypeBean taskType; //任务类型
    /**
     * These defaults are replaced in onCreate by the type's minimum hours; they are strings
     * because they are copied straight into the bean.
     */
    private String submitLimit = "1"; //提交限制时间
    private String auditLimit = "3"; //审核期限
    /**
     * "1" means repeatable and "2" not, the same codes read back from a draft's is_repeat value.
     */
    private String isRepeat = "2"; //不可重复做
    /**
     * Recomputed by setMoneyTotal on every edit of reward, count or deposit, so attemptNext stores
     * the net price last shown.
     */
    private String member_reward = "0"; //扣除比例后单价

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_task_base);

        //透明状态栏
        Function.setStatusBarColor(this, "FULLSCREEN");

        //标题栏
        toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "#00ffffff");
        toolbar.setTitle("发布悬赏");
        toolbar.setMenuText("模板");
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int position) {
                // 登录限制
                UserProfileData profile = Function.getUserProfile(PostTaskBaseActivity.this);
                // A missing profile or a member uid of "0" counts as logged out; the login screen
                // opens and the template screen is not started.
                if (profile == null || profile.getVariables().getMember_uid().equals("0")) {
                    Jump.login(PostTaskBaseActivity.this);
                    return;
                }
                //跳转到模板页面
                Intent intent = new Intent(PostTaskBaseActivity.this, ManageTaskActivity.class);
                intent.putExtra("mode", "template");
                intent.putExtra("from", "post");
                // Request code 101 is the only one onActivityResult handles, where it reloads the
                // form from the returned template.
                startActivityForResult(intent, 101);
            }
        });

        //保存发任务的数据
        spPost = getSharedPreferences("Task_Post_Prefs", Context.MODE_PRIVATE);

        //获取任务类型信息
        String json = getIntent().getStringExtra("taskType");
        // Without the task type extra only a toast is shown and the method returns, so none of the
        // setup below runs.
        if (json != null) {
            //任务类型数据
            taskType = JSON.parseObject(json, TaskTypeData.TypeBean.class);
        } else {
            Toast.makeText(this, "任务类型数据丢失，返回重试！", Toast.LENGTH_SHORT).show();
            return;
        }

        //清除缓存
        clearCache = findViewById(R.id.clearCache);

        //平台名称
        platform = findViewById(R.id.platform);
        // Focus starts on the platform name, the first field in the form.
        platform.requestFocus();

        //任务标题
        taskTitle = findViewById(R.id.taskTitle);

        //重复任务
        repeatYes = findViewById(R.id.repeatYes);
        repeatNo = findViewById(R.id.repeatNo);
        RadioGroup repeatGroup = findViewById(R.id.repeatGroup);
        // Keeps isRepeat in step with the radio buttons; initTaskBaseInfo also sets it directly
        // when checking a button from a draft.
        repeatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {
                if (checkId == R.id.repeatYes) {
                    isRepeat = "1";
                } else if (checkId == R.id.repeatNo) {
                    isRepeat = "2";
                }
            }
        });

        //提交期限
        LinearLayout submitLimitBox = findViewById(R.id.submitLimitBox);
        LinearLayout auditLimitBox = findViewById(R.id.auditLimitBox);
        submitLimitBox.setOnClickListener(this);
        auditLimitBox.setOnClickListener(this);

        //下一步
        TextView btnNextStep = findViewById(R.id.nextStep);
        btnNextStep.setOnClickListener(this);

        //任务提交限制时间
        taskSubmitLimit = findViewById(R.id.taskSubmitLimit);

        //审核期限时间
        taskAuditLimit = findViewById(R.id.taskAuditLimit);

        //任务单价
        taskReward = findViewById(R.id.taskReward);

        //保证金
        taskDeposit = findViewById(R.id.taskDeposit);

        //任务数量
        taskNum = findViewById(R.id.taskNum);

        //扣除服务费后的任务单价
        rewardAfter = findViewById(R.id.rewardAfter);

        //总金额
        moneyTotal = findViewById(R.id.moneyTotal);

        //任务操作费比例
        moneyTax = findViewById(R.id.moneyTax);

        //清除缓存按钮和保证金
        clearCache.setVisibility(View.GONE);
        // The clear-cache button stays hidden until initTaskBaseInfo finds a parsable draft or
        // template.
        clearCache.setOnClickListener(this);
        LinearLayout depositBox = findViewById(R.id.depositBox);
        depositBox.setVisibility(View.GONE);

        //类型9显示保证金
        if (taskType.getTask_type_id().equals("9")) {
            depositBox.setVisibility(View.VISIBLE);
        }
        //判断是否为试玩悬赏
        else if (taskType.getTask_type_id().equals("10")) {
            TextView platformTips = findViewById(R.id.platformTips);
            TextView taskTitleTips = findViewById(R.id.taskTitleTips);
            platformTips.setText("平台名称:");
            taskTitleTips.setText("试玩条件:");
            platform.setHint("请输入平台名称");
            taskTitle.setHint("请说明条件（试玩几次，几个任务等）");
        }

        //标题栏任务分类
        toolbar.setTitle("发布悬赏(" + taskType.getTask_type_name() + ")");

        //检测输入改变
        textChangeAction();

        //获取任务数据的缓存
        String taskJson = spPost.getString("taskJson", null);
        // Watchers are registered first, so the setText calls made while restoring the draft fire
        // setMoneyTotal and the totals appear at once.
        initTaskBaseInfo(taskJson);

        //提交限制时间文本
        submitLimit = taskType.getMin_refer_hour();
        // The restore above never touches the deadlines, so they always start at the type's
        // minimum hours, with or without a draft.
        auditLimit = taskType.getMin_examine_hour();
        taskSubmitLimit.setText(Html.fromHtml("限制 <font color='#72a6ff'>"+ taskType.getMin_refer_hour() +"</font> 小时内提交"));
        taskAuditLimit.setText(Html.fromHtml("将在 <font color='#72a6ff'>"+ taskType.getMin_examine_hour() +"</font> 小时内审核"));
        // The minimum count and reward only appear as hints here; attemptNext enforces them.
        taskNum.setHint("最少 "+ taskType.getMin_num() +" 人");
        taskReward.setHint(taskType.getMin_reward() +" 元 / 人");
    }

    //输入文本改变监听
    private void textChangeAction() {
        //保证金改变
        taskDeposit.addTextChangedListener(new TextWatcher() {
            // Each of the three watchers only acts in onTextChanged. Because setMoneyTotal
            // re-reads all three fields, the order in which they are edited does not matter.
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                setMoneyTotal();
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        //悬赏单价改变
        taskReward.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                setMoneyTotal();
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        //悬赏数量改变
        taskNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                setMoneyTotal();
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    //初始化任务数据
    private void initTaskBaseInfo(String taskJson) {
        // A null string (no draft, or a template result without the extra) leaves the form as it
        // is.
        if (taskJson != null) {
            taskData = JSON.parseObject(taskJson, TaskListData.ListBean.class);
            if (taskData != null) {
                clearCache.setVisibility(View.VISIBLE); //缓存按钮

                //平台名称
                if (taskData.getTask_platform_name() != null) {
                    platform.setText(taskData.getTask_platform_name());
                    // Moves the cursor to the end of the restored platform name.
                    platform.setSelection(taskData.getTask_platform_name().length());
                }

                //悬赏标题
                taskTitle.setText(taskData.getTitle());

                //任务单价
                taskReward.setText(taskData.getReward());

                //重复任务
                if (taskData.getIs_repeat().equals("1")) {
                    // Any is_repeat value other than "1" is treated as not repeatable.
                    repeatYes.setChecked(true);
                    isRepeat = "1";
                } else {
                    repeatNo.setChecked(true);
                    isRepeat = "2";
                }

                //保证金
                if (taskType.getTask_type_id().equals("9")) {
                    // The deposit is only restored for type "9", matching the box shown in
                    // onCreate.
                    LinearLayout depositBox = findViewById(R.id.depositBox);
                    depositBox.setVisibility(View.VISIBLE);
                    taskDeposit.setText(taskData.getSecurity());
                }

                //任务数量
                if (Integer.parseInt(taskData.getTotal_number()) < 10) {
                    // Restored counts below 10 are raised to 10; for example "5" shows as "10" and
                    // "25" is kept.
                    taskNum.setText("10");
                } else {
                    taskNum.setText(taskData.getTotal_number());
                }
            }
        }
    }

    /**
     * 扣除服务费后的任务单价
     * 总金额
     */
    private void setMoneyTotal() {
        // Each value stays at zero when its field is empty or unparsable, so a half-typed form
        // still shows a total.
        float deposit = 0f; //保证金
        float reward = 0f; //任务单价
        int num = 0; //任务数量
        float count_reward = 0f; //总的任务单价

        //保证金
        try {
            deposit = Float.parseFloat(taskDeposit.getText().toString());
        } catch (Exception e) {}

        //悬赏单价
        try {
            reward = Float.parseFloat(taskReward.getText().toString());
        } catch (Exception e) {}

        //悬赏数量
        try {
            num = Integer.parseInt(taskNum.getText().toString());
        } catch (Exception e) {}

        //根据任务类型获取比例费用
        float ratio = 1f;
        if (taskType != null) {
            // The user's own service rate is a percentage; for example service_mine "20" gives
            // ratio 1 - 20/100 = 0.8.
            ratio = 1 - Float.parseFloat(taskType.getService_mine()) / 100;
            String taxHtml;
            // Highlights whichever of the normal, monthly or yearly rate equals the user's rate.
            // Normal is checked first, so it wins when rates are equal, and yearly is highlighted
            // whenever neither of the others matches.
            if (taskType.getService_mine().equals(taskType.getService_normal())) {
                taxHtml = "<font color='#72a6ff'>服务费"+ taskType.getService_normal() +"%</font>，月费会员"+ taskType.getService_month() +"%，年费会员"+ taskType.getService_year() +"%";
            } else if (taskType.getService_mine().equals(taskType.getService_month())) {
                taxHtml = "服务费"+ taskType.getService_normal() +"%，<font color='#72a6ff'>月费会员"+ taskType.getService_month() +"%</font>，年费会员"+ taskType.getService_year() +"%";
            } else {
                taxHtml = "服务费"+ taskType.getService_normal() +"%，月费会员"+ taskType.getService_month() +"%，<font color='#72a6ff'>年费会员"+ taskType.getService_year() +"%</font>";
            }
            moneyTax.setVisibility(View.VISIBLE);
            moneyTax.setText(Tools.htmlText(taxHtml));
        }

        //比例扣除后的单价
        member_reward = Function.decimalFormat(reward * ratio);
        // member_reward is the formatted reward * ratio; with a reward of 2 and ratio 0.8 it is
        // 1.6 per person.
        rewardAfter.setText(Tools.htmlText("<font color='#72a6ff'>"+ member_reward +"</font> 元 / 人"));

        //总金额
        count_reward = (deposit + reward) * num;
        // The total uses the gross reward plus the deposit for each person; with deposit 10,
        // reward 2 and count 20 it is (10 + 2) * 20 = 240.
        String text = "共计 <font color='#72a6ff'>"+ Function.decimalFormat(count_reward) +"</font> 元";
        moneyTotal.setText(Tools.htmlText(text));
    }

    //设置提交期限
    private void showNumberSubmitDialog() {
        // Built only once; later calls skip to showing the cached dialog.
        if (numberSubmitDialog == null) {
            View view = View.inflate(PostTaskBaseActivity.this, R.layout.dialog_select_number, null);
            numberSubmitDialog = new AlertDialog.Builder(PostTaskBaseActivity.this).setView(view).create();
            RadioGroup numberGroup = view.findViewById(R.id.numberGroup);

            //取消
            TextView btnCancel = view.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    numberSubmitDialog.dismiss();
                }
            });

            //选择提交期限
            numberGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    // The meaning of option 1 depends on the type id: ids up to 4 give 6 hours,
                    // except id 3 which gives 24; ids 9 and up give 24; ids 5 to 8 keep 1. The
                    // other options are fixed at 24, 72, 120 and 168 hours.
                    switch (i) {
                        case R.id.number1:
                            submitLimit = "1";
                            //类型ID不大于4时提交限制6小时，类型3为24小时
                            if (Integer.parseInt(taskType.getTask_type_id()) <= 4) {
                                submitLimit = "6";
                                if (Integer.parseInt(taskType.getTask_type_id()) == 3) {
                                    submitLimit = "24";
                                }
                            }
                            //类型ID不小于9时提交限制24小时
                            else if (Integer.parseInt(taskType.getTask_type_id()) >= 9) {
                                submitLimit = "24";
                            }
                            break;
                        case R.id.number2:
                            submitLimit = "24";
                            break;
                        case R.id.number3:
                            submitLimit = "72";
                            break;
                        case R.id.number4:
                            submitLimit = "120";
                            break;
                        case R.id.number5:
                            submitLimit = "168";
                            break;
                    }
                    taskSubmitLimit.setText(Html.fromHtml("限制 <font color='#72a6ff'>"+ submitLimit +"</font> 小时内提交"));
                    numberSubmitDialog.dismiss();
                }
            });

            // The option 1 label is set by the same id rules the listener uses, so the text
            // matches the value stored.
            RadioButton number1 = view.findViewById(R.id.number1);
            RadioButton number2 = view.findViewById(R.id.number2);

            //类型ID不大于4时提交限制6小时，类型3为24小时
            if (Integer.parseInt(taskType.getTask_type_id()) <= 4) {
                number1.setText("6小时");
                if (Integer.parseInt(taskType.getTask_type_id()) == 3) {
                    number1.setText("24小时");
                }
            }

            //类型ID不小于9时提交限制24小时
            else if (Integer.parseInt(taskType.getTask_type_id()) >= 9) {
                number1.setText("24小时");
            } else {
                number1.setText("1小时");
            }

            //勾选默认的
            if (Integer.parseInt(taskType.getTask_type_id()) < 9 && Integer.parseInt(taskType.getTask_type_id()) != 3) {
                // Ids below 9 other than 3 default to option 1, the rest to option 2. This
                // listener is already set, so the default check writes submitLimit and the label
                // while the dialog is being built, before it is shown.
                number1.setChecked(true);
            } else {
                number2.setChecked(true);
            }
        }
        // Shown through the app's Dialog helper on every call, whether the dialog was just built
        // or reused.
        Dialog.dialogShowBottom(PostTaskBaseActivity.this, numberSubmitDialog);
    }

    //设置审核期限
    private void showNumberAuditDialog() {
        // Same build-once caching as the submit dialog, using the same layout.
        if (numberAuditDialog == null) {
            View view = View.inflate(PostTaskBaseActivity.this, R.layout.dialog_select_number, null);
            numberAuditDialog = new AlertDialog.Builder(PostTaskBaseActivity.this).setView(view).create();
            RadioGroup numberGroup = view.findViewById(R.id.numberGroup);

            //取消
            TextView btnCancel = view.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    numberAuditDialog.dismiss();
                }
            });

            //选择审核期限
            numberGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    // The audit values are fixed for every type: 3, 24, 72, 120 and 168 hours.
                    switch (i) {
                        case R.id.number1:
                            auditLimit = "3";
                            break;
                        case R.id.number2:
                            auditLimit = "24";
                            break;
                        case R.id.number3:
                            auditLimit = "72";
                            break;
                        case R.id.number4:
                            auditLimit = "120";
                            break;
                        case R.id.number5:
                            auditLimit = "168";
                            break;
                    }
                    taskAuditLimit.setText(Html.fromHtml("将在 <font color='#72a6ff'>"+ auditLimit +"</font> 小时内审核"));
                    numberAuditDialog.dismiss();
                }
            });

            //第一项为3小时
            RadioButton number1 = view.findViewById(R.id.number1);
            // Option 1 is relabelled so its text matches the 3-hour value this listener writes for
            // it.
            number1.setText("3小时");

            //勾选默认的
            if (Integer.parseInt(taskType.getTask_type_id()) > 4 && Integer.parseInt(taskType.getTask_type_id()) < 9) {
                // Ids 5 to 8 default to 3 hours and all others to 24. The check fires the listener
                // during construction, so auditLimit changes even if the user then cancels.
                number1.setChecked(true);
            } else {
                RadioButton number2 = view.findViewById(R.id.number2);
                number2.setChecked(true);
            }
        }
        Dialog.dialogShowBottom(PostTaskBaseActivity.this, numberAuditDialog);
    }

    //尝试下一步
    private void attemptNext() {
        //验证的错误
        taskNum.setError(null);
        // Old errors are cleared first so only failures from this attempt are shown.
        taskReward.setError(null);
        taskDeposit.setError(null);
        taskTitle.setError(null);
        platform.setError(null);

        // Checks run in the order count, reward, title, platform, deposit; each failure overwrites
        // focusView, so focus lands on the last failing field in that order.
        View focusView = null;
        boolean cancel = false;

        //任务数量
        if (TextUtils.isEmpty(taskNum.getText().toString())) {
            taskNum.setError("悬赏名额不能为空");
            focusView = taskNum;
            cancel = true;
        } else {
            // An unparsable count stays 0, so it fails the minimum check with the minimum in the
            // message.
            int taskNumber = 0;
            try {
                taskNumber = Integer.parseInt(taskNum.getText().toString());
            } catch (Exception e) {}
            int min_num = 10;
            if (taskType != null) {
                // The type's minimum replaces the default of 10.
                min_num = Integer.parseInt(taskType.getMin_num());
            }
            if (taskNumber < min_num) {
                taskNum.setError("悬赏名额最少"+ min_num +"人");
                focusView = taskNum;
                cancel = true;
            }
        }

        //悬赏单价
        if (TextUtils.isEmpty(taskReward.getText().toString())) {
            taskReward.setError("悬赏单价不能为空");
            focusView = taskReward;
            cancel = true;
        } else {
            // An unparsable reward stays 0 and fails the minimum check.
            float reward = 0;
            try {
                reward = Float.parseFloat(taskReward.getText().toString());
            } catch (Exception e) {}
            float min_reward = 0.1f;
            if (taskType != null) {
                min_reward = Float.parseFloat(taskType.getMin_reward());
            }
            // For example, with a minimum of "0.5" a reward of "0.3" is rejected and "0.5" passes.
            if (reward < min_reward) {
                taskReward.setError("悬赏单价最少"+ min_reward +"元");
                focusView = taskReward;
                cancel = true;
            }
        }

        //任务标题
        if (TextUtils.isEmpty(taskTitle.getText().toString())) {
            taskTitle.setError("悬赏标题不能为空");
            focusView = taskTitle;
            cancel = true;
        }

        //平台名称
        if (TextUtils.isEmpty(platform.getText().toString())) {
            platform.setError("项目名称不能为空");
            focusView = platform;
            cancel = true;
        }

        //保证金
        if (TextUtils.isEmpty(taskDeposit.getText().toString())) {
            // A deposit is required only for type "9", but a filled deposit is checked for every
            // type.
            if (taskType.getTask_type_id().equals("9")) {
                taskDeposit.setError("保证金额不能为空");
                focusView = taskDeposit;
                cancel = true;
            }
        } else {
            // A filled deposit from 0 to 9 is rejected; for example "5" fails and "10" passes.
            if (Integer.parseInt(taskDeposit.getText().toString()) >= 0 && Integer.parseInt(taskDeposit.getText().toString()) < 10) {
                taskDeposit.setError("保证金，每个任务10元起！");
                focusView = taskDeposit;
                cancel = true;
            }
        }

        //验证未通过，不跳转页面
        if (cancel) {
            // Set whenever cancel is true, since every failing branch assigns a view.
            focusView.requestFocus();
            return;
        }

        //任务数据
        if (taskData == null) {
            // A fresh bean is used only when no draft or template was loaded.
            taskData = new TaskListData.ListBean();
        }

        //任务类型
        taskData.setTask_type_id(taskType.getTask_type_id());
        taskData.setTask_type_name(taskType.getTask_type_name());

        //会员功能开通状态
        taskData.setVip(taskType.getService_vip());

        //平台名称
        taskData.setTask_platform_name(platform.getText().toString());

        //悬赏标题
        taskData.setTitle(taskTitle.getText().toString());

        //重复任务
        taskData.setIs_repeat(isRepeat);

        //时间期限
        taskData.setRefer_hour(submitLimit);
        // These come from the defaults set in onCreate or from the last dialog choice.
        taskData.setExamine_hour(auditLimit);

        //金额
        taskData.setReward(taskReward.getText().toString());
        // Uses the net price from the latest setMoneyTotal call, not a new calculation.
        taskData.setMember_reward(member_reward);
        taskData.setTotal_number(taskNum.getText().toString());
        // The deposit is stored as the raw field text, which is empty for types that hide the box.
        taskData.setSecurity(taskDeposit.getText().toString());

        String taskJson = JSON.toJSONString(taskData);

        //保存一份到缓存
        SharedPreferences.Editor editor = spPost.edit();
        // Saving a draft here lets onCreate refill the form the next time this screen opens.
        editor.putString("taskJson", taskJson);
        editor.apply();

        //下一步
        Intent intent = new Intent(PostTaskBaseActivity.this, PostTaskStepActivity.class);
        // The next step gets the same JSON that was just saved as the draft.
        intent.putExtra("taskJson", taskJson);
        startActivity(intent);
        // Finishing removes this screen from the back stack; coming back to it later goes through
        // onCreate and the saved draft.
        finish();
    }

    //点击事件
    @Override
    public void onClick(View view) {
        // The views this method is registered on are the two deadline boxes, the next button and
        // the clear-cache icon.
        switch (view.getId()) {
            case R.id.submitLimitBox:
                //设置提交期限
                showNumberSubmitDialog();
                break;
            case R.id.auditLimitBox:
                //设置审核期限
                showNumberAuditDialog();
                break;
            case R.id.nextStep:
                //验证文本输入
                attemptNext();
                break;
            case R.id.clearCache:
                //清空编辑框内容
                platform.setText("");
                taskTitle.setText("");
                taskReward.setText("");
                taskNum.setText("");
                taskDeposit.setText("");

                //清空任务数据
                SharedPreferences.Editor editor = spPost.edit();
                // clear removes every entry in "Task_Post_Prefs", not only the "taskJson" draft.
                editor.clear();
                editor.apply();
                break;
        }
    }

    //获取页面返回的数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the template request with data is used; a missing "taskJson"
        // extra passes null, which leaves the form unchanged.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null) {
            //模板页面数据
            String taskJson = data.getStringExtra("taskJson");
            initTaskBaseInfo(taskJson);
        }
    }
}
