/*
 * Runs an admin screen in one of two modes, chosen by the "type" extra: audit (when the extra is
 * absent) or any other value. onCreate hides both boxes, reveals the one for the mode, then calls
 * getFastData, which loads the word list for openType into the list view. In audit mode, the
 * positive button returns the typed reason to the caller, and setWordAction saves that text as a
 * template and then reloads the list. In other modes, the buttons open user, task or report
 * screens with the typed IDs, and tapping a list item returns a trimmed word to the caller.
 */
package com.telsalia.fish.activity.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.chat.ChatActivity;
import com.telsalia.fish.activity.shop.UserShopActivity;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.bean.AppResult;
import com.telsalia.fish.view.CommonToolbar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 审核与快捷管理
 * 根据开启时携带的 type 参数进行处理
 * 1.type 为 audit（默认）时，填写审核原因返回，点击列表项填入模板，可保存新模板
 * 2.其他类型时显示搜索框，点击列表项将快捷回复返回给聊天页；
 * type 为 search 时隐藏列表，搜索框全屏显示
 */
public class AdminWordActivity extends AppCompatActivity implements View.OnClickListener {

    private ListView fastList;
    /**
     * The three ID fields are looked up only in non-audit mode, so they stay null in audit mode;
     * their click cases are reachable only from buttons wired in that mode.
     */
    private EditText userID, taskID, logsID, auditReason;
    /**
     * Holds the list from the most recent successful fetch; it stays null until the first response
     * is parsed.
     */
    private List<AdminWordData> fastData;
    private AdminWordAdapter fastAdapter;
    /**
     * Set from the "type" extra, falling back to "audit"; it is also sent as the type parameter of
     * the list request.
     */
    private String openType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_word);

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setStyle("white", "");
        LinearLayout searchBox = findViewById(R.id.searchBox);
        LinearLayout actionBox = findViewById(R.id.actionBox);

        // Both boxes start hidden, so only the mode branch below decides which one is shown.
        searchBox.setVisibility(View.GONE);
        actionBox.setVisibility(View.GONE);

        auditReason = findViewById(R.id.auditReason);
        auditReason.setVisibility(View.GONE);

        fastList = findViewById(R.id.fastList);
        // openType is read when an item is tapped, after onCreate has assigned it further down.
        fastList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (openType.equals("audit")) {
                    auditReason.setText(fastData.get(position).getWord());
                } else {
                    // Words of four characters or fewer are ignored on tap; for longer ones the
                    // first four characters are dropped, so a nine-character word returns its last
                    // five.
                    if (fastData.get(position).getWord().length() > 4) {
                        Intent intent = new Intent(AdminWordActivity.this, ChatActivity.class);
                        intent.putExtra("fastReply", fastData.get(position).getWord().substring(4));
                        // Only the "fastReply" extra matters to the caller; setResult delivers
                        // this intent back to whichever activity started this one.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });

        openType = getIntent().getStringExtra("type");
        if (openType == null) {
            openType = "audit";
        }
        if (openType.equals("audit")) {
            toolbar.setTitle("审核管理");

            actionBox.setVisibility(View.VISIBLE);
            auditReason.setVisibility(View.VISIBLE);

            TextView negative = findViewById(R.id.negative);
            TextView positive = findViewById(R.id.positive);
            negative.setOnClickListener(this);
            positive.setOnClickListener(this);

            TextView setWord = findViewById(R.id.setWord);
            setWord.setVisibility(View.VISIBLE);
            setWord.setOnClickListener(this);
        } else {
            toolbar.setTitle("快捷管理");

            searchBox.setVisibility(View.VISIBLE);

            userID = findViewById(R.id.userID);
            taskID = findViewById(R.id.taskID);
            logsID = findViewById(R.id.logsID);

            // preID prefills all three fields, and riskUser, when present, replaces it in the user
            // field only.
            String riskId = getIntent().getStringExtra("preID");
            if (riskId != null) {
                String riskUser = getIntent().getStringExtra("riskUser");
                if (riskUser != null) {
                    userID.setText(riskUser);
                } else {
                    userID.setText(riskId);
                }
                taskID.setText(riskId);
                logsID.setText(riskId);
            }

            TextView btnUser = findViewById(R.id.btnUser);
            TextView btnTask = findViewById(R.id.btnTask);
            TextView btnReport = findViewById(R.id.btnReport);
            btnUser.setOnClickListener(this);
            btnTask.setOnClickListener(this);
            btnReport.setOnClickListener(this);

            // Search mode hides the list and stretches the search box to fill the screen, although
            // the list is still fetched below.
            if (openType.equals("search")) {
                LinearLayout box = findViewById(R.id.itemBox);
                box.setBackgroundColor(ContextCompat.getColor(this, R.color.appStyleColor));
                fastList.setVisibility(View.GONE);
                searchBox.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        // Runs in every mode once the views and openType are ready, because the list callback
        // binds to fastList.
        getFastData();
    }

    /**
     * Sends ac=list with the current mode; a successful parse replaces both fastData and the
     * adapter, and network failures are reported through NetError with the failure code.
     */
    private void getFastData() {
        Map<String, String> values = new HashMap<>();
        values.put("ac", "list");
        values.put("type", openType);
        NetUtils.get("https://www.web.example/plugin.php?id=yz_task:word", values, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String response) {
                fastData = JSON.parseArray(response, AdminWordData.class);
                // A null parse result leaves the adapter that was set last time in place.
                if (fastData != null) {
                    fastAdapter = new AdminWordAdapter(AdminWordActivity.this, fastData);
                    fastList.setAdapter(fastAdapter);
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(AdminWordActivity.this, code);
            }

        });
    }

    /**
     * Requires non-empty text, then sends it with ac=add; only a "success" result code counts as
     * saved.
     */
    private void setWordAction() {
        // Clears the error from an earlier attempt so that it disappears once valid text is
        // submitted.
        auditReason.setError(null);
        if (auditReason.getText().toString().isEmpty()) {
            auditReason.setError("模板内容不能为空");
            auditReason.requestFocus();
            return;
        }

        Map<String, String> values = new HashMap<>();
        values.put("ac", "add");
        values.put("word", auditReason.getText().toString());
        NetUtils.get("https://www.web.example/plugin.php?id=yz_task:word", values, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String response) {
                AppResult result = JSON.parseObject(response, AppResult.class);
                if (result.getCode().equals("success")) {
                    Dialog.toast(AdminWordActivity.this, result.getMsg());
                    // Reloads the list so that the new template shows up and can be tapped into
                    // the reason field.
                    getFastData();
                } else {
                    // Any other result code is passed on, together with the server's message, for
                    // NetError to display.
                    NetError.showMsg(AdminWordActivity.this, result.getCode(), result.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(AdminWordActivity.this, code);
            }

        });
    }

    /**
     * Each case is handled by ID; the search buttons are wired only in non-audit mode, and the
     * audit buttons only in audit mode.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnUser:
                Intent userShop = new Intent(this, UserShopActivity.class);
                userShop.putExtra("touid", userID.getText().toString());
                startActivity(userShop);
                break;
            case R.id.btnTask:
                Intent task = new Intent(this, TaskCloseActivity.class);
                // riskUser is forwarded only when this screen was itself launched with it.
                String riskUser = getIntent().getStringExtra("riskUser");
                if (riskUser != null) {
                    task.putExtra("riskUser", riskUser);
                }
                task.putExtra("taskID", taskID.getText().toString());
                startActivity(task);
                break;
            case R.id.btnReport:
                // An empty report ID falls back to the sessionId extra, looked up in mode "byUid";
                // a filled ID is looked up in mode "byRid"; with neither, an error is shown on the
                // field.
                if (logsID.getText().toString().isEmpty()) {
                    String sessionId = getIntent().getStringExtra("sessionId");
                    if (sessionId != null) {
                        Intent report = new Intent(this, AdminReportActivity.class);
                        report.putExtra("mode", "byUid");
                        report.putExtra("who", sessionId);
                        startActivity(report);
                    } else {
                        logsID.setError("举报ID不能为空");
                        logsID.requestFocus();
                    }
                } else {
                    Intent report = new Intent(this, AdminReportActivity.class);
                    report.putExtra("mode", "byRid");
                    report.putExtra("who", logsID.getText().toString());
                    startActivity(report);
                }
                break;
            case R.id.negative:
                // Finishing without setResult gives the caller the default cancelled result.
                finish();
                break;
            case R.id.positive:
                // Clears the previous error before checking again, matching setWordAction.
                auditReason.setError(null);
                if (auditReason.getText().toString().isEmpty()) {
                    auditReason.setError("审核原因不能为空");
                    auditReason.requestFocus();
                    return;
                }

                // The caller reads the text from the "reason" extra; the screen closes only after
                // a non-empty reason has been set as the result.
                Intent backData = new Intent(this, AuditViewActivity.class);
                backData.putExtra("reason", auditReason.getText().toString());
                setResult(RESULT_OK, backData);
                finish();
                break;
            case R.id.setWord:
                setWordAction();
                break;
        }
    }

}
