/*
 * Shows a pull-to-refresh, load-more list of task reports for one mode, taken from the fragment
 * arguments and defaulting to "defendant". onCreateView reads the mode and finds the views.
 * onViewCreated wires row clicks and the refresh/load-more listener, then makes the first fetch.
 * getData posts the signed page request and hands the result to setAdapter. The page counter is
 * shared state: refresh resets it to 1, load-more increments it before fetching, and setAdapter
 * uses it to choose between replacing and appending.
 */
package com.telsalia.fish.activity.taskreport;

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
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.union.TaskReportData;
import com.telsalia.fish.union.UnionError;
import com.telsalia.fish.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskReportFragment extends Fragment {

    private Context mContext;
    private ListView reportList;
    private SwipeRefreshView swipeRefresh;
    private String mode;
    private List<TaskReportData.ReportBean> taskReportData;
    private TaskReportAdapter taskReportAdapter;
    /**
     * One-based page sent to the server; setAdapter rolls it back when a later page comes back
     * empty.
     */
    private int page = 1;

    public static TaskReportFragment newInstance(String mode) {
        Bundle args = new Bundle();
        args.putString("mode", mode);
        TaskReportFragment fragment = new TaskReportFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            mode = getArguments().getString("mode");
        } else {
            mode = "defendant";
        }

        mContext = getActivity();
        View view = View.inflate(mContext, R.layout.fragment_task_report, null);
        reportList = view.findViewById(R.id.reportList);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Opens the report detail for the tapped row from taskReportData, the list the adapter
        // also holds.
        reportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, ReportViewActivity.class);
                intent.putExtra("status", taskReportData.get(position).getStatus());
                intent.putExtra("reportID", taskReportData.get(position).getReport_id());
                mContext.startActivity(intent);
            }
        });

        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                page++;
                getData();
            }
        });
        getData();
    }

    public void getData() {
        UserProfileData user = Function.getUserProfile(mContext);
        if (user == null) {
            Jump.login(mContext);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("uid", user.getVariables().getMember_uid());
            params.put("page", String.valueOf(page));
            // The mode is sent as the sort filter, so each fragment instance lists one side of the
            // reports.
            params.put("sort", mode);
            NetUtils.post("https://api.taskserver.example/api/report/page", Function.setTaskSign(params), new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {

                }

                @Override
                public void onSuccess(String response) {
                    // Non-200 codes and network failures both pass null, so setAdapter keeps
                    // whatever rows are already shown.
                    TaskReportData result = JSON.parseObject(response, TaskReportData.class);
                    if (result.getCode() == 200) {
                        setAdapter(result.getData());
                    } else {
                        setAdapter(null);
                        UnionError.showError(mContext, result.getCode(), result.getMsg());
                    }
                }

                @Override
                public void onFailure(int failCode) {
                    setAdapter(null);
                    UnionError.showError(mContext, failCode);
                }
            });
        }
    }

    private void setAdapter(List<TaskReportData.ReportBean> data) {
        // The first result, even null, creates the adapter. The adapter substitutes its own empty
        // list for null, which leaves taskReportData null until data arrives.
        if (taskReportAdapter == null) {
            taskReportData = data;
            taskReportAdapter = new TaskReportAdapter(mContext, taskReportData, mode);
            reportList.setAdapter(taskReportAdapter);
        } else {
            if (reportList.getAdapter() == null) reportList.setAdapter(taskReportAdapter);
            // Page 1 replaces the rows and ends the refresh spinner. Later pages end the load
            // spinner and append to the list shared with the adapter.
            if (page == 1) {
                swipeRefresh.setRefreshing(false);
                if (data != null) {
                    taskReportData = data;
                    taskReportAdapter.updateAdapter(data);
                }
            } else {
                swipeRefresh.setLoading(false);
                if (data != null && data.size() > 0) {
                    if (taskReportData == null) taskReportData = data; else taskReportData.addAll(data);
                    taskReportAdapter.updateAdapter(taskReportData);
                } else {
                    // An empty or failed page marks the end and undoes the increment. For example,
                    // an empty page 3 sets page back to 2, so the next load-more asks for page 3
                    // again.
                    swipeRefresh.setLoadEnd();
                    page = page - 1;
                }
            }
        }
        // The empty state follows the fragment's list, so it shows after a failed first load even
        // though the adapter holds an empty list.
        swipeRefresh.setEmpty(taskReportData == null || taskReportData.size() == 0);
    }
}
