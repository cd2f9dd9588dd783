/*
 * Serves pages by index from the Fragment list the caller passes in, without copying it.
 * addFragment appends to that same list and refreshes the pager, so appending is the one change
 * this class handles itself.
 */
package com.telsalia.fish.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的页面适配器，页面常驻，可追加页面
 */
public class AddFragmentAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public AddFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void addFragment(Fragment fragment) {
        // Writes into the caller's list, so the caller sees the new page too; an unmodifiable list
        // throws here.
        fragments.add(fragment);
        notifyDataSetChanged();
    }
}
