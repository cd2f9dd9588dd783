/*
 * Shows a paged, pull-to-refresh list of the signed-in user's task records for one sort mode, and
 * opens the matching task screen when a row is tapped. The mode travels in the fragment arguments
 * set by newInstance. getData posts uid, page and mode, and both its success and failure callbacks
 * end in setAdapter. setAdapter builds the adapter on the first response; after that it replaces
 * the rows for page 1 and appends them for later pages. The page field is shared by the
 * refresh/load-more listener and setAdapter, which steps it back when a later page brings nothing.
 */
package com.telsalia.fish.activity.taskjoin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.taskdisplay.TaskSubmitActivity;
import com.telsalia.fish.activity.taskdisplay.TaskViewActivity;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.union.TaskLogsData;
import com.telsalia.fish.union.UnionError;
import com.telsalia.fish.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JoinTaskFragment extends Fragment {

    private Context mContext;
    private ListView mineTaskList;
    private SwipeRefreshView swipeRefresh;
    /**
     * Rows currently shown and indexed by the click handler. Set from the first response, replaced
     * on page 1 and appended to on later pages; it may be null when a response carried no list.
     */
    private List<TaskLogsData.LogsBean> taskData;
    private JoinTaskAdapter joinTaskAdapter;

    private String mode;
    /**
     * One-based page number sent with each request. Refresh resets it to 1 and load-more
     * increments it before fetching. setAdapter decrements it when a later page comes back empty,
     * null or failed, so the same page is asked for again.
     */
    private int page = 1;

    /**
     * Keeps mode in the argument bundle rather than a field, so it survives the fragment being
     * recreated; onCreateView reads it back.
     */
    public static JoinTaskFragment newInstance(String mode) {
        Bundle args = new Bundle();
        args.putString("mode", mode);
        JoinTaskFragment fragment = new JoinTaskFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to "refer" when the fragment has no arguments; the value is later sent as the
        // request's sort and handed to the adapter.
        mode = getArguments() != null ? getArguments().getString("mode") : "refer";
        mContext = getActivity();
        View view = View.inflate(mContext, R.layout.fragment_join_task, null);
        mineTaskList = view.findViewById(R.id.mineTaskList);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mineTaskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                // Status "1" or "2" opens the submit screen keyed by the task log id; any other
                // status opens the task view keyed by the task id.
                if (JoinTaskFragment.this.taskData.get(position).getStatus().equals("1") ||
                        JoinTaskFragment.this.taskData.get(position).getStatus().equals("2")) {
                    intent = new Intent(mContext, TaskSubmitActivity.class);
                    intent.putExtra("logID", JoinTaskFragment.this.taskData.get(position).getTask_log_id());
                } else {
                    intent = new Intent(mContext, TaskViewActivity.class);
                    intent.putExtra("tid", JoinTaskFragment.this.taskData.get(position).getTask_id());
                }
                // A packet id other than "0" is forwarded as pid, so either target screen may
                // receive it.
                if (!JoinTaskFragment.this.taskData.get(position).getPacket_id().equals("0"))
                    intent.putExtra("pid", JoinTaskFragment.this.taskData.get(position).getPacket_id());
                startActivity(intent);
            }
        });

        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from page 1, and setAdapter then replaces the rows
                // instead of appending.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                page++;
                getData();
            }
        });

        // Initial load; it runs only after the views and listeners above exist, because setAdapter
        // touches both.
        getData();
    }

    public void getData() {
        // Without a stored profile the user is sent to login and no request is made, so a pending
        // refresh or load indicator is not cleared on this path.
        UserProfileData profileData = Function.getUserProfile(mContext);
        if (profileData == null) {
            Jump.login(mContext);
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("uid", profileData.getVariables().getMember_uid());
        map.put("page", String.valueOf(page));
        map.put("sort", mode);

        NetUtils.post("https://api.tasks.example/api/task/havePageList", Function.setTaskSign(map), new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String response) {
                TaskLogsData taskLogsData = JSON.parseObject(response, TaskLogsData.class);
                // Any code other than 200 is handled like a failure: no rows are kept for this
                // page and the server message is shown.
                if (taskLogsData.getCode() == 200) {
                    setAdapter(taskLogsData.getData());
                } else {
                    setAdapter(null);
                    UnionError.showError(mContext, taskLogsData.getCode(),
                            taskLogsData.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                // A network failure also goes through setAdapter(null), so the refresh or loading
                // indicator stops and, on a later page, page is stepped back.
                setAdapter(null);
                UnionError.showError(mContext, code);
            }
        });
    }

    private void setAdapter(List<TaskLogsData.LogsBean> taskLogsData) {
        // First response ever: builds the adapter with whatever arrived, even null, and leaves the
        // refresh/loading indicators untouched.
        if (joinTaskAdapter == null) {
            taskData = taskLogsData;
            joinTaskAdapter = new JoinTaskAdapter(mContext, taskData, mode);
            mineTaskList.setAdapter(joinTaskAdapter);
        } else {
            if (mineTaskList.getAdapter() == null)
                mineTaskList.setAdapter(joinTaskAdapter);

            // Page 1 replaces the list outright, so a failed or rejected refresh (null) empties
            // it.
            if (page == 1) {
                swipeRefresh.setRefreshing(false);
                taskData = taskLogsData;
                joinTaskAdapter.updateAdapter(taskData);
            } else {
                swipeRefresh.setLoading(false);
                // Example: a non-empty page 3 is appended to the pages 1–2 rows in the same list
                // object. If page 3 is empty or null, the end marker is set and page goes back to
                // 2, so the next load-more requests 3 again.
                if (taskLogsData != null && taskLogsData.size() > 0) {
                    if (taskData == null)
                        taskData = taskLogsData;
                    else
                        taskData.addAll(taskLogsData);
                    joinTaskAdapter.updateAdapter(taskData);
                } else {
                    swipeRefresh.setLoadEnd();
                    page--;
                }
            }
        }
        // The empty state follows the final row list, so it also shows after a failed first load
        // or refresh.
        swipeRefresh.setEmpty(taskData == null || taskData.size() == 0);
    }
}
