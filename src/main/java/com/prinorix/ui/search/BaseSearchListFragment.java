/*
 * Shows one row of search results. onCreate reads a title, a search key and an optional video type
 * from the arguments and builds a Row tagged "search". The title label stays hidden until results
 * arrive. Subclasses send the request in sendRequest and hand the reply to onDataReceived, which
 * fills the adapter, shows the row and tells searchCompletedListener whether anything was found.
 * As the selection moves, updateParentFooter posts the selected item's name and description on the
 * EventBus.
 */
package com.prinorix.ui.search;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.CODESObject;
import com.prinorix.entity.Show;
import com.prinorix.entity.Video;
import com.prinorix.event.tv.UpdateFooterEvent;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Row;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.network.ContentResponseContainer;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.ui.adapter.AdapterParameters;
import com.prinorix.ui.adapter.BaseItemsAdapter;
import com.prinorix.ui.adapter.GeneralRecyclerItemsAdapter;
import com.prinorix.ui.base.TvListFragment;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.FontManager;

import java.util.List;

import java8.util.Optional;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public abstract class BaseSearchListFragment extends TvListFragment {

    /**
     * Bundle keys written by the subclass newInstance factories and read back in onCreate.
     */
    protected static final String PARAM_TITLE = "param_title";
    protected static final String PARAM_KEY = "param_key";
    protected static final String PARAM_VIDEO_TYPE = "param_video_type";
    protected String key;
    protected String videoType;
    protected Row row;
    protected @ColorInt
    int homeRowTitleColor;
    /**
     * The parent assigns this field before it commits the fragment, not through arguments, so the
     * value does not survive recreation from saved state; each use is null-checked.
     */
    protected SearchFragment.OnSearchCompletedListener searchCompletedListener;
    private String title;
    private TextView tvTitle;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty theme Optional yields Color.TRANSPARENT, and setUpTitle uses that color for the
        // label.
        this.homeRowTitleColor = theme.map(Theme::getHomeRowTitleColor).orElse(Color.TRANSPARENT);
        this.isAssetList = true;
        if (getArguments() != null) {
            title = getArguments().getString(PARAM_TITLE);
            key = getArguments().getString(PARAM_KEY);
            if (getArguments().getString(PARAM_VIDEO_TYPE) != null) {
                videoType = getArguments().getString(PARAM_VIDEO_TYPE);
            }
        }

        // The same Row is attached to the adapter in setUpAdapter and again in onDataReceived
        // before items are added.
        row = new Row();
        row.setSection("search");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_row_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpTitle(view);
    }

    @Override
    public void updateParentFooter() {
        // The adapter is null until setUpAdapter runs, and the cast assumes a BaseItemsAdapter;
        // with no selected item nothing is posted.
        if (adapter != null) {
            Optional.ofNullable(((BaseItemsAdapter) adapter).getSelectedItem())
                    .ifPresent(item -> {
                        String title = item.getName();
                        if (item instanceof Video) {
                            if (((Video) item).isSupport4K()) {
                                // A 4K Video or Show named "Nature" becomes "(4K) Nature"; other
                                // item types are never prefixed.
                                title = "(4K) " + title;
                            }
                        } else if (item instanceof Show) {
                            if (((Show) item).isSupport4K()) {
                                title = "(4K) " + title;
                            }
                        }
                        // SearchFragment receives this event on the main thread and passes it on
                        // to its TV search strategy.
                        EventBus.getDefault().post(new UpdateFooterEvent(title, item.getDescription(), item));
                    });
        }
    }

    /**
     * Styles the row label with the navigation title font and hides it, so a row with no results
     * shows no heading.
     */
    private void setUpTitle(View rootView) {
        FontManager.Font navTitleFont = App.graph().fontManager().getNavTitleFont();

        tvTitle = rootView.findViewById(R.id.row_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
            tvTitle.setTypeface(navTitleFont.getTypeFace());
            tvTitle.setTextSize(navTitleFont.getSize());
            if (theme != null) {
                tvTitle.setTextColor(homeRowTitleColor);
            } else {
                // -1 is 0xFFFFFFFF as an ARGB int, which is opaque white.
                tvTitle.setTextColor(-1);
            }
            tvTitle.setPadding(edgeMarginPx, edgeMarginPx, edgeMarginPx, edgeMarginPx);
            ConfigurationManager.setShadowLayer(tvTitle);
            tvTitle.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setUpAdapter() {
        if (generalShowDetails) {
            adapter = GeneralRecyclerItemsAdapter.newInstance(this, new AdapterParameters.Builder().showDetailsBellow(true).wideScreenMode(true).isInAssets(false).build());
        } else {
            super.setUpAdapter();
        }
        // Whichever adapter was chosen, it carries the search Row from the start.
        adapter.setRow(row);
    }

    /**
     * Show login alert dialog
     */
    @Override
    public void showLoginAlert(String message, @StringRes int eventRes) {
        DialogUtils.showLoginAlert(getActivity(), message, eventRes, (dialog, which) -> {
            AnalyticsManager.logEvent(eventRes, "Alert", "Login/Register");
            redirectToNav("loginregister");
        });
    }

    /**
     * Called with each API reply, for the first page and for any page the adapter loads later. A
     * non-empty list makes the row visible and reports true. An empty list or a
     * DataRequestException falls through and reports false.
     */
    protected void onDataReceived(ContentResponseContainer<? extends CODESObject> dataResponse) {
        try {
            hideProgress();
            // getData() can throw DataRequestException, which is caught below and treated like an
            // empty result.
            List objectList = dataResponse.getData().getObjects();
            if (objectList.size() > 0) {
                CODESViewUtils.setVisibility(getView(), View.VISIBLE);
                CODESViewUtils.setVisibility(tvTitle, View.VISIBLE);
                adapter.setRow(row);
                adapter.addAllItems(objectList);
                // Paging continues while fewer items are loaded than the server total. For
                // example, 20 loaded of 45 asks for more, and 45 of 45 stops.
                adapter.setLoadMoreNeeded(adapter.size() < dataResponse.getData().getTotalResults(), this);
                adapter.notifyDataSetChanged();
                if (searchCompletedListener != null) {
                    searchCompletedListener.onSearchCompleted(true);
                }
                // Returning here skips the hide-and-report-false steps that follow.
                return;
            } else {
                Timber.w("list objects for search show is empty");
            }

        } catch (DataRequestException e) {
            e.printStackTrace();
        }

        // Reached only for an empty list or a failed read. It hides the whole row view.
        CODESViewUtils.setVisibility(getView(), View.GONE);
        if (searchCompletedListener != null) {
            searchCompletedListener.onSearchCompleted(false);
        }
    }

    /**
     * Does nothing here; SearchEpisodeListFragment overrides it.
     */
    @Override
    protected void openInfo(CODESObject object) {

    }
}
