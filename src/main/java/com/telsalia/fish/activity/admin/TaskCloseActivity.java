/*
 * Admin screen that searches tasks by task id page by page and opens a chosen task's detail view.
 * A "taskID" intent extra, such as the one sent from the credit audit rows, fills the search box
 * and starts a search at once. Both the search button and the keyboard's search action take the
 * typed id and reset to page 1. Pull-to-refresh reloads page 1, and load-more asks for the next
 * page. `setAdapter` either replaces or appends the results, and it steps `page` back when a later
 * page brings nothing.
 */
package com.telsalia.fish.activity.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.taskdisplay.TaskViewActivity;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.union.TaskListData;
import com.telsalia.fish.union.UnionError;
import com.telsalia.fish.view.CommonToolbar;
import com.telsalia.fish.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskCloseActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText searchText;
    private ListView auditList;

    private TaskCloseAdapter taskCloseAdapter;
    /**
     * Rows of every loaded page, appended on load-more; the list-click handler indexes into it by
     * position.
     */
    private List<TaskListData.ListBean> taskData;

    private SwipeRefreshView swipeRefresh;
    /**
     * 1-based page number shared by refresh, load-more and `setAdapter`, which decides between
     * replacing and appending by whether it equals 1.
     */
    private int page = 1;
    /**
     * Last id searched for; it stays null until the intent supplies it or a search is typed.
     */
    private String taskID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_close);
        Function.setStatusBarColor(this, "FULLSCREEN");

        //标题栏
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("任务下架");

        TextView searchBtn = findViewById(R.id.searchBtn);
        searchBtn.setOnClickListener(this);

        searchText = findViewById(R.id.searchText);
        // Same checks as the search button; returning true consumes only the search action.
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    taskID = searchText.getText().toString();
                    if (taskID.isEmpty()) {
                        searchText.setError("搜索ID不能为空");
                        searchText.requestFocus();
                    } else {
                        searchText.setError(null);
                        page = 1;
                        getSearchData();
                    }
                    return true;
                }
                return false;
            }
        });

        auditList = findViewById(R.id.auditList);
        auditList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TaskCloseActivity.this, TaskViewActivity.class);
                intent.putExtra("tid", taskData.get(position).getTask_id());
                startActivity(intent);
            }
        });

        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getSearchData();
            }

            @Override
            public void onLoadMore() {
                page++;
                getSearchData();
            }
        });

        //初始化
        taskID = getIntent().getStringExtra("taskID");
        // With no extra, no request is sent and the list has no adapter until the first search.
        if(taskID != null){
            searchText.setText(taskID);
            getSearchData();
        }
    }

    private void getSearchData() {
        // Callers reject empty text, so only a null id reaches this point, such as a refresh
        // before any search.
        if (taskID == null) {
            setAdapter(null);
            Dialog.toast(this, "任务ID不能为空");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("by_tid", taskID);

        // Posts the page number and the task id as `by_tid` to the admin task-page endpoint.
        NetUtils.adminPost("https://api.task-host.example/admin/api.task/page", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int code) {
                UnionError.showError(TaskCloseActivity.this, code);
                // Passing null on page 1 keeps the current rows; on a later page it ends loading
                // and steps `page` back.
                setAdapter(null);
            }

            @Override
            public void onSuccess(String json) {
                TaskListData data = JSON.parseObject(json, TaskListData.class);
                // Code 200 shows the data, 20001 sends the admin to the login screen, and any
                // other code shows the error and passes null.
                if (data.getCode() == 200) {
                    setAdapter(data.getData());
                } else if (data.getCode() == 20001) {
                    Jump.adminLogin(TaskCloseActivity.this);
                } else {
                    setAdapter(null);
                    UnionError.showError(TaskCloseActivity.this, data.getCode(), data.getMsg());
                }
            }
        });
    }

    /**
     * The first call only creates the adapter, even with null, and does not clear the refresh or
     * loading state.
     */
    private void setAdapter(List<TaskListData.ListBean> tasks) {
        if (taskCloseAdapter == null) {
            taskData = tasks;
            taskCloseAdapter = new TaskCloseAdapter(this, taskData);
            auditList.setAdapter(taskCloseAdapter);
        } else {
            if (page == 1) {
                swipeRefresh.setRefreshing(false);
                // A null result on page 1 keeps the old rows rather than clearing them.
                if (tasks != null) taskData = tasks;
                taskCloseAdapter.updateAdapter(taskData);
            } else {
                swipeRefresh.setLoading(false);

                // For example, page 2 with 10 tasks appends them; page 3 with none marks the end
                // and steps `page` back to 2, so the next load-more asks for page 3 again.
                if (tasks != null && tasks.size() > 0) {
                    if (taskData == null) {
                        taskData = tasks;
                    } else {
                        taskData.addAll(tasks);
                    }
                    taskCloseAdapter.updateAdapter(taskData);
                } else {
                    swipeRefresh.setLoadEnd();
                    page--;
                }
            }
        }

        // The empty state shows when no rows are loaded, including when every result so far was
        // null.
        swipeRefresh.setEmpty(taskData == null || taskData.size() == 0);
    }

    /**
     * Returns the "riskUser" intent extra, or null when the extra is absent.
     */
    public String getRiskUser(){
        return getIntent().getStringExtra("riskUser");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.searchBtn) {
            // Reads the id again on every click, so editing the text and searching replaces the
            // earlier id.
            taskID = searchText.getText().toString();
            if (taskID.isEmpty()) {
                searchText.setError("搜索ID不能为空");
                searchText.requestFocus();
            } else {
                searchText.setError(null);
                page = 1;
                getSearchData();
            }
        }
    }
}
