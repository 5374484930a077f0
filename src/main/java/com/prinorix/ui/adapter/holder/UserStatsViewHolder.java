/*
 * Shows one leaderboard row for a user: an optional rank, an optional level badge and the
 * username, with the row routing to the user's page on tap. Theme flags read when the holder is
 * created decide whether the rank and badge appear. Objects that are not UserInfo are passed to
 * the base class and otherwise ignored.
 */
package com.prinorix.ui.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.UserInfo;
import com.prinorix.entity.row.Gamification;
import com.prinorix.entity.row.Level;
import com.prinorix.manager.configuration.Row;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.ui.view.custom.LevelBadge;
import com.prinorix.ui.view.custom.RankView;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.Utils;

public class UserStatsViewHolder extends BaseItemViewHolder
{
	boolean leaderBoardShowLevelBadge = theme.map( Theme::isLeaderboardShowLevel ).orElse( false );
	boolean isLeaderBoardShowRank = theme.map( Theme::isLeaderboardShowRank ).orElse( false );

	private RankView rankView;
	private LevelBadge levelBadgeView;
	private TextView userNameView;

	public UserStatsViewHolder ( ViewGroup container, boolean isUsingDivider )
	{
		super( LayoutInflater.from( container.getContext() ).inflate( R.layout.item_user_stats,
				container,
				false ),
				isUsingDivider,
				HolderType.USER_STATS );

		rankView = itemView.findViewById( R.id.rankView );
		levelBadgeView = itemView.findViewById( R.id.levelBadge );
		userNameView = itemView.findViewById( R.id.userNameView );

		CODESViewUtils.setBackgroundColor( itemView.findViewById( R.id.item_layout ), postBackgroundColor );

		Utils.applyFont( userNameView, fontManager.getPrimaryFont(), postStatusAttributeColor );
		CODESViewUtils.setMargins( rankView, edgeMarginPx );
		CODESViewUtils.setMargins( levelBadgeView, edgeMarginPx );
		CODESViewUtils.setMargins( userNameView, edgeMarginPx );
	}

	@Override
	public void update ( int position, CODESContentObject codesObject, Row configuration )
	{
		super.update( position, codesObject, configuration );

		if ( !( codesObject instanceof UserInfo ) )
		{
			return;
		}

		UserInfo userInfo = (UserInfo) codesObject;

		updateRank( userInfo );
		userNameView.setText( userInfo.getUsername() );
		updateLevelBadge( userInfo );

		itemView.setOnClickListener( view -> RoutingManager.route( "user", userInfo.getUid() ) );
	}

	private void updateRank ( UserInfo userInfo )
	{
		if ( isLeaderBoardShowRank )
		{
			// Rank is passed as null both when the theme hides ranks and when the user has no
			// gamification rank.
			rankView.setRank( userInfo.getGamification().map( Gamification::getRank ).orElse( null ) );
		}
		else
		{
			rankView.setRank( null );
		}
	}

	private void updateLevelBadge ( UserInfo userInfo )
	{
		if ( !leaderBoardShowLevelBadge )
		{
			levelBadgeView.setVisibility( View.GONE );
		}
		else
		{
			levelBadgeView.setVisibility( View.VISIBLE );
			// A user without a level leaves the badge with whatever level it was last given.
			userInfo.getGamification()
							.map( Gamification::getLevel )
							.ifPresent( level -> levelBadgeView.setLevel( level ) );

			// Replaces the uniform margins from the constructor with edgeMarginPx, half of it,
			// zero and half again; an edge margin of 16 gives 16, 8, 0, 8.
			CODESViewUtils.setMargins( levelBadgeView, edgeMarginPx, edgeMarginPx / 2, 0, edgeMarginPx / 2 );
		}
	}
}
