/*
 * Gives a pager one page per fragment from the given list, titled from a parallel list of strings
 * at the same index.
 */
package cn.com.jalnorio.xlzx.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per fragment, titled with the title at the same index (the tab layout shows them).
 */
public class CourseListFragmentAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;
    private final List<String> titles;

    /**
     * Keeps the two lists as passed in; the context argument is not stored.
     */
    public CourseListFragmentAdapter(List<Fragment> fragments, List<String> titles, FragmentManager fm,
            Context context) {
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
        // The page count comes from fragments alone. titles needs at least as many entries, or
        // getPageTitle throws IndexOutOfBoundsException for the extra pages.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
