/*
 * Shows one configured content row as a list of items, with a styled title header and an
 * empty-state icon and text, and leaves the layout manager, load-more handling and opening the
 * full row to subclasses. onCreate reads theme and constants flags and the row arguments, then
 * starts an UpdateEventListener that lives until onDestroy. sendRequest picks local playlists,
 * local favorites or the remote request executor, and every path ends in onDataReceived. That
 * method fills the adapter, decides whether more pages exist and toggles visibility through
 * checkEmptyResult. Favorites, recents and playlist events from the EventBus are received only
 * between onResume and onPause, and each one triggers onRefresh for matching rows.
 */
package com.prinorix.ui.base.rows;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.entity.Video;
import com.prinorix.event.FavoritesUpdatedEvent;
import com.prinorix.event.PlaylistUpdatedEvent;
import com.prinorix.event.RecentsUpdatedEvent;
import com.prinorix.livedata.PlaybackItemLiveData;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.Row;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.network.ContentResponseContainer;
import com.prinorix.network.RequestExecutor;
import com.prinorix.network.content.DataContent;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.ui.adapter.AdapterParameters;
import com.prinorix.ui.adapter.GeneralRecyclerItemsAdapter;
import com.prinorix.ui.base.TvListFragment;
import com.prinorix.ui.base.single.SectionPageFragment;
import com.prinorix.ui.utils.CenterItemDecoration;
import com.prinorix.ui.utils.CharacterItemDecoration;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.DrawableUtils;
import com.prinorix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import java8.util.Optional;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public abstract class BaseRowFragment extends TvListFragment {

    /**
     * Argument keys that newInstance-style factories use to fill the Bundle read back in onCreate.
     */
    protected static final String PARAM_ROW = "param_row";
    protected static final String PARAM_IS_ENABLE_TITLE = "param_isEnableTitle";
    protected static final String PARAM_INDEX = "param_index";

    protected Row row;
    protected boolean isEnableTitle = true;

    /**
     * Colors from the theme, each left at 0 when no theme value is present.
     */
    @ColorInt
    protected int emptyControllerIndicatorColor, contentHeaderBackgroundColor, homeRowTitleColor;
    protected boolean emptyControllersHeaderEnabled;
    protected boolean contentDetailsAsViewAllEnabled;
    protected boolean contentDetailViewAllBorderEnabled;
    protected boolean forceUppercaseRowTitles;
    protected boolean episodeDetailsViewEnabled;
    protected boolean generalShowDetails;

    private UpdateEventListener updateEventListener;
    private View rowHeaderView;
    private ImageView emptyIconView;
    private TextView emptyTextView;
    /**
     * Position passed in the arguments; stays 0 when no arguments exist or the key is absent,
     * since getInt defaults to 0.
     */
    protected Integer rowIndex = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every theme or constants value below falls back to 0 or false, so a missing
        // configuration gives a plain, untitled-style row without borders or detail views.
        contentHeaderBackgroundColor = theme.map(Theme::getContentHeaderBackgroundColor).orElse(0);
        homeRowTitleColor = theme.map(Theme::getHomeRowTitleColor).orElse(0);
        forceUppercaseRowTitles = theme.map(Theme::isForceUppercaseRowTitles).orElse(false);
        contentDetailsAsViewAllEnabled = theme.map(Theme::isContentDetailsAsViewAllEnabled).orElse(false);
        contentDetailViewAllBorderEnabled = theme.map(Theme::isContentDetailViewAllBorderEnabled).orElse(false);
        generalShowDetails = theme.map(Theme::isGeneralShowDetails).orElse(false);
        emptyControllersHeaderEnabled = constants.map(Constants::isEmptyControllersHeaderEnabled).orElse(false);
        emptyControllerIndicatorColor = theme.map(Theme::getEmptyControllerIndicatorColor).orElse(0);
        episodeDetailsViewEnabled = constants.map(Constants::isEpisodeDetailsViewEnabled).orElse(false);
        if (getArguments() != null) {
            row = (Row) getArguments().getSerializable(PARAM_ROW);
            isEnableTitle = getArguments().getBoolean(PARAM_IS_ENABLE_TITLE);
            rowIndex = getArguments().getInt(PARAM_INDEX);
        }
        // The listener is built even when row is null and runs until onDestroy; onResume asks it
        // whether a refresh is due.
        updateEventListener = new UpdateEventListener(row);
        updateEventListener.start();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_row_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyIconView = view.findViewById(R.id.emptyIconView);
        emptyTextView = view.findViewById(R.id.emptyTextView);
        CODESViewUtils.setMargins(emptyIconView, edgeMarginPx);
        Utils.applyFont(emptyTextView, fontManager.getSecondaryFont(), emptyControllerIndicatorColor);
        // The title is set up only when a row exists and titles are enabled; otherwise the title
        // view is removed from layout.
        if (row != null && isEnableTitle) {
            setUpTitle(view);
        } else {
            CODESViewUtils.setVisibility(view.findViewById(R.id.row_title), View.GONE);
        }
        // Whenever the playback item changes, the adapter is told to update that item; the
        // observer is bound to this fragment's lifecycle.
        PlaybackItemLiveData.instance().observe(this, item -> {
            if (adapter != null) {
                adapter.updateItem(item);
            }
        });
    }

    protected void setUpTitle(View view) {
        final TextView titleView = view.findViewById(R.id.row_title);
        rowHeaderView = view.findViewById(R.id.layoutRowHeader);

        // On TV the top margin is at least 20dp: for example, if that converts to 40px and
        // edgeMarginPx is 16, the top margin becomes 40.
        int marginVertical = edgeMarginPx;
        if (Common.isTV()) {
            int rowTitlePadding = Utils.convertDpToPixels(20);

            if (rowTitlePadding > marginVertical) {
                marginVertical = rowTitlePadding;
            }
        }

        CODESViewUtils.setMargins(titleView, marginVertical, edgeMarginPx, edgeMarginPx, edgeMarginPx);

        if (titleView != null) {
            // Because && binds before ||, the title hides when it is empty, or when the row is a
            // slider and neither general details nor the banner is enabled.
            if (TextUtils.isEmpty(row.getTitle()) || row.isStyleSlider() && !generalShowDetails && !bannerEnabled) {
                titleView.setVisibility(View.GONE);
                return;
            }

            CODESViewUtils.setBackgroundColor(rowHeaderView, contentHeaderBackgroundColor);

            String title = row.getTitle();

            titleView.setText(forceUppercaseRowTitles ? title.toUpperCase() : title);

            Utils.applyFont(titleView, fontManager.getHomeRowTitleFont(), homeRowTitleColor);
            // A shadow is added only when the row title color equals the general text color.
            if (homeRowTitleColor == textColor) {
                ConfigurationManager.setShadowLayer(titleView);
            }

            // On non-TV devices, rows with a detail or in grid style get a "view all" control
            // sized from the nav title font, and the title itself also opens the child screen.
            if (!Common.isTV() && (row.getDetail() != null || row.isStyleGrid())) {
                int detailTextSize = fontManager.getNavTitleFont().getSize();

                if (contentDetailsAsViewAllEnabled) {
                    // The button gets half the nav title size as its text size; the arrow is
                    // scaled from the full size.
                    setUpDetailsButton(view, detailTextSize / 2);
                } else {
                    setUpDetailsArrow(view, detailTextSize);
                }

                titleView.setOnClickListener(v -> openChild());
            }
        }
    }

    /**
     * Called from the title, the details button and the arrow; subclasses decide what opening the
     * full row means.
     */
    protected abstract void openChild();

    private void setUpDetailsButton(@NonNull View v, int textSizePx) {
        TextView detailsIcon = v.findViewById(R.id.detailsIconView);
        Utils.applyFontWithSize(detailsIcon, fontManager.getSecondaryFont(), textSizePx);
        detailsIcon.setPadding(edgeMarginPx, 0, edgeMarginPx, 0);
        detailsIcon.setOnClickListener(v1 -> openChild());
        if (contentDetailViewAllBorderEnabled) {
            // The optional border is a transparent rounded shape whose stroke is the text color at
            // 25% alpha.
            detailsIcon.setBackground(DrawableUtils.getRoundDrawable(Color.TRANSPARENT, 20, 2, Utils.adjustAlpha(textColor, 0.25f)));
        }
    }

    private void setUpDetailsArrow(@NonNull View v, int textSize) {
        View detailsIcon = v.findViewById(R.id.arrowBtn);
        // For a text size of 30 the arrow becomes 18 by 18 with a top padding of 10, which drops
        // it toward the text baseline.
        int iconSize = (int) ((double) textSize * 0.6);
        detailsIcon.getLayoutParams().width = iconSize;
        detailsIcon.getLayoutParams().height = iconSize;
        int topPadding = textSize / 3;
        detailsIcon.setPadding(0, topPadding, 0, 0);
        detailsIcon.setVisibility(View.VISIBLE);
        detailsIcon.setOnClickListener(v1 -> openChild());
    }

    @Override
    public void onResume() {
        super.onResume();
        updateEventListener.onResume();
        // Registering here and unregistering in onPause keeps the subscribers below active only
        // while the fragment is visible.
        EventBus.getDefault().register(this);
        // Updates reported to the listener while paused are caught here by a refresh on return.
        if (updateEventListener.refreshRequired()) {
            onRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        updateEventListener.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoritesRefresh(FavoritesUpdatedEvent favoritesUpdatedEvent) {
        // Each subscriber reloads only rows whose content depends on the event; the playlist event
        // also needs uiRefreshRequired to be true.
        if (row.containsFavorites()) {
            onRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecentsRefresh(RecentsUpdatedEvent recentsUpdatedEvent) {
        if (row.containsRecents()) {
            onRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlaylistUpdated(PlaylistUpdatedEvent playlistUpdatedEvent) {
        if (row.containsPlaylists() && playlistUpdatedEvent.uiRefreshRequired()) {
            onRefresh();
        }
    }

    /**
     * Shows episode details inside this row's own layout on the child back stack; the item must be
     * a Video or the cast fails. onDataReceived pops this entry when new data arrives.
     */
    @Override
    protected void openInfo(CODESObject item) {
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.layoutRow, EpisodeDescriptionFragment.newInstance((Video) item))
                .addToBackStack(null)
                .commit();
    }

    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        if (row.isStyleGrid()) {
            // Grid rows spread items across the full screen width minus both side margins, taken
            // from the system display metrics; for example 1080 minus 2*32 gives 1016 for the
            // per-row item count.
            int appliedTotalWidth = Resources.getSystem().getDisplayMetrics().widthPixels - 2 * edgeMarginPx;
            return new CenterItemDecoration(row.getFormat().getItemsPerRowCount(), appliedTotalWidth);
        } else if (row.isContainCharacters()) {
            // Character rows use a 1dp gap on TV and half the edge margin elsewhere.
            if (Common.isTV()) {
                return new CharacterItemDecoration(Utils.convertDpToPixels(1));
            } else {
                return new CharacterItemDecoration(edgeMarginPx / 2);
            }
        }
        return super.getItemDecoration();
    }

    @Override
    protected void sendRequest(int page) {
        // With no row, or an authenticated-only row while logged out, the whole fragment view is
        // hidden and no request is made.
        if (row == null) {
            CODESViewUtils.setVisibility(getView(), View.GONE);
            return;
        }
        if (row.forAuthenticatedUser() && !UserInfoLiveData.isLoggedIn()) {
            CODESViewUtils.setVisibility(getView(), View.GONE);
            return;
        }
        // The page number is passed as the start index of the request.
        RequestExecutor.DataRequestParameters requestParameters = new RequestExecutor.DataRequestParameters().setStartIndex(page);

        if (requestParameters == null) {
            CODESViewUtils.setVisibility(getView(), View.GONE);
            return;
        }

        final boolean requiredLocalPlaylists = row.containsPlaylists();
        final boolean requiredLocalFavorites = row.containsFavorites();
        // Local playlists and favorites change on the device, so caching is turned off for them.
        if (requiredLocalPlaylists || requiredLocalFavorites) {
            requestParameters.setAllowCaching(false);
        }

        if (App.graph() == null || App.graph().localContentManager() == null) {
            return;
        }
        // Playlists take priority over favorites; only rows that need neither go to the remote
        // request executor, and all three report back through onDataReceived.
        if (requiredLocalPlaylists) {
            App.graph().localContentManager().loadPlaylists(row, requestParameters, this::onDataReceived);
        } else if (requiredLocalFavorites) {
            App.graph().localContentManager().loadFavorites(row, requestParameters, this::onDataReceived);
        } else if (App.graph().requestExecutor() != null) {
            App.graph().requestExecutor().loadDataAsync(row, requestParameters, this::onDataReceived);
        }
    }

    @CallSuper
    protected void onDataReceived(ContentResponseContainer<CODESObject> response) {
        try {
            // Any episode detail screen opened by openInfo is closed once new data arrives, and
            // only while the fragment is attached.
            hideProgress();

            if (isAdded()) {
                FragmentManager fragmentManager = getChildFragmentManager();
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStack();
                }
            }

            DataContent<CODESObject> data = response.getData();
            // A null payload returns early without changing the empty state or visibility.
            if (data == null) {
                return;
            }
            // Empty-state icon and text come from the response, so they are set even when items
            // follow.
            updateEmptyIcon(data.getEmptyIcon());
            updateEmptyText(data.getEmptyText());

            @NonNull List<CODESObject> list = getProcessedItems(data, row);
            Timber.d("onDataReceived: %s", list.size());
            List<CODESObject> arrayList = new ArrayList<>();
            if (!list.isEmpty()) {
                // Posts are shown as their first package; posts without packages are skipped.
                for (CODESObject item : list) {
                    if (item.getType() == CODESObject.ObjectType.POST && ((CODESContentObject) item).getPackages().size() > 0) {
                        arrayList.add(((CODESContentObject) item).getPackages().get(0));
                    } else if (item.getType() != CODESObject.ObjectType.POST) {
                        arrayList.add(item);
                    }
                }
                adapter.addAllItems(arrayList);
                // The running total grows by the raw list size, including skipped posts, so it
                // tracks the server's position. For example, 20 items against 45 total results
                // keeps load-more on; after 60 it turns off.
                adapter.setTotalAdapterSize(adapter.getTotalAdapterSize() + list.size());
                checkEmptyResult(adapter.size() == 0);
                boolean shouldEnableLoadMore = adapter.getTotalAdapterSize() < response.getData().getTotalResults();
                handleMoreLoading(shouldEnableLoadMore);

                // Notifying can throw while the RecyclerView is scrolling; the items are already
                // added, so the error is only logged.
                try {
                    adapter.notifyDataSetChanged();
                } catch (IllegalStateException e) {
                    Timber.w("Can't notify when Recycler View Scrolling");
                }
                return;
            } else {
                Timber.w("list objects for '%s' is empty", row.getEndpoint());
            }
        } catch (DataRequestException e) {
            Timber.e(e);
        } catch (IllegalStateException e) {
            Timber.e(e);
        }
        // Reached for an empty list or a logged failure, so the row is treated as empty and hidden
        // unless empty headers are enabled.
        checkEmptyResult(true);
    }

    private void updateEmptyIcon(@Nullable String iconName) {
        if (emptyIconView != null) {
            // Only a positive drawable id shows the icon; an unknown or null name hides it.
            int emptyResId = Utils.getDrawableResId(getContext(), iconName);
            if (emptyResId > 0) {
                emptyIconView.setImageResource(emptyResId);
                emptyIconView.setVisibility(View.VISIBLE);
            } else {
                emptyIconView.setVisibility(View.GONE);
            }
        }
    }

    private void updateEmptyText(@Nullable String emptyText) {
        if (emptyTextView != null) {
            if (!TextUtils.isEmpty(emptyText)) {
                emptyTextView.setText(emptyText);
                emptyTextView.setVisibility(View.VISIBLE);
            } else {
                emptyTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With empty-controller headers enabled, the header and view always stay visible and the
     * parent is not told. Otherwise both hide when empty, and a SectionPageFragment parent learns
     * whether this row has content.
     */
    protected void checkEmptyResult(boolean isEmpty) {
        if (emptyControllersHeaderEnabled) {
            CODESViewUtils.setVisibility(rowHeaderView, View.VISIBLE);
            CODESViewUtils.setVisibility(getView(), View.VISIBLE);
        } else {
            if (getView() != null) {
                CODESViewUtils.setVisibility(rowHeaderView, isEmpty ? View.GONE : View.VISIBLE);
                CODESViewUtils.setVisibility(getView(), isEmpty ? View.GONE : View.VISIBLE);
            }
            if (getParentFragment() instanceof SectionPageFragment) {
                ((SectionPageFragment) getParentFragment()).checkIfNotEmpty(!isEmpty);
            }
        }
    }

    protected abstract boolean isGridMode();
    protected abstract void handleMoreLoading(boolean shouldEnableLoadMore);

    @Override
    public void updateParentFooter() {}

    @Override
    public void onDestroy() {
        // Stopping the listener before super.onDestroy matches the start in onCreate.
        updateEventListener.stop();
        super.onDestroy();
    }

    @Override
    protected void onAdapterItemClicked(View view, CODESObject object) {
        // In favorites rows a Video click, other than on the info view, records its show id as
        // recently watched. Elsewhere a Video is recorded whole only when episode details are off
        // or the banner is on; the default click handling then always runs.
        if (row.containsFavorites() && object instanceof Video && view.getId() != R.id.info) {
            App.graph().localContentManager().addShowToRecentlyWatched(((Video) object).getId());
        } else if (object instanceof Video && (!episodeDetailsViewEnabled || bannerEnabled)) {
            App.graph().localContentManager().addToRecentlyWatched((Video) object);
        }
        super.onAdapterItemClicked(view, object);
    }
    
    @Override
    protected void setUpAdapter() {
        AdapterParameters.Builder adapterBuilder = new AdapterParameters.Builder();

        // Details below the item and the TV slider scale factor are alternatives; the scale factor
        // applies only on TV, for slider rows, without a banner.
        if (generalShowDetails && !bannerEnabled) {
            adapterBuilder.showDetailsBellow(true);
        } else {
            adapterBuilder.useScaleFactor(Common.isTV() && row.isStyleSlider() && !bannerEnabled);
        }

        // A row whose section is "assets", in any letter case, turns on both the wide screen and
        // assets modes; a null row or section yields false.
        boolean isInAssets = Optional.ofNullable(row).map(Row::getSection).map("assets"::equalsIgnoreCase).orElse(false);

        adapterBuilder.showEpisodeDetails(episodeDetailsViewEnabled);
        adapterBuilder.inCollection(isGridMode());
        adapterBuilder.wideScreenMode(isInAssets);
        adapterBuilder.isInAssets(isInAssets);

        adapter = GeneralRecyclerItemsAdapter.newInstance(this, adapterBuilder.build());
        adapter.setRow(row);
    }

    @Override
    public void showLoginAlert(String buttoName, @StringRes int titleId) {
        if (getActivity() != null) {
            // The dialog's callback logs the alert and then redirects to the login or register
            // navigation target.
            DialogUtils.showLoginAlert(getActivity(), buttoName, titleId, (dialog, which) -> {
                AnalyticsManager.logEvent(titleId, "Alert", "Login/Register");
                redirectToNav("loginregister");
            });
        }
    }
}
