package com.prinorix.ui.base;

import android.support.v4.app.Fragment;

/**
 * Root(main) activity callbacks interface
 * to deliver commands from child fragments
 */
public interface CODESIRootActivity {

    /**
     * Add new fragment
     *
     * @param fragment  fragment to add
     */
    void addFragment(Fragment fragment, boolean addToBackStack, String tag);

    /**
     * Replace current fragment
     *
     * @param fragment  fragment to replace
     */
    void replaceFragment(Fragment fragment, boolean addToBackStack, String tag);

    /**
     * Refresh menu
     */
    void refreshMenu();

    /**
     * Update root section toolbar
     */
    void updateSectionToolbar();

    /**
     * Called by section fragments while a back arrow is shown or the back stack is non-empty.
     */
    void lockDrawer();

    /**
     * Called from section fragments' onPause, which undoes lockDrawer.
     */
    void unlockDrawer();
}
