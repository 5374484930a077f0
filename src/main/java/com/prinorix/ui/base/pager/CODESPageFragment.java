/*
 * Shows one page of a column: the items of a Row, passed serialized in the arguments, laid out as
 * a grid or a vertical list. Playlist and favorites rows load through the local content manager,
 * and all other rows load through the request executor. While resumed, the page subscribes to
 * EventBus and keeps the list in step with comment, content, notification and favorites events.
 * Pull-to-refresh is throttled to one run per 30 seconds except on favorites rows, and a refresh
 * that goes through makes the next request skip the cache. Background and bottom padding depend on
 * whether the grandparent fragment is a stats or a poll fragment.
 */
package com.prinorix.ui.base.pager;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.entity.Video;
import com.prinorix.entity.cues.PollChoice;
import com.prinorix.entity.social.CODESCategory;
import com.prinorix.entity.social.Comment;
import com.prinorix.entity.social.Post;
import com.prinorix.event.CategorySelectedEvent;
import com.prinorix.event.ClearNotificationsEvent;
import com.prinorix.event.ContentChangedEvent;
import com.prinorix.event.FavoritesUpdatedEvent;
import com.prinorix.event.PollChoiceSelectedEvent;
import com.prinorix.event.UpdatedCommentsCountEvent;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.FakeContentHelper;
import com.prinorix.manager.configuration.Row;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.thumbnail.ThumbnailFormat;
import com.prinorix.network.ContentResponseContainer;
import com.prinorix.network.RequestExecutor;
import com.prinorix.network.content.DataContent;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.playback.fragments.PollFragment;
import com.prinorix.ui.assets.lists.BaseListFragment;
import com.prinorix.ui.social.StatsFragment;
import com.prinorix.ui.utils.CenterItemDecoration;
import com.prinorix.ui.utils.DefaultSpaceItemDecoration;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.SharedPreffUtils;
import com.prinorix.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class CODESPageFragment extends BaseListFragment {
    /**
     * 30 seconds, which is 30000 ms.
     */
    public static final long PULL_TO_REFRESH_INTERVAL = TimeUnit.SECONDS.toMillis(30);
    private static final String KEY_COLUMN = "key_column";
    private Row row;
    private long lastPullToRefreshTime = 0;
    /**
     * Set by a refresh that goes through. sendRequest reads it, disables caching for that one
     * request, and clears it.
     */
    private boolean isNeedReload = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    protected boolean socialPullToRefreshEnabled;
    protected boolean episodeDetailsViewEnabled;
    protected boolean bannerEnabled;

    /**
     * Only sendRequest checks row for null; the view setup, layout, refresh and event methods use
     * it directly, so the fragment should be built through this factory.
     */
    public static CODESPageFragment newInstance(Row row) {
        CODESPageFragment fragment = new CODESPageFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_COLUMN, row);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each flag is false when its constants or theme source is absent.
        this.socialPullToRefreshEnabled = constants.map(Constants::isSocialPullToRefreshEnabled).orElse(false);
        this.episodeDetailsViewEnabled = constants.map(Constants::isEpisodeDetailsViewEnabled).orElse(false);
        this.bannerEnabled = theme.map(Theme::isBannerEnabled).orElse(false);

        Bundle args = getArguments();
        if (args != null) {
            row = (Row) args.getSerializable(KEY_COLUMN);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_column_page, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        updateBackground(view);

        this.swipeRefreshLayout = view.findViewById(R.id.swipeToRefreshLayout);
        // Swipe-to-refresh is enabled only when the social setting and the row both allow it.
        // Otherwise the layout is disabled, so the gesture does nothing.
        if (this.socialPullToRefreshEnabled && row.supportSwipeToRefresh()) {
            swipeRefreshLayout.setEnabled(true);
            swipeRefreshLayout.setOnRefreshListener(this);
        } else {
            swipeRefreshLayout.setEnabled(false);
        }

        // Grid rows get edge margins here, and getItemDecoration subtracts the same margin twice
        // from the display width, so the two must stay in step.
        if (row.isStyleGrid()) {
            CODESViewUtils.setMargins(swipeRefreshLayout, edgeMarginPx);
        }

        updateRecyclerViewPaddings();
    }

    private void updateRecyclerViewPaddings() {
        Fragment parentFragment = getParentFragment();
        // Inside a poll, the list gets bottom padding equal to the prompt height plus the edge
        // margin. Turning off clipToPadding lets items scroll under the prompt instead of being
        // cut off at the padding.
        if (parentFragment != null && parentFragment.getParentFragment() instanceof PollFragment) {
            recyclerView.setClipToPadding(false);
            int bottomPadding = getResources().getDimensionPixelSize(R.dimen.poll_choice_prompt_height) + edgeMarginPx;
            recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), bottomPadding);
        }
    }

    private void updateBackground(@NonNull View view) {
        view.setBackgroundColor(Color.TRANSPARENT);
        int statsBackgroundColor = theme.map(Theme::getStatsBackgroundColor).orElse(Color.TRANSPARENT);

        // The background depends on the grandparent. A stats fragment gets the stats color, but
        // only when its alpha is above 0. A poll fragment keeps the view transparent. Anything
        // else uses the theme's app background when a theme, a context and a background value are
        // all present.
        Fragment parent = getParentFragment() != null ? getParentFragment().getParentFragment() : null;
        if (parent instanceof StatsFragment) {
            if (Color.alpha(statsBackgroundColor) > 0) {
                view.setBackgroundColor(statsBackgroundColor);
            }
        } else if (parent instanceof PollFragment) {
            return;
        } else theme.ifPresent(theme -> {
            if (getContext() != null) {
                String appBackground = theme.getAppBackground(getContext());
                if (appBackground != null) {
                    Utils.setBackground(getContext(), view, appBackground);
                }
            }
        });

    }

    @Override
    protected void setUpAdapter() {
        super.setUpAdapter();
        adapter.setRow(row);
    }

    @Override
    public void onRefresh() {
        // Favorites rows reload on every refresh. Other rows reload only if the last reload was
        // more than 30 s ago: a refresh at time t runs, one at t+10 s is ignored, and one at t+31
        // s runs. Because the field starts at 0, the first refresh always runs.
        if (row.containsFavorites()) {
            isNeedReload = true;
            super.onRefresh();
        } else if (lastPullToRefreshTime < System.currentTimeMillis() - PULL_TO_REFRESH_INTERVAL) {
            lastPullToRefreshTime = System.currentTimeMillis();
            isNeedReload = true;
            super.onRefresh();
        }

        // The spinner is stopped at once, whether or not a reload started.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isEnabled()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected RecyclerView.LayoutManager initLayoutManager() {
        // Grid column count comes from the row format. Linear lists are vertical and laid out in
        // reverse for comment rows, so item 0, where new comments are inserted, sits at the
        // bottom.
        if (row.isStyleGrid()) {
            return new GridLayoutManager(getContext(), row.getFormat().getItemsPerRowCount());
        } else {
            return new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, row.containsComments());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The page is registered only between onResume and onPause, so events posted while it is
        // paused never reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);

        // The event is posted after unregistering, so this page's own updateNotifications does not
        // receive it.
        if (row.containsNotifications() && SharedPreffUtils.isShowBadgeNotification()) {
            EventBus.getDefault().post(new ClearNotificationsEvent());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCommentsCount(UpdatedCommentsCountEvent event) {
        // Scans every item. Each Post whose primary id matches the event has its comment count
        // raised or lowered, as the event says, and its cell redrawn.
        Timber.d("Updated Comments");
        final String postId = event.getPostId();
        for (int i = 0; i < adapter.getItemCount(); ++i) {
            CODESContentObject object = adapter.getItem(i);
            if (object instanceof Post && object.getPrimaryId().equals(postId)) {
                ((Post) object).getSocial().updateNumComments(event.isIncrementCount());
                adapter.notifyItemChanged(i);
            }
        }

        adapter.getItem(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContentChanged(ContentChangedEvent event) {
        // Additions depend on the row. Comment rows take only a Comment, and user-post rows take
        // only a Post; each inserts a copy at the top and scrolls there. Removals go to
        // deleteItemIfExist whatever the row type.
        if (event.isAdded()) {
            if (row.containsComments()) {
                if (event.getItemObject() instanceof Comment) {
                    Comment copy = Utils.copy(((Comment) event.getItemObject()));
                    adapter.addFirstItem(copy);
                    recyclerView.smoothScrollToPosition(0);
                }
            } else if (row.isInsertUserPosts()) {
                Timber.d("onContentChanged: %s, type %s", event.isAdded(), row.getType());
                if (event.getItemObject() instanceof Post) {
                    Post copy = Utils.copy((Post) event.getItemObject());
                    // A post that could not be copied is dropped.
                    if (copy == null) return;

                    ThumbnailFormat format = row.getFormat();
                    // A post with packages shown in a grid row gets square thumbnails, both on the
                    // post and on its first package. A post without packages takes the row's
                    // format whenever its own format differs.
                    if (!copy.getPackages().isEmpty()) {
                        if (row.isStyleGrid()) {
                            copy.setThumbnailFormat("square");
                            ((CODESContentObject) copy.getPackages().get(0)).setThumbnailFormat("square");
                        }
                    } else {
                        ThumbnailFormat thumbnailFormat = copy.getThumbnailFormat();
                        if(!format.equals(thumbnailFormat)) {
                            copy.setThumbnailFormat(format.getValue());
                        }
                    }

                    // Rows of type grid_posts accept only posts that have packages.
                    if (copy.getPackages().isEmpty() && "grid_posts".equals(row.getType())) {
                        return;
                    }

                    adapter.addFirstItem(copy);
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        } else {
            Timber.d("onContentChanged: %s, type %s", event.isAdded(), row.getType());
            adapter.deleteItemIfExist(event.getItemObject());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateNotifications(ClearNotificationsEvent event) {
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoritesRefresh(FavoritesUpdatedEvent event) {
        // A favorites row reloads the whole list through onRefresh, with no throttle for that row
        // type. Other rows only update the item with the given id.
        if (row.containsFavorites()) {
            onRefresh();
        } else if (adapter != null) {
            adapter.updateItemWithId(event.getFavoritesItemId());
        }
    }

    @Override
    protected void sendRequest(int from) {
        if(row == null) return;
        if (!row.forAuthenticatedUser() || UserInfoLiveData.isLoggedIn()) {
            RequestExecutor.DataRequestParameters params = new RequestExecutor.DataRequestParameters().setStartIndex(from);
            if (params != null) {
                boolean containsPlaylists = row.containsPlaylists();
                boolean containsFavorites = row.containsFavorites();

                // Caching is off for rows that never cache and for the first request after a
                // refresh. The flag is cleared here, so later pages can use the cache again.
                if (row.notSaveInCache() || isNeedReload) {
                    isNeedReload = false;
                    params.setAllowCaching(false);
                }

                if (App.graph() != null && App.graph().localContentManager() != null) {
                    if (containsPlaylists) {
                        App.graph().localContentManager().loadPlaylists(row, params, this::onDataReceived);
                    } else if (containsFavorites) {
                        App.graph().localContentManager().loadFavorites(row, params, this::onDataReceived);
                    } else if (App.graph().requestExecutor() != null) {
                        App.graph().requestExecutor().loadDataAsync(row, params, this::onDataReceived);
                    }
                }
            }
        }
    }

    @CallSuper
    protected void onDataReceived(ContentResponseContainer<CODESObject> objectContentResponseContainer) {
        try {
            hideProgress();

            if (isAdded()) {
                FragmentManager childFragmentManager = getChildFragmentManager();
                if (childFragmentManager.getBackStackEntryCount() > 0) {
                    childFragmentManager.popBackStack();
                }
            }

            DataContent<CODESObject> data = objectContentResponseContainer.getData();
            if (data == null) {
                return;
            }

            List<CODESObject> items = getProcessedItems(data, row);
            Timber.d("onDataReceived: %s", items.size());
            if (!items.isEmpty()) {
                // When both debug flags are set, each content object is replaced by a fake post
                // built from it, and any other objects are dropped.
                adapter.addAllItems((Common.DEBUG_POST && Common.DEBUG_SOCIAL) ? createFakeContent(items) : items);
                adapter.setLoadMoreNeeded(adapter.size() < objectContentResponseContainer.getData().getTotalResults(), this);
                try {
                    adapter.notifyDataSetChanged();
                } catch (IllegalStateException ignored) {
                    Timber.w("Can't notify when Recycler View Scrolling");
                }
            } else {
                Timber.w("list objects for '%s' is empty", row.getEndpoint());
            }
        } catch (DataRequestException e) {
            Timber.e(e);
        }
    }

    @Override
    protected void openInfo(CODESObject object) {
    }

    @Override
    protected void onAdapterItemClicked(View view, CODESObject object) {
        // A favorites video clicked anywhere but its info button is recorded as a recently watched
        // show. Other videos are added to recently watched when episode details are off or the
        // banner is on. Both cases then fall through to the default click. Posts in list rows are
        // swallowed, and poll choices are posted as an event instead of opened.
        if (row.containsFavorites() && (object instanceof Video) && view.getId() != R.id.info) {
            Video video = (Video) object;
            App.graph().localContentManager().addShowToRecentlyWatched(video.getId());
        } else if (CODESObject.ObjectType.VIDEO == object.getType() && (!episodeDetailsViewEnabled || bannerEnabled)) {
            Video video = (Video) object;
            App.graph().localContentManager().addToRecentlyWatched(video);
        } else if (CODESObject.ObjectType.POST == object.getType() && !row.isStyleGrid()) {
            return;
        } else if (CODESObject.ObjectType.CUE_PACKAGE_POLL_CHOICE == object.getType()) {
            EventBus.getDefault().post(new PollChoiceSelectedEvent((PollChoice) object));
            return;
        }
        super.onAdapterItemClicked(view, object);
    }

    private List<CODESObject> createFakeContent(List<CODESObject> items) {
        List<CODESObject> newList = new ArrayList<>();

        for (CODESObject object : items) {
            if (object instanceof CODESContentObject) {
                newList.add(FakeContentHelper.createPostItem(((CODESContentObject) object)));
            }
        }
        Timber.d("added %1$d items", items.size());

        return newList;
    }

    @Override
    protected RecyclerView.ItemDecoration getItemDecoration() {
        if (row.isStyleGrid()) {
            // The usable width is the display width minus both edge margins; for example, 1080 px
            // with a 48 px margin gives 984 px, shared among the row's columns.
            int displayWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            int usableDisplayWidth = displayWidth - (edgeMarginPx * 2);
            return new CenterItemDecoration(row.getFormat().getItemsPerRowCount(), usableDisplayWidth);
        } else {
            return new DefaultSpaceItemDecoration(RecyclerView.VERTICAL);
        }
    }

    @Override
    protected void openObject(CODESContentObject object) {
        // In the categories section, a category is broadcast as an event and the section's back
        // stack is popped instead of opening the category.
        if (CODESObject.ObjectType.CATEGORY == object.getType() && "categories".equalsIgnoreCase(row.getSection())) {
            EventBus.getDefault().post(new CategorySelectedEvent((CODESCategory) object));
            popBackStackInCurrentSection();
        } else {
            super.openObject(object);
        }
    }

    public void scrollToTopOrRefresh() {
        // Scrolls back to the top when the list is scrolled down. When it is empty or already at
        // the top, it refreshes instead, and that refresh is still subject to the 30-second
        // throttle.
        if (recyclerView != null && recyclerView.getChildCount() > 0 && recyclerView.computeVerticalScrollOffset() > 0) {
            recyclerView.smoothScrollToPosition(0);
        } else {
            onRefresh();
        }
    }
}
