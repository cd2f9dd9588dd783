/*
 * Serves pages by index from the caller's Fragment list, read afresh on every call. Unlike
 * AddFragmentAdapter, it offers no way to add pages.
 */
package com.telsalia.fish.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * ViewPager 的页面适配器，离开的页面释放视图、保存状态
 */
public class ChangeFragmentAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> fragments;

    public ChangeFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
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
}
