/*
 * Row fragment for grid or vertical list rows that can also show a gamification level badge next
 * to the title. In titled mode, handleMoreLoading shows the details icon and allows openChild to
 * push a section pager for this row when more results exist. In untitled mode, it hands load-more
 * to the adapter instead. The layout manager follows the row style, and the list margin is cleared
 * for empty rows when empty-controller headers are enabled.
 */
package com.prinorix.ui.base.rows;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prinorix.R;
import com.prinorix.entity.row.Level;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.Row;
import com.prinorix.manager.configuration.Section;
import com.prinorix.ui.base.single.SectionPagerFragment;
import com.prinorix.ui.view.custom.LevelBadge;
import com.prinorix.utils.CODESViewUtils;

import java.util.ArrayList;

public class CODESGridRowFragment extends BaseRowFragment {

    private boolean gamificationEnabled;
    private boolean enableMoreButton = false;

    /**
     * Only the row and title flag are stored, so rowIndex keeps its default of 0.
     */
    public static CODESGridRowFragment newInstance(Row row, boolean isEnableTitle) {
        CODESGridRowFragment fragment = new CODESGridRowFragment();
        Bundle args = new Bundle();
        args.putSerializable(BaseRowFragment.PARAM_ROW, row);
        args.putBoolean(BaseRowFragment.PARAM_IS_ENABLE_TITLE, isEnableTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gamificationEnabled = constants.map(Constants::isGamificationEnabled).orElse(false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Nested scrolling is disabled so this list does not take nested scroll events and the
        // enclosing container scrolls.
        recyclerView.setNestedScrollingEnabled(false);
        CODESViewUtils.setMargins(recyclerView, edgeMarginPx);
    }

    @Override
    protected void setUpTitle(View view) {
        super.setUpTitle(view);

        // The badge appears only when gamification is enabled and the row carries a level.
        if (gamificationEnabled && row.getGamification() != null) {
            if (row.getGamification().getLevel() != null) {
                Level level = row.getGamification().getLevel();
                LevelBadge badge = view.findViewById(R.id.levelBadge);
                badge.setLevel(level);
                CODESViewUtils.setMargins(badge, edgeMarginPx, edgeMarginPx/2, 0, edgeMarginPx/2);
            }
        }
    }

    @Override
    protected void openChild() {
        // Taps do nothing until handleMoreLoading has reported that more items exist.
        if (!enableMoreButton) {
            return;
        }
        // The pager receives one section built from this row and is added above the activity
        // content with a back stack entry.
        ArrayList<Section> sections = new ArrayList<>();
        sections.add(Section.fromRow(row));
        if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_layout, SectionPagerFragment.newInstance(sections))
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    protected void handleMoreLoading(boolean shouldEnableLoadMore) {
        if (isEnableTitle) {
            CODESViewUtils.setVisibility(getView(), R.id.detailsIconView, shouldEnableLoadMore ? View.VISIBLE : View.GONE);
            enableMoreButton = shouldEnableLoadMore;
        } else {
            adapter.setLoadMoreNeeded(shouldEnableLoadMore, this);
        }
    }

    @Override
    protected RecyclerView.LayoutManager initLayoutManager() {
        if (row.isStyleGrid()) {
            return new GridLayoutManager(getContext(), row.getFormat().getItemsPerRowCount());
        } else {
            // Non-grid rows scroll vertically, and comment rows are laid out in reverse order.
            return new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, row.containsComments());
        }
    }

    @Override
    protected void checkEmptyResult(boolean isEmpty) {
        super.checkEmptyResult(isEmpty);
        // The list margin is dropped for an empty row only when the header stays visible, so no
        // empty gap remains.
        if (emptyControllersHeaderEnabled) {
            CODESViewUtils.setMargins(recyclerView, isEmpty ? 0 : edgeMarginPx);
        }
    }

    @Override
    protected boolean isGridMode() {
        return true;
    }
}
