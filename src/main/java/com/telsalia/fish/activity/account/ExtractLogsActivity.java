/*
 * Shows a paged list of withdrawal records fetched from the server's txLog action, with
 * pull-to-refresh and load-more driven by SwipeRefreshView. onCreate reads the mode and uid extras
 * and starts the first fetch. In audit mode, for a profile whose group id is "1" and with no uid,
 * it turns the list into a hall: tapping an item opens CreditActivity, and a second request puts a
 * count in the title. getData and setAdapter share the page counter and the extractData list,
 * where page 1 replaces the list and later pages append to it. onActivityResult writes the
 * returned status back onto the item remembered in realPosition.
 */
package com.telsalia.fish.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.MyApplication;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.bean.AppResult;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.view.CommonToolbar;
import com.telsalia.fish.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtractLogsActivity extends AppCompatActivity {

    private CommonToolbar toolbar;
    private ListView extractList;
    private SwipeRefreshView swipeRefresh;
    private List<ExtractLogsData> extractData;
    /**
     * Current page sent to the server. Load-more raises it, and setAdapter steps it back when a
     * later page comes back empty, so the next load-more asks for the same page again.
     */
    private int page = 1;
    /**
     * Both come from the launching Intent and are sent as they are, null included, with every list
     * request.
     */
    private String mode, uid;
    // 列表的条目
    private int realPosition;
    /**
     * Created on the first response only; later responses go through updateAdapter instead of
     * building a new adapter.
     */
    private ExtractLogsAdapter extractAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract_logs);

        Function.setStatusBarColor(this, "FULLSCREEN");

        toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("提现记录");

        mode = getIntent().getStringExtra("mode");
        uid = getIntent().getStringExtra("uid");
        extractList = findViewById(R.id.extractList);

        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 1, which makes setAdapter replace the list rather
                // than append to it.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                page++;
                getData();
            }
        });
        // The first fetch runs before the audit check below, so mode and uid must already be read
        // by this point.
        getData();

        if (mode != null && mode.equals("audit")) {
            UserProfileData profileData = ((MyApplication) getApplication()).getUserProfile();
            // The audit titles and click handling apply only when the stored profile's group id is
            // "1"; otherwise the screen stays as plain withdrawal records.
            if (profileData != null && profileData.getVariables().getGroupid().equals("1")) {
                if (uid != null) {
                    // 提现详情
                    toolbar.setTitle("提现记录(审)");
                } else {
                    // 提现大厅
                    toolbar.setTitle("提现大厅");
                    extractList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Kept in a field so onActivityResult knows which item to update once
                            // CreditActivity returns with request code 101.
                            realPosition = position;
                            Intent intent = new Intent(ExtractLogsActivity.this, CreditActivity.class);
                            intent.putExtra("uid", extractData.get(realPosition).getUid());
                            intent.putExtra("oid", extractData.get(realPosition).getOid());
                            startActivityForResult(intent, 101);
                        }
                    });

                    // Only the hall view asks for the count, which appears in the title as, for
                    // example, 提现大厅(12) when the reply code is "success".
                    getDataCount();
                }
            }
        }
    }

    // 获取数据
    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("mode", mode);
        params.put("uid", uid);

        NetUtils.post("https://www.app-server.example/plugin.php?id=yz_bank:index&ac=txLog", params, new NetUtils.onDisposeListener() {
            @Override
            public void onSuccess(String response) {
                // fastjson parses the body as a JSON array of records, and the result, possibly
                // null, goes to setAdapter.
                setAdapter(JSON.parseArray(response, ExtractLogsData.class));
            }

            @Override
            public void onFailure(int error_code) {
                // Passing null still ends the refresh or load spinner and updates the empty state
                // in setAdapter.
                setAdapter(null);
                NetError.showError(ExtractLogsActivity.this, error_code);
            }

            @Override
            public void onBefore(String url) {

            }
        });
    }

    // 设置适配器
    private void setAdapter(List<ExtractLogsData> data) {
        // The first response, whatever its page or content, seeds the adapter directly; this
        // branch clears no spinner state.
        if (extractAdapter == null) {
            this.extractData = data;
            extractAdapter = new ExtractLogsAdapter(this, extractData, mode);
            extractList.setAdapter(extractAdapter);
        } else {
            if (page == 1) {
                swipeRefresh.setRefreshing(false);
                // A failed refresh keeps the old list instead of clearing it.
                if (data != null) {
                    extractData = data;
                    extractAdapter.updateAdapter(extractData);
                }
            } else {
                swipeRefresh.setLoading(false);
                // Example: on page 3, an empty reply marks the end of loading and drops page back
                // to 2.
                if (data != null && data.size() > 0) {
                    if (extractData == null) extractData = data; else extractData.addAll(data);
                    extractAdapter.updateAdapter(extractData);
                } else {
                    swipeRefresh.setLoadEnd();
                    page--;
                }
            }
        }
        // The empty view shows when there is no list or the list has no items, whichever branch
        // ran above.
        swipeRefresh.setEmpty(extractData == null || extractData.size() == 0);
    }

    // 获取提现数量
    private void getDataCount() {
        Map<String, String> params = new HashMap<>();
        params.put("mode", "count");

        NetUtils.post("https://www.app-server.example/plugin.php?id=yz_bank:index&ac=txLog", params, new NetUtils.onDisposeListener() {
            @Override
            public void onSuccess(String response) {
                // The count request sends only mode=count, without page or uid; a failure leaves
                // the title unchanged.
                AppResult result = JSON.parseObject(response, AppResult.class);
                if (result.getCode().equals("success")) {
                    toolbar.setTitle("提现大厅(" + result.getMsg() + ")");
                }
            }

            @Override
            public void onFailure(int error_code) {

            }

            @Override
            public void onBefore(String url) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from CreditActivity (request 101) that report RESULT_OK and carry data
        // update the list.
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            // 更新状态
            String status = data.getStringExtra("status");
            if (status != null) {
                if (extractData != null) {
                    extractData.get(realPosition).setStatus(status);
                    // Status "0" also gets the rejection reason, which the adapter's default
                    // branch shows as a voided order.
                    if (status.equals("0")) extractData.get(realPosition).setReason("提现审核不通过！");
                    extractAdapter.updateAdapter(extractData);
                }
            }
        }
    }
}
