/*
 * Keeps fragment pages and their tab titles in two parallel lists that share indexes, and serves
 * them to a ViewPager by position. getCount follows the fragment list.
 */
package com.talririo.live2dviewerex.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a ViewPager, each a fragment with its tab title.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {
        // BEHAVIOR_SET_USER_VISIBLE_HINT keeps the older paging mode, in which pages learn they
        // are shown through setUserVisibleHint.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
    }

    /**
     * Both lists are appended together, so every position has its matching title. Nothing here
     * calls notifyDataSetChanged.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @NonNull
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
        return titles.get(position);
    }
}
