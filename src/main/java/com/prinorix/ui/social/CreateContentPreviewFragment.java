/*
 * Previews a draft post as a feed item and submits it when the user taps the submit button. The
 * fragment reads an UploadPost from its arguments and, once the view exists, converts it into a
 * display Post and adds that single item to a general recycler adapter. createPost hands the draft
 * to the API client and blocks repeated taps through postInProgress. The result returns in
 * onPostSubmitCompleted, which logs analytics, routes to the feed, broadcasts the new post and
 * pops back, or shows a toast on failure. The navigation drawer stays locked while the screen is
 * resumed.
 */
package com.prinorix.ui.social;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.entity.gallery.MediaItem;
import com.prinorix.entity.profile.Meta;
import com.prinorix.entity.social.CODESCategory;
import com.prinorix.entity.social.Image;
import com.prinorix.entity.social.Post;
import com.prinorix.entity.upload.UploadPost;
import com.prinorix.event.ContentChangedEvent;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.network.ContentResponseContainer;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.ui.adapter.AbstractRecyclerItemsAdapter;
import com.prinorix.ui.adapter.AdapterParameters;
import com.prinorix.ui.adapter.GeneralRecyclerItemsAdapter;
import com.prinorix.ui.base.CODESBaseScreenFragment;
import com.prinorix.ui.base.CODESIRootActivity;
import com.prinorix.ui.base.pager.CreateContentFragment;
import com.prinorix.ui.utils.DefaultSpaceItemDecoration;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.StringUtils;
import com.prinorix.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class CreateContentPreviewFragment extends CODESBaseScreenFragment implements GeneralRecyclerItemsAdapter.OnEventListener {

    public static final String TAG = "CreateContentPreviewFragment";

    /**
     * Bundle key under which newInstance stores the serialized draft and onCreate reads it back.
     */
    private static final String KEY_POST = "key_post";

    /**
     * Theme app colour used for the submit button text; onCreate sets it to transparent when no
     * theme is present.
     */
    @ColorInt
    protected int appColor;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected AbstractRecyclerItemsAdapter adapter;
    /**
     * Set while a create request is outstanding, so createPost ignores further taps. The finally
     * block of onPostSubmitCompleted clears it on both success and failure, which lets the user
     * retry.
     */
    private boolean postInProgress = false;

    /**
     * The draft being previewed; it is both the source of the preview item and the body of the
     * create request. It stays null when the fragment has no arguments, and createPost then
     * returns early.
     */
    private UploadPost uploadPost;

    public static CreateContentPreviewFragment newInstance(@NonNull UploadPost post) {
        final CreateContentPreviewFragment fragment = new CreateContentPreviewFragment();
        final Bundle bundle = new Bundle();
        // Arguments are kept by the FragmentManager, so the draft survives recreation of the
        // fragment.
        bundle.putSerializable(KEY_POST, post);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appColor = theme.map(Theme::getAppColor).orElse(Color.TRANSPARENT);

        Bundle bundle = getArguments();
        if (null != bundle) {
            uploadPost = (UploadPost) bundle.getSerializable(KEY_POST);
            // A bundle without a post is logged and the fragment pops itself off the back stack.
            if (uploadPost == null) {
                Timber.e("Error at creating fragment: Post is Empty");
                popBackStackSafely();
            }
        }
        AnalyticsManager.logEvent(R.string.event_create_content_previewed);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Locked here and unlocked in onPause, so the drawer cannot be opened over the preview;
        // the two calls must stay paired.
        getRootActivity().ifPresent(CODESIRootActivity::lockDrawer);
    }

    @Override
    public void onPause() {
        super.onPause();
        getRootActivity().ifPresent(CODESIRootActivity::unlockDrawer);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preview_post, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title must be set before updateToolBar so the toolbar shows it.
        title = getString(R.string.preview_post_title);
        updateToolBar(view);
        theme.ifPresent(theme -> {
            if (getContext() != null) {
                String background = theme.getAppBackground(getContext());
                if (background != null) {
                    Utils.setBackground(getContext(), view, background);
                }
            }
        });

        initBackButton(view);
        initSubmitButton(view);
        // initRecyclerView creates the adapter, so it must run before the preview item is added.
        initRecyclerView(view);
        adapter.addItem(convertToPost(uploadPost));
    }

    private void initBackButton(@NonNull View view) {
        View backButton = view.findViewById(R.id.ivLeft);
        backButton.setVisibility(View.VISIBLE);

        CODESViewUtils.setOnClickListener(backButton, v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Builds a local Post that is never sent, only shown. It takes the draft's body, a date in
     * epoch seconds, the placeholder id "-1", the draft category both as id and as the single meta
     * category, and the current user. Packages depend on the post type: LINK gets its link, and
     * IMAGE or VIDEO get one Image per non-video attachment. A repost then replaces whatever
     * packages were set.
     */
    private Post convertToPost(UploadPost uploadPost) {
        String categoryId = null;
        CODESCategory category = uploadPost.getCategory();
        if (null != category) {
            categoryId = uploadPost.getCategory().getPrimaryId();
        }

        Post previewPost = new Post();
        previewPost.setBody(uploadPost.getBody());
        previewPost.setCategory(categoryId);
        // Milliseconds are truncated to whole seconds and stored as a string, so 5,999 ms becomes
        // "5".
        previewPost.setDate(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())));
        previewPost.setId("-1");
        Meta meta = new Meta();
        CODESCategory codesCategory = new CODESCategory();
        codesCategory.setId(categoryId);
        // The name is null when there is no category, matching the null categoryId above.
        codesCategory.setName(uploadPost.getCategory() != null ? uploadPost.getCategory().getName() : null);
        meta.setCategories(Collections.singletonList(codesCategory));
        previewPost.setMeta(meta);
        previewPost.setPermissions("");
        previewPost.setUserInfo(UserInfoLiveData.instance().getValue());
        // equalsIgnoreCase lets a lowercase type string such as "link" match the enum name.
        if (CreateContentFragment.PostType.LINK.name().equalsIgnoreCase(uploadPost.getPostType())) {
            previewPost.setPackages(Collections.singletonList(uploadPost.getLink()));
        }

        if ((CreateContentFragment.PostType.IMAGE.name().equalsIgnoreCase(uploadPost.getPostType()) || CreateContentFragment.PostType.VIDEO.name().equalsIgnoreCase(uploadPost.getPostType()))
                && uploadPost.getAttachments() != null) {
            List<CODESContentObject> packages = new ArrayList<>();
            for (MediaItem attach : uploadPost.getAttachments()) {
                // Video attachments cannot be previewed. Each one shows a toast and is skipped, so
                // a video-only post ends with no packages.
                if (attach.isVideo()) {
                    DialogUtils.showShortToast(getContext(), R.string.warning_video_preview_not_supported);
                    continue;
                }
                Image image = new Image();
                image.setThumbnailUrl(attach.getFileUri());
                image.setOriginalImageUrl(attach.getFileUri());

                int orientation = attach.getOrientation();

                // Rotated media swap width and height. For example, a 1920 by 1080 frame with
                // orientation 90 gets the format "1080x1920" instead of "1920x1080".
                if (orientation == 90 || orientation == 270) {
                    image.setThumbnailFormat(String.format("%1$sx%2$s", attach.getHeight(), attach.getWidth()));
                } else {
                    image.setThumbnailFormat(String.format("%1$sx%2$s", attach.getWidth(), attach.getHeight()));
                }

                packages.add(image);
            }
            // Packages are set only when at least one image was built; otherwise they stay unset.
            if (!packages.isEmpty()) {
                previewPost.setPackages(packages);
            }
        }

        // A repost overrides the packages chosen above. It uses the reposted post's first package,
        // or the reposted post itself when that post has none. The body is then rebuilt from the
        // draft body and the reposted author's username and body.
        Post postToRepost = uploadPost.getRepostItem();
        if (postToRepost != null) {
            if (!postToRepost.getPackages().isEmpty()) {
                previewPost.setPackages(Collections.singletonList(postToRepost.getPackages().get(0)));
            } else {
                previewPost.setPackages(Collections.singletonList(postToRepost));
            }
            String repostBody = StringUtils.createRePostBody(previewPost.getBody(), postToRepost.getUserInfo().getUsername(), postToRepost.getBody());
            previewPost.setBody(repostBody);
        }

        return previewPost;
    }

    private void initSubmitButton(@NonNull View view) {
        TextView submitButton = (TextView) view.findViewById(R.id.submitView);
        Utils.applyFont(submitButton, fontManager.getPrimaryFont());
        CODESViewUtils.setMarginsStartEnd(submitButton, edgeMarginPx);

        submitButton.setTextColor(appColor);
        submitButton.setText(R.string.button_post);
        // Taps go through createPost, which holds the double-submit guard.
        submitButton.setOnClickListener(v -> createPost());
    }

    /**
     * Returns with no effect when there is no draft or a request is pending. The progress
     * indicator shown here is hidden only in the finally block of the completion callback.
     */
    public void createPost() {
        if (uploadPost == null || postInProgress) {
            return;
        }

        postInProgress = true;
        showProgress();
        App.graph().apiClient().createPost(uploadPost, this::onPostSubmitCompleted);
    }

    /**
     * A failed request surfaces as a DataRequestException inside the try block and produces a
     * toast. The screen stays open so the user can submit again.
     */
    private void onPostSubmitCompleted(ContentResponseContainer<Post> callback) {
        try {
            List<Post> items = callback.getData().getObjects();

            Timber.d("Post created success");
            // A repost and a plain post log different events and award different gamification
            // points; only a plain post logs its type.
            if (uploadPost.getRepostItem() != null) {
                AnalyticsManager.logEvent(R.string.event_re_post_completed);
                AnalyticsManager.addPoints(getActivity(), ConfigurationManager.Gamification.REPOST);
            } else {
                AnalyticsManager.logEvent(R.string.event_post_completed, "type", uploadPost.getPostType());
                AnalyticsManager.addPoints(getActivity(), ConfigurationManager.Gamification.POST);
            }
            // Uri.Builder encodes the space, to the "my%20feed" nav key.
            RoutingManager.routeToNav("my feed");

            // Bumps the post counter held by UserInfoLiveData without a fetch.
            UserInfoLiveData.instance().incrementNumPosts();

            // Only the first returned post is broadcast, and an empty result sends no event.
            if (!items.isEmpty()) {
                EventBus.getDefault().post(new ContentChangedEvent(true, items.get(0)));
            }

            // The parent composer's draft is cleared only when the parent is a
            // CreateContentFragment.
            if (getParentFragment() instanceof CreateContentFragment) {
                ((CreateContentFragment) getParentFragment()).resetPost();
            }
            // Popped twice, which removes this preview and the back-stack entry beneath it.
            popBackStackSafely();
            popBackStackSafely();
        } catch (DataRequestException e) {
            e.printStackTrace();
            DialogUtils.showShortToast(getContext(), R.string.error_creating_post);
        } finally {
            // Runs on both paths, so progress, keyboard and the guard are always reset.
            hideProgress();
            hideKeyboard();
            postInProgress = false;
        }
    }

    private void initRecyclerView(@NonNull View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.itemsRecyclerView);
        layoutManager = initLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DefaultSpaceItemDecoration(1));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(40);
        recyclerView.setDrawingCacheEnabled(true);
        // Adapter events come back to this fragment. Its handlers below are empty, so the preview
        // item does not react to taps or checks.
        adapter = GeneralRecyclerItemsAdapter.newInstance(this, new AdapterParameters.Builder().wideScreenMode(false).isInAssets(false).build());
        recyclerView.setAdapter(adapter);
    }

    /**
     * A protected hook that returns a vertical, non-reversed list; subclasses can supply another
     * layout manager.
     */
    protected LinearLayoutManager initLayoutManager() {
        return new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
    }

    @Override
    public void showLoginAlert(String url, @StringRes int message) {
    }

    @Override
    public void onClickObject(View view, CODESContentObject object) {
    }

    @Override
    public void onCheckedChangedObject(CompoundButton buttonView, boolean isChecked, CODESObject item) {
    }
}
