/*
 * Shows the user's transaction records as ViewPager pages, each a CreditFragment, and can also
 * audit a withdrawal. The intent extra "mode" equal to "store" gives a single page with the tab
 * indicator hidden. Any other mode gives four pages (all, reward, credit, game), an optional uid
 * in the title and a toolbar menu leading to related log screens. The extra "order" picks the
 * starting page. When an "oid" extra is present, pass and fail buttons appear. Each opens a shared
 * confirmation dialog, which sends the audit request. On success the activity finishes with
 * RESULT_OK and a status extra for its caller.
 */
package com.telsalia.fish.activity.account;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.food.OrderDetailActivity;
import com.telsalia.fish.activity.user.UserFromActivity;
import com.telsalia.fish.adapter.AddFragmentAdapter;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.bean.AppResult;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.view.CommonToolbar;
import com.telsalia.fish.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreditActivity extends AppCompatActivity {

    private final List<Fragment> mFragments = new ArrayList<>();
    /**
     * Read from the intent only in the non-store branch; it is handed unchanged to the fragments
     * and to the menu screens, null included.
     */
    private String uid;

    /**
     * Withdrawal order id from the "oid" extra; non-null both shows the audit bar and allows the
     * audit request.
     */
    private String orderId;
    private AlertDialog confirmDialog;
    private View confirmView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit);
        Function.setStatusBarColor(CreditActivity.this, "FULLSCREEN");
        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        ViewPagerIndicator indicator = (ViewPagerIndicator) findViewById(R.id.indicator);

        String mode = getIntent().getStringExtra("mode");
        if (mode != null && mode.equals("store")) {
            toolbar.setTitle("应用记录");
            CreditFragment fragment = CreditFragment.newInstance("store", uid);
            mFragments.add(fragment);
            indicator.setVisibility(View.GONE);
        } else {
            toolbar.setTitle("收支明细");
            uid = getIntent().getStringExtra("uid");
            if (uid != null) {
                toolbar.setTitle("收支明细(" + uid + ")");
                UserProfileData user = Function.getUserProfile(CreditActivity.this);
                // Only users whose groupid is "1" get a toolbar click that opens the shop for the
                // viewed uid.
                if (user != null && user.getVariables().getGroupid().equals("1")) {
                    toolbar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Jump.shop(CreditActivity.this, uid);
                        }
                    });
                }
            }
            // The menu's item order sets the positions that onMenuItemClick switches on, 0 to 2.
            toolbar.setMenuIcon(0, Arrays.asList(new String[]{"充值记录", "提现记录", "推广记录"}));
            toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
                @Override
                public void menuItemClick(int position) {
                    onMenuItemClick(position);
                }
            });
            // The order in which fragments are added fixes the page indices, which must line up
            // with the indicator titles and the index chosen from the order extra.
            CreditFragment allFragment = CreditFragment.newInstance("all", uid);
            CreditFragment rewardFragment = CreditFragment.newInstance("reward", uid);
            CreditFragment creditFragment = CreditFragment.newInstance("credit", uid);
            CreditFragment gameFragment = CreditFragment.newInstance("game", uid);
            mFragments.add(allFragment);
            mFragments.add(rewardFragment);
            mFragments.add(creditFragment);
            mFragments.add(gameFragment);
            indicator.setVisibility(View.VISIBLE);
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.creditPager);
        AddFragmentAdapter adapter = new AddFragmentAdapter(getSupportFragmentManager(), mFragments);
        viewPager.setAdapter(adapter);

        // Titles are set in both modes; in store mode the indicator is hidden, so they do not
        // show.
        indicator.setTitles(Arrays.asList(new String[]{"主要明细", "推广奖励", "积分分红", "游戏记录"}));
        String order = getIntent().getStringExtra("order");
        order = order == null ? "all" : order;
        // A null order is treated as "all"; any value other than "reward" or "credit" opens page
        // 0.
        switch (order) {
            case "all":
            default:
                indicator.setViewPager(viewPager, 0);
                break;
            case "reward":
                indicator.setViewPager(viewPager, 1);
                break;
            case "credit":
                indicator.setViewPager(viewPager, 2);
                break;
        }

        // 审核提现
        orderId = getIntent().getStringExtra("oid");
        // The audit bar stays hidden unless an order id was passed in.
        if (orderId != null) {
            LinearLayout auditExtract = (LinearLayout) findViewById(R.id.auditExtract);
            auditExtract.setVisibility(View.VISIBLE);
            TextView pass = (TextView) findViewById(R.id.pass);
            TextView fail = (TextView) findViewById(R.id.fail);
            pass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmDialog("pass");
                }
            });
            fail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmDialog("fail");
                }
            });
        }
    }

    private void showConfirmDialog(final String m) {
        // Built once and not cancelable, so it closes only through its cancel button or a
        // successful audit finishing the activity.
        if (confirmDialog == null) {
            confirmView = View.inflate(CreditActivity.this, R.layout.common_dialog_confirm, null);
            TextView btnCancel = confirmView.findViewById(R.id.negativeButton);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog = new AlertDialog.Builder(CreditActivity.this)
                    .setView(confirmView)
                    .setCancelable(false)
                    .create();
        }
        TextView dialogContent = confirmView.findViewById(R.id.dialogContent);
        // Any value of m other than "pass" or "fail" leaves the previous text in place.
        switch (m) {
            case "pass":
                dialogContent.setText("确认审核通过？");
                break;
            case "fail":
                dialogContent.setText("确认审核失败？");
                break;
        }
        TextView btnConfirm = confirmView.findViewById(R.id.positiveButton);
        // Reset on each show so the confirm button sends the verdict of the button that opened the
        // dialog.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                auditExtractAction(m);
            }
        });
        Dialog.dialogShowStyle(CreditActivity.this, confirmDialog);
    }

    private void auditExtractAction(final String m) {
        // Guards direct calls; the dialog can only open when orderId was set in onCreate.
        if (orderId == null) {
            Function.toast(this, "提现订单ID为空！");
            return;
        }
        Map<String, String> params = new HashMap<>();
        // m carries the verdict ("pass" or "fail") and oid the withdrawal order, both sent as
        // query parameters of a GET.
        params.put("m", m);
        params.put("oid", orderId);
        NetUtils.get("https://www.service.example/plugin.php?id=yz_bank:index&ac=audit", params,
                new NetUtils.onDisposeListener() {
            @Override
            public void onSuccess(String result) {
                AppResult appResult = JSON.parseObject(result, AppResult.class);
                if (appResult.getCode().equals("success")) {
                    // The intent is only handed to setResult, so it reaches the caller as result
                    // data and starts nothing.
                    Intent intent = new Intent(CreditActivity.this, OrderDetailActivity.class);
                    if (m.equals("pass")) {
                        // The caller receives status "4" after a pass and "0" after a fail.
                        intent.putExtra("status", "4");
                    } else if (m.equals("fail")) {
                        intent.putExtra("status", "0");
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    NetError.showMsg(CreditActivity.this, appResult.getCode(), appResult.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(CreditActivity.this, code);
            }

            @Override
            public void onBefore(String url) {

            }
        });
    }

    /**
     * Positions follow the toolbar menu list; any other position does nothing.
     */
    private void onMenuItemClick(int position) {
        switch (position) {
            case 0: {
                Intent intent = new Intent(this, RechargeLogsActivity.class);
                intent.putExtra("uid", uid);
                startActivity(intent);
                break;
            }
            case 1: {
                Intent intent = new Intent(this, ExtractLogsActivity.class);
                // The withdrawal log opens in "audit" mode for the same uid.
                intent.putExtra("mode", "audit");
                intent.putExtra("uid", uid);
                startActivity(intent);
                break;
            }
            case 2: {
                Intent intent = new Intent(this, UserFromActivity.class);
                intent.putExtra("uid", uid);
                startActivity(intent);
                break;
            }
        }
    }


}
