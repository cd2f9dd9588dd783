/*
 * Shows two swipeable reward pages, a promotion ranking and a fission page, under one toolbar
 * whose menu opens an explanation page in the in-app browser. The "mode" intent extra picks the
 * starting page, and the indicator's page listener rewrites that same field so the menu always
 * opens the rule link for the visible page. Other screens can push a month into the fission page
 * through updateFissionData.
 */
package com.telsalia.fish.activity.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.telsalia.fish.R;
import com.telsalia.fish.activity.tool.WebBrowserActivity;
import com.telsalia.fish.adapter.AddFragmentAdapter;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.data.CommonData;
import com.telsalia.fish.view.CommonToolbar;
import com.telsalia.fish.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareRankingActivity extends AppCompatActivity {
    /**
     * Null or any value other than "fission" is treated as the ranking page; it is read again on
     * every menu tap, so it must be kept in step with the selected page.
     */
    private String mode = null;
    private final List<Fragment> mFragments = new ArrayList<>();
    /**
     * Held as a field so updateFissionData reaches the same instance that is placed in the pager
     * below.
     */
    private final FissionFragment fissionFragment = new FissionFragment();
    
    /**
     * Forwards the month straight to the fission page's getRankData, so the chosen month is
     * applied to the instance the user sees.
     */
    public void updateFissionData(String month) {
        if (fissionFragment != null) {
            fissionFragment.getRankData(month);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_ranking);
        
        mode = getIntent().getStringExtra("mode");
        Function.setStatusBarColor(this, "FULLSCREEN");
        final CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "#F98505");
        toolbar.setTitle("排行奖励");
        toolbar.setMenuText("排行说明");
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int id) {
                // Without common data the tap does nothing, because the rule links come from it.
                CommonData commonData = Function.getCommonData(ShareRankingActivity.this);
                
                if (commonData != null) {
                    Intent intent = new Intent(ShareRankingActivity.this, WebBrowserActivity.class);
                    intent.putExtra("browserType", "default");
                    // Reads mode at tap time, so after swiping to page 1 the menu opens the
                    // fission rule instead of the one the activity started with.
                    if (mode != null && mode.equals("fission")) {
                        intent.putExtra("browserTitle", "裂变说明");
                        intent.putExtra("browserAddress", commonData.getRuleUrl().getRuleFission());
                    } else {
                        intent.putExtra("browserTitle", "排行说明");
                        intent.putExtra("browserAddress", commonData.getRuleUrl().getRuleRanking());
                    }
                    startActivity(intent);
                }
            }
        });
        
        // 推广排行
        mFragments.add(new RankingFragment());
        // Order matters: index 0 is ranking and index 1 is fission, matching the title list below,
        // the positions checked in onPageSelected and the start index passed to setViewPager.
        mFragments.add(fissionFragment);
        
        ViewPager sharePager = findViewById(R.id.sharePager);
        sharePager.setAdapter(new AddFragmentAdapter(getSupportFragmentManager(), mFragments));
        
        List<String> title = Arrays.asList("推广排行", "裂变奖励");
        final ViewPagerIndicator indicator = findViewById(R.id.indicator);
        // Hidden, but still required: it carries the page-change listener and the start page, so
        // removing its setup would leave mode and the menu text stuck.
        indicator.setVisibility(View.GONE);
        indicator.setTitles(title);
        indicator.setOnPageChangeListener(new ViewPagerIndicator.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    mode = "ranking";
                    toolbar.setMenuText("排行说明");
                } else {
                    mode = "fission";
                    toolbar.setMenuText("裂变说明");
                }
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        // For example, mode "fission" opens on page 1; null or "ranking" opens on page 0.
        if (mode != null && mode.equals("fission")) {
            indicator.setViewPager(sharePager, 1);
        } else {
            indicator.setViewPager(sharePager, 0);
        }
    }
}
