/*
 * Builds a section screen from a Section configuration passed in the arguments. onCreate reads
 * theme flags, the section title and logo, and sizes the toolbar buttons. It also decides whether
 * a back arrow replaces the left nav buttons. Once the view exists, the toolbar is rebuilt from
 * the section's Nav, with each NavItem becoming a CodesFeaturedButton that is styled and routed
 * from its Authenticated variant when the user is logged in. Avatar observers registered during
 * one rebuild are removed at the start of the next. Subclasses call updateRows to add row
 * fragments into R.id.rows, tagged by row parameters, and clearRows to remove child fragments.
 */
package com.prinorix.ui.base;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.UserInfo;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.manager.configuration.Authenticated;
import com.prinorix.manager.configuration.Nav;
import com.prinorix.manager.configuration.NavItem;
import com.prinorix.manager.configuration.Row;
import com.prinorix.manager.configuration.Section;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.ui.CODESMainActivity;
import com.prinorix.ui.base.rows.CODESGridRowFragment;
import com.prinorix.ui.base.rows.CODESRowFragment;
import com.prinorix.ui.base.rows.SliderRowFragment;
import com.prinorix.ui.base.rows.SliderRowTabletFragment;
import com.prinorix.ui.view.custom.CodesFeaturedButton;
import com.prinorix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class CODESBaseSectionFragment extends CODESBaseScreenFragment implements ToolBarListener {

    /**
     * Argument key for the Serializable Section; CODESSectionFragment.newInstance stores the
     * section under it.
     */
    public static final String PARAM_SECTION = "section";

    /**
     * A section assigned before onCreate is kept, because the arguments are read only while this
     * is still null.
     */
    protected Section section = null;
    protected boolean roundCorners;
    /**
     * Multiplier of the usable nav height; 0 leaves toolbar buttons at WRAP_CONTENT.
     */
    protected float featureButtonRatio;

    /**
     * Used as both width and height of every toolbar button and passed to indicators; stays
     * WRAP_CONTENT unless initToolbarSizes computes a pixel size.
     */
    private int toolBarButtonSize = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int toolBarPadding = 0;

    /**
     * When true, the left nav buttons are not built and ivLeft acts as a back arrow.
     */
    private boolean isShowBackButton = false;

    /**
     * Observers added to UserInfoLiveData during the last toolbar build, kept so they can be
     * removed before the next build instead of piling up on discarded buttons.
     */
    private final List<Observer<UserInfo>> avatarObservers = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults apply when no theme is present: no round corners and a ratio of 0.
        roundCorners = theme.map(Theme::isRoundCorners).orElse(false);
        featureButtonRatio = theme.map(Theme::getFeatureButtonRatio).orElse(0.0f);
        if (getArguments() != null) {
            if (section == null) {
                section = (Section) getArguments().getSerializable(PARAM_SECTION);
            }

            // Initialize base class fields that are affected by section
            if (section != null) {
                // Overrides the base class title and logo with values resolved from the section's
                // resource names.
                title = Utils.getStringByName(getContext(), section.getTitle());
                logoResId = Utils.getDrawableResId(getContext(), section.getLogo());
            }
        }
        // Must follow the ratio read above, since the button size depends on it.
        initToolbarSizes();

        if (getActivity() instanceof CODESMainActivity) {
            // Evaluated once per onCreate, so the back arrow reflects the activity's child count
            // at creation time.
            isShowBackButton = ((CODESMainActivity) getActivity()).countChildInCurrentSection() > 0;
        }
    }

    private void initToolbarSizes() {
        if (featureButtonRatio != 0.0F && navBackgroundHeightPx != 0) {
            // Worked example: ratio 0.5, nav height 120 px, and 20 dp converting to 40 px give 0.5
            // * (120 - 40) = 40 px per button.
            toolBarButtonSize = (int) (featureButtonRatio * (navBackgroundHeightPx - Utils.convertDpToPixels(20.0f)));
        }
        // Integer division, so an edge margin of 15 px gives 7 px.
        toolBarPadding = edgeMarginPx / 2;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Builds the toolbar once the view exists; the ToolBarListener callback lets others
        // trigger the same rebuild later.
        onUpdateToolBar();
    }

    @Override
    public void onUpdateToolBar() {
        // No-op until both a view and a section exist.
        if (getView() != null && section != null) {
            updateToolBar(getView(), section.getNav());
        }
    }

    protected void updateToolBar(@NonNull View view, @Nullable Nav nav) {
        // Old avatar observers must go first, otherwise they would keep updating buttons that
        // removeAllViews discards.
        for (Observer<UserInfo> observer : avatarObservers) {
            UserInfoLiveData.instance().removeObserver(observer);
        }
        avatarObservers.clear();
        // The base class overload runs before the nav-specific buttons are added.
        updateToolBar(view);

        if (nav != null) {
            View leftIcon = view.findViewById(R.id.ivLeft);
            if (!isShowBackButton) {
                if (nav.getLeft() != null) {
                    setUpToolBarButtons(view.findViewById(R.id.leftToolBarButtons), nav.getLeft());
                }
                if (leftIcon != null) {
                    leftIcon.setVisibility(View.GONE);
                }
            } else {
                // Locks the root activity's drawer while the back arrow is shown; onPause unlocks
                // it.
                getRootActivity().ifPresent(CODESIRootActivity::lockDrawer);

                if (leftIcon != null) {
                    leftIcon.setVisibility(View.VISIBLE);
                    leftIcon.setOnClickListener(view1 -> { // go back
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                    });
                }
            }
            // Right-side buttons are built in both modes.
            if (nav.getRight() != null) {
                setUpToolBarButtons(view.findViewById(R.id.rightToolBarButtons), nav.getRight());
            }
        }
    }

    private void setUpToolBarButtons(LinearLayout buttonsContainer, List<NavItem> navs) {
        // Clearing first keeps repeated rebuilds from duplicating buttons.
        buttonsContainer.removeAllViews();

        // Lets button content draw outside the container and its padding.
        buttonsContainer.setClipChildren(false);
        buttonsContainer.setClipToPadding(false);

        // FrameLayout params imply the container sits inside a FrameLayout; it fills the height,
        // is vertically centred and has toolBarPadding on both sides.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMarginEnd(toolBarPadding);
        layoutParams.setMarginStart(toolBarPadding);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        buttonsContainer.setLayoutParams(layoutParams);

        // Null items are skipped; the remaining items keep their configured order.
        for (NavItem item : navs) {
            if (item != null) {
                CodesFeaturedButton fButtons = initFeaturedButton(item);
                buttonsContainer.addView(fButtons);
            }
        }
    }

    /**
     * Builds one button. When logged in with an Authenticated config, it uses auth styling, an
     * icon, an optional avatar, an indicator, a notification and text. Otherwise it uses the
     * item's icon, colour filter, indicator, notification, text and progress mask.
     */
    private CodesFeaturedButton initFeaturedButton(NavItem nav) {

        CodesFeaturedButton featuredButton = new CodesFeaturedButton(getContext());

        // Square button of toolBarButtonSize, with a start margin spacing it from the previous
        // button.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(toolBarButtonSize, toolBarButtonSize);
        layoutParams.setMarginStart(toolBarPadding);
        featuredButton.setLayoutParams(layoutParams);

        if (nav.getTitle() != null) {
            featuredButton.setTitle(nav.getTitle(), App.graph().fontManager().getPrimaryFont());
        }

        final Authenticated auth = nav.getAuthenticated();
        // Login state is sampled at build time only; the click listener checks it again at tap
        // time.
        if (UserInfoLiveData.isLoggedIn() && auth != null) {

            featuredButton.setStyling(auth.getCornerRadius(), auth.getBorderColor(), auth.getBorderWidth());
            final Context context = getContext();

            // default display
            featuredButton.setIcon(auth.getIcon());

            // load user avatar
            if (context instanceof LifecycleOwner && auth.getIsAvatar() != null) {
                // The observer is tied to the fragment's lifecycle and dropped on the next toolbar
                // update. The avatar replaces the icon, and the auth icon resource is passed as the
                // fallback.
                Observer<UserInfo> avatarObserver = userInfo -> {
                    // Null user info or an empty avatar leaves the auth icon in place.
                    if (userInfo != null && !TextUtils.isEmpty(userInfo.getAvatar())) {
                        featuredButton.setIcon(userInfo.getAvatar(), Utils.getDrawableResId(getContext(), auth.getIcon()));
                    }
                };
                avatarObservers.add(avatarObserver);
                // Observed with the fragment as lifecycle owner, so LiveData delivers its current
                // value once the fragment is active.
                UserInfoLiveData.instance().observe(this, avatarObserver);
            }

            auth.getIndicator().ifPresent(
                    indicator -> featuredButton.setIndicator(indicator, toolBarButtonSize, toolBarPadding)
            );

            auth.getNotification().ifPresent(featuredButton::setNotification);

            auth.getText().ifPresent(featuredButton::setIconText);

        } else {
            featuredButton.setIcon(nav.getIcon());
            featuredButton.setIconColorFilter(nav.getColor());

            nav.getIndicator().ifPresent(
                    indicator -> featuredButton.setIndicator(indicator, toolBarButtonSize, toolBarPadding)
            );

            nav.getNotification().ifPresent(featuredButton::setNotification);

            nav.getText().ifPresent(featuredButton::setIconText);

            nav.getProgress().ifPresent(featuredButton::setProgressMask);
        }
        featuredButton.setOnClickListener(view -> {
            // Chosen at click time, so the route follows the current login state even if the
            // button was styled before a change.
            if (UserInfoLiveData.isLoggedIn() && nav.getAuthenticated() != null) {
                RoutingManager.route(nav.getAuthenticated().getLink());
            } else {
                RoutingManager.route(nav.getLink());
            }
        });
        return featuredButton;
    }

    @Override
    public String toString() {
        // Log-friendly label such as "Home @12345", with "?" used when there is no section.
        return (section != null ? section.getTitle() : "?") + " @" + hashCode();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Locks the drawer whenever the activity back stack has entries; onPause unlocks it
        // unconditionally.
        if (getActivity() != null && getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getRootActivity().ifPresent(CODESIRootActivity::lockDrawer);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getRootActivity().ifPresent(CODESIRootActivity::unlockDrawer);
    }

    protected void clearRows() {
        Timber.d("clearRows");
        // Requires section items even though only child fragments are touched.
        if (getView() == null || this.section == null || this.section.getItems() == null) return;
        // The size is captured once; each removal is a separate asynchronous commit, so the list
        // is not changed while the loop reads it.
        for (int i = 0, childFragmentManagerFragmentsSize = getChildFragmentManager().getFragments().size(); i < childFragmentManagerFragmentsSize; i++) {
            Fragment fragment = getChildFragmentManager().getFragments().get(i);
            if (fragment != null) {
                getChildFragmentManager().beginTransaction().remove(fragment).commit();
            }
        }
    }

    protected void updateRows() {
        Timber.d("updateRows");
        if (getView() == null || this.section == null || this.section.getItems() == null) return;
        // Example: with round corners off, not on TV and on a high-RAM device, up to MAX_ROWS + 5
        // rows are added.
        int limitCount = Common.MAX_ROWS;

        if (!roundCorners && !Common.isTV() && App.getInstance().isHighRAMDevice) {
            limitCount += 5; // add more rows
        }

        for (int i = 0; i < limitCount && i < this.section.getItems().size(); i++) {
            final Row row = section.getItems().get(i);
            row.setSection(this.section.getSection());
            // The tag is the row parameters' string, so repeated calls add only missing rows; a
            // second row with an equal string gets no fragment.
            if (getChildFragmentManager().findFragmentByTag(row.getParameters().toString()) == null) {
                getChildFragmentManager().beginTransaction().add(R.id.rows,  initFragmentFor(i, row), row.getParameters().toString()).commit();
            }
        }
    }

    @NonNull
    private Fragment initFragmentFor(int index, Row row) {
        // Java throws NullPointerException when switching on a null string, so style must be
        // non-null. Empty style gives a placeholder Fragment. For "table" and "grid", index 0 with
        // the debug flag on falls through both cases to the slider, and an unknown style also gets
        // a slider, with the tablet variant in landscape.
        switch (row.getStyle()) {
            case "":
                return new Fragment();
            case "table":
                if (index != 0 || !Common.DEBUG_FEATURED_SLIDER_ROW) {
                    return CODESRowFragment.newInstance(row, this.section.isEnableTitle(), index);
                }
            case "grid":
                if (index != 0 || !Common.DEBUG_FEATURED_SLIDER_ROW) {
                    return CODESGridRowFragment.newInstance(row, this.section.isEnableTitle());
                }
            default:
                // Use a slider for the default case
                if (Common.isLandscapeOrientation()) {
                    return SliderRowTabletFragment.newInstance(row);
                } else {
                    return SliderRowFragment.newInstance(row);
                }
        }
    }
}
