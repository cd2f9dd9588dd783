/*
 * Shows a paged list of credit records in audit mode, with pull-to-refresh and load-more. The page
 * field is shared state: a refresh resets it to 1, load-more increments it, and setAdapter reads
 * it to choose between replacing and appending rows. An empty extra page rolls the increment back.
 */
package com.telsalia.fish.activity.admin;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.account.CreditData;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.view.CommonToolbar;
import com.telsalia.fish.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreditAuditActivity extends AppCompatActivity {

    private ListView auditList;
    private CreditAuditAdapter auditAdapter;
    private SwipeRefreshView swipeRefresh;
    private List<CreditData> auditData;
    /**
     * The 1-based page sent with each request.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_audit);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("奖励列表");

        auditList = findViewById(R.id.auditList);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getAuditData();
            }

            @Override
            public void onLoadMore() {
                page++;
                getAuditData();
            }
        });

        getAuditData();
    }

    /**
     * Requests the current page with mode "audit" and parses the response as a JSON array of
     * CreditData. On failure it passes null, so setAdapter still clears the spinner.
     */
    private void getAuditData() {
        Map<String, String> data = new HashMap<>();
        data.put("page", String.valueOf(page));
        data.put("mode", "audit");
        NetUtils.get("https://www.beta.example/plugin.php?id=yz_bank:index&ac=credit", data, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {}

            @Override
            public void onSuccess(String response) {
                List<CreditData> auditInfo = JSON.parseArray(response, CreditData.class);
                setAdapter(auditInfo);
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(CreditAuditActivity.this, code);
                setAdapter(null);
            }
        });
    }

    private void setAdapter(List<CreditData> auditInfo) {
        // The first result, whether a list or null, creates the adapter directly from that list.
        if (auditAdapter == null) {
            auditData = auditInfo;
            auditAdapter = new CreditAuditAdapter(this, auditData);
            auditList.setAdapter(auditAdapter);
        } else {
            // On a refresh a null result leaves the current rows in place.
            if (page == 1) {
                swipeRefresh.setRefreshing(false);
                if (auditInfo != null) {
                    auditData = auditInfo;
                    auditAdapter.updateAdapter(auditData);
                }
            } else {
                swipeRefresh.setLoading(false);
                // For example, if page 3 comes back empty, setLoadEnd runs and page returns to 2,
                // so the next load-more asks for page 3 again.
                if (auditInfo != null && auditInfo.size() > 0) {
                    // auditData can still be null when the first load failed; in that case this
                    // page becomes the whole list.
                    if (auditData == null) auditData = auditInfo; else auditData.addAll(auditInfo);
                    auditAdapter.updateAdapter(auditData);
                } else {
                    swipeRefresh.setLoadEnd();
                    page--;
                }
            }
        }

        // Switches the empty state on whenever there are no rows, including after a failed first
        // load.
        swipeRefresh.setEmpty(auditData == null || auditData.size() == 0);
    }
}
