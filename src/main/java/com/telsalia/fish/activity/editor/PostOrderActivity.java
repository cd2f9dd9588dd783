/*
 * Form for posting a paid payout task. The user picks a platform, a repeat flag, submit and audit
 * time limits, an image, a per-person reward and a head count, and the screen shows the total
 * cost. onCreate wires the controls and fetches bank settings into bankVar; these supply the
 * service-fee percentage, the minimum reward and the tip text. The next button validates the form
 * only once bankVar has loaded, then posts every field with the user's formhash and, on success,
 * opens the task list. setMoneyTotal reruns on each change to reward or count, and once more when
 * bankVar arrives.
 */
package com.telsalia.fish.activity.editor;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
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
import com.telsalia.fish.activity.account.AssetsData;
import com.telsalia.fish.activity.taskdisplay.TaskListActivity;
import com.telsalia.fish.activity.tool.ImageSelectActivity;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.ImageTools;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.MyApplication;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.bean.AppResult;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.view.CommonToolbar;

import java.util.HashMap;
import java.util.Map;

public class PostOrderActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView showImage;
    private TextView taskSubmitLimit, taskAuditLimit, moneyTotal;
    private EditText taskReward, taskNum;
    private View numberDialogView;
    private AlertDialog numberDialog;
    private String imageUri, imageOss;
    /**
     * These defaults apply until the user changes a choice, and submitLimit and auditLimit equal
     * the first option of each list in the number dialog.
     */
    private String platform = "weChat";
    private String isRepeat = "1";
    private String submitLimit = "1";
    private String auditLimit = "3";
    /**
     * Bank settings from getBankVar, null until that request succeeds. While null, the next step
     * is blocked and the total leaves out the fee.
     */
    private AssetsData bankVar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_order);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("悬赏提现");

        showImage = findViewById(R.id.showImage);
        taskSubmitLimit = findViewById(R.id.taskSubmitLimit);
        taskAuditLimit = findViewById(R.id.taskAuditLimit);
        // The limit labels are set from the defaults here and rewritten by the number dialog after
        // each pick.
        taskSubmitLimit.setText(Html.fromHtml("限制 <font color='#72a6ff'>" +
                submitLimit + "</font> 小时内提交"));
        taskAuditLimit.setText(Html.fromHtml("将在 <font color='#72a6ff'>" +
                auditLimit + "</font> 小时内审核"));

        taskReward = findViewById(R.id.taskReward);
        taskNum = findViewById(R.id.taskNum);
        moneyTotal = findViewById(R.id.moneyTotal);

        final TextView platformTips = findViewById(R.id.platformTips);
        RadioGroup platformGroup = findViewById(R.id.platformGroup);
        // Only the two known radio IDs change platform, and the tip line is shown for aliPay
        // alone.
        platformGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.weChat) {
                    platform = "weChat";
                    platformTips.setVisibility(View.GONE);
                } else if (i == R.id.aliPay) {
                    platform = "aliPay";
                    platformTips.setVisibility(View.VISIBLE);
                }
            }
        });

        RadioGroup repeatGroup = findViewById(R.id.repeatGroup);
        repeatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.repeatYes) {
                    isRepeat = "1";
                } else if (i == R.id.repeatNo) {
                    isRepeat = "0";
                }
            }
        });

        LinearLayout selectImageBox = findViewById(R.id.selectImageBox);
        LinearLayout submitLimitBox = findViewById(R.id.submitLimitBox);
        LinearLayout auditLimitBox = findViewById(R.id.auditLimitBox);
        selectImageBox.setOnClickListener(this);
        submitLimitBox.setOnClickListener(this);
        auditLimitBox.setOnClickListener(this);
        TextView next = findViewById(R.id.nextStep);
        next.setOnClickListener(this);

        // The watchers are attached before the fetch, so the total follows typing from the start.
        textChangeAction();
        // 获取银行数据
        getBankVar();
    }

    private void getBankVar() {
        Map<String, String> map = new HashMap<>();
        map.put("mode", "bull");
        String url = "https://www.app-host.example/plugin.php?id=yz_bank:index&ac=vars";
        NetUtils.get(url, map, new NetUtils.onDisposeListener() {
            @Override
            public void onFailure(int code) {
                NetError.showError(PostOrderActivity.this, code);
            }

            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String json) {
                bankVar = JSON.parseObject(json, AssetsData.class);
                if (bankVar != null) {
                    TextView tax = findViewById(R.id.moneyTax);
                    TextView tips = findViewById(R.id.tips);

                    // The fee is shown as the raw percentage string. The total is recomputed here
                    // because the user may have typed before the settings arrived.
                    tax.setText("服务费 " + bankVar.getExtractTax() + "%");
                    tips.setText(bankVar.getExtractTips());

                    Log.d("tips", "PostOrderActivity: 1");
                    // 设置共计
                    setMoneyTotal();
                }
            }
        });
    }

    /**
     * 检测表单填写错误
     * 有错误则不进行下一步
     */
    private void attemptNext() {
        // Reset errors.
        taskNum.setError(null);
        taskReward.setError(null);

        boolean cancel = false;
        View focusView = null;

        // A count that is empty, not a whole number, or below 1 fails. Unparseable text stays 0
        // and so fails the < 1 test.
        if (TextUtils.isEmpty(taskNum.getText().toString())) {
            taskNum.setError("打款人数不能为空");
            focusView = taskNum;
            cancel = true;
        } else {
            int taskNumInt = 0;
            try {
                taskNumInt = Integer.parseInt(taskNum.getText().toString());
            } catch (Exception ignored) {
            }
            if (taskNumInt < 1) {
                taskNum.setError("打款人数最少" + 1 + "个");
                focusView = taskNum;
                cancel = true;
            }
        }

        if (TextUtils.isEmpty(taskReward.getText().toString())) {
            taskReward.setError("每人打款不能为空");
            focusView = taskReward;
            cancel = true;
        } else {
            // An unparseable reward stays 0. The minimum is 5 unless bank settings give one, so an
            // extractLeast of "10" rejects 9.5, with a message showing 10.0.
            float reward = 0;
            try {
                reward = Float.parseFloat(taskReward.getText().toString());
            } catch (Exception ignored) {
            }

            float minReward = 5;
            if (bankVar != null)
                minReward = Float.parseFloat(bankVar.getExtractLeast());
            if (reward < minReward) {
                taskReward.setError("每人打款最少" + minReward + "元");
                focusView = taskReward;
                cancel = true;
            }
        }

        if (cancel) {
            // Focus the last form field with an error.
            focusView.requestFocus();
        } else {
            orderPostAction();
        }
    }

    private void orderPostAction() {
        final MyApplication app = (MyApplication) getApplication();
        final UserProfileData userProfile = app.getUserProfile();
        // Posting needs a loaded profile whose uid is not "0". Otherwise the user is sent to log
        // in and nothing is posted.
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {

            Map<String, String> map = new HashMap<>();
            map.put("taskType", "充值提现");
            map.put("platform", platform);
            map.put("isRepeat", isRepeat);
            map.put("auditLimit", auditLimit);
            map.put("submitLimit", submitLimit);

            // imageOss is set only by the image picker result in onActivityResult, so it stays
            // null if no image was chosen.
            map.put("pic", imageOss);
            map.put("reward", taskReward.getText().toString());
            map.put("num", taskNum.getText().toString());
            map.put("subpost", "true");
            map.put("formhash", userProfile.getVariables().getFormhash());

            String url = "https://www.app-host.example/plugin.php?id=yz_task:index&ac=post&mobile=2";
            NetUtils.post(url, map, new NetUtils.onDisposeListener() {
                @Override
                public void onFailure(int code) {
                    NetError.showError(PostOrderActivity.this, code);
                }

                @Override
                public void onBefore(String url) {
                }

                @Override
                public void onSuccess(String json) {
                    Log.d("tips", "PostOrderActivity: json" + json);
                    AppResult appResult = JSON.parseObject(json, AppResult.class);
                    // On "success" the server message is shown, the task list opens with "bank"
                    // order and this form closes. Any other code is passed to NetError along with
                    // the server message.
                    if (appResult.getCode().equals("success")) {
                        Function.toast(PostOrderActivity.this, appResult.getMsg());
                        Intent intent = new Intent(PostOrderActivity.this, TaskListActivity.class);
                        intent.putExtra("order", "bank");
                        startActivity(intent);
                        finish();
                    } else {
                        NetError.showMsg(PostOrderActivity.this, appResult.getCode(), appResult.getMsg());
                    }
                }
            });
        } else {
            Jump.login(this);
        }
    }

    /**
     * 显示数字选择弹窗Dialog
     *
     * @param type submit/audit
     */
    private void showNumberDialog(final String type) {
        // The dialog and its view are built once and reused for both types. The check listener
        // below is replaced on every call, so it captures the current type.
        if (numberDialog == null) {
            numberDialogView = View.inflate(this, R.layout.dialog_select_number, null);
            numberDialog = new AlertDialog.Builder(this).setView(numberDialogView).setCancelable(false).create();

            TextView cancel = numberDialogView.findViewById(R.id.btnCancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    numberDialog.dismiss();
                }
            });
        }

        RadioGroup numberGroup = numberDialogView.findViewById(R.id.numberGroup);
        numberGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The setChecked and clearCheck calls below fire this listener before the dialog
                // is shown. This guard keeps those calls from changing the limits or dismissing
                // the dialog.
                if (!numberDialog.isShowing()) {
                    return;
                }
                // Each of the four positions maps to an hour count for its type: submit gives 1,
                // 2, 3 and 4, audit gives 3, 6, 12 and 24. So number3 means 3 hours for submit but
                // 12 for audit.
                if (type.equals("submit")) {
                    switch (i) {
                        case R.id.number1:
                            submitLimit = "1";
                            break;
                        case R.id.number2:
                            submitLimit = "2";
                            break;
                        case R.id.number3:
                            submitLimit = "3";
                            break;
                        case R.id.number4:
                            submitLimit = "4";
                            break;
                    }
                    taskSubmitLimit.setText(Html.fromHtml("限制 <font color='#72a6ff'>" +
                            submitLimit + "</font> 小时内提交"));
                } else {
                    switch (i) {
                        case R.id.number1:
                            auditLimit = "3";
                            break;
                        case R.id.number2:
                            auditLimit = "6";
                            break;
                        case R.id.number3:
                            auditLimit = "12";
                            break;
                        case R.id.number4:
                            auditLimit = "24";
                            break;
                    }
                    taskAuditLimit.setText(Html.fromHtml("将在 <font color='#72a6ff'>" +
                            auditLimit + "</font> 小时内审核"));
                }
                numberDialog.dismiss();
            }
        });

        RadioButton number1 = numberDialogView.findViewById(R.id.number1);
        RadioButton number2 = numberDialogView.findViewById(R.id.number2);
        RadioButton number3 = numberDialogView.findViewById(R.id.number3);
        RadioButton number4 = numberDialogView.findViewById(R.id.number4);
        RadioButton number5 = numberDialogView.findViewById(R.id.number5);
        // Only four options are used, and the fifth is hidden.
        number5.setVisibility(View.GONE);

        // The labels are rewritten for the type on every call. The matching below relies on each
        // label reading exactly the stored limit followed by 小时.
        if (type.equals("submit")) {
            number1.setChecked(true);
            number1.setText("1小时");
            number2.setText("2小时");
            number3.setText("3小时");
            number4.setText("4小时");
        } else {
            number1.setChecked(true);
            number1.setText("3小时");
            number2.setText("6小时");
            number3.setText("12小时");
            number4.setText("24小时");
        }
        // The current value is shown checked; every other option stays tappable.
        String current = (type.equals("submit") ? submitLimit : auditLimit) + "小时";
        numberGroup.clearCheck();
        // Each label is compared with current, so an auditLimit of "12" gives "12小时" and checks
        // number3.
        for (RadioButton option : new RadioButton[]{number1, number2, number3, number4}) {
            if (option.getText().toString().equals(current)) option.setChecked(true);
        }
        Dialog.dialogShowBottom(this, numberDialog);
    }

    private void textChangeAction() {
        taskReward.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setMoneyTotal();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        taskNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setMoneyTotal();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The total is reward times count, raised by the fee percentage when the bank settings have
     * one. For example, reward 10, count 3 and fee "5" give 10*3*105/100 = 31.5. Any parse failure
     * zeroes the reward, so a valid reward with an empty count shows 0.0.
     */
    private void setMoneyTotal() {
        float singleMoney = 0, total;
        int num = 0;
        try {
            singleMoney = Float.parseFloat(taskReward.getText().toString());
            num = Integer.parseInt(taskNum.getText().toString());
        } catch (Exception ignored) {
            singleMoney = 0;
        }

        if (bankVar != null && bankVar.getExtractTax() != null) {
            // The fee string is parsed as a whole-number percentage.
            total = singleMoney * num * (100 + Integer.parseInt(bankVar.getExtractTax())) / 100;
            String moneyHtml = "共计 <font color='#72a6ff'>" + total + "</font> 元";
            moneyTotal.setText(Html.fromHtml(moneyHtml));
        } else {
            total = singleMoney * num;
            String moneyHtml = "共计 <font color='#72a6ff'>" + total + "</font> 元";
            moneyTotal.setText(Html.fromHtml(moneyHtml));
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.selectImageBox:
                intent = new Intent(this, ImageSelectActivity.class);
                intent.putExtra("mode", "task");
                startActivityForResult(intent, 0);
                break;
            case R.id.submitLimitBox:
                showNumberDialog("submit");
                break;
            case R.id.auditLimitBox:
                showNumberDialog("audit");
                break;
            case R.id.nextStep:
                // Validation waits for the bank settings because the minimum reward comes from
                // them. Until they load, a tap only shows a notice and refetches.
                if (bankVar != null)
                    attemptNext();
                else {
                    Function.toast(this, "正在获取相关数据，请重试！");
                    // 获取银行数据
                    getBankVar();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 接收从图片选择界面返回的图片地址, 显示图片
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            imageOss = data.getStringExtra("imageOss");
            imageUri = data.getStringExtra("imageUrl");
            if (imageUri != null && !imageUri.isEmpty()) {
                ImageTools.setBitmap(this, Uri.parse(imageUri), showImage);
            } else if (imageOss != null && !imageOss.isEmpty()) {
                ImageTools.setPicasso(this, imageOss, showImage);
            } else {
                Toast.makeText(this, "图片选取失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
