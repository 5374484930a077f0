/*
 * Turns the content list into a looping tablet slider. It drops the first and last entries, puts
 * copies of the last COLUMNS_COUNT + 1 entries in front and the first COLUMNS_COUNT entries at the
 * end, and records where the real entries begin and end. The position getters derive from those
 * bounds, clamped into range. Each page is sized to the theme's slider width as a fraction of the
 * screen width.
 */
package com.prinorix.ui.utils.adapter;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.ui.view.featured.SlideTabletFragment;
import com.prinorix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SlidePagerTabletAdapter extends SlidePagerAdapter {

    //default slide width used when the theme does not define one
    public static final int DEFAULT_SLIDER_TABLET_WIDTH = Utils.convertDpToPixels(120);

    //number of elements duplicated on each side of the list
    private static final int COLUMNS_COUNT = 1;

    private int firstPosition = 0;
    private int lastPosition = 0;

    /**
     * The list is rearranged in place, and the superclass keeps this same list, so getItem and
     * getCount see the padded order and the caller's list changes too.
     */
    public SlidePagerTabletAdapter(FragmentManager fm, List<CODESContentObject> objects) {
        super(fm, objects);

        // For an empty list both bounds are -1, which the start getters clamp to 0.
        if (objects.size() == 0) {
            firstPosition = -1;
            lastPosition = -1;
        } else if (objects.size() == 1) {
            firstPosition = 0;
            lastPosition = 0;
        } else {

            //remove first element
            objects.remove(0);

            //remove last element
            objects.remove(objects.size() - 1);

            //for small lists duplicate elements to fill whole page
            if (COLUMNS_COUNT > objects.size()) {

                // How many entries the trimmed list falls short of COLUMNS_COUNT.
                int newElemsCount = COLUMNS_COUNT - objects.size();

                List<CODESContentObject> reversedObjects = new ArrayList<>();

                for (int index = objects.size() - newElemsCount - 1; index < objects.size(); index++) {
                    if (index > 0) {
                        reversedObjects.add(objects.get(index));
                    }
                }

                reversedObjects.addAll(objects);

                for (int index = 0; index < newElemsCount; index++) {
                    if (objects.size() > index) {
                        reversedObjects.add(objects.get(index));
                    }
                }

                objects.clear();
                objects.addAll(reversedObjects);
            }

            //insert duplicated last elements to front of list
            //so when we scroll leftwards elegantly
            //coz we have objects in right position under courser
            List<CODESContentObject> reversedObjects = new ArrayList<>();

            // Example: a,b,c,d,e trims to b,c,d; index runs 1 to 2, giving c,d, followed by b,c,d
            // and then b from the end loop, so the list becomes c,d,b,c,d,b.
            for (int index = objects.size() - COLUMNS_COUNT - 1; index < objects.size(); index++) {
                if (!objects.isEmpty()) {
                    // Java's % can return a negative value, so adding the size and taking % again
                    // wraps a negative index into range; in a one-item list, index -1 maps to 0.
                    reversedObjects.add(objects.get(((index % objects.size()) + objects.size()) % objects.size()));
                }
            }

            reversedObjects.addAll(objects);

            //insert duplicated first element to end of list
            //so when we scroll rightwards elegantly
            //coz we have objects in right position under courser
            for (int index = 0; index < COLUMNS_COUNT; index++) {
                if (objects.size() > index) {
                    reversedObjects.add(objects.get(index));
                }
            }

            // Skips the COLUMNS_COUNT + 1 copies placed in front; this gives 2 in the five-item
            // example.
            firstPosition = COLUMNS_COUNT + 1;
            // Index of the last real entry, just before the COLUMNS_COUNT copies at the end; this
            // gives 6 - 1 - 1 = 4 in the example.
            lastPosition = reversedObjects.size() - 1 - COLUMNS_COUNT;

            objects.clear();
            objects.addAll(reversedObjects);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return SlideTabletFragment.newInstance(objects.get(position));
    }

    public int getFirstPosition() {
        return firstPosition;
    }

    public int getLastPosition() {
        return lastPosition;
    }

    /**
     * One before the first real entry, never below 0; this gives 1 in the five-item example.
     */
    public int getLastPositionOnStart() {
        return firstPosition - 1 < 0 ? 0 : firstPosition - 1;
    }

    /**
     * Two before the first real entry, clamped to 0; this gives 0 in the example.
     */
    public int getTriggerPositionOnStart() {
        return firstPosition - 2 < 0 ? 0 : firstPosition - 2;
    }

    /**
     * One before getLastPositionOnStart, clamped at 0.
     */
    public int getFirstGhostPosition() {
        return getLastPositionOnStart() - 1 < 0 ? 0 : getLastPositionOnStart() - 1;
    }

    /**
     * lastPosition - 1, capped at the last index; this gives 3 in the example.
     */
    public int getLastGhostPosition() {
        return lastPosition - 1 >= getCount() ? getCount() - 1 : lastPosition - 1;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public float getPageWidth(int position) {
        // System display metrics give the full screen width, not the pager's own width.
        int widthPixels = Resources.getSystem().getDisplayMetrics().widthPixels;
        // Every page gets the same fraction: the theme width, or 120 dp in pixels when no theme
        // value is present, divided by the screen width; 240 px on a 1200 px screen gives 0.2,
        // about five pages in view.
        return (float) ConfigurationManager.getTheme().map(Theme::getSliderWidthTabletPx).orElse(DEFAULT_SLIDER_TABLET_WIDTH) / widthPixels;
    }
}
