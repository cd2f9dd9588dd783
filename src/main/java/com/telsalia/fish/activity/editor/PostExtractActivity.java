/*
 * A form for posting a paid "extract" task: the user picks a platform, a repeat option, submit and
 * audit hour limits and an image, then types an amount per person and a headcount before posting.
 * onCreate wires the listeners and starts getBankVar, whose server config (bankVar) sets the
 * amount hint, tax label, tips and minimum amount, and feeds the running total. The text watchers
 * recompute that total on every edit. The next button validates only once bankVar is loaded, and
 * otherwise fetches it again. The fields platform, isRepeat, submitLimit, auditLimit and imageOss
 * are written by the radio groups, the hour dialog and the image result, and orderPostAction reads
 * them all into one POST.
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
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.union.UnionError;
import com.telsalia.fish.union.UnionResult;
import com.telsalia.fish.view.CommonToolbar;

import java.util.HashMap;
import java.util.Map;

public class PostExtractActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView showImage;
    private EditText taskReward;
    private EditText taskNum;
    private TextView moneyTotal;
    private TextView taskSubmitLimit;
    private TextView taskAuditLimit;
    /**
     * These defaults are posted if the user never touches the radio groups; "2" is the same value
     * the repeatNo branch sets.
     */
    private String platform = "weChat";
    private String isRepeat = "2";
    /**
     * The defaults "1" and "3" are the first entries of the submit and audit lists in
     * showNumberDialog. They are kept as strings because they go straight into the form
     * parameters.
     */
    private String submitLimit = "1";
    private String auditLimit = "3";

    /**
     * The dialog is built once and reused for both the submit and the audit choice.
     * numberDialogView is kept so each opening can relabel the options and replace the check
     * listener.
     */
    private AlertDialog numberDialog;
    private View numberDialogView;
    /**
     * imageOss stays null until a picture comes back from ImageSelectActivity, and it is posted as
     * "pic" in whatever state it has.
     */
    private String imageOss;
    private String imageUri;

    /**
     * bankVar stays null until getBankVar parses a response; setMoneyTotal, attemptNext and
     * onClick all branch on it.
     */
    private AssetsData bankVar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_extract);

        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("悬赏提现");
        toolbar.setMenuText("大厅");
        // The menu opens the task list with order "bank", the same intent used after a successful
        // post.
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int id) {
                Intent intent = new Intent(PostExtractActivity.this, TaskListActivity.class);
                intent.putExtra("order", "bank");
                startActivity(intent);
            }
        });

        showImage = findViewById(R.id.showImage);

        TextView platformTips = findViewById(R.id.platformTips);

        taskSubmitLimit = findViewById(R.id.taskSubmitLimit);
        taskAuditLimit = findViewById(R.id.taskAuditLimit);

        // The labels start from the default limits, in the same markup that showNumberDialog
        // rewrites when a new option is picked.
        taskSubmitLimit.setText(Html.fromHtml("限制 <font color='#72a6ff'>" + submitLimit + "</font> 小时内提交"));
        taskAuditLimit.setText(Html.fromHtml("将在 <font color='#72a6ff'>" + auditLimit + "</font> 小时内审核"));

        taskReward = findViewById(R.id.taskReward);
        taskNum = findViewById(R.id.taskNum);

        moneyTotal = findViewById(R.id.moneyTotal);

        RadioGroup platformGroup = findViewById(R.id.platformGroup);
        // The extra platform tip is visible only while aliPay is selected.
        platformGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.weChat) {
                    platform = "weChat";
                    platformTips.setVisibility(View.GONE);
                } else if (checkedId == R.id.aliPay) {
                    platform = "aliPay";
                    platformTips.setVisibility(View.VISIBLE);
                }
            }
        });

        RadioGroup repeatGroup = findViewById(R.id.repeatGroup);
        repeatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.repeatYes) {
                    isRepeat = "1";
                } else if (checkedId == R.id.repeatNo) {
                    isRepeat = "2";
                }
            }
        });

        LinearLayout selectImageBox = findViewById(R.id.selectImageBox);
        LinearLayout submitLimitBox = findViewById(R.id.submitLimitBox);
        LinearLayout auditLimitBox = findViewById(R.id.auditLimitBox);

        selectImageBox.setOnClickListener(this);
        submitLimitBox.setOnClickListener(this);
        auditLimitBox.setOnClickListener(this);
        findViewById(R.id.nextStep).setOnClickListener(this);

        // The watchers are attached before the asynchronous fetch, so typing updates the total at
        // once. getBankVar calls setMoneyTotal again when the tax arrives.
        textChangeAction();
        getBankVar();
    }

    private void getBankVar() {
        Map<String, String> params = new HashMap<>();
        params.put("mode", "extract");

        NetUtils.get("https://www.task-host.example/plugin.php?id=yz_bank:index&ac=vars", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
                // Do nothing
            }

            @Override
            public void onSuccess(String data) {
                // If parsing yields null, no view changes and bankVar stays null, so the next
                // button keeps retrying the fetch.
                bankVar = JSON.parseObject(data, AssetsData.class);
                if (bankVar != null) {
                    taskReward.setHint(bankVar.getExtractLeast() + " 元 / 人（即每人给你打款多少钱）");
                    TextView moneyTax = findViewById(R.id.moneyTax);
                    TextView tips = findViewById(R.id.tips);
                    moneyTax.setText("服务费 " + bankVar.getExtractTax() + "%");
                    tips.setText(bankVar.getExtractTips());
                    // Recomputed here because values typed before the response now gain the tax.
                    setMoneyTotal();
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(PostExtractActivity.this, code);
            }
        });
    }

    // 此函数进行表单检查
    private void attemptNext() {
        // Old errors are cleared first so only the current failures are shown.
        taskNum.setError(null);
        taskReward.setError(null);

        View focusView = null;
        boolean cancel = false;

        if (TextUtils.isEmpty(taskNum.getText().toString())) {
            taskNum.setError("打款人数不能为空");
            focusView = taskNum;
            cancel = true;
        } else {
            // Unparseable or overflowing input leaves number at 0, which fails the minimum check.
            // For example, "abc" gives 0 and shows "打款人数最少1个".
            int number = 0;
            try {
                number = Integer.parseInt(taskNum.getText().toString());
            } catch (Exception ignored) {

            }
            int minNumber = 1;
            if (number < minNumber) {
                taskNum.setError("打款人数最少" + minNumber + "个");
                focusView = taskNum;
                cancel = true;
            }
        }

        // Both fields are always checked. focusView ends on the last failing field, so when both
        // fail the focus goes to taskReward.
        if (TextUtils.isEmpty(taskReward.getText().toString())) {
            taskReward.setError("每人打款不能为空");
            focusView = taskReward;
            cancel = true;
        } else {
            float reward = 0;
            try {
                reward = Float.parseFloat(taskReward.getText().toString());
            } catch (Exception ignored) {

            }
            // The fallback of 5 applies only without bankVar. onClick calls attemptNext only when
            // bankVar is set, so the server minimum decides in that path.
            float minReward = 5;
            if (bankVar != null) {
                minReward = Float.parseFloat(bankVar.getExtractLeast());
            }
            // For example, with a least of "10" and input "9.5", the check fails and the message
            // shows "10.0", because a float is concatenated.
            if (reward < minReward) {
                taskReward.setError("每人打款最少" + minReward + "元");
                focusView = taskReward;
                cancel = true;
            }
        }

        // cancel is set only together with focusView, so focusView is non-null in this branch.
        if (cancel) {
            focusView.requestFocus();
        } else {
            orderPostAction();
        }
    }

    private void orderPostAction() {
        MyApplication application = (MyApplication)getApplication();
        UserProfileData userProfile = application.getUserProfile();
        // A missing profile or a uid of "0" counts as logged out. The user is sent to login and
        // the form keeps its contents.
        if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
            Jump.login(this);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("mode", "extract");
            params.put("platform", platform);
            params.put("is_repeat", isRepeat);
            params.put("refer_hour", submitLimit);
            params.put("examine_hour", auditLimit);
            params.put("pic", imageOss);
            // Amount and count are posted as raw text, not as the parsed values that were checked;
            // "05" is sent as "05".
            params.put("money", taskReward.getText().toString());
            params.put("total_number", taskNum.getText().toString());
            params.put("subpost", "true");
            params.put("formhash", userProfile.getVariables().getFormhash());
            params.put("uid", userProfile.getVariables().getMember_uid());
            params.put("nickname", userProfile.getVariables().getNickName());

            NetUtils.post("https://www.task-host.example/plugin.php?id=yz_api:task&ac=post", params, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                    // Do nothing
                }

                @Override
                public void onSuccess(String data) {
                    UnionResult result = JSON.parseObject(data, UnionResult.class);
                    // On code 200 the message is shown and the task list opened, and the form
                    // finishes so Back does not return to it. Any other code goes to UnionError
                    // with the server message.
                    if (result.getCode() == 200) {
                        Dialog.toast(PostExtractActivity.this, result.getMsg());
                        Intent intent = new Intent(PostExtractActivity.this, TaskListActivity.class);
                        intent.putExtra("order", "bank");
                        startActivity(intent);
                        finish();
                    } else {
                        UnionError.showError(PostExtractActivity.this, result.getCode(), result.getMsg());
                    }
                }

                @Override
                public void onFailure(int code) {
                    UnionError.showError(PostExtractActivity.this, code);
                }
            });
        }
    }

    private void showNumberDialog(String type) {
        // Built on first use only. Cancel just dismisses and leaves both limits unchanged.
        if (numberDialog == null) {
            numberDialogView = View.inflate(this, R.layout.dialog_select_number, null);
            numberDialog = new AlertDialog.Builder(this).setView(numberDialogView).setCancelable(false).create();
            TextView btnCancel = numberDialogView.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    numberDialog.dismiss();
                }
            });
        }

        RadioGroup numberGroup = numberDialogView.findViewById(R.id.numberGroup);
        // The listener is replaced on each call so it uses this call's type.
        numberGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // setChecked and clearCheck below fire this listener while the dialog is hidden.
                // This early return keeps those programmatic checks from overwriting the limits
                // and dismissing.
                if (!numberDialog.isShowing()) {
                    return;
                }
                if (type.equals("submit")) {
                    // The same four radio ids mean 1, 2, 3 and 4 hours for submit, but 3, 6, 12
                    // and 24 hours for audit.
                    switch (checkedId) {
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
                        default:
                            break;
                    }
                    taskSubmitLimit.setText(Html.fromHtml("限制 <font color='#72a6ff'>" + submitLimit + "</font> 小时内提交"));
                } else {
                    switch (checkedId) {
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
                        default:
                            break;
                    }
                    taskAuditLimit.setText(Html.fromHtml("将在 <font color='#72a6ff'>" + auditLimit + "</font> 小时内审核"));
                }
                // Any real selection closes the dialog immediately, with no confirm step.
                numberDialog.dismiss();
            }
        });

        RadioButton number1 = numberDialogView.findViewById(R.id.number1);
        RadioButton number2 = numberDialogView.findViewById(R.id.number2);
        RadioButton number3 = numberDialogView.findViewById(R.id.number3);
        RadioButton number4 = numberDialogView.findViewById(R.id.number4);
        RadioButton number5 = numberDialogView.findViewById(R.id.number5);

        // Only four options are offered, so the fifth button is hidden.
        number5.setVisibility(View.GONE);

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
        for (RadioButton option : new RadioButton[]{number1, number2, number3, number4}) {
            if (option.getText().toString().equals(current)) option.setChecked(true);
        }

        Dialog.dialogShowBottom(this, numberDialog);
    }

    private void textChangeAction() {
        // Both watchers recompute in onTextChanged, so the total follows every keystroke in either
        // field.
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

    private void setMoneyTotal() {
        float reward = 0;
        float num = 0;
        // If either parse throws, reward is reset to 0 and the total shows 0. A half-typed count
        // such as "" zeroes it even when the amount is valid.
        try {
            reward = Float.parseFloat(taskReward.getText().toString());
            num = Integer.parseInt(taskNum.getText().toString());
        } catch (Exception ignored) {
            reward = 0;
        }
        String moneyText;
        // The tax is read as an integer percent added to 100. With reward 10, count 3 and tax "5":
        // 10 * 3 * 105 / 100 gives 31.5. Without bankVar or a tax, it is just reward * count.
        if (bankVar != null && bankVar.getExtractTax() != null) {
            moneyText = "共计 <font color='#72a6ff'>" + (reward * num *
                    (Integer.parseInt(bankVar.getExtractTax()) + 100) / 100) + "</font> 元";
        } else {
            moneyText = "共计 <font color='#72a6ff'>" + (reward * num) + "</font> 元";
        }
        moneyTotal.setText(Html.fromHtml(moneyText));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.selectImageBox:
                Intent intent1 = new Intent(this, ImageSelectActivity.class);
                intent1.putExtra("mode", "task");
                // Request code 0 is the one onActivityResult checks for the chosen image.
                startActivityForResult(intent1, 0);
                break;
            case R.id.submitLimitBox:
                showNumberDialog("submit");
                break;
            case R.id.auditLimitBox:
                showNumberDialog("audit");
                break;
            case R.id.nextStep:
                // Validation needs bankVar for the minimum amount. Until it loads, a toast asks
                // the user to retry and the fetch runs again.
                if (bankVar != null) {
                    attemptNext();
                } else {
                    Function.toast(this, "正在获取相关数据，请重试！");
                    getBankVar();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0) {
            if (resultCode == RESULT_OK && data != null) {
                // Both extras are stored even when empty; imageOss is overwritten on every
                // successful return, null included.
                imageOss = data.getStringExtra("imageOss");
                imageUri = data.getStringExtra("imageUrl");
                // The local imageUrl is preferred for the preview and the imageOss string is the
                // fallback; the toast fires only when both are missing or empty.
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
}
