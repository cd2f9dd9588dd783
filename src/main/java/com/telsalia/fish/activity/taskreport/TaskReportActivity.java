/*
 * Host screen for the user's reports. Its toolbar menu opens rule pages whose URLs come from the
 * application's CommonData. A ViewPager holds two TaskReportFragment tabs, linked to a title
 * indicator. The fragment order, the tab titles and the menu labels are all positional, so each
 * list must stay aligned with what it is paired with.
 */
package com.telsalia.fish.activity.taskreport;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.telsalia.fish.R;
import com.telsalia.fish.adapter.ChangeFragmentAdapter;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.MyApplication;
import com.telsalia.fish.data.CommonData;
import com.telsalia.fish.view.CommonToolbar;
import com.telsalia.fish.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TaskReportActivity extends AppCompatActivity {

    private final List<Fragment> mFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_report);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("举报维权");

        // Read once when the screen is created. If it is null then, every menu tap shows the
        // loading toast instead of opening a page.
        final CommonData commonData = ((MyApplication) getApplication()).getCommonData();

        // Positions 0 to 3 map, in this order, to the report, credit, join and post rule URLs. The
        // same list also supplies the browser title, so the labels and the switch cases must stay
        // in step.
        final List<String> menuList = Arrays.asList("举报规则", "信誉规则", "接单规则", "发布规则");
        toolbar.setMenuIcon(0, menuList);
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int position) {
                if (commonData != null) {
                    String url;
                    switch (position) {
                        case 0:
                            url = commonData.getRuleUrl().getRuleReport();
                            break;
                        case 1:
                            url = commonData.getRuleUrl().getRuleCredit();
                            break;
                        case 2:
                            url = commonData.getRuleUrl().getRuleJoin();
                            break;
                        case 3:
                            url = commonData.getRuleUrl().getRulePost();
                            break;
                        default:
                            // An out-of-range position still opens the browser, but with an empty
                            // URL.
                            url = "";
                            break;
                    }
                    Jump.browser(TaskReportActivity.this, menuList.get(position), url, null);
                } else {
                    Toast.makeText(TaskReportActivity.this, "菜单数据加载中...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Fragment order must match tabTitles: "defendant" is the first tab and "reporter" the
        // second.
        mFragments.add(TaskReportFragment.newInstance("defendant"));//我被举报
        mFragments.add(TaskReportFragment.newInstance("reporter"));//我的举报

        ViewPager viewPager = findViewById(R.id.taskReportPager);
        ChangeFragmentAdapter changeFragmentAdapter = new ChangeFragmentAdapter(getSupportFragmentManager(), mFragments);
        viewPager.setAdapter(changeFragmentAdapter);

        List<String> tabTitles = Arrays.asList("我被举报", "我的举报");
        ViewPagerIndicator indicator = findViewById(R.id.indicator);
        indicator.setTitles(tabTitles);
        // The indicator starts on the first tab.
        indicator.setViewPager(viewPager, 0);
    }
}
