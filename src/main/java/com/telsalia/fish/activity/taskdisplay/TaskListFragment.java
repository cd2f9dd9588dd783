/*
 * Shows a paged, pull-to-refresh list of tasks fetched from a remote API, sorted by the order
 * string given to newInstance. onCreateView reads that order and finds the views, and
 * onViewCreated wires item clicks and the refresh and load-more listener. For some orders it then
 * loads at once; otherwise it loads when getListData is called, even if that call came before the
 * view existed. getListData posts page, sort, type and uid, and setAdapter either replaces the
 * list on page 1 or appends later pages. When the task detail screen returns a credit threshold, a
 * confirm dialog offers to switch to simple tasks.
 */
package com.telsalia.fish.activity.taskdisplay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.union.TaskListData;
import com.telsalia.fish.union.UnionError;
import com.telsalia.fish.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * =======================================
 * 任务列表通用布局
 * ========================================
 */

public class TaskListFragment extends Fragment {
    private Context mContext;
    /**
     * Passed unchanged to every TaskListAdapter this fragment creates and never reassigned here.
     */
    private String mode = "reward";
    /*--------------- Data ---------------*/
    private UserProfileData userProfile;
    /**
     * Same list the adapter displays; item clicks index straight into it, so it must stay in step
     * with the adapter's rows.
     */
    private List<TaskListData.ListBean> taskListData;
    private TaskListAdapter taskListAdapter;
    private AlertDialog confirmDialog;
    private TextView dialogContent;
    // 任务类型和分类
    private int page = 1;
    /**
     * Last requested type, reused by pull-to-refresh and load-more; an empty value sends no type
     * filter.
     */
    private String taskType = ""; // 任务类型分类
    /**
     * Drives both the sort parameter sent to the server and whether the list loads as soon as the
     * view is created.
     */
    private String taskOrder = ""; // 任务显示排列 order显示的关键
    private int realPosition;
    /**
     * Set by getListData when it runs before onCreateView has assigned taskList, so onViewCreated
     * can perform the deferred load.
     */
    private boolean loadOnView; // 视图创建前被选中（从外部直接打开某页），创建后加载

    /*--------------- View ---------------*/
    private ListView taskList;
    private SwipeRefreshView swipeRefresh;

    /**
     * The order is stored in the arguments Bundle, so the fragment can be recreated with a
     * no-argument constructor and still read it back in onCreateView.
     */
    public static TaskListFragment newInstance(String order) {
        Bundle args = new Bundle();
        args.putString("order", order);
        TaskListFragment fragment = new TaskListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();

        // With no arguments the order falls back to "default", which is one of the orders that
        // load immediately.
        taskOrder = getArguments() != null ? getArguments().getString("order") : "default";

        View view = View.inflate(mContext, R.layout.fragment_task_list, null);

        taskList = view.findViewById(R.id.taskList);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Cached profile; getListData and showConfirmDialog fetch the profile again themselves
        // rather than using this field.
        userProfile = Function.getUserProfile(mContext);
        // 单击事件：跳转任务查看
        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                realPosition = position;
                // The clicked task is serialized to JSON so the detail activity receives it as a
                // single string extra.
                String taskJson = JSON.toJSONString(taskListData.get(position));
                Intent intent = new Intent(mContext, TaskViewActivity.class);
                intent.putExtra("taskJson", taskJson);
                // Request code 101 is the one onActivityResult checks for the failCredit result.
                startActivityForResult(intent, 101);

                if (taskOrder.equals("share")) {
                    Function.toast(mContext, "转发到悬赏群，可获得转发奖励！");
                }
            }
        });

        // 下拉加载，上拉加载事件监听
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes setAdapter replace the list instead of appending to
                // it.
                page = 1;
                getListData(taskType);
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request; if that page comes back empty,
                // setAdapter steps it back, e.g. an empty page 3 leaves page at 2 so the next
                // load-more asks for 3 again.
                page++;
                getListData(taskType);
            }
        });

        // 是否加载任务列表
        if (taskOrder.equals("default") || taskOrder.equals("first") || taskOrder.equals("fast") || taskOrder.equals("bank")) {
            // These four orders load immediately and also fire the auto-refresh request; other
            // orders wait until selected.
            getListData(taskType);
            // 激活自动刷新
            autoRefreshAction();
        } else if (loadOnView) {
            getListData(taskType);
        }
    }

    /**
     * 从第一页重新取回任务列表
     */
    public void reloadListData(String taskTypeID) {
        page = 1;
        getListData(taskTypeID);
    }

    /**
     * 取回任务列表
     */
    public void getListData(String taskTypeID) {
        // Stored before the null check so a deferred load later uses the same type.
        taskType = taskTypeID;
        // A null list view means the view has not been created yet; the request is postponed
        // rather than sent.
        if (taskList == null) {
            loadOnView = true;
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));

        /*--------------- 排序 ---------------*/
        if (taskOrder != null && taskOrder.equals("first")) {
            // "first" is sent as sort "new"; every other order is sent unchanged.
            params.put("sort", "new");
        } else {
            params.put("sort", taskOrder);
        }

        /*--------------- 任务类型 ---------------*/
        if (taskType != null && !taskType.isEmpty()) {
            params.put("task_type_id", taskType); // 任务类型
        }

        UserProfileData userProfile = Function.getUserProfile(mContext);
        if (userProfile != null) {
            // uid is only sent when a stored profile exists.
            params.put("uid", userProfile.getVariables().getMember_uid());
        }

        // Parameters are signed by Function.setTaskSign before posting.
        NetUtils.post("https://api.tasks.example/api/task/pageList", Function.setTaskSign(params), new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int code) {
                UnionError.showError(mContext, code);
                // A null result still stops the refresh or load indicator; on page 1 it clears the
                // list, on later pages it is treated as end of data and the page is rolled back.
                setAdapter(null); // 关闭刷新提示
            }

            @Override
            public void onSuccess(String response) {
                TaskListData listData = JSON.parseObject(response, TaskListData.class);
                // Success is judged by the code in the response body, not only by the HTTP
                // callback.
                if (listData.getCode() == 200) {
                    setAdapter(listData.getData()); // 通过上下拉刷新，关闭刷新提示
                } else {
                    UnionError.showError(mContext, listData.getCode(), listData.getMsg());
                    setAdapter(null); // 关闭刷新提示
                }
            }
        });
    }

    // 初始列表或改变适配器数据
    private void setAdapter(List<TaskListData.ListBean> result) {
        // 适配器未初始化
        if (taskListAdapter == null) {
            // On the first result the adapter is created with the result as given, even null; the
            // refreshing and loading flags are not reset on this path.
            taskListData = result;
            taskListAdapter = new TaskListAdapter(mContext, taskListData, mode);
            taskList.setAdapter(taskListAdapter);
        } else {
            // Re-attaches the kept adapter when the list view has none, such as after the view is
            // recreated.
            if (taskList.getAdapter() == null) {
                taskList.setAdapter(taskListAdapter);
            }
            if (page == 1) { // 下拉刷新
                swipeRefresh.setRefreshing(false);
                taskListData = result;
                taskListAdapter.updateAdapter(result);
            } else { // 上拉加载
                swipeRefresh.setLoading(false);
                // A non-empty later page is appended, creating the backing list first if earlier
                // loads left it null.
                if (result != null && result.size() > 0) {
                    if (taskListData == null) {
                        taskListData = new ArrayList<>();
                    }
                    taskListData.addAll(result);
                    taskListAdapter.updateAdapter(taskListData);
                } else {
                    // An empty later page marks the end of loading.
                    swipeRefresh.setLoadEnd();
                    page--;
                }
            }
        }
        // The empty state shows whenever the backing list is null or has no items.
        swipeRefresh.setEmpty(taskListData == null || taskListData.size() == 0);
    }

    /**
     * trust is the credit threshold text returned by the detail screen; it is only shown in the
     * message.
     */
    private void showConfirmDialog(String trust) {
        // Built once and reused; later calls only refresh the message text.
        if (confirmDialog == null) {
            View confirmDiv = View.inflate(mContext, R.layout.common_dialog_confirm, null);
            TextView negativeButton = (TextView) confirmDiv.findViewById(R.id.negativeButton);
            TextView positiveButton = (TextView) confirmDiv.findViewById(R.id.positiveButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The else branch casts mContext to TaskListActivity, so the fragment must be
                    // hosted by that activity for it to work.
                    confirmDialog.dismiss();
                    // 单列表模式（bank/first/fast）没有第3页，另开简单任务列表
                    if (taskOrder.equals("repeat") || Arrays.asList("bank", "first", "fast").contains(((Activity) mContext).getIntent().getStringExtra("order"))) {
                        Intent intent = new Intent(mContext, TaskListActivity.class);
                        intent.putExtra("order", "simple");
                        startActivity(intent);
                    } else {
                        ((TaskListActivity) mContext).toPage(3);
                    }

                }
            });
            dialogContent = (TextView) confirmDiv.findViewById(R.id.dialogContent);

            confirmDialog = new AlertDialog.Builder(mContext)
                    .setView(confirmDiv)
                    .setCancelable(false)
                    .create();
        }

        userProfile = Function.getUserProfile(mContext);
        // Current credits are read from the first space entry of the profile.
        dialogContent.setText(Html.fromHtml("<font color='#fc7946'>当前信誉" + userProfile.getVariables().getSpace().get(0).getCredits() + "只能做简单任务。<br><br>信誉达到" + trust + "后可做高价任务。<br><br>点击确认为你筛选简单任务？</font>"));

        Dialog.dialogShowStyle(mContext, confirmDialog);
    }

    // 自动刷新提交
    private void autoRefreshAction() {
        // Posts a signed empty parameter map; all three callbacks ignore the outcome, so nothing
        // here depends on the response.
        String url = "https://www.helper.example/plugin.php?id=yz_api:task&ac=auto";
        Map<String, String> params = new HashMap<>();
        NetUtils.post(url, Function.setTaskSign(params), new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int code) {
            }

            @Override
            public void onSuccess(String response) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 信誉不足时提示筛选简单任务
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            // Only a result carrying a failCredit extra opens the dialog; other results from the
            // detail screen are ignored.
            if (data != null) {
                String checkCredit = data.getStringExtra("failCredit");
                if (checkCredit != null) {
                    showConfirmDialog(checkCredit);
                }
            }
        }
    }
}
