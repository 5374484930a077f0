package com.prinorix.ui.search;

import android.os.Bundle;

import com.prinorix.app.App;

/**
 * One row of station results for the search key, paged by start index.
 */
public class SearchStationsListFragment extends BaseSearchListFragment {

    public static SearchStationsListFragment newInstance(String title, String key) {
        SearchStationsListFragment fragment = new SearchStationsListFragment();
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
            App.graph().apiClient().searchStation(key, page, this::onDataReceived);
        }
    }
}
