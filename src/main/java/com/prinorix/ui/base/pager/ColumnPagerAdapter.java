/*
 * Supplies a ViewPager with one CODESPageFragment per Row in a list, relying on
 * FragmentStatePagerAdapter to create pages and save their state. instantiateItem and destroyItem
 * record the live fragments by position in a SparseArray, so callers can reach a page that is on
 * screen or kept offscreen.
 */
package com.prinorix.ui.base.pager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.prinorix.manager.configuration.Row;

import java.util.List;

public class ColumnPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Holds a position only between its instantiateItem and destroyItem calls.
     */
    private SparseArray<CODESPageFragment> registeredFragments = new SparseArray<>();
    private final List<Row> list;

    ColumnPagerAdapter(FragmentManager fm, List<Row> list) {
        super(fm);
        this.list = list;
    }

    private CODESPageFragment createFragment(Row row) {
        return CODESPageFragment.newInstance(row);
    }

    @Override
    public Fragment getItem(int position) {
        // The base adapter calls this only when it has no existing fragment for the position.
        return createFragment(list.get(position));
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may return a restored fragment instead of calling getItem; it is recorded either
        // way.
        CODESPageFragment fragment = (CODESPageFragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * This method gets the existing fragment for the given position
     *
     * @param position pager position
     * @return The instantiated fragment if any, null otherwise
     */
    @Nullable
    CODESPageFragment getInstanceFragment(int position) {
        return registeredFragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count follows the size of the list as passed in, which the adapter keeps by
        // reference.
        return list.size();
    }
}
