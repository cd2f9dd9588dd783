/*
 * Lists dispute reports for admins in three tabs, loading pages from the admin report endpoint
 * into a pull-to-refresh list. The fields page and sort are shared state: tab changes and refresh
 * reset page to 1, load-more increments it, and getReportData reads both before setAdapter
 * replaces or appends rows. Tapping a row records its index and opens ReportViewActivity. When
 * that screen returns RESULT_OK, the recorded row's status and ruling are changed in place instead
 * of reloading. Optional mode and who extras from the opening intent narrow the query.
 */
package com.telsalia.fish.activity.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.taskreport.ReportViewActivity;
import com.telsalia.fish.activity.taskreport.TaskReportAdapter;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.union.TaskReportData;
import com.telsalia.fish.union.UnionError;
import com.telsalia.fish.view.CommonToolbar;
import com.telsalia.fish.view.SwipeRefreshView;
import com.telsalia.fish.view.ViewPagerIndicator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdminReportActivity extends AppCompatActivity {

    private ListView adminReportList;
    /**
     * Rows shown by the adapter. The list is replaced on page 1 and appended to on later pages,
     * and it can be null after a failed first load.
     */
    private List<TaskReportData.ReportBean> adminReportData;
    private TaskReportAdapter adminReportAdapter;
    private SwipeRefreshView swipeRefresh;
    private UserProfileData userProfileData;
    private ActivityResultLauncher<Intent> requestDataLauncher;
    /**
     * page counts from 1. realPosition is the index of the row last opened, read when the viewer
     * returns.
     */
    private int page = 1, realPosition;
    /**
     * Server-side filter for the selected tab. It starts at the first tab's value.
     */
    private String sort = "hand";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_report);
        Function.setStatusBarColor(this, "FULLSCREEN");

        // init
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("纠纷处理");

        // Registered in onCreate because activity result launchers must be registered before the
        // activity is started.
        requestDataLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if(result.getResultCode() == RESULT_OK) {
                            Intent data = result.getData();
                            if (data != null && adminReportData != null) {
                                String newStatus = data.getStringExtra("newStatus");
                                String whoWin = data.getStringExtra("whoWin");

                                // whoWin "1" sets ruling status "1". For "2" and "3", the ruling
                                // becomes "2" when is_business matches the winning side ("1" for
                                // "2", "2" for "3"), and "3" otherwise. Example: whoWin "3" with
                                // is_business "2" gives "2".
                                if (whoWin != null) {
                                    switch (whoWin) {
                                        case "1":
                                            adminReportData.get(realPosition).setRule_status("1");
                                            break;
                                        case "2":
                                            if (adminReportData.get(realPosition).getIs_business().equals("1")) {
                                                adminReportData.get(realPosition).setRule_status("2");
                                            } else {
                                                adminReportData.get(realPosition).setRule_status("3");
                                            }
                                            break;
                                        case "3":
                                            if (adminReportData.get(realPosition).getIs_business().equals("2")) {
                                                adminReportData.get(realPosition).setRule_status("2");
                                            } else {
                                                adminReportData.get(realPosition).setRule_status("3");
                                            }
                                            break;
                                    }
                                }

                                // The new status is copied even when whoWin is absent, and then
                                // the adapter redraws the same list.
                                adminReportData.get(realPosition).setStatus(newStatus);
                                adminReportAdapter.updateAdapter(adminReportData);
                            }
                        }
                    }
                });

        adminReportList = findViewById(R.id.adminReportList);
        adminReportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openReportView(position);
            }
        });

        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1, so setAdapter replaces the list instead of appending
                // to it.
                page = 1;
                getReportData();
            }

            @Override
            public void onLoadMore() {
                // page is raised before the request, and setAdapter lowers it again if that page
                // comes back empty.
                page++;
                getReportData();
            }
        });

        List<String> mTab = Arrays.asList("待介入", "待裁决", "已裁决");
        ViewPagerIndicator indicator = findViewById(R.id.indicator);
        indicator.setTitles(mTab);
        indicator.setOnItemClickListener(new ViewPagerIndicator.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Tab positions map to sort values hand, pend and end, in the same order as the
                // titles in mTab.
                switch (position) {
                    case 0:
                        sort = "hand";
                        break;
                    case 1:
                        sort = "pend";
                        break;
                    case 2:
                        sort = "end";
                        break;
                }
                // Switching tabs restarts paging, so rows from different tabs are never mixed in
                // one list.
                page = 1;
                getReportData();
            }
        });

        // action
        getReportData();
    }

    public void getReportData() {
        Map<String, String> values = new HashMap<>();
        values.put("page", String.valueOf(page));
        values.put("sort", sort);
        // mode and who are sent only when the opening intent carries mode, as the word screen does
        // with byUid or byRid.
        if (getIntent().getStringExtra("mode") != null) {
            values.put("mode", getIntent().getStringExtra("mode"));
            values.put("who", getIntent().getStringExtra("who"));
        }

        NetUtils.adminPost("https://api.app.example/admin/api.report/page", values, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String response) {
                TaskReportData result = JSON.parseObject(response, TaskReportData.class);
                if (result.getCode() == 200) {
                    setAdapter(result.getData());
                } else {
                    // Code 20001 opens the admin login screen and leaves the list and its refresh
                    // indicators as they are.
                    if (result.getCode() == 20001) {
                        Jump.adminLogin(AdminReportActivity.this);
                    } else {
                        // Passing null clears the list on page 1 or ends loading on later pages,
                        // so neither spinner stays visible after an error.
                        setAdapter(null);
                        UnionError.showError(AdminReportActivity.this, result.getCode(), result.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                setAdapter(null);
                UnionError.showError(AdminReportActivity.this, code);
            }

        });
    }

    private void setAdapter(List<TaskReportData.ReportBean> data) {
        // The first response only creates the adapter; it does not reset the refresh or loading
        // indicators.
        if (adminReportAdapter == null) {
            adminReportData = data;
            adminReportAdapter = new TaskReportAdapter(this, adminReportData, "admin");
            adminReportList.setAdapter(adminReportAdapter);
        } else {
            if (page == 1) {
                swipeRefresh.setRefreshing(false);
                adminReportData = data;
                adminReportAdapter.updateAdapter(adminReportData);
            } else {
                swipeRefresh.setLoading(false);
                // An empty or null later page marks the end of the data and undoes the increment
                // from onLoadMore, so the next load asks for the same page again. Example: if page
                // 3 is empty, page drops back to 2.
                if (data != null && data.size() > 0) {
                    if (adminReportData == null) {
                        adminReportData = data;
                    } else {
                        adminReportData.addAll(data);
                    }
                    adminReportAdapter.updateAdapter(adminReportData);
                } else {
                    swipeRefresh.setLoadEnd();
                    page--;
                }
            }
        }

        // The empty view follows the merged list after every response, including failures.
        swipeRefresh.setEmpty((adminReportData == null || adminReportData.size() == 0));
    }

    public void openReportView(int position) {
        // Stored so the result callback knows which row to update.
        realPosition = position;
        Intent intent = new Intent(this, ReportViewActivity.class);
        // The viewer opens in admin mode with the row's current status and report id.
        intent.putExtra("mode", "admin");
        intent.putExtra("status", adminReportData.get(position).getStatus());
        intent.putExtra("reportID", adminReportData.get(position).getReport_id());
        requestDataLauncher.launch(intent);
    }

}
