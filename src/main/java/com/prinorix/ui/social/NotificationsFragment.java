/*
 * Shows the configured "notifications" section as paged columns. onCreate takes the section and
 * its title from ConfigurationManager, and onViewCreated draws the toolbar and builds the pager
 * content.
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
import com.prinorix.ui.base.pager.BasePagerSectionFragment;

public class NotificationsFragment extends BasePagerSectionFragment {

    public static NotificationsFragment newInstance() {
        return new NotificationsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When no "notifications" section is configured, section and title keep whatever values
        // they had before.
        ConfigurationManager.getSection("notifications").ifPresent(section -> {
            this.section = section;
            title = section.getTitle();
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_column_section, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar is drawn first so it shows the title taken in onCreate.
        onUpdateToolBar();
        setUpContent();
    }
}
