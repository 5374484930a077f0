/*
 * A pager-section fragment that inflates its own layout. Once the view exists, it hands setup to
 * setUpContent from BasePagerSectionFragment. It also declares itself a ToolBarListener.
 */
package com.prinorix.ui.base.pager;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prinorix.R;
import com.prinorix.manager.configuration.Section;
import com.prinorix.ui.base.ToolBarListener;

public class CODESPagerSectionFragment extends BasePagerSectionFragment implements ToolBarListener{

    /***
     * Get a new instance of the pager section fragment
     */
    public static CODESPagerSectionFragment newInstance(Section section, int groupIndex) {
        CODESPagerSectionFragment fragment = new CODESPagerSectionFragment();
        Bundle bundle = new Bundle();
        // The section and group index travel as fragment arguments, so the system can restore them
        // when it recreates the fragment.
        bundle.putSerializable("section", section);
        bundle.putInt("group_index", groupIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_pager_section, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setUpContent runs after super.onViewCreated, so the inflated view is already in place.
        setUpContent();
    }
}
