/*
 * Serves two admin screens chosen by the "type" intent extra, which defaults to "audit". In every
 * mode it fetches quick phrases from the server, sending the mode as "type", and lists them in
 * fastList. In audit mode a tapped phrase fills the reason box, and the positive button returns
 * that reason to the caller. In other modes a tapped phrase is returned as "fastReply", and the
 * search box opens a user shop, a task-closing screen or a report lookup for the typed ID.
 * openType is set in onCreate before getFastData runs, and both the click handlers and the request
 * read it.
 */
package com.telsalia.fish.activity.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.chat.ChatActivity;
import com.telsalia.fish.activity.shop.UserShopActivity;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.view.CommonToolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdminFastActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Phrases from the last successful fetch, null until then. The item click handler indexes it
     * by list position, which lines up because the adapter rows are built from it in the same
     * order.
     */
    private List<String> fastData;
    private SimpleAdapter fastAdapter;
    private ListView fastList;
    /**
     * The three ID fields are looked up only outside audit mode, and onClick reads them only for
     * the search buttons, which are wired up in that mode alone.
     */
    private EditText userID, taskID, logsID, auditReason;
    private String openType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_fast);

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setStyle("white", "");

        // Both boxes start hidden, and only the one for the chosen mode is made visible below.
        LinearLayout searchBox, actionBox;
        searchBox = findViewById(R.id.searchBox);
        actionBox = findViewById(R.id.actionBox);
        searchBox.setVisibility(View.GONE);
        actionBox.setVisibility(View.GONE);

        auditReason = findViewById(R.id.auditReason);
        auditReason.setVisibility(View.GONE);

        fastList = findViewById(R.id.fastList);
        fastList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Phrases of four characters or fewer are ignored on tap. In audit mode the whole
                // phrase, first four characters included, goes into the reason box. Otherwise the
                // first four characters are dropped, so a six-character phrase returns only its
                // last two characters to the caller.
                if (fastData.get(position).length() > 4) {
                    if (openType.equals("audit")) {
                        auditReason.setText(fastData.get(position));
                    } else {
                        // 返回值
                        Intent intent = new Intent(AdminFastActivity.this, ChatActivity.class);
                        String text = fastData.get(position).substring(4);
                        intent.putExtra("fastReply", text);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });

        String type = getIntent().getStringExtra("type");
        if (type == null) type = "audit";
        openType = type;

        // 判断类型
        if (type.equals("audit")) {
            toolbar.setTitle("审核管理");
            actionBox.setVisibility(View.VISIBLE);
            auditReason.setVisibility(View.VISIBLE);

            TextView negativeBtn = findViewById(R.id.negative);
            TextView positiveBtn = findViewById(R.id.positive);

            negativeBtn.setOnClickListener(this);
            positiveBtn.setOnClickListener(this);
        } else {
            toolbar.setTitle("快捷管理");
            searchBox.setVisibility(View.VISIBLE);
            userID = findViewById(R.id.userID);
            taskID = findViewById(R.id.taskID);
            logsID = findViewById(R.id.logsID);

            // An optional "preID" extra fills all three ID fields with the same value, so any of
            // the three buttons can act on it without typing.
            String preId = getIntent().getStringExtra("preID");
            if (preId != null) {
                userID.setText(preId);
                taskID.setText(preId);
                logsID.setText(preId);
            }

            TextView userBtn, taskBtn, reportBtn;
            userBtn = findViewById(R.id.btnUser);
            taskBtn = findViewById(R.id.btnTask);
            reportBtn = findViewById(R.id.btnReport);
            userBtn.setOnClickListener(this);
            taskBtn.setOnClickListener(this);
            reportBtn.setOnClickListener(this);

            // Search mode hides the phrase list and stretches the search box to fill the screen,
            // though the phrases are still fetched below.
            if (openType.equals("search")) {
                LinearLayout searchBox1 = findViewById(R.id.itemBox);
                searchBox1.setBackgroundColor(ContextCompat.getColor(this, R.color.appStyleColor));
                fastList.setVisibility(View.GONE);

                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                searchBox.setLayoutParams(params);
            }
        }

        // Runs for every mode, and must come after openType is set because the request sends it.
        getFastData();
    }

    // 获取快捷数据
    private void getFastData() {
        Map<String, String> map = new HashMap<>();
        map.put("type", openType);

        String url = "https://www.app-host.example/plugin.php?id=yz_task:admin&ac=fast";
        NetUtils.get(url, map, new NetUtils.onDisposeListener() {
            @Override
            public void onFailure(int code) {
                NetError.showError(AdminFastActivity.this, code);
            }

            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String json) {
                // A null fastReply leaves the list without an adapter, so no item can be tapped
                // and fastData is never indexed while null.
                AdminFastData data = JSON.parseObject(json, AdminFastData.class);
                fastData = data.getFastReply();
                if (fastData != null) {
                    List<Map<String, String>> listItem = new ArrayList<>();
                    for (int i = 0; i < fastData.size(); i++) {
                        Map<String, String> map = new HashMap<>();
                        map.put("word", fastData.get(i));
                        listItem.add(map);
                    }
                    fastAdapter = new SimpleAdapter(AdminFastActivity.this, listItem, R.layout.item_admin_fast
                            , new String[] {"word"}, new int[] {R.id.word});

                    fastList.setAdapter(fastAdapter);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        String sessionId;
        switch (view.getId()) {
            case R.id.negative:
                finish();
                break;
            case R.id.positive:
                // Clears an earlier error first, so a corrected reason does not keep the old
                // warning.
                auditReason.setError(null);
                // 判断为空
                if (auditReason.getText().toString().isEmpty()) {
                    auditReason.setError("审核原因不能为空");
                    auditReason.requestFocus();
                } else {
                    // The result goes to whichever activity started this one, with the trimmed
                    // reason text under "reason" and RESULT_OK.
                    intent = new Intent(this, AuditViewActivity.class);
                    intent.putExtra("reason", auditReason.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.btnUser:
                intent = new Intent(this, UserShopActivity.class);
                intent.putExtra("touid", userID.getText().toString());
                startActivity(intent);
                break;
            case R.id.btnTask:
                intent = new Intent(this, TaskCloseActivity.class);
                // The "riskUser" extra from the launching intent is passed on only when it is
                // present.
                String riskUser = getIntent().getStringExtra("riskUser");
                if (riskUser != null) {
                    intent.putExtra("riskUser", riskUser);
                }
                intent.putExtra("taskID", taskID.getText().toString());
                startActivity(intent);
                break;
            case R.id.btnReport:
                // 举报ID
                if (logsID.getText().toString().isEmpty()) {
                    sessionId = getIntent().getStringExtra("sessionId");
                    if (sessionId != null) {
                        intent = new Intent(this, AdminReportActivity.class);
                        intent.putExtra("mode", "byUid");
                        intent.putExtra("who", sessionId);
                        startActivity(intent);
                    } else {
                        logsID.setError("举报ID不能为空");
                        logsID.requestFocus();
                    }
                } else {
                    intent = new Intent(this, AdminReportActivity.class);
                    intent.putExtra("mode", "byRid");
                    intent.putExtra("who", logsID.getText().toString());
                    startActivity(intent);
                }
                break;
        }
    }
}
