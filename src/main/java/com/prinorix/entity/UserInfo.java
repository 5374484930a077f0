/*
 * Holds a user's account data (identity, avatar, profile, auth token, permissions, social links,
 * background, email and messages) as a social object of type USER, with setters for a few of these
 * fields. All three role checks read the single permission string and look for a fixed two-letter
 * marker by substring, so one string can grant several roles at once. The moderator check can
 * instead be decided by a debug setting. The class also takes part in visitor dispatch through
 * accept.
 */
package com.prinorix.entity;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.prinorix.entity.message.Message;
import com.prinorix.entity.profile.UserSocial;
import com.prinorix.entity.social.CODESSocialObject;
import com.prinorix.network.content.MessagesContent;
import com.prinorix.settings.DebugSettings;
import com.prinorix.utils.CodesObjectVisitor;

import java.util.List;

import java8.util.Optional;

/**
 * Class to represent user information
 */
public class UserInfo extends CODESSocialObject implements RecentlyViewedItem, MessagesContent {

    /**
     * Markers are matched with String.contains, not equality, so a permission such as "PRRD"
     * matches both the premium marker and the radio marker.
     */
    private static final String PREMIUM_USER_MARKER = "PR";
    private static final String PREMIUM_RADIO_USER_MARKER = "RD";
    private static final String CONTENT_MODERATOR_MARKER = "CM";

    /**
     * Set for each instance from getType(), so it holds the USER typename; getType() returns a
     * constant and reads no fields, so calling it before the constructor body runs still gives
     * that value.
     */
    private final String type = this.getType().getTypename();
    private String username;
    private String uid;
    private long created;
    private long changed;
    private String avatar;
    private String avatarId;
    private String profileId;
    private String screenName;
    private String contentId;
    private String authToken;
    private int expires;
    protected String userPermission;
    private UserSocial social;
    private String background;
    private String email;

    /**
     * Null when no messages are present; getMessages returns this reference directly rather than a
     * copy.
     */
    @Nullable
    private List<Message> messages;

    /**
     * @return username
     */
    public String getUsername() {
        return username;
    }

    /**
     * @return uid
     */
    public String getUid() {
        return uid;
    }

    /**
     * @return created
     */
    public long getCreated() {
        return created;
    }

    /**
     * @return changed
     */
    public long getChanged() {
        return changed;
    }

    /**
     * @return avatar url
     */
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * @return id of avatar
     */
    public String getAvatarId() {
        return avatarId;
    }

    /**
     * @return profile id
     */
    public String getProfileId() {
        return profileId;
    }

    /**
     * @return screen name
     */
    public String getScreenName() {
        return screenName;
    }

    /**
     * get content id
     *
     * @return content id
     */
    public String getContentId() {
        return contentId;
    }

    /**
     * get auth token
     *
     * @return auth token
     */
    public String getAuthToken() {
        return authToken;
    }

    /**
     * get expiration time of token
     *
     * @return expiration time of token
     */
    public int getExpires() {
        return expires;
    }

    /**
     * get permission of this user
     *
     * @return permission of this user
     */
    public String getUserPermission() {
        return userPermission;
    }

    /**
     * check if user is premium
     *
     * @return is premium user
     */
    public boolean isPremiumUser() {
        // An empty or null permission string gives false before contains is called, so a user
        // without permissions is never premium.
        return !TextUtils.isEmpty(userPermission) && userPermission.contains(PREMIUM_USER_MARKER);
    }

    public boolean isPremiumRadioUser() {
        return !TextUtils.isEmpty(userPermission) && userPermission.contains(PREMIUM_RADIO_USER_MARKER);
    }

    public boolean isContentModerator() {
        // A non-null debug value wins over the permission string in both directions: debug false
        // hides the moderator role even when the permission contains its marker. Only a null debug
        // value falls through to the marker check.
        Boolean dbgVal = DebugSettings.get().isContentModerator();
        if (dbgVal != null) {
            return dbgVal;
        }
        return !TextUtils.isEmpty(userPermission) && userPermission.contains(CONTENT_MODERATOR_MARKER);
    }

    public void setUserPermission(String userPermission) {
        this.userPermission = userPermission;
    }

    @Override
    public ObjectType getType() {
        return ObjectType.USER;
    }

    @Override
    public void accept(CodesObjectVisitor visitor) {
        visitor.visit(this);
    }

    public void setUserName(String username) {
        this.username = username;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setAvatarId(String s) {
        this.avatarId = s;
    }

    /**
     * Returns an empty Optional while no social data has been set.
     */
    public Optional<UserSocial> getSocial() {
        return Optional.ofNullable(social);
    }

    public void setSocial(UserSocial social) {
        this.social = social;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getEmail() {
        return email;
    }

    @Override
    @Nullable
    public List<Message> getMessages() {
        return messages;
    }
}
