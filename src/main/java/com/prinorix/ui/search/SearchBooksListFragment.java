package com.prinorix.ui.search;

import android.os.Bundle;

import com.prinorix.app.App;

/**
 * One row of book results for the search key, paged by start index.
 */
public class SearchBooksListFragment extends BaseSearchListFragment {

    public static SearchBooksListFragment newInstance(String title, String key) {
        SearchBooksListFragment fragment = new SearchBooksListFragment();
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
            App.graph().apiClient().searchBook(key, page, this::onDataReceived);
        }
    }
}
