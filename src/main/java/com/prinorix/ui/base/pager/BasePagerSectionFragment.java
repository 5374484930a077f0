/*
 * Hosts a pager child fragment in the columns_content container and tells it which group to show.
 * The group index comes from the arguments or from setUpPage. It is handed to the pager and then
 * reset to 0, so each index is used once, and 0 means no group is pending. Theme colors are read
 * in onCreate and fall back to transparent.
 */
package com.prinorix.ui.base.pager;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.prinorix.R;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.ui.base.CODESBaseSectionFragment;

public class BasePagerSectionFragment extends CODESBaseSectionFragment {
    protected static final String PARAM_GROUP_INDEX = "group_index";

    @ColorInt
    protected int appColor;
    @ColorInt
    protected int postStatusAttributeColor;

    protected int groupIndex = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appColor = theme.map(Theme::getAppColor).orElse(Color.TRANSPARENT);
        postStatusAttributeColor = theme.map(Theme::getPostStatusAttributeColor).orElse(Color.TRANSPARENT);

        Bundle args = getArguments();
        if (args != null) {
            groupIndex = args.getInt(PARAM_GROUP_INDEX);
        }
    }

    public void setUpPage(int groupIndex) {
        this.groupIndex = groupIndex;
        // An index of 0 counts as nothing pending, so setUpPage(0) stores 0 and builds no content.
        if (this.groupIndex != 0) {
            setUpContent();
        }
    }

    protected void setUpContent(String tag) {
        setUpContent(groupIndex, tag, false);
    }

    protected void setUpContent() {
        setUpContent(groupIndex, null, false);
    }

    protected void setUpContent(boolean force) {
        setUpContent(groupIndex, null, force);
    }

    protected void setUpContent(String tag, boolean force) {
        setUpContent(groupIndex, tag, force);
    }

    /**
     * Does nothing until the fragment is added. Unless force is set, an existing pager is reused
     * and told which header item to select; otherwise the child is replaced with a new pager for
     * this section and group. Every overload passes the field, so both branches see the same
     * index.
     */
    private void setUpContent(int groupIndex, @Nullable String tag, boolean force) {
        if (isAdded()) {
            Fragment pager = getChildFragmentManager().findFragmentById(R.id.columns_content);
            if (!force && (pager instanceof CODESPagerFragment)) {
                ((CODESPagerFragment) pager).onClickHeaderItem(this.groupIndex);
            } else {
                getChildFragmentManager().beginTransaction()
                                         .replace(R.id.columns_content, CODESPagerFragment.newInstance(section, groupIndex), tag)
                                         .commit();
            }
            // Clearing the index makes a later setUpContent call without a new setUpPage fall back
            // to group 0.
            this.groupIndex = 0;
        }
    }
}
