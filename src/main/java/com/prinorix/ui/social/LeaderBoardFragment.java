/*
 * Shows the leaderboard section, topped by a header for the logged-in user with avatar, name and
 * points. onViewCreated builds the pager from a section already present, or fetches one through
 * getLeaderBoardSection and builds it in onDataReceived. The header is shown only when a user is
 * logged in, and it stays current by observing UserInfoLiveData. Tapping the header background
 * routes to that user's profile.
 */
package com.prinorix.ui.social;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.UserInfo;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.manager.configuration.Section;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.network.ResponseContainer;
import com.prinorix.network.content.SectionContent;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.ui.view.custom.RoundRectLayout;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.DrawableUtils;
import com.prinorix.utils.Utils;

public class LeaderBoardFragment extends BaseHeaderSectionFragment {

    public static LeaderBoardFragment newInstance() {
        return new LeaderBoardFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsManager.logEvent(R.string.event_leader_board_screen_loaded);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_leaderboard, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When a section is already set, its title is used before the toolbar is drawn.
        if (null != section) {
            title = section.getTitle();
        }
        onUpdateToolBar();
        theme.ifPresent(theme -> {
            if (getContext() != null) {
                final String background = theme.getAppBackground(getContext());
                if (background != null) {
                    Utils.setBackground(getContext(), view, background);
                }
            }
            // The rounding and border are applied inside the theme block, so without a theme the
            // image layout keeps its defaults.
            RoundRectLayout rr = (RoundRectLayout) view.findViewById(R.id.imageLayout);
            // A radius of half the profile image size makes the layout a circle; for a 64 px image
            // the radius is 32 px.
            rr.setCornerRadius(getResources().getDimension(R.dimen.user_profile_image_size) * 0.5f);
            rr.setBorderPx(Color.WHITE, theme.getDividerHeightPx());
        });

        View headerLayout = view.findViewById(R.id.main_appbar);
        // Logged-out users get no header, and no user observer is registered.
        if (UserInfoLiveData.isLoggedIn()) {
            headerLayout.setVisibility(View.VISIBLE);
            updateHeaderView(view);
            // Observing with this fragment as the lifecycle owner calls updateUserInfo on each
            // user change while the fragment is active.
            UserInfoLiveData.instance().observe(this, this::updateUserInfo);
        } else {
            headerLayout.setVisibility(View.GONE);
        }

        if (section == null) {
            sendRequest();
        } else {
            setUpContent();
        }
    }

    /**
     * Refreshes name, avatar and background. Points change only when gamification data is present.
     */
    private void updateUserInfo(UserInfo info) {
        userNameView.setText(info.getScreenName());
        updateAvatar(info.getAvatar());
        updateBackground(info.getBackground());
        info.getGamification().ifPresent(gamification -> pointsValueView.setText(gamification.getPoints()));
    }

    private void sendRequest() {
        showProgress();
        App.graph().apiClient().getLeaderBoardSection(this::onDataReceived);
    }

    /**
     * A null section leaves the screen as it was, and an empty item list updates only the title.
     * Errors are printed, not shown to the user. Progress is hidden on every path.
     */
    private void onDataReceived(ResponseContainer<SectionContent> callback) {
        try {
            Section section = callback.getData();
            if (null != section) {
                this.section = section;
                title = section.getTitle();
                onUpdateToolBar();
                if (!section.getItems().isEmpty()) {
                    setUpContent();
                }
            }
        } catch (DataRequestException e) {
            e.printStackTrace();
        } finally {
            hideProgress();
        }
    }

    private void updateHeaderView(View view) {
        // The header is capped to fit the small avatar, one line of the primary font and three
        // edge margins. For example, 48 px + 32 px + 3 × 8 px = 104 px.
        int height = (int) getResources().getDimension(R.dimen.user_profile_small_image_size) + Utils.convertDpToPixels(primaryFont.getSize()) + edgeMarginPx * 3;
        headerBackgroundView.setMaxHeight(height);

        Utils.applyFont(userNameView, primaryFont);
        // Only a top margin of half the edge margin separates the name from the avatar.
        CODESViewUtils.setMargins(userNameView, 0, edgeMarginPx / 2, 0, 0);
        userNameView.setTextColor(Color.WHITE);

        View profileBackgroundGradient = view.findViewById(R.id.profileBackgroundGradient);
        if (profileBackgroundGradient != null) {
            // Five transparent stops followed by three darkening ones keep most of the header
            // clear and shade one end toward black.
            profileBackgroundGradient.setBackground(DrawableUtils.getGradientDrawable(new int[]{Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT, 0x11000000, 0x88000000, Color.BLACK}, false));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A header tap routes to the "user" target with the current user's primary id, or with an
        // empty id when no user is held.
        if (v.getId() == R.id.headerBackgroundView && getContext() != null) {
            final UserInfo userInfo = UserInfoLiveData.instance().getValue();
            RoutingManager.route("user", null == userInfo ? "" : userInfo.getPrimaryId());
        }
    }
}
