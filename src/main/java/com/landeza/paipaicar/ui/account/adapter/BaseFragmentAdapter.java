/*
 * Pager adapter over a fixed list of fragments, with a parallel array of tab titles.
 */
package com.landeza.paipaicar.ui.account.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * FragmentPagerAdapter
 */

public class BaseFragmentAdapter extends FragmentPagerAdapter {
    protected List<Fragment> fragments;
    protected String[] titles;

    public BaseFragmentAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        // A null list becomes empty, so getCount returns 0 instead of failing.
        this.fragments = (fragments == null) ? new ArrayList<Fragment>() : fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles needs at least as many entries as fragments, since positions run up to getCount()
        // - 1.
        return titles[position];
    }
}
