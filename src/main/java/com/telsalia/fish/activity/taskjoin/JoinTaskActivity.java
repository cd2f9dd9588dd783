/*
 * Builds the task-management screen with four pages of the user's taken tasks, one
 * JoinTaskFragment per mode. The indicator titles are a separate list in the same order, so a mode
 * and its label must be added or moved in both lists together. The pager opens on the first page.
 */
package com.telsalia.fish.activity.taskjoin;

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
 * 任务管理：我接的任务
 */
public class JoinTaskActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_task);
        Function.setStatusBarColor(this, "full");
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setTitle("任务管理");

        List<Fragment> fragments = new ArrayList<>();
        // Each mode string is the argument given to JoinTaskFragment.newInstance for its page.
        for (String mode : Arrays.asList("refer", "examine", "passed", "failed")) {
            fragments.add(JoinTaskFragment.newInstance(mode));
        }
        ViewPager joinTaskPager = findViewById(R.id.joinTaskPager);
        joinTaskPager.setAdapter(new AddFragmentAdapter(getSupportFragmentManager(), fragments));
        ViewPagerIndicator indicator = findViewById(R.id.indicator);
        indicator.setTitles(Arrays.asList("已接单", "待审核", "已通过", "未通过"));
        indicator.setViewPager(joinTaskPager, 0);
    }
}
