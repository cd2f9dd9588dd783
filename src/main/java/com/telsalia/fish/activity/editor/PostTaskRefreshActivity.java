/*
 * Lets the user create or edit a task's scheduled refresh and buy more refresh points. When the
 * intent carries a "data" extra, it is parsed into a RefreshBean and the form is prefilled (edit
 * mode). Otherwise the user first picks a task through ManageTaskActivity with request code 101
 * (add mode). The form lives in fields: task id and platform, start and end times in epoch
 * seconds, interval in minutes, and the repeat and mode codes. Radio listeners, time pickers and
 * the interval dialog update those fields, and the next-step button posts them; on success the
 * activity returns RESULT_OK and finishes.
 */
package com.telsalia.fish.activity.editor;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.taskpost.ManageTaskActivity;
import com.telsalia.fish.activity.taskpost.TaskRefreshData;
import com.telsalia.fish.base.DateTimePickDialog;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.MyApplication;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.bean.AppResult;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.view.CommonToolbar;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks itself; onClick dispatches on the clicked view's id for the time labels,
 * interval, task name, buy and next-step views.
 */
public class PostTaskRefreshActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Null when no "data" extra was passed; its presence is what selects edit mode in onCreate.
     */
    private TaskRefreshData.RefreshBean refreshData;

    /**
     * Both dialogs are built lazily on first use and then reused, so the radio selections inside
     * them persist between openings.
     */
    private AlertDialog intervalDialog, buyDialog;

    private TextView taskName, startTime, endTime, interval, allRefresh;

    private RadioButton repeatYes, repeatNo, modeList, modeHome, modeAll;

    /**
     * isRepeat is "1" for yes and "0" for no; mode is "0" list, "1" home, "2" all, matching the
     * radio ids below. The defaults are what gets posted in add mode if the user never touches
     * either group.
     */
    private String taskID, taskPlatform, account, isRepeat = "1", mode = "1";

    /**
     * startLine and endLine are epoch seconds and stay 0 until picked or prefilled; intervalTime
     * is in minutes, so the default 10 means ten minutes.
     */
    private long startLine = 0, endLine = 0, intervalTime = 10;

    /**
     * Purchase plan number 1 to 4, set from the buy dialog's radio group and sent as the "plan"
     * parameter.
     */
    private long buyPlan = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_task_refresh);

        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "#00ffffff");

        // The "data" extra is a JSON object that fastjson maps onto RefreshBean; a missing extra
        // leaves refreshData null.
        String data = getIntent().getStringExtra("data");
        if (data != null) {
            refreshData = JSON.parseObject(data, TaskRefreshData.RefreshBean.class);
        }

        taskName = findViewById(R.id.taskName);
        startTime = findViewById(R.id.startTime);
        endTime = findViewById(R.id.endTime);
        interval = findViewById(R.id.interval);
        allRefresh = findViewById(R.id.allRefresh);

        startTime.setOnClickListener(this);
        endTime.setOnClickListener(this);
        interval.setOnClickListener(this);

        repeatYes = findViewById(R.id.repeatYes);
        repeatNo = findViewById(R.id.repeatNo);

        RadioGroup repeatGroup = findViewById(R.id.repeatGroup);
        repeatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.repeatYes:
                        isRepeat = "1";
                        break;

                    case R.id.repeatNo:
                        isRepeat = "0";
                        break;
                }
            }
        });

        modeList = findViewById(R.id.modeList);
        modeHome = findViewById(R.id.modeHome);
        modeAll = findViewById(R.id.modeAll);

        RadioGroup modeGroup = findViewById(R.id.modeGroup);
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.modeList:
                        mode = "0";
                        break;

                    case R.id.modeHome:
                        mode = "1";
                        break;

                    case R.id.modeAll:
                        mode = "2";
                        break;
                }
            }
        });

        TextView buyRefresh = findViewById(R.id.buyRefresh);
        TextView nextStep = findViewById(R.id.nextStep);

        buyRefresh.setOnClickListener(this);
        nextStep.setOnClickListener(this);

        // Only add mode makes the task name clickable, so an existing configuration cannot be
        // moved to another task from here.
        if (refreshData == null) {
            toolbar.setTitle("添加刷新");
            taskName.setOnClickListener(this);

        } else {
            toolbar.setTitle("修改配置");
            taskID = refreshData.getTid();
            taskPlatform = refreshData.getTaskName();
            initView();
        }

        // The "account" extra is shown as the current point total and is also the base that
        // buyRefreshAction adds purchased points to.
        account = getIntent().getStringExtra("account");
        if (account != null) {
            allRefresh.setText(account + "点");
        }
    }

    /**
     * Fills the form from refreshData and copies its values into the state fields. Saving without
     * touching any control therefore posts back the stored start, end and interval unchanged.
     */
    private void initView() {

        taskName.setText(refreshData.getTaskName() + "（ID: " + refreshData.getTid() + "）");
        startTime.setText(Function.timeFormat("HH:mm", refreshData.getStartTime()));
        endTime.setText(Function.timeFormat("HH:mm", refreshData.getEndTime()));

        interval.setText(refreshData.getIntervalTime() + "分钟");

        // The stored times are numeric strings, parsed to longs so they can be compared with
        // picker results and sent back as-is.
        startLine = Long.parseLong(refreshData.getStartTime());
        endLine = Long.parseLong(refreshData.getEndTime());
        intervalTime = Long.parseLong(refreshData.getIntervalTime());

        // Any value other than "1" counts as no repeat.
        if (refreshData.getIsRepeat().equals("1")) {
            repeatYes.setChecked(true);
            isRepeat = "1";
        } else {
            repeatNo.setChecked(true);
            isRepeat = "0";
        }

        // Mode "1" and "2" are matched explicitly; any other value, including "0", falls through
        // to list mode.
        if (refreshData.getMode().equals("1")) {
            modeHome.setChecked(true);
            mode = "1";
        } else if (refreshData.getMode().equals("2")) {
            modeAll.setChecked(true);
            mode = "2";
        } else {
            modeList.setChecked(true);
            mode = "0";
        }

        if (!refreshData.getRefreshCount().equals("0")) { // 已刷新次数大于0时，显示
            RelativeLayout alreadyBox = findViewById(R.id.alreadyBox);
            alreadyBox.setVisibility(View.VISIBLE);

            TextView alreadyRefresh = findViewById(R.id.alreadyRefresh);
            alreadyRefresh.setText(refreshData.getRefreshCount() + "点");
        }
    }

    /**
     * Choosing an option writes intervalTime and the label, then closes the dialog at once; Cancel
     * closes it and changes nothing.
     */
    private void showIntervalDialog() {
        if (intervalDialog == null) {
            View view = View.inflate(this, R.layout.dialog_select_number, null);

            intervalDialog = new AlertDialog.Builder(this)
                    .setView(view)
                    .setCancelable(false)
                    .create();

            TextView tips = view.findViewById(R.id.tips);
            tips.setText("选择刷新间隔时间");

            RadioGroup radioGroup = view.findViewById(R.id.numberGroup);
            TextView btnCancel = view.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intervalDialog.dismiss();
                }
            });

            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Mapping: number1 is 10, number2 30, number3 60, number4 120, number5 240
                    // minutes. For example, number3 sets intervalTime to 60 and the label to
                    // "1小时".
                    switch (checkedId) {
                        case R.id.number1:
                            intervalTime = 10;
                            interval.setText("10分钟");
                            break;

                        case R.id.number2:
                            intervalTime = 30;
                            interval.setText("30分钟");
                            break;

                        case R.id.number3:
                            intervalTime = 60;
                            interval.setText("1小时");
                            break;

                        case R.id.number4:
                            intervalTime = 120;
                            interval.setText("2小时");
                            break;

                        case R.id.number5:
                            intervalTime = 240;
                            interval.setText("4小时");
                            break;
                    }
                    intervalDialog.dismiss();
                }
            });

            RadioButton number1 = view.findViewById(R.id.number1);
            RadioButton number2 = view.findViewById(R.id.number2);
            RadioButton number3 = view.findViewById(R.id.number3);
            RadioButton number4 = view.findViewById(R.id.number4);
            RadioButton number5 = view.findViewById(R.id.number5);

            number1.setText("10分钟");
            number2.setText("30分钟");
            number3.setText("1小时");
            number4.setText("2小时");
            number5.setText("4小时");
            // The change listener is already attached, so this check also runs it: intervalTime
            // stays 10, the label is rewritten, and dismiss is called on a dialog not yet shown.
            // Because RadioGroup reports only changes, tapping the option that is already checked
            // does not close the dialog.
            if (intervalTime == 10) {
                number1.setChecked(true);
            }
        }
        Dialog.dialogShowBottom(this, intervalDialog);
    }

    /**
     * Builds the purchase dialog once. The negative button closes it; the positive button starts
     * the purchase with the current buyPlan.
     */
    private void showBuyDialog() {
        if (buyDialog == null) {
            View view = View.inflate(this, R.layout.dialog_buy_refresh, null);

            buyDialog = new AlertDialog.Builder(this)
                    .setView(view)
                    .setCancelable(false)
                    .create();

            RadioGroup buyGroup = view.findViewById(R.id.buyGroup);

            TextView negative = (TextView) view.findViewById(R.id.negative);
            TextView positive = (TextView) view.findViewById(R.id.positive);

            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buyDialog.dismiss();
                }
            });

            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buyRefreshAction();
                }
            });

            buyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // buyPlan follows the position of the checked button, so buy3 gives plan 3
                    // whatever label it shows.
                    switch (checkedId) {
                        case R.id.buy1:
                            buyPlan = 1;
                            break;

                        case R.id.buy2:
                            buyPlan = 2;
                            break;

                        case R.id.buy3:
                            buyPlan = 3;
                            break;

                        case R.id.buy4:
                            buyPlan = 4;
                            break;
                    }
                }
            });

            // 解析数据源
            String data = getIntent().getStringExtra("plan");
            if (data != null) {
                // The "plan" extra is a JSON array of label strings. Up to four entries relabel
                // buy1 to buy4 in order, extra entries are ignored, and buttons without an entry
                // keep their layout text. For example, ["A","B"] relabels only buy1 and buy2.
                List<String> strList = JSON.parseArray(data, String.class);
                if (strList != null) {
                    if (strList.size() > 0) {
                        RadioButton buy1 = view.findViewById(R.id.buy1);
                        buy1.setText(strList.get(0));
                        // The listener is set before this, so checking buy1 also resets buyPlan to
                        // 1.
                        buy1.setChecked(true);
                    }
                    if (strList.size() > 1) {
                        RadioButton buy2 = view.findViewById(R.id.buy2);
                        buy2.setText(strList.get(1));
                    }
                    if (strList.size() > 2) {
                        RadioButton buy3 = view.findViewById(R.id.buy3);
                        buy3.setText(strList.get(2));

                    }
                    if (strList.size() > 3) {
                        RadioButton buy4 = view.findViewById(R.id.buy4);
                        buy4.setText(strList.get(3));
                    }
                }
            }
        }

        buyDialog.show();
    }

    /**
     * Buys the selected plan for the logged-in user. A missing profile or a member uid of "0"
     * counts as logged out and opens login instead of sending the request.
     */
    private void buyRefreshAction() {
        MyApplication application = (MyApplication) getApplication();
        final UserProfileData userProfileData = application.getUserProfile();
        if (userProfileData != null && !userProfileData.getVariables().getMember_uid().equals("0")) {
            Map<String, String> params = new HashMap<>();
            params.put("plan", String.valueOf(buyPlan));
            params.put("subBuy", "true");
            // The formhash from the user profile is sent with the purchase request.
            params.put("formhash", userProfileData.getVariables().getFormhash());

            NetUtils.post("https://www.app-server.example/plugin.php?id=yz_bank:index&ac=refresh&mobile=2", params,
                    new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {

                }

                @Override
                public void onFailure(int code) {
                    NetError.showError(PostTaskRefreshActivity.this, code);
                }

                @Override
                public void onSuccess(String data) {
                    // On "success" the dialog closes and msg is read as the number of points
                    // added. For example, account "20" and msg "50" show "70点"; without an account
                    // extra, msg alone is shown.
                    AppResult appResult = JSON.parseObject(data, AppResult.class);
                    if (appResult.getCode().equals("success")) {
                        buyDialog.dismiss();
                        // 弹出一个居中的Toast
                        Toast toast = Toast.makeText(PostTaskRefreshActivity.this, "购买成功", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        if (account != null) {
                            // Integer.parseInt throws NumberFormatException if either string is
                            // not an integer.
                            int i = Integer.parseInt(appResult.getMsg()) + Integer.parseInt(account);
                            allRefresh.setText(i + "点");
                        } else {
                            allRefresh.setText(appResult.getMsg() + "点");
                        }
                    } else {
                        // On any other code the dialog stays open, so the user can pick again or
                        // cancel.
                        NetError.showMsg(PostTaskRefreshActivity.this, appResult.getCode(), appResult.getMsg());
                    }
                }
            });
        } else {
            Jump.login(this);
        }
    }

    /**
     * 设置任务刷新信息
     */
    private void setRefreshAction() {
        MyApplication application = (MyApplication) getApplication();
        final UserProfileData userProfileData = application.getUserProfile();

        // Uses the same login rule as buyRefreshAction: a missing profile or a member uid of "0"
        // sends the user to login.
        if (userProfileData != null && !userProfileData.getVariables().getMember_uid().equals("0")) {
            // Every value comes from the state fields, so in add mode an unpicked start or end
            // time is sent as "0" and an unchosen interval as "10".
            Map<String, String> params = new HashMap<>();
            params.put("m", "set");
            params.put("tid", taskID);
            params.put("platform", taskPlatform);
            params.put("startTime", String.valueOf(startLine));
            params.put("endTime", String.valueOf(endLine));
            params.put("intervalTime", String.valueOf(intervalTime));
            params.put("isRepeat", isRepeat);
            params.put("mode", mode);

            NetUtils.post("https://www.app-server.example/plugin.php?id=yz_task:manage&ac=refresh", params,
                    new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {

                }

                @Override
                public void onFailure(int code) {
                    NetError.showError(PostTaskRefreshActivity.this, code);
                }

                @Override
                public void onSuccess(String data) {
                    AppResult appResult = JSON.parseObject(data, AppResult.class);
                    // RESULT_OK tells the calling screen the configuration was saved; finishing
                    // here means a failed save keeps the form open for another try.
                    if (appResult.getCode().equals("success")) {
                        Dialog.toast(PostTaskRefreshActivity.this, appResult.getMsg());
                        PostTaskRefreshActivity.this.setResult(RESULT_OK);
                        PostTaskRefreshActivity.this.finish();
                    } else {
                        NetError.showMsg(PostTaskRefreshActivity.this, appResult.getCode(), appResult.getMsg());
                    }
                }
            });


        } else {
            Jump.login(this);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.startTime:
                // The Calendar starts at the current moment and the date picker is hidden, so only
                // the time of day is chosen. The callback copies every reported field back before
                // converting.
                Calendar cStart = Calendar.getInstance();
                DateTimePickDialog dialogStart = new DateTimePickDialog(this, cStart);
                dialogStart.hideDatePicker();
                dialogStart.setOnDateTimeSetListener(new DateTimePickDialog.OnDateTimeSetListener() {
                    @Override
                    public void onDateTimeSet(DatePicker datePicker, TimePicker timePicker,
                                              int year, int month, int dayOfMonth,
                                              int hour, int minute) {

                        cStart.set(Calendar.YEAR, year);
                        cStart.set(Calendar.MONTH, month);
                        cStart.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        cStart.set(Calendar.HOUR_OF_DAY, hour);
                        cStart.set(Calendar.MINUTE, minute);

                        // The label joins the raw numbers without padding, so 8 hours and 5
                        // minutes reads "8:5", unlike the "HH:mm" format used by initView.
                        startTime.setText(hour + ":" + minute);

                        // Milliseconds divided by 1000 give epoch seconds, the unit the server
                        // values use.
                        startLine = cStart.getTimeInMillis() / 1000;
                    }
                });
                break;

            case R.id.endTime:
                Calendar cEnd = Calendar.getInstance();
                DateTimePickDialog dialogEnd = new DateTimePickDialog(this, cEnd);
                dialogEnd.hideDatePicker();
                dialogEnd.setOnDateTimeSetListener(new DateTimePickDialog.OnDateTimeSetListener() {
                    @Override
                    public void onDateTimeSet(DatePicker datePicker, TimePicker timePicker,
                                              int year, int month, int dayOfMonth,
                                              int hour, int minute) {
                        cEnd.set(Calendar.YEAR, year);
                        cEnd.set(Calendar.MONTH, month);
                        cEnd.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        cEnd.set(Calendar.HOUR_OF_DAY, hour);
                        cEnd.set(Calendar.MINUTE, minute);

                        // 结束时间需晚于开始时间
                        long newEndLine = cEnd.getTimeInMillis() / 1000;
                        // The comparison is strict, so an end equal to the start is rejected and
                        // endLine and its label keep their old values. While startLine is still 0,
                        // any picked end time passes.
                        if (newEndLine > startLine) {
                            endLine = newEndLine;
                            endTime.setText(hour + ":" + minute);
                        } else {
                            Dialog.toast(PostTaskRefreshActivity.this, "结束时间需大于开始时间，请重新设置！");
                        }
                    }
                });
                break;

            case R.id.interval:
                showIntervalDialog();
                break;

            // Opens the task list in selection mode; the result comes back through
            // onActivityResult under request code 101.
            case R.id.taskName:
                Intent intent1 = new Intent(this, ManageTaskActivity.class);
                intent1.putExtra("mode", "selectTask");
                intent1.putExtra("from", "refresh");
                startActivityForResult(intent1, 101);
                break;

            case R.id.buyRefresh:
                showBuyDialog();
                break;

            case R.id.nextStep:
                // taskID is set either from refreshData in edit mode or by a successful task
                // selection, so this blocks saving in add mode until a task is chosen.
                if (taskID != null) {
                    setRefreshAction();
                } else {
                    Toast.makeText(this, "请先选择任务！", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Ignores other request codes and cancelled selections. A null data intent leaves the
        // current selection untouched.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            if (data != null) {
                taskPlatform = data.getStringExtra("platform");
                // A result without "platform" shows a toast and keeps the previous taskID, so a
                // failed reselection does not clear an earlier valid choice.
                if (taskPlatform != null) {
                    taskID = data.getStringExtra("taskID");
                    taskName.setText(taskPlatform + "（ID: " + taskID + "）");
                } else {
                    Dialog.toast(this, "任务名称不能为空，请重新选择！");
                }
            }
        }
    }
}
