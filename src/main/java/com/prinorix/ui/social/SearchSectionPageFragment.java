/*
 * Shows search results as a pager section. The query key and filter come from the arguments or
 * later from the search field. onViewCreated connects SearchViewLayout to this fragment, fills the
 * field with the initial key and runs the first search. Each non-empty key calls getSearchSection.
 * The result replaces section and title, and updates the child pager tagged SEARCH_TAG or creates
 * it if it does not exist yet.
 */
package com.prinorix.ui.social;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.manager.configuration.Section;
import com.prinorix.network.ResponseContainer;
import com.prinorix.network.content.SectionContent;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.ui.base.pager.BasePagerSectionFragment;
import com.prinorix.ui.base.pager.CODESPagerFragment;
import com.prinorix.ui.search.SearchViewLayout;
import com.prinorix.utils.Utils;

import timber.log.Timber;

public class SearchSectionPageFragment extends BasePagerSectionFragment implements SearchViewLayout.SearchListener {
    /**
     * Tag used to find the child pager that holds the results, so a new search can update it in
     * place instead of adding another one.
     */
    private static final String SEARCH_TAG = "SearchSectionPageFragment_SEARCH";
    private static final String TAG = "SearchSectionPageFragment";
    private static final String PARAM_FILTER = "param_filter";
    private static final String PARAM_KEY = "param_key";

    private SearchViewLayout searchViewLayout;
    private String key;
    private String filter;

    /**
     * Stores the section and group index under literal keys. onCreate here reads neither, so key
     * stays null and no search runs until the user submits a query.
     */
    public static SearchSectionPageFragment newInstance(Section section, int groupIndex) {

        Bundle args = new Bundle();
        args.putSerializable("section", section);
        args.putInt("group_index", groupIndex);

        SearchSectionPageFragment fragment = new SearchSectionPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static SearchSectionPageFragment newInstance(String queryString, String filter) {
        Timber.d("open Search Fragment: key %s, %s", queryString, filter);
        SearchSectionPageFragment fragment = new SearchSectionPageFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_KEY, queryString);
        bundle.putString(PARAM_FILTER, filter);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing arguments leave both key and filter null. search() then does nothing for the
        // initial call.
        if (getArguments() != null) {
            key = getArguments().getString(PARAM_KEY);
            filter = getArguments().getString(PARAM_FILTER);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_column_search_section, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        onUpdateToolBar();
        // Content is built from the current section before any search result arrives.
        setUpContent();

        searchViewLayout = view.findViewById(R.id.searchView);
        searchViewLayout.setOnSearchListener(SearchSectionPageFragment.this);

        // textColor is inherited. Dark text switches both icons to their black variants so they
        // match the text.
        if (Utils.isDark(textColor)) {
            //dark text color gets dark close and search icons
            searchViewLayout.setCloseImageResource(R.drawable.ic_close_black_24dp);
            searchViewLayout.setSearchImageResource(R.drawable.ic_search_black_24dp);
        }

        // The field is pre-filled with the incoming key before the first search runs with that
        // same key.
        searchViewLayout.setEditText(key);
        search();
    }

    @Override
    public void onSearch(@NonNull String queryString) {
        // A new query replaces the stored key. The filter from the arguments is kept for every
        // search.
        key = queryString;
        search();
    }

    private void search() {
        // A null or empty key neither shows progress nor sends a request.
        if (!TextUtils.isEmpty(key)) {
            showProgress();
            App.graph().apiClient().getSearchSection(key, filter, this::onSearchResult);
        }
    }

    private void onSearchResult(ResponseContainer<SectionContent> container) {
        try {
            // If getData throws, section, title and the shown results stay as they were from the
            // previous search. Only the progress indicator is hidden.
            section = container.getData();
            title = section.getTitle();

            onUpdateToolBar();
            updateContent();

        } catch (DataRequestException e) {
            e.printStackTrace();
        } finally {
            hideProgress();
        }
    }

    private void updateContent() {
        // The callback can run after the fragment is detached. getChildFragmentManager cannot be
        // used then, so the update is skipped.
        if (!isAdded() ) {
            return;
        }

        // The first result creates the tagged child through setUpContent. Later results find that
        // child and pass it the new section.
        Fragment fr = getChildFragmentManager().findFragmentByTag(SEARCH_TAG);
        if (fr instanceof CODESPagerFragment) {
            ((CODESPagerFragment)fr).updateContent(section);
        } else {
            setUpContent(SEARCH_TAG, true);
        }
    }
}
