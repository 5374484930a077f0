/*
 * Vertical list for TV that moves a selected index through its children with the D-pad and skips
 * GONE children. Each move scrolls so the selected child sits menuItemHeight below the top, then
 * gives that child focus. Indexes below firstItem are left out, and pressing up at the top is
 * handed to a NavigationListener. selectedItem is shared by the key handlers,
 * updateSelectedItemPosition and onViewAdded, so callers set it and firstItem before children are
 * added or before calling updateSelectedItemPosition.
 */
package com.prinorix.ui.view.custom.tv;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import timber.log.Timber;

public class TVSectionLinearLayout extends LinearLayout {

    public interface NavigationListener {
        void openHeaderChild();
    }

    /**
     * Scroll animation length in ms; at 0 scrolls jump until startAnimations sets 300.
     */
    private int DURATION = 0;

    /**
     * Subtracted from the child's y, so the selected child lands this many pixels below the top.
     */
    private int menuItemHeight;
    private int selectedItem = 0;
    private int firstItem = 0;

    public NavigationListener navigationListener;

    public TVSectionLinearLayout(final Context context) {
        super(context);
    }

    public TVSectionLinearLayout(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    public TVSectionLinearLayout(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TVSectionLinearLayout(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void startAnimations() {
        DURATION = 300;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Timber.tag("Key").d("dispatchKeyEvent: " + event.getAction() + " " + event.getKeyCode() + " " + event.getRepeatCount() + " " + event.isLongPress());
        // Only key-down D-pad up and down are consumed; their key-up events and all other keys go
        // to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    Timber.tag("Key").d("action: " + event.getAction());
                    scrollToPrevItem();
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    Timber.tag("Key").d("action: " + event.getAction());
                    scrollToNextItem();
                    return true;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Moves the selection to the nearest non-GONE child above it. Example: children [header, A,
     * B(GONE), C] with firstItem 1 and C selected: index 3 goes to 2, which is GONE, then to 1
     * (A). When no such child exists, openHeaderChild is called if a listener is set.
     */
    public void scrollToPrevItem() {
        if (selectedItem > firstItem && hasPrevVisibleItem(selectedItem)) {
            selectedItem--;
            View childAt = getChildAt(selectedItem);
            // The loop has no lower bound of its own. The check above guarantees a non-GONE child
            // between firstItem and the new index, so it stops there.
            while (childAt.getVisibility() == GONE) {
                selectedItem--;
                childAt = getChildAt(selectedItem);
            }
            // Animates scrollY to the child's top minus menuItemHeight over DURATION, then moves
            // focus to that child.
            ObjectAnimator.ofInt(this, "scrollY", (int) childAt.getY() - menuItemHeight).setDuration(DURATION).start();
            childAt.requestFocus();
        } else
        if (firstItem != firstItem -1 && selectedItem >= firstItem && navigationListener != null) {
            navigationListener.openHeaderChild();
        }
    }

    /**
     * True when any child before currentIndex, down to firstItem, is not GONE.
     */
    private boolean hasPrevVisibleItem(int currentIndex) {
        for (int i = currentIndex - 1; i >= firstItem; i--) {
            if (getChildAt(i).getVisibility() != GONE) return true;
        }
        return false;
    }

    /**
     * Scans every later child without stopping at the first match and reports whether any of them
     * is not GONE.
     */
    private boolean hasNextVisibleItem(int currentIndex) {
        boolean hasNextVisibleItem = false;
        for (int i = currentIndex + 1; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != GONE) hasNextVisibleItem = true;
        }
        return hasNextVisibleItem;
    }

    public void scrollToNextItem() {
        // The hasNextVisibleItem check ensures the loop below stops at a non-GONE child before it
        // passes the last index.
        if (selectedItem < getChildCount() - 1 && hasNextVisibleItem(selectedItem)) {
            selectedItem++;
            View childAt = getChildAt(selectedItem);
            while (childAt.getVisibility() == GONE) {
                Timber.d("selected item: " + selectedItem + " count: " + getChildCount());
                childAt = getChildAt(++selectedItem);
            }
            ObjectAnimator.ofInt(this, "scrollY", (int) childAt.getY() - menuItemHeight).setDuration(DURATION).start();
            childAt.requestFocus();
        }
    }

    /**
     * Reapplies the scroll and focus for the current selection, but only while focus is inside
     * this layout; an index outside firstItem to childCount - 1 only logs a warning.
     */
    public void updateSelectedItemPosition() {
        Timber.tag("Key").d("updateSelectedItem");
        if (!hasFocus()) {
            return;
        }

        if (selectedItem >= firstItem && selectedItem < getChildCount()) {
            final View childAt = getChildAt(selectedItem);
            ObjectAnimator.ofInt(this, "scrollY", (int) childAt.getY() - menuItemHeight).setDuration(DURATION).start();
            childAt.requestFocus();
            Timber.tag("Key").d("selectedItem: %d", selectedItem);
        } else {
            Timber.tag("Key").w("wrong selected item: %d first item %d", selectedItem, firstItem);
        }
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    @Override
    public void onViewAdded(final View child) {
        super.onViewAdded(child);
        // The newly added child whose index equals selectedItem gets focus; post defers the
        // request until the add has finished.
        if (indexOfChild(child) == selectedItem) {
            child.post(child::requestFocus);
        }
    }

    public void setNavigationListener(final NavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    public boolean isFirstItemSelected() {
        return firstItem == selectedItem;
    }

    /**
     * Reserves child 0, so D-pad moves never select it.
     */
    public void setHeaderEnabled() {
        firstItem = 1;
    }

    public void setFirstItem(final int firstItem) {
        this.firstItem = firstItem;
    }

    public void setHeaderItemHeight(int menuItemHeight) {
        this.menuItemHeight = menuItemHeight;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the listener on detach means this view no longer calls it or holds a reference
        // to it.
        navigationListener = null;
    }
}
