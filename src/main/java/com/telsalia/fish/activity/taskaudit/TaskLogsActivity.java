/*
 * Hosts task-log fragments in a ViewPager with a title indicator. With the "finish" action it
 * shows a single "finish" fragment and hides the indicator; otherwise it shows four status
 * fragments in the same order as the four titles. The "page" extra chooses the starting tab. The
 * getters expose intent extras to TaskLogsAdapter, which casts its context to this activity.
 */
package com.telsalia.fish.activity.taskaudit;

import android.os.Bundle;
import android.view.View;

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

public class TaskLogsActivity extends AppCompatActivity {

    /**
     * In the four-tab mode the fragment order must match mTitleList, because the indicator maps
     * titles to pages by index.
     */
    private final List<Fragment> mFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_logs);

        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar commonToolbar = findViewById(R.id.toolbar);
        commonToolbar.setFitsWindows(true);

        commonToolbar.setStyle("white", "");
        commonToolbar.setTitle("接单记录");

        ViewPager viewPager = findViewById(R.id.auditLogPager);

        ViewPagerIndicator viewPagerIndicator = findViewById(R.id.indicator);
        final List<String> mTitleList = Arrays.asList("待提交", "待审核", "已通过", "已失效");

        String action = getIntent().getStringExtra("action");

        // Finish mode shows one fragment. The title list is still passed to the indicator, but the
        // indicator is hidden.
        if (action != null && action.equals("finish")) {

            commonToolbar.setTitle("完成列表");

            viewPagerIndicator.setVisibility(View.GONE);

            mFragments.add(TaskLogsFragment.newInstance("finish"));
        } else {
            mFragments.add(TaskLogsFragment.newInstance("refer"));
            mFragments.add(TaskLogsFragment.newInstance("examine"));
            mFragments.add(TaskLogsFragment.newInstance("passed"));
            mFragments.add(TaskLogsFragment.newInstance("failed"));
        }

        viewPager.setAdapter(new AddFragmentAdapter(getSupportFragmentManager(), mFragments));

        viewPagerIndicator.setTitles(mTitleList);

        // "fail" opens index 3, the failed tab; "pass" opens index 2, the passed tab; any other
        // value or no extra opens index 0.
        String status = getIntent().getStringExtra("page");

        if (status != null) {
            switch (status) {
                case "fail":
                    viewPagerIndicator.setViewPager(viewPager, 3);
                    break;
                case "pass":
                    viewPagerIndicator.setViewPager(viewPager, 2);
                    break;
                default:
                    viewPagerIndicator.setViewPager(viewPager, 0);
                    break;
            }
        } else {
            viewPagerIndicator.setViewPager(viewPager, 0);
        }
    }

    /**
     * Read once by each TaskLogsAdapter constructor to highlight rows from this UID.
     */
    public String getRiskUser() {
        return getIntent().getStringExtra("riskUser");
    }

    /**
     * Kept as a string; TaskLogsAdapter parses it as a number.
     */
    public String getDeposit() {
        return getIntent().getStringExtra("deposit");
    }

    /**
     * Returns the "tid" extra, or null when the intent has none.
     */
    public String getTaskID() {
        return getIntent().getStringExtra("tid");
    }
}
