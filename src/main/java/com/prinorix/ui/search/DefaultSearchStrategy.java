/*
 * Builds the search view for SearchFragment on non-TV devices and forwards each query to the
 * listener. The listener also gets the inflated view for toolbar setup. Whether the keyboard opens
 * and which text is prefilled are decided once, from the constructor values, when the view is
 * created.
 */
package com.prinorix.ui.search;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prinorix.R;
import com.prinorix.app.Common;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.utils.Utils;

public class DefaultSearchStrategy implements SearchStrategy, SearchViewLayout.SearchListener {
    private SearchStrategyListener listener;
    private boolean showKeyboard;
    private String key;
    private SearchViewLayout searchView;

    public interface SearchStrategyListener {
        void onUpdateToolbar(View view);

        void onSearch(String key);
    }

    public DefaultSearchStrategy(SearchStrategyListener listener, boolean showKeyboard, String key) {
        this.listener = listener;
        this.showKeyboard = showKeyboard;
        this.key = key;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.search_fragment, container, false);

        if (listener != null) {
            listener.onUpdateToolbar(view);
        }
        searchView = view.findViewById(R.id.searchView);
        // The background is light gray only when the theme disables the static backdrop;
        // otherwise, or with no theme, it is transparent.
        searchView.setBackgroundColor(ConfigurationManager.getTheme()
                .map(Theme::getSearchDisableStaticBack)
                .map(disabled -> disabled ? 0xffefefef : Color.TRANSPARENT)
                .orElse(Color.TRANSPARENT));

        searchView.setOnSearchListener(this);
        // SearchFragment passes !shouldSearch, so the keyboard opens only when there was no
        // initial key to search.
        if (!Common.isTV() && showKeyboard) {
            Utils.showKeyboard(searchView);
        }
        // A numeric key is not put in the text field, though SearchFragment still searches for it.
        if (key != null && key.length() > 0 && !Common.isNumeric(key)) {
            searchView.setEditText(key);
        }
        return view;
    }

    @Override
    public void onSearch(String value) {
        if (listener != null) {
            listener.onSearch(value);
        }
    }

    /**
     * Required by SearchStrategy; nothing needs refreshing on resume.
     */
    @Override
    public void onResume() {

    }
}
