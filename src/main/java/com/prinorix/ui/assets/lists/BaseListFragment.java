/*
 * Shared base for fragments that show a scrolling list of content items, load it in pages, and
 * route taps either to the item or to lock and premium prompts. onCreate copies theme flags into
 * fields. onViewCreated builds the adapter and RecyclerView, shows progress and calls onRefresh,
 * which clears the adapter and calls the subclass's sendRequest with offset 0. onLoadMore then
 * requests further pages using the current item count as the offset. Item clicks pass through
 * availability, state and level locks, then the premium check, before RoutingManager opens the
 * object. Static helpers shape raw row data into display items.
 */
package com.prinorix.ui.assets.lists;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.entity.row.Gamification;
import com.prinorix.entity.row.Level;
import com.prinorix.event.UpdateParentEvent;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.Row;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.network.content.DataContent;
import com.prinorix.ui.adapter.AbstractRecyclerItemsAdapter;
import com.prinorix.ui.adapter.AdapterParameters;
import com.prinorix.ui.adapter.GeneralRecyclerItemsAdapter;
import com.prinorix.ui.base.BaseFragment;
import com.prinorix.ui.utils.DefaultSpaceItemDecoration;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.SharedPreffUtils;
import com.prinorix.utils.TimeUtils;
import com.prinorix.utils.Utils;

import java.util.List;

import java8.util.Optional;
import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public abstract class BaseListFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, AbstractRecyclerItemsAdapter.OnLoadMoreListener,
        GeneralRecyclerItemsAdapter.OnEventListener {

    /**
     * Main list adapter. It stays null until setUpAdapter runs in onViewCreated, which is why
     * onResume and onRefresh test it first.
     */
    protected AbstractRecyclerItemsAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    @ColorInt
    protected int textColor;
    /**
     * Theme edge margin in pixels. It is 0 when no theme is present and drives item spacing and TV
     * padding.
     */
    protected int edgeMarginPx;
    protected FontManager fontManager;


    protected boolean generalShowDetails;
    protected boolean generalShowMinimalDetails;
    protected boolean contentDetailsDisableSubtitle;

    /**
     * Subclasses set this before onViewCreated to turn on the adapter's wide-screen and in-assets
     * modes.
     */
    protected boolean isAssetList = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fontManager = App.graph().fontManager();

        // Each value takes its default (0 or false) when the theme Optional is empty.
        edgeMarginPx = theme.map(Theme::getEdgeMarginPx).orElse(0);
        generalShowDetails = theme.map(Theme::isGeneralShowDetails).orElse(false);
        generalShowMinimalDetails = theme.map(Theme::isGeneralShowMinimalDetails).orElse(false);
        contentDetailsDisableSubtitle = theme.map(Theme::isContentDetailsDisableSubtitle).orElse(false);


        textColor = theme.map(Theme::getTextColor).orElse(0);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is built first so that setUpRecyclerView can attach it.
        setUpAdapter();
        setUpRecyclerView(view);

        showProgress();
        // The first load goes through onRefresh, so it starts at offset 0 and resets the last
        // refresh time just as a pull-to-refresh would.
        onRefresh();
    }

    @Override
    public void onDestroyView() {
        if (recyclerView != null) {
            // Detaching the adapter drops the RecyclerView's link to it when the view is destroyed
            // while the fragment and its adapter field live on.
            recyclerView.setAdapter(null);
        }
        super.onDestroyView();
    }

    /**
     * Subclasses load items starting at offset. An offset of 0 means a fresh load after the
     * adapter has been cleared.
     */
    protected abstract void sendRequest(int offset);

    @Override
    public void onResume() {
        super.onResume();
        if (this.adapter != null) {
            // Rebinds every item on resume so that item state changed while the fragment was
            // paused is redrawn.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadMore() {
        // The offset equals the number of items already loaded. For example, with 20 items shown,
        // the next request starts at 20. The adapter must already exist here.
        sendRequest(adapter.size());
    }

    protected void setUpAdapter() {
        AdapterParameters parameters = new AdapterParameters
                .Builder()
                .wideScreenMode(isAssetList)
                .isInAssets(isAssetList)
                .build();
        adapter = GeneralRecyclerItemsAdapter.newInstance(this, parameters);
    }

    /**
     * A null object does nothing. A premium item for a non-premium user shows the login alert when
     * there is no user name, whose positive action logs and navigates to "loginregister". A named
     * user gets the premium prompt instead. Anything else opens directly.
     */
    protected void checkIsPremiumAndOpen(CODESContentObject object) {
        if (object == null) {
            return;
        }
        if (object.isPremium() && !UserInfoLiveData.isPremiumUser()) {
            if (TextUtils.isEmpty(UserInfoLiveData.getUserName())) {
                DialogUtils.showLoginAlert(getActivity(),
                        getString(R.string.play_registered_only_description),
                        R.string.event_locked_alert,
                        (dialog, which) -> {
                            AnalyticsManager.logEvent(R.string.event_locked_alert,
                                    "Alert",
                                    "Login/Register");
                            redirectToNav("loginregister");
                        });
            } else {
                showAlertWithPremiumPrompt(getActivity(), object);
            }
        } else {
            openObject(object);
        }
    }

    /**
     * The activity may be null and is passed straight to DialogUtils. "Learn more" logs the choice
     * and routes to the premium screen, while "Cancel" logs and cancels the dialog.
     */
    public static void showAlertWithPremiumPrompt(@Nullable Activity activity,
                                                  CODESObject object) {
        DialogUtils.showAlert(activity,
                R.string.hey,
                R.string.play_premium_only_description,
                R.string.learn_more,
                (dialog, which) -> {
                    AnalyticsManager.logEvent(R.string.event_locked_alert,
                            "Alert",
                            "Learn More");
                    RoutingManager.routeToNav("premium");
                },
                R.string.cancel,
                (dialog, which) -> {
                    AnalyticsManager.logEvent(R.string.event_locked_alert,
                            "Alert",
                            "Cancel");
                    dialog.cancel();
                });
    }

    protected void openObject(CODESContentObject object) {
        Timber.d("openObject");
        RoutingManager.route(object);
    }

    private void setUpRecyclerView(View fragment) {
        // The inflated layout must contain itemsRecyclerView.
        recyclerView = fragment.findViewById(R.id.itemsRecyclerView);

        // initLayoutManager is an overridable hook, so subclasses can replace the horizontal
        // linear layout.
        layoutManager = initLayoutManager();
        recyclerView.setLayoutManager(layoutManager);

        // Only the start padding is recomputed; top, right and bottom keep their layout values.
        int startMargin = recyclerView.getPaddingLeft();

        if (Common.isTV()) {
            int tvPadding = Utils.convertDpToPixels(20);
            // On TV, the start padding becomes 20dp minus half the edge margin whenever that is
            // larger. For example, if 20dp converts to 60px and edgeMarginPx is 16, the result is
            // 52: a layout padding of 24 becomes 52, while 70 is kept.
            int availableMargin = tvPadding - (int)(edgeMarginPx * 0.5);

            startMargin = availableMargin > startMargin ? availableMargin : startMargin;
        }

        recyclerView.setPadding(
                startMargin,
                recyclerView.getPaddingTop(),
                recyclerView.getPaddingRight(),
                recyclerView.getPaddingBottom()
        );

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);

        recyclerView.addItemDecoration(getItemDecoration());

        // Fixed size tells RecyclerView that adapter changes do not alter its own dimensions. Up
        // to 40 off-screen item views are cached for reuse.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(40);
        recyclerView.setDrawingCacheEnabled(true);

        recyclerView.setAdapter(adapter);
    }

    protected RecyclerView.LayoutManager initLayoutManager() {
        return new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
    }


    /**
     * Every branch yields half the edge margin, using integer division. For example, an
     * edgeMarginPx of 15 gives 7px of spacing.
     */
    protected RecyclerView.ItemDecoration getItemDecoration() {
        if (Common.isTV()) {
            return new DefaultSpaceItemDecoration(edgeMarginPx / 2);
        }
        switch (Common.DEBUG_COLUMN) {
            case 0:
                return new DefaultSpaceItemDecoration(edgeMarginPx / 2);
            case 1:
                return new DefaultSpaceItemDecoration(edgeMarginPx / 2);
            case 2:
                return new DefaultSpaceItemDecoration(edgeMarginPx / 2);
            case 3:
                return new DefaultSpaceItemDecoration(edgeMarginPx / 2);
            default:
                return new DefaultSpaceItemDecoration(edgeMarginPx / 2);
        }
    }

    @Override
    public void onRefresh() {
        Timber.d("onRefresh");

        // The refresh timestamp is reset before any data is cleared or requested.
        SharedPreffUtils.resetLastRefreshTime();

        if (adapter != null) {
            // The list is emptied and redrawn before new data arrives. When the adapter is still
            // null, the request is sent anyway.
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        sendRequest(0);
    }

    /**
     * Precedence is recents, then comments, then everything else. Recents are merged with locally
     * stored recents. Comments are reduced to content objects and stamped with the row's "id"
     * parameter as their parent id. Other rows return the objects unchanged, after announcing the
     * parent when the row holds poll options.
     */
    protected static List<CODESObject> getProcessedItems(@NonNull DataContent<CODESObject> data,
                                                   Row rowDetails) {
        List<CODESObject> items;
        if (rowDetails.containsRecents()) {
            items = prepareRecentData(data);
        } else if (rowDetails.containsComments()) {
            items = prepareComments(data, (String) rowDetails.getParameters().get("id"));
        } else {
            if (rowDetails.containsPollOptions()) {
                checkParent(data);
            }
            items = data.getObjects();
        }
        return items;
    }

    @NonNull
    private static List<CODESObject> prepareComments(@NonNull DataContent<CODESObject> data, String parentId) {
        // Objects that are not CODESContentObject are dropped. The kept ones are changed in place
        // and then collected into a new list.
        return StreamSupport.stream(data.getObjects())
                .filter(object -> object instanceof CODESContentObject)
                .map(object -> (CODESContentObject) object)
                .map(object -> {
                    object.setParentId(parentId);
                    return object;
                })
                .collect(Collectors.toList());
    }

    private static void checkParent(@NonNull DataContent<CODESObject> data) {
        // UpdateParentEvent is posted only when the data carries a parent; otherwise nothing
        // happens.
        data.getParent()
                .ifPresent(object -> EventBus.getDefault().post(new UpdateParentEvent(object)));
    }

    private static List<CODESObject> prepareRecentData(@NonNull DataContent<CODESObject> data) {
        return App.graph().localContentManager().mergeWithLocalRecents(data.getObjects());
    }

    /**
     * Called when the tapped view is the info button, before any lock or premium check.
     */
    protected abstract void openInfo(CODESObject object);

    protected void onAdapterItemClicked(View view, CODESObject object) {
        Timber.d("OnClick");

        // Taps on the info view bypass every lock and premium check.
        final boolean isInfoOpen = view.getId() == R.id.info;
        if (isInfoOpen) {
            openInfo(object);
            return;
        }

        // This cast assumes every tap that is not on the info view carries a CODESContentObject.
        CODESContentObject contentObject = (CODESContentObject) object;

        if (isContentLocked(contentObject)) {
            return;
        }

        checkIsPremiumAndOpen(contentObject);
    }

    /**
     * Checks run in this order, and the first failing check shows a short toast and blocks the
     * tap. The order is: the availability window, the gamification state lock (only when enabled
     * in constants), and the level lock (only when enabled in configuration).
     */
    private boolean isContentLocked(CODESContentObject contentObject) {
        String availabilityMessage = lockAvailabilityMessage(contentObject);
        if (!TextUtils.isEmpty(availabilityMessage)) {
            DialogUtils.showShortToast(getContext(), availabilityMessage);
            return true;
        }

        if (constants.map(Constants::isContentStateLockEnabled).orElse(false)) {
            if (isStateLocked(contentObject)) {
                DialogUtils.showShortToast(getContext(), R.string.warning_state_not_allowed);
                return true;
            }
        }

        if (ConfigurationManager.isLevelLockEnabled()) {
            if (!isLevelAllowed(contentObject)) {
                DialogUtils.showShortToast(getContext(),R.string.warning_level_not_allowed);
                return true;
            }
        }
        return false;
    }

    private boolean isStateLocked(CODESContentObject contentObject) {
        // Missing gamification data counts as not locked.
        return contentObject.getGamification().map(Gamification::lockedState).orElse(false);
    }

    @Nullable
    private String lockAvailabilityMessage(CODESContentObject contentObject) {
        if (contentObject == null) { return null; }

        // A bound of -1 means there is no limit on that side. For example, a start one hour from
        // now yields the upcoming message, and an end one day ago yields the expired message
        // showing the end date.
        long now = System.currentTimeMillis();
        long from = contentObject.getAvailabilityStartDateMillis();
        long till = contentObject.getAvailabilityEndDateMillis();

        if (from != -1 && now < from ) {
            // Too early
            return getString(R.string.warning_content_upcoming, TimeUtils.formatFullDate(from));
        } else if (till != -1 && till < now) {
            // Too late
            return getString(R.string.warning_content_expired, TimeUtils.formatFullDate(till));
        }

        return null;
    }

    private boolean isLevelAllowed(CODESContentObject contentObject) {
        // Any missing step (null object, no gamification, no level, no value) yields true, so
        // content without a level is allowed. An unparseable value becomes 0 and is checked as
        // allowedLevel(0).
        return Optional.ofNullable(contentObject)
                .flatMap(CODESContentObject::getGamification)
                .map(Gamification::getLevel)
                .map(Level::getValue)
                .map(value -> Utils.parseIntValue(value, 0))
                .map(UserInfoLiveData::allowedLevel)
                .orElse(true);
    }

    @Override
    public void onClickObject(View view, CODESContentObject object) {
        onAdapterItemClicked(view, object);
    }

    @Override
    public void onCheckedChangedObject(CompoundButton buttonView, boolean isChecked, CODESObject object) {
    }

    @Override
    public void showLoginAlert(String message, @StringRes  int event) {
    }
}
