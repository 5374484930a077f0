/*
 * A concrete section screen that works with its base class. newInstance stores the Section under
 * PARAM_SECTION, which the base onCreate reads back. The view comes from fragment_section, and
 * every resume adds any rows not yet present.
 */
package com.prinorix.ui.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prinorix.R;
import com.prinorix.manager.configuration.Section;

/**
 * Holds rows collection
 */
public class CODESSectionFragment extends CODESBaseSectionFragment implements ToolBarListener {

    /**
     * Create fragment using specified section
     *
     * @param section Section provider configuration
     * @return Section using specified section data
     */
    public static CODESSectionFragment newInstance(Section section) {
        final CODESSectionFragment fragment = new CODESSectionFragment();
        final Bundle args = new Bundle();
        args.putSerializable(PARAM_SECTION, section);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base updateRows adds child fragments into R.id.rows, so this layout must provide
        // that container.
        return inflater.inflate(R.layout.fragment_section, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Safe to repeat on each resume, because the tag lookup in updateRows skips rows already
        // added.
        updateRows();
    }
}
