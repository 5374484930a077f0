/*
 * Contract a navigation style implements: it builds its menu inside the activity from setUpUI,
 * then moves between sections and controls the side drawer.
 */
package com.prinorix.ui.navigation;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.prinorix.manager.configuration.Section;

public interface INavigationStrategy {
    void goToSection(@NonNull Section section);

    void goToGroup(@NonNull Section section, int groupId);

    void refreshMenu();

    void clearNotificationBadge();

    void openDrawer();

    /**
     * Returns true only if the drawer was open and has now been closed.
     */
    boolean closeDriver();

    void lockDrawer();

    void unLockDrawer();

    @LayoutRes
    int getMainLayoutResId();

    void setUpUI(@NonNull AppCompatActivity homeActivity, @Nullable OnSectionChangeListener listener);

    /**
     * Receives section changes with the group index passed to goToGroup, or 0 for plain section
     * selection.
     */
    interface OnSectionChangeListener {
        void onSectionSelected(@NonNull Section section, int groupId);

        void onSectionUnSelected(@NonNull Section section, int groupId);

        void onSectionReSelected(@NonNull Section section, int groupId);
    }
}
