/*
 * Shows bidding progress as three swipeable pages with a title indicator. Each title string
 * doubles as the order argument of its TaskBiddingFragment, so tab labels and page content stay
 * paired by list order. The indicator starts on the first page.
 */
package com.telsalia.fish.activity.taskdisplay;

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

/**
 * 投标进度
 */
public class TaskBiddingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_bidding);
        // Full status-bar mode, so the toolbar is told to fit system windows itself.
        Function.setStatusBarColor(this, "full");
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setTitle("投标进度");

        List<String> titles = Arrays.asList("今日竞价", "昨日竞价", "我的竞价");
        List<Fragment> fragments = new ArrayList<>();
        // The title is the page's order key. TaskBiddingAdapter compares it with "我的竞价" to add the
        // success or failure tag.
        for (String order : titles) {
            fragments.add(TaskBiddingFragment.newInstance(order));
        }
        ViewPager biddingPager = findViewById(R.id.biddingPager);
        biddingPager.setAdapter(new AddFragmentAdapter(getSupportFragmentManager(), fragments));
        ViewPagerIndicator indicator = findViewById(R.id.indicator);
        indicator.setTitles(titles);
        indicator.setViewPager(biddingPager, 0);
    }
}
