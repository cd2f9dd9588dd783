/*
 * Shows one task's details, lets the user take it, and reports outcomes back to the caller through
 * a shared result intent. onCreate takes the task id from "tid" or from the "taskJson" extra,
 * shows any passed task at once, then loads the current details with getTaskData. A loaded task
 * triggers browseCheck when an "aid" extra is present, and joinTask accepts the task and moves to
 * TaskSubmitActivity. setBack accumulates result keys so several outcomes can reach the caller
 * together.
 */
package com.telsalia.fish.activity.taskdisplay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.bean.AppResult;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.union.TaskListData;
import com.telsalia.fish.union.UnionError;
import com.telsalia.fish.union.ViewListData;
import com.telsalia.fish.view.CommonToolbar;

import java.util.HashMap;
import java.util.Map;

/**
 * 任务详情：查看任务并接单
 * 返回：failCredit 信誉不足；result 浏览计数成功；status "0" 任务已不在展示
 */
public class TaskViewActivity extends AppCompatActivity implements View.OnClickListener {

    private TaskViewAdapter mTaskViewAdapter;
    private TaskListData.ListBean taskData;
    private String tid;
    /**
     * One intent for all results: each setBack adds a key and sets the same intent as the result
     * again, so earlier keys stay.
     */
    private final Intent resultIntent = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_view);
        Function.setStatusBarColor(this, "full");
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setTitle("任务详情");
        TextView btnJoin = findViewById(R.id.btnJoin);
        btnJoin.setOnClickListener(this);

        // Created empty and filled later by updateRecycler, first from a passed task and again
        // after the server reply.
        mTaskViewAdapter = new TaskViewAdapter(this, null, "view");
        RecyclerView mRecyclerView = findViewById(R.id.taskRecycle);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mTaskViewAdapter);

        tid = getIntent().getStringExtra("tid");
        String taskJson = getIntent().getStringExtra("taskJson");
        if (taskJson != null) {
            taskData = JSON.parseObject(taskJson, TaskListData.ListBean.class);
            mTaskViewAdapter.updateRecycler(taskData);
            // A passed task's id wins over the "tid" extra.
            tid = taskData.getTask_id();
        }
        if (tid == null) {
            Dialog.toast(this, "任务ID传递丢失，请返回重试！");
            // Without an id nothing is loaded and the screen stays open.
            return;
        }
        getTaskData();
    }

    // 获取任务详情
    private void getTaskData() {
        Map<String, String> map = new HashMap<>();
        UserProfileData userInfo = Function.getUserProfile(this);
        if (userInfo != null) {
            // Logged-out users get the details without a uid; the map passes through
            // Function.setTaskSign before posting.
            map.put("uid", userInfo.getVariables().getMember_uid());
        }
        map.put("task_id", tid);
        NetUtils.post("https://api.service.example/api/task/info", Function.setTaskSign(map), new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String s) {
                ViewListData result = JSON.parseObject(s, ViewListData.class);
                if (result.getCode() == 200) {
                    // A 200 reply without data or task_id counts as a missing task: the caller is
                    // told status "0" and a toast says so.
                    if (result.getData() != null && result.getData().getTask_id() != null) {
                        taskData = result.getData();
                        mTaskViewAdapter.updateRecycler(taskData);
                        // Any status other than "1" reports status "0" to the caller, though the
                        // task is still shown.
                        if (!"1".equals(taskData.getStatus())) {
                            setBack("status", "0");
                        }
                        // The browse count is sent only after the details have loaded, and only
                        // when the caller passed an "aid".
                        if (getIntent().getStringExtra("aid") != null) {
                            browseCheck(getIntent().getStringExtra("aid"));
                        }
                    } else {
                        setBack("status", "0");
                        Dialog.toast(TaskViewActivity.this, "任务查询不存在！");
                    }
                } else {
                    UnionError.showError(TaskViewActivity.this, result.getCode(), result.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                UnionError.showError(TaskViewActivity.this, code);
            }
        });
    }

    // 浏览曝光计数
    private void browseCheck(String aid) {
        UserProfileData userInfo = Function.getUserProfile(this);
        // A logged-out user is skipped silently here, unlike joining, which opens the login
        // screen.
        if (userInfo == null || userInfo.getVariables().getMember_uid().equals("0")) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("aid", aid);
        // The token is Function.getMd5 of the member uid followed by the aid, e.g. uid "15" and
        // aid "7" give getMd5 of "157".
        map.put("token", Function.getMd5(userInfo.getVariables().getMember_uid() + aid));
        NetUtils.post("https://www.app-host.example/plugin.php?id=yz_browse:index&ac=check", map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String s) {
                AppResult result = JSON.parseObject(s, AppResult.class);
                if (result.getCode().equals("success")) {
                    Dialog.toast(TaskViewActivity.this, result.getMsg());
                    setBack("result", "success");
                } else {
                    NetError.showMsg(TaskViewActivity.this, result.getCode(), result.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(TaskViewActivity.this, code);
            }
        });
    }

    // 接单
    private void joinTask() {
        UserProfileData userInfo = Function.getUserProfile(this);
        if (userInfo == null || userInfo.getVariables().getMember_uid().equals("0")) {
            Jump.login(this);
            return;
        }
        // Joining needs task data, from the extra or the reply, and an id; until then a loading
        // hint is shown.
        if (taskData == null || tid == null) {
            Dialog.toast(this, "数据加载中...");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("uid", userInfo.getVariables().getMember_uid());
        map.put("task_id", tid);
        NetUtils.post("https://api.service.example/api/task/join", Function.setTaskSign(map), new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String s) {
                ViewListData result = JSON.parseObject(s, ViewListData.class);
                if (result.getCode() == 200) {
                    Dialog.toast(TaskViewActivity.this, result.getMsg());
                    Intent intent = new Intent(TaskViewActivity.this, TaskSubmitActivity.class);
                    // The task log id from the reply is passed to TaskSubmitActivity as "logID",
                    // and this screen closes without adding a result key.
                    intent.putExtra("logID", result.getData().getTask_log_id());
                    startActivity(intent);
                    finish();
                } else if (result.getCode() == 20002) {
                    // 信誉不足，msg 为所需信誉
                    setBack("failCredit", result.getMsg());
                    // Closing here hands the failCredit value, plus any earlier keys, to the
                    // caller with RESULT_OK.
                    finish();
                } else {
                    UnionError.showError(TaskViewActivity.this, result.getCode(), result.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                UnionError.showError(TaskViewActivity.this, code);
            }
        });
    }

    private void setBack(String key, String value) {
        resultIntent.putExtra(key, value);
        // RESULT_OK is set for every key, including failures and status "0", so the caller tells
        // outcomes apart by which extras are present.
        setResult(RESULT_OK, resultIntent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnJoin) {
            joinTask();
        }
    }
}
