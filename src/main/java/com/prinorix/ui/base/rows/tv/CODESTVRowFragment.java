/*
 * TV flavour of the content row: it reads whether favourites are enabled, keeps the spinner hidden
 * for later rows on TV, and after each data load posts RowsDataUpdatedEvent. The adapter's
 * selected item drives both the footer, published as UpdateFooterEvent, and the long-press action,
 * which toggles a video's favourite or redirects navigation.
 */
package com.prinorix.ui.base.rows.tv;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.entity.Show;
import com.prinorix.entity.Video;
import com.prinorix.event.tv.RowsDataUpdatedEvent;
import com.prinorix.event.tv.UpdateFooterEvent;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.network.ContentResponseContainer;
import com.prinorix.radio.RadioHolder;
import com.prinorix.ui.adapter.BaseItemsAdapter;
import com.prinorix.ui.base.rows.CODESRowFragment;
import com.prinorix.utils.CODESViewUtils;

import java8.util.Optional;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class CODESTVRowFragment  extends CODESRowFragment {


    protected boolean favoritesEnabled;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to false when no constants are available, which makes addRemoveFavorites a
        // no-op.
        favoritesEnabled = constants.map(c->c.isFavoritesEnabled(false)).orElse(false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        recyclerView.setFocusable(false);
    }

    @Override
    protected void showProgress(){
        // Only the first row shows a spinner on TV; on other devices every row shows it.
        if(rowIndex != 0 && Common.isTV()){
            CODESViewUtils.setVisibility(progressBar, View.GONE);
        }else{
            CODESViewUtils.setVisibility(progressBar, View.VISIBLE);
        }
    }

    @Override
    protected void onDataReceived(ContentResponseContainer<CODESObject> data){
        super.onDataReceived(data);

        EventBus.getDefault().post(new RowsDataUpdatedEvent());

        // Refreshes the selection highlight with the view's current focus, if the view exists.
        if(getView() != null) updateSelectedView(getView().isFocused());
    }

    @Override
    public void updateParentFooter() {
        Timber.tag("Key").d( "updateParentFooter %s", (adapter != null));
        if(adapter != null){
            // Nothing is posted when the adapter has no selected item.
            Optional.ofNullable(((BaseItemsAdapter)adapter).getSelectedItem()).ifPresent(item -> {
                String title = item.getName();
                // Videos and shows that support 4K get a title prefix, e.g. "Movie" becomes "(4K)
                // Movie".
                if(item instanceof Video && ((Video)item).isSupport4K()){
                    title = "(4K) " + title;
                } else if(item instanceof Show && ((Show)item).isSupport4K()) {
                    title = "(4K) " + title;
                }
                // In a favourites row the footer shows the add/remove hint instead of the item's
                // own description.
                String description =  row.containsFavorites() ? getString(R.string.tvos_addremovefavorites) : item.getDescription();
                EventBus.getDefault().post(new UpdateFooterEvent(title, description, item));
            });
        }
    }

    @Override
    public boolean onElementActionLongPress(View view){
        CODESContentObject item = ((BaseItemsAdapter)adapter).getSelectedItem();

        // Only videos can be favourited; any other item, or none selected, redirects to
        // now-playing when a current track exists, else to profile.
        if(item != null && item.getType() == CODESObject.ObjectType.VIDEO){
            addRemoveFavorites((Video) item);
        }else{
            redirectToNav(RadioHolder.getCurrentTrack() == null ? "profile" : "nowplaying");
        }
        // Always consumes the long press.
        return true;
    }

    /*
        This method handles the logic to add or remove an item to the favorites, depending if the device is logged in or not
    */
    private void addRemoveFavorites(Video item) {

        if(favoritesEnabled){
            // An empty token means not logged in, so a login alert replaces the change.
            if (TextUtils.isEmpty(App.getInstance().getToken())) {
                AnalyticsManager.logEventWithUserState(R.string.event_selected_add_favorite);
                showLoginAlert(getString(R.string.favorite_mark_description), R.string.event_favorite);
            } else {
                Timber.d("position: %s", ((BaseItemsAdapter) adapter).getSelectedItemPosition());

                // Toggles on the current flag: a favourite is deleted by primary id, otherwise the
                // whole video is added.
                if (item.isFavorite()) {
                    AnalyticsManager.logEventWithUserState(R.string.event_selected_remove_favorite);
                    App.graph().localContentManager().deleteFavorite(item.getPrimaryId());
                } else {
                    AnalyticsManager.logEventWithUserState(R.string.event_selected_add_favorite);
                    App.graph().localContentManager().addFavorite(item);
                }
                adapter.notifyItemChanged(((BaseItemsAdapter) adapter).getSelectedItemPosition());
            }
        }

    }

}
