/*
 * Lists the assets of a show, playlist or collection: it pages them from the API into the adapter
 * and handles item clicks, download toggles and playlist removal. newInstance picks
 * TVAssetsListFragment on TV. onCreate reads theme and constants settings plus the parent object
 * and optional group from the arguments. parentObjType then chooses the request in sendRequest,
 * the background colour and the click behaviour. Responses feed fillAdapter, which appends items
 * and switches paging on or off from the total count. While resumed, the fragment is registered on
 * EventBus and refreshes on PlaylistUpdatedEvent, an event it also posts after removing an item.
 */
package com.prinorix.ui.assets.lists;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.entity.RecentlyViewedItem;
import com.prinorix.entity.Video;
import com.prinorix.event.PlaylistUpdatedEvent;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.network.ApiClient;
import com.prinorix.network.ContentResponseContainer;
import com.prinorix.network.PlaylistOperationResponse;
import com.prinorix.network.ResponseContainer;
import com.prinorix.network.content.DataContent;
import com.prinorix.network.content.ExtendedPlaylistContent;
import com.prinorix.network.content.ShowAssetsContent;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.ui.adapter.AdapterParameters;
import com.prinorix.ui.adapter.GeneralRecyclerItemsAdapter;
import com.prinorix.ui.assets.OnUpdateInfoListener;
import com.prinorix.ui.base.TvListFragment;
import com.prinorix.ui.base.rows.EpisodeDescriptionFragment;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.FontManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import java8.util.Optional;
import java8.util.stream.StreamSupport;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class AssetsListFragment extends TvListFragment {

    /**
     * Argument keys shared by newInstance and onCreate.
     */
    protected static final String PARAM_OBJECT = "param_object";
    protected static final String PARAM_GROUP = "param_group";
    protected CODESContentObject parentObject;
    protected String parentId;
    protected CODESObject.ObjectType parentObjType;
    /**
     * Overwritten with the parent's category whenever a parent object is present; sent with show
     * and collection requests.
     */
    protected String parentCategory = "All";
    /**
     * Optional grouping map passed with every request and read for "group_title"; it stays null
     * when no group argument was stored.
     */
    protected HashMap<String, String> group =null;

    /**
     * Upper bound on downloaded episodes. When constants are absent it is 0, and the strict
     * greater-than check then rejects every new download.
     */
    protected float downloadsMax;

    protected boolean assetsShowDetails;
    protected boolean contentDetailsDisableSubtitle;
    protected boolean generalShowMinimalDetails;
    @ColorInt
    protected int assetsGroupBackgroundColor;
    @ColorInt
    protected int assetsBackgroundColor;

    /**
     * The group is stored only when non-null, so onCreate reads null back otherwise.
     */
    public static AssetsListFragment newInstance(CODESContentObject data, HashMap<String, String> albumGroup) {
        AssetsListFragment fragment;
        if (Common.isTV()) {
            fragment = new TVAssetsListFragment();
        } else {
            fragment = new AssetsListFragment();
        }
        Bundle args = new Bundle();
        args.putSerializable(PARAM_OBJECT, data);
        if (albumGroup !=null){
            args.putSerializable(PARAM_GROUP, albumGroup);
        }
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // theme and constants are Optionals; each missing setting falls back to false or 0.
        downloadsMax = constants.map(Constants::getDownloadMax).orElse(0f);
        assetsShowDetails = theme.map(Theme::isAssetsShowDetails).orElse(false);
        contentDetailsDisableSubtitle = theme.map(Theme::isContentDetailsDisableSubtitle).orElse(false);
        generalShowMinimalDetails = theme.map(Theme::isGeneralShowMinimalDetails).orElse(false);
        assetsBackgroundColor = theme.map(Theme::getAssetsBackgroundColor).orElse(0);
        assetsGroupBackgroundColor = theme.map(Theme::getAssetsGroupBackgroundColor).orElse(0);

        // Without arguments, parentObject, parentId and parentObjType all stay null.
        if(this.getArguments() == null){
            return;
        }

        parentObject = (CODESContentObject)this.getArguments().getSerializable(PARAM_OBJECT);
        // Unchecked raw cast; it yields null when PARAM_GROUP was never put.
        group = (HashMap)this.getArguments().getSerializable(PARAM_GROUP);
        if (parentObject!=null) {
            parentId = parentObject.getId();
            parentObjType = parentObject.getType();
            parentCategory = parentObject.getCategory();
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView rowTitle   = view.findViewById(R.id.row_title);
        if (rowTitle != null) {
            if(group != null && !TextUtils.isEmpty(group.get("group_title"))) {
                FontManager.Font navTitleFont = App.graph().fontManager().getNavTitleFont();
                rowTitle.setText(group.get("group_title"));
                rowTitle.setTypeface(navTitleFont.getTypeFace());
                rowTitle.setTextSize(navTitleFont.getSize());
                rowTitle.setTextColor(textColor);
                // Half of the edge margin (at least 1px before halving) drives the title padding
                int paddingSides = (edgeMarginPx != 0 ? edgeMarginPx : 1) / 2;
                int paddingTop = (int) (paddingSides * 1.5);
                // Left padding is four times the side value. An edge margin of 16 gives 32 left,
                // 12 top and 8 right; a margin of 0 or 1 gives all zeros.
                rowTitle.setPadding(paddingSides * 4, paddingTop, paddingSides, 0);
                ConfigurationManager.setShadowLayer(rowTitle);
            }else {
                // Without a group, or with an empty group title, the title row is removed from
                // layout.
                rowTitle.setVisibility(View.GONE);
            }
        }
        // Shows and playlists get the group background; every other parent type, including null,
        // gets the assets background.
        if (parentObjType == CODESObject.ObjectType.SHOW || parentObjType == CODESObject.ObjectType.PLAYLIST ) {
            view.setBackgroundColor(assetsGroupBackgroundColor);
        }else {
            view.setBackgroundColor(assetsBackgroundColor);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with unregistering in onPause, so events are received only while
        // resumed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdatedPlaylist(PlaylistUpdatedEvent event) {
        Timber.d("onUpdatedPlaylist");
        // Reloads the list through the base class's onRefresh.
        onRefresh();
    }

    @Override
    protected void openObject(CODESContentObject object) {
        Timber.d("openObject");
        // Recorded before navigating, and only when the parent object is a RecentlyViewedItem.
        addToRecentlyWatched();
        super.openObject(object);
    }

    private void addToRecentlyWatched() {
        Timber.d("add to recently watched");
        if (parentObject instanceof RecentlyViewedItem) {
            Timber.d("added to recently watched: %s", parentObject);
            App.graph().localContentManager().addToRecentlyWatched(((RecentlyViewedItem) parentObject));
        }
    }

    @Override
    protected void setUpAdapter() {
        // When either flag is set, the wide adapter is built with details below always on;
        // otherwise the base adapter is used.
        if (assetsShowDetails || generalShowDetails) {
            adapter = GeneralRecyclerItemsAdapter.newInstance(this, new AdapterParameters.Builder().wideScreenMode(true).showDetailsBellow(assetsShowDetails || generalShowDetails).isInAssets(true).build());
        } else {
            super.setUpAdapter();
        }
    }

    @Override
    public void onCheckedChangedObject(CompoundButton button, boolean isChecked, CODESObject object) {
        // The base class handles the change first; this override reacts only to the download
        // button.
        super.onCheckedChangedObject(button, isChecked, object);
        FragmentActivity activity;
        Timber.d("OnChecked");
        if (button.getId() == R.id.downloadBtn) {
            // The object is assumed to be a Video whenever the download button fires.
            Video video = (Video) object;
            AnalyticsManager.logEventWithUserState(R.string.event_selected_download);
            // A logged-in token is required. With an empty token the button is reset to the
            // manager's real state and a login prompt is shown.
            if (!TextUtils.isEmpty(App.getInstance().getToken())) {
                if (button.isChecked()) {
                    // Compares a float limit to the current count. With a limit of 5 and 5
                    // episodes downloaded, 5 > 5 is false, so the button is unchecked and the max
                    // alert is shown.
                    if (downloadsMax > App.graph().downloadsManager().getDownloadedEpisodes().size()) {
                        if (UserInfoLiveData.isPremiumUser()) {
                            App.graph().downloadsManager().startEpisodeDownload(video);
                            AnalyticsManager.logEvent(R.string.event_download_alert, "Alert", "Ok");
                            showOpenDownloadsDialog();
                        } else {
                            // Unchecked again because non-premium users cannot start a download.
                            button.setChecked(false);
                            activity = getActivity();
                            DialogUtils.showAlert(activity, R.string.not_premium_title, R.string.download_premiumonly_description);
                        }
                    } else {
                        button.setChecked(false);
                        AnalyticsManager.logEvent(R.string.event_download_alert, "Alert", "Max Video Reached");
                        activity = getActivity();
                        DialogUtils.showAlert(activity, R.string.download_maxtoons_title, R.string.download_maxtoons_description);
                    }
                } else {
                    // Unchecking removes the episode's download; the completion callback does
                    // nothing.
                    App.graph().downloadsManager().removeDownload(video, () -> { });
                }
            } else {
                button.setChecked(App.graph().downloadsManager().isEpisodeDownloadedOrLoading(video.getPrimaryId()));
                showLoginAlert(getString(R.string.download_notloggedin_description), R.string.event_download);
            }
        }
    }

    @Override
    public void onClickObject(View view, CODESContentObject object) {
        Timber.d("OnClick");
        switch (view.getId()) {
            case R.id.info:
                openInfo(object);
                break;
            case R.id.addToPlayListBtn:
                // Inside a playlist this button removes the item. Elsewhere it calls
                // super.openObject directly, skipping the recently-watched record added by this
                // class's override.
                if (parentObjType == CODESObject.ObjectType.PLAYLIST) {
                    removeFromPlayList((Video) object);
                } else {
                    super.openObject(object);
                }
                break;
            default:
                // Videos go through the premium check; other types go through openObject, which
                // records recently watched first.
                if (object.getType() == CODESObject.ObjectType.VIDEO) {
                    checkIsPremiumAndOpen((Video) object);
                } else {
                    openObject(object);
                }
                break;
        }
    }

    @Override
    public void showLoginAlert(String description, @StringRes int eventId) {
        super.showLoginAlert(description, eventId);
        // The base handling runs first, then this class shows its own login dialog.
        showLoginAlertDialog(description, eventId);
    }

    public void showOpenDownloadsDialog() {
        FragmentActivity context = getActivity();
        // The OK button has no listener and just closes the dialog; the open-downloads button
        // routes to the "downloads" navigation target.
        DialogUtils.showAlert(context, R.string.download_adding_title, R.string.download_adding_description, R.string.ok, null, R.string.open_downloads, (dialogInterface, i) -> RoutingManager.routeToNav("downloads"));
    }

    private void removeFromPlayList(CODESContentObject object) {
        Timber.d("Remove %s from playList", object.getName());
        // parentId serves as the playlist id; the item's parent type and primary id identify what
        // to remove, and the result arrives in onContentRemovedFromPlaylist.
        App.graph().apiClient().removeContentFromPlaylist(parentId, object.getParentType(), object.getPrimaryId(), this::onContentRemovedFromPlaylist);
    }

    private void onContentRemovedFromPlaylist(ResponseContainer<PlaylistOperationResponse> response) {
        try {
            PlaylistOperationResponse operationResponse = response.getData();
            // When the response asks for the playlist to be deleted, the local copy is removed and
            // the parent screen is popped.
            if (operationResponse.shouldDeletePlaylist()) {
                App.graph().localContentManager().deletePlaylist(parentId);
                closeParentFragment();
            }
            Timber.d("POST PlaylistUpdatedEvent");
            // Posted even after the playlist was deleted; this fragment's own subscriber reloads
            // the list if it is still resumed.
            EventBus.getDefault().post(new PlaylistUpdatedEvent(PlaylistUpdatedEvent.PlaylistEventType.PLAYLIST_ELEMENT_DELETED));
        } catch (DataRequestException e) {
            Timber.e(e);
        }
    }

    private void closeParentFragment() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            // Pops the parent fragment's back stack, removing the screen that hosts this list;
            // this is skipped when no manager is attached.
            Optional.ofNullable(parentFragment.getFragmentManager()).ifPresent(FragmentManager::popBackStack);
        }
    }

    public void showLoginAlertDialog(String description, @StringRes int eventId) {
        FragmentActivity context = getActivity();
        DialogUtils.showLoginAlert(context, description, eventId, (dialogInterface, i) -> {
            AnalyticsManager.logEvent(eventId, "Alert", "Login/Register");
            // Login/Register sends the user to the "loginregister" navigation target after logging
            // the analytics event.
            redirectToNav("loginregister");
        });
    }

    /**
     * No footer update for this list.
     */
    @Override
    public void updateParentFooter() {

    }

    @Override
    protected void openInfo(CODESObject object) {
        EpisodeDescriptionFragment fragment;
        // Inside a playlist, the description screen also receives the playlist id; the object is
        // assumed to be a Video.
        if (parentObjType == CODESObject.ObjectType.PLAYLIST) {
            fragment = EpisodeDescriptionFragment.newInstance((Video) object, parentId);
        } else {
            fragment = EpisodeDescriptionFragment.newInstance((Video) object);
        }
        // Replaces the child container and adds to the back stack, so Back returns to the list.
        getChildFragmentManager().beginTransaction().replace(R.id.layoutListContainer, fragment).addToBackStack(null).commit();
    }

    @Override
    protected void sendRequest(int targetPage) {
        ApiClient request = App.graph().apiClient();
        // Without an API client no request is sent, so fillAdapter and its hideProgress are not
        // reached.
        if (request == null) { return; }

        // Only SHOW, PLAYLIST and COLLECTION send a request; any other type leaves the list
        // unfilled.
        switch (parentObjType) {
            case SHOW :
                // Shows and collections pass the category and 0 and share onShowAssetsLoaded;
                // playlists use their own callback.
                request.getEpisodesForShow(parentId, "show", group, targetPage, parentCategory, 0, this::onShowAssetsLoaded);
                break;
            case PLAYLIST:
                request.getPlaylistItems(parentId, "playlist", group, targetPage, this::onPlaylistLoaded);
                break;
            case COLLECTION:
                request.getCollectionAssets(parentId, "collection", group, targetPage, parentCategory, 0, this::onShowAssetsLoaded);
                break;
            default:
                break;
        }
    }

    protected void onShowAssetsLoaded(ResponseContainer<ShowAssetsContent> response) {
        try {
            ShowAssetsContent data = response.getData();
            // Shows and collections both arrive as ShowAssetsContent.
            fillAdapter(data.getObjects(), data.getTotalResults());
        } catch (DataRequestException e) {
            Timber.e(e);
        }
    }

    protected void onPlaylistLoaded(ResponseContainer<ExtendedPlaylistContent> response) {
        try {
            ExtendedPlaylistContent data = response.getData();
            fillAdapter(data.getObjects(), data.getTotalResults());

            // After the items are added, a parent implementing OnUpdateInfoListener receives the
            // playlist for its header.
            if (getParentFragment() != null && getParentFragment() instanceof OnUpdateInfoListener) {
                ((OnUpdateInfoListener) getParentFragment()).updateHeaderData(data.getPlaylist());
            }
        } catch (DataRequestException e) {
            Timber.e(e);
        }
    }

    /**
     * Generic content callback that feeds the same fillAdapter path.
     */
    protected void onContentLoaded(ContentResponseContainer<CODESObject> response) {
        try {
            DataContent<CODESObject> data = response.getData();
            fillAdapter(data.getObjects(), data.getTotalResults());
        } catch (DataRequestException e) {
            Timber.e(e);
        }
    }

    /**
     * Items are appended for each page, not replaced. An empty response hides the whole view only
     * when no items are held; otherwise it stops further paging.
     */
    private void fillAdapter(List<? extends CODESObject> objects, int totalCount) {
        // Progress is hidden before any branch, including an empty page.
        hideProgress();
        if (objects.size() > 0) {
            CODESViewUtils.setVisibility(getView(), View.VISIBLE);
            if (parentObjType == CODESObject.ObjectType.SHOW) {
                // For shows, only VIDEO objects are added; other types are dropped.
                StreamSupport.stream(objects).filter(i -> i.getType() == CODESObject.ObjectType.VIDEO)
                        .map(m -> (Video) m).forEach(adapter::addItem);
            } else if (parentObjType == CODESObject.ObjectType.PLAYLIST) {
                // Playlist items are flagged as already added before they reach the adapter.
                StreamSupport.stream(objects).forEach(v -> ((Video) v).setAddedToPlaylist(true));
                adapter.addAllItems((Collection) objects);
            } else {
                adapter.addAllItems((Collection) objects);
            }
            // Paging continues while fewer items are held than the total. With a total of 45 and
            // pages of 20, sizes 20 and 40 keep it on; at 45 it turns off.
            adapter.setLoadMoreNeeded(adapter.size() < totalCount, this);
            adapter.notifyDataSetChanged();
        } else if (adapter.size() > 0) {
            adapter.setLoadMoreNeeded(false, this);
            adapter.notifyDataSetChanged();
        } else {
            // An empty first page hides the whole fragment view.
            CODESViewUtils.setVisibility(getView(), View.GONE);
        }
    }
}
