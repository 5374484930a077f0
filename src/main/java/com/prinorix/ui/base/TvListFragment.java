/*
 * Turns a list fragment into a row driven by remote-control keys. Key events on the root view go
 * to a dispatcher, which calls back into the navigation methods here. Left and right move the
 * adapter's selection and smooth-scroll to it, and the action key opens the selected item. Focus
 * changes mark the adapter's row as focused or unfocused and redraw the selected cell. Subclasses
 * supply updateParentFooter, which runs after every selection move and whenever the row gains
 * focus.
 */
package com.prinorix.ui.base;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearSmoothScroller;
import android.view.View;

import com.prinorix.manager.configuration.Theme;
import com.prinorix.tv.util.KeyNavigationCallback;
import com.prinorix.tv.util.KeyNavigationDispatcher;
import com.prinorix.ui.adapter.BaseItemsAdapter;
import com.prinorix.ui.assets.lists.BaseListFragment;
import com.prinorix.ui.view.custom.tv.TvSmoothScroller;

import timber.log.Timber;

public abstract class TvListFragment extends BaseListFragment implements KeyNavigationCallback {
    /**
     * The dispatcher is built with this fragment as its callback, so once it is set as the view's
     * key listener, its key events reach the onNavigation and onElement methods below.
     */
    private final KeyNavigationDispatcher navigationDispatcher = new KeyNavigationDispatcher(this);
    protected boolean bannerEnabled;

    @Override
    public void onCreate(@Nullable Bundle args) {
        super.onCreate(args);
        // The flag falls back to false when no theme is present.
        bannerEnabled = this.theme.map(Theme::isBannerEnabled).orElse(false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setUpNavigation(view);
    }

    private void setUpNavigation(View view) {
        // The root view must be focusable, or neither the key listener nor the focus listener ever
        // fires.
        view.setFocusable(true);
        view.setOnKeyListener(navigationDispatcher);

        view.setOnFocusChangeListener((v, hasFocus) -> updateSelectedView(hasFocus));
    }

    /**
     * Casts the adapter to BaseItemsAdapter, so any adapter used here must be one. Only the
     * selected cell is redrawn, and it then shows its focused or unfocused state.
     */
    protected void updateSelectedView(boolean focused) {
        if (adapter != null) {
            Timber.d("++onFocusChanged: " + focused + " " + this);
            ((BaseItemsAdapter) adapter).setFocusedRow(focused);
            int index = ((BaseItemsAdapter) adapter).getSelectedItemPosition();

            // RecyclerView throws IllegalStateException when notified during layout or scrolling.
            // In that case the redraw is skipped rather than crashing.
            try {
                adapter.notifyItemChanged(index);
            } catch (IllegalStateException e) {
                Timber.d("++updateSelectedView Scrolling, don't update");
            }

            if (focused) {
                updateParentFooter();
            }
        }
    }

    public abstract void updateParentFooter();

    public void openSelectedItem() {
        // Nothing opens unless the selected position has a laid-out view holder, so a selection
        // that is off screen is ignored.
        if (recyclerView != null && adapter != null && recyclerView.findViewHolderForLayoutPosition(((BaseItemsAdapter) adapter).getSelectedItemPosition()) != null) {
            onAdapterItemClicked(recyclerView
                                     .findViewHolderForLayoutPosition(((BaseItemsAdapter) adapter).getSelectedItemPosition())
                                     .itemView,
                                 ((BaseItemsAdapter) adapter).getSelectedItem());
        }
    }

    public void selectNextItem() {
        Timber.d("++dpadRight: %s", this);
        ((BaseItemsAdapter) adapter).nextSelectedPosition();
        // The scroller targets the position the adapter has just moved to. The scroll is posted to
        // the current thread's looper, so it starts after the key handling returns.
        final LinearSmoothScroller scroller = new TvSmoothScroller(getContext());
        scroller.setTargetPosition(((BaseItemsAdapter) adapter).getSelectedItemPosition());
        new Handler().post(() -> layoutManager.startSmoothScroll(scroller));
        updateParentFooter();
    }

    public void selectPrevItem() {
        Timber.d("++dpadLeft: %s", this);
        ((BaseItemsAdapter) adapter).prevSelectedPosition();
        Timber.d("currentITem: %s", ((BaseItemsAdapter) adapter).getSelectedItemPosition());

        final LinearSmoothScroller scroller = new TvSmoothScroller(getContext());
        scroller.setTargetPosition(((BaseItemsAdapter) adapter).getSelectedItemPosition());
        new Handler().post(() -> layoutManager.startSmoothScroll(scroller));
        updateParentFooter();
    }

    @Override
    public boolean onElementAction(View view) {
        openSelectedItem();
        return true;
    }

    @Override
    public boolean onElementActionLongPress(View view) {
        return false;
    }

    @Override
    public boolean onAudioTrackPressed(View view) {
        return false;
    }

    @Override
    public boolean onCaptionsPressed(View view) {
        return false;
    }

    @Override
    public boolean onNavigationLeft(View view) {
        selectPrevItem();
        return true;
    }

    @Override
    public boolean onNavigationRight(View view) {
        selectNextItem();
        return true;
    }

    @Override
    public boolean onNavigationUp(View view) {
        return false;
    }

    @Override
    public boolean onNavigationDown(View view) {
        return false;
    }

    @Override
    public boolean onNavigationBack(View view) {
        return false;
    }
}
