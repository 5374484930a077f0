/*
 * Shows search results as rows: it takes a search key and filter, asks the API client for a
 * matching section, and then shows that section's rows and title. The key and filter travel in the
 * fragment arguments, which onCreate reads back. onViewCreated sets up the toolbar and the
 * SearchViewLayout, fills in the key, and runs a first search. Each later search from the field
 * replaces the key and runs search() again. Results come back through onSearchResult, which
 * replaces the inherited section and title and then hides the progress indicator.
 */
package com.prinorix.ui.search;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.manager.configuration.Nav;
import com.prinorix.manager.configuration.Section;
import com.prinorix.network.ResponseContainer;
import com.prinorix.network.content.SectionContent;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.ui.base.CODESBaseSectionFragment;
import com.prinorix.utils.Utils;

import timber.log.Timber;

public class SearchSectionRowsFragment extends CODESBaseSectionFragment implements SearchViewLayout.SearchListener {

    /**
     * Bundle keys that newInstance writes and onCreate reads; both places must use the same
     * constants.
     */
    private static final String PARAM_KEY = "param_key";
    private static final String PARAM_FILTER = "param_filter";

    private String key;
    private String filter;

    private SearchViewLayout searchViewLayout;

    public SearchSectionRowsFragment() {
    }

    /**
     * Puts key and filter in the fragment arguments, not in fields, so the framework keeps them
     * when it recreates the fragment.
     */
    public static SearchSectionRowsFragment newInstance(String key, String filter) {
        Timber.d("open Search Fragment: key %s, %s", key, filter);
        SearchSectionRowsFragment fragment = new SearchSectionRowsFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_KEY, key);
        args.putString(PARAM_FILTER, filter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are null when the no-arg constructor is used on its own; key then stays null,
        // and search() sends no request.
        if (getArguments() != null) {
            key = getArguments().getString(PARAM_KEY);
            filter = getArguments().getString(PARAM_FILTER);
        }
    }

    //region Life Cycle
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_row_search_section, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Gives the inherited section a placeholder with an empty Nav before any result arrives,
        // so it is not null up to that point.
        section = new Section();
        section.setNav(new Nav());
        title = getString(R.string.search);
        onUpdateToolBar();

        searchViewLayout = (SearchViewLayout) view.findViewById(R.id.searchView);
        searchViewLayout.setOnSearchListener(this);
        // When the inherited text colour counts as dark, the black icon variants replace the bar's
        // defaults.
        if (Utils.isDark(textColor)) {
            searchViewLayout.setCloseImageResource(R.drawable.ic_close_black_24dp);
            searchViewLayout.setSearchImageResource(R.drawable.ic_search_black_24dp);
        }

        // Setting the text fires the field's text watcher, so the close button shows when the key
        // is not empty.
        searchViewLayout.setEditText(key);

        search();
    }
    //endregion

    @Override
    public void onSearch(@NonNull String key) {
        // Only the key changes; the filter from the arguments is reused for every later search.
        this.key = key;
        search();
    }

    //region Internal Helpers
    private void search() {
        // A null or empty key skips everything, including showProgress, so no hideProgress is
        // needed.
        if (!TextUtils.isEmpty(key)) {
            showProgress();
            clearRows();
            App.graph().apiClient().getSearchSection(key, filter, this::onSearchResult);
        }
    }

    /**
     * If getData throws, section and title keep their old values, but the rows cleared in search()
     * stay cleared.
     */
    private void onSearchResult(ResponseContainer<SectionContent> response) {
        try {
            SectionContent content = response.getData();
            this.section = content;
            title = this.section.getTitle();
            onUpdateToolBar();
            updateRows();
        } catch (DataRequestException e) {
            e.printStackTrace();
        } finally {
            // In finally, so the progress indicator is hidden after success and after a caught
            // DataRequestException.
            hideProgress();
        }
    }
    //endregion
}
