/*
 * The TV form of the search screen: it inflates a layout with a search field, a rows list below it
 * and a footer, and passes the search action to a TvSearchStrategyListener. Focus on the field
 * drives the container's highlight, the keyboard and hiding the footer. The rows layout is told
 * that the header is as tall as the search bar, and it calls openHeaderChild to move focus back
 * up. showKeyboard, if false, turns true 100 ms after onResume, so the first automatic focus does
 * not raise the keyboard but later focus does. onCreateView must run before onResume and
 * openHeaderChild, which do not null-check the views.
 */
package com.prinorix.ui.search;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.prinorix.R;
import com.prinorix.app.Common;
import com.prinorix.event.tv.UpdateFooterEvent;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.ui.view.custom.tv.TVFooter;
import com.prinorix.ui.view.custom.tv.TVSectionLinearLayout;
import com.prinorix.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

import java8.util.Optional;

import timber.log.Timber;

public class TvSearchStrategy implements SearchStrategy, TVSectionLinearLayout.NavigationListener {

    public interface TvSearchStrategyListener {
        void onSearch(String key);
    }

    /**
     * Read once, at construction, from the theme; false when no theme is set. When true, the
     * footer always stays hidden.
     */
    private final boolean generalShowDetails;

    /**
     * Field initializers run before the constructor body, so theme is ready when
     * generalShowDetails is computed.
     */
    private Optional<Theme> theme = ConfigurationManager.getTheme();
    private String key;
    private boolean showKeyboard;
    private FrameLayout searchContainer;
    private EditText searchEditText;
    private TVFooter footerView;
    private TVSectionLinearLayout rowsLayout;
    private TvSearchStrategyListener listener;

    TvSearchStrategy(TvSearchStrategyListener listener, boolean showKeyboard, String key) {
        this.listener = listener;
        this.showKeyboard = showKeyboard;
        this.key = key;
        this.generalShowDetails = theme.map(Theme::isGeneralShowDetails).orElse(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tv_search, container, false);

        searchContainer = (FrameLayout) view.findViewById(R.id.fl_search);
        searchEditText = (EditText) view.findViewById(R.id.et_search);

        // The key is copied into the field only when it is non-empty and Common.isNumeric rejects
        // it; otherwise the field starts empty.
        if (key != null && key.length() > 0 && !Common.isNumeric(key)) {
            searchEditText.setText(key);
        }

        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (listener != null) {
                    listener.onSearch(v.getText().toString());
                    Utils.hideKeyboard(v);
                }
                return true;
            } else if (actionId == EditorInfo.IME_ACTION_PREVIOUS) {
                Utils.hideKeyboard(v);
                return true;
            }
            return false;
        });

        searchEditText.setOnFocusChangeListener((v, focused) -> {
            if (focused) {
                if (showKeyboard) {
                    Utils.showKeyboard(v);
                } else {
                    Utils.hideKeyboard(v);
                }
                // footerView is assigned further down in this method, before the view is returned.
                footerView.setVisibility(View.GONE);
            }
            // The selected state follows focus, so the drawable below picks the focused colour.
            searchContainer.setSelected(focused);
        });

        // StateListDrawable uses the first state that matches, so the empty catch-all state must
        // be added last or it would always win.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(
                ContextCompat.getColor(view.getContext(), R.color.search_field_focused)));
        drawable.addState(new int[]{}, new ColorDrawable(
                ContextCompat.getColor(view.getContext(), R.color.search_field)));

        searchContainer.setBackground(drawable);

        View menuView = view.findViewById(R.id.menuView);
        ViewGroup.LayoutParams layoutParams = menuView.getLayoutParams();
        // The menu view's height is set to the search bar height, which also sets the rows
        // layout's header height below, keeping the two in line.
        layoutParams.height = getSearchBarHeight(menuView.getContext());
        menuView.setLayoutParams(layoutParams);

        footerView = (TVFooter) view.findViewById(R.id.footerView);
        rowsLayout = (TVSectionLinearLayout) view.findViewById(R.id.rows);
        rowsLayout.setNavigationListener(this);
        rowsLayout.setSelectedItem(1);
        rowsLayout.setHeaderItemHeight(getSearchBarHeight(rowsLayout.getContext()));
        rowsLayout.setFirstItem(1);

        if (generalShowDetails) {
            footerView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onResume() {
        // The field takes focus on resume only when the rows layout reports its first item
        // selected; the focus result is logged.
        if (rowsLayout.isFirstItemSelected()) {
            Timber.d("search focus: %s", searchEditText.requestFocus());
            if (showKeyboard) {
                Utils.showKeyboard(searchEditText);
            }
        }

        // java.util.Timer runs the task on its own background thread, and each resume with
        // showKeyboard false schedules a new timer.
        if (!showKeyboard) {
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    TvSearchStrategy.this.showKeyboard = true;
                }
            }, 100L);
        }
    }

    /**
     * Does nothing before onCreateView, when footerView is still null, or when the theme turns on
     * generalShowDetails.
     */
    public void updateFooter(UpdateFooterEvent event) {
        if (footerView != null && !generalShowDetails) {
            footerView.updateTexts(event.getTitle(), event.getDescription(), false);
            footerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void openHeaderChild() {
        // Focus goes to the container frame, not to the field itself.
        searchContainer.requestFocus();
    }

    /**
     * getDimension returns pixels as floats; the sum is truncated only after adding, e.g. 48.6 +
     * 10.5 = 59.1 becomes 59.
     */
    public int getSearchBarHeight(Context context) {
        return (int) (context.getResources().getDimension(R.dimen.tv_search_height) +
                context.getResources().getDimension(R.dimen.tv_search_margin_top));
    }
}
