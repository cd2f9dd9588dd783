/*
 * Shows one task on an admin review screen and sends the admin's decision to the server. The
 * "openType" extra picks the mode. "audit" loads task info and offers approve or reject. "report"
 * loads submission data and offers user-win, takedown, invalid-report and business-win actions.
 * Any other value only displays the submission. Rejection and takedown reasons come back from
 * AdminWordActivity through onActivityResult under request code 101. Each successful action stores
 * a code in refresh and calls finish(), which turns that code into the result handed back to the
 * caller.
 */
package com.telsalia.fish.activity.admin;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.taskaudit.TaskAuditActivity;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.bean.AppResult;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.union.TaskListData;
import com.telsalia.fish.union.UnionError;
import com.telsalia.fish.union.UnionResult;
import com.telsalia.fish.union.ViewListData;
import com.telsalia.fish.view.CommonToolbar;

import java.util.HashMap;
import java.util.Map;

public class AuditViewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * openType holds the mode read in onCreate, and refresh stays null until an action succeeds.
     * error is the flag sent with the submission request; it starts as "no" and switches to "yes"
     * for the single retry.
     */
    private String openType, refresh, error = "no";
    private RecyclerView taskRecycle;
    private AuditViewAdapter mTaskViewAdapter;
    private Button auditYes, auditNo;
    /**
     * Filled only by a successful getTaskData response and null until then; the approve dialog and
     * the click handlers check it before using it.
     */
    private TaskListData.ListBean taskData;
    /**
     * Both dialogs are built on first use and then reused for later showings.
     */
    private AlertDialog auditSuccessDialog, confirmDialog;
    /**
     * Kept as a field so each showConfirmDialog call can rebind the positive button and the
     * message on the shared dialog view.
     */
    private View confirmView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit_view);
        Function.setStatusBarColor(this, "full");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "#00ffffff");
        toolbar.setTitle("审核详情");

        auditYes = findViewById(R.id.auditYes);
        auditNo = findViewById(R.id.auditNo);
        auditYes.setOnClickListener(this);
        auditNo.setOnClickListener(this);

        Button invalidReport = findViewById(R.id.invalidReport);
        Button businessWin = findViewById(R.id.businessWin);
        invalidReport.setOnClickListener(this);
        businessWin.setOnClickListener(this);

        LinearLayout actionBox = findViewById(R.id.actionBox);

        // Without an openType extra the list and adapter are never set up and only a toast
        // appears.
        openType = getIntent().getStringExtra("openType");
        if (openType != null) {
            taskRecycle = findViewById(R.id.taskRecycle);
            taskRecycle.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // totalDy adds up the relative dy values, giving the distance scrolled since this
                // listener was attached.
                final int toolBarHeight = (int) getResources().getDimension(R.dimen.actionBarSize);
                private int totalDy = 0;

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Fades the toolbar in with scrolling. For example, with toolBarHeight 168:
                    // totalDy 100 gives alpha 0, totalDy 368 gives (368-168)/2 = 100, and anything
                    // above 678 gives 255. The middle branch therefore stays within 0..255.
                    // mutate() keeps the alpha change from spreading to other users of the same
                    // drawable.
                    totalDy = totalDy + dy;
                    if (totalDy < toolBarHeight) {
                        toolbar.getBackground().mutate().setAlpha(0);
                    } else if (totalDy > toolBarHeight + 510) {
                        toolbar.getBackground().mutate().setAlpha(255);
                    } else {
                        toolbar.getBackground().mutate().setAlpha((totalDy - toolBarHeight) / 2);
                    }
                }
            });
            // A grid with one column lays the adapter rows out as a single vertical list.
            taskRecycle.setLayoutManager(new GridLayoutManager(this, 1));
            if (openType.equals("audit")) {
                // Audit mode starts the adapter empty and fills it from getTaskData. It keeps
                // approve and reject and hides the report-only buttons.
                mTaskViewAdapter = new AuditViewAdapter(this, null, "view");
                actionBox.setVisibility(View.VISIBLE);
                invalidReport.setVisibility(View.GONE);
                businessWin.setVisibility(View.GONE);
                getTaskData();
            } else if (openType.equals("report")) {
                // Report mode reuses the two action buttons as takedown and user-win. It shows the
                // merchant's reason first, if one was passed, and makes the audit view clickable.
                mTaskViewAdapter = new AuditViewAdapter(this, null, "submit");
                String reason = getIntent().getStringExtra("reason");
                if (reason != null) Dialog.toast(this, "<<商家审核理由>>\n" + reason);
                actionBox.setVisibility(View.VISIBLE);
                auditNo.setText("下架任务");
                auditYes.setText("会员胜诉");
                getTaskSubmitData();
                TextView auditView = findViewById(R.id.auditView);
                auditView.setOnClickListener(this);
            } else {
                // Any other mode only displays the submission, with no action bar.
                mTaskViewAdapter = new AuditViewAdapter(this, null, "submit");
                actionBox.setVisibility(View.GONE);
                getTaskSubmitData();
            }
            taskRecycle.setAdapter(mTaskViewAdapter);
        } else {
            Toast.makeText(this, "打开方式不正确！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads task info for the "tid" extra and signs the parameters with Function.setTaskSign
     * before posting. The member uid is added only when a stored profile exists. A 200 response
     * stores taskData, and the adapter is updated only when the task has an id.
     */
    private void getTaskData() {
        String tid = getIntent().getStringExtra("tid");
        if (tid == null) {
            Dialog.toast(this, "任务ID传递丢失，请返回重试！");
            return;
        }

        Map<String, String> map = new HashMap<>();
        UserProfileData userInfo = Function.getUserProfile(this);
        if (userInfo != null) {
            map.put("uid", userInfo.getVariables().getMember_uid());
        }
        map.put("task_id", tid);
        NetUtils.post("https://api.alpha.example/api/task/info", Function.setTaskSign(map), new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String response) {
                ViewListData viewInfo = JSON.parseObject(response, ViewListData.class);
                if (viewInfo.getCode() == 200) {
                    taskData = viewInfo.getData();
                    // A 200 response whose task carries no id is treated as "task not found".
                    if (taskData.getTask_id() != null) {
                        mTaskViewAdapter.updateRecycler(taskData);
                    } else {
                        Toast.makeText(AuditViewActivity.this, "任务查询不存在！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    UnionError.showError(AuditViewActivity.this, viewInfo.getCode(), viewInfo.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                UnionError.showError(AuditViewActivity.this, code);
            }
        });
    }

    /**
     * Sends the current error flag, plus tid and lid only when those extras exist.
     */
    private void getTaskSubmitData() {
        String tid = getIntent().getStringExtra("tid");
        String lid = getIntent().getStringExtra("lid");
        Map<String, String> map = new HashMap<>();
        map.put("error", error);
        if (tid != null) map.put("tid", tid);
        if (lid != null) map.put("lid", lid);
        NetUtils.post("https://www.beta.example/plugin.php?id=yz_task:admin&ac=auditView", map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(int code) {
                // Retry once with the error flag set before reporting the failure
                if (error.equals("no")) {
                    // error is never reset to "no", so the repeated call's own failure goes to
                    // NetError. This caps it at one retry for the activity's lifetime.
                    error = "yes";
                    getTaskSubmitData();
                } else {
                    NetError.showError(AuditViewActivity.this, code);
                }
            }
        });
    }

    /**
     * Builds the approve dialog by reusing the reason layout. The reason list is hidden and the
     * two inputs become editable fields for the platform name and task type, prefilled from
     * taskData. The dialog is built only once, so reopening it shows whatever text was last typed.
     * Needs taskData to be loaded, otherwise only a "loading" toast appears.
     */
    private void showAuditSuccessDialog() {
        if (taskData == null) {
            Toast.makeText(this, "数据加载中...", Toast.LENGTH_SHORT).show();
            return;
        }
        if (auditSuccessDialog == null) {
            View dialogView = View.inflate(this, R.layout.dialog_task_audit_reason, null);
            TextView dialogTitle = dialogView.findViewById(R.id.dialogTitle);
            ListView reasonList = dialogView.findViewById(R.id.reasonList);
            EditText auditTaskId = dialogView.findViewById(R.id.auditTaskId);
            EditText auditReason = dialogView.findViewById(R.id.auditReason);
            TextView negativeButton = dialogView.findViewById(R.id.negativeButton);
            TextView positiveButton = dialogView.findViewById(R.id.positiveButton);
            dialogTitle.setText("确认通过");
            reasonList.setVisibility(View.GONE);
            auditTaskId.setVisibility(View.VISIBLE);
            auditTaskId.setInputType(InputType.TYPE_CLASS_TEXT);
            auditTaskId.setHint("输入正确项目名");
            auditTaskId.setText(taskData.getTask_platform_name());
            // Places the cursor after the prefilled platform name.
            auditTaskId.setSelection(taskData.getTask_platform_name().length());
            auditReason.setHint("输入正确任务类型");
            auditReason.setText(taskData.getTask_type_name());
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    auditSuccessDialog.dismiss();
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writes the edited values back into taskData before the call, because
                    // auditTaskAction reads these fields from taskData for its request.
                    taskData.setTask_platform_name(auditTaskId.getText().toString());
                    taskData.setTask_type_name(auditReason.getText().toString());
                    auditTaskAction("1", "");
                }
            });
            auditSuccessDialog = new AlertDialog.Builder(this)
                    .setView(dialogView)
                    .setCancelable(false)
                    .create();
        }
        Dialog.dialogShowStyle(this, auditSuccessDialog);
    }

    /**
     * Posts an admin decision through NetUtils.adminPost. The status codes are "1" pass, "2" fail
     * and "3" close, and examine carries the reason. When taskData is loaded its id and the two
     * editable fields are sent; otherwise only the "tid" extra is sent. Code 200 records the
     * outcome and finishes, 20001 sends the admin to login, and any other code shows an error.
     */
    private void auditTaskAction(String status, String examine) {
        Map<String, String> map = new HashMap<>();
        map.put("status", status);
        map.put("examine", examine);
        if (taskData != null) {
            map.put("task_id", taskData.getTask_id());
            map.put("task_platform_name", taskData.getTask_platform_name());
            map.put("task_type_name", taskData.getTask_type_name());
        } else {
            map.put("task_id", getIntent().getStringExtra("tid"));
        }
        NetUtils.adminPost("https://api.alpha.example/admin/api.task/exam", map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String json) {
                UnionResult unionResult = JSON.parseObject(json, UnionResult.class);
                if (unionResult.getCode() == 200) {
                    Dialog.toast(AuditViewActivity.this, unionResult.getMsg());
                    // Maps the status onto the refresh code that finish() understands. For
                    // example, status "2" becomes "fail", which returns RESULT_OK with no data.
                    switch (status) {
                        case "1":
                            refresh = "pass";
                            break;
                        case "2":
                            refresh = "fail";
                            break;
                        case "3":
                            refresh = "close";
                            break;
                    }
                    finish();
                } else if (unionResult.getCode() == 20001) {
                    Jump.adminLogin(AuditViewActivity.this);
                } else {
                    UnionError.showError(AuditViewActivity.this, unionResult.getCode(), unionResult.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                UnionError.showError(AuditViewActivity.this, code);
            }
        });
    }

    /**
     * One confirm dialog serves every confirmation type. Its view is built once, while its message
     * and positive action are replaced on every call.
     */
    private void showConfirmDialog(String type) {
        if (confirmDialog == null) {
            confirmView = View.inflate(this, R.layout.common_dialog_confirm, null);
            TextView negativeButton = confirmView.findViewById(R.id.negativeButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog = new AlertDialog.Builder(this)
                    .setView(confirmView)
                    .setCancelable(false)
                    .create();
        }
        // Rebinding happens outside the null check so that the listener captures the current type
        // rather than the type from the first showing.
        TextView positiveButton = confirmView.findViewById(R.id.positiveButton);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type) {
                    case "TYPE_INVALID":
                        invalidReportAction();
                        break;
                    case "TYPE_BUSINESS_WIN":
                        businessWinAction();
                        break;
                    case "TYPE_USER_WIN":
                        userWinAction();
                        break;
                }
            }
        });
        TextView dialogContent = confirmView.findViewById(R.id.dialogContent);
        switch (type) {
            case "TYPE_INVALID":
                dialogContent.setText("确认举报无效？");
                break;
            case "TYPE_BUSINESS_WIN":
                dialogContent.setText("确认商家胜诉？");
                break;
            case "TYPE_USER_WIN":
                dialogContent.setText("确认会员胜诉？");
                break;
            case "TYPE_YES":
                dialogContent.setText("确认审核通过？");
                break;
        }
        Dialog.dialogShowStyle(this, confirmDialog);
    }

    /**
     * Declares the member the winner of the report by posting tid and lid with auditType
     * "TYPE_YES". Success means the code string equals "success", and then refresh becomes "3".
     */
    private void userWinAction() {
        Map<String, String> map = new HashMap<>();
        map.put("auditType", "TYPE_YES");
        map.put("tid", getIntent().getStringExtra("tid"));
        map.put("lid", getIntent().getStringExtra("lid"));
        NetUtils.post("https://www.beta.example/plugin.php?id=yz_task:manage&ac=audit", map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String json) {
                AppResult userWinResult = JSON.parseObject(json, AppResult.class);
                if (userWinResult.getCode().equals("success")) {
                    Dialog.toast(AuditViewActivity.this, userWinResult.getMsg());
                    refresh = "3";
                    finish();
                } else {
                    NetError.showMsg(AuditViewActivity.this, userWinResult.getCode(), userWinResult.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(AuditViewActivity.this, code);
            }
        });
    }

    /**
     * Same request shape as userWinAction, sent to the win endpoint. Success sets refresh to "2".
     */
    private void businessWinAction() {
        Map<String, String> map = new HashMap<>();
        map.put("tid", getIntent().getStringExtra("tid"));
        map.put("lid", getIntent().getStringExtra("lid"));
        NetUtils.post("https://www.beta.example/plugin.php?id=yz_task:admin&ac=win", map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String json) {
                AppResult businessWinResult = JSON.parseObject(json, AppResult.class);
                if (businessWinResult.getCode().equals("success")) {
                    Dialog.toast(AuditViewActivity.this, businessWinResult.getMsg());
                    refresh = "2";
                    finish();
                } else {
                    NetError.showMsg(AuditViewActivity.this, businessWinResult.getCode(), businessWinResult.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(AuditViewActivity.this, code);
            }
        });
    }

    /**
     * Same request shape again, sent to the invalid endpoint. Success sets refresh to "4".
     */
    private void invalidReportAction() {
        Map<String, String> map = new HashMap<>();
        map.put("tid", getIntent().getStringExtra("tid"));
        map.put("lid", getIntent().getStringExtra("lid"));
        NetUtils.post("https://www.beta.example/plugin.php?id=yz_task:admin&ac=invalid", map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String json) {
                AppResult invalidReportResult = JSON.parseObject(json, AppResult.class);
                if (invalidReportResult.getCode().equals("success")) {
                    Dialog.toast(AuditViewActivity.this, invalidReportResult.getMsg());
                    refresh = "4";
                    finish();
                } else {
                    NetError.showMsg(AuditViewActivity.this, invalidReportResult.getCode(), invalidReportResult.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(AuditViewActivity.this, code);
            }
        });
    }

    /**
     * Routes every registered button. Approve opens the edit dialog in audit mode and the user-win
     * confirmation otherwise. The auditView row opens TaskAuditActivity in "only" mode with the
     * task log id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auditYes: {
                if (openType.equals("audit")) {
                    showAuditSuccessDialog();
                } else {
                    showConfirmDialog("TYPE_USER_WIN");
                }
            }
            break;
            case R.id.auditNo: {
                // In report mode a loaded task with status "1" counts as already taken down.
                // Otherwise AdminWordActivity is opened with the current mode to collect a reason
                // under request code 101.
                if (openType.equals("report") && taskData != null && taskData.getStatus().equals("1")) {
                    Toast.makeText(this, "已经下架了", Toast.LENGTH_SHORT).show();
                } else {
                    Intent taskAudit = new Intent(this, AdminWordActivity.class);
                    taskAudit.putExtra("type", openType);
                    startActivityForResult(taskAudit, 101);
                }
            }
            break;
            case R.id.invalidReport: {
                showConfirmDialog("TYPE_INVALID");
            }
            break;
            case R.id.businessWin: {
                showConfirmDialog("TYPE_BUSINESS_WIN");
            }
            break;
            case R.id.auditView: {
                if (taskData != null) {
                    Intent intent = new Intent(this, TaskAuditActivity.class);
                    intent.putExtra("mode", "only");
                    intent.putExtra("tid", taskData.getTask_log_id());
                    startActivityForResult(intent, 0);
                } else {
                    Toast.makeText(this, "数据加载中...", Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            String reason = data.getStringExtra("reason");
            if (reason != null) {
                if (openType.equals("audit")) {
                    auditTaskAction("2", reason);
                } else {
                    auditTaskAction("3", reason);
                }
            } else {
                Dialog.toast(this, "审核原因不能为空！");
            }
        }
    }

    @Override
    public void finish() {
        if (refresh != null) {
            switch (refresh) {
                case "2":
                case "3":
                case "4":
                case "close": {
                    Intent intent = new Intent(this, AdminReportActivity.class);
                    intent.putExtra("refresh", refresh);
                    setResult(RESULT_OK, intent);
                }
                break;
                case "pass":
                case "fail":
                    setResult(RESULT_OK, null);
                    break;
            }
        }
        super.finish();
    }
}
