/*
 * Shows the user's playlists as the child list inside AddToPlaylistFragment and adds the stored
 * content to whichever playlist is tapped. onCreate takes the passed object's id as parentId.
 * sendRequest loads the playlists, and onPlaylistsLoaded replaces the adapter contents with them.
 * A tap sends addContentToPlaylist, and a true result pops the activity's back stack, closing the
 * overlay. Failed responses are logged and shown as a toast.
 */
package com.prinorix.ui.playlist;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.entity.CODESPlaylist;
import com.prinorix.network.ContentResponseContainer;
import com.prinorix.network.ResponseContainer;
import com.prinorix.network.content.BooleanContent;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.ui.assets.lists.BaseListFragment;

import java.util.List;

import timber.log.Timber;

public class PlaylistListFragment extends BaseListFragment {

    private static final String PARAM_OBJECT = "param_object";

    /**
     * The id of the content to add; it stays null when no object was passed.
     */
    private String parentId;


    public static PlaylistListFragment newInstance(CODESContentObject object) {
        PlaylistListFragment fragment = new PlaylistListFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(PARAM_OBJECT, object);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null == getArguments()) {
            return;
        }
        CODESContentObject object = (CODESContentObject) getArguments().getSerializable(PARAM_OBJECT);
        if (object != null) {
            parentId = object.getId();
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    protected void setUpAdapter() {
        // The adapter only accepts PLAYLIST items, so each clicked object is treated as a
        // playlist.
        adapter = new PlaylistItemsAdapter((v, object) -> {
            Timber.d("OnClick");
            addToPlayList((CODESContentObject) object);
        });
    }

    private void onEpisodeAddedToPlaylist(ResponseContainer<BooleanContent> container) {
        try {
            boolean val = container.getData().getValue();
            FragmentActivity activity = getActivity();
            if (val &&
                activity != null &&
                activity.getSupportFragmentManager() != null) {
                // This pops the activity's top-level back stack, which removes the whole overlay
                // and not just this list.
                activity.getSupportFragmentManager().popBackStack();
            }
        } catch (DataRequestException e) {
            Timber.e(e);
            if (isAdded()) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void addToPlayList(CODESContentObject object) {
        CODESPlaylist playlist = (CODESPlaylist) object;
        // The arguments are the playlist id, the literal "playlist" and the id of the content
        // being added.
        App.graph().apiClient().addContentToPlaylist(
                playlist.getId(),
                "playlist",
                parentId,
                this::onEpisodeAddedToPlaylist);
    }

    @Override
    protected void openInfo(CODESObject object) {
        // Do nothing.
    }

    @Override
    protected void sendRequest(int page) {
        // The page argument is ignored and page 0 is always requested. Because onPlaylistsLoaded
        // clears the adapter, each load replaces the list instead of appending to it.
        App.graph().apiClient().getPlaylists(0, this::onPlaylistsLoaded);
    }

    private void onPlaylistsLoaded(ContentResponseContainer<CODESPlaylist> container) {
        try {
            List<CODESPlaylist> playlists = container.getData().getObjects();

            // The old items are cleared before the new ones are added, so a reload never leaves
            // duplicates.
            adapter.clear();
            adapter.addAllItems(playlists);
            adapter.notifyDataSetChanged();
            hideProgress();
        } catch (DataRequestException e) {
            Timber.e(e);
            hideProgress();
            if (isAdded()) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
