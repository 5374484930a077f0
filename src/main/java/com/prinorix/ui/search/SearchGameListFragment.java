package com.prinorix.ui.search;

import android.os.Bundle;

import com.prinorix.app.App;

/**
 * One row of game results for the search key, paged by start index.
 */
public class SearchGameListFragment extends BaseSearchListFragment {

    public static SearchGameListFragment newInstance(String title, String key) {
        SearchGameListFragment fragment = new SearchGameListFragment();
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
            App.graph().apiClient().searchGame(key, page, this::onDataReceived);
        }
    }
}
