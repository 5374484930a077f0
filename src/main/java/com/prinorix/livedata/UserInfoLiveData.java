/*
 * Process-wide LiveData for the signed-in user's UserInfo. Its static queries treat a null value
 * as anonymous: not logged in, not premium, not a moderator, and failing the level check. The
 * mutators change the held UserInfo in place and re-post the same object so observers refresh, and
 * they do nothing while no user is set. A separate premiumUser flag can force premium status and
 * is cleared by each updateUserInfo.
 */
package com.prinorix.livedata;

import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.Nullable;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.UserInfo;
import com.prinorix.entity.profile.UserSocial;
import com.prinorix.entity.row.Gamification;
import com.prinorix.entity.row.Level;

import java8.util.Optional;

import static android.text.TextUtils.isEmpty;
import static com.prinorix.utils.Utils.parseIntValue;
import static java8.util.Objects.nonNull;
import static java8.util.Optional.ofNullable;

public class UserInfoLiveData extends MutableLiveData<UserInfo>
{
	private static final UserInfoLiveData 	ourInstance = new UserInfoLiveData();
	/**
	 * Override set through setPremiumUser; while it is true, isPremiumUser returns true whatever
	 * the UserInfo says.
	 */
	private boolean 						premiumUser = false;

	public static UserInfoLiveData instance()
	{
		return ourInstance;
	}

	private UserInfoLiveData() {}

	public Optional<UserInfo> getUserInfo()
	{
		return ofNullable( getValue() );
	}

	public static void updateUserInfo( UserInfo userInfo )
	{
		// postValue is asynchronous, so getters may still see the previous user briefly, while the
		// premium flag below is cleared at once.
		instance().postValue( userInfo );
		instance().premiumUser = false;
	}

	public static boolean isCurrentUser( @Nullable String userId )
	{
		if ( isEmpty( userId ) )
			return false;

		// The comparison ignores case; with no user the current id is null, and equalsIgnoreCase
		// then returns false.
		String currentUserId = nonNull( instance().getValue() ) ? instance().getValue().getPrimaryId() : null;

		return userId.equalsIgnoreCase( currentUserId );
	}

	public static boolean isCurrentUser( @Nullable UserInfo userInfo )
	{
		return nonNull( userInfo ) && isCurrentUser( userInfo.getPrimaryId() );
	}

	public static boolean isLoggedIn()
	{
		// Logged in means a non-empty username, so a UserInfo with an empty name counts as
		// anonymous.
		return !isEmpty( getUserName() );
	}

	public static boolean isPremiumRadioUser()
	{
		return nonNull( instance().getValue() ) && instance().getValue().isPremiumRadioUser();
	}

	public static boolean isPremiumUser()
	{
		if ( instance().premiumUser )
			return true;

		if ( nonNull( ourInstance.getValue() ) )
			return ourInstance.getValue().isPremiumUser();
		else
			return false;
	}

	public static void setPremiumUser( boolean isPremium )
	{
		instance().premiumUser = isPremium;
	}

	public static String getUserState()
	{
		if ( isLoggedIn() )
		{
			if ( UserInfoLiveData.isPremiumUser() )
				return "Premium";
			else
				return "Non-Premium";
		}
		else
		{
			return "Anonymous";
		}
	}

	public void addProfileGamePoints( int pointsToAdd )
	{
		if ( nonNull( getValue() ) && getValue().getGamification().isPresent() )
		{
			// Points are stored as a string and parsed with 0 as the fallback. The sum is floored
			// at 0, so stored "5" with pointsToAdd -8 gives 0.
			int points = parseIntValue( getValue().getGamification().get().getPoints(), 0 ) + pointsToAdd;

			if ( points < 0 )
				points = 0;

			getValue().getGamification().get().setPoints( String.valueOf( points ) );

			postValue( getValue() );
		}
	}

	public void updateBackgroundUrl( String backgroundUrl )
	{
		if ( nonNull( getValue() ) )
		{
			getValue().setBackground( backgroundUrl );
			postValue( getValue() );
		}
	}

	public void updateAvatarUrl( String avatarUrl )
	{
		if ( nonNull( getValue() ) )
		{
			getValue().setAvatar( avatarUrl );
			postValue( getValue() );
		}
	}

	public void incrementFollowing()
	{
		if ( nonNull( getValue() ) )
		{
			Optional<UserSocial> userSocial = getValue().getSocial();

			if ( userSocial.isPresent() )
				userSocial.get().incrementNumFollowing();

			// This posts even when there is no social data, so observers are notified although
			// nothing changed.
			postValue( getValue() );
		}
	}

	public void decrementFollowing()
	{
		if ( nonNull( getValue() ) )
		{
			Optional<UserSocial> userSocial = getValue().getSocial();

			if ( userSocial.isPresent() )
				userSocial.get().decrementNumFollowing();

			postValue( getValue() );
		}
	}

	public void incrementNumPosts()
	{
		if ( nonNull( getValue() ) )
		{
			Optional<UserSocial> userSocial = getValue().getSocial();

			if ( userSocial.isPresent() )
				userSocial.get().incrementNumPosts();

			postValue( getValue() );
		}
	}

	public void decrementNumPosts()
	{
		if ( nonNull( getValue() ) )
		{
			Optional<UserSocial> userSocial = getValue().getSocial();

			if ( userSocial.isPresent() )
				userSocial.get().decrementNumPosts();

			postValue( getValue() );
		}
	}

	@Nullable
	public static String getUserName()
	{
		UserInfo userInfo = instance().getValue();

		if ( nonNull( userInfo ) )
			return userInfo.getUsername();
		else
			return null;
	}

	public static boolean isContentModerator()
	{
		UserInfo userInfo = instance().getValue();

		if ( nonNull( userInfo ) )
			return userInfo.isContentModerator();
		else
			return false;
	}

	public static boolean allowedLevel( int minLevel )
	{
		// The level value is a string parsed with 0 as the fallback, and any missing step yields
		// false. For example, level "4" passes minLevel 4 but not minLevel 5.
		return ofNullable( instance().getValue() )
				.flatMap( CODESContentObject::getGamification )
				.map( Gamification::getLevel )
				.map( Level::getValue )
				.map( levelValue -> parseIntValue( levelValue, 0 ) )
				.map( levelNumber -> levelNumber >= minLevel )
				.orElse( false );
	}
}
