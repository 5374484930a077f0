package com.prinorix.ui.base.rows;

import android.os.Bundle;

import com.prinorix.R;
import com.prinorix.app.Common;
import com.prinorix.manager.configuration.Row;
import com.prinorix.manager.configuration.Section;
import com.prinorix.ui.base.rows.tv.CODESTVRowFragment;
import com.prinorix.ui.base.single.SectionPagerFragment;

import java.util.ArrayList;

/**
 * Row in the "table" style: one horizontal list that loads further pages as it is scrolled. Its
 * title opens the row's detail section.
 */
public class CODESRowFragment extends BaseRowFragment {

    /**
     * On TV the row is the key-driven CODESTVRowFragment.
     */
    public static CODESRowFragment newInstance(Row row, boolean isEnableTitle, int index) {
        CODESRowFragment fragment = Common.isTV() ? new CODESTVRowFragment() : new CODESRowFragment();
        Bundle args = new Bundle();
        args.putSerializable(BaseRowFragment.PARAM_ROW, row);
        args.putBoolean(BaseRowFragment.PARAM_IS_ENABLE_TITLE, isEnableTitle);
        args.putInt(BaseRowFragment.PARAM_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void openChild() {
        // The title is only clickable when the row has a detail section.
        if (getActivity() == null) {
            return;
        }
        ArrayList<Section> sections = new ArrayList<>();
        sections.add(row.getDetail());
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.content_layout, SectionPagerFragment.newInstance(sections))
                .addToBackStack(null)
                .commit();
    }

    @Override
    protected void handleMoreLoading(boolean shouldEnableLoadMore) {
        adapter.setLoadMoreNeeded(shouldEnableLoadMore, this);
    }

    @Override
    protected boolean isGridMode() {
        return false;
    }
}
