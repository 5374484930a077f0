/*
 * Forwards every navigation request to one INavigationStrategy chosen at construction, so the
 * hosting activity talks to a single object whatever menu style is configured. While the strategy
 * is null, calls are silently dropped. The exception is getMainLayoutResId, which throws, because
 * the activity cannot inflate anything without a layout.
 */
package com.prinorix.ui.navigation;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.prinorix.manager.configuration.Section;

public class CODESAppNavigation {

    /**
     * Set only by the public constructor, since the no-argument constructor is private, so a null
     * here comes only from passing null explicitly.
     */
    private INavigationStrategy strategy;

    private CODESAppNavigation() {
    }

    public CODESAppNavigation(INavigationStrategy strategy) {
        this.strategy = strategy;
    }

    @LayoutRes
    public int getMainLayoutResId() {
        if (strategy == null)
            throw new NullPointerException("CODESAppNavigation not inited");
        return strategy.getMainLayoutResId();
    }

    public void setUpUI(@NonNull AppCompatActivity homeActivity, @Nullable INavigationStrategy.OnSectionChangeListener listener) {
        if (strategy != null)
            strategy.setUpUI(homeActivity, listener);
    }

    public void goToSection(@NonNull Section section) {
        if (strategy != null)
            strategy.goToSection(section);
    }

    public void goToGroup(@NonNull Section section, int index) {
        if (strategy != null)
            strategy.goToGroup(section, index);
    }

    public void openDrawer() {
        if (strategy != null)
            strategy.openDrawer();
    }

    /**
     * Returns false both when no strategy is set and when the strategy reports that the drawer was
     * not open.
     */
    public boolean tryCloseDriver() {
        return strategy != null && strategy.closeDriver();
    }

    public void lockDrawer() {
        if (strategy != null)
            strategy.lockDrawer();
    }

    public void unLockDrawer() {
        if (strategy != null)
            strategy.unLockDrawer();
    }

    public void refreshMenu() {
        if (strategy != null)
            strategy.refreshMenu();
    }

    public void clearNotificationBadge() {
        if (strategy != null)
            strategy.clearNotificationBadge();
    }
}
