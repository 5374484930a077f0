/*
 * Adds a second, horizontally scrolling row of suggested items to the asset list inherited from
 * AssetsListFragment. The factory picks the TV subclass or this class and stores the content
 * object and optional group map in the fragment arguments. After the parent view setup,
 * onViewCreated builds the suggestion adapter, attaches it to its own RecyclerView and styles the
 * heading. For shows and collections, sendRequest asks the API client for episodes or collection
 * assets with a suggestion limit. The shared callback then fills both the main list (through
 * super) and the suggestion row from the same response.
 */
package com.prinorix.ui.assets.lists;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.network.ResponseContainer;
import com.prinorix.network.content.ShowAssetsContent;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.ui.adapter.AbstractRecyclerItemsAdapter;
import com.prinorix.ui.adapter.AdapterParameters;
import com.prinorix.ui.adapter.GeneralRecyclerItemsAdapter;
import com.prinorix.ui.utils.DefaultSpaceItemDecoration;
import com.prinorix.utils.FontManager;

import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class AssetsWithSuggestedListFragment extends AssetsListFragment {

    /**
     * Holds the suggested items. It is created in setUpSuggestAdapter and refilled only when a
     * response carries a non-empty suggestion list.
     */
    protected AbstractRecyclerItemsAdapter suggestAdapter;

    /**
     * Returns TVAssetsWithSuggestedListFragment when Common.isTV() is true. The "param_group"
     * entry is left out entirely when group is null, so readers of the arguments find no key
     * rather than a null value.
     */
    public static AssetsWithSuggestedListFragment newInstance(final CODESContentObject object,
                                                              final HashMap<String, String> group) {
        AssetsWithSuggestedListFragment fragment;
        if (Common.isTV()) {
            fragment = new TVAssetsWithSuggestedListFragment();
        } else {
            fragment = new AssetsWithSuggestedListFragment();
        }

        Bundle args = new Bundle();
        args.putSerializable("param_object", object);
        if (group != null) {
            args.putSerializable("param_group", group);
        }

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout must provide suggestedRecyclerView and suggestedTitle, in addition to the
        // views the parent classes look up.
        return inflater.inflate(R.layout.fragment_list_with_suggested, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: the adapter must exist before setUpSuggestRecyclerView, which
        // attaches whatever suggestAdapter holds at that moment.
        setUpSuggestAdapter();
        setUpSuggestRecyclerView(view);
        setUpSuggestedTitle(view);
    }

    private void setUpSuggestedTitle(View fragment) {
        FontManager.Font font = App.graph().fontManager().getNavTitleFont();

        final TextView suggestedTitleView = fragment.findViewById(R.id.suggestedTitle);

        // For playlists the heading text is cleared, so the suggestion row shows without a label.
        if (parentObjType == CODESObject.ObjectType.PLAYLIST) {
            suggestedTitleView.setText("");
        }

        if (suggestedTitleView != null) {
            suggestedTitleView.setTypeface(font.getTypeFace());
            suggestedTitleView.setTextSize(font.getSize());
            suggestedTitleView.setTextColor(font.getColor());
            // Horizontal padding is twice the vertical padding. For example, with edgeMarginPx 8
            // the title gets 16px left and right and 8px top and bottom.
            suggestedTitleView.setPadding(
                    edgeMarginPx * 2,
                    edgeMarginPx,
                    edgeMarginPx * 2,
                    edgeMarginPx
            );
            ConfigurationManager.setShadowLayer(suggestedTitleView);
        }
    }

    protected void setUpSuggestAdapter() {
        // Wide-screen and in-assets modes are always on here, unlike the main adapter, where they
        // follow isAssetList. Details are shown below items when either the asset-specific flag or
        // the theme-wide flag is set.
        AdapterParameters parameters = new AdapterParameters
                .Builder()
                .wideScreenMode(true)
                .isInAssets(true)
                .showDetailsBellow(assetsShowDetails || generalShowDetails)
                .build();
        suggestAdapter = GeneralRecyclerItemsAdapter.newInstance(this, parameters);
    }

    private void setUpSuggestRecyclerView(View fragment) {
        RecyclerView recyclerView = fragment.findViewById(R.id.suggestedRecyclerView);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(llm);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);

        // The suggestion row spaces items by the full edge margin, while the main list uses half
        // of it.
        recyclerView.addItemDecoration(new DefaultSpaceItemDecoration(edgeMarginPx));

        recyclerView.setAdapter(suggestAdapter);
    }


    @Override
    protected void sendRequest(int offset) {
        // This is the maximum number of suggestions requested. It falls back to 0 when no
        // constants are configured.
        final int suggestMax = constants.map(Constants::getAssetsSuggestionMax).orElse(0);

        // Without an API client, no request is sent and no load callback will run.
        if (App.graph().apiClient() == null) {
            return;
        }

        // Only SHOW and COLLECTION use the suggestion-aware endpoints. Every other type falls back
        // to the parent's request logic.
        switch (parentObjType) {
            case SHOW:
                // The same offset drives paging of the main list, and both endpoints report back
                // to onShowAssetsLoaded.
                App.graph().apiClient().getEpisodesForShow(
                        parentId,
                        "show",
                        group,
                        offset,
                        parentCategory,
                        suggestMax,
                        this::onShowAssetsLoaded
                );
                break;
            case COLLECTION:
                App.graph().apiClient().getCollectionAssets(
                        parentId,
                        "collection",
                        group,
                        offset,
                        parentCategory,
                        suggestMax,
                        this::onShowAssetsLoaded
                );
                break;
            default:
                super.sendRequest(offset);
                break;
        }
    }

    @Override
    protected void onShowAssetsLoaded(ResponseContainer<ShowAssetsContent> responseContainer) {
        // The main list is filled first. If getData throws DataRequestException, the error is
        // logged and the previous suggestions stay in place.
        super.onShowAssetsLoaded(responseContainer);
        try {
            fillSuggestAdapter(responseContainer.getData().getSuggested());
        } catch (DataRequestException e) {
            Timber.e(e);
        }
    }

    private void fillSuggestAdapter(List<CODESContentObject> list) {
        // An empty list leaves the existing suggestions untouched rather than clearing the row. So
        // a later page, such as one loaded at offset 20 with no suggestions, keeps the first
        // page's suggestions.
        if (list.size() > 0) {
            suggestAdapter.clear();
            suggestAdapter.addAllItems(list);
            suggestAdapter.notifyDataSetChanged();
        }
    }

}
