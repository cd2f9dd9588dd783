/*
 * Shows the user's task browsing history as a paged, pull-to-refresh list and opens the task view
 * when a row is tapped. getListData posts uid and page, and success and failure both end in
 * setAdapter. setAdapter builds the list adapter on the first response, then replaces rows on page
 * 1 or appends them on later pages. The page field is shared by the load listener and setAdapter.
 * A tapped row is passed on as its whole record serialised to JSON.
 */
package com.telsalia.fish.activity.taskjoin;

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
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.union.TaskListData;
import com.telsalia.fish.union.UnionError;
import com.telsalia.fish.view.CommonToolbar;
import com.telsalia.fish.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskHistoryActivity extends AppCompatActivity {

    private SwipeRefreshView swipeRefresh;
    private ListView taskList;
    /**
     * Rows behind the ListView; every adapter update is given this list, so click positions index
     * it directly.
     */
    private List<TaskListData.ListBean> taskListData;
    private TaskListAdapter taskListAdapter;

    /**
     * One-based page sent with each request. Load-more raises it before fetching, and setAdapter
     * lowers it again when that page yields nothing, so the same page is retried next time.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_history);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("历史浏览");

        taskList = findViewById(R.id.taskList);
        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sends the full row as JSON under taskJson instead of just an id.
                String taskJson = JSON.toJSONString(taskListData.get(position));
                Intent intent = new Intent(TaskHistoryActivity.this, TaskViewActivity.class);
                intent.putExtra("taskJson", taskJson);
                startActivity(intent);
            }
        });

        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 so setAdapter replaces rather than appends.
                page = 1;
                getListData();
            }

            @Override
            public void onLoadMore() {
                page++;
                getListData();
            }
        });

        getListData();
    }

    private void getListData() {
        UserProfileData profileData = Function.getUserProfile(this);
        // Without a stored profile the user is redirected to login and no request is sent; any
        // running refresh or load indicator is left as is.
        if (profileData == null) {
            Jump.login(this);
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("uid", profileData.getVariables().getMember_uid());
        map.put("page", String.valueOf(page));
        NetUtils.post("https://api.tasks.example/api/task/historyPageList", Function.setTaskSign(map), new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String response) {
                TaskListData listData = JSON.parseObject(response, TaskListData.class);
                // Only code 200 counts as data; any other code shows the server message and is
                // then treated as an empty result.
                if (listData.getCode() == 200) {
                    setAdapter(listData.getData());
                } else {
                    UnionError.showError(TaskHistoryActivity.this, listData.getCode(), listData.getMsg());
                    setAdapter(null);
                }
            }

            @Override
            public void onFailure(int code) {
                UnionError.showError(TaskHistoryActivity.this, code);
                setAdapter(null);
            }
        });
    }

    private void setAdapter(List<TaskListData.ListBean> listBeans) {
        // First response ever: the adapter is built from whatever arrived, even null, and the
        // indicators are not touched.
        if (taskListAdapter == null) {
            taskListData = listBeans;
            taskListAdapter = new TaskListAdapter(this, taskListData, "history");
            taskList.setAdapter(taskListAdapter);
        } else {
            if (taskList.getAdapter() == null)
                taskList.setAdapter(taskListAdapter);

            if (page == 1) {
                swipeRefresh.setRefreshing(false);
                // On page 1 a null result (error or failure) keeps the previous rows on screen;
                // only a non-null list, even an empty one, replaces them.
                if (listBeans != null) {
                    taskListData = listBeans;
                    taskListAdapter.updateAdapter(taskListData);
                }
            } else {
                swipeRefresh.setLoading(false);
                // Example: a non-empty page 2 is appended to the page 1 rows. A null or empty page
                // 2 sets the end marker and moves page back to 1.
                if (listBeans != null && listBeans.size() > 0) {
                    if (taskListData == null)
                        taskListData = listBeans;
                    else
                        taskListData.addAll(listBeans);
                    taskListAdapter.updateAdapter(taskListData);
                } else {
                    swipeRefresh.setLoadEnd();
                    page--;
                }
            }
        }
        // The empty view reflects the final row list, including after a failed first load.
        swipeRefresh.setEmpty(taskListData == null || taskListData.size() == 0);
    }
}
