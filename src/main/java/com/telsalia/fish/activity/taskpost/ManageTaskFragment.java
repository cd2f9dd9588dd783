/*
 * Shows the signed-in user's posted tasks for one mode ("run", "select", "all" or another sort
 * value) in a paged ListView inside a SwipeRefreshView. getData posts page, uid and sort to the
 * task list endpoint, and every reply, failed or not, goes through setAdapter. setAdapter creates
 * the ManageTaskAdapter on the first reply; after that it replaces the rows on page 1 and appends
 * them on later pages. Tapping a row either passes its JSON to the host ManageTaskActivity or
 * opens ManageViewActivity for a result, and the edits that come back are written into the cached
 * row. The host context must be a ManageTaskActivity, because several paths cast it.
 */
package com.telsalia.fish.activity.taskpost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.union.TaskListData;
import com.telsalia.fish.union.UnionError;
import com.telsalia.fish.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManageTaskFragment extends Fragment {
    /**
     * Read from the "mode" argument in onCreateView. It picks what a row click does, the sort
     * value sent to the server and whether header tips are set.
     */
    private String mode;
    private Context mContext;
    /**
     * One-based. Pull-to-refresh resets it to 1 and load-more increments it; setAdapter steps it
     * back when a later page comes back empty.
     */
    private int page = 1;
    private SwipeRefreshView swipeRefresh;
    private ManageTaskAdapter taskManageAdapter;
    private ListView manageList;
    /**
     * Rows in ListView order, shared with the adapter, so a click position indexes this list
     * directly.
     */
    private List<TaskListData.ListBean> taskData;

    /**
     * Row last tapped, kept so onActivityResult can patch that same row after ManageViewActivity
     * returns.
     */
    private int realPosition;
    /**
     * When set, the next onResume reloads the list once and clears the flag.
     */
    private boolean onResumeRefresh = false;
    // 创建Fragment方法
    public static ManageTaskFragment newInstance(String sort) {
        Bundle args = new Bundle();
        args.putString("mode", sort);
        ManageTaskFragment fragment = new ManageTaskFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();

        mode = getArguments() != null ? getArguments().getString("mode") : "run";

        View view = View.inflate(mContext, R.layout.fragment_task_manage, null);

        manageList = view.findViewById(R.id.manageList);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        manageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                realPosition = position;

                // The row is serialized with fastjson so it can travel as a plain String, either
                // to the activity method or as an Intent extra.
                String taskDataJson = JSON.toJSONString(taskData.get(realPosition));

                // In "select" and "all" modes the host activity takes the row and no detail screen
                // opens.
                if (mode.equals("select") || mode.equals("all")) {
                    ((ManageTaskActivity)mContext).toSelectTask(taskDataJson);
                } else {
                    Intent manageIntent = new Intent(mContext, ManageViewActivity.class);
                    manageIntent.putExtra("taskDataJson", taskDataJson);
                    // Request code 101 is the only code onActivityResult handles.
                    startActivityForResult(manageIntent, 101);
                }
            }
        });

        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes setAdapter replace the rows instead of appending.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                page ++;
                getData();
            }
        });

        getData();

        if (mode.equals("run")) {
            overtimeAction();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (onResumeRefresh) {
            onResumeRefresh = false;
            getData();
        }
    }

    /**
     * With no stored profile it opens login and sends nothing. Otherwise the signed parameters
     * from Function.setTaskSign are posted, and the reply is handed to setAdapter.
     */
    public void getData() {
        UserProfileData userProfile = Function.getUserProfile(mContext);
        if (userProfile == null) {
            Jump.login(mContext);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("page",String.valueOf(page));
        params.put("uid", userProfile.getVariables().getMember_uid());
        // "select" mode asks the server for the "run" list. Every other mode is sent unchanged as
        // the sort.
        if (mode != null && mode.equals("select")) {
            params.put("sort","run");
        } else {
            params.put("sort",mode);
        }

        String url = "https://api.jobcenter.example/api/task/runPageList";
        Map<String, String> signedMap = Function.setTaskSign(params);
        NetUtils.post(url, signedMap, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int errorCode) {
            	// Passing null still runs setAdapter, so the refresh and loading spinners stop and
            	// the empty state updates.
            	setAdapter(null);
                UnionError.showError(mContext, errorCode);
            }

            @Override
            public void onSuccess(String result) {
                TaskListData resultBean = JSON.parseObject(result, TaskListData.class);
                if (resultBean.getCode() == 200) {
                    setAdapter(resultBean.getData());
                } else {
                    setAdapter(null);
                    UnionError.showError(mContext, resultBean.getCode(), resultBean.getMsg());
                }
            }
        });
    }

    /**
     * First call: builds the adapter from the list, even if it is null. In "run" mode an empty
     * first result also sets a header tip and calls toPage(1, false) on the host. Later calls
     * either replace the rows or append them, depending on page.
     */
    private void setAdapter(List<TaskListData.ListBean> list) {
        if (taskManageAdapter == null) {
            taskData = list;
            // 实例化
            taskManageAdapter = new ManageTaskAdapter(mContext, taskData, ManageTaskFragment.this);
            manageList.setAdapter(taskManageAdapter);

            if ((list == null || list.size() == 0) && mode.equals("run")) {
                ((ManageTaskActivity)mContext).setHeaderTips("暂无任务进行中!");
                ((ManageTaskActivity)mContext).toPage(1, false);
            }
        } else {
            // In "run" mode every reply after the first resets the header tip to the timeout
            // warning.
            if (mode.equals("run")) {
                ((ManageTaskActivity)mContext).setHeaderTips("若多次超时未审核，任务将被暂停!");
            }

            if (manageList.getAdapter() == null) {
                manageList.setAdapter(taskManageAdapter);
            }
            if (page == 1) {
                swipeRefresh.setRefreshing(false);
                // On page 1 the reply replaces the rows even when it is null, which empties the
                // list.
                taskData = list;
                taskManageAdapter.updateAdapter(taskData);
            } else {
                swipeRefresh.setLoading(false);
                if (list != null && list.size() > 0) {
                    if (taskData == null) {
                        taskData = new ArrayList<>();
                    }
                    taskData.addAll(list);
                    taskManageAdapter.updateAdapter(taskData);
                } else {
                    // Example: page 3 returns nothing, so the list is marked ended and page drops
                    // back to 2. The next load-more asks for page 3 again.
                    swipeRefresh.setLoadEnd();
                    page --;
                }
            }
        }
        // The empty view follows taskData after every path, including a failed first load.
        swipeRefresh.setEmpty(taskData == null || taskData.size() == 0);
    }

	public String getMode() {
		return mode;
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String newNumber = data.getStringExtra("newNumber");
                if (newNumber != null && taskData != null) {
                    // newNumber is what the row shows as left (total - completed): the places added go to both counts
                    TaskListData.ListBean task = taskData.get(realPosition);
                    // Example: total 50 and completed 20 show 30 left. If newNumber is "40", then
                    // added is 10, total becomes 60 and surplus goes up by 10.
                    int added = Integer.parseInt(newNumber) - (Integer.parseInt(task.getTotal_number()) - task.getCompleted_number());
                    task.setTotal_number(String.valueOf(Integer.parseInt(task.getTotal_number()) + added));
                    task.setSurplus_number(task.getSurplus_number() + added);
                    taskManageAdapter.updateAdapter(taskData);
                }
                String newReward = data.getStringExtra("newReward");
                if (newReward != null && taskData != null) {
                    taskData.get(realPosition).setReward(newReward);
                    taskManageAdapter.updateAdapter(taskData);
                }

                Log.d("tag", "onActivityResult: refresh");
                // Any "refresh" extra, whatever its value, reloads the list from page 1.
                String refresh = data.getStringExtra("refresh");
                if (refresh !=  null) {
                    page = 1;
                    getData();
                }
            }
        }
    }

    private void overtimeAction(){

    }
}
