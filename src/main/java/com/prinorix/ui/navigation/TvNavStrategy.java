/*
 * A navigation strategy with no tab or drawer UI: it keeps the activity and listener from setUpUI
 * and passes goToSection (with group 0) and goToGroup straight to the listener. The badge and
 * drawer methods do nothing, and closeDriver returns false.
 */
package com.prinorix.ui.navigation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;

import com.prinorix.R;
import com.prinorix.manager.configuration.Section;

public class TvNavStrategy implements INavigationStrategy {

    protected FragmentActivity activity;
    INavigationStrategy.OnSectionChangeListener changedSectionListener;

    @Override
    public void setUpUI(@NonNull AppCompatActivity activity, @Nullable INavigationStrategy.OnSectionChangeListener changedSectionListener) {
        this.activity = activity;
        this.changedSectionListener = changedSectionListener;
    }

    @Override
    public void goToSection(@NonNull Section section) {
        // Navigation requests are dropped until setUpUI has supplied a non-null listener.
        if (changedSectionListener != null) {
            changedSectionListener.onSectionSelected(section, 0);
        }
    }

    @Override
    public void goToGroup(@NonNull Section section, int groupId) {
        if (changedSectionListener != null) {
            changedSectionListener.onSectionSelected(section, groupId);
        }
    }

    @Override
    public void clearNotificationBadge() {

    }

    @Override
    public boolean closeDriver() {
        return false;
    }

    @Override
    public int getMainLayoutResId() {
        // The layout the host activity uses for its main content under this strategy.
        return R.layout.codes_main_tv_activity;
    }

    @Override
    public void lockDrawer() {
    }

    @Override
    public void openDrawer() {
    }

    @Override
    public void refreshMenu() {
    }

    @Override
    public void unLockDrawer() {
    }
}
