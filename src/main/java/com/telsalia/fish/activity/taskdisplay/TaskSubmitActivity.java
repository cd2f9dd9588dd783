/*
 * Shows one task record, lets the user attach a screenshot or text to each of its steps, and
 * submits or cancels the record. onCreate reads the intent extra "mode" and loads the record by
 * its "logID" extra, through either the user or the admin endpoint. A successful load fills
 * taskData, passes it to TaskViewAdapter, and uses its status to set the tip text and whether the
 * submit button shows. Step input reaches taskData through the public methods choosePicDialog and
 * saveEditText, plus the image picker result in onActivityResult; taskSubmit then checks the steps
 * and posts them. The fields taskData, recyclerPosition, step and allowSubmit carry state between
 * these calls.
 */
package com.telsalia.fish.activity.taskdisplay;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.chat.GroupListActivity;
import com.telsalia.fish.activity.taskjoin.JoinTaskActivity;
import com.telsalia.fish.activity.tool.ImageSelectActivity;
import com.telsalia.fish.activity.tool.ShareActivity;
import com.telsalia.fish.base.ChatUtils;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.MyApplication;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.base.PermissionTools;
import com.telsalia.fish.base.Tools;
import com.telsalia.fish.data.CommonData;
import com.telsalia.fish.data.TaskRewardData;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.union.TaskListData;
import com.telsalia.fish.union.TaskStepData;
import com.telsalia.fish.union.UnionError;
import com.telsalia.fish.union.UnionResult;
import com.telsalia.fish.union.ViewListData;
import com.telsalia.fish.view.CommonToolbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for its own submit and cancel buttons; onClick routes each click by
 * view id.
 */
public class TaskSubmitActivity extends AppCompatActivity implements View.OnClickListener {
    private CommonToolbar toolbar;
    private TextView taskTips;
    private TextView btnCancel;
    private ImageView btnSubmit;
    private TaskViewAdapter mTaskViewAdapter;
    /**
     * The order must match the cases in onMenuItemClick: index 0 forwards to a group, 1 shares,
     * and entries 2 and 3 are also used as the titles of the browser pages they open.
     */
    private final List<String> menuList = Arrays.asList("转悬赏群","转朋友圈","接单规则","信誉规则");
    /**
     * Index of the step whose image picker is open; choosePicDialog sets it and savePicUri reads
     * it when the picker returns, so only one pick can be in flight at a time.
     */
    private int recyclerPosition;
    /**
     * Counts the OK results from the picker, starting at 0, and is passed to the next picker as
     * the "step" extra.
     */
    private int step = 0;
    /**
     * Becomes true once any image or text is saved; while it is false, taskSubmit refuses to
     * resend a record whose status is "2".
     */
    private boolean allowSubmit = false;
    /**
     * Null until a fetch succeeds, which is why the menu, dialog and save handlers check it before
     * use.
     */
    private TaskListData.ListBean taskData;
    private View confirmView;
    /**
     * Both dialogs are built lazily on first use and then reused.
     */
    private AlertDialog confirmDialog;
    private AlertDialog warningDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_submit);
        Function.setStatusBarColor(this, "full");
        toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white","#00ffffff");
        toolbar.setTitle("任务提交");
        toolbar.setMenuIcon(R.drawable.task_manage_share_icon, menuList);
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int position) {
                onMenuItemClick(position);
            }
        });
        //1.实例化列表对象
        mTaskViewAdapter = new TaskViewAdapter(this, null, "submit");
        //2.拿到RecyclerView
        RecyclerView mRecyclerView = findViewById(R.id.taskRecycle);
        //实现RecyclerView的滚动监听
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Scroll distance in pixels that must pass before the toolbar background starts to
            // show.
            private final int toolBarHeight = (int) getResources().getDimension(R.dimen.actionBarSize);
            // Running scroll offset, rebuilt by adding each reported delta, since onScrolled gives
            // only deltas.
            private int totalDy = 0;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Alpha stays 0 until the offset reaches the toolbar height, then rises one step
                // per two pixels across 510 pixels and is capped at 255; e.g. with a height of
                // 168, an offset of 368 gives (368-168)/2 = 100.
                totalDy += dy;
                if (totalDy < toolBarHeight){
                    // mutate() gives this background its own drawable state, so changing its alpha
                    // does not alter other users of the same drawable.
                    toolbar.getBackground().mutate().setAlpha(0);
                }else {
                    int fadeDistance = 255 * 2;
                    if (totalDy > toolBarHeight + fadeDistance){
                        toolbar.getBackground().mutate().setAlpha(255);
                    }else {
                        int alpha = (totalDy - toolBarHeight)/2;
                        toolbar.getBackground().mutate().setAlpha(alpha);
                    }
                }
            }});
        // A grid with a span count of 1 lays the steps out as a single column.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mTaskViewAdapter);
        taskTips = findViewById(R.id.taskTips);
        btnCancel = findViewById(R.id.btnCancel);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // "admin" hides the tips and both buttons and loads through the admin endpoint; any other
        // value, or none, takes the user path.
        String mode = getIntent().getStringExtra("mode");
        if (mode != null && mode.equals("admin")){
            taskTips.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
            btnSubmit.setVisibility(View.GONE);
            getAdminTaskData();
        }else {
            getTaskData();
        }
    }
    // 获取任务详情
    private void getTaskData(){
        UserProfileData userProfile = Function.getUserProfile(this);
        if (userProfile == null){
            Jump.login(this);
            return;
        }
        String taskLogId = getIntent().getStringExtra("logID");
        if (taskLogId == null){
            Dialog.toast(this,"记录ID传递丢失，请返回重试！");
            return;
        }
        Map<String, String> data = new HashMap<>();
        data.put("uid", userProfile.getVariables().getMember_uid());
        data.put("task_log_id", taskLogId);
        NetUtils.post("https://api.service.example/api/task/logInfo", Function.setTaskSign(data), new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }
            @Override
            public void onFailure(int code) {
                UnionError.showError(TaskSubmitActivity.this, code);
            }
            @Override
            public void onSuccess(String s) {
                ViewListData result = JSON.parseObject(s, ViewListData.class);
                // A 200 code with a null task id still counts as "not found" and only shows a
                // toast.
                if (result.getCode() == 200){
                    taskData = result.getData();
                    if (taskData.getTask_id() != null){
                        mTaskViewAdapter.updateRecycler(taskData);
                        // Status drives the tips and the submit button before any dialog opens.
                        showSnackBar();
                        // For this task type the warning dialog comes first, and the repeat prompt
                        // is shown only once it is closed; for other types the repeat prompt
                        // appears at once when is_repeat_platform is set and not "0".
                        if (taskData.getTask_type_name().equals("推广引流")){
                            showWarningDialog();
                        }else {
                            if (taskData.getIs_repeat_platform() != null && !taskData.getIs_repeat_platform().equals("0")) {
                                showConfirmDialog("repeat");
                            }
                        }
                    }else {
                        Toast.makeText(TaskSubmitActivity.this,"任务查询不存在！",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    UnionError.showError(TaskSubmitActivity.this, result.getCode(), result.getMsg());
                }
            }
        });
    }
    // 管理员端获取任务信息
    private void getAdminTaskData(){
        UserProfileData userProfile = Function.getUserProfile(this);
        if (userProfile == null){
            Jump.login(this);
            return;
        }
        String taskLogId = getIntent().getStringExtra("logID");
        if (taskLogId == null){
            Dialog.toast(this,"记录ID传递丢失，请返回重试！");
            return;
        }
        Map<String, String> data = new HashMap<>();
        data.put("uid", userProfile.getVariables().getMember_uid());
        data.put("task_log_id", taskLogId);
        NetUtils.adminPost("https://api.service.example/admin/api.task/logInfo", Function.setTaskSign(data), new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }
            @Override
            public void onFailure(int code) {
                UnionError.showError(TaskSubmitActivity.this, code);
            }
            @Override
            public void onSuccess(String s) {
                ViewListData result = JSON.parseObject(s, ViewListData.class);
                if (result.getCode() == 200){
                    taskData = result.getData();
                    if (taskData.getTask_id() != null){
                        mTaskViewAdapter.updateRecycler(taskData);
                    }else {
                        Toast.makeText(TaskSubmitActivity.this,"任务查询不存在！",Toast.LENGTH_SHORT).show();
                    }
                }else if (result.getCode() == 20001){
                    Jump.adminLogin(TaskSubmitActivity.this);
                } else {
                    UnionError.showError(TaskSubmitActivity.this, result.getCode(), result.getMsg());
                }
            }
        });
    }
    // 取消任务
    private void taskCancelAction(){
        UserProfileData userProfile = Function.getUserProfile(this);
        if (userProfile == null){
            Jump.login(this);
            return;
        }
        String taskLogId = getIntent().getStringExtra("logID");
        if (taskLogId == null){
            Dialog.toast(this,"记录ID传递丢失，请返回重试！");
            return;
        }
        Map<String, String > map = new HashMap<>();
        map.put("u_uid", userProfile.getVariables().getMember_uid());
        map.put("task_log_id", taskLogId);
        NetUtils.post("https://api.service.example/api/task/cancel", Function.setTaskSign(map), new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }
            @Override
            public void onFailure(int code) {
                UnionError.showError(TaskSubmitActivity.this, code);
            }
            @Override
            public void onSuccess(String s) {
                UnionResult result = JSON.parseObject(s, UnionResult.class);
                if (result.getCode() == 200){
                    Dialog.toast(TaskSubmitActivity.this, result.getMsg());
                    confirmDialog.dismiss();
                    // On success the screen closes after showing the server message.
                    finish();
                }else {
                    UnionError.showError(TaskSubmitActivity.this, result.getCode(), result.getMsg());
                }
            }
        });
    }
    // 显示确认弹框
    private void showConfirmDialog(String type){
        if (confirmDialog == null){
            confirmView = View.inflate(this, R.layout.common_dialog_confirm, null);
            TextView close = confirmView.findViewById(R.id.negativeButton);
            // The negative button only dismisses, whatever the type.
            close.setOnClickListener(new View.OnClickListener() {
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
        TextView dialogTitle = confirmView.findViewById(R.id.dialogTitle);
        TextView dialogContent = confirmView.findViewById(R.id.dialogContent);
        TextView positiveButton = confirmView.findViewById(R.id.positiveButton);
        if (type.equals("failLog")){
            dialogTitle.setText("确认操作");
            dialogContent.setText(Html.fromHtml("<font color='#fc7946'>您有任务失败中，处理后才能报名任务！</font>"));
            // The positive button opens JoinTaskActivity, then dismisses the dialog.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TaskSubmitActivity.this, JoinTaskActivity.class);
                    startActivity(intent);
                    confirmDialog.dismiss();
                }
            });
        }else if (type.equals("repeat")){
            dialogTitle.setText("同类任务");
            // The text includes the platform name, so taskData must already be loaded.
            dialogContent.setText(Html.fromHtml("<font color='#FF3838'>系统检测您做过类似任务["+taskData.getTask_platform_name()+"]<br><br>提交同类任务将被系统记录！<br>恶意重复提交将被封号处理！</font>"));
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
        }else if (type.equals("cancel")){
            dialogTitle.setText("确认操作");
            dialogContent.setText("确认取消接单");
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    taskCancelAction();
                }
            });
        }
        Dialog.dialogShowStyle(this, confirmDialog);
    }
    // 警告弹框
    private void showWarningDialog(){
        // Closing through the button chains to the repeat prompt when the record is flagged, so
        // the two dialogs appear one after the other, not stacked.
        if (warningDialog == null){
            View warningView = View.inflate(this, R.layout.dialog_warning, null);
            TextView close = warningView.findViewById(R.id.btnClose);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    warningDialog.dismiss();
                    if (taskData != null && taskData.getIs_repeat_platform() != null && !taskData.getIs_repeat_platform().equals("0")){
                        showConfirmDialog("repeat");
                    }
                }
            });
            // No setCancelable(false) here, so the dialog keeps the default and can also be
            // dismissed without pressing btnClose, which skips the chained repeat prompt.
            warningDialog = new AlertDialog.Builder(this)
                    .setView(warningView)
                    .create();
        }
        Dialog.dialogShowStyle(this, warningDialog);
    }
    // 提示消息更新
    private void showSnackBar(){
        // Hidden first so that only statuses "1" and "2" end up with a visible submit button;
        // every other status, including unknown ones, leaves it hidden.
        btnSubmit.setVisibility(View.GONE);
        switch (taskData.getStatus()){
            case "1":
                btnSubmit.setVisibility(View.VISIBLE);
                // Status "1" builds its deadline text from refer_hour.
                taskTips.setText("已接单，请在" + taskData.getRefer_hour() + "小时内完成提交！");
                break;
            case "2":
                btnSubmit.setVisibility(View.VISIBLE);
                taskTips.setText("已成功提交，等待审核中...");
                break;
            case "3":
                taskTips.setText("任务已完成，赏金待发放！");
                break;
            case "4":
                taskTips.setText("任务已完成，赏金已发放！");
                break;
            default:
                taskTips.setText("任务已失效，取消或过期！");
                break;
        }
    }
    // 选择图片
    public void choosePicDialog(int position) {
        recyclerPosition = position;
        Intent intent = new Intent(this, ImageSelectActivity.class);
        intent.putExtra("mode", "logs");
        intent.putExtra("step",step);
        startActivityForResult(intent, 0);
    }
    // 图片链接保存
    private void savePicUri(String bmpUri,String imageOss) {
        allowSubmit = true;
        if (taskData != null && taskData.getStepList() != null){
            Log.d("tag", "imageOss: "+imageOss);
            ((TaskStepData)taskData.getStepList().get(recyclerPosition)).setCollectImageUri(bmpUri);
            ((TaskStepData)taskData.getStepList().get(recyclerPosition)).setStep_text_submit(imageOss);
            mTaskViewAdapter.updateRecyclerItem(recyclerPosition, taskData.getStepList());
        }
    }
    // 文本内容保存
    public void saveEditText(int position, String content){
        allowSubmit = true;
        if (taskData != null && taskData.getStepList() != null){
            ((TaskStepData)taskData.getStepList().get(position)).setStep_text_submit(content);
        }
    }
    // 顶部菜单事件
    private void onMenuItemClick(int position){
        // The menu needs the app-wide CommonData; until it exists every item only shows a loading
        // toast.
        CommonData commonData = ((MyApplication)getApplication()).getCommonData();
        if (commonData != null){
            switch (position){
                case 0:
                    Intent intent = new Intent(this, GroupListActivity.class);
                    intent.putExtra("mode", "select");
                    // The share payload is attached only when a record is loaded; otherwise the
                    // group list opens in select mode without it.
                    if (taskData != null){
                        TaskRewardData taskReward = new TaskRewardData();
                        taskReward.setTid(taskData.getTask_id());
                        taskReward.setUid(taskData.getUid());
                        taskReward.setTitle(taskData.getTitle());
                        taskReward.setReward(taskData.getMember_reward());
                        intent.putExtra("share", JSON.toJSONString(taskReward));
                    }
                    startActivity(intent);
                    break;
                case 1:
                    showShareDialog();
                    break;
                case 2:
                    // The rule path from CommonData is appended to the portal base URL.
                    Jump.browser(this, menuList.get(position), "https://www.portal.example/" + commonData.getRuleUrl().getRuleJoin(), null);
                    break;
                case 3:
                    Jump.browser(this, menuList.get(position), "https://www.portal.example/" + commonData.getRuleUrl().getRuleCredit(), null);
                    break;
            }
        }else {
            Toast.makeText(this,"菜单数据加载中...",Toast.LENGTH_SHORT).show();
        }
    }
    // 显示分享弹框
    private void showShareDialog(){
        // With a loaded record the text carries its reward and task id; otherwise generic text is
        // used.
        String title;
        String desc;
        if (taskData != null) {
            title = "悬赏"+taskData.getMember_reward() +"元求帮忙，下载App领赏金！";
            desc = "帮我完成任务即可获得，赏金提现秒到账！下载"+getResources().getString(R.string.app_name) +"APP，" + "搜索任务ID："+taskData.getTask_id();
        }else {
            title = "悬赏任务，帮人忙，得赏金！";
            desc = "下载"+getResources().getString(R.string.app_name) +"APP，做任务，兼职赚钱！";
        }
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("desc", desc);
        intent.putExtra("url", "https://www.portal.example/plugin.php?id=yz_base:download");
        intent.putExtra("QQSchemeUrl", "https://www.portal.example/plugin.php?id=yz_base:download");
        startActivity(intent);
        // Replaces the default transition with a quick fade-in for the share screen.
        overridePendingTransition(R.anim.fade_in_faster, 0);
    }
    // 任务提交
    private void taskSubmit(){
        // Checks run in order and each failure shows a toast and stops: a logged-in profile
        // (non-null, uid not "0"), a loaded record, changes made to a record with status "2", a
        // non-empty step list, and then a non-empty submit value on every collectPic and
        // collectInfo step. The profile here comes from MyApplication, unlike the fetch methods,
        // which use Function.getUserProfile.
        UserProfileData userInfo = ((MyApplication)getApplication()).getUserProfile();
        if (userInfo == null || userInfo.getVariables().getMember_uid().equals("0")){
            Jump.login(this);
            return;
        }
        if (taskData == null){
            Dialog.toast(this, "任务ID获取失败！");
            return;
        }
        if (!allowSubmit && taskData.getStatus().equals("2")){
            Dialog.toast(this, "没有进行任何修改？");
            return;
        }
        List<TaskStepData> stepList = new ArrayList<>();
        if(taskData.getStepList() != null && !taskData.getStepList().isEmpty()){
            // The first empty step is reported by its 1-based index; e.g. with a collectPic at
            // index 1 that has no value, the toast names step 2. Step types other than these two
            // are left out of the payload.
            for (int i = 0; i < taskData.getStepList().size(); i++) {
                switch (taskData.getStepList().get(i).getStep_type()) {
                    case "collectPic":
                        if (taskData.getStepList().get(i).getStep_text_submit() == null || taskData.getStepList().get(i).getStep_text_submit().isEmpty()) {
                            Dialog.toast(this, "第" + (i + 1) + "步需要提交截图");
                            return;
                        }
                        stepList.add(taskData.getStepList().get(i));
                        break;
                    case "collectInfo":
                        if (taskData.getStepList().get(i).getStep_text_submit() == null || taskData.getStepList().get(i).getStep_text_submit().isEmpty()) {
                            Dialog.toast(this, "第" + (i + 1) + "步需要提交信息");
                            return;
                        }
                        stepList.add(taskData.getStepList().get(i));
                        break;
                }
            }
            Map<String, String> map = new HashMap<>();
            map.put("u_uid", userInfo.getVariables().getMember_uid());
            map.put("task_log_id", taskData.getTask_log_id());
            // All checked steps go as one JSON array in the single "step" field.
            map.put("step", JSON.toJSONString(stepList));
            NetUtils.post("https://api.service.example/api/task/handIn", Function.setTaskSign(map), new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                    Toast.makeText(TaskSubmitActivity.this, "任务提交中...", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(int code) {
                    UnionError.showError(TaskSubmitActivity.this, code);
                }

                @Override
                public void onSuccess(String s) {
                    UnionResult result = JSON.parseObject(s, UnionResult.class);
                    if (result.getCode() == 200) {
                        // On success a chat message of type "submit" is sent to the record's uid,
                        // carrying the platform name and the task id, and then the screen closes.
                        String content = "[ " + taskData.getTask_platform_name() + " ] 任务有新的提交，请尽快审核！";
                        ChatUtils.sendWebMessage(userInfo.getVariables().getMember_uid(), taskData.getApp_code(),
                                taskData.getUid(), "submit", content, taskData.getTask_id());
                        Dialog.toast(TaskSubmitActivity.this, result.getMsg());
                        finish();
                    } else {
                        UnionError.showError(TaskSubmitActivity.this, result.getCode(), result.getMsg());
                    }
                }
            });
        }else {
            Toast.makeText(this,"提交信息为空！",Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSubmit){
            taskSubmit();
        }else if (v.getId() == R.id.btnCancel){
            showConfirmDialog("cancel");
        }
    }
    // 权限申请回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 101 is handled; a grant does nothing further, a refusal shows a toast,
        // and "don't ask again" offers a shortcut to the permission settings.
        if (requestCode == 101){
            PermissionTools.verifyPermission(this, permissions, grantResults, new PermissionTools.onVerifyListener() {
                @Override
                public void onSuccess(String permission) {

                }

                @Override
                public void onRefuse(String permission) {
                    Dialog.toast(TaskSubmitActivity.this, "需要开启存储权限才能保存图片！");
                }

                @Override
                public void onDoNotAsk(String permission) {
                    Dialog.showConfirmDialog(TaskSubmitActivity.this, "需要开启存储权限", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog.hideConfirmDialog();
                            Tools.openPermissionSetting(TaskSubmitActivity.this, "all");
                        }
                    });
                }
            });
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request from choosePicDialog; step is incremented on every OK result, even
        // when no image URL comes back, and a null imageOss is stored as it is.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null){
            step += 1;
            String bmpUri = data.getStringExtra("imageUrl");
            String imageOss = data.getStringExtra("imageOss");
            if (bmpUri != null){
                savePicUri(bmpUri,imageOss);
            }else {
                Toast.makeText(this,"图片选取失败",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
