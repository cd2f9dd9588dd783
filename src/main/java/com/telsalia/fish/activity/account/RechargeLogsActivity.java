/*
 * Shows a paged list of recharge records for the uid in the launching Intent, fetched from the
 * czLog action, using the same refresh, load-more and append logic as the withdrawal records
 * screen. Tapping a record whose status is "1" opens a confirmation, but only for a profile with
 * group id "1". Confirming sends that record's order id to the czgm action, and on success the
 * list reloads from page 1. realPosition links the tapped row to adminRecharge.
 */
package com.telsalia.fish.activity.account;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.bean.MessageEntity;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.view.CommonToolbar;
import com.telsalia.fish.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RechargeLogsActivity extends AppCompatActivity {

    private ListView rechargeList;
    private SwipeRefreshView swipeRefresh;
    private List<RechargeLogsData> rechargeData;
    /**
     * Load-more raises it, and it steps back when a later page returns nothing.
     */
    private int page = 1;
    private RechargeLogsAdapter rechargeLogsAdapter;
    /**
     * Set on each tap so adminRecharge, which runs later from the dialog, reads the same record.
     */
    private int realPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_logs);

        // 标题栏设置
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setStyle("white", "");
        toolbar.setTitle("充值记录");

        rechargeList = findViewById(R.id.rechargeList);
        rechargeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                realPosition = position;
                // Only rows with status "1" react; a tap on any other row does nothing.
                if (rechargeData.get(realPosition).getStatus().equals("1")) {
                    // The profile comes from Function.getUserProfile, and the dialog appears only
                    // when its group id is "1".
                    UserProfileData data = Function.getUserProfile(RechargeLogsActivity.this);
                    if (data != null && data.getVariables().getGroupid().equals("1"))
                        Dialog.showConfirmDialog(RechargeLogsActivity.this, "确认人工补单？", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                adminRecharge();
                            }
                        });
                }
            }
        });

        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Page 1 makes setAdapter replace the list rather than append to it.
                page = 1;
                getRechargeData();
            }

            @Override
            public void onLoadMore() {
                page++;
                getRechargeData();
            }
        });
        getRechargeData();
    }

    /**
     * 获取充值记录
     */
    public void getRechargeData() {
        Map<String, String> params = new HashMap<>();
        // Every request carries a fixed version value of 122 with the page, and the uid extra is
        // read again from the Intent on each call.
        params.put("version", "122");
        params.put("page", String.valueOf(page));
        params.put("uid", getIntent().getStringExtra("uid"));

        NetUtils.post("https://www.app-server.example/plugin.php?id=yz_bank:index&ac=czLog", params, new NetUtils.onDisposeListener() {
            @Override
            public void onSuccess(String response) {
                // The body is parsed as a JSON array; setAdapter handles a null or empty result.
                setAdapter(JSON.parseArray(response, RechargeLogsData.class));
            }

            @Override
            public void onFailure(int error_code) {
                setAdapter(null);
                NetError.showError(RechargeLogsActivity.this, error_code);
            }

            @Override
            public void onBefore(String url) {

            }
        });
    }

    /**
     * 设置适配器
     *
     * @param data 数据
     */
    private void setAdapter(List<RechargeLogsData> data) {
        // The first reply seeds the adapter; later replies refresh or append depending on page.
        if (rechargeLogsAdapter == null) {
            this.rechargeData = data;
            rechargeLogsAdapter = new RechargeLogsAdapter(this, rechargeData);
            rechargeList.setAdapter(rechargeLogsAdapter);
        } else {
            if (page == 1) {
                swipeRefresh.setRefreshing(false);
                if (data != null) {
                    rechargeData = data;
                    rechargeLogsAdapter.updateAdapter(rechargeData);
                }
            } else {
                swipeRefresh.setLoading(false);
                // Example: loading page 4 with an empty reply marks the end and sets page back to
                // 3.
                if (data != null && data.size() > 0) {
                    if (rechargeData == null) rechargeData = data; else rechargeData.addAll(data);
                    rechargeLogsAdapter.updateAdapter(rechargeData);
                } else {
                    swipeRefresh.setLoadEnd();
                    page--;
                }
            }
        }
        // The empty state follows the list after every reply, including failures that pass null.
        swipeRefresh.setEmpty(rechargeData == null || rechargeData.size() == 0);
    }

    private void adminRecharge() {
        Map<String, String> params = new HashMap<>();
        params.put("orderID", rechargeData.get(realPosition).getOrderid());

        // Uses GET, unlike the list request, with the order id as its only parameter.
        NetUtils.get("https://www.app-server.example/plugin.php?id=yz_bank:index&ac=czgm&mobile=2", params, new NetUtils.onDisposeListener() {
            @Override
            public void onSuccess(String response) {
                MessageEntity message = JSON.parseObject(response, MessageEntity.class);
                if (message != null) {
                    if (message.getMessageval().equals("success")) {
                        // Success closes the dialog and reloads page 1 so the new status appears;
                        // the server message is toasted whenever the reply parses.
                        Dialog.hideConfirmDialog();
                        page = 1;
                        getRechargeData();
                    }
                    Dialog.toast(RechargeLogsActivity.this, message.getMessagestr());
                }
            }

            @Override
            public void onFailure(int error_code) {
                NetError.showError(RechargeLogsActivity.this, error_code);
            }

            @Override
            public void onBefore(String url) {

            }
        });
    }
}
