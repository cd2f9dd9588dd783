/*
 * Shows one category of tasks as a paged, pull-to-refresh list, with the category chosen from the
 * fragment's "title" argument. onCreateView maps that title to an item code and inflates the
 * layout. onActivityCreated then wires refresh and load-more so each sets page and calls
 * getEverydayTask. That request posts item and page, and the parsed task list goes to setAdapter,
 * which either builds the adapter or replaces or extends the list. page, taskListData and
 * everydayTaskAdapter are the state these calls share.
 */
package com.telsalia.fish.activity.everyday;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.packet.PackageLogActivity;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.data.TaskSystemData;
import com.telsalia.fish.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EverydayTaskFragment extends Fragment {

    private Context mContext;
    private View root;
    private TaskSystemData taskSystemData;
    private List<TaskSystemData.VariablesBean.TasklistBean> taskListData;
    private ListView everydayTask;
    private SwipeRefreshView swipeRefresh;
    private EverydayTaskAdapter everydayTaskAdapter;

    /**
     * One-based page sent to the server. Refresh resets it to 1, load-more adds 1, and setAdapter
     * takes it back by 1 when a later page comes back empty or fails.
     */
    private int page = 1;
    /**
     * Value sent as "item"; it stays "new" when the title is missing or matches none of the four
     * known titles.
     */
    private String moduleItem = "new";

    /**
     * Stores the title in the arguments so onCreateView can read it back and pick the category.
     */
    public static EverydayTaskFragment newInstance(String title) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        EverydayTaskFragment fragment = new EverydayTaskFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = getActivity();

        Bundle bundle = getArguments();
        if (bundle != null) {
            String s = bundle.getString("title");
            if (s != null) {
                switch (s) {
                    case "新任务":
                        moduleItem = "new";
                        break;
                    case "进行中":
                        moduleItem = "doing";
                        break;
                    case "已失败":
                        moduleItem = "failed";
                        break;
                    case "已完成":
                        moduleItem = "done";
                        break;
                }
            }
        }

        // Kept in a field because onActivityCreated looks up the list and refresh views from it.
        root = View.inflate(getActivity(), R.layout.fragment_everyday_task, null);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        everydayTask = root.findViewById(R.id.everydayTask);
        swipeRefresh = root.findViewById(R.id.swipeRefresh);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getEverydayTask();
            }
        });

        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                page = page + 1;
                getEverydayTask();
            }
        });

        // The adapter field outlives the view, so when the view is rebuilt on the same instance
        // the existing list is reattached instead of fetched again.
        if (everydayTaskAdapter == null) {
            getEverydayTask();
        } else {
            everydayTask.setAdapter(everydayTaskAdapter);
            if (taskListData == null || taskListData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        }
    }

    /**
     * Sends the current moduleItem and page; callers set page first, and the result reaches
     * setAdapter asynchronously.
     */
    public void getEverydayTask() {
        Map<String, String> params = new HashMap<>();
        params.put("item", moduleItem);
        params.put("page", String.valueOf(page));

        NetUtils.post("https://www.backend.example/api/mobile/index.php?version=5&module=task", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(mContext, code);
                // A failed request is handled like an empty result, so on a later page it undoes
                // the page increment and stops further loading.
                setAdapter(null);
            }

            @Override
            public void onSuccess(String json) {
                taskSystemData = JSON.parseObject(json, TaskSystemData.class);
                if (taskSystemData != null) {
                    setAdapter(taskSystemData.getVariables().getTasklist());
                }
            }
        });
    }

    /**
     * Handles three cases: first load builds the adapter, page 1 replaces the list, and later
     * pages append. Example: if page 3 returns no rows, page goes back to 2 and load end is set,
     * so a later load-more asks for page 3 again.
     */
    private void setAdapter(List<TaskSystemData.VariablesBean.TasklistBean> data) {
        if (everydayTaskAdapter == null) {

            taskListData = data;
            everydayTaskAdapter = new EverydayTaskAdapter(mContext, taskListData, moduleItem);
            everydayTask.setAdapter(everydayTaskAdapter);
            if (taskListData == null || taskListData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else {
            // Page 1 means a refresh, so the old rows are dropped rather than kept.
            if (page == 1) {

                taskListData = data;
                everydayTaskAdapter.updateAdapter(taskListData);
                if (taskListData != null && taskListData.size() > 0) {
                    swipeRefresh.setLoadEnd(false);
                } else {
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setRefreshing(false);
            } else {
                if (data != null && data.size() > 0) {
                    taskListData.addAll(data);
                    everydayTaskAdapter.updateAdapter(taskListData);
                    swipeRefresh.setLoadEnd(false);
                } else {
                    // Rolls back the increment made in onLoadMore, so the page with no rows is not
                    // skipped later.
                    page = page - 1;
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setLoading(false);
            }
        }
    }

    /**
     * Reloads from the first page, keeping the current category.
     */
    public void updateAdapter() {
        page = 1;
        getEverydayTask();
    }

    /**
     * Hides the packet box and gives the bottom bar its rounded background; if the box is shown,
     * tapping it opens PackageLogActivity with pid "1".
     */
    private void initView() {
        LinearLayout bgBottom = root.findViewById(R.id.bgBottom);
        LinearLayout packetBox = root.findViewById(R.id.packetBox);

        bgBottom.setBackgroundResource(R.drawable.gray_radius_bottom3);
        packetBox.setVisibility(View.GONE);

        packetBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PackageLogActivity.class);
                intent.putExtra("pid", "1");
                startActivity(intent);
            }
        });
    }

}
