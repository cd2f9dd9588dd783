/*
 * Hosts the daily task list as a four-page ViewPager with a title indicator, one
 * EverydayTaskFragment per title, and closes on the close button. After a successful apply or
 * reward claim, the adapter calls changeTaskItem to jump to the matching page and refresh that
 * page's fragment.
 */
package com.telsalia.fish.activity.everyday;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.telsalia.fish.R;
import com.telsalia.fish.adapter.AddFragmentAdapter;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EverydayTaskActivity extends AppCompatActivity {

    private List<Fragment> mFragments = new ArrayList<>();
    private ViewPager everydayPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_everyday_task);
        Function.setStatusBarColor(this, "FULLSCREEN");

        ((ImageView) findViewById(R.id.closeBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ViewPagerIndicator indicator = findViewById(R.id.indicator);
        List<String> titles = Arrays.asList("新任务", "进行中", "已完成", "已失败");
        indicator.setTitles(titles);

        // The fragment list follows the title order, so the page indexes 1 and 2 used in
        // changeTaskItem depend on this order.
        for (String module : titles) {
            EverydayTaskFragment fragment = EverydayTaskFragment.newInstance(module);
            mFragments.add(fragment);
        }

        everydayPager = findViewById(R.id.everydayPager);
        everydayPager.setAdapter(new AddFragmentAdapter(getSupportFragmentManager(), mFragments));
        indicator.setViewPager(everydayPager, 0);
    }

    /**
     * 切换每日任务的分类
     *
     * @param item 进行中:doing，已完成:done
     */
    public void changeTaskItem(String item) {
        // Only "doing" and "done" are handled, and any other value leaves the page unchanged; for
        // example, "doing" shows page 1 and calls updateAdapter on its fragment.
        switch (item) {
            case "doing":
                everydayPager.setCurrentItem(1);
                ((EverydayTaskFragment) mFragments.get(1)).updateAdapter();
                break;
            case "done":
                everydayPager.setCurrentItem(2);
                ((EverydayTaskFragment) mFragments.get(2)).updateAdapter();
                break;
        }
    }
}
