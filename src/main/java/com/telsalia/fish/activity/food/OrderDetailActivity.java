/*
 * Hosts a three-tab order detail screen: it styles the status bar and toolbar, builds one
 * OrderFoodFragment per tab, places them in a ViewPager through AddFragmentAdapter and binds a
 * ViewPagerIndicator with matching titles.
 */
package com.telsalia.fish.activity.food;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.telsalia.fish.R;
import com.telsalia.fish.adapter.AddFragmentAdapter;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.view.CommonToolbar;
import com.telsalia.fish.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrderDetailActivity extends AppCompatActivity {

    /**
     * Pages appear in list order, so index i here must line up with title i in mTitles; reordering
     * one list means reordering the other.
     */
    private final List<Fragment> mFragments = new ArrayList<>();
    private CommonToolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        Function.setStatusBarColor(this, "FULLSCREEN");
        toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "#ef403f");
        toolbar.setTitle("订单详情");

        // add fragment to list
        mFragments.add(OrderFoodFragment.newInstance("all", "0"));
        // Every tab passes uid "0", so each fragment sends a uid parameter, and only the mode
        // string differs between tabs.
        mFragments.add(OrderFoodFragment.newInstance("reward", "0"));
        mFragments.add(OrderFoodFragment.newInstance("game", "0"));

        // the way to add fragment to page
        ViewPager mPager = findViewById(R.id.orderPager);
        mPager.setAdapter(new AddFragmentAdapter(getSupportFragmentManager(), mFragments));

        // the tab name
        List<String> mTitles = Arrays.asList("返现订单", "现金奖励", "提现记录");

        // indicator
        ViewPagerIndicator indicator = findViewById(R.id.indicator);
        indicator.setTitles(mTitles);
        // Binds the indicator to the pager and selects page 0, the "all" tab, at start.
        indicator.setViewPager(mPager, 0);

        getData(false);
        getDataCount();
    }

    private void getData(boolean isLoadMore) {
    }

    private void getDataCount() {
    }
}
