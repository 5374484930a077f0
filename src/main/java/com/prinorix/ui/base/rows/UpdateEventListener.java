package com.prinorix.ui.base.rows;

import android.support.annotation.Nullable;

import com.prinorix.event.FavoritesUpdatedEvent;
import com.prinorix.event.PlaylistUpdatedEvent;
import com.prinorix.event.RecentsUpdatedEvent;
import com.prinorix.manager.configuration.Row;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens for favorites, recents and playlist updates while a row fragment exists, and remembers
 * those that touch the row while it is paused, so the row can refresh once it resumes.
 */
public class UpdateEventListener {

    @Nullable
    private final Row row;
    private boolean resumed;
    private boolean refreshRequired;

    UpdateEventListener(@Nullable Row row) {
        this.row = row;
    }

    void start() {
        EventBus.getDefault().register(this);
    }

    void stop() {
        EventBus.getDefault().unregister(this);
    }

    void onResume() {
        resumed = true;
    }

    void onPause() {
        resumed = false;
    }

    /**
     * Reports a missed update once; the flag is cleared by reading it.
     */
    boolean refreshRequired() {
        boolean required = refreshRequired;
        refreshRequired = false;
        return required;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoritesUpdated(FavoritesUpdatedEvent event) {
        if (row != null && row.containsFavorites()) {
            markIfPaused();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecentsUpdated(RecentsUpdatedEvent event) {
        if (row != null && row.containsRecents()) {
            markIfPaused();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlaylistUpdated(PlaylistUpdatedEvent event) {
        if (row != null && row.containsPlaylists() && event.uiRefreshRequired()) {
            markIfPaused();
        }
    }

    private void markIfPaused() {
        // While resumed the fragment's own subscribers refresh the row.
        if (!resumed) {
            refreshRequired = true;
        }
    }
}
