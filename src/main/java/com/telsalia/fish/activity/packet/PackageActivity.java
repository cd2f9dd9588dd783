/*
 * Sets up a packet screen with a styled toolbar and a ViewPager of two PackageFragment pages, one
 * per title string. A ViewPagerIndicator is linked to the pager and starts on the first page.
 */
package com.telsalia.fish.activity.packet;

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

public class PackageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package);
        Function.setStatusBarColor(PackageActivity.this, "");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "#d85940");
        toolbar.setTitle("红包大厅");

        ViewPager packetPager = findViewById(R.id.packetPager);
        ViewPagerIndicator indicator = findViewById(R.id.indicator);

        // The same list feeds both the fragments and the indicator, so page i and tab i always
        // share title i.
        List<String> list = Arrays.asList("悬赏红包", "分享红包");
        List<Fragment> fragmentList = new ArrayList<>();
        for (String str : list) {
            fragmentList.add(PackageFragment.newInstance(str));
        }
        packetPager.setAdapter(new AddFragmentAdapter(this.getSupportFragmentManager(), fragmentList));
        indicator.setTitles(list);
        // Index 0 makes the first title's page the one shown on open.
        indicator.setViewPager(packetPager, 0);
    }
}
