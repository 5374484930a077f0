/*
 * Runs the search screen. For each query it replaces up to six child result rows: non-episode
 * videos, shows, episodes, games, books and stations. The comma-separated filter argument picks
 * which rows appear. A TV or default SearchStrategy builds the view and delivers queries. All rows
 * share one OnSearchCompletedListener, which latches hasSearchResults and otherwise delays a "No
 * results" message by 2 seconds. An initial key from the arguments is searched on the first
 * resume, and footer events reach the TV strategy only between onResume and onPause.
 */
package com.prinorix.ui.search;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.event.tv.UpdateFooterEvent;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.ui.base.rows.BaseToolsFragment;
import com.prinorix.utils.FontManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class SearchFragment extends BaseToolsFragment {

    private static final String PARAM_KEY = "param_key";
    private static final String PARAM_FILTER = "param_filter";
    TextView emptyView;
    private String key;
    private String filter;
    /**
     * True when the arguments carry a non-empty key. It is cleared after the first search in
     * onResume so later resumes do not repeat it.
     */
    private boolean shouldSearch = false;
    private SearchStrategy searchStrategy;
    private boolean hasSearchResults = false;
    private Timer emptyResultsTimer = null;
    /**
     * Suppose the rows report false, false, true. The first false starts a timer, and the second
     * cancels it and starts a new one. The true latches hasSearchResults, cancels that timer and
     * hides the empty view. A false arriving after that still hides the view, because the latch
     * stays true.
     */
    private OnSearchCompletedListener searchCompletedListener = hasSearchResults -> {
        // Once any row reports results the flag stays true until updateLists resets it for the
        // next query.
        if (!this.hasSearchResults) {
            this.hasSearchResults = hasSearchResults;
        }

        if (emptyResultsTimer != null) {
            emptyResultsTimer.cancel();
            emptyResultsTimer = null;
        }

        // Each negative report restarts the 2000 ms wait, so the empty view appears 2 seconds
        // after the last negative report, and only if no row had results.
        if(!this.hasSearchResults) {
            emptyResultsTimer = new Timer();
            emptyResultsTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    showEmptyView();
                }
            }, 2000);
        } else {
            hideEmptyView();
        }
    };

    ImageView staticBack;

    private boolean searchDisableStaticBack;

    public static SearchFragment newInstance(String key, String filter) {
        Timber.d("open Search Fragment: key %s, %s", key, filter);
        SearchFragment fragment = new SearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_KEY, key);
        bundle.putString(PARAM_FILTER, filter);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.searchDisableStaticBack = theme.map(Theme::getSearchDisableStaticBack).orElse(false);
        if (getArguments() != null) {
            key = getArguments().getString(PARAM_KEY);
            if (key != null && key.length() > 0) {
                shouldSearch = true;
            }
            filter = getArguments().getString(PARAM_FILTER);
        }

        if (Common.isTV()) {
            // Both strategies get !shouldSearch as their keyboard flag and the initial key.
            searchStrategy = new TvSearchStrategy(value -> search(value), !shouldSearch, key);
        } else {
            searchStrategy = new DefaultSearchStrategy(new DefaultSearchStrategy.SearchStrategyListener() {
                @Override
                public void onUpdateToolbar(View view) {
                    updateToolBar(view);
                }

                @Override
                public void onSearch(String key) {
                    SearchFragment.this.search(key);
                }
            }, !shouldSearch, key);
        }
    }

    /**
     * Called from the strategy callbacks and from onResume; it stores the query and rebuilds every
     * row.
     */
    private void search(String key) {
        this.key = key;
        updateLists();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // onCreate must have set searchStrategy before this runs.
        View view = searchStrategy.onCreateView(inflater, container, savedInstanceState);
        title = getString(R.string.search);

        staticBack = view.findViewById(R.id.preBlurredBackground);
        if (this.searchDisableStaticBack) {
            staticBack.setVisibility(View.GONE);
        }
        emptyView = view.findViewById(R.id.emptyView);
        emptyView.setText("No results found.  Please modify your search and try again.");
        applyFont(emptyView, App.graph().fontManager().getPrimaryFont());
        updateToolBar(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This must stay paired with the unregister in onPause, because EventBus rejects a second
        // register of the same subscriber.
        EventBus.getDefault().register(this);
        searchStrategy.onResume();
        // The initial search waits until resume because updateLists needs getView(), which exists
        // only after onCreateView.
        if (shouldSearch && key != null && key.length() > 0) {
            shouldSearch = false;
            search(key);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFooterUpdate(UpdateFooterEvent updateFooterEvent) {
        if (searchStrategy instanceof TvSearchStrategy) {
            ((TvSearchStrategy) searchStrategy).updateFooter(updateFooterEvent);
        }
    }

    private void updateLists() {
        // The latch is reset and the message hidden before the new rows start reporting.
        hasSearchResults = false;

        hideEmptyView();

        List<String> filters = new ArrayList<>();
        // For example, "Show,Episode" becomes ["show","episode"], so only the shows and episodes
        // rows are built. A null filter leaves the list empty and shows every row. Entries are not
        // trimmed, so only exact lowercase tokens match.
        if (filter != null)
            filters = Arrays.asList(filter.toLowerCase().split(","));

        // getView() must be non-null here; search runs only from view callbacks or after the view
        // is created.
        View nonEpisodes = getView().findViewById(R.id.container_non_episodes);
        if(!filters.isEmpty() && !filters.contains("non_episode")) {
            nonEpisodes.setVisibility(View.GONE);
        }
        else {
            nonEpisodes.setVisibility(View.VISIBLE);
            // The shared listener is set before commit. replace drops the previous query's
            // fragment in this container.
            SearchEpisodeListFragment fragment = SearchEpisodeListFragment.newInstance("Videos", key, "non_episode");
            fragment.searchCompletedListener = searchCompletedListener;
            getChildFragmentManager().beginTransaction().replace(R.id.container_non_episodes, fragment).commit();
        }
        
        // The remaining rows follow the same rule with their own tokens: "show", "episode",
        // "game", "book", "station".
        View shows = getView().findViewById(R.id.container_shows);
        if(!filters.isEmpty() && !filters.contains("show")) {
            shows.setVisibility(View.GONE);
        }
        else {
            shows.setVisibility(View.VISIBLE);
            SearchShowListFragment fragment = SearchShowListFragment.newInstance(getString(R.string.shows), key);
            fragment.searchCompletedListener = searchCompletedListener;
            getChildFragmentManager().beginTransaction().replace(R.id.container_shows, fragment).commit();
        }


        View episodes = getView().findViewById(R.id.container_episodes);
        if(!filters.isEmpty() && !filters.contains("episode")) {
            episodes.setVisibility(View.GONE);
        }
        else {
            episodes.setVisibility(View.VISIBLE);
            SearchEpisodeListFragment fragment = SearchEpisodeListFragment.newInstance(getString(R.string.episodes), key, "episode");
            fragment.searchCompletedListener = searchCompletedListener;
            getChildFragmentManager().beginTransaction().replace(R.id.container_episodes, fragment).commit();
        }

        View videoGames = getView().findViewById(R.id.container_games);
        if( !filters.isEmpty() && !filters.contains("game") ) {
            videoGames.setVisibility(View.GONE);
        }
        else {
            videoGames.setVisibility(View.VISIBLE);
            SearchGameListFragment fragment = SearchGameListFragment.newInstance(getString(R.string.games), key);
            fragment.searchCompletedListener = searchCompletedListener;
            getChildFragmentManager().beginTransaction().replace(R.id.container_games, fragment).commit();
        }

        View books = getView().findViewById(R.id.container_books);
        if( !filters.isEmpty() && !filters.contains("book") ) {
            books.setVisibility(View.GONE);
        }
        else {
            books.setVisibility(View.VISIBLE);
            SearchBooksListFragment fragment = SearchBooksListFragment.newInstance(getString(R.string.books), key);
            fragment.searchCompletedListener = searchCompletedListener;
            getChildFragmentManager().beginTransaction().replace(R.id.container_books, fragment).commit();
        }

        View stations = getView().findViewById(R.id.container_stations);
        if( !filters.isEmpty() && !filters.contains("station") ) {
            stations.setVisibility(View.GONE);
        }
        else {
            stations.setVisibility(View.VISIBLE);
            SearchStationsListFragment fragment = SearchStationsListFragment.newInstance(getString(R.string.stations), key);
            fragment.searchCompletedListener = searchCompletedListener;
            getChildFragmentManager().beginTransaction().replace(R.id.container_stations, fragment).commit();
        }
    }

    /**
     * textColor comes from BaseToolsFragment.
     */
    private void applyFont(TextView view, FontManager.Font font) {
        view.setTypeface(font.getTypeFace());
        view.setTextSize(font.getSize());
        view.setTextColor(textColor);
        ConfigurationManager.setShadowLayer(view);
    }

    /**
     * Called from the Timer's background thread, so the change is posted to the UI thread. The
     * null checks cover a fragment detached before the timer fires.
     */
    final void showEmptyView() {
        if (emptyView != null && getActivity() != null) {
            getActivity().runOnUiThread( () -> emptyView.setVisibility(View.VISIBLE));
        }
    }

    private void hideEmptyView() {
        if (emptyView != null && getActivity() != null) {
            getActivity().runOnUiThread( () -> emptyView.setVisibility(View.GONE));
        }
    }

    /**
     * Each result row calls this from onDataReceived after every reply, with whether that reply
     * held objects.
     */
    public interface OnSearchCompletedListener {
        void onSearchCompleted(boolean hasResults);
    }
}
