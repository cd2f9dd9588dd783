/*
 * Hosts one or more ManageTaskFragment pages in a ViewPager and sets itself up from the launching
 * intent. With no "mode" extra it is the task management screen, with four status tabs, an
 * indicator, a post button, header tips and a rules menu. With a mode it becomes a single-page
 * picker: "selectTask" lists selectable tasks and any other mode lists all tasks. mFragments is
 * filled once in onCreate and is what toPage indexes. toSelectTask turns a picked task's JSON into
 * a result whose shape depends on the "from" extra, then finishes.
 */
package com.telsalia.fish.activity.taskpost;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.chat.ChatActivity;
import com.telsalia.fish.activity.editor.PostTaskBaseActivity;
import com.telsalia.fish.activity.editor.PostTaskRefreshActivity;
import com.telsalia.fish.activity.editor.PostTaskTypeActivity;
import com.telsalia.fish.adapter.AddFragmentAdapter;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.MyApplication;
import com.telsalia.fish.data.CommonData;
import com.telsalia.fish.union.TaskListData;
import com.telsalia.fish.view.CommonToolbar;
import com.telsalia.fish.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 任务管理
 */

public class ManageTaskActivity extends AppCompatActivity  {

    /**
     * Hidden by default and shown only in management mode; its text comes from setHeaderTips.
     */
    private TextView headerTips;
    private ViewPager taskManagePager;
    /**
     * Filled only in onCreate. In management mode it follows the order of the indicator titles, so
     * a tab index is also an index here for toPage.
     */
    private final List<Fragment> mFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_task);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        ViewPagerIndicator indicator = findViewById(R.id.indicator);
        ImageView taskPostButton = findViewById(R.id.taskPost);
        headerTips = findViewById(R.id.headerTips);
        headerTips.setVisibility(View.GONE);

        String[] titles = {"进行中", "待审核", "已暂停", "已结束"};
        indicator.setTitles(Arrays.asList(titles));

        // A null mode selects the full management screen; any non-null mode selects picker mode.
        String mode = getIntent().getStringExtra("mode");
        if (mode == null) {
            toolbar.setTitle("放单管理");
            taskPostButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ManageTaskActivity.this, PostTaskTypeActivity.class);
                    startActivity(intent);
                    // The management screen closes once the post-type screen is launched.
                    finish();
                }
            });
            headerTips.setVisibility(View.VISIBLE);

            // Read once here. If the application's common data is still null at this point, every
            // menu tap shows the loading toast for the life of this activity, because the captured
            // value is never re-read.
            final CommonData commonData = ((MyApplication) getApplication()).getCommonData();
            final List<String> menuList = Arrays.asList("发布规则", "接单规则", "信誉规则");
            toolbar.setMenuIcon(0, menuList);
            toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
                @Override
                public void menuItemClick(int position) {
                    if (commonData != null) {
                        String loadUrl = "";
                        // Positions 0–2 map to the post, join and credit rule addresses in the
                        // same order as menuList; the label at that position becomes the browser
                        // title.
                        switch (position) {
                            case 0:
                                loadUrl = commonData.getRuleUrl().getRulePost();
                                break;
                            case 1:
                                loadUrl = commonData.getRuleUrl().getRuleJoin();
                                break;
                            case 2:
                                loadUrl = commonData.getRuleUrl().getRuleCredit();
                                break;
                        }
                        Jump.browser(ManageTaskActivity.this, menuList.get(position), loadUrl, null);
                    } else {
                        Toast.makeText(ManageTaskActivity.this, "菜单数据加载中...", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Four fragments, one per indicator title, in tab order.
            mFragments.add(ManageTaskFragment.newInstance("run"));
            mFragments.add(ManageTaskFragment.newInstance("examine"));
            mFragments.add(ManageTaskFragment.newInstance("stop"));
            mFragments.add(ManageTaskFragment.newInstance("end"));
        } else {
            indicator.setVisibility(View.GONE);
            taskPostButton.setVisibility(View.GONE);
            // Picker mode hides the indicator and post button and holds a single page: "select"
            // for "selectTask", "all" for any other mode.
            if (mode.equals("selectTask")) {
                toolbar.setTitle("选择任务");
                mFragments.add(ManageTaskFragment.newInstance("select"));
            } else {
                toolbar.setTitle("选择模板");
                mFragments.add(ManageTaskFragment.newInstance("all"));
            }
        }

        taskManagePager = findViewById(R.id.taskManagePager);
        taskManagePager.setAdapter(new AddFragmentAdapter(getSupportFragmentManager(), mFragments));

        String inPage = getIntent().getStringExtra("page");
        // A "page" extra of "audit" opens index 1, which is the "examine" tab in management mode;
        // anything else, including no extra, opens index 0.
        if (inPage != null && inPage.equals("audit"))
            indicator.setViewPager(taskManagePager, 1);
        else
            indicator.setViewPager(taskManagePager, 0);
    }

    /**
     * 设置头部提示信息
     */
    public void setHeaderTips(String tips) {
        headerTips.setText(tips);
    }

    /**
     * 切换页面
     */
    public void toPage(int page, boolean refresh) {
        // page must be a valid index into mFragments: 0–3 in management mode, only 0 in picker
        // mode. With refresh, the fragment at that index fetches its data again.
        taskManagePager.setCurrentItem(page);
        if (refresh) {
            ManageTaskFragment mtFragment = (ManageTaskFragment) mFragments.get(page);
            mtFragment.getData();
        }
    }

    /**
     * 选择任务，把结果返回给调用方
     */
    public void toSelectTask(String taskJson) {
        // With no "from" extra nothing happens: no result is set and the activity stays open.
        String from = getIntent().getStringExtra("from");
        if (from != null) {
            // For post and bidding the caller gets the task JSON unchanged. setResult only
            // delivers the intent's extras, so the component named in it is never launched.
            if (from.equals("post") || from.equals("bidding")) {
                Intent intent = new Intent(this, PostTaskBaseActivity.class);
                intent.putExtra("taskJson", taskJson);
                setResult(RESULT_OK, intent);
            } else {
                TaskListData.ListBean taskData = JSON.parseObject(taskJson, TaskListData.ListBean.class);
                if (taskData != null) {
                    if (from.equals("chat")) {
                        String taskTitle = taskData.getTitle();
                        String reward = taskData.getReward();
                        // The chat title is HTML: the task title plus a coloured line with the
                        // reward. For example, reward "5" appends a line ending in "5元".
                        taskTitle += "<br><font color='#ff5941'>悬赏金额: " + reward + "元</font>";
                        Intent intent = new Intent(this, ChatActivity.class);
                        intent.putExtra("icon", taskData.getUid());
                        intent.putExtra("title", taskTitle);
                        intent.putExtra("tid", taskData.getTask_id());
                        setResult(RESULT_OK, intent);
                    } else if (from.equals("browse") && !taskData.getBrowse_id().equals("0")) {
                        Toast.makeText(this, "该悬赏已经发过浏览曝光了！", Toast.LENGTH_SHORT).show();
                    } else {
                        // Any other source, including browse with browse_id "0", gets the refresh
                        // editor's fields; the platform name is sent both as platform and as
                        // className.
                        Intent intent = new Intent(this, PostTaskRefreshActivity.class);
                        intent.putExtra("platform", taskData.getTask_platform_name());
                        intent.putExtra("className", taskData.getTask_platform_name());
                        intent.putExtra("taskType", taskData.getTask_type_name());
                        intent.putExtra("taskTitle", taskData.getTitle());
                        intent.putExtra("taskID", taskData.getTask_id());
                        setResult(RESULT_OK, intent);
                    }
                }
            }
            // Runs for every non-null from, including a refused browse or a null parse. In those
            // cases the caller receives the activity's default cancelled result.
            finish();
        }
    }
}
