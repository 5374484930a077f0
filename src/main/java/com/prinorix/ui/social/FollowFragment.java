/*
 * Shows one user's followers or following through the configured "followers_info" section.
 * onCreate reads the user and display type from arguments, titles the section by display type and
 * writes the user's primary id into each row's "id" parameter. onViewCreated applies the theme
 * background and toolbar title. It then places a CODESPagerFragment for the section in the columns
 * container, starting at index 1 for FOLLOWING and at index 0 otherwise. Without a configured
 * section, only the title is shown.
 */
package com.prinorix.ui.social;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prinorix.R;
import com.prinorix.entity.UserInfo;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Row;
import com.prinorix.manager.configuration.Section;
import com.prinorix.ui.base.CODESBaseSectionFragment;
import com.prinorix.ui.base.pager.CODESPagerFragment;
import com.prinorix.utils.StringUtils;
import com.prinorix.utils.Utils;

public class FollowFragment extends CODESBaseSectionFragment {

    private static final String KEY_DISPLAY_TYPE = "key_display_type";
    private static final String KEY_USER_INFO = "key_user_info";

    /**
     * Stays FOLLOWERS only when the fragment has no arguments.
     */
    private DisplayType displayType = DisplayType.FOLLOWERS;
    private UserInfo userInfo;

    public static FollowFragment newInstance(UserInfo userInfo, DisplayType type) {
        FollowFragment fragment = new FollowFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_DISPLAY_TYPE, type);
        bundle.putSerializable(KEY_USER_INFO, userInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        if (null != bundle) {
            displayType = (DisplayType) bundle.getSerializable(KEY_DISPLAY_TYPE);
            userInfo = (UserInfo) bundle.getSerializable(KEY_USER_INFO);
        }

        // When "followers_info" is not configured, section stays null and onViewCreated shows no
        // content.
        ConfigurationManager.getSection("followers_info").ifPresent(section -> {
            this.section = section;
            this.section.setTitle(getTitle());

            // point every row of the section at the displayed user
            if (this.userInfo != null && this.userInfo.getPrimaryId() != null) {
                if (this.section.getItems() != null) {
                    for (Row row : this.section.getItems()) {
                        if (row.getParameters() != null) {
                            row.getParameters().put("id", this.userInfo.getPrimaryId());
                        }
                    }
                }
            }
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
        theme.ifPresent(theme -> {
            if (getContext() != null) {
                String background = theme.getAppBackground(getContext());
                if (background != null) {
                    Utils.setBackground(getContext(), view, background);
                }
            }
        });
        // The section title was already set from getTitle in onCreate; getTitle is called directly
        // only when there is no section.
        title = section != null ? section.getTitle() : getTitle();
        onUpdateToolBar();
        if (section != null) {
            setUpContent(section);
        }
    }

    /**
     * Maps the display type to its string resource and capitalizes it. Any other value leaves the
     * empty string.
     */
    private String getTitle() {
        String title = "";
        switch (displayType) {
            case FOLLOWERS:
                title = getString(R.string.followers);
                break;
            case FOLLOWING:
                title = getString(R.string.following);
                break;
        }
        return StringUtils.capitalize(title);
    }

    private void setUpContent(Section section) {
        // replace swaps out any pager already in the container instead of stacking a second one.
        getChildFragmentManager().beginTransaction().replace(
                R.id.columns_content,
                CODESPagerFragment.newInstance(section,
                        (displayType == DisplayType.FOLLOWING ? 1 : 0)))
                .commit();
    }

    public enum DisplayType {
        FOLLOWERS,
        FOLLOWING
    }
}
