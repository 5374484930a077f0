/*
 * Pager adapter that builds one SectionPageFragment per Section and keeps a position-to-fragment
 * map of the pages currently instantiated, so callers can reach a live page through
 * getInstanceFragment.
 */
package com.prinorix.ui.base.single;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.prinorix.manager.configuration.Section;

import java.util.List;

public class ColumnSectionsPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Filled in instantiateItem and cleared in destroyItem, so it holds only pages the pager
     * currently keeps.
     */
    private SparseArray<SectionPageFragment> registeredFragments = new SparseArray<>();
    private final List<Section> list;

    ColumnSectionsPagerAdapter(FragmentManager fm, List<Section> list) {
        super(fm);
        this.list = list;
    }

    private SectionPageFragment createFragment(Section section) {
        return SectionPageFragment.newInstance(section);
    }

    @Override
    public Fragment getItem(int position) {
        return createFragment(list.get(position));
    }

    @Override @NonNull
    public Object instantiateItem(ViewGroup container, int position) {
        // Recording super's result covers both new fragments from getItem and ones the state
        // manager restored.
        SectionPageFragment fragment = (SectionPageFragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Nullable
    SectionPageFragment getInstanceFragment(int position) {
        // Null for a position that was never instantiated or has been destroyed.
        return registeredFragments.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

}
