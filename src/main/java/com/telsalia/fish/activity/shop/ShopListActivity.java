/*
 * Shows a three-tab pager of follow lists and recommended shops, plus a dialog for paying to be
 * recommended. onCreate builds the fragments in the same order as the indicator titles, so tab 0
 * is the follow list, tab 1 the fans list and tab 2 the recommended list held in shopListFragment.
 * The toolbar menu opens the dialog, and its confirm button sends the recommend request. A
 * successful answer reloads shopListFragment from page 1 and closes the dialog. The fragment is
 * kept as a field so that this network callback can reach it.
 */
package com.telsalia.fish.activity.shop;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.adapter.AddFragmentAdapter;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.MyApplication;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.bean.AppResult;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.view.CommonToolbar;
import com.telsalia.fish.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 关注商家
 */
public class ShopListActivity extends AppCompatActivity {

    /**
     * Built once on the first menu click and reused afterwards; both button listeners read this
     * field, and it is assigned before the dialog is first shown.
     */
    private AlertDialog topDialog;
    private ShopListFragment shopListFragment;

    /**
     * Filled once in onCreate and handed to the pager adapter; its order decides the tab
     * positions.
     */
    private final List<Fragment> mFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_list);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("我的关注");
        toolbar.setMenuText("推 荐");
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int id) {
                showTopDialog();
            }
        });

        // With no stored profile the uid stays "0", and that value is passed to both follow
        // fragments.
        UserProfileData userProfileData = ((MyApplication) getApplication()).getUserProfile();
        String uid = "0";
        if (userProfileData != null) uid = userProfileData.getVariables().getMember_uid();

        shopListFragment = new ShopListFragment();
        ShopFollowFragment myFollowFragment = ShopFollowFragment.newInstance("follow", uid);
        ShopTaskFragment allShopTaskFragment = ShopTaskFragment.newInstance("all");
        ShopFollowFragment follow2Fragment = ShopFollowFragment.newInstance("fans", uid);

        mFragments.add(myFollowFragment);
        mFragments.add(follow2Fragment);
        mFragments.add(shopListFragment);

        ViewPager vp = findViewById(R.id.shopListPager);
        vp.setAdapter(new AddFragmentAdapter(getSupportFragmentManager(), mFragments));

        // One title per entry in mFragments, in the same order; adding or reordering a fragment
        // needs a matching change here.
        List<String> titles = Arrays.asList("我的关注", "我的粉丝", "推荐悬赏主");
        ViewPagerIndicator indicator = findViewById(R.id.indicator);
        indicator.setTitles(titles);
        // Binds the indicator to the pager and selects the first tab, the follow list.
        indicator.setViewPager(vp, 0);
    }

    private void showTopDialog() {
        // The view, listeners and texts are set up only on the first call; later calls just show
        // the same dialog again.
        if (topDialog == null) {
            View inflate = View.inflate(this, R.layout.dialog_task_manage, null);
            TextView negative = inflate.findViewById(R.id.negativeButton);
            TextView positive = inflate.findViewById(R.id.positiveButton);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    topDialog.dismiss();
                }
            });
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toTopAction();
                }
            });

            EditText auditReason = inflate.findViewById(R.id.auditReason);
            // The shared layout has a reason input that this dialog does not use, so it is hidden.
            auditReason.setVisibility(View.GONE);

            TextView dialogTitle = inflate.findViewById(R.id.dialogTitle);
            dialogTitle.setGravity(Gravity.CENTER);
            dialogTitle.setTextColor(Color.parseColor("#13334d"));
            dialogTitle.setText("店铺推荐");

            TextView auditTips = inflate.findViewById(R.id.auditTips);
            auditTips.setText("推荐价格：10元 / 1次。\n" +
                    "\n" +
                    "推荐之后，显示在推荐商家大厅。\n" +
                    "\n" +
                    "引起用户关注，从而获得粉丝。粉丝越多，发布的任务曝光率越大。");

            LinearLayout actionBox = inflate.findViewById(R.id.actionBox);
            actionBox.setGravity(Gravity.CENTER);

            // Not cancelable, so back presses and outside taps do not close it; only the negative
            // button or a successful request dismisses it.
            topDialog = new AlertDialog.Builder(this)
                    .setView(inflate)
                    .setCancelable(false)
                    .create();
        }
        Dialog.dialogShowStyle(this, topDialog);
    }

    private void toTopAction() {
        // A GET request with no parameters; on a network failure the error is shown and the dialog
        // stays open, so the user can retry or cancel.
        NetUtils.get("https://www.fishapp.example/plugin.php?id=yz_user:user&ac=top", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int errorCode) {
                NetError.showError(ShopListActivity.this, errorCode);
            }

            @Override
            public void onSuccess(String response) {
                AppResult result = JSON.parseObject(response, AppResult.class);
                // Any code other than "success" shows the server's message and leaves the dialog
                // open.
                if (result.getCode().equals("success")) {
                    Dialog.toast(ShopListActivity.this, result.getMsg());
                    // Reloads the recommended tab from its first page.
                    shopListFragment.reloadShopData();
                    topDialog.dismiss();
                } else {
                    NetError.showMsg(ShopListActivity.this, result.getCode(), result.getMsg());
                }
            }
        });
    }
}
