/*
 * Edits the project name and title of an existing task passed in as JSON, posts the change and
 * returns the new title to the caller. onCreate fills the two fields from the "taskDataJson"
 * extra, and the next-step button runs editAction, which validates and posts. The success callback
 * sets an OK result carrying "title" and "refresh" before closing.
 */
package com.telsalia.fish.activity.editor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.union.TaskListData;
import com.telsalia.fish.union.UnionError;
import com.telsalia.fish.union.UnionResult;
import com.telsalia.fish.view.CommonToolbar;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改任务：项目名称、悬赏标题
 * 返回 title（新标题）、refresh（刷新列表）
 */
public class EditTaskBaseActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText platform;
    private EditText taskTitle;
    private TaskListData.ListBean taskData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_task_base);
        Function.setStatusBarColor(this, "full");
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setTitle("修改任务");
        platform = findViewById(R.id.platform);
        taskTitle = findViewById(R.id.taskTitle);
        TextView nextStep = findViewById(R.id.nextStep);
        nextStep.setOnClickListener(this);

        String taskDataJson = getIntent().getStringExtra("taskDataJson");
        if (taskDataJson == null) {
            // The screen stays open with empty fields, and taskData stays null, so editAction
            // later returns without posting.
            Dialog.toast(this, "任务数据传递丢失，请返回重试！");
            return;
        }
        taskData = JSON.parseObject(taskDataJson, TaskListData.ListBean.class);
        platform.setText(taskData.getTask_platform_name());
        taskTitle.setText(taskData.getTitle());
    }

    private void editAction() {
        // Checks run in order: login, loaded data, then the name and the title; the first failure
        // stops, so only one field shows an error at a time.
        UserProfileData userProfile = Function.getUserProfile(this);
        if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
            Jump.login(this);
            return;
        }
        if (taskData == null) {
            return;
        }
        String name = platform.getText().toString();
        // Final so the success callback returns the value that was posted, not whatever the field
        // holds later.
        final String title = taskTitle.getText().toString();
        if (name.isEmpty()) {
            platform.setError("项目名称不能为空");
            platform.requestFocus();
            return;
        }
        if (title.isEmpty()) {
            taskTitle.setError("悬赏标题不能为空");
            taskTitle.requestFocus();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("mode", "edit");
        // The task is named by task_id; besides the two edited fields the request carries the edit
        // mode, the subpost flag, and the form hash and member uid from the profile.
        params.put("task_id", taskData.getTask_id());
        params.put("platform", name);
        params.put("title", title);
        params.put("subpost", "true");
        params.put("formhash", userProfile.getVariables().getFormhash());
        params.put("uid", userProfile.getVariables().getMember_uid());
        NetUtils.post("https://www.task-host.example/plugin.php?id=yz_api:task&ac=post", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String data) {
                UnionResult result = JSON.parseObject(data, UnionResult.class);
                // Only code 200 counts as saved: the server message is toasted and the caller gets
                // title and refresh "1" with RESULT_OK. Other codes show the code together with
                // the server message.
                if (result.getCode() == 200) {
                    Dialog.toast(EditTaskBaseActivity.this, result.getMsg());
                    Intent intent = new Intent();
                    intent.putExtra("title", title);
                    intent.putExtra("refresh", "1");
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    UnionError.showError(EditTaskBaseActivity.this, result.getCode(), result.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                // Network failures carry only a code, so the overload without a message is used.
                UnionError.showError(EditTaskBaseActivity.this, code);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nextStep) {
            editAction();
        }
    }
}
