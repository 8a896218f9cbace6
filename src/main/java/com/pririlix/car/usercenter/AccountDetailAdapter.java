/*
 * Backs a ViewPager with a fixed list of fragments and a parallel array of tab titles, matched by
 * index, so titles needs at least as many entries as fragments.
 */
package com.pririlix.car.usercenter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The pages of the transaction details, each titled by its tab.
 */
public class AccountDetailAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private String[] titles;

    public AccountDetailAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from the fragments alone; titles past that count are never read.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
