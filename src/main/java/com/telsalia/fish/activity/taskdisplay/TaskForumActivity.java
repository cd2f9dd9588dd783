/*
 * Shows a paged list of forum promotion tasks below a header that lists forums in a RecyclerView.
 * getListData fetches a page into taskForumData and passes its tasks to setAdapter. setAdapter
 * builds the header and the adapter on the first call, then replaces or appends rows. Tapping a
 * task opens TaskViewActivity with the task as JSON. If that activity returns a failCredit value,
 * a confirm dialog offers to open the simple-task list.
 */
package com.telsalia.fish.activity.taskdisplay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.MyApplication;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.union.TaskListData;
import com.telsalia.fish.view.CommonToolbar;
import com.telsalia.fish.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 论坛推广
 */
public class TaskForumActivity extends AppCompatActivity {

    private ListView taskList;
    private TaskListAdapter taskListAdapter;
    /**
     * Rows backing the list adapter; list positions are one higher than these indices because of
     * the header.
     */
    private List<TaskListData.ListBean> taskListData;
    private SwipeRefreshView swipeRefresh;
    private int page = 1;
    /**
     * Last parsed response; setAdapter takes the forum header data from it.
     */
    private TaskForumData taskForumData;
    private AlertDialog confirmDialog;
    private RecyclerView forumRecycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_forum);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("论坛推广");

        taskList = findViewById(R.id.taskList);
        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Position 0 is the header added in setAdapter, so the first task row (position 1)
                // maps to index 0. The header is added as non-selectable, so it does not fire this
                // listener.
                String taskJson = JSON.toJSONString(taskListData.get(position - 1));
                Intent intent = new Intent(TaskForumActivity.this, TaskViewActivity.class);
                intent.putExtra("taskJson", taskJson);
                // Request code 0 is what onActivityResult checks for a returned failCredit.
                startActivityForResult(intent, 0);
            }
        });

        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getListData();
            }

            @Override
            public void onLoadMore() {
                // Raised before fetching; setAdapter lowers it again if the page comes back empty.
                page++;
                getListData();
            }
        });

        getListData();
    }

    //获取任务列表
    private void getListData() {
        Map<String, String> param = new HashMap<>();
        param.put("ac", "forum");
        param.put("page", String.valueOf(page));

        NetUtils.get("https://www.taskhub.example/plugin.php?id=yz_task:list", param, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String result) {
                taskForumData = JSON.parseObject(result, TaskForumData.class);
                // If parsing yields null, setAdapter is not called and the list and indicators
                // stay as they were.
                if (taskForumData != null) {
                    setAdapter(taskForumData.getTask());
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(TaskForumActivity.this, code);
                // A failure passes null, which on load-more ends loading and rolls the page back.
                setAdapter(null);
            }
        });
    }

    private void setAdapter(List<TaskListData.ListBean> listData) {
        // The header is built only on the first call. If that call follows a failure,
        // taskForumData may be null and the forum adapter gets null.
        if (taskListAdapter == null) {
            View headerView = View.inflate(this, R.layout.list_header_task_forum, null);
            forumRecycler = headerView.findViewById(R.id.forumRecycler);
            LinearLayoutManager forumLayout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            forumRecycler.setLayoutManager(forumLayout);
            TaskForumAdapter forumAdapter = new TaskForumAdapter(this, taskForumData == null ? null : taskForumData.getForum());
            forumRecycler.setAdapter(forumAdapter);
            taskList.addHeaderView(headerView, null, false);


            // The first response is adopted as is, even when it is null.
            this.taskListData = listData;
            taskListAdapter = new TaskListAdapter(this, taskListData, "bull");
            taskList.setAdapter(taskListAdapter);
        } else {
            if (taskList.getAdapter() == null) {
                taskList.setAdapter(taskListAdapter);
            }
            if (page == 1) {
                swipeRefresh.setRefreshing(false);
                if (taskForumData != null) {
                    // A refresh rebuilds the forum adapter from the fresh response.
                    forumRecycler.setAdapter(new TaskForumAdapter(this, taskForumData.getForum()));
                }
                // A null task list on refresh keeps the previous rows.
                if (listData != null) {
                    this.taskListData = listData;
                    taskListAdapter.updateAdapter(listData);
                }
            } else {
                swipeRefresh.setLoading(false);
                if (listData != null && listData.size() > 0) {
                    // Appends the page, or adopts it when no rows exist yet.
                    if (taskListData == null) taskListData = listData; else taskListData.addAll(listData);
                    taskListAdapter.updateAdapter(taskListData);
                } else {
                    swipeRefresh.setLoadEnd();
                    // An empty page marks the end of loading and undoes the page++.
                    page--;
                }
            }
        }
        swipeRefresh.setEmpty(taskListData == null || taskListData.size() == 0);
    }

    //信誉不足时提示筛选简单任务
    private void showConfirmDialog(String failCredit) {
        // The message, including failCredit, is set only when the dialog is first built; later
        // calls show the same dialog again.
        if (confirmDialog == null) {
            View confirmView = View.inflate(this, R.layout.common_dialog_confirm, null);
            TextView negativeButton = confirmView.findViewById(R.id.negativeButton);
            TextView positiveButton = confirmView.findViewById(R.id.positiveButton);

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    Intent intent = new Intent(TaskForumActivity.this, TaskListActivity.class);
                    // Opens the task list filtered to simple tasks.
                    intent.putExtra("order", "simple");
                    startActivity(intent);
                }
            });

            MyApplication application = (MyApplication) getApplication();
            UserProfileData userProfile = application.getUserProfile();
            TextView dialogContent = confirmView.findViewById(R.id.dialogContent);
            // Shows the credit from the first space entry of the profile held by the application.
            dialogContent.setText(Html.fromHtml("<font color='#fc7946'>当前信誉" + userProfile.getVariables().getSpace().get(0).getCredits() +
                    "只能做简单任务。<br><br>信誉达到" + failCredit + "后可做高价任务。<br><br>点击确认为你筛选简单任务？</font>"));

            confirmDialog = new AlertDialog.Builder(this)
                    .setView(confirmView)
                    .setCancelable(false)
                    .create();
        }
        Dialog.dialogShowStyle(this, confirmDialog);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Only a returned failCredit extra triggers the dialog; other results are ignored.
                final String failCredit = data.getStringExtra("failCredit");
                if (failCredit != null) {
                    this.showConfirmDialog(failCredit);
                }
            }
        }
    }
}
