/*
 * Binds one user into a list row: avatar, name, screen name, and, depending on the user's display
 * type, a points value, a follow/unfollow toggle or a post count. The constructor looks up the
 * child views once and styles them from the inherited font manager and colors. Each update rebinds
 * them for a new item, hiding the optional views first. Tapping the toggle calls the API client,
 * and a successful response flips the social following flag, adjusts the signed-in user's
 * following count and relabels the button; tapping the row routes to "user" with the item's uid.
 */
package com.prinorix.ui.adapter.holder;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.UserInfo;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.manager.configuration.Row;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.ui.view.custom.RoundRectLayout;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.Utils;

public class UserViewHolder extends BaseItemViewHolder
{
    /**
     * Field initializers run after the super constructor, so itemView is already set and both
     * labels are resolved once per holder.
     */
    private final String followText = itemView.getContext().getString(R.string.follow);
    private final String unFollowText = itemView.getContext().getString(R.string.unfollow);

    private ImageView avatarView;
    private TextView userNameView;
    private TextView userScreenNameView;
    private TextView countPostsView;
    private TextView followView;
    private TextView pointsView;

    public UserViewHolder(ViewGroup parent, boolean isHomePage) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user, parent, false), isHomePage, HolderType.USER);

        CODESViewUtils.setBackgroundColor(itemView.findViewById(R.id.item_layout), postBackgroundColor);

        avatarView = itemView.findViewById(R.id.userImageView);
        userNameView = itemView.findViewById(R.id.userNameView);
        userScreenNameView = itemView.findViewById(R.id.userScreenNameView);
        countPostsView = itemView.findViewById(R.id.countPostsView);
        followView = itemView.findViewById(R.id.followView);

        pointsView = itemView.findViewById(R.id.pointsView);

        Utils.applyFont(userNameView, fontManager.getPrimaryFont(), postStatusAttributeColor);
        Utils.applyFont(userScreenNameView, fontManager.getSecondaryFont());
        Utils.applyFont(countPostsView, fontManager.getSecondaryFont());

        // The image wrapper is rounded and given margins only for a nonzero radius; with 0 it
        // keeps its layout settings.
        if (userImagePercentRadius != 0f)
        {
            RoundRectLayout layout = itemView.findViewById(R.id.imageLayout);
            layout.setCornerRadius(userImagePercentRadius);
            CODESViewUtils.setMargins(layout, edgeMarginPx);
        }

        FontManager.Font primaryFont = fontManager.getPrimaryFont();

        // addEndMargin casts the layout params to MarginLayoutParams, so these views must sit in a
        // parent whose params support margins or the cast throws.
        addEndMargin(followView, edgeMarginPx);
        addEndMargin(pointsView, edgeMarginPx);

        Utils.applyFontWithSize(followView, primaryFont, fontManager.getSecondaryFont().getSize());
        followView.setTextColor(appColor);

        Utils.applyFontWithSize(pointsView, primaryFont, fontManager.getSecondaryFont().getSize());
        pointsView.setTextColor(primaryFont.getColor());

        updateAvatarDimensions(avatarView);
    }

    /**
     * The avatar side is the secondary font size plus 20%, times three; a size of 14 gives (14 +
     * 2.8) * 3 = 50.4 dp, converted to pixels and set as both width and height, which keeps the
     * avatar square.
     */
    private void updateAvatarDimensions(View avatarView)
    {
        //use secondary size as reference
        float dpSize = (fontManager.getSecondaryFont().getSize() + fontManager.getSecondaryFont().getSize() * 0.2f) * 3f;  //3x the font
        //convert the dp size to pixels
        int size = Utils.convertDpToPixels(dpSize);

        avatarView.getLayoutParams().width = size;
        avatarView.getLayoutParams().height = size;
    }

    private void addEndMargin(View view, int margin)
    {
        ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).setMarginEnd(margin);
    }

    @Override
    public void update(int position, CODESContentObject data, Row row) {
        super.update(position, data, row);

        // Any other content type returns after the base binding, leaving this holder's user views
        // as they were.
        if (!(data instanceof UserInfo))
            return;

        UserInfo userInfo = (UserInfo)data;

        userNameView.setText(userInfo.getUsername());
        userScreenNameView.setText(userInfo.getScreenName());
        imageManager.displayImageWithPlaceholder(userInfo.getAvatar(), avatarView, R.drawable.profile_placeholder);

        // Holders are recycled, so every optional view is reset before branching; without this a
        // previous row's points, follow button or post count could remain visible.
        pointsView.setVisibility(View.GONE);
        followView.setVisibility(View.GONE);
        countPostsView.setVisibility(View.GONE);
        userScreenNameView.setVisibility(View.VISIBLE);


        // "leader" rows always hide the screen name, and they show points only when gamification
        // data is present.
        if (userInfo.isDisplayType("leader"))
        {
           userInfo.getGamification().ifPresent(gamification ->
           {
               pointsView.setText(gamification.getPoints());
               pointsView.setVisibility(View.VISIBLE);
           });
           userScreenNameView.setVisibility(View.GONE);
        }
        else if (userInfo.isDisplayType("follow_list"))
        {
            // The follow toggle and its click listener are set up only for users other than the
            // signed-in one.
            if (!UserInfoLiveData.isCurrentUser(userInfo))
            {
                followView.setVisibility(View.VISIBLE);
                updateSocialButton(userInfo);

                followView.setOnClickListener((view) -> toggleFollow(userInfo));
            }
        }
        else
        {
            userInfo.getSocial().ifPresent(social ->
            {
                // Zero posts keeps the count hidden, exactly one uses the singular string and two
                // or more the plural one. The displayed number comes from getNumPosts, while
                // getPostsInt only picks the case.
                if (social.getPostsInt() > 0)
                {
                    if (social.getPostsInt() > 1) //has a count
                        countPostsView.setText(itemView.getContext().getString(R.string.suffix_posts, social.getNumPosts()));
                    else //only one
                        countPostsView.setText(itemView.getContext().getString(R.string.suffix_post, social.getNumPosts()));

                    countPostsView.setVisibility(View.VISIBLE);
                }
            });
        }

        // The listener is replaced on every bind so the row routes with the current item's uid.
        itemView.setOnClickListener((view) -> RoutingManager.route("user", userInfo.getUid()));
    }

    /**
     * A signed-out user only gets a toast and no request is sent. Otherwise the current flag picks
     * unfollow or follow, and nothing on screen changes until the callback runs.
     */
    private void toggleFollow(UserInfo userInfo)
    {
        if (!UserInfoLiveData.isLoggedIn())
        {
            DialogUtils.showShortToast(itemView.getContext(), R.string.login_to_follow);
            return;
        }

        userInfo.getSocial().ifPresent(social ->
        {
            if (social.isFollowing())
            {
                App.graph().apiClient().unFollowUser(userInfo.getPrimaryId(), (dataResponse)->
                {
                    try {
                        // getData is called for its exception: a failed request throws
                        // DataRequestException, which skips the update so the flag, count and
                        // label stay unchanged and the error is only printed.
                        dataResponse.getData();

                        userInfo.getSocial().ifPresent(s ->
                        {
                            // If the flag is already false, for example after a second tap whose
                            // request was sent before the first response, the count is not
                            // decremented twice.
                            if (!s.isFollowing())
                                return;
                            boolean isFollowing = false;
                            s.setFollowing(isFollowing);

                            // isFollowing is fixed at false in this branch, so only the decrement
                            // runs.
                            if (isFollowing)
                                UserInfoLiveData.instance().incrementFollowing();
                            else
                                UserInfoLiveData.instance().decrementFollowing();

                            updateSocialButton(userInfo);
                        });

                    } catch (DataRequestException e) {
                        e.printStackTrace();
                    }
                });
            }
            else
            {
                App.graph().apiClient().followUser(userInfo.getPrimaryId(), (dataResponse)->
                {
                    try {
                        dataResponse.getData();

                        userInfo.getSocial().ifPresent(s ->
                        {
                            // The same guard for follow: an already-true flag returns before the
                            // count is incremented again.
                            if (s.isFollowing())
                                return;
                            boolean isFollowing = true;
                            s.setFollowing(isFollowing);

                            if (isFollowing)
                                UserInfoLiveData.instance().incrementFollowing();
                            else
                                UserInfoLiveData.instance().decrementFollowing();

                            updateSocialButton(userInfo);
                        });

                    } catch (DataRequestException e) {
                        e.printStackTrace();
                    }
                });
            }
        });
    }

    /**
     * The label follows the social following flag; without social data the text is left as it was.
     */
    private void updateSocialButton(@NonNull UserInfo userInfo)
    {
        userInfo.getSocial().ifPresent(social ->
        {
            followView.setText(social.isFollowing() ? unFollowText : followText);
        });
    }
}
