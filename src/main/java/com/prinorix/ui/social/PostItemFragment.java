/*
 * Shows the content of one post as a pager section. The arguments carry either a serialized Post
 * or only its id, and onCreate works out postId from whichever is present. onViewCreated applies
 * the theme background and the toolbar. It then either builds content at once, when a section is
 * already set, or asks the API client for the "post" section of postId. onDataReceived stores the
 * returned section, updates the title and builds content when the section has items. Progress is
 * shown before the request and hidden in the callback's finally block.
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
import com.prinorix.entity.social.Post;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.FakeContentHelper;
import com.prinorix.manager.configuration.Section;
import com.prinorix.network.ResponseContainer;
import com.prinorix.network.content.SectionContent;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.ui.base.pager.BasePagerSectionFragment;
import com.prinorix.utils.Utils;

import java.util.List;

public class PostItemFragment extends BasePagerSectionFragment {

    private static final String KEY_POST_ID = "postId";
    private static final String KEY_POST = "key_post";
    private String postId;
    private Post post;

    public static PostItemFragment newInstance(String postId) {
        PostItemFragment fragment = new PostItemFragment();
        Bundle args = new Bundle();
        args.putString(KEY_POST_ID, postId);
        fragment.setArguments(args);
        return fragment;
    }

    public static PostItemFragment newInstance(Post post) {
        PostItemFragment fragment = new PostItemFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_POST, post);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A serialized Post takes precedence over the id: when both keys are present, postId
            // is read from the post and the plain id string is ignored.
            post = (Post) bundle.getSerializable(KEY_POST);
            if (post != null) {
                postId = post.getId();
            } else {
                postId = bundle.getString(KEY_POST_ID);
            }
            // This debug fallback applies only when no Post was passed. Taking the first
            // configured section is what makes onViewCreated skip the network request. If the
            // configuration has no sections, section is left unchanged and the request path runs.
            if (post == null && Common.DEBUG_SOCIAL) {
                post = FakeContentHelper.createPostItem(null);

                List<Section> sections = ConfigurationManager.getSections();
                if (!sections.isEmpty()) {
                    section = sections.get(0);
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
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        theme.ifPresent(theme -> {
            if (getContext() != null) {
                String background = theme.getAppBackground(getContext());
                if (background!=null){
                    Utils.setBackground(getContext(),view,background);
                }
            }
        });

        onUpdateToolBar();

        // Without a section, content can only be built after the asynchronous request returns.
        if (section == null) {
            sendRequest();
        } else {
            setUpContent();
        }
    }

    private void updateTitle(String title) {
        // The response can arrive after the view is gone. In that case even the title field is
        // left unchanged, so a later toolbar refresh will not show it.
        if (getView() == null) {
            return;
        }

        this.title = title;
        onUpdateToolBar();
    }

    private void sendRequest() {
        showProgress();

        // The literal "post" selects the kind of section fetched for this id. The result comes
        // back through onDataReceived.
        App.graph().apiClient().getSection(postId, "post", this::onDataReceived);
    }

    private void onDataReceived(ResponseContainer<SectionContent> container) {
        try {
            Section sect = container.getData();
            if (sect != null) {
                section = sect;
                updateTitle(section.getTitle());

                // A section with no items still updates the title but builds no content.
                if (!sect.getItems().isEmpty()) {
                    setUpContent();
                }
            }
        } catch (DataRequestException e) {
            // A failed response is only logged, and the screen keeps whatever it showed before.
            e.printStackTrace();
        } finally {
            // Running in finally means the progress indicator started by sendRequest is hidden on
            // success, on an empty result and on failure.
            hideProgress();
        }
    }
}
