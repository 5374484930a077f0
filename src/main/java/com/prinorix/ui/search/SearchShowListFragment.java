package com.prinorix.ui.search;

import android.os.Bundle;

import com.prinorix.app.App;

/**
 * One row of show results for the search key, paged by start index.
 */
public class SearchShowListFragment extends BaseSearchListFragment {

    public static SearchShowListFragment newInstance(String title, String key) {
        SearchShowListFragment fragment = new SearchShowListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_TITLE, title);
        bundle.putString(PARAM_KEY, key);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void sendRequest(int page) {
        // Nothing is requested when no API client is available. The row then stays as it is.
        if (App.graph().apiClient() != null) {
            App.graph().apiClient().searchShow(key, page, this::onDataReceived);
        }
    }
}
