/*
 * Shows the content for one hashtag as a paged section. The fragment is created from either a
 * HashTag object or a bare id, and onCreate settles on a single hashTagId. If a section is already
 * set when the view is created, the pager is built at once. Otherwise the hashtag section is
 * fetched by id from the API, and the response supplies the toolbar title and the pager content. A
 * debug flag can instead fill in a fake hashtag and the first configured section.
 */
package com.prinorix.ui.social;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.social.HashTag;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.FakeContentHelper;
import com.prinorix.manager.configuration.Section;
import com.prinorix.network.ResponseContainer;
import com.prinorix.network.content.SectionContent;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.ui.base.pager.BasePagerSectionFragment;
import com.prinorix.utils.Utils;

public class HashTagFragment extends BasePagerSectionFragment {

    private static final String KEY_HASH_TAG = "key_hash_tag";
    /**
     * Key for the plain id argument, separate from KEY_HASH_TAG; onCreate checks the HashTag
     * object first.
     */
    private static final String KEY_HAS_TAG_ID = "HashTagId";

    private String hashTagId;
    private HashTag hashTag;

    /**
     * Use this factory when only the id is known. The section is then always requested from the
     * API unless the debug path supplies one.
     */
    public static HashTagFragment newInstance(String hashTagId) {
        HashTagFragment fragment = new HashTagFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_HAS_TAG_ID, hashTagId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Use this factory when the full HashTag is at hand; its id drives the request.
     */
    public static HashTagFragment newInstance(HashTag hashTag) {
        HashTagFragment fragment = new HashTagFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_HASH_TAG, hashTag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        if (null != bundle) {
            hashTag = (HashTag) bundle.getSerializable(KEY_HASH_TAG);
            // The id inside a HashTag object takes precedence over any id string argument.
            if (hashTag != null) {
                hashTagId = hashTag.getId();
            } else {
                hashTagId = bundle.getString(KEY_HAS_TAG_ID);
            }

            // Debug path: with Common.DEBUG_SOCIAL set and no HashTag object, a fake hashtag is
            // used. When sections are configured, the first one is also used, so onViewCreated
            // skips the network request.
            if (hashTag == null && Common.DEBUG_SOCIAL) {
                hashTag = FakeContentHelper.createHashTag(null);
                if (!ConfigurationManager.getSections().isEmpty()) {
                    section = ConfigurationManager.getSections().get(0);
                }
            }
        }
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
        onUpdateToolBar();
        // Without a preset section the data comes from the network, and setUpContent is then
        // called from onDataReceived.
        if (section == null) {
            sendRequest();
        } else {
            setUpContent();
        }
    }

    /**
     * The response may arrive after the view is gone. In that case neither the title nor the
     * toolbar is touched.
     */
    private void updateTitle(String newTitle) {
        if (getView() != null) {
            title = newTitle;
            onUpdateToolBar();
        }
    }

    private void sendRequest() {
        showProgress();
        // Requests the section of type "hashtag" for hashTagId. The result is handled in
        // onDataReceived.
        App.graph().apiClient().getSection(hashTagId, "hashtag", this::onDataReceived);
    }

    /**
     * A null section leaves the screen unchanged, and a section with no items sets only the title.
     * Errors are printed, not shown to the user. Progress is hidden on every path.
     */
    private void onDataReceived(ResponseContainer<SectionContent> callback) {
        try {
            Section section = callback.getData();
            if (null != section) {
                this.section = section;
                updateTitle(section.getTitle());
                if (!section.getItems().isEmpty()) {
                    setUpContent();
                }
            }
        } catch (DataRequestException e) {
            e.printStackTrace();
        } finally {
            hideProgress();
        }
    }
}
