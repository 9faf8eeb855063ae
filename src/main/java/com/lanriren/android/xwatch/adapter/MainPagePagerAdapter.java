/*
 * Supplies pager pages straight from a fixed fragment list, so page i is list entry i and the page
 * count is the list size.
 */
package com.lanriren.android.xwatch.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * MainActivity's pager: one page per fragment of the list, in order.
 */
public class MainPagePagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragmentList;

    public MainPagePagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager asks only when it holds no fragment for that position, so each list entry is
        // added once and then reused.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
