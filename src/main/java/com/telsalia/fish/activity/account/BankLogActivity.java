/*
 * Shows the user's deposit records as a paged, pull-to-refresh list and lets the user withdraw one
 * of them. onCreate wires refresh, which resets page to 1, and load-more, which increments it.
 * Both then call getListData, and its result goes to setAdapter. setAdapter builds, replaces or
 * appends the list depending on whether the adapter exists yet and which page was asked for.
 * Tapping a row stores realPosition and opens a reused dialog showing principal plus income.
 * Confirming posts an "out" request, and on success the row's ulock field is set to "1" and the
 * list is redrawn.
 */
package com.telsalia.fish.activity.account;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.bean.AppResult;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.view.CommonToolbar;
import com.telsalia.fish.view.SwipeRefreshView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BankLogActivity extends AppCompatActivity {

    /**
     * One-based page counter shared by refresh, load-more and setAdapter; setAdapter steps it back
     * when a later page comes back empty.
     */
    private int page = 1;
    private ListView logList;
    private SwipeRefreshView swipeRefresh;
    private BankAdapter logAdapter;
    private List<BankData> logData;
    private AlertDialog outDialog;
    private View outView;
    /**
     * Row index of the last tap; the withdrawal success callback reads this field rather than its
     * own position argument.
     */
    private int realPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_log);
        Function.setStatusBarColor(BankLogActivity.this, "FULLSCREEN");
        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "#1c180f");
        toolbar.setTitle("理财列表");
        logList = (ListView) findViewById(R.id.logList);
        logList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                realPosition = position;
                showOutDialog(position);
            }
        });
        swipeRefresh = (SwipeRefreshView) findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getListData();
            }
        });
        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                page++;
                getListData();
            }
        });
        getListData();
    }

    private void getListData() {
        Map<String, String> params = new HashMap<>();
        params.put("ac", "list");
        params.put("page", String.valueOf(page));
        NetUtils.post("https://www.service.example/plugin.php?id=yz_bank:deposit&mobile=2", params,
                new NetUtils.onDisposeListener() {
            @Override
            public void onSuccess(String result) {
                // The response body is expected to be a JSON array of BankData records.
                List<BankData> data = JSON.parseArray(result, BankData.class);
                setAdapter(data);
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(BankLogActivity.this, code);
                // Passing null still runs setAdapter, so the refresh or load-more spinner is
                // stopped after a failed request.
                setAdapter(null);
            }

            @Override
            public void onBefore(String url) {

            }
        });
    }

    /**
     * Picks one of three cases. With no adapter yet, it builds one from data. On page 1 it
     * replaces the list. On a later page it appends. Example: if page 3 returns an empty array,
     * page drops back to 2 and load-end is set, so the next scroll asks for page 3 again only
     * after a refresh resets the end flag.
     */
    private void setAdapter(List<BankData> data) {
        if (logAdapter == null) {
            logData = data;
            logAdapter = new BankAdapter(this, logData);
            logList.setAdapter(logAdapter);
            // An empty or failed first load marks the end so load-more does not fire on an empty
            // list.
            if (logData == null || logData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else if (page == 1) {
            // On a failed refresh, data is null and the previous rows stay on screen.
            if (data != null) logData = data;
            logAdapter.updateAdapter(logData);
            if (logData != null && logData.size() > 0) {
                swipeRefresh.setLoadEnd(false);
            } else {
                swipeRefresh.setLoadEnd(true);
            }
            swipeRefresh.setRefreshing(false);
        } else {
            if (data != null && data.size() > 0) {
                logData.addAll(data);
                logAdapter.updateAdapter(logData);
                swipeRefresh.setLoadEnd(false);
            } else {
                // Undoes the increment made in onLoadMore, because that page held nothing.
                page--;
                swipeRefresh.setLoadEnd(true);
            }
            swipeRefresh.setLoading(false);
        }
    }

    /**
     * 提现确认
     */
    private void showOutDialog(final int position) {
        // The dialog view is inflated once and reused; later calls only refresh the hint text and
        // the confirm listener.
        if (outDialog == null) {
            outView = View.inflate(this, R.layout.dialog_bank_despoit, null);
            TextView title = outView.findViewById(R.id.title);
            title.setText("定期取出");
            ImageView btnClose = outView.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    outDialog.dismiss();
                }
            });
            outDialog = new AlertDialog.Builder(this)
                    .setView(outView).create();
        }
        EditText putMoney = outView.findViewById(R.id.putMoney);
        putMoney.setEnabled(false);
        // Going through String.valueOf keeps the decimal digits as printed. For example, 100.1
        // plus 0.2 shows as 100.3 and not as a long binary-float tail.
        BigDecimal money = new BigDecimal(String.valueOf(logData.get(position).getMoney()))
                .add(new BigDecimal(String.valueOf(logData.get(position).getAllIncome())));
        putMoney.setHint("取出可获得" + money.toPlainString() + "元");
        TextView btnConfirm = outView.findViewById(R.id.btnConfirm);
        btnConfirm.setText("确认取出");
        // The listener is replaced on every show so it captures the row just tapped.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                outAction(position);
            }
        });
        outDialog.show();
    }

    private void outAction(final int position) {
        UserProfileData user = Function.getUserProfile(this);
        // A missing profile or a member_uid of "0" counts as logged out, so the login screen opens
        // and no request is sent.
        if (user == null || user.getVariables().getMember_uid().equals("0")) {
            Jump.login(this);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("ac", "out");
        params.put("orderid", logData.get(position).getId());
        // The formhash from the stored profile is sent along with the order id.
        params.put("formhash", user.getVariables().getFormhash());
        params.put("subout", "true");
        NetUtils.post("https://www.service.example/plugin.php?id=yz_bank:deposit&mobile=2", params,
                new NetUtils.onDisposeListener() {
            @Override
            public void onSuccess(String result) {
                AppResult appResult = JSON.parseObject(result, AppResult.class);
                // Only the code "success" counts as done; any other code shows the server message
                // and leaves the dialog open.
                if (appResult.getCode().equals("success")) {
                    Function.toast(BankLogActivity.this, appResult.getMsg());
                    // Marks the row locally instead of reloading the list.
                    logData.get(realPosition).setUlock("1");
                    logAdapter.updateAdapter(logData);
                    outDialog.dismiss();
                } else {
                    NetError.showMsg(BankLogActivity.this, appResult.getCode(), appResult.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(BankLogActivity.this, code);
            }

            @Override
            public void onBefore(String url) {

            }
        });
    }

}
