/*
 * Shows the category list as a pager section, driven by the "categories" section of the
 * configuration. onCreate copies that section and its title into inherited fields and stamps every
 * row with the section's own identifier. onViewCreated then refreshes the toolbar and calls
 * setUpContent to build the rows. If the configuration has no such section, nothing is assigned
 * and the inherited values stay as they were.
 */
package com.prinorix.ui.social;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prinorix.R;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Row;
import com.prinorix.ui.base.pager.BasePagerSectionFragment;

public class CategoriesFragment extends BasePagerSectionFragment {

    public static CategoriesFragment newInstance() {
        return new CategoriesFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ConfigurationManager.getSection("categories")
            .ifPresent(section -> {

            this.section = section;

            // A section with a null item list is kept as is, and only its title is taken.
            if (this.section.getItems() != null) {
                for (Row info : this.section.getItems()) {
                    info.setSection(section.getSection());
                }
            }

            title = section.getTitle();
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_column_section, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        onUpdateToolBar();
        setUpContent();
    }
}
