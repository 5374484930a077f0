/*
 * Renders the header of a user's stats screen: a level banner, the level name, a progress bar and,
 * when the theme enables it, a text line with points and the level's top points value. Theme flags
 * are read once at construction and decide which views are visible and how tall the progress area
 * is. Update reads every value from the user's optional Gamification data, so a missing piece
 * falls back to a default or leaves a view unchanged. Tapping the header routes to that user.
 */
package com.prinorix.ui.adapter.holder;

import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.UserInfo;
import com.prinorix.entity.row.Gamification;
import com.prinorix.entity.row.Level;
import com.prinorix.manager.configuration.Row;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.DrawableUtils;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.Utils;

import java8.util.Optional;

public class UserHeaderViewHolder extends BaseItemViewHolder
{
	private boolean disableLevelName = theme.map( Theme::isStatsHeaderLevelNameDisabled ).orElse( false );
	private boolean progressDetailsEnabled = theme.map( Theme::isStatsHeaderProgressDetailsEnabled ).orElse( false );
	private ImageView bannerView;
	private TextView levelNameView;
	private ProgressBar progressBar;
	private View progressDetailsLayout;
	private TextView progressDetailsTitleView;
	private TextView progressDetailsValueView;

	public UserHeaderViewHolder ( ViewGroup container, boolean isUsingDivider )
	{
		super( LayoutInflater.from( container.getContext() ).inflate( R.layout.item_user_header,
				container,
				false ),
				isUsingDivider,
				HolderType.USER_HEADER );

		FontManager.Font menuFont = fontManager.getMenuCellFont();
		bannerView = itemView.findViewById( R.id.bannerView );
		levelNameView = itemView.findViewById( R.id.levelNameView );
		progressBar = itemView.findViewById( R.id.progressBar );
		progressDetailsLayout = itemView.findViewById( R.id.progressDetailsLayout );
		progressDetailsTitleView = itemView.findViewById( R.id.progressDetailsTitleView );
		progressDetailsValueView = itemView.findViewById( R.id.progressDetailsValueView );

		CODESViewUtils.setBackgroundColor( itemView.findViewById( R.id.item_layout ), postBackgroundColor );

		// Banner height is 0.5625 of the full screen width from system metrics, so a screen 1080
		// px wide gives 607 px after truncation.
		bannerView.getLayoutParams().height = (int) ( Resources.getSystem().getDisplayMetrics().widthPixels * 0.5625f );

		Utils.applyFont( levelNameView, fontManager.getPrimaryFont(), menuFont.getColor() );
		CODESViewUtils.setMargins( levelNameView, edgeMarginPx, 0, edgeMarginPx, edgeMarginPx );

		setUpProgressBar( container, menuFont );
	}

	private void setUpProgressBar ( @NonNull ViewGroup container, @NonNull FontManager.Font font )
	{
		// The details flag picks the taller dimension when the title and value lines are shown;
		// their margins and fonts are set only in that case.
		int dimen = progressDetailsEnabled
				? R.dimen.profile_stats_progress_with_details_height
				: R.dimen.profile_stats_progress_height;

		if ( progressDetailsEnabled )
		{
			CODESViewUtils.setMarginsStartEnd( progressDetailsTitleView, edgeMarginPx );
			CODESViewUtils.setMarginsStartEnd( progressDetailsValueView, edgeMarginPx );
			Utils.applyFont( progressDetailsTitleView, fontManager.getPrimaryFont(), font.getColor() );
			Utils.applyFont( progressDetailsValueView, fontManager.getPrimaryFont(), font.getColor() );
		}

		progressDetailsLayout.getLayoutParams().height = container.getResources().getDimensionPixelSize( dimen );

		// Initial drawable in appColor; updateProgress replaces it with the level color on every
		// bind.
		progressBar.setProgressDrawable( DrawableUtils.generateProgressDrawable( appColor, Utils.adjustAlpha( Color.BLACK, .3f ) ) );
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

		updateBannerImage( userInfo );
		updateLevelName( userInfo );
		updateProgress( userInfo.getGamification() );
		updateProgressDetails( userInfo.getGamification() );

		// Tapping the header opens the user by uid through the user route.
		itemView.setOnClickListener( view -> RoutingManager.route( "user", userInfo.getUid() ) );
	}

	private void updateBannerImage ( UserInfo userInfo )
	{
		String levelImage = userInfo.getGamification().map( Gamification::getLevel ).map( Level::getThumbnailUrl ).orElse( null );
		// An empty or missing level image leaves the banner showing whatever it held before.
		if ( !TextUtils.isEmpty( levelImage ) )
		{
			imageManager.displayImageWithPlaceholder( levelImage, bannerView, R.drawable.profile_placeholder );
		}
	}

	private void updateLevelName ( UserInfo userInfo )
	{
		if ( disableLevelName )
		{
			levelNameView.setVisibility( View.GONE );
			return;
		}

		// Without a level name, the view's text and visibility stay as they were.
		userInfo.getGamification().map( Gamification::getLevel ).map( Level::getName ).ifPresent(
				levelName ->
				{
					levelNameView.setText( levelName );
					levelNameView.setVisibility( View.VISIBLE );
				}
		);
	}

	private void updateProgress ( Optional<Gamification> gamification )
	{
		int progress = Utils.getProgressFromGamification( gamification );
		// Progress is on a 0 to 100 scale, with the value computed by Utils from the gamification
		// data.
		progressBar.setMax( 100 );
		progressBar.setProgress( progress );
		progressBar.setVisibility( View.VISIBLE );

		// The level color string is parsed with appColor as its default, and appColor is also used
		// when there is no level or no color.
		int progressColor = gamification.map( Gamification::getLevel )
				.map( Level::getColor )
				.map( color -> Utils.parseColor( color, appColor ) )
				.orElse( appColor );

		progressBar.setProgressDrawable( DrawableUtils.generateProgressDrawable( progressColor, Utils.adjustAlpha( Color.BLACK, .3f ) ) );
	}

	private void updateProgressDetails ( Optional<Gamification> gamification )
	{
		if ( !progressDetailsEnabled )
		{
			progressDetailsTitleView.setVisibility( View.GONE );
			progressDetailsValueView.setVisibility( View.GONE );
		}
		else
		{
			// The level value defaults to 0 when missing and is inserted into the localized title
			// string.
			String title = gamification
					.map( Gamification::getLevel )
					.map( Level::getValue )
					.orElse( "0" );
			progressDetailsTitleView.setText( itemView.getContext().getString( R.string.stats_progress_details_title, title ) );
			progressDetailsTitleView.setVisibility( View.VISIBLE );

			// Points parse as a long with 0 as default, and non-positive values show as 0. When
			// the level's top points also parse above zero, the text becomes value/top, so 250 and
			// 1000 give 250/1000, while a top of 0 shows just 250.
			String value = gamification
					.map( Gamification::getPoints )
					.map( points -> Utils.parseLongValue( points, 0L ) )
					.filter( points -> points > 0 )
					.map( String::valueOf )
					.orElse( "0" );
			String progressValue = gamification
					.map( Gamification::getLevel )
					.map( Level::getPointsTop )
					.map( points -> Utils.parseLongValue( points, 0L ) )
					.filter( points -> points > 0 )
					.map( max -> String.format( "%1$s/%2$s", value, max ) )
					.orElse( value );
			progressDetailsValueView.setText( progressValue );
			progressDetailsValueView.setVisibility( View.VISIBLE );
		}
	}
}
