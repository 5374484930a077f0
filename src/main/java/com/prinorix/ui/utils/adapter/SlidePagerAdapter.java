/*
 * Hands a view pager one SlideFragment per entry of a content list; FragmentStatePagerAdapter
 * creates fragments on demand and saves the state of pages it drops.
 */
package com.prinorix.ui.utils.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.ui.view.featured.SlideFragment;

import java.util.List;

/**
 * Adapter for slides in phones.
 *
 */
public class SlidePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Held by reference, not copied, so a subclass that rearranges this list changes what getItem
     * and getCount see.
     */
    List<CODESContentObject> objects;

    public SlidePagerAdapter(FragmentManager fm, List<CODESContentObject> objects) {
        super(fm);
        this.objects = objects;
    }

    @Override
    public Fragment getItem(int position) {
        return SlideFragment.newInstance(objects.get(position));
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    public CODESObject getObject(int position) {
        return objects.get(position);
    }

}
