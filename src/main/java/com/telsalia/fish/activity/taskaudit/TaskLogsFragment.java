/*
 * Shows one task's participation logs in a paged list that supports pull-to-refresh and load-more.
 * The logs come from one of two endpoints, chosen by the mode argument. onCreateView reads the
 * mode and binds the views. onViewCreated takes the deposit and task ID from the host
 * TaskLogsActivity, wires the click handlers and calls getData, which hands each response to
 * setAdapter to replace or extend the list. page, realPosition and taskData are shared across
 * these steps: realPosition remembers the tapped row so that later callbacks (the payout dialog,
 * its network reply and activity results) update that same entry. The payout flow runs
 * showPayForDialog, then payForAction, then a local update of the row or the finish button.
 */
package com.telsalia.fish.activity.taskaudit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.taskdisplay.TaskSubmitActivity;
import com.telsalia.fish.activity.tool.ImageSelectActivity;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.MyApplication;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.bean.MessageEntity;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.union.TaskLogsData;
import com.telsalia.fish.union.UnionError;
import com.telsalia.fish.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskLogsFragment extends Fragment {

    private Context mContext;
    /**
     * Either "finish" or a sort value sent to the server. "finish" selects the admin endpoint with
     * sort "passed"; any other mode is sent as the sort itself.
     */
    private String mode;
    /**
     * Built once on first use in showPayForDialog and reused on every later show.
     */
    private AlertDialog payForDialog;
    private View payForView;

    private TextView btnFinish;
    private SwipeRefreshView swipeRefresh;
    private ListView logsList;

    /**
     * Page number, starting at 1. Refresh sets it back to 1 and load-more increments it before the
     * request. setAdapter decrements it again when a later page comes back empty, so the next
     * load-more requests the same page.
     */
    private int page = 1;
    /**
     * Index of the row last clicked. It is read after the click, when the dialog, network or
     * activity callbacks finish, so it must stay pointing at that row until they do.
     */
    private int realPosition;

    private Boolean hasPayFor = false;
    private String deposit, taskID;
    private UserProfileData userProfile;
    /**
     * The same list the adapter shows. Page 1 replaces it, and later pages are appended to it in
     * place.
     */
    private List<TaskLogsData.LogsBean> taskData;
    private TaskLogsAdapter logAdapter;

    /**
     * The mode goes into the arguments Bundle so the framework restores it if it recreates the
     * fragment.
     */
    public static TaskLogsFragment newInstance(String mode) {
        Bundle args = new Bundle();
        args.putString("mode", mode);

        TaskLogsFragment fragment = new TaskLogsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        // Falls back to "refer" when the fragment was created without arguments.
        mode = (getArguments() != null) ? getArguments().getString("mode") : "refer";

        View view = View.inflate(mContext, R.layout.fragment_task_logs, null);
        logsList = (ListView) view.findViewById(R.id.logsList);
        swipeRefresh = (SwipeRefreshView) view.findViewById(R.id.swipeRefresh);
        btnFinish = (TextView) view.findViewById(R.id.btnFinish);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {
            userProfile = ((MyApplication) getActivity().getApplication()).getUserProfile();
        }
        // Requires the host activity to be a TaskLogsActivity, because both values are read
        // through a cast.
        deposit = ((TaskLogsActivity) mContext).getDeposit();
        taskID = ((TaskLogsActivity) mContext).getTaskID();

        // The deposit string is parsed as a float, so "5.00" enables the payout controls and "0"
        // skips them. The finish button is shown only for users whose group id is "1".
        if (mode.equals("finish") && deposit != null && Float.parseFloat(deposit) > 0) {
            if (userProfile != null && userProfile.getVariables().getGroupid().equals("1")) {
                btnFinish.setVisibility(View.VISIBLE);
                btnFinish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Any value other than "user" makes the dialog ask to close the task, and
                        // payForAction then sends money "0".
                        showPayForDialog("bull");
                    }
                });
            }
            logsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Stores the row before opening the audit screen so onActivityResult updates
                    // the same entry.
                    realPosition = position;
                    toAuditActivity(realPosition);
                    return false;
                }
            });
        }

        logsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                realPosition = position;

                // In finish mode with a deposit, a click only shows a toast chosen by whether the
                // row's security equals "0". In finish mode without a deposit, it opens
                // TaskSubmitActivity in admin mode for the row's log ID. In every other mode, it
                // opens the audit screen.
                if (mode.equals("finish")) {
                    if (deposit != null && Float.parseFloat(deposit) > 0) {
                        if (taskData.get(realPosition).getSecurity().equals("0")) {
                            Toast.makeText(mContext, "已经赔付", Toast.LENGTH_SHORT).show();
                        } else {
                            Dialog.toast(mContext, "暂未开通自主赔付功能");
                        }
                    } else {
                        Intent intent = new Intent(mContext, TaskSubmitActivity.class);
                        intent.putExtra("mode", "admin");
                        intent.putExtra("logID", taskData.get(position).getTask_log_id());
                        startActivity(intent);
                    }
                } else {
                    toAuditActivity(realPosition);
                }
            }
        });

        // 设置刷新监听器
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes setAdapter replace the list instead of appending to
                // it.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                // Incremented before the request; setAdapter undoes this if the page turns out to
                // be empty.
                page += 1;
                getData();
            }
        });

        /* 数据列表 */
        getData();
    }

    /**
     * 获取参与详情
     */
    public void getData() {
        // Re-reads the profile on every call, shadowing the field. Without a profile it sends the
        // user to login and makes no request.
        UserProfileData userProfile = Function.getUserProfile(mContext);
        if (userProfile == null) {
            Jump.login(mContext);
            return;
        }

        // Without a task ID no request is made, so the list keeps whatever it already shows.
        if (taskID == null) {
            Dialog.toast(mContext, "任务ID不能为空，返回重试！");
            return;
        }

        Map<String, String> post = new HashMap<>();
        post.put("uid", userProfile.getVariables().getMember_uid());
        post.put("page", String.valueOf(page));
        post.put("task_id", taskID);
        if (mode != null && mode.equals("finish")) {
            post.put("sort", "passed");
            // The parameters are passed through Function.setTaskSign before posting. A 200 fills
            // the list, while 20001 goes to admin login without touching the adapter.
            NetUtils.adminPost("https://api.service-one.example/admin/api.task/logPageList", Function.setTaskSign(post), new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {}

                @Override
                public void onFailure(int code) {
                    // Passing null still runs setAdapter, so the refresh or loading indicator
                    // stops and the empty state is recomputed.
                    setAdapter(null);
                    UnionError.showError(mContext, code);
                }

                @Override
                public void onSuccess(String data) {
                    TaskLogsData taskLogsData = JSON.parseObject(data, TaskLogsData.class);
                    if (taskLogsData.getCode() == 200) {
                        setAdapter(taskLogsData.getData());
                    } else if (taskLogsData.getCode() == 20001) {
                        Jump.adminLogin(mContext);
                    } else {
                        setAdapter(null);
                        UnionError.showError(mContext, taskLogsData.getCode(), taskLogsData.getMsg());
                    }
                }
            });
        } else {
            // Non-finish modes send the mode string itself as the sort value to the non-admin
            // endpoint.
            post.put("sort", mode);
            NetUtils.post("https://api.service-one.example/api/task/logPageList", Function.setTaskSign(post), new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {}

                @Override
                public void onFailure(int code) {
                    setAdapter(null);
                    UnionError.showError(mContext, code);
                }

                @Override
                public void onSuccess(String data) {
                    TaskLogsData taskLogsData = JSON.parseObject(data, TaskLogsData.class);
                    if (taskLogsData.getCode() == 200) {
                        setAdapter(taskLogsData.getData());
                    } else {
                        setAdapter(null);
                        UnionError.showError(mContext, taskLogsData.getCode(), taskLogsData.getMsg());
                    }
                }
            });
        }
    }

    /**
     * 设置列表适配器
     */
    private void setAdapter(List<TaskLogsData.LogsBean> logsBeans) {
        // The first response creates the adapter with whatever list arrived, null included,
        // whatever page is set; indicators are not reset on this path.
        if (logAdapter == null) {
            taskData = logsBeans;
            logAdapter = new TaskLogsAdapter(mContext, TaskLogsFragment.this, taskData);
            logsList.setAdapter(logAdapter);
        } else {
            // Reattaches the existing adapter if the ListView no longer holds it.
            if (logsList.getAdapter() == null) { logsList.setAdapter(logAdapter); }

            // A first-page result replaces the list. A null result leaves the previous data on
            // screen.
            if (page == 1) {
                swipeRefresh.setRefreshing(false);

                if (logsBeans != null) {
                    taskData = logsBeans;
                    logAdapter.updateAdapter(taskData);
                }
            } else {
                swipeRefresh.setLoading(false);

                // A later page is appended. For example, if page 3 returns nothing, the view is
                // marked as at its end and page drops back to 2.
                if (logsBeans != null && logsBeans.size() > 0) {
                    if (taskData == null) taskData = logsBeans; else taskData.addAll(logsBeans);
                    logAdapter.updateAdapter(taskData);
                } else {
                    swipeRefresh.setLoadEnd();
                    page -= 1;
                }
            }
        }
        // 设置是否为空
        swipeRefresh.setEmpty(taskData == null || taskData.size() == 0);
    }


    private void showPayForDialog(String who) {
        // The negative button only dismisses. With setCancelable(false), back and outside taps do
        // not close the dialog.
        if (payForDialog == null) {
            payForView = View.inflate(mContext, R.layout.dialog_task_manage, null);
            payForView.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    payForDialog.dismiss();
                }
            });

            payForDialog = new AlertDialog.Builder(mContext)
                    .setView(payForView)
                    .setCancelable(false)
                    .create();
        }

        TextView titleView = (TextView) payForView.findViewById(R.id.dialogTitle);
        TextView tipsView = (TextView) payForView.findViewById(R.id.auditTips);
        // The reason field doubles as the amount input. TYPE_CLASS_NUMBER takes only digits, which
        // keeps the amount parseable by Integer.valueOf in payForAction.
        final EditText num = (EditText) payForView.findViewById(R.id.auditReason);
        titleView.setText("赔付确认");
        num.setHint("请输入赔付金额");
        num.setInputType(InputType.TYPE_CLASS_NUMBER);

        // "user" shows the amount field and the security of row realPosition. Any other value
        // hides the field and asks for confirmation.
        if (who.equals("user")) {
            num.setVisibility(View.VISIBLE);
            tipsView.setGravity(Gravity.START);
            tipsView.setText(Html.fromHtml("担保金额：" + taskData.get(realPosition).getSecurity() + "元"));
        } else {
            num.setVisibility(View.GONE);
            tipsView.setGravity(Gravity.CENTER);
            tipsView.setText(Html.fromHtml("确认赔付结束，关闭任务？"));
        }

        TextView dialogOK = payForView.findViewById(R.id.positiveButton);
        // The listener is replaced on each show so it uses the current who and the current field
        // reference.
        dialogOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (who.equals("user")) {
                    num.setError(null);
                    // An empty amount marks the field with an error and keeps the dialog open
                    // without sending anything.
                    if (num.getText().toString().isEmpty()) {
                        num.setError("赔付金额不能为空");
                        num.requestFocus();
                    } else {
                        payForAction(who, num.getText().toString());
                    }
                } else {
                    payForAction(who,"0");
                }
            }
        });

        payForDialog.show();
    }


    /**
     * tid is always sent; uid and money are added only for a "user" payout, taken from row
     * realPosition.
     */
    private void payForAction(final String who, final String money) {
        Map<String, String> params = new HashMap<>();
        params.put("tid", taskID);
        if (who.equals("user")) {
            params.put("uid", taskData.get(realPosition).getUid());
            params.put("money", money);
        }

        NetUtils.post("https://www.helper-site.example/plugin.php?id=yz_task:admin&ac=deposit", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {}

            @Override
            public void onFailure(int code) { NetError.showError(mContext, code); }

            @Override
            public void onSuccess(String data) {
                MessageEntity entity = JSON.parseObject(data, MessageEntity.class);
                if (entity != null) {
                    // A "login" reply sends the user to login. Any other reply shows its message,
                    // and only "success" closes the dialog and applies the change locally.
                    if (entity.getMessageval().equals("login")) {
                        Jump.login(mContext);
                    }else {
                        Dialog.toast(mContext, entity.getMessagestr());
                        if (entity.getMessageval().equals("success")) {
                            payForDialog.dismiss();

                            if (who.equals("user")) {
                                // Subtracts the paid amount from the row's security as integers,
                                // for example "50" minus "20" stores "30", then redraws the list
                                // without refetching.
                                int intSecu = Integer.valueOf(taskData.get(realPosition).getSecurity());
                                intSecu = intSecu - Integer.valueOf(money);
                                taskData.get(realPosition).setSecurity(String.valueOf(intSecu));
                                logAdapter.updateAdapter(taskData);
                            } else {
                                // For the task-wide payout, only the button label changes to mark
                                // the task as closed.
                                btnFinish.setText("已关闭");
                            }
                        }
                    }
                }
            }
        });
    }

    public void setHasPayFor(Boolean hasPayFor) {
        this.hasPayFor = hasPayFor;
    }

    /**
     * Lets a caller choose which row the next dialog or activity result applies to.
     */
    public void setRealPosition(int realPosition) {
        this.realPosition = realPosition;
    }

    /**
     * 转到审核页面
     */
    public void toAuditActivity(int position) {
        // The whole row is passed to the audit screen as JSON. Request code 101 is matched in
        // onActivityResult.
        String taskLogsJson = JSON.toJSONString(taskData.get(position));
        Intent intent = new Intent(mContext, TaskAuditActivity.class);
        intent.putExtra("taskLogsJson", taskLogsJson);
        startActivityForResult(intent, 101);
    }

    /**
     * 举报页面
     */
    public void toImageActivity(int position) {
        // Opens the report screen with the row's log ID and platform name; request code 102 is
        // matched in onActivityResult.
        Intent intent = new Intent(mContext, ImageSelectActivity.class);
        intent.putExtra("mode", "report");
        intent.putExtra("logID", taskData.get(position).getTask_log_id());
        intent.putExtra("title", taskData.get(position).getTask_platform_name());
        startActivityForResult(intent, 102);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On a successful audit, the returned status is written into row realPosition. The adapter
        // is refreshed even when no status came back.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null) {
            String status = data.getStringExtra("status");
            if (status != null && taskData != null) {
                taskData.get(realPosition).setStatus(status);
            }
            logAdapter.updateAdapter(taskData);
        }
        // A successful report marks row realPosition with report id "1" so the adapter can show it
        // as reported.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            taskData.get(realPosition).setReport_id("1");
            logAdapter.updateAdapter(taskData);
        }
    }
}
