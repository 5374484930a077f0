/*
 * Shows the current user's statistics as a pager section. onCreate logs an analytics event and
 * reads the theme's menu background color. onViewCreated sets the title from any existing section,
 * refreshes the toolbar and applies the theme background. It then builds content at once when a
 * section is set, or requests the stats section for the logged-in user. onDataReceived stores the
 * returned section, retitles the toolbar and builds content only when the section has items.
 */
package com.prinorix.ui.social;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.manager.configuration.Section;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.network.ResponseContainer;
import com.prinorix.network.content.SectionContent;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.ui.base.pager.BasePagerSectionFragment;
import com.prinorix.utils.Utils;

public class StatsFragment extends BasePagerSectionFragment {

    @ColorInt
    protected int menuBackgroundColor;

    public static StatsFragment newInstance() {
        return new StatsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        menuBackgroundColor = theme.map(Theme::getMenuBackgroundColor).orElse(0);

        // The event is logged on every onCreate, including when the fragment is recreated.
        AnalyticsManager.logEvent(R.string.event_user_stats_loaded);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stats, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title is taken from an already set section before the toolbar is first drawn.
        if (section != null) {
            title = section.getTitle();
        }

        onUpdateToolBar();

        theme.ifPresent(theme -> {
            if (getContext() != null) {
                String background = theme.getAppBackground(getContext());
                if (background!=null){
                    Utils.setBackground(getContext(),view,background);
                }
            }
        });

        if (section == null) {
            sendRequest();
        } else {
            setUpContent();
        }
    }

    private void sendRequest() {
        showProgress();

        // The request is sent only when user info is available, and it uses the user's primary id.
        UserInfoLiveData.instance().getUserInfo()
                .ifPresent(userInfo -> App.graph().apiClient().getUserStatsSection(userInfo.getPrimaryId(), this::onDataReceived));
    }

    private void onDataReceived(ResponseContainer<SectionContent> container) {
        try {
            Section sect = container.getData();
            if (sect != null) {
                section = sect;
                // The title is assigned and the toolbar refreshed before content is built, so a
                // section with no items still shows its title.
                title = section.getTitle();
                onUpdateToolBar();

                if (!sect.getItems().isEmpty()) {
                    setUpContent();
                }
            }
        } catch (DataRequestException e) {
            // A failed response is only logged.
            e.printStackTrace();
        } finally {
            // Progress is hidden in finally, so it ends on success, on an empty result and on
            // failure.
            hideProgress();
        }
    }
}
