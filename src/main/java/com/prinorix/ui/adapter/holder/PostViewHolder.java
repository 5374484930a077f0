/*
 * Binds a social post to a reused feed row. The constructor inflates the layout and applies theme
 * spacing and fonts. It also builds one reaction checkbox and one coloured bar segment for each
 * configured reaction. For each post it is given, update fills the author, the date with its
 * category, the body, the bookmark, the reaction counts, the package details and the comment/share
 * counts. Reaction checkboxes, bar segments and the post's reaction list are matched by position,
 * so their order must agree. Taps check login and post permissions, then change the local post,
 * call the API client and log analytics; the class also receives the share dialog's choices.
 */
package com.prinorix.ui.adapter.holder;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v4.util.Pair;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.entity.UserInfo;
import com.prinorix.entity.social.CODESCategory;
import com.prinorix.entity.social.Comment;
import com.prinorix.entity.social.Post;
import com.prinorix.entity.social.Reaction;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.ConfigReaction;
import com.prinorix.manager.configuration.Row;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.manager.routing.custom.CommentsObject;
import com.prinorix.manager.routing.custom.RePostObject;
import com.prinorix.network.ContentResponseContainer;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.ui.utils.GalleryActivity;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.DrawableUtils;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.IntentUtils;
import com.prinorix.utils.SharedPreffUtils;
import com.prinorix.utils.StringUtils;
import com.prinorix.utils.TimeUtils;
import com.prinorix.utils.Utils;

import java.util.List;
import java.util.Locale;

import java8.util.Optional;
import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import timber.log.Timber;

public class PostViewHolder extends BaseSocialItemViewHolder implements DialogUtils.OnClickShareListener {

    /**
     * Read once when the class loads, from the system display metrics rather than the row's
     * context, and passed to the post to work out the image height.
     */
    private static final int SCREEN_HEIGHT = Resources.getSystem().getDisplayMetrics().widthPixels;

    /**
     * Resolved per holder from the optional theme; with no theme the reaction bar stays enabled
     * and spacing falls back to the base class edge margin.
     */
    private final boolean postReactionsBarEnabled = theme.map(Theme::isPostReactionsBarEnabled).orElse(true);
    private final int postSpacingPx = theme.map(Theme::getPostSpacingPx).orElse(edgeMarginPx);
    
    /**
     * Background of the package details strip; with no theme it is 0, which as a colour int is
     * fully transparent.
     */
    @ColorInt
    private final int feedCellPackageDetailsColor = theme.map(Theme::getFeedCellPackageDetailsColor).orElse(0);

    /**
     * Only matters for rows that use widescreen; see updateImage for how it combines with the
     * details screen flag.
     */
    private final boolean forceWideScreenAssetsThumbnails = theme.map(Theme::isForceWideScreenAssetsThumbnails).orElse(false);

    private ImageView userImageView;
    private TextView userNameView;
    private TextView dateView;
    private TextView bodyView;

    private FrameLayout reactionBarContainer;
    private ViewGroup reactionButtonsContainer;

    private View commentView;
    private View shareView;
    private AppCompatCheckBox bookmarkView;

    private TextView reactionCountView;
    private TextView commentShareCountView;

    private TextView countIndicator;

    private ViewGroup packageDetailsView;
    private ImageView packageDetailsIcon;
    private TextView packageDetailsText;

    /**
     * Receives the signed-in user's profile while this row shows that user's post; null values are
     * ignored, so the last drawn avatar and name stay.
     */
    private final Observer<UserInfo> userInfoObserver = userInfo -> {
        if (userInfo != null) {
            updateUserInfoUI(userInfo);
        }
    };

    /**
     * Margins, fonts and reaction views are set up once here because the same views are reused for
     * every post bound later; update only changes content, listeners and visibility.
     */
    public PostViewHolder(ViewGroup parent, boolean showDetails) {
        super(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post, parent, false),
                showDetails,
                HolderType.POST
        );

        FontManager fontManager = App.graph().fontManager();

        // The bottom margin of the whole row is the gap between consecutive posts.
        CODESViewUtils.setMargins(itemView, 0, 0, 0, postSpacingPx);

        userImageView = itemView.findViewById(R.id.userImage);
        userNameView = itemView.findViewById(R.id.userName);
        dateView = itemView.findViewById(R.id.date);
        bodyView = itemView.findViewById(R.id.body);
        reactionBarContainer = itemView.findViewById(R.id.reactionBarContainer);
        reactionButtonsContainer = itemView.findViewById(R.id.reactionButtonsContainer);
        commentView = itemView.findViewById(R.id.commentView);
        shareView = itemView.findViewById(R.id.shareView);
        bookmarkView = itemView.findViewById(R.id.bookmarkView);
        reactionCountView = itemView.findViewById(R.id.reactionsCountView);
        commentShareCountView = itemView.findViewById(R.id.commentShareCountView);
        countIndicator = itemView.findViewById(R.id.countIndicator);
        packageDetailsView = itemView.findViewById(R.id.packageDetailsView);
        packageDetailsIcon = itemView.findViewById(R.id.packageDetailsIcon);
        packageDetailsText = itemView.findViewById(R.id.packageDetailsText);
        // The strip colour is fixed per holder, so it is applied here instead of on each bind.
        packageDetailsView.setBackgroundColor(feedCellPackageDetailsColor);

        CODESViewUtils.setMargins(userNameView, edgeMarginPx, edgeMarginPx, edgeMarginPx, 0);
        CODESViewUtils.setMargins(dateView, edgeMarginPx, 0, edgeMarginPx, 0);
        CODESViewUtils.setMargins(bodyView, edgeMarginPx, 0, edgeMarginPx, edgeMarginPx);
        CODESViewUtils.setMargins(reactionCountView, edgeMarginPx, edgeMarginPx, edgeMarginPx, 0);
        CODESViewUtils.setMargins(commentShareCountView, edgeMarginPx, edgeMarginPx, edgeMarginPx, 0);
        CODESViewUtils.setMargins(countIndicator, edgeMarginPx);
        CODESViewUtils.setMargins(packageDetailsText, edgeMarginPx);
        CODESViewUtils.setMargins(packageDetailsIcon, edgeMarginPx);

        // The action icons get only top and end margins, so they sit side by side with one edge
        // margin between them.
        CODESViewUtils.setMargins(commentView, 0, edgeMarginPx, edgeMarginPx, 0);
        CODESViewUtils.setMargins(shareView, 0, edgeMarginPx, edgeMarginPx, 0);
        CODESViewUtils.setMargins(bookmarkView, 0, edgeMarginPx, edgeMarginPx, 0);

        // Bottom padding keeps the count and action row off the row's bottom edge.
        itemView.setPadding(0, 0, 0, edgeMarginPx);

        Utils.applyFontWithSize(userNameView, fontManager.getPrimaryFont(), fontManager.getSecondaryFont().getSize());
        Utils.applyFont(dateView, fontManager.getErrorFont(), fontManager.getPrimaryFont().getColor());
        Utils.applyFont(bodyView, fontManager.getSecondaryFont());
        Utils.applyFont(packageDetailsText, fontManager.getSecondaryFont());
        // Package details use the secondary font at 80% of its size; a size of 15 becomes 12.
        // setTextSize without a unit reads the value as scaled pixels.
        packageDetailsText.setTextSize(fontManager.getSecondaryFont().getSize() * 0.8f);
        Utils.applyFont(reactionCountView, fontManager.getErrorFont(), fontManager.getPrimaryFont().getColor());
        Utils.applyFont(commentShareCountView, fontManager.getErrorFont(), fontManager.getPrimaryFont().getColor());
        Utils.applyFontWithSize(countIndicator, fontManager.getPrimaryFont(), fontManager.getErrorFont().getSize());

        // White is set after applyFontWithSize so it wins over any colour that call applied.
        countIndicator.setTextColor(Color.WHITE);

        // Reaction views are created only once per holder, so binding a new post never adds
        // duplicate buttons or segments.
        initReactionButtons();
    }

    /**
     * Walks the social configuration's reactions in order and adds one checkbox to the button row
     * and one full-size coloured view to the bar container for each. Index i in both containers
     * stands for the same reaction. When the configuration has no social section nothing is added,
     * and the reaction loops in update and updateReactionsUI find no children.
     */
    private void initReactionButtons() {
        App.graph().configurationManager().getConfig()
                .getConfiguration().getSocial()
                .ifPresent((social) -> {
                    for (ConfigReaction reaction : social.getReactions()) {
                        @ColorInt final int color = Utils.parseColor(reaction.getColor());

                        // Icons are looked up by resource name. The selected icon is tinted with
                        // the reaction colour through SRC_ATOP, so the drawable's alpha still
                        // gives its shape.
                        Drawable iconDrawable = Utils.getDrawableByName(itemView.getContext(), reaction.getIcon());
                        Drawable iconAccentDrawable = Utils.getDrawableByName(itemView.getContext(), reaction.getIconSelected());
                        if (iconAccentDrawable != null) iconAccentDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

                        AppCompatCheckBox buttonView = new AppCompatCheckBox(itemView.getContext());
                        // The checkbox's own checked state chooses between the tinted and the
                        // plain icon, so no drawing code runs when the state changes.
                        buttonView.setButtonDrawable(DrawableUtils.makeCheckedSelector(iconAccentDrawable, iconDrawable, 400));

                        LinearLayout.LayoutParams layparams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layparams.setMargins(edgeMarginPx,edgeMarginPx,0,0);
                        buttonView.setLayoutParams(layparams);

                        reactionButtonsContainer.addView(buttonView);

                        // Each indicator fills the whole bar. updateReactionsUI slides it sideways
                        // with translationX; because a FrameLayout draws later children on top,
                        // each segment hides the tail of the one before it.
                        View indicatorView = new View(itemView.getContext());
                        indicatorView.setLayoutParams(
                                new FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.MATCH_PARENT,
                                        FrameLayout.LayoutParams.MATCH_PARENT
                                )
                        );
                        indicatorView.setBackgroundColor(color);
                        reactionBarContainer.addView(indicatorView);
                    }
                });
    }

    /**
     * Rebinds every part of the row for a new item. Anything that is not a Post gets only the base
     * class binding. Listeners are assigned again on each call so they capture the current post,
     * not one that used this holder before.
     */
    @Override
    public void update(int position, CODESContentObject object, Row rowData) {
        super.update(position, object, rowData);

        if (!(object instanceof Post)) {
            return;
        }
        // Extract object data
        final Post post = (Post) object;

        // Reapplied on each bind so a disabled state left by an earlier post does not carry over.
        enableItem(post.isEnabled());

        setImageHeight(post.getImageHeight(SCREEN_HEIGHT));

        updateUserInfo(post);

        // date
        long dateInMillis = post.getDateInMillis();

        // A date of zero or less counts as missing and skips the whole date line, the category
        // included.
        if (dateInMillis > 0) {
            String text = TimeUtils.formatAsTimeAgo(dateInMillis);

            // Adding category
            final StringBuilder builder = new StringBuilder().append(text);

            // Only the first category is appended, and only when both its id and its name are
            // non-empty.
            post.getMeta().ifPresent(meta -> {
                List<CODESCategory> categories = meta.getCategories();

                if (!categories.isEmpty()) {
                    final CODESCategory category = categories.get(0);
                    final String catId = category.getId();
                    final String catName = category.getName();

                    if (!TextUtils.isEmpty(catId) && !TextUtils.isEmpty(catName)) {
                        builder.append(StringUtils.createCategory(catName, catId));
                    }
                }
            });

            dateView.setText(StringUtils.makeSpannable(builder.toString(), this, postStatusAttributeColor));
            // LinkMovementMethod lets spans in the text receive taps; without it the category and
            // other spans would not respond.
            dateView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // body
        if (!TextUtils.isEmpty(post.getBody())) {
            bodyView.setVisibility(View.VISIBLE);
            bodyView.setText(StringUtils.makeSpannable(post.getBody(), this, postStatusAttributeColor));
            bodyView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // GONE rather than INVISIBLE, so a post with no body leaves no blank space.
            bodyView.setVisibility(View.GONE);
        }

        updateBookmarkView(post);

        // Avatar and user name open the same profile route.
        userImageView.setOnClickListener(v -> onUserClick(post.getUserInfo()));
        userNameView.setOnClickListener(v -> onUserClick(post.getUserInfo()));

        socialMoreView.setOnClickListener(v -> onMoreClick(post));
        commentView.setOnClickListener(v -> onCommentClicked(post));
        shareView.setOnClickListener(v -> onShareClicked(post));

        image.setOnClickListener(v -> onDetailsClicked(post));
        packageDetailsView.setOnClickListener(v -> onDetailsClicked(post));

        // Button i is paired with post reaction i purely by position.
        List<Reaction> reactions = post.getSocial().getReactions();

        // setOnClickListener is used instead of a checked-change listener, so the setChecked call
        // during binding is not taken as a user reaction. By the time onClick runs, the CheckBox
        // has already toggled itself.
        for (int i = 0; i < reactionButtonsContainer.getChildCount(); ++i) {
            View childView = reactionButtonsContainer.getChildAt(i);

            if (childView instanceof CheckBox) {
                if (reactions.size() > i) {
                    ((CheckBox) childView).setChecked(reactions.get(i).isReactionEnabled());
                }

                final int index = i;
                childView.setOnClickListener(view -> onClickReaction(post, index, (CompoundButton) view));
            }
        }

        // Only the row at adapter position 0 animates its bar; other rows jump straight to their
        // offsets.
        updateReactionsUI(post, position == 0);

        // The number of attached packages drives both the "+ n" badge and the details strip.
        final int pkgsCount = post.getPackages().size();

        updateCountIndicator(pkgsCount);
        updateDetails(post, pkgsCount);

        updateCommentShare(post);

        // The share pair and the report/delete/edit group are checked against the more button as
        // two separate groups.
        List<Common.PostPermissions> permissions = post.getPermissionsList();

        checkPermissions(socialMoreView, permissions, Common.PostPermissions.SHARE, Common.PostPermissions.SHARE_ORIGINAL);
        checkPermissions(socialMoreView, permissions, Common.PostPermissions.REPORT, Common.PostPermissions.DELETE, Common.PostPermissions.EDIT);
    }

    /**
     * The observer is removed first on every bind because the holder is reused. Otherwise a row
     * rebound to another author would keep receiving the signed-in user's profile. For that user,
     * avatar and name come from the live data tied to the activity's lifecycle, so profile edits
     * show without a rebind. For other authors they are drawn straight from the post.
     */
    private void updateUserInfo(Post post) {
        UserInfoLiveData.instance().removeObserver(userInfoObserver);
        if (post.getUserInfo() != null) {
            if (UserInfoLiveData.isCurrentUser(post.getUserInfo())) {
                Context context = itemView.getContext();

                if (context instanceof LifecycleOwner) {
                    UserInfoLiveData.instance().observe((LifecycleOwner) context, userInfoObserver);
                }
            } else {
                updateUserInfoUI(post.getUserInfo());
            }
        }
    }

    /**
     * The avatar falls back to the profile placeholder; a null username leaves the name view's
     * earlier text unchanged.
     */
    private void updateUserInfoUI(UserInfo userInfo) {
        imageManager.displayImageWithPlaceholder(userInfo.getAvatar(), userImageView, R.drawable.profile_placeholder);
        if (userInfo.getUsername() != null) {
            userNameView.setText(userInfo.getUsername());
        }
    }

    /**
     * The listener is detached before setChecked, so restoring the stored favourite state while
     * binding does not run onBookmarkClicked and add or delete a favourite.
     */
    private void updateBookmarkView(Post post) {
        if (bookmarkInteractionEnabled(post)) {
            bookmarkView.setOnCheckedChangeListener(null);
            bookmarkView.setVisibility(View.VISIBLE);
            bookmarkView.setChecked(post.isFavorite());
            bookmarkView.setOnCheckedChangeListener((buttonView, isChecked) ->
                    onBookmarkClicked(buttonView, isChecked, post)
            );
        } else {
            bookmarkView.setVisibility(View.GONE);
        }
    }

    /**
     * Counts arrive as strings. They are parsed with a default of 0 only to choose the plural
     * form, while the raw string is what gets formatted; numComments "3" picks the form for 3 and
     * prints 3. The " | " separator appears only when both parts are enabled, and the whole line
     * is hidden when neither is.
     */
    private void updateCommentShare(Post post) {
        boolean commentsEnabled = commentInteractionEnabled(post);
        boolean shareEnabled = shareInteractionEnabled(post);

        StringBuilder builder = new StringBuilder();

        if (commentsEnabled) {
            builder.append(itemView.getContext().getResources()
                    .getQuantityString(R.plurals.post_comment_count,
                            Utils.parseIntValue(post.getSocial().getNumComments(), 0),
                            post.getSocial().getNumComments())
            );
        }
        if (commentsEnabled && shareEnabled) {
            builder.append(" | ");
        }
        if (shareEnabled) {
            builder.append(itemView.getContext().getResources()
                    .getQuantityString(R.plurals.post_shares_count,
                            Utils.parseIntValue(post.getSocial().getNumShares(), 0),
                            post.getSocial().getNumShares())
            );
        }

        commentShareCountView.setText(builder.toString());
        commentShareCountView.setVisibility(commentsEnabled || shareEnabled ? View.VISIBLE : View.GONE);
        commentView.setVisibility(commentsEnabled ? View.VISIBLE : View.GONE);
        shareView.setVisibility(shareEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs after the checkbox has already toggled. For a signed-out user the toggle is flipped
     * back, so the button shows its earlier state before the login toast.
     */
    private void onClickReaction(Post post, int index, CompoundButton buttonView) {
        if (!UserInfoLiveData.isLoggedIn()) {
            buttonView.setChecked(!buttonView.isChecked());
            DialogUtils.showShortToast(itemView.getContext(), R.string.login_to_react);
            return;
        }

        if (!post.getPermissionsList().contains(Common.PostPermissions.ACTION)) {
            DialogUtils.showShortToast(itemView.getContext(), R.string.error_permission_reaction);
            return;
        }

        onReactionButtonClicked(post, index);
    }

    /**
     * The badge counts packages beyond the first: 3 packages show "+ 2", and 0 or 1 package hides
     * it.
     */
    private void updateCountIndicator(int count) {
        if (count > 1) {
            countIndicator.setVisibility(View.VISIBLE);
            countIndicator.setText(String.format(Locale.getDefault(), "+ %1$d", count - 1));
        } else {
            countIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * The strip shows only when the post has at least one package and the details text built from
     * the post is non-empty. The icon comes from the first package's type and is hidden when that
     * type maps to 0.
     */
    private void updateDetails(Post post, int count) {
        if (count > 0) {
            CODESContentObject details = (CODESContentObject) post.getPackages().get(0);

            packageDetailsText.setText(Utils.makeSpannableDetailsText(post));
            if (packageDetailsText.getText().length() > 0) {
                @DrawableRes
                int resId = getTypeIcon(details.getType());

                if (resId != 0) {
                    packageDetailsIcon.setImageResource(resId);
                    packageDetailsIcon.setVisibility(View.VISIBLE);
                } else {
                    packageDetailsIcon.setVisibility(View.GONE);
                }

                packageDetailsView.setVisibility(View.VISIBLE);
            } else {
                packageDetailsView.setVisibility(View.GONE);
            }
        } else {
            packageDetailsView.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a package type to its small icon. Types not listed return 0, which updateDetails uses
     * to hide the icon. A null type would make the switch throw NullPointerException.
     */
    @DrawableRes
    private int getTypeIcon(CODESObject.ObjectType type) {
        switch (type) {
            case NEWS:
                return R.drawable.news_type_news;
            case BOOK:
                return R.drawable.news_type_book;
            case RADIO_STATION:
                return R.drawable.news_type_station;
            case SHOW:
                return R.drawable.news_type_show;
            case VIDEO:
                return R.drawable.news_type_episode;
            case LINK:
                return R.drawable.news_type_link;
            case IMAGE:
                return R.drawable.news_type_image;
            case PLAYLIST:
            case COLLECTION:
                return R.drawable.news_type_collection;
            default:
                return 0;
        }
    }

    /**
     * Copies the first package's thumbnail URLs onto the post itself, so the post shows its first
     * package's picture and later reads of the post see those URLs. The URL choice starts from the
     * normal thumbnail, then each later rule can override it. The debug flags pick widescreen, as
     * do the theme forcing it on widescreen rows and the details screen. On the details screen
     * with both URLs set, the widescreen one is used.
     */
    @Override
    protected void updateImage(CODESContentObject object, boolean detailsScreen) {
        if (!object.getPackages().isEmpty()) {
            CODESContentObject firstPackage = (CODESContentObject) object.getPackages().get(0);

            object.setThumbnailUrl(firstPackage.getThumbnailUrl());
            object.setWidescreenThumbnailUrl(firstPackage.getWidescreenThumbnailUrl());
        }

        String imageUrl = object.getThumbnailUrl();

        if ((Common.DEBUG_COLUMN > 1 || Common.DEBUG_POST) && !TextUtils.isEmpty(object.getWidescreenThumbnailUrl())) {
            imageUrl = object.getWidescreenThumbnailUrl();
        }

        if (((useWidescreen && forceWideScreenAssetsThumbnails) || detailsScreen) && object.getWidescreenThumbnailUrl() != null) {
            imageUrl = object.getWidescreenThumbnailUrl();
        }

        // A missing URL hides the image view instead of leaving the previous post's picture
        // showing.
        if (image != null && !TextUtils.isEmpty(imageUrl)) {
            image.setVisibility(View.VISIBLE);
            image.setAdjustViewBounds(true);
            imageManager.displayImage(imageUrl, image);
        } else if (image != null) {
            image.setVisibility(View.GONE);
        }
    }

    /**
     * Sums the counts across the post's reactions. It shows the plural total and the buttons only
     * when reactions are enabled, then places the bar segments. The bar goes INVISIBLE rather than
     * GONE, so it keeps its space. Example: counts 3 and 1, total 4, on a display 1080 pixels
     * wide. Segment 0 sits at x 0 and segment 1 at 0.75 × 1080 = 810, so the first colour covers 0
     * to 810 and the second the rest.
     */
    private void updateReactionsUI(Post post, boolean animate) {
        int totalReactionCount = 0;

        List<Reaction> reaction = post.getSocial().getReactions();

        for (Reaction rt : reaction) {
            totalReactionCount += rt.getReactionsCount();
        }

        boolean reactionInteractionEnabled = reactionInteractionEnabled(post);

        if (reactionInteractionEnabled) {
            reactionCountView.setText(reactionCountView.getContext().getResources()
                    .getQuantityString(
                            R.plurals.post_reactions_count,
                            totalReactionCount,
                            totalReactionCount
                    ));
            reactionCountView.setVisibility(View.VISIBLE);
            reactionButtonsContainer.setVisibility(View.VISIBLE);
        } else {
            reactionCountView.setVisibility(View.GONE);
            reactionButtonsContainer.setVisibility(View.GONE);
        }

        // The bar shows only when the theme enables it, the post allows reactions and at least one
        // reaction is counted. This also keeps the division below from ever using a zero total.
        if (!postReactionsBarEnabled || !reactionInteractionEnabled || totalReactionCount <= 0) {
            reactionBarContainer.setVisibility(View.INVISIBLE);
            return;
        }

        reactionBarContainer.setVisibility(View.VISIBLE);

        float x = 0;

        // Reads reaction i for every bar child; bar children without a matching reaction get no
        // width.
        for (int i = 0; i < reactionBarContainer.getChildCount(); ++i) {
            float indicatorWidth = 0;

            if (totalReactionCount > 0 && i < reaction.size()) {
                indicatorWidth = (float) reaction.get(i).getReactionsCount() / (float) totalReactionCount;
            }

            View childView = reactionBarContainer.getChildAt(i);

            if (animate) {
                childView.animate()
                        .translationX(x)
                        .setDuration(500)
                        .start();
            } else {
                childView.setTranslationX(x);
            }

            // Offsets build up as fractions of the display width, not of the container's own
            // width.
            x += indicatorWidth * Resources.getSystem().getDisplayMetrics().widthPixels;
        }
    }

    /**
     * Keeps at most one reaction selected. Every checkbox other than the tapped one is cleared,
     * then each post reaction is brought in line with its checkbox, moving its count by one and
     * updating the running difference. Example: reaction 0 is enabled with 5 and the user taps
     * reaction 2, which has 1. Reaction 0 drops to 4 (−1) and reaction 2 rises to 2 (+1), a net
     * difference of 0. Tapping the enabled reaction again unchecks it and gives −1.
     */
    private void onReactionButtonClicked(Post post, int reactionIndex) {
        Timber.d("onReactionButtonClicked: %s", reactionIndex);

        int reactionDifference = 0;

        for (int i = 0; i < reactionButtonsContainer.getChildCount(); i++) {
            CheckBox childView = (CheckBox) reactionButtonsContainer.getChildAt(i);

            if (i != reactionIndex) {
                childView.setChecked(false);
            }

            // Checkboxes beyond the post's reaction list are only cleared; they have no reaction
            // to update.
            if (i >= post.getSocial().getReactions().size()) {
                continue;
            }

            Reaction reaction = post.getSocial().getReactions().get(i);
            int reactionCount = reaction.getReactionsCount();

            if (!childView.isChecked() && reaction.isReactionEnabled()) {
                --reactionDifference;
                reaction.setReactionEnabled(false);
                // The count is never taken below zero when a reaction is removed.
                if (reactionCount > 0) {
                    reaction.setReactionsCount(--reactionCount);
                }
            } else if (childView.isChecked() && !reaction.isReactionEnabled()) {
                ++reactionDifference;
                reaction.setReactionEnabled(true);
                reaction.setReactionsCount(++reactionCount);
            }
        }

        final int difference = reactionDifference;

        // The whole reaction list is sent. The local counts and the bar change at once, before the
        // server answers.
        App.graph().apiClient()
                .updateReactions(post.getPrimaryId(), post.getSocial().getReactions(),
                        resultContainer -> onReactionUpdated(reactionIndex, difference, resultContainer));

        updateReactionsUI(post, true);
    }

    /**
     * getData throws DataRequestException when the request failed, so points and events happen
     * only on success. A positive difference means a newly selected reaction and awards points. A
     * negative one means a removed reaction and takes them back. Zero means switching reactions
     * and only logs the changed event.
     */
    private void onReactionUpdated(int index, int reactionDifference, ContentResponseContainer<CODESObject> result) {
        try {
            result.getData();

            int eventType = R.string.event_reaction_changed;

            if (reactionDifference > 0) {
                eventType = R.string.event_reaction_selected;
                AnalyticsManager.addPoints(itemView.getContext(), ConfigurationManager.Gamification.REACTION);
            } else if (reactionDifference < 0) {
                eventType = R.string.event_reaction_de_selected;
                AnalyticsManager.removePoints(itemView.getContext(), ConfigurationManager.Gamification.REACTION);
            }

            AnalyticsManager.logEvent(eventType, "index", String.valueOf(index));
        } catch (DataRequestException e) {
            e.printStackTrace();
        }
    }

    /**
     * With DEBUG_SOCIAL on, only a toast is shown and nothing is stored. Without a token, the
     * check is undone with the listener detached so the revert does not re-enter this method, the
     * listener is restored and a login prompt appears. Otherwise checking adds the post to local
     * favourites and shows the explanation alert only the first time. Unchecking deletes the
     * favourite by primary id.
     */
    private void onBookmarkClicked(CompoundButton buttonView, boolean isChecked, Post post) {
        if (Common.DEBUG_SOCIAL) {
            DialogUtils.showShortToast(itemView.getContext(), isChecked ? "Added Bookmark" : "Removed Bookmark");
        } else if (TextUtils.isEmpty(App.getInstance().getToken())) {
            AnalyticsManager.logEventWithUserState(R.string.event_selected_add_favorite);
            buttonView.setOnCheckedChangeListener(null);
            buttonView.setChecked(false);
            buttonView.setOnCheckedChangeListener((button, checked) -> onBookmarkClicked(button, checked, post));
            showLoginAlert(itemView.getContext());
        } else if (isChecked) {
            AnalyticsManager.logEventWithUserState(R.string.event_selected_add_favorite);
            App.graph().localContentManager().addFavorite(post);
            if (SharedPreffUtils.isEnableFavoritesPopup()) {
                DialogUtils.showAlert(itemView.getContext(), R.string.favorite_adding_title, R.string.favorite_adding_description);
                SharedPreffUtils.disableFavoritesPopup();
            }
        } else {
            AnalyticsManager.logEventWithUserState(R.string.event_selected_remove_favorite);
            App.graph().localContentManager().deleteFavorite(post.getPrimaryId());
        }
    }

    /**
     * The login alert's confirm action logs the choice and routes to the login/register screen.
     */
    private void showLoginAlert(Context context) {
        DialogUtils.showLoginAlert(context, this.itemView.getContext().getString(R.string.favorite_mark_description), R.string.event_favorite, (dialog, which) -> {
            AnalyticsManager.logEvent(R.string.event_favorite, "Alert", "Login/Register");
            RoutingManager.routeToNav("loginregister");
        });
    }

    /**
     * Sharing needs login and either SHARE or SHARE_ORIGINAL. This holder is passed as the
     * dialog's listener, so the choice comes back to the onClick share methods below.
     */
    private void onShareClicked(Post post) {
        if (!UserInfoLiveData.isLoggedIn()) {
            DialogUtils.showShortToast(itemView.getContext(), R.string.login_to_share);
            return;
        }

        if (!post.getPermissionsList().contains(Common.PostPermissions.SHARE) &&
                !post.getPermissionsList().contains(Common.PostPermissions.SHARE_ORIGINAL)) {
            DialogUtils.showShortToast(itemView.getContext(), R.string.error_permission_share);
            return;
        }

        DialogUtils.showShareDialog(itemView.getContext(), post, Optional.ofNullable(PostViewHolder.this));
    }

    /**
     * Commenting needs login and the COMMENT permission before the comments screen opens for this
     * post.
     */
    private void onCommentClicked(Post post) {
        if (!UserInfoLiveData.isLoggedIn()) {
            DialogUtils.showShortToast(itemView.getContext(), R.string.login_to_comment);
            return;
        }

        if (!post.getPermissionsList().contains(Common.PostPermissions.COMMENT)) {
            DialogUtils.showShortToast(itemView.getContext(), R.string.error_permission_comment);
            return;
        }

        RoutingManager.route(new CommentsObject(post));
    }

    private void onMoreClick(Post post) {
        DialogUtils.showMoreDialog(itemView.getContext(), post, Optional.ofNullable(PostViewHolder.this));
    }

    /**
     * The first package decides. If it is an image, the thumbnail URLs of all packages open in the
     * gallery in list order. Otherwise only the first package is routed. With no packages the tap
     * does nothing.
     */
    private void onDetailsClicked(Post post) {
        List<CODESContentObject> packages = post.getPackages();

        if (!packages.isEmpty()) {
            final CODESContentObject pkg = packages.get(0);

            if (pkg.getType() == CODESObject.ObjectType.IMAGE) {
                GalleryActivity.startWithContext(
                        itemView.getContext(),
                        StreamSupport.stream(packages)
                                .map(CODESContentObject::getThumbnailUrl)
                                .collect(Collectors.toList())
                );
            } else {
                RoutingManager.route(pkg);
            }
        }
    }

    private void onUserClick(UserInfo userInfo) {
        RoutingManager.route(userInfo);
    }

    @Override
    public void onClickRePost(Post object) {
        Timber.d("onRePost");
        RoutingManager.route(new RePostObject(object));
    }

    /**
     * The clip's label is the post name and its text the share URL. The analytics event is logged
     * only when the clipboard service exists.
     */
    @Override
    public void onClickCopyLink(Post object) {
        Timber.d("onCopyLink");
        ClipboardManager clipboard = (ClipboardManager) itemView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);

        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText(object.getName(), object.getShareUrl());
            clipboard.setPrimaryClip(clip);

            AnalyticsManager.logEvent(R.string.event_share_post_completed, "type", "copy");
        }
    }

    @Override
    public void onClickShareByEmail(Post object) {
        Timber.d("onShareByEmail");
        // Title and body go to the email helper as separate arguments; message and generic sharing
        // join them with a newline. getShareBody builds a new pair on each call.
        IntentUtils.sendEmail(itemView.getContext(), getShareBody(object).first, getShareBody(object).second);
    }

    @Override
    public void onClickShareByMessage(Post object) {
        Timber.d("onShareByMessage");
        IntentUtils.sendSms(itemView.getContext(), getShareBody(object).first + "\n" + getShareBody(object).second);
    }

    @Override
    public void onClickShareByOther(Post object) {
        Timber.d("onShareByOther");
        IntentUtils.share(itemView.getContext(), getShareBody(object).first + "\n" + getShareBody(object).second);
    }

    /**
     * The title names the app and, for a signed-in user with a known user name, that user as well.
     * A signed-in user whose name is null gets the signed-out title. The body wraps the post's
     * share URL.
     */
    private Pair<String, String> getShareBody(Post object) {

        String appName = itemView.getContext().getString(R.string.app_name);

        String shareTitle = itemView.getContext().getString(R.string.sharing_title_unregister, appName);

        if (UserInfoLiveData.isLoggedIn()) {
            String userName = UserInfoLiveData.getUserName();
            if (userName != null) {
                shareTitle = itemView.getContext().getString(R.string.sharing_title_register, userName, appName);
            }
        }

        String shareBody = itemView.getContext().getString(R.string.sharing_body, object.getShareUrl());

        return new Pair<>(shareTitle, shareBody);
    }

    /**
     * Progress is shown before the request and hidden in finally on either outcome. On success the
     * user's post count drops by one, posting points are removed and the row is disabled. On
     * failure the error is logged and a toast shown.
     */
    @Override
    public <T extends Comment> void onClickDelete(T object) {
        Timber.d("onDelete");

        showProgress();

        App.graph().apiClient().deletePost(object.getPrimaryId(), resultContainer -> {
            try {
                resultContainer.getData();

                UserInfoLiveData.instance().decrementNumPosts();

                AnalyticsManager.logEvent(R.string.event_social_post_deleted);
                AnalyticsManager.removePoints(itemView.getContext(), ConfigurationManager.Gamification.POST);

                disableItem(object);
            } catch (DataRequestException e) {
                Timber.e(e);
                DialogUtils.showShortToast(itemView.getContext(), R.string.error_delete_post_failed);
            } finally {
                hideProgress();
            }
        });
    }

    /**
     * Reporting needs login. It uses the same progress handling as delete, and on success it
     * disables the row without touching post counts or points.
     */
    @Override
    public <T extends Comment> void onClickReport(T object) {
        Timber.d("onReport");

        if (!UserInfoLiveData.isLoggedIn()) {
            DialogUtils.showShortToast(itemView.getContext(), R.string.login_to_report);
            return;
        }

        showProgress();

        App.graph().apiClient().reportPost(object.getPrimaryId(), resultContainer -> {
            try {
                resultContainer.getData();

                AnalyticsManager.logEvent(R.string.event_social_post_reported);

                disableItem(object);
            } catch (DataRequestException e) {
                Timber.e(e);
                DialogUtils.showShortToast(itemView.getContext(), R.string.error_report_post_failed);
            } finally {
                hideProgress();
            }
        });
    }

    /**
     * Each of these four checks reads the post's optional interaction settings. When they are
     * absent the feature counts as disabled, which hides its controls in update.
     */
    private boolean reactionInteractionEnabled(Post post) {
        if (post.getSocial().getInteractions().isPresent()) {
            return post.getSocial().getInteractions().get().reactionEnabled();
        }

        return false;
    }

    private boolean commentInteractionEnabled(Post post) {
        if (post.getSocial().getInteractions().isPresent()) {
            return post.getSocial().getInteractions().get().commentsEnabled();
        }

        return false;
    }

    private boolean shareInteractionEnabled(Post post) {
        if (post.getSocial().getInteractions().isPresent()) {
            return post.getSocial().getInteractions().get().shareEnabled();
        }

        return false;
    }

    private boolean bookmarkInteractionEnabled(Post post) {
        if (post.getSocial().getInteractions().isPresent()) {
            return post.getSocial().getInteractions().get().bookmarksEnabled();
        }

        return false;
    }
}
