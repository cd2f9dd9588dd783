/*
 * Form for sending a red packet, with a slogan, an amount and a packet count. onCreate checks for
 * an optional "taskDataJson" extra. With task data it shows the mode options and task tips, starts
 * in "complete" mode and lets the radio group switch between "complete" and "share"; without it
 * the mode is "group". Tapping the positive button runs attemptNext, which validates the fields
 * and calls packetPostAction only if every check passes. On success, group mode returns the new
 * packet's pid and slogan to the caller as the result; other modes open PackageActivity, and both
 * then close this screen.
 */
package com.telsalia.fish.activity.packet;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.chat.ChatActivity;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.base.Tools;
import com.telsalia.fish.bean.AppResult;
import com.telsalia.fish.union.TaskListData;
import com.telsalia.fish.view.CommonToolbar;

import java.util.HashMap;
import java.util.Map;

/**
 * 发红包Activity
 */

public class PacketPostActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText packageNum;
    private EditText packageMoney;
    private EditText packageSlogan;
    private TaskListData.ListBean taskData;
    /**
     * Mode sent to the server: "group", "complete" or "share". It is set in onCreate and changed
     * by the radio listener.
     */
    private String packageMode = "group";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packet_post);
        Tools.setStatusBarColor(this, "");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "#d85940");
        toolbar.setTitle("发红包");

        packageNum = findViewById(R.id.packageNum);
        packageMoney = findViewById(R.id.packageMoney);
        packageSlogan = findViewById(R.id.packageSlogan);
        LinearLayout modeBox = findViewById(R.id.modeBox);
        TextView taskTips = findViewById(R.id.taskTips);

        // Hidden by default and shown again below only when task data is present.
        modeBox.setVisibility(View.GONE);
        taskTips.setVisibility(View.GONE);

        String taskDataJson = getIntent().getStringExtra("taskDataJson");
        // If the extra is missing or parses to null, the group branch below is taken.
        taskData = JSON.parseObject(taskDataJson, TaskListData.ListBean.class);
        if (taskData != null) {
            modeBox.setVisibility(View.VISIBLE);
            taskTips.setVisibility(View.VISIBLE);

            RadioGroup modeGroup = findViewById(R.id.modeGroup);
            modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    // Only the two known radio ids change the mode; any other id leaves it as it
                    // was.
                    switch (i) {
                        case R.id.completeMode:
                            packageMode = "complete";
                            break;
                        case R.id.shareMode:
                            packageMode = "share";
                            break;
                    }
                }
            });

            // Set here because the listener fires only on a later change, not for the initial
            // state.
            packageMode = "complete";
            packageMoney.setHint("最少10元，金额越高，排序越前");
            packageSlogan.setText(taskData.getTitle());
        }
        else {
            packageMode = "group";
            packageMoney.setHint("最少10元，未抢完的不退");
            packageSlogan.setText("恭喜发财，大吉大利");
        }

        packageNum.setHint("最多100个红包");

        TextView tax = findViewById(R.id.packageTax);

        String packetTax = getIntent().getStringExtra("packetTax");
        // Display only: the fee percentage comes from the "packetTax" extra when given, otherwise
        // 5 is shown.
        if (packetTax != null) {
            tax.setText("红包金额的" + packetTax + "%，最低1元");
        }
        else {
            tax.setText("红包金额的5%，最低1元");
        }

        TextView positive = findViewById(R.id.positive);

        positive.setOnClickListener(this);
    }

    private void packetPostAction() {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("mode", packageMode);
        paramsMap.put("money", packageMoney.getText().toString());
        paramsMap.put("num", packageNum.getText().toString());
        paramsMap.put("slogan", packageSlogan.getText().toString());
        // Group mode sends the "sessionId" extra as taskId. Other modes send the task's id, and
        // send no taskId when task data is absent.
        if (packageMode.equals("group")) {
            String sessionId = getIntent().getStringExtra("sessionId");
            paramsMap.put("taskId", sessionId);
        }
        else {
            if (taskData != null) {
                paramsMap.put("taskId", taskData.getTask_id());
            }
        }

        NetUtils.post("https://www.app-server.example/plugin.php?id=yz_clock:package&ac=post", paramsMap,
                new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String result) {
                AppResult data = JSON.parseObject(result, AppResult.class);
                // Any code other than "success" is passed with its message to NetError.showMsg,
                // and the form stays open.
                if (data.getCode().equals("success")) {
                    if (packageMode.equals("group")) {
                        Intent intent = new Intent(PacketPostActivity.this, ChatActivity.class);
                        intent.putExtra("slogan", packageSlogan.getText().toString());
                        // On success the response's msg is forwarded as the new packet's pid.
                        intent.putExtra("pid", data.getMsg());
                        // The result is set before finish so the calling screen receives the
                        // slogan and pid.
                        setResult(RESULT_OK, intent);
                    }
                    else {
                        Intent packageIntent = new Intent(PacketPostActivity.this, PackageActivity.class);
                        startActivity(packageIntent);
                    }
                    finish();
                }
                else {
                    NetError.showMsg(PacketPostActivity.this, data.getCode(), data.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(PacketPostActivity.this, code);
            }
        });
    }

    private void attemptNext() {
        // Clears errors from the previous attempt so only current failures are marked.
        packageMoney.setError(null);
        packageNum.setError(null);

        // Each failed check sets its error and focusView, so focus ends on the last failing field
        // in the order slogan, amount, count.
        boolean cancel = false;
        View focusView = null;
        int packageMoneyNum = 0;
        int packageNumNum = 0;

        String packageSloganStr = packageSlogan.getText().toString();
        if (TextUtils.isEmpty(packageSloganStr)) {
            packageSlogan.setError("红包标语不能为空");
            focusView = packageSlogan;
            cancel = true;
        }

        if (TextUtils.isEmpty(packageMoney.getText().toString())) {
            packageMoney.setError("红包金额不能为空");
            focusView = packageMoney;
            cancel = true;
        }
        else {
            try {
                // Non-integer text such as "10.5" fails to parse, leaves 0, and is caught by the
                // 10 yuan minimum below.
                packageMoneyNum = Integer.parseInt(packageMoney.getText().toString());
            }
            catch (Exception e) {
                // unparsable input stays 0 and fails the minimum check
            }

            if (packageMoneyNum < 10) {
                packageMoney.setError("红包金额最少10元");
                focusView = packageMoney;
                cancel = true;
            }
        }

        if (TextUtils.isEmpty(packageNum.getText().toString())) {
            packageNum.setError("红包数量不能为空");
            focusView = packageNum;
            cancel = true;
        }
        else {
            try {
                packageNumNum = Integer.parseInt(packageNum.getText().toString());
            }
            catch (Exception e) {
                // unparsable input stays 0
            }

            // A count above 100 fails, e.g. "120".
            if (packageNumNum > 100) {
                packageNum.setError("红包数量最多100个");
                focusView = packageNum;
                cancel = true;
            }

            // With task data whose surplus_number is above 0, the count must be at least that
            // number; for example, surplus 20 with count 15 fails.
            if (taskData != null && taskData.getSurplus_number() > 0) {
                if (packageNumNum < taskData.getSurplus_number()) {
                    packageNum.setError("红包数量少" + taskData.getSurplus_number() + "个");
                    focusView = packageNum;
                    cancel = true;
                }
            }
        }

        if (cancel) {
            // focusView is set by every check that sets cancel, so it is non-null here.
            focusView.requestFocus();
        }
        else {
            packetPostAction();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.positive) {
            attemptNext();
        }
    }
}
