/*
 * Lists the user's task refresh entries, paged through a SwipeRefreshView into TaskRefreshAdapter,
 * by posting m=get and a page number to the refresh endpoint. The latest parsed reply is kept in
 * tempData, and its account and plan are passed to PostTaskRefreshActivity. That activity opens
 * from the toolbar "添 加" item, or from a row with that row's JSON added. Either way it uses
 * request code 1, and a RESULT_OK return reloads from page 1.
 */
package com.telsalia.fish.activity.taskpost;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.editor.PostTaskRefreshActivity;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.view.CommonToolbar;
import com.telsalia.fish.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskRefreshActivity extends AppCompatActivity {
    private ListView refreshList;
    private SwipeRefreshView swipeRefresh;

    /**
     * One-based. Refresh sets it to 1, load-more increments it, and an empty later page steps it
     * back.
     */
    private int page = 1;
    /**
     * Replaced by every successful parse, including later pages, so account and plan always come
     * from the newest reply.
     */
    private TaskRefreshData tempData;
    private TaskRefreshAdapter refreshAdapter;
    /**
     * The same list object the adapter holds, so later pages appended here also change the
     * adapter's rows.
     */
    private List<TaskRefreshData.RefreshBean> refreshData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_refresh);

        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);

        toolbar.setStyle("white", "");
        toolbar.setTitle("刷新列表");

        toolbar.setMenuText("添 加");
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int itemId) {
                Intent postTask = new Intent(TaskRefreshActivity.this, PostTaskRefreshActivity.class);
                // Before any reply has arrived, the form opens without account or plan extras.
                if (tempData != null) {
                    postTask.putExtra("account", tempData.getAccount());
                    postTask.putExtra("plan", JSON.toJSONString(tempData.getPlan()));
                }
                startActivityForResult(postTask, 1);
            }
        });

        refreshList = findViewById(R.id.refreshList);
        refreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent postTask = new Intent(TaskRefreshActivity.this, PostTaskRefreshActivity.class);
                postTask.putExtra("account", tempData.getAccount());
                postTask.putExtra("plan", JSON.toJSONString(tempData.getPlan()));
                // Unlike the toolbar path, a row click also sends the tapped entry as the "data"
                // extra.
                postTask.putExtra("data", JSON.toJSONString(refreshData.get(i)));
                startActivityForResult(postTask, 1);
            }
        });

        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getRefreshData();
            }

            @Override
            public void onLoadMore() {
                page ++;
                getRefreshData();
            }
        });

        getRefreshData();
    }

    public void getRefreshData() {
        Map<String, String> params = new HashMap<>();
        params.put("m", "get");
        params.put("page", String.valueOf(page));

        NetUtils.post("https://www.workboard.example/plugin.php?id=yz_task:manage&ac=refresh", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int errorCode) {
                NetError.showError(TaskRefreshActivity.this, errorCode);
                // Passing null still runs setAdapter, so the spinners stop and the empty state
                // updates.
                setAdapter(null);
            }

            @Override
            public void onSuccess(String result) {
                tempData = JSON.parseObject(result, TaskRefreshData.class);
                if (tempData != null) {
                    setAdapter(tempData.getRefresh());
                }
            }
        });
    }

    /**
     * First call: builds the adapter from whatever came back. Later calls replace the rows on page
     * 1 and append them on later pages.
     */
    private void setAdapter(List<TaskRefreshData.RefreshBean> data) {
        if (refreshAdapter == null) {
            refreshData = data;

            // 实例化
            refreshAdapter = new TaskRefreshAdapter(this, refreshData);
            refreshList.setAdapter(refreshAdapter);
        } else {
            // 判断是更新还是添加
            if (page == 1) {
                swipeRefresh.setRefreshing(false);
                // On page 1 a null result keeps the rows already shown.
                if (data != null) {
                    refreshData = data;
                }

                refreshAdapter.updateAdapter(refreshData);
            } else {
                swipeRefresh.setLoading(false);
                if (data != null && data.size() > 0) {
                    if (refreshData == null) refreshData = data; else refreshData.addAll(data);
                    refreshAdapter.updateAdapter(refreshData);
                } else {
                    swipeRefresh.setLoadEnd();
                    // Example: page 4 comes back empty, so the list is marked ended and page
                    // returns to 3. The next load-more asks for page 4 again.
                    page--;
                }
            }
        }

        // 当前数据是否为空
        swipeRefresh.setEmpty(refreshData == null || refreshData.size() == 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 covers both the add path and the edit path.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            page = 1;
            getRefreshData();
        }
    }
}
