/*
 * Shows a paged list of bidding slots in one of three modes: today's, yesterday's or the user's
 * own bids. The mode is picked by the "order" argument. Tapping a row in today's mode opens a task
 * picker with request 101. The picked task is copied into that row, and a bid dialog then posts
 * the bid with mode "action". In the user's own mode, only rows with status "2" open the picker,
 * with request 102, after which a "change" request is posted. The field realPosition is shared by
 * the click handler, onActivityResult, the dialog and the network callbacks, so they all act on
 * the last tapped row.
 */
package com.telsalia.fish.activity.taskdisplay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.taskpost.ManageTaskActivity;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.bean.AppResult;
import com.telsalia.fish.bean.CommonBean;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.union.TaskListData;
import com.telsalia.fish.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 竞价任务
 */
public class TaskBiddingFragment extends Fragment {

    /**
     * Dialog layout, inflated once and reused, so showBiddingDialog looks up its child views again
     * on each call.
     */
    private View biddingView;
    private ListView biddingList;
    private TaskBiddingAdapter taskBiddingAdapter;
    private SwipeRefreshView swipeRefresh;
    /**
     * One-based page number sent to the server; onRefresh resets it to 1, onLoadMore increments
     * it, and setAdapter steps it back when a page comes back empty.
     */
    private int page = 1;
    private Context mContext;
    /**
     * Rows backing the adapter; the row at realPosition is edited in place by onActivityResult and
     * by the bid success callback.
     */
    private List<CommonBean> taskBiddingData;
    /**
     * Display label of the mode; it falls back to today's bidding when no arguments are set, is
     * mapped to a server key in getBiddingData and is passed on to the adapter.
     */
    private String order = "今日竞价";
    private AlertDialog biddingDialog;
    /**
     * Index of the last tapped row, read later by the result handler, the dialog and the request
     * bodies.
     */
    private int realPosition;

    /**
     * Puts the mode into the fragment arguments so onCreateView can read it back after the
     * fragment is recreated.
     */
    public static TaskBiddingFragment newInstance(String order) {

        Bundle args = new Bundle();
        args.putString("order", order);
        // 实例化这个Fragment
        TaskBiddingFragment fragment = new TaskBiddingFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();

        Bundle arguments = getArguments();
        if (arguments != null) {
            order = arguments.getString("order");
        }

        View rootView = View.inflate(mContext, R.layout.fragment_task_bidding, null);
        biddingList = rootView.findViewById(R.id.biddingList);
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        biddingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saved before branching because the picker result arrives later in
                // onActivityResult, which needs to know which row to fill.
                realPosition = position;
                //分为三种模式
                // 1.今日竞价
                // 2.昨日竞价
                // 3.我的竞价
                if (order.equals("今日竞价")) {
                    Intent intent = new Intent(mContext, ManageTaskActivity.class);
                    intent.putExtra("mode", "selectTask");
                    intent.putExtra("from", "bidding");
                    startActivityForResult(intent, 101);
                } else if (order.equals("我的竞价")) {
                    // In the user's own mode only status "2" rows may be changed; any other status
                    // only shows a toast.
                    if (taskBiddingData.get(realPosition).getStatus().equals("2")) {
                        Intent intent = new Intent(mContext, ManageTaskActivity.class);
                        intent.putExtra("mode", "selectTask");
                        intent.putExtra("from", "bidding");
                        startActivityForResult(intent, 102);
                    } else {
                        Function.toast(mContext, "未竞价成功，不可操作！");
                    }
                } else {
                    // Any other mode, including yesterday's, only opens the task view for the
                    // row's tid.
                    Jump.taskView(mContext, taskBiddingData.get(realPosition).getTid());
                }
            }
        });

        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes setAdapter replace the list rather than append to it.
                page = 1;
                getBiddingData();
            }

            @Override
            public void onLoadMore() {
                // The page is raised before the request; if that page is empty, setAdapter lowers
                // it again. For example, if page 3 is empty, page goes back to 2, so the next
                // load-more asks for 3 again.
                page++;
                getBiddingData();
            }
        });

        getBiddingData();

    }


    //今日竞价、昨日竞价、我的竞价
    private void getBiddingData() {
        Map<String, String> param = new HashMap<>();
        param.put("ac", "bidding");
        param.put("page", String.valueOf(page));

        // Maps the display label to the server's order key; a label that matches no case sends no
        // order parameter.
        switch (order) {
            case "今日竞价":
                param.put("order", "today");
                break;
            case "昨日竞价":
                param.put("order", "yesterday");
                break;
            case "我的竞价":
                param.put("order", "myself");
                break;
        }

        NetUtils.get("https://www.taskhub.example/plugin.php?id=yz_task:list", param, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String result) {
                List<CommonBean> biddings = JSON.parseArray(result, CommonBean.class);
                setAdapter(biddings);
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(mContext, code);
                // A failure passes null, which setAdapter treats as an empty page. On load-more
                // this ends loading and rolls the page back.
                setAdapter(null);
            }
        });
    }

    /**
     * The first call creates the adapter from whatever arrived. Later calls replace the rows on
     * page 1 and append them on any other page, then update the empty state.
     */
    private void setAdapter(List<CommonBean> listData) {
        if (listData == null) {
            // Null becomes an empty list so the size checks and the empty flag below work without
            // null tests.
            listData = new ArrayList<>();
        }
        if (taskBiddingAdapter == null) {
            // The first response becomes the list shared by the fragment and the new adapter.
            this.taskBiddingData = listData;
            taskBiddingAdapter = new TaskBiddingAdapter(mContext, listData, order);
            biddingList.setAdapter(taskBiddingAdapter);
        } else {
            // Re-attaches the existing adapter if the list view no longer holds one.
            if (biddingList.getAdapter() == null) {
                biddingList.setAdapter(taskBiddingAdapter);
            }
            if (page == 1) {
                swipeRefresh.setRefreshing(false);
                this.taskBiddingData = listData;
                taskBiddingAdapter.updateAdapter(listData);
            } else {
                swipeRefresh.setLoading(false);
                if (listData != null && listData.size() > 0) {
                    // New rows are appended to the fragment's list, and the whole list is handed
                    // to the adapter.
                    taskBiddingData.addAll(listData);
                    taskBiddingAdapter.updateAdapter(taskBiddingData);
                } else {
                    // An empty page marks the end of loading and undoes the earlier page++.
                    swipeRefresh.setLoadEnd();
                    page--;
                }
            }
        }
        swipeRefresh.setEmpty(taskBiddingData == null || taskBiddingData.size() == 0);
    }


    //显示竞价窗口
    private void showBiddingDialog() {
        // The dialog is built once; each later call only refreshes the title, the price text and
        // the confirm handler.
        if (biddingDialog == null) {
            biddingView = View.inflate(mContext, R.layout.dialog_task_manage, null);
            TextView negativeButton = biddingView.findViewById(R.id.negativeButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    biddingDialog.dismiss();
                }
            });
            biddingDialog = new AlertDialog.Builder(mContext)
                    .setView(biddingView)
                    .setCancelable(false)
                    .create();
        }

        TextView dialogTitle = biddingView.findViewById(R.id.dialogTitle);
        TextView auditTips = biddingView.findViewById(R.id.auditTips);
        final EditText auditReason = biddingView.findViewById(R.id.auditReason);
        // Limits the bid field to the numeric keyboard.
        auditReason.setInputType(InputType.TYPE_CLASS_NUMBER);
        dialogTitle.setText("竞价任务");
        // Shows the current price of the tapped row.
        auditTips.setText(Html.fromHtml("当前价格：" + taskBiddingData.get(realPosition).getMoney() + "</font>元"));
        auditReason.setHint("请输入您的出价");

        TextView positiveButton = biddingView.findViewById(R.id.positiveButton);
        // Reset on every show; it reads realPosition when clicked, so it always checks against the
        // tapped row's current money.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                auditReason.setError(null);
                if (auditReason.getText().toString().isEmpty()) {
                    auditReason.setError("竞价不能为空");
                    auditReason.requestFocus();
                } else if (Float.valueOf(auditReason.getText().toString()) - Float.valueOf(taskBiddingData.get(realPosition).getMoney()) >= 10) {
                    biddingAction(auditReason.getText().toString());
                } else {
                    auditReason.setError("每次至少加价10元");
                    auditReason.requestFocus();
                }
            }
        });
        Dialog.dialogShowStyle(mContext, biddingDialog);
    }

    //正式竞价动作
    private void biddingAction(final String money) {
        // Sends the row's fields, which in today's mode were just overwritten in onActivityResult
        // with the picked task, together with the bid amount.
        Map<String, String> param = new HashMap<>();
        param.put("mode", "action");
        param.put("money", money);
        param.put("display", taskBiddingData.get(realPosition).getDisplay());
        param.put("bid", taskBiddingData.get(realPosition).getBid());
        param.put("tid", taskBiddingData.get(realPosition).getTid());
        param.put("title", taskBiddingData.get(realPosition).getTitle());
        param.put("type", taskBiddingData.get(realPosition).getType());
        param.put("className", taskBiddingData.get(realPosition).getClassName());
        param.put("reward", taskBiddingData.get(realPosition).getReward());
        param.put("num", taskBiddingData.get(realPosition).getNum());

        NetUtils.post("https://www.taskhub.example/plugin.php?id=yz_task:index&ac=bidding", param, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String result) {
                AppResult appResult = JSON.parseObject(result, AppResult.class);
                if (appResult != null) {
                    if (appResult.getCode().equals("success")) {
                        Function.toast(mContext, appResult.getMsg());
                        if (biddingDialog != null) {
                            biddingDialog.dismiss();
                        }
                        // The local row shows the new bid at once, formatted to one decimal with a
                        // US locale; for example, "65" becomes "65.0", and the bidding time is set
                        // to now.
                        taskBiddingData.get(realPosition).setMoney(String.format(Locale.US, "%.1f", Float.valueOf(money)));
                        taskBiddingData.get(realPosition).setBiddingTime(Function.getCurrentTime() + "");
                        taskBiddingAdapter.notifyDataSetChanged();
                    } else {
                        // On a non-success code the dialog stays open, so the user can change the
                        // bid and retry.
                        NetError.showMsg(mContext, appResult.getCode(), appResult.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(mContext, code);
            }
        });
    }


    //竞价任务变更
    private void biddingChange() {
        // Posts the same row fields as biddingAction, but with mode "change" and no money; it is
        // reached only from request 102.
        Map<String, String> param = new HashMap<>();
        param.put("mode", "change");
        param.put("display", taskBiddingData.get(realPosition).getDisplay());
        param.put("bid", taskBiddingData.get(realPosition).getBid());
        param.put("tid", taskBiddingData.get(realPosition).getTid());
        param.put("title", taskBiddingData.get(realPosition).getTitle());
        param.put("type", taskBiddingData.get(realPosition).getType());
        param.put("className", taskBiddingData.get(realPosition).getClassName());
        param.put("reward", taskBiddingData.get(realPosition).getReward());
        param.put("num", taskBiddingData.get(realPosition).getNum());

        NetUtils.post("https://www.taskhub.example/plugin.php?id=yz_task:index&ac=bidding", param, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String result) {
                AppResult appResult = JSON.parseObject(result, AppResult.class);
                if (appResult != null) {
                    if (appResult.getCode().equals("success")) {
                        Function.toast(mContext, appResult.getMsg());
                        // The row was already edited before the request, so success only redraws
                        // the list.
                        taskBiddingAdapter.notifyDataSetChanged();
                    } else {
                        NetError.showMsg(mContext, appResult.getCode(), appResult.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(mContext, code);
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 101 copies the picked task into the tapped row, with the remaining count turned
        // into a string. It sets the uid from the stored profile when one exists, then opens the
        // bid dialog.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String taskJson = data.getStringExtra("taskJson");
                if (taskJson != null) {
                    if (taskBiddingData != null) {
                        TaskListData.ListBean task = JSON.parseObject(taskJson, TaskListData.ListBean.class);
                        taskBiddingData.get(realPosition).setTid(task.getTask_id());
                        taskBiddingData.get(realPosition).setType(task.getTask_type_name());
                        taskBiddingData.get(realPosition).setTitle(task.getTitle());
                        taskBiddingData.get(realPosition).setClassName(task.getTask_platform_name());
                        taskBiddingData.get(realPosition).setReward(task.getMember_reward());
                        taskBiddingData.get(realPosition).setNum(task.getSurplus_number() + "");

                        UserProfileData userProfile = Function.getUserProfile(mContext);
                        if (userProfile != null) {
                            taskBiddingData.get(realPosition).setUid(userProfile.getVariables().getMember_uid());
                        }
                        // Redraws first so the row behind the dialog already shows the picked
                        // task.
                        taskBiddingAdapter.notifyDataSetChanged();
                        showBiddingDialog();
                    }
                }
            }
        }

        // Request 102 copies the same task fields but no uid, then posts the change at once
        // without a dialog.
        if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String taskJson = data.getStringExtra("taskJson");
                if (taskJson != null) {
                    if (taskBiddingData != null) {
                        TaskListData.ListBean task = JSON.parseObject(taskJson, TaskListData.ListBean.class);
                        taskBiddingData.get(realPosition).setTid(task.getTask_id());
                        taskBiddingData.get(realPosition).setType(task.getTask_type_name());
                        taskBiddingData.get(realPosition).setTitle(task.getTitle());
                        taskBiddingData.get(realPosition).setClassName(task.getTask_platform_name());
                        taskBiddingData.get(realPosition).setReward(task.getMember_reward());
                        taskBiddingData.get(realPosition).setNum(task.getSurplus_number() + "");
                        biddingChange();
                    }
                }
            }
        }
    }
}
