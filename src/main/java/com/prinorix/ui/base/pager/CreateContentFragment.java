/*
 * Screen for writing a new post or reposting an existing one. onCreate works out colors, the
 * section, the default category and the allowed post types: the post service's create permissions
 * that also appear in the user's comma-separated permission string. onViewCreated then builds one
 * radio button per allowed type and wires the status text, link field, link preview and media
 * grid. Typing a URL followed by a space in the status fetches a link preview, and picking image
 * or video loads device media into a four-column grid. Every submission goes through preparePost,
 * which either sends the UploadPost directly (quick post) or hands it to a preview child fragment.
 * Category picks arrive over EventBus, and only while the fragment is resumed.
 */
package com.prinorix.ui.base.pager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.UserInfo;
import com.prinorix.entity.gallery.MediaItem;
import com.prinorix.entity.social.CODESCategory;
import com.prinorix.entity.social.Link;
import com.prinorix.entity.social.Post;
import com.prinorix.entity.upload.UploadPost;
import com.prinorix.event.CategorySelectedEvent;
import com.prinorix.event.ContentChangedEvent;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Nav;
import com.prinorix.manager.configuration.Section;
import com.prinorix.manager.configuration.Service;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.network.ContentResponseContainer;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.ui.CODESMainActivity;
import com.prinorix.ui.adapter.PostGalleryAdapter;
import com.prinorix.ui.base.CODESBaseSectionFragment;
import com.prinorix.ui.base.ToolBarListener;
import com.prinorix.ui.manager.ImageManager;
import com.prinorix.ui.social.CategoriesFragment;
import com.prinorix.ui.social.CreateContentPreviewFragment;
import com.prinorix.ui.view.custom.BackPressHandledEditText;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.DrawableUtils;
import com.prinorix.utils.MediaHelper;
import com.prinorix.utils.StringUtils;
import com.prinorix.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class CreateContentFragment extends CODESBaseSectionFragment implements ToolBarListener, RadioGroup.OnCheckedChangeListener, TextWatcher, View.OnClickListener {

    public static final String TAG = CreateContentFragment.class.getSimpleName();
    /**
     * Argument key under which newInstance(Post) stores the post to repost; onCreate reads it back
     * into originalPost.
     */
    private static final String KEY_POST = "post";
    /**
     * Separate request codes let onRequestPermissionsResult know whether to load images or videos
     * once storage access is granted.
     */
    private static final int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_IMAGE = 358;
    private static final int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_VIDEO = 359;
    /**
     * Max Length for TextView(Status update length)
     */
    private static final int MAX_POST_CHARACTERS = 500;
    /**
     * Taken from the theme and false when there is none; initPostButtons uses it to decide whether
     * the submit button posts at once or opens the preview screen.
     */
    protected boolean enableQuickPost;
    /**
     * White when Utils.isDark reports textColor as dark, otherwise black; used as the background
     * of the status bar, option bar, link bar and preview bar.
     */
    @ColorInt
    protected int barColor;
    /**
     * Theme app color, or 0 when no theme is set; tints the category label, the submit text and
     * unchecked option icons.
     */
    @ColorInt
    protected int appColor;
    /**
     * Counter color used by afterTextChanged once the text goes past MAX_POST_CHARACTERS.
     */
    @ColorInt
    protected int errorColor;
    private EditText statusEditText;
    private TextView categoryView;
    private TextView statusInfoLabelView;
    private TextView submitView;
    private ImageManager imageManager;
    private PostGalleryAdapter galleryAdapter;
    private RecyclerView galleryView;
    private ViewGroup statusBarContainer;
    private ViewGroup linkLayout;
    private ViewGroup previewLayout;
    private TextView previewBodyView;
    private ImageView previewImageView;
    private ImageView previewView;
    private ImageView previewDisclosureView;
    private CODESCategory statusCategory;
    private RadioGroup optionsRadioGroup;
    private BackPressHandledEditText linkEditText;
    private ImageView refreshLinkView;
    /**
     * Set by createPost and cleared only in the finally block of onPostSubmitCompleted, so a
     * second tap cannot send another request while one is pending.
     */
    private boolean postInProgress = false;
    /**
     * Computed in onCreate, before any views exist, and applied to previewLayout in onViewCreated.
     */
    private int previewLayoutHeight = 0;
    /**
     * Order follows the post service's permission list, and createRadioButton adds buttons in the
     * same order, so an index here is also a child index in optionsRadioGroup.
     */
    private List<Common.PostCreatePermissions> permittedOptions = new ArrayList<>();
    /**
     * Filled only by a successful link preview response; a LINK post cannot be built while this is
     * null, and resetPost clears it.
     */
    private Link linkObject = null;
    private PostType currentType = PostType.STATUS;
    private MediaHelper fileUtils;
    private Post originalPost; //used to repost existing posts


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment CreateContentFragment.
     */
    public static CreateContentFragment newInstance(Post post) {
        // With a null post no arguments are set, so onCreate leaves originalPost null and the
        // screen composes a fresh post.
        CreateContentFragment fragment = new CreateContentFragment();
        if (post != null) {
            Bundle args = new Bundle();
            args.putSerializable(KEY_POST, post);

            fragment.setArguments(args);
        }
        return fragment;
    }

    public static CreateContentFragment newInstance(Section section) {
        CreateContentFragment fragment = new CreateContentFragment();

        Bundle args = new Bundle();
        args.putSerializable("section", section);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // theme is optional, so each value falls back when it is absent.
        enableQuickPost = theme.map(Theme::isEnableQuickPost).orElse(false);
        barColor = Utils.isDark(textColor) ? Color.WHITE : Color.BLACK;

        appColor = theme.map(Theme::getAppColor).orElse(0);

        errorColor = fontManager.getErrorFont().getColor();

        // Must run before the views are built, because initClearButton reads section's left nav
        // entry.
        initSection();

        imageManager = App.graph().imageManager();
        fileUtils = new MediaHelper();

        Bundle args = getArguments();
        if (args != null) {
            originalPost = (Post) args.getSerializable(KEY_POST);
        }

        // Three edge margins plus four lines of the secondary font. For example, with edgeMarginPx
        // 16 and the font size converting to 28 px, the height is 48 + 112 = 160 px.
        previewLayoutHeight = edgeMarginPx * 3 + Utils.convertDpToPixels(fontManager.getSecondaryFont().getSize()) * 4;

        // When the "post" service is missing or disabled, permittedOptions stays empty, no option
        // buttons are created and no default category is applied.
        Service postService = ConfigurationManager.getServices().get("post");

        permittedOptions = new ArrayList<>();
        if (postService != null && postService.isEnabled()) {
            UserInfo userInfo = UserInfoLiveData.instance().getValue();
            if (userInfo != null && !TextUtils.isEmpty(userInfo.getUserPermission())) {
                // A configured option is kept only if its value is among these comma-split user
                // permissions; for "status,link", only the STATUS and LINK options survive, in the
                // service's order.
                String[] values = userInfo.getUserPermission().split(",");

                for (Common.PostCreatePermissions permissions : postService.getPostCreatePermissionsList()) {
                    if (StringUtils.contains(values, permissions.getValue())) {
                        permittedOptions.add(permissions);
                    }
                }
            }

            // The default category is applied first so that, for a repost, the original post's
            // first category can replace it.
            postService.getDefaultCategory().ifPresent(category -> statusCategory = category);

            if (originalPost != null) {
                originalPost.getMeta().ifPresent(meta -> {
                    List<CODESCategory> categories = meta.getCategories();
                    if (!categories.isEmpty()) {
                        statusCategory = categories.get(0);
                    }
                });
            }
        }

        Timber.d("PermittedOptions: %1$s", permittedOptions);
    }

    private void initSection() {
        // A fragment created without a section (the repost path) gets one titled re-post with no
        // left nav entry, which also keeps the clear button hidden.
        if (this.section == null) {
            this.section = new Section();
            this.section.setTitle(getString(R.string.re_post));

            Nav nav = new Nav();
            nav.setLeft(null);
            this.section.setNav(nav);
        }

        this.section.getNav().setRight(null);
    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout params on the layout's root are not applied; the
        // lint warning is suppressed for that reason.
        return inflater.inflate(R.layout.fragment_create_content, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        statusBarContainer = view.findViewById(R.id.statusBarContainer);
        statusEditText = view.findViewById(R.id.statusEditText);
        categoryView = view.findViewById(R.id.categoryView);
        statusInfoLabelView = view.findViewById(R.id.statusInfoLabelView);

        linkLayout = view.findViewById(R.id.linkContainerLayout);
        linkEditText = view.findViewById(R.id.linkEditText);
        refreshLinkView = view.findViewById(R.id.refreshLinkView);
        previewLayout = view.findViewById(R.id.previewLayout);
        previewBodyView = view.findViewById(R.id.previewBodyView);
        previewDisclosureView = view.findViewById(R.id.previewDisclosureView);
        previewImageView = view.findViewById(R.id.previewImageView);

        optionsRadioGroup = view.findViewById(R.id.optionRadioGroup);
        galleryView = view.findViewById(R.id.galleryView);

        initClearButton(view);
        // Must come before createRadioButton: checking the first option fires onCheckedChanged,
        // which calls checkSubmitButton and needs submitView and previewView to exist.
        initPostButtons(view);

        createRadioButton(permittedOptions);

        previewLayout.getLayoutParams().height = previewLayoutHeight;

        // Caps the preview thumbnail at a third of the screen width, so the body text keeps most
        // of the bar.
        previewImageView.setMaxWidth(Resources.getSystem().getDisplayMetrics().widthPixels / 3);

        Utils.applyFont(statusEditText, fontManager.getPrimaryFont(), textColor);
        Utils.applyFont(statusInfoLabelView, fontManager.getErrorFont(), textColor);
        Utils.applyFont(categoryView, fontManager.getPrimaryFont(), appColor);
        Utils.applyFont(linkEditText, fontManager.getSecondaryFont(), textColor);
        Utils.applyFont(previewBodyView, fontManager.getSecondaryFont(), textColor);

        CODESViewUtils.setMargins(statusEditText, edgeMarginPx);
        CODESViewUtils.setMargins(statusInfoLabelView, edgeMarginPx);
        CODESViewUtils.setMargins(categoryView, edgeMarginPx);
        CODESViewUtils.setMargins(previewBodyView, edgeMarginPx);
        CODESViewUtils.setMargins(previewImageView, edgeMarginPx);
        CODESViewUtils.setMargins(previewDisclosureView, edgeMarginPx);

        CODESViewUtils.setMarginsStartEnd(linkEditText, edgeMarginPx);
        CODESViewUtils.setMarginTop(linkLayout, edgeMarginPx);
        CODESViewUtils.setMarginTop(previewLayout, edgeMarginPx);

        CODESViewUtils.setBackgroundColor(statusEditText, Color.TRANSPARENT);
        CODESViewUtils.setBackgroundColor(linkEditText, Color.TRANSPARENT);

        CODESViewUtils.setBackgroundColor(linkLayout, barColor);
        CODESViewUtils.setBackgroundColor(statusBarContainer, barColor);
        CODESViewUtils.setBackgroundColor(previewLayout, barColor);

        // Dividers use the text color at 25% alpha, so they follow light and dark themes.
        int dividerColor = Utils.adjustAlpha(textColor, 0.25f);
        CODESViewUtils.setBackgroundColor(view, R.id.statusBarDivider, dividerColor);
        CODESViewUtils.setBackgroundColor(view, R.id.optionDivider, dividerColor);
        CODESViewUtils.setBackgroundColor(view, R.id.linkContainerTopDivider, dividerColor);
        CODESViewUtils.setBackgroundColor(view, R.id.linkContainerBottomDivider, dividerColor);
        CODESViewUtils.setBackgroundColor(view, R.id.previewTopDivider, dividerColor);
        CODESViewUtils.setBackgroundColor(view, R.id.previewBottomDivider, dividerColor);

        // Removed again in onDestroyView so the fragment stops receiving text events from a
        // destroyed view.
        statusEditText.addTextChangedListener(this);
        // The counter starts at the full budget of 500; afterTextChanged lowers it as the user
        // types.
        statusInfoLabelView.setText(getString(R.string.status_info_label, MAX_POST_CHARACTERS));

        // Square touch target: the primary font size in pixels plus one edge margin on each side.
        int refreshIconSize = Utils.convertDpToPixels(fontManager.getPrimaryFont().getSize()) + (edgeMarginPx * 2);
        refreshLinkView.getLayoutParams().width = refreshIconSize;
        refreshLinkView.getLayoutParams().height = refreshIconSize;
        refreshLinkView.setColorFilter(textColor);

        previewDisclosureView.setColorFilter(textColor);

        updateCategoryLabel();

        previewLayout.setOnClickListener(v -> onPreviewClick());
        refreshLinkView.setOnClickListener(v -> onRefreshLink());
        // The category picker opens only when hosted by CODESMainActivity; its choice comes back
        // as a CategorySelectedEvent handled in onCategoryUpdated.
        categoryView.setOnClickListener(v -> {
            Context context = getContext();
            if (context instanceof CODESMainActivity) {
                CategoriesFragment categoriesFragment = CategoriesFragment.newInstance();
                ((CODESMainActivity) context).openAsChildFragment(categoriesFragment, null);
            }
        });
        // Called here as well so the buttons get a state even when there are no option buttons and
        // onCheckedChanged never fires.
        checkSubmitButton();

        galleryAdapter = new PostGalleryAdapter();

        galleryView.setAdapter(galleryAdapter);
        galleryView.setLayoutManager(new GridLayoutManager(getContext(), 4));

        // A repost cannot change type, so the selector is hidden and the preview shows the
        // original post straight away.
        if (originalPost != null) {
            optionsRadioGroup.setVisibility(View.GONE);
            optionsRadioGroup.setEnabled(false);
            updatePreviewContainer();
        }

        // Leaving the link field with back, GO or DONE fetches the preview, so the user does not
        // have to tap the refresh icon.
        linkEditText.setOnBackPressedListener(this::onRefreshLink);

        linkEditText.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
                onRefreshLink();
                return true;
            }
            return false;
        });

        statusEditText.setHint(StringUtils.hintWithDifferentFont(fontManager.getSecondaryFont().getTypeFace(), getString(R.string.post_status_hint)));
    }

    /**
     * Setup the two options for posting
     * 1. Post as a preview
     * 2. Post quickly
     */
    private void initPostButtons(View view) {
        // With quick post, the text button posts directly and a preview icon, shown only when its
        // drawable exists, opens the preview. Otherwise the text button reads "next" and opens the
        // preview.
        submitView = view.findViewById(R.id.submitView);

        Utils.applyFont(submitView, fontManager.getPrimaryFont());

        CODESViewUtils.setMarginsStartEnd(submitView, edgeMarginPx);
        submitView.setTextColor(appColor);

        previewView = view.findViewById(R.id.previewView);

        if (enableQuickPost) {
            submitView.setText(R.string.button_post);
            submitView.setOnClickListener(v -> createPost());

            Drawable drawable = Utils.getDrawableByName(getContext(), "feature_preview");
            if(drawable != null){
                drawable.setColorFilter(fontManager.getPrimaryFont().getColor(), PorterDuff.Mode.SRC_ATOP);
                previewView.setImageDrawable(drawable);
                previewView.setVisibility(View.VISIBLE);
                previewView.setOnClickListener(this);

                previewView.setOnClickListener(v -> openPreview());
            }
        } else {
            submitView.setText(getString(R.string.button_next));
            submitView.setOnClickListener(v -> openPreview());
        }
    }

    private void initClearButton(@NonNull View view) {
        // The trash icon appears only when the section defines a left nav entry and the drawable
        // exists; its clicks go to onClick, which calls resetPost.
        if(section != null && section.getNav() != null && section.getNav().getLeft() != null) {
            Drawable drawable = Utils.getDrawableByName(getContext(), "feature_trash");
            if(drawable != null){
                drawable.setColorFilter(fontManager.getPrimaryFont().getColor(), PorterDuff.Mode.SRC_ATOP);
                ImageView clearView = view.findViewById(R.id.clearView);
                clearView.setImageDrawable(drawable);
                clearView.setVisibility(View.VISIBLE);
                clearView.setOnClickListener(this);
            }
        }
    }

    /**
     * Handle a click on the link preview
     */
    private void onPreviewClick() {
        // A fetched link takes priority over the reposted post as the routing target.
        if (linkObject != null) {
            RoutingManager.route(linkObject);
        } else if (originalPost != null) {
            RoutingManager.route(originalPost);
        }
    }

    /**
     * Handle a manual user request to refresh link preview
     */
    private void onRefreshLink() {
        // validateLink returns null for input it rejects, which hides the preview. A valid URL is
        // written back into the field, and the field and refresh icon stay disabled and dimmed
        // until onLinkPreviewGenerated re-enables them.
        String validatedUrl = Utils.validateLink(linkEditText.getText().toString());
        if (validatedUrl != null) {
            linkEditText.setText(validatedUrl);
            linkEditText.setEnabled(false);
            refreshLinkView.setEnabled(false);
            linkEditText.setAlpha(0.5f);
            App.graph().apiClient().generateLinkPreview(validatedUrl, this::onLinkPreviewGenerated);
        } else {
            previewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Handle the response of generating a link preview from API
     */
    private void onLinkPreviewGenerated(ContentResponseContainer<Link> response) {
        //using try-finally in case an error is thrown by the server
        try {
            // getData throws DataRequestException on a failed request. Only the first returned
            // link is used; an empty list leaves the previous linkObject and preview as they were.
            List<Link> objects = response.getData().getObjects();
            if (!objects.isEmpty()) {
                linkObject = objects.get(0);
                updatePreviewContainer();
            }
        } catch (DataRequestException ex) {
            previewLayout.setVisibility(View.GONE);

            ex.printStackTrace();

            DialogUtils.showShortToast(getContext(), R.string.error_generate_link);
        } finally {
            // In the finally block so the link input becomes usable again whether the request
            // succeeded or failed.
            refreshLinkView.setEnabled(true);
            linkEditText.setEnabled(true);
            linkEditText.setAlpha(1f);
        }
    }

    private void openPreview() {
        // A null result means preparePost has already shown the reason to the user.
        UploadPost uploadPost = preparePost();
        if (uploadPost != null) {
            openAsChild(CreateContentPreviewFragment.newInstance(uploadPost), "CreateContentPreviewFragment");
            hideKeyboard();
        }
    }

    public void createPost() {
        UploadPost uploadPost = preparePost();
        // preparePost runs before the in-progress check, so its validation toasts can still appear
        // while a request is pending.
        if (uploadPost != null && !postInProgress) {
            postInProgress = true;
            showProgress();
            App.graph().apiClient().createPost(uploadPost, this::onPostSubmitCompleted);
        }
    }

    @Nullable
    private UploadPost preparePost() {
        if (!UserInfoLiveData.isLoggedIn()) {
            DialogUtils.showShortToast(getContext(), R.string.login_to_create_post);
            return null;
        }

        String message = statusEditText.getText().toString();

        // A LINK post is never built without a fetched link. With a URL typed and no visible
        // preview, the user is warned and a fetch starts. With the preview already visible,
        // nothing is shown. With an empty field, an empty-URL warning is shown.
        if (currentType == PostType.LINK && linkObject == null) {
            if (linkEditText.length() > 0) {
                if (previewLayout.getVisibility() != View.VISIBLE) {
                    DialogUtils.showShortToast(getContext(), R.string.warning_creating_invalid_post_url);
                    onRefreshLink();
                }
            } else {
                DialogUtils.showShortToast(getContext(), R.string.warning_creating_empty_post_url);
            }
            return null;
        }

        // Records the thumbnail size as "WIDTHxHEIGHT", for example 640 and 480 become "640x480".
        // A Drawable reports -1 when it has no intrinsic size, so that case is skipped.
        if (currentType == PostType.LINK && previewImageView != null && previewImageView.getDrawable() != null) {
            int width = previewImageView.getDrawable().getIntrinsicWidth();
            int height = previewImageView.getDrawable().getIntrinsicHeight();
            if (width != -1 && height != -1) {
                //add image resolution to link for later use
                linkObject.setThumbnailFormat(String.format("%sx%s",
                        width,
                        height));
            }
        }

        // Stays null for status and link posts. For image or video, the selected media are
        // attached; with none selected, the post is accepted only if it has text, otherwise a
        // toast names the type, such as "Image".
        List<MediaItem> postImages = null;
        if (currentType == PostType.IMAGE || currentType == PostType.VIDEO) {
            if (galleryAdapter != null && !galleryAdapter.getSelectedItems().isEmpty()) {
                postImages = galleryAdapter.getSelectedItems();
            } else if (message.isEmpty()) {
                DialogUtils.showShortToast(getContext(), getString(R.string.error_creating_empty_post, StringUtils.capitalize(currentType.name())));
                return null;
            }
        }

        // The type is sent as the lower-case enum name, such as "video"; originalPost,
        // statusCategory and linkObject may each be null.
        return new UploadPost(message, currentType.name().toLowerCase(Locale.ROOT), originalPost, statusCategory, linkObject, postImages);
    }

    private void onPostSubmitCompleted(ContentResponseContainer<Post> response) {
        try {
            // Throws DataRequestException on failure, which skips straight to the error toast.
            List<Post> posts = response.getData().getObjects();

            Timber.d("Post created success");

            // Must run before resetPost, which nulls originalPost and would turn every repost into
            // a plain post event.
            if (originalPost != null) {
                AnalyticsManager.logEvent(R.string.event_re_post_completed);
                AnalyticsManager.addPoints(getActivity(), ConfigurationManager.Gamification.REPOST);
            } else {
                AnalyticsManager.logEvent(R.string.event_post_completed, "type", currentType.name());
                AnalyticsManager.addPoints(getActivity(), ConfigurationManager.Gamification.POST);
            }

            resetPost();

            // Uri.Builder encodes the space, to the "my%20feed" nav key.
            RoutingManager.routeToNav("my feed");

            UserInfoLiveData.instance().incrementNumPosts();

            // Only the first returned post is broadcast, so other screens can show it without
            // reloading.
            if (!posts.isEmpty()) {
                EventBus.getDefault().post(new ContentChangedEvent(true, posts.get(0)));
            }
        } catch (DataRequestException e) {
            e.printStackTrace();
            DialogUtils.showShortToast(getContext(), R.string.error_creating_post);
        } finally {
            hideProgress();

            hideKeyboard();

            // Cleared last, after the UI is restored, so createPost accepts the next submission.
            postInProgress = false;
        }
    }

    /**
     * Clears text, link, preview and repost state but keeps the chosen category. Checking the
     * first option fires onCheckedChanged only when it was not already checked, so currentType is
     * also set directly.
     */
    public void resetPost() {
        statusEditText.setText("");
        linkObject = null;
        originalPost = null;

        linkEditText.setText("");
        previewBodyView.setText("");
        previewImageView.setImageResource(android.R.color.transparent);
        previewLayout.setVisibility(View.GONE);

        currentType = PostType.STATUS;
        if (optionsRadioGroup.getChildCount() > 0) {
            ((RadioButton) optionsRadioGroup.getChildAt(0)).setChecked(true);
        }
    }

    /**
     * A reposted post takes priority over a fetched link; with neither, the preview is hidden. In
     * both cases the thumbnail view is hidden when there is no thumbnail URL.
     */
    private void updatePreviewContainer() {
        if (originalPost != null) {
            previewLayout.setVisibility(View.VISIBLE);
            previewBodyView.setText(StringUtils.makeSpannable(originalPost.getBody(), null, previewBodyView.getCurrentTextColor()));
            if (!TextUtils.isEmpty(originalPost.getThumbnailUrl())) {
                previewImageView.setVisibility(View.VISIBLE);
                imageManager.displayImage(originalPost.getThumbnailUrl(), previewImageView);
            } else {
                previewImageView.setVisibility(View.GONE);
            }
        } else if (linkObject == null) {
            previewLayout.setVisibility(View.GONE);
        } else {
            previewLayout.setVisibility(View.VISIBLE);

            previewBodyView.setText(StringUtils.createBodyForLinkPreview(linkObject));

            if (!TextUtils.isEmpty(linkObject.getThumbnailUrl())) {
                previewImageView.setVisibility(View.VISIBLE);
                imageManager.displayImage(linkObject.getThumbnailUrl(), previewImageView);
            } else {
                previewImageView.setVisibility(View.GONE);
            }
        }
    }

    private void updateCategoryLabel() {
        // With no category, the label keeps whatever text the layout gives it.
        if (statusCategory != null) {
            categoryView.setText(statusCategory.getName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered only between onResume and onPause, so CategorySelectedEvents posted while
        // this fragment is paused are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);

        super.onPause();
    }

    /**
     * Delivered on the main thread, so the label can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCategoryUpdated(CategorySelectedEvent event) {
        Timber.d("CategoryUpdated %1$s", event.getCategory().getName());

        statusCategory = event.getCategory();
        updateCategoryLabel();
    }

    @Override
    public void onDestroyView() {
        statusEditText.removeTextChangedListener(this);

        super.onDestroyView();
    }

    /**
     * One 50 dp square button per permitted option. Its icon is looked up by name, so LINK uses
     * "social_create_link", tinted textColor when checked and appColor when not. The button id
     * comes from options.getId(), which onCheckedChanged matches against the post_create ids.
     */
    private void createRadioButton(List<Common.PostCreatePermissions> permittedOptions) {
        //add new radio buttons as required
        int size = Utils.convertDpToPixels(50);

        optionsRadioGroup.setOrientation(RadioGroup.HORIZONTAL);
        // Bar height is the button size plus a margin above and below.
        optionsRadioGroup.getLayoutParams().height = size + edgeMarginPx * 2;
        optionsRadioGroup.setBackgroundColor(barColor);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(edgeMarginPx, edgeMarginPx, edgeMarginPx, edgeMarginPx);

        for (Common.PostCreatePermissions options : permittedOptions) {
            RadioButton radioButton = new RadioButton(getContext());
            radioButton.setLayoutParams(params);

            Drawable drawable = Utils.getDrawableByName(getContext(), "social_create_" + options.name().toLowerCase(Locale.ROOT));
            if (drawable != null) {
                Drawable checkColored = DrawableUtils.getDrawableWithColorFilter(drawable, textColor);
                Drawable uncheckColored = DrawableUtils.getDrawableWithColorFilter(drawable, appColor);
                Drawable radioButtonDrawable = DrawableUtils.makeCheckedSelector(uncheckColored, checkColored, 500);
                radioButton.setButtonDrawable(radioButtonDrawable);
            }

            radioButton.setId(options.getId());
            optionsRadioGroup.addView(radioButton);
        }

        // Attached before the first button is checked, so the default selection also goes through
        // onCheckedChanged and sets currentType, visibility and title.
        optionsRadioGroup.setOnCheckedChangeListener(this);

        //select the first option as default
        if (optionsRadioGroup.getChildCount() > 0) {
            ((RadioButton) optionsRadioGroup.getChildAt(0)).setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Everything type-specific is hidden first; each open method re-shows only what its type
        // needs.
        linkLayout.setVisibility(View.GONE);
        previewLayout.setVisibility(View.GONE);
        galleryView.setVisibility(View.GONE);

        // An unknown id leaves currentType unchanged, so the title and submit state follow the
        // previous type.
        switch (checkedId) {
            case R.id.post_create_status:
                openStatusOption();
                break;
            case R.id.post_create_link:
                openLinkOption();
                break;
            case R.id.post_create_image:
                openImageOption();
                break;
            case R.id.post_create_video:
                openVideoOption();
                break;
            default:
                break;
        }

        // A repost keeps the re-post title; otherwise the title is the capitalized type, such as
        // "Link".
        if(originalPost != null){
            title = getString(R.string.re_post);
        }
        else {
            title = StringUtils.capitalize(currentType.name());
        }

        onUpdateToolBar();

        checkSubmitButton();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Update the UI to handle various changes to the status text
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Text events can arrive before the views are bound or after the fragment is detached,
        // when getString would fail.
        if (statusInfoLabelView == null || !isAdded()) {
            return;
        }

        //check for appropriate characters left
        int remaining = MAX_POST_CHARACTERS - s.length();

        statusInfoLabelView.setTextColor(remaining < 0 ? errorColor : textColor);
        statusInfoLabelView.setText(getString(R.string.status_info_label, remaining));

        //check if it should be allowed to post
        checkSubmitButton();

        //if no link is entered, search for a link to create a link preview
        if (linkEditText.getText().length() == 0 && (currentType == PostType.STATUS || currentType == PostType.LINK)) {
            int selection = statusEditText.getSelectionStart();
            if (selection > 0) {
                if (s.toString().charAt(selection - 1) == ' ') { //user has finished typing a word, check if it's a link
                    tryFindLinks(s);
                }
            }
        }
    }

    /**
     * Enable submit buttons only if there is text to post and don't allow status updates over max length
     */
    private void checkSubmitButton() {
        int remaining = MAX_POST_CHARACTERS - statusEditText.length();
        // Enabled when the text is within the limit and is either non-empty or belongs to a
        // non-status type. An empty status (500 left) is disabled, an empty link post is enabled,
        // and 501 characters (-1 left) is disabled for every type.
        if (remaining >= 0 && (remaining < MAX_POST_CHARACTERS || currentType != PostType.STATUS)) {
            submitView.setEnabled(true);
            submitView.setAlpha(1f);

            previewView.setEnabled(true);
            previewView.setAlpha(1f);
        } else {
            submitView.setEnabled(false);
            submitView.setAlpha(0.5f);

            previewView.setEnabled(false);
            previewView.setAlpha(0.5f);
        }
    }

    /**
     * Search CharSequence for a URL. If found, automatically generates a preview and fill in with the link
     */
    private void tryFindLinks(Editable s) {
        // Only the first URL in the whole status text is used, even if several are present.
        Matcher m = Patterns.WEB_URL.matcher(s.toString());
        if (m.find()) {
            String extractedURL = m.group();
            Timber.d("URL extracted: %s", extractedURL);

            if (currentType == PostType.STATUS) {
                // Works because option buttons were added in permittedOptions order. Checking LINK
                // fires onCheckedChanged, which reveals the link bar before the URL is filled in
                // below.
                int indexLink = permittedOptions.indexOf(Common.PostCreatePermissions.LINK);
                if (indexLink >= 0 && optionsRadioGroup.getChildCount() > indexLink) {
                    ((RadioButton) optionsRadioGroup.getChildAt(indexLink)).setChecked(true);
                }
            }

            // Fills the link field and starts the preview fetch as if the user had typed the URL
            // there.
            linkEditText.setText(extractedURL);
            onRefreshLink();
        }
    }

    private void openStatusOption() {
        currentType = PostType.STATUS;
    }

    private void openLinkOption() {
        currentType = PostType.LINK;

        linkLayout.setVisibility(View.VISIBLE);

        // Reopens a preview from an earlier fetch in this session when its body text is still
        // present.
        if (previewBodyView.getText().length() > 0) {
            previewLayout.setVisibility(View.VISIBLE);
        }
    }

    public void openImageOption() {
        currentType = PostType.IMAGE;

        // Without storage access, permission is requested and loading continues in
        // onRequestPermissionsResult. The grid is shown either way and stays empty until media
        // arrive.
        if (getContext() != null && ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_IMAGE);
        } else {
            fillImageGallery();
        }

        galleryView.setVisibility(View.VISIBLE);
    }

    private void fillImageGallery() {
        if (galleryAdapter != null && fileUtils != null) {
            // MediaHelper reports its results through updateGalleryAdapter.
            fileUtils.getAllImages(getContext(), this::updateGalleryAdapter);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_IMAGE:
                // grantResults can be empty when the permission request is interrupted, so that
                // case counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fillImageGallery();
                } else {
                    DialogUtils.showPermissionDeniedMessage(getView(), R.string.snack_bar_permission_external_storage);
                }
                break;
            case PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_VIDEO:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fillVideoGallery();
                } else {
                    DialogUtils.showPermissionDeniedMessage(getView(), R.string.snack_bar_permission_external_storage);
                }
                break;
            default:
                break;
        }
    }

    public void openVideoOption() {
        currentType = PostType.VIDEO;

        if (getContext() != null && ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_VIDEO);
        } else {
            fillVideoGallery();
        }

        galleryView.setVisibility(View.VISIBLE);
    }

    private void fillVideoGallery() {
        if (galleryAdapter != null && fileUtils != null) {
            fileUtils.getAllVideo(getContext(), this::updateGalleryAdapter);
        }
    }

    public void updateGalleryAdapter(List<MediaItem> mediaItems) {
        galleryAdapter.updateItems(mediaItems);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the clear button uses this listener; all other views have lambda listeners.
        if (id == R.id.clearView) {
            resetPost();
        }
    }

    /**
     * Each name is sent lower-cased as the post type and shown capitalized as the screen title.
     */
    public enum PostType {STATUS, LINK, IMAGE, VIDEO}
}
