/*
 * Shows a paged task list from the task service, filtered by a uid taken from the fragment
 * arguments. newInstance stores that uid under "toUid", and onCreateView reads it back, using
 * "all" when there are no arguments. Refresh, load-more and the first load all call getShopTask,
 * which signs the parameters with Function.setTaskSign, posts them and hands setAdapter either the
 * task list or null. From its first call on, setAdapter keeps taskListData non-null, replacing it
 * on page 1 and appending to it on later pages. Tapping a row sends that task as JSON to
 * TaskViewActivity.
 */
package com.telsalia.fish.activity.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.taskdisplay.TaskListAdapter;
import com.telsalia.fish.activity.taskdisplay.TaskViewActivity;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.union.TaskListData;
import com.telsalia.fish.union.UnionError;
import com.telsalia.fish.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关注商家发布的任务列表
 */
public class ShopTaskFragment extends Fragment {
    private Context mContext;
    private SwipeRefreshView swipeRefresh;
    private ListView taskList;
    private TaskListAdapter taskListAdapter;
    /**
     * Never null after the first setAdapter call, which is why the load-more branch can call
     * addAll without a null check.
     */
    private List<TaskListData.ListBean> taskListData;

    /**
     * Page number sent to the service, starting at 1; refresh resets it, and load-more raises it,
     * then lowers it again when the later page returns nothing.
     */
    private int page = 1;
    private int realPosition;

    private String toUid;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        // The value read here becomes the by_uid request parameter for every page.
        toUid = getArguments() != null ? getArguments().getString("toUid") : "all";

        View inflate = View.inflate(getActivity(), R.layout.fragment_shop_task, null);
        taskList = inflate.findViewById(R.id.taskList);
        swipeRefresh = inflate.findViewById(R.id.swipeRefresh);
        return inflate;
    }

    public static ShopTaskFragment newInstance(String uid) {
        Bundle args = new Bundle();
        // The title argument is stored empty, and only toUid is read back in this class.
        args.putString("title", "");
        args.putString("toUid", uid);
        ShopTaskFragment shopTaskFragment = new ShopTaskFragment();
        shopTaskFragment.setArguments(args);
        return shopTaskFragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //点击查看任务详情
        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                realPosition = position;
                // Indexes taskListData directly, so the position must match the list last given to
                // the adapter.
                String taskJson = JSON.toJSONString(taskListData.get(realPosition));
                Intent intent = new Intent(mContext, TaskViewActivity.class);
                intent.putExtra("taskJson", taskJson);
                startActivity(intent);
            }
        });

        //绑定刷新监听器
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getShopTask();
            }

            @Override
            public void onLoadMore() {
                page++;
                getShopTask();
            }
        });

        //数据初始化
        getShopTask();
    }

    private void getShopTask() {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("by_app_code", "YOUR_APP_CODE");
        params.put("by_uid", toUid);
        // Page, app code and by_uid all go through Function.setTaskSign, and the map it returns is
        // what gets posted.
        NetUtils.post("https://api.taskunion.example/api/task/pageList", Function.setTaskSign(params), new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {}

            @Override
            public void onFailure(int errorCode) {
                NetError.showError(mContext, errorCode);
                setAdapter(null);
            }

            @Override
            public void onSuccess(String response) {
                // This local variable shadows the field of the same name; the field changes only
                // in setAdapter.
                TaskListData taskListData = JSON.parseObject(response, TaskListData.class);
                // Only code 200 is treated as success. Any other code goes to UnionError and then
                // setAdapter(null), which clears the refresh or loading state as onFailure does.
                if (taskListData.getCode() == 200) {
                    setAdapter(taskListData.getData());
                } else {
                    UnionError.showError(mContext, taskListData.getCode(), taskListData.getMsg());
                    setAdapter(null);
                }
            }
        });
    }

    private void setAdapter(List<TaskListData.ListBean> data) {
        if (taskListAdapter == null) {
            // On the first call a null result becomes an empty list, so later appends never meet
            // null; neither progress indicator is cleared in this branch.
            taskListData = data != null ? data : new ArrayList<TaskListData.ListBean>();
            taskListAdapter = new TaskListAdapter(mContext, taskListData, "reward");
            taskList.setAdapter(taskListAdapter);
        } else {
            if (taskList.getAdapter() == null) {
                taskList.setAdapter(taskListAdapter);
            }
            // Page 1 replaces the list only when data is non-null, so a failed refresh keeps the
            // old rows and just stops the spinner.
            if (page == 1) {
                swipeRefresh.setRefreshing(false);
                if (data != null) {
                    taskListData = data;
                    taskListAdapter.updateAdapter(data);
                }
            } else {
                swipeRefresh.setLoading(false);
                // For example, if page 3 returns no tasks, the load-end state is shown and page
                // goes back to 2, so the next load-more retries page 3.
                if (data != null && data.size() > 0) {
                    taskListData.addAll(data);
                    taskListAdapter.updateAdapter(taskListData);
                } else {
                    swipeRefresh.setLoadEnd();
                    page--;
                }
            }
        }
        // Runs after every branch, showing the empty view whenever the held list has no tasks.
        swipeRefresh.setEmpty(taskListData == null || taskListData.size() == 0);
    }
}
