/*
 * Extends the plain drawer menu with a list of configured sections and keeps track of which
 * section is current. Clicking a section row, or calling goToSection or goToGroup, runs
 * onClickSection. That method tells the listener, remembers the section key, closes the drawer and
 * rebuilds the whole menu so the selection indicator moves to the new row. The menu views,
 * activity and theme values come from the base class and exist only after setUpUI has run.
 */
package com.prinorix.ui.navigation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.MenuItem;
import com.prinorix.manager.configuration.Section;

import timber.log.Timber;

public class DrawerNavStrategy extends SingleNavStrategy implements INavigationStrategy {

    /**
     * Key of the last section passed to onClickSection, compared with Section.getSection() both to
     * highlight rows and to tell a reselect from a new selection; null until the first selection.
     */
    private String currentSection = null;

    @Override
    public void refreshMenu() {
        // Unlike the base class, this adds the login row without checking device authentication
        // and never adds the menu title, and it inserts the section list between downloads and the
        // configured menu items.
        rootLinearLayout.removeAllViews();
        initLoginView();
        initDownloadsView();
        initListSectionsItems();
        initListItems();
        initLogoutView();
        initVersionView();
    }

    private void initListSectionsItems() {
        for (Section section : ConfigurationManager.getSections()) {
            // A section with at least one child becomes a titled group, while a section with null
            // or empty children becomes one clickable row; each is followed by a divider.
            if (section.getChildren() != null && section.getChildren().size() != 0) {
                rootLinearLayout.addView(createSectionListView(section));
            } else {
                View view = createSectionMenuItem(section.getTitle(), section.getIcon(), null, currentSection != null && currentSection.equals(section.getSection()));
                // Replaces the onClickItem listener set by fillMenuItem, so section rows go
                // through onClickSection instead of routing a link.
                view.setOnClickListener(v -> onClickSection(section, 0));
                rootLinearLayout.addView(view);
            }
            rootLinearLayout.addView(createDivider());
        }
    }

    private View createSectionListView(@NonNull Section section) {
        LinearLayout sectionGroupLayout = new LinearLayout(activity);
        sectionGroupLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        sectionGroupLayout.setOrientation(LinearLayout.VERTICAL);
        sectionGroupLayout.addView(createTitleMenuItem(section.getTitle(), section.getIcon()));
        if (section.getChildren() != null) {
            for (Section childSection : section.getChildren()) {
                View view = createSectionMenuItem(childSection.getTitle(), childSection.getIcon(), null, currentSection != null && currentSection.equals(childSection.getSection()));
                view.setOnClickListener(v -> onClickSection(childSection, 0));
                sectionGroupLayout.addView(view);
            }
        }
        return sectionGroupLayout;
    }

    private View createTitleMenuItem(@Nullable String title, @Nullable String iconName) {
        Timber.d("createTitleMenuItem: title %s, icon %s", title, iconName);
        View cell = activity.getLayoutInflater().inflate(R.layout.item_drawer, null);
        cell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The icon name is passed only when the theme enables section icons; otherwise it is null.
        fillMenuItem(cell, new MenuItem(sectionIconsEnabled != null && sectionIconsEnabled ? iconName : null, title, null, null));
        // Clears the listener that fillMenuItem attached, so a group title does not react to taps.
        cell.setOnClickListener(null);
        TextView cellTitle = cell.findViewById(R.id.tvTitle);
        cellTitle.setTypeface(App.graph().fontManager().getSecondaryFont().getTypeFace());
        cellTitle.setTextSize(App.graph().fontManager().getSecondaryFont().getSize());
        cellTitle.setTextColor(menuSectionTitleColor);
        return cell;
    }

    private View createSectionMenuItem(@Nullable String title, @Nullable String iconName, @Nullable String link, boolean selected) {
        Timber.d("createSectionMenuItem: title %s, icon %s, link %s", title, iconName, link);
        View cell = activity.getLayoutInflater().inflate(R.layout.item_section_drawer, null);
        cell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, defaultMenuRowHeight));
        fillMenuItem(cell, new MenuItem(iconName, title, link, null));
        View indicator = cell.findViewById(R.id.indicator);
        if (selected) {
            // The selected section shows an indicator bar, twice the divider height wide
            theme.ifPresent(theme -> {
                if (theme.getMenuIndicatorColor() != 0) {
                    indicator.setBackgroundColor(theme.getMenuIndicatorColor());

                    if (theme.getDividerHeightPx() != 0)
                        indicator.setLayoutParams(new LinearLayout.LayoutParams(theme.getDividerHeightPx() << 1, defaultMenuRowHeight));
                }

            });

            indicator.setVisibility(View.VISIBLE);
        } else indicator.setVisibility(View.INVISIBLE);

        return cell;
    }

    @Override
    public void goToSection(@NonNull Section section) {
        onClickSection(section, 0);
    }

    @Override
    public void goToGroup(@NonNull Section section, int groupId) {
        onClickSection(section, groupId);
    }

    private void onClickSection(@NonNull Section section, int subMenuItemId) {
        Timber.d("onClick section: %s", section);
        // With no listener nothing happens at all, so the current section is not recorded and the
        // drawer stays open.
        if (mChangedSectionListener != null) {
            if (currentSection != null && currentSection.equals(section.getSection())) {
                mChangedSectionListener.onSectionReSelected(section, subMenuItemId);
            }
            else {
                mChangedSectionListener.onSectionSelected(section, subMenuItemId);
            }
            currentSection = section.getSection();
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            }
            // Rebuilding after currentSection is updated is what moves the indicator to the
            // clicked row.
            refreshMenu();
        }
    }

    @Override
    public int getMainLayoutResId() {
        return R.layout.codes_main_drawer_activity;
    }


}
