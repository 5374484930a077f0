/*
 * Shows one poll choice as a tile whose look depends on the poll mode of the bound choice. In
 * choices mode a selected tile gets a border and a beat animation. In results mode the tile shows
 * a percent counter and a colored overlay that rises from the bottom in proportion to the choice's
 * share of votes. Any other mode leaves these overlays as they were. After either path the title
 * fades in if it is not already fully opaque.
 */
package com.prinorix.ui.adapter.holder;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.cues.PollChoice;
import com.prinorix.manager.configuration.Row;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.ui.view.custom.RoundRectLayout;
import com.prinorix.utils.AnimationUtils;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.DrawableUtils;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.Utils;

public class PollChoiceViewHolder extends BaseItemViewHolder
{
	private FontManager.Font primaryFont = App.graph().fontManager().getPrimaryFont();
	private TextView titleOverlay;
	private TextView highlightOverlay;
	private ImageView stateOverlay;
	private TextView percentView;
	private View percentOverlay;
	/**
	 * Border and overlay color; it starts as appColor and is replaced by the theme's secondary
	 * color whenever a highlighted result is bound.
	 */
	@ColorInt
	private int highlightColor;

	public PollChoiceViewHolder ( ViewGroup container, boolean isUsingDivider )
	{
		super( LayoutInflater.from( container.getContext() ).inflate( R.layout.item_poll_choice,
				container,
				false ),
				isUsingDivider,
				HolderType.POLL_CHOICE );

		applyTheme();

		titleOverlay = itemView.findViewById( R.id.titleOverlay );
		highlightOverlay = itemView.findViewById( R.id.highlightOverlay );
		percentView = itemView.findViewById( R.id.percentView );
		stateOverlay = itemView.findViewById( R.id.stateOverlayImage );
		percentOverlay = itemView.findViewById( R.id.percentOverlay );

		View bottomGradient = itemView.findViewById( R.id.bottomGradient );
		bottomGradient.setVisibility( View.VISIBLE );
		bottomGradient.setBackground( DrawableUtils.getGradientDrawable( new int[]{ 0x00000000, 0x00000000, 0x19000000, 0x99000000, 0xff000000 }, false ) );

		//fonts
		Utils.applyFont( titleOverlay, fontManager.getSecondaryItalicFont(), textColor );
		Utils.applyFont( highlightOverlay, primaryFont, textColor );
		percentView.setTypeface( primaryFont.getTypeFace() );
		// Percent text is twice the primary font size, in sp.
		percentView.setTextSize( TypedValue.COMPLEX_UNIT_SP, primaryFont.getSize() * 2 );
		percentView.setTextColor( textColor );
		highlightColor = appColor;

		titleOverlay.setVisibility( View.VISIBLE );
		CODESViewUtils.setMargins( titleOverlay, edgeMarginPx );

		// Optional drawable looked up by resource name; when it is absent, the state overlay keeps
		// whatever image the layout gives it.
		Drawable gamificationOverlayDrawable = Utils.getDrawableByName( itemView.getContext(), "gamification_banner_option" );
		if ( gamificationOverlayDrawable != null )
		{
			stateOverlay.setImageDrawable( gamificationOverlayDrawable );
		}
	}

	@Override
	public void update ( int position, CODESContentObject codesObject, Row configuration )
	{
		super.update( position, codesObject, configuration );

		final PollChoice pollChoice = (PollChoice) codesObject;

		titleOverlay.setText( pollChoice.getName() );
		highlightOverlay.setText( pollChoice.getHighlightedText() );

		setUpAnimations( pollChoice );
	}

	private void setUpAnimations ( @NonNull PollChoice pollChoice )
	{
		switch ( pollChoice.getPollMode() )
		{
			case "choices":
			{
				setUpChoicesAnimations();
				break;
			}
			case "results":
			{
				setUpResultAnimations( pollChoice );
				break;
			}
			default:
			{
				break;
			}
		}

		animateTitleIfNeed();
	}

	private void animateTitleIfNeed ()
	{
		// Already opaque titles skip the animation, so repeated binds don't restart the fade.
		if ( titleOverlay.getAlpha() == 1f )
		{
			return;
		}

		ViewCompat.animate( titleOverlay )
				.alpha( 1.0f )
				.setStartDelay( 250 )
				.setDuration( 250 )
				.setListener( new ViewPropertyAnimatorListenerAdapter()
				{
					@Override
					public void onAnimationEnd ( View view )
					{
						titleOverlay.setAlpha( 1.0f );
					}
				} )
				.start();
	}

	private void setUpChoicesAnimations ()
	{
		stateOverlay.setVisibility( View.GONE );
		// Selection is read from the view's selected state rather than from the PollChoice.
		if ( itemView.isSelected() )
		{
			AnimationUtils.scaleDown( stateOverlay );
			showBorder( true, highlightColor );
			AnimationUtils.beat( itemView );
		}
		else
		{
			showBorder( false, highlightColor );
		}
	}

	private void setUpResultAnimations ( @NonNull PollChoice pollChoice )
	{
		if ( !TextUtils.isEmpty( pollChoice.getHighlightedText() ) )
		{
			// Falls back to transparent when no theme is present, which makes the border and the
			// highlight background invisible.
			highlightColor = theme.map( Theme::getAppSecondaryColor ).orElse( Color.TRANSPARENT );
			showBorder( true, highlightColor );
			highlightOverlay.setBackgroundColor( highlightColor );
			highlightOverlay.setVisibility( View.VISIBLE );
		}
		else
		{
			showBorder( false, highlightColor );
			highlightOverlay.setVisibility( View.GONE );
		}

		percentView.setVisibility( View.VISIBLE );
		// Share of votes as a fraction: 30 of 120 gives 0.25, which the counter animates from 0 to
		// 25 over one second.
		float progress = pollChoice.getCount() / (float) pollChoice.getTotal();
		AnimationUtils.percentView( 0, (int) ( progress * 100 ), percentView, 1000L );

		percentOverlay.setVisibility( View.VISIBLE );
		percentOverlay.setBackgroundColor( Utils.adjustAlpha( highlightColor, 0.7f ) );

		int itemHeight = itemView.getLayoutParams().height;
		// The overlay starts at y equal to the item's layout-param height and slides up; with a
		// height of 400, progress 0.25 and an edge margin of 16, it stops at 400 - 100 - 32 = 268.
		percentOverlay.setY( itemHeight );

		percentOverlay.animate()
				.y( itemHeight - ( progress * itemHeight ) - ( edgeMarginPx * 2 ) )
				.setInterpolator( new LinearOutSlowInInterpolator() )
				.setDuration( 1000L )
				.start();
	}

	private void showBorder ( boolean isEnabled, @ColorInt int borderColor )
	{
		// Borders are drawn only when the root view is a RoundRectLayout, and other roots are left
		// alone. Enabled borders are 7 dp wide, and disabled ones are set to zero width.
		if ( itemView instanceof RoundRectLayout )
		{
			( (RoundRectLayout) itemView ).setBorderPx( borderColor,
					isEnabled ?
							Utils.convertDpToPixels( 7 ) :
							0 );
		}
	}
}
