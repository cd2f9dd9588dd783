/*
 * Collects the steps of a new task and publishes it together with the task fields from an earlier
 * screen. onCreate parses the "taskJson" extra into taskData and shows it through TaskViewAdapter;
 * each added step is appended to taskData's step list and the adapter is refreshed with it.
 * Picture steps go through ImageSelectActivity and are added in onActivityResult, while info steps
 * are added at once. postAction sends every task field plus the steps as one JSON string and moves
 * on to ManageTaskActivity on success.
 */
package com.telsalia.fish.activity.editor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.taskdisplay.TaskViewAdapter;
import com.telsalia.fish.activity.taskpost.ManageTaskActivity;
import com.telsalia.fish.activity.tool.ImageSelectActivity;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.union.TaskListData;
import com.telsalia.fish.union.TaskStepData;
import com.telsalia.fish.union.UnionError;
import com.telsalia.fish.union.UnionResult;
import com.telsalia.fish.view.CommonToolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 发布任务
 * 任务步骤：添加截图步骤（带示例图）或信息步骤，然后发布
 */
public class PostTaskStepActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText stepName;
    private TaskViewAdapter mTaskViewAdapter;
    /**
     * Holds both the fields from the earlier screen and the step list built here; the adapter is
     * refreshed with this same object.
     */
    private TaskListData.ListBean taskData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_task_step);
        Function.setStatusBarColor(this, "full");
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setTitle("任务步骤");
        stepName = findViewById(R.id.stepName);
        findViewById(R.id.addPic).setOnClickListener(this);
        findViewById(R.id.addInfo).setOnClickListener(this);
        findViewById(R.id.postTask).setOnClickListener(this);

        String taskJson = getIntent().getStringExtra("taskJson");
        if (taskJson == null) {
            Dialog.toast(this, "任务数据传递丢失，请返回重试！");
            // Without task data there is nothing to post, so the screen closes.
            finish();
            return;
        }
        taskData = JSON.parseObject(taskJson, TaskListData.ListBean.class);
        if (taskData.getStepList() == null) {
            // An empty list is set when none came in, so addStep and the emptiness check in
            // postAction can use it without null checks.
            taskData.setStepList(new ArrayList<TaskStepData>());
        }
        mTaskViewAdapter = new TaskViewAdapter(this, taskData, "view");
        RecyclerView taskRecycle = findViewById(R.id.taskRecycle);
        taskRecycle.setLayoutManager(new GridLayoutManager(this, 1));
        taskRecycle.setAdapter(mTaskViewAdapter);
    }

    // 添加步骤
    private void addStep(String type, String text) {
        TaskStepData step = new TaskStepData();
        // Step indexes are 1-based and follow the list size: the first step gets "1", and with two
        // steps present the next gets "3".
        step.setStep_index(String.valueOf(taskData.getStepList().size() + 1));
        step.setStep_type(type);
        // The name is read when the step is added; for a picture step that is after the picker
        // returns, so the field keeps the text checked in onClick until then, and it is cleared
        // only after this step is stored.
        step.setStep_name(stepName.getText().toString());
        step.setStep_text(text);
        taskData.getStepList().add(step);
        stepName.setText("");
        mTaskViewAdapter.updateRecycler(taskData);
    }

    // 发布任务
    private void postAction() {
        UserProfileData userProfile = Function.getUserProfile(this);
        if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
            Jump.login(this);
            return;
        }
        // Publishing needs at least one step; the login check comes first.
        if (taskData.getStepList().isEmpty()) {
            Dialog.toast(this, "请至少添加一个步骤！");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("mode", "task");
        params.put("task_type_id", taskData.getTask_type_id());
        params.put("platform", taskData.getTask_platform_name());
        params.put("title", taskData.getTitle());
        params.put("is_repeat", taskData.getIs_repeat());
        params.put("refer_hour", taskData.getRefer_hour());
        params.put("examine_hour", taskData.getExamine_hour());
        // The reward is sent under "money", and the step list is serialized to a JSON string for
        // "step".
        params.put("money", taskData.getReward());
        params.put("total_number", taskData.getTotal_number());
        params.put("security", taskData.getSecurity());
        params.put("step", JSON.toJSONString(taskData.getStepList()));
        params.put("subpost", "true");
        params.put("formhash", userProfile.getVariables().getFormhash());
        params.put("uid", userProfile.getVariables().getMember_uid());
        params.put("nickname", userProfile.getVariables().getNickName());
        NetUtils.post("https://www.task-host.example/plugin.php?id=yz_api:task&ac=post", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String data) {
                UnionResult result = JSON.parseObject(data, UnionResult.class);
                if (result.getCode() == 200) {
                    Dialog.toast(PostTaskStepActivity.this, result.getMsg());
                    // ManageTaskActivity opens and this screen finishes, so back does not return
                    // to the posted form.
                    startActivity(new Intent(PostTaskStepActivity.this, ManageTaskActivity.class));
                    finish();
                } else {
                    UnionError.showError(PostTaskStepActivity.this, result.getCode(), result.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                UnionError.showError(PostTaskStepActivity.this, code);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Publishing skips the step-name check, which applies only to the two add buttons.
        if (v.getId() == R.id.postTask) {
            postAction();
            return;
        }
        if (stepName.getText().toString().isEmpty()) {
            stepName.setError("步骤说明不能为空");
            stepName.requestFocus();
            return;
        }
        if (v.getId() == R.id.addPic) {
            // Request code 0 is matched in onActivityResult; the step is added only when the
            // picker returns.
            startActivityForResult(new Intent(this, ImageSelectActivity.class), 0);
        } else if (v.getId() == R.id.addInfo) {
            addStep("collectInfo", "");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, missing data or a missing "imageOss" adds nothing; otherwise that
        // string becomes the step text of a collectPic step.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null && data.getStringExtra("imageOss") != null) {
            addStep("collectPic", data.getStringExtra("imageOss"));
        }
    }
}
