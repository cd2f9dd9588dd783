/*
 * Shows a paged list of tasks for an admin, with two tabs: pending audit ("examine") and all tasks
 * ("all"). getListData posts the current page and tab to the admin API and passes the result to
 * setAdapter. setAdapter creates the adapter, replaces the list on page 1, or appends later pages.
 * Tapping a pending task opens AuditViewActivity for a result, and a successful result removes
 * that row. Tapping a task in the other tab opens TaskViewActivity with the task serialized as
 * JSON.
 */
package com.telsalia.fish.activity.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.taskdisplay.TaskListAdapter;
import com.telsalia.fish.activity.taskdisplay.TaskViewActivity;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.bean.AppResult;
import com.telsalia.fish.union.TaskListData;
import com.telsalia.fish.union.UnionError;
import com.telsalia.fish.view.CommonToolbar;
import com.telsalia.fish.view.SwipeRefreshView;
import com.telsalia.fish.view.ViewPagerIndicator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuditTaskActivity extends AppCompatActivity implements View.OnClickListener {

    private CommonToolbar toolbar;
    private SwipeRefreshView swipeRefresh;
    private ListView auditList;
    /**
     * page starts at 1 and is reset to 1 on refresh and on tab change. Load more increments it,
     * and an empty page moves it back. realPosition holds the last tapped row for use in
     * onActivityResult.
     */
    private int page = 1, realPosition;
    /**
     * Holds either "examine" or "all" and is sent to the server as the sort parameter.
     */
    private String part = "examine";
    private List<TaskListData.ListBean> taskListData;
    private TaskListAdapter taskListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit_task);
        Function.setStatusBarColor(AuditTaskActivity.this, "FULLSCREEN");

        toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("审核列表");

        auditList = findViewById(R.id.auditList);
        auditList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Stored in a field because onActivityResult runs later and needs to know which
                // row to remove.
                realPosition = position;

                // Pending tasks open the audit screen with request code 101. Rows in the other tab
                // open a read-only view and expect no result.
                if (part.equals("examine")) {
                    Intent intent = new Intent(AuditTaskActivity.this, AuditViewActivity.class);
                    intent.putExtra("openType", "audit");
                    intent.putExtra("tid", taskListData.get(realPosition).getTask_id());
                    startActivityForResult(intent, 101);
                } else {
                    String taskJson = JSON.toJSONString(taskListData.get(position));
                    Intent intent = new Intent(AuditTaskActivity.this, TaskViewActivity.class);
                    intent.putExtra("taskJson", taskJson);
                    startActivity(intent);
                }
            }

        });

        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {

            public void onRefresh() {
                page = 1;
                getListData();
            }

            public void onLoadMore() {
                page++;
                getListData();
            }

        });

        List<String> auditTitles = Arrays.asList("待审核", "所有任务");
        ViewPagerIndicator indicator = findViewById(R.id.indicator);
        indicator.setTitles(auditTitles);
        indicator.setOnItemClickListener(new ViewPagerIndicator.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // Any index other than 0 or 1 keeps the current tab but still reloads from page 1.
                switch (index) {
                    case 0:
                        part = "examine";
                        break;
                    case 1:
                        part = "all";
                        break;
                }
                page = 1;
                getListData();
            }
        });

        getListData();
    }

    private void getListData() {
        Map<String, String> param = new HashMap<>();
        param.put("page", String.valueOf(page));
        param.put("sort", part);
        NetUtils.adminPost("https://api.task-host.example/admin/api.task/page", param, new NetUtils.onDisposeListener() {

            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int code) {
                // Passing null empties the list when page is 1. On a later page, null is treated
                // as the end of the list, so page 3 failing leads to setLoadEnd and page going
                // back to 2.
                setAdapter(null);
                UnionError.showError(AuditTaskActivity.this, code);
            }

            @Override
            public void onSuccess(String json) {
                TaskListData taskData = JSON.parseObject(json, TaskListData.class);
                // Code 200 is success. Code 20001 sends the admin to login and leaves the list and
                // its loading indicators as they are.
                if (taskData.getCode() == 200) {
                    setAdapter(taskData.getData());
                } else if (taskData.getCode() == 20001) {
                    Jump.adminLogin(AuditTaskActivity.this);
                } else {
                    setAdapter(null);
                    UnionError.showError(AuditTaskActivity.this, taskData.getCode(), taskData.getMsg());
                }
            }

        });
    }

    private void getDataCount() {
        Map<String, String> param = new HashMap<>();
        param.put("mode", "count");
        // This count request uses the separate plugin endpoint, and sends the tab as part rather
        // than sort.
        param.put("part", part);
        NetUtils.post("https://www.app-host.example/plugin.php?id=yz_task:admin&ac=auditList", param, new NetUtils.onDisposeListener() {

            @Override
            public void onFailure(int code) {

            }

            public void onBefore(String url) {

            }

            public void onSuccess(String json) {
                AppResult result = JSON.parseObject(json, AppResult.class);
                // The message field carries the pending count. The wait time only appears when the
                // list has at least one row.
                if (result.getCode().equals("success") && taskListData != null && taskListData.size() > 0) {
                    String nowTime = Function.timeFormat("yyyy-MM-dd HH:mm:ss", null);
                    String firstTime = taskListData.get(0).getCreate_time();
                    // The wait runs from the first row's create_time to now, in whole minutes,
                    // because of integer division: 150 seconds gives 2.
                    long spentTime = Function.diffSecond(firstTime, nowTime).intValue() / 60;
                    toolbar.setTitle("待审(" + result.getMsg() + "个)，已等待(" + spentTime + "分)");
                }
            }

        });
    }

    private void setAdapter(List<TaskListData.ListBean> listData) {
        // The first response always creates the adapter, whatever the page number. Later responses
        // go by page: page 1 replaces the list, and higher pages append.
        if (taskListAdapter == null) {
            taskListData = listData;
            taskListAdapter = new TaskListAdapter(AuditTaskActivity.this, taskListData, "reward");
            auditList.setAdapter(taskListAdapter);
        } else if (page == 1) {
            swipeRefresh.setRefreshing(false);
            taskListData = listData;
            taskListAdapter.updateAdapter(taskListData);
        } else {
            swipeRefresh.setLoading(false);
            if (listData != null && listData.size() > 0) {
                // If an earlier page came back null, the new page becomes the list instead of
                // being appended.
                if (taskListData == null) taskListData = listData; else taskListData.addAll(listData);
                taskListAdapter.updateAdapter(taskListData);
            } else {
                swipeRefresh.setLoadEnd();
                page--;
            }
        }
        // The empty state shows whenever the list is null or has no rows, whichever branch ran.
        swipeRefresh.setEmpty(taskListData == null || taskListData.size() == 0);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 with RESULT_OK means the audit finished. The tapped row is removed locally
        // instead of reloading the page.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            taskListData.remove(realPosition);
            taskListAdapter.updateAdapter(taskListData);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
