/*
 * Shows task lists in a ViewPager of TaskListFragment pages, chosen by the optional "order" intent
 * extra. The extra selects either one fixed page or five sortable tabs, and the starting tab. A
 * popup of task types sets the shared taskType filter, and the filter is reapplied whenever a page
 * is reloaded. currentPosition tracks the visible page so that reloads reach the right fragment.
 * The header action depends on the order: it opens a withdrawal screen, picks a task to share and
 * then confirms it in a dialog that calls the share endpoint, or opens the type popup.
 */
package com.telsalia.fish.activity.taskdisplay;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.editor.PostExtractActivity;
import com.telsalia.fish.activity.taskpost.ManageTaskActivity;
import com.telsalia.fish.adapter.ChangeFragmentAdapter;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.bean.AppResult;
import com.telsalia.fish.view.IconFontView;
import com.telsalia.fish.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TaskListActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView titleName;
    private ViewPager taskListPager;
    /**
     * Type code chosen in the popup; it stays empty until a type is picked and is passed to every
     * reloadListData call.
     */
    private String taskType = "";
    private PopupWindow typeWindow;
    private View shareView;
    private AlertDialog shareDialog;
    private AlertDialog warningDialog;
    /**
     * Raw "order" extra, possibly null; onCreate and the header click handler both branch on it.
     */
    private String order;

    /**
     * Index of the visible page, changed only in onPageSelected; reloads after a filter change or
     * a share use it to find their fragment.
     */
    private int currentPosition = 0;
    /**
     * Filled once in onCreate and handed to the pager adapter; in the five-tab case its indices
     * match the indicator titles.
     */
    private final List<Fragment> mFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_list);
        Function.setStatusBarColor(this, "FULLSCREEN");

        IconFontView goBack = (IconFontView) findViewById(R.id.goBack);
        LinearLayout goMore = (LinearLayout) findViewById(R.id.goMore);
        goBack.setOnClickListener(this);
        goMore.setOnClickListener(this);

        TextView titleMore = (TextView) findViewById(R.id.titleMore);
        titleMore.setText("筛选");

        titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText("全部任务");

        // Five tab titles, in the same order as the five order keys built in the default branch
        // below.
        List<String> titles = Arrays.asList("默 认", "最 新", "高 价", "简 单", "极 速");
        final ViewPagerIndicator indicator = (ViewPagerIndicator) findViewById(R.id.indicator);
        indicator.setTitles(titles);

        order = getIntent().getStringExtra("order");
        // Replacing null with "default" keeps the String switch from throwing a
        // NullPointerException.
        String orderType = order;
        if (orderType == null) orderType = "default";
        switch (orderType) {
            // "bank", "first" and "fast" each build one page for that order, hide the tab
            // indicator and set a matching title; "bank" also changes the header action text.
            case "bank":
                titleName.setText("悬赏提现");
                titleMore.setText("去提现");
                mFragments.add(TaskListFragment.newInstance(order));
                indicator.setVisibility(View.GONE);
                break;

            case "first":
                titleName.setText("首发新单");
                mFragments.add(TaskListFragment.newInstance(order));
                indicator.setVisibility(View.GONE);
                break;

            case "fast":
                titleName.setText("极速审核");
                mFragments.add(TaskListFragment.newInstance(order));
                indicator.setVisibility(View.GONE);
                break;

            // Covers null, "share", "credit", "simple" and any other value: five pages, one per
            // order key, in tab order.
            default:
                List<String> orderList = Arrays.asList("default", "new", "reward", "simple", "fast");
                // The loop variable shadows the order field, which keeps the intent value for
                // later header clicks.
                for (String order : orderList) {
                    TaskListFragment taskListFragment = TaskListFragment.newInstance(order);
                    mFragments.add(taskListFragment);
                }
                break;
        }

        taskListPager = (ViewPager) findViewById(R.id.taskListPager);
        taskListPager.setAdapter(new ChangeFragmentAdapter(getSupportFragmentManager(), mFragments));

        taskListPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Storing the index first lets the reload below and later filter changes target
                // the page now shown.
                currentPosition = i;
                if (currentPosition == 5) showWarningDialog();
                Log.d("tips", "TaskListActivity: p=" + i);
                ((TaskListFragment) mFragments.get(currentPosition)).reloadListData(taskType);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Picks the starting tab: "credit" opens index 4, "simple" opens index 3, and anything
        // else, including null, opens index 0. For example, order "simple" opens the fourth tab,
        // whose fragment was built with "simple".
        if (order != null) {
            switch (order) {
                case "credit":
                    indicator.setViewPager(taskListPager, 4);
                    break;
                case "simple":
                    indicator.setViewPager(taskListPager, 3);
                    break;
                default:
                    indicator.setViewPager(taskListPager, 0);
                    break;
            }
        } else {
            indicator.setViewPager(taskListPager, 0);
        }
    }

    /**
     * Shows a confirm dialog for sharing a task. The dialog and its view are built once and
     * reused. The tips text and the confirm listener are reset on each call, so confirming always
     * uses the latest taskID.
     */
    private void showShareDialog(String taskName, String taskID) {
        if (shareDialog == null) {
            shareView = View.inflate(this, R.layout.dialog_task_manage, null);

            TextView negativeButton = (TextView) shareView.findViewById(R.id.negativeButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareDialog.dismiss();
                }
            });

            EditText auditReason = (EditText) shareView.findViewById(R.id.auditReason);
            // The shared layout has a reason input that this dialog does not use, so it is hidden.
            auditReason.setVisibility(View.GONE);

            TextView dialogTitle = (TextView) shareView.findViewById(R.id.dialogTitle);
            dialogTitle.setBackgroundResource(R.drawable.app_style_border2);
            dialogTitle.setGravity(Gravity.CENTER);
            dialogTitle.setTextColor(Color.parseColor("#13334d"));
            dialogTitle.setText("添加转发任务");

            LinearLayout actionBox = (LinearLayout) shareView.findViewById(R.id.actionBox);
            actionBox.setGravity(Gravity.CENTER);

            // Not cancelable, so only the two buttons close it.
            shareDialog = new AlertDialog.Builder(this)
                    .setView(shareView)
                    .setCancelable(false)
                    .create();
        }
        String tips = "任务名称：" + taskName
                + "<br><br>添加价格：10元"
                + "<br><br>添加之后，置顶到转发大厅。用户进行转发可以获得奖励，从而提高任务曝光量！";

        TextView auditTips = (TextView) shareView.findViewById(R.id.auditTips);
        // Html.fromHtml turns the <br> tags in tips into line breaks.
        auditTips.setText(Html.fromHtml(tips));

        TextView positiveButton = (TextView) shareView.findViewById(R.id.positiveButton);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toShareAction(taskID);
            }
        });
        shareDialog.show();
    }

    /**
     * Sends a GET request to the share endpoint with the task id appended as tid.
     */
    private void toShareAction(String taskId) {
        String url = "https://www.taskhall.example/plugin.php?id=yz_task:manage&ac=share&mobile=2&tid=" + taskId;
        NetUtils.get(url, null, new NetUtils.onDisposeListener() {
            @Override
            public void onSuccess(String response) {
                AppResult result = JSON.parseObject(response, AppResult.class);
                // A "success" code closes the dialog, shows the server message and reloads the
                // current page with the active type filter. Any other code is shown through
                // NetError.showMsg, and the dialog stays open.
                if (result.getCode().equals("success")) {
                    shareDialog.dismiss();
                    Dialog.toast(TaskListActivity.this, result.getMsg());
                    ((TaskListFragment) mFragments.get(currentPosition)).reloadListData(taskType);
                } else {
                    NetError.showMsg(TaskListActivity.this, result.getCode(), result.getMsg());
                }
            }

            @Override
            public void onFailure(int errorCode) {
                // Transport failures report only the numeric error code.
                NetError.showError(TaskListActivity.this, errorCode);
            }

            @Override
            public void onBefore(String url) {

            }
        });
    }

    /**
     * Built once, then shown again on later calls. It keeps the builder's default cancelable
     * behaviour, unlike the share dialog.
     */
    private void showWarningDialog() {
        if (warningDialog == null) {
            View view = View.inflate(this, R.layout.dialog_warning, null);

            TextView btnClose = (TextView) view.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    warningDialog.dismiss();
                }
            });

            warningDialog = new AlertDialog.Builder(this)
                    .setView(view)
                    .create();
        }
        warningDialog.show();
    }

    /**
     * Toggles the type popup under the given anchor: the first call builds it and shows it, and a
     * later call while it is showing dismisses it.
     */
    private void showTypeWindow(View view) {
        if (typeWindow == null) {
            View popupView = View.inflate(this, R.layout.popup_task_search_type, null);
            LinearLayout register = (LinearLayout) popupView.findViewById(R.id.register);
            LinearLayout download = (LinearLayout) popupView.findViewById(R.id.download);
            LinearLayout verify = (LinearLayout) popupView.findViewById(R.id.verify);
            LinearLayout business = (LinearLayout) popupView.findViewById(R.id.business);
            LinearLayout game = (LinearLayout) popupView.findViewById(R.id.game);
            LinearLayout deposit = (LinearLayout) popupView.findViewById(R.id.deposit);
            LinearLayout follow = (LinearLayout) popupView.findViewById(R.id.follow);
            LinearLayout share = (LinearLayout) popupView.findViewById(R.id.share);
            LinearLayout flow = (LinearLayout) popupView.findViewById(R.id.flow);
            LinearLayout vote = (LinearLayout) popupView.findViewById(R.id.vote);
            LinearLayout other = (LinearLayout) popupView.findViewById(R.id.other);
            TextView cancel = (TextView) popupView.findViewById(R.id.cancel);

            // Every option row and the cancel text are handled by this activity's onClick, which
            // tells them apart by view id.
            register.setOnClickListener(this);
            download.setOnClickListener(this);
            verify.setOnClickListener(this);
            business.setOnClickListener(this);
            game.setOnClickListener(this);
            deposit.setOnClickListener(this);
            follow.setOnClickListener(this);
            share.setOnClickListener(this);
            flow.setOnClickListener(this);
            vote.setOnClickListener(this);
            other.setOnClickListener(this);
            cancel.setOnClickListener(this);

            // Full width, wrapping its height; the fourth argument makes the window focusable.
            typeWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }

        if (typeWindow.isShowing()) {
            typeWindow.dismiss();
        } else {
            typeWindow.showAsDropDown(view, 0, 0);
        }
    }

    /**
     * Changing the page fires onPageSelected, which reloads that page with the current filter.
     */
    public void toPage(int p) {
        taskListPager.setCurrentItem(p);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.goBack:
                finish();
                break;

            case R.id.goMore:
                // "bank" opens the withdrawal screen and closes this one. "share" asks
                // ManageTaskActivity to select a task with request code 1, which onActivityResult
                // handles. All other orders open the type popup.
                if (order != null && order.equals("bank")) {
                    startActivity(new Intent(this, PostExtractActivity.class));
                    finish();
                } else if (order != null && order.equals("share")) {
                    Intent intent = new Intent(this, ManageTaskActivity.class);
                    intent.putExtra("mode", "selectTask");
                    intent.putExtra("from", "share");
                    startActivityForResult(intent, 1);
                } else {
                    showTypeWindow(view);
                }
                break;

            case R.id.cancel:
                if (typeWindow != null) typeWindow.dismiss();
                break;
            case R.id.register:
                // Each option passes its type code and title text to selectByTaskType.
                selectByTaskType("5", "简单注册");
                break;

            case R.id.download:
                selectByTaskType("1", "下载注册");
                break;

            case R.id.verify:
                selectByTaskType("3", "认证绑卡");
                break;

            case R.id.business:
                selectByTaskType("4", "电商相关");
                break;

            case R.id.game:
                selectByTaskType("2", "游戏体验");
                break;

            case R.id.deposit:
                selectByTaskType("9", "担保任务");
                break;

            case R.id.follow:
                selectByTaskType("8", "粉丝关注");
                break;

            case R.id.share:
                selectByTaskType("7", "转发分享");
                break;

            case R.id.flow:
                selectByTaskType("10", "同类试玩");
                break;

            case R.id.vote:
                selectByTaskType("6", "砍价助力");
                break;

            case R.id.other:
                selectByTaskType("11", "其它任务");
                break;
        }
    }

    /**
     * Only reached from popup rows, so typeWindow has already been built. Only the visible page
     * reloads here; other pages pick up the new taskType through onPageSelected when they are
     * shown.
     */
    private void selectByTaskType(String type, String name) {
        typeWindow.dismiss();
        taskType = type;
        titleName.setText(name);
        ((TaskListFragment) mFragments.get(currentPosition)).reloadListData(taskType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the request started by the "share" header action, and only when it returns
        // RESULT_OK with data. The chosen task's name and id then feed the share dialog.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            String className = data.getStringExtra("className");
            String taskID = data.getStringExtra("taskID");
            showShareDialog(className, taskID);
        }
    }
}
