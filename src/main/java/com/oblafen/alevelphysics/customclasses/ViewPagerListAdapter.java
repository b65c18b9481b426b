/*
 * Feeds a ViewPager with one ViewPagerListFragment per position. Each page takes the title,
 * description and image at the same index of three parallel arrays, plus one dark-theme flag
 * shared by all pages.
 */
package com.oblafen.alevelphysics.customclasses;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.oblafen.alevelphysics.fragments.ViewPagerListFragment;

/**
 * One ViewPagerListFragment page for each title, with its description and image.
 */
public class ViewPagerListAdapter extends FragmentPagerAdapter {

    private String[] titles;
    private String[] descriptions;
    private int[] imageIDs;
    private boolean darkTheme;

    public ViewPagerListAdapter(FragmentManager fragmentManager, String[] titles, String[] descriptions, int[] imageIDs, boolean darkTheme) {
        super(fragmentManager);
        this.titles = titles;
        this.descriptions = descriptions;
        this.imageIDs = imageIDs;
        this.darkTheme = darkTheme;
    }

    @Override
    public Fragment getItem(int position) {
        return ViewPagerListFragment.newInstance(titles[position], descriptions[position], imageIDs[position], darkTheme);
    }

    @Override
    public int getCount() {
        // The page count comes from titles alone, so descriptions and imageIDs must be at least as
        // long, or getItem throws ArrayIndexOutOfBoundsException.
        return titles.length;
    }
}
