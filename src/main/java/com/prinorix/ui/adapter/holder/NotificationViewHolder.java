/*
 * Binds a social notification to a list row. The constructor inflates the layout, styles the body
 * text and sizes the avatar once, and update fills the views for each notification passed in. Rows
 * dated later than the stored last-access time get a tinted background. The first subject, when it
 * is a UserInfo, supplies the avatar and its tap route, and the first package supplies the side
 * thumbnail. Links inside the body text come back through onClickSpannableLink, which hands them
 * to RoutingManager.
 */
package com.prinorix.ui.adapter.holder;

import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.UserInfo;
import com.prinorix.entity.social.Notification;
import com.prinorix.manager.configuration.Row;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.ui.view.custom.RoundRectLayout;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.SharedPreffUtils;
import com.prinorix.utils.StringUtils;
import com.prinorix.utils.Utils;

public class NotificationViewHolder extends BaseItemViewHolder implements Utils.OnClickSpannableListener
{
	@ColorInt
	private final int highLightColor;

	private ImageView avatarView;
	private TextView bodyView;
	private ImageView packageImageView;
	private RoundRectLayout packageImageLayout;

	public NotificationViewHolder ( ViewGroup container, boolean isUsingDivider )
	{
		super( LayoutInflater.from( container.getContext() ).inflate( R.layout.item_notification,
				container,
				false ),
				isUsingDivider,
				HolderType.NOTIFICATION );

		avatarView = itemView.findViewById( R.id.userImageView );
		bodyView = itemView.findViewById( R.id.bodyView );
		packageImageView = itemView.findViewById( R.id.packageImageView );
		packageImageLayout = itemView.findViewById( R.id.packageImageLayout );

		Utils.applyFont( bodyView, fontManager.getSecondaryFont() );
		highLightColor = Utils.adjustAlpha( appColor, 0.15f );

		CODESViewUtils.setBackgroundColor( itemView, R.id.item_layout, postBackgroundColor );
		CODESViewUtils.setMargins( bodyView, 0, edgeMarginPx, edgeMarginPx, edgeMarginPx );
		CODESViewUtils.setMargins( packageImageLayout, 0, edgeMarginPx, edgeMarginPx, edgeMarginPx );

		// A zero radius leaves the avatar frame with its layout defaults; otherwise the configured
		// percent radius rounds it and it gets edge margins.
		if ( userImagePercentRadius != 0 )
		{
			RoundRectLayout avatarLayout = itemView.findViewById( R.id.userImageLayout );
			avatarLayout.setCornerRadius( userImagePercentRadius );
			CODESViewUtils.setMargins( avatarLayout, edgeMarginPx );
		}

		updateAvatarDimensions( avatarView );
	}

	private void updateAvatarDimensions ( View view )
	{
		// Size is 3.6 times the secondary font size in dp, so a size of 14 gives 50.4 dp before
		// conversion to pixels; equal width and height keep the avatar square.
		int size = Utils.convertDpToPixels( 3 * ( fontManager.getSecondaryFont().getSize()
				+ ( fontManager.getSecondaryFont().getSize() * 0.2f ) ) );

		view.getLayoutParams().width = size;
		view.getLayoutParams().height = size;
	}

	private void updateHightlight ( Notification notification )
	{
		// SRC_ATOP paints the tint only where the background is drawn; clearing it in the other
		// branch matters because the same background object is kept across binds.
		if ( isNewNotification( notification ) )
		{
			itemView.getBackground().setColorFilter( highLightColor, PorterDuff.Mode.SRC_ATOP );
		}
		else
		{
			itemView.getBackground().clearColorFilter();
		}
	}

	private boolean isNewNotification ( Notification notification )
	{
		long itemDate = notification.getDateInMillis();
		// A date of zero or less never counts as new; with last access at 1000 ms, a date of 1500
		// is new and a date of 1000 is not.
		return itemDate > 0 && itemDate > SharedPreffUtils.getLastNotificationAccess();
	}

	@Override
	public void update ( int position, CODESContentObject codesObject, Row configuration )
	{
		super.update( position, codesObject, configuration );

		if ( ! ( codesObject instanceof Notification ) )
		{
			return;
		}

		Notification notification = (Notification) codesObject;

		updateHightlight( notification );

		// Reset to the placeholder with no click first, so a notification without a UserInfo
		// subject does not keep the avatar or route from an earlier bind.
		imageManager.displayImageWithPlaceholder( null, avatarView, R.drawable.profile_placeholder );
		avatarView.setOnClickListener( null );
		avatarView.setClickable( false );

		if ( ! notification.getSubjects().isEmpty() )
		{

			CODESContentObject subjectObject = notification.getSubjects().get( 0 );
			// The avatar and its click are set only when the first subject is a UserInfo.
			// Otherwise the avatar shows the placeholder and has no click handler.
			if ( subjectObject instanceof UserInfo )
			{
				UserInfo user = (UserInfo) subjectObject;
				imageManager.displayImageWithPlaceholder( user.getAvatar(), avatarView, R.drawable.profile_placeholder );
				avatarView.setOnClickListener( view -> RoutingManager.route( user ) );
			}
		}

		if ( ! notification.getPackages().isEmpty() )
		{

			CODESContentObject packageObject = notification.getPackages().get( 0 );
			// Only the first package is shown; user packages are rounded and cropped when a radius
			// is configured, while other content fits whole inside the frame.
			packageImageLayout.setVisibility( View.VISIBLE );

			if ( packageObject instanceof UserInfo )
			{
				if ( userImagePercentRadius != 0 )
				{
					packageImageLayout.setCornerRadius( userImagePercentRadius );
					packageImageView.setScaleType( ImageView.ScaleType.CENTER_CROP );
				}
			}
			else
			{
				packageImageView.setScaleType( ImageView.ScaleType.FIT_CENTER );
			}

			imageManager.displayImage( packageObject.getThumbnailUrl(), packageImageView );
			packageImageView.setOnClickListener( view -> RoutingManager.route( packageObject ) );
		}
		else
		{
			packageImageLayout.setVisibility( View.GONE );
		}

		// Links in the spannable call back into this holder, and LinkMovementMethod is what lets
		// taps on those spans reach their handlers.
		bodyView.setText( StringUtils.makeSpannable( notification.getBody(), this, postStatusAttributeColor ) );
		bodyView.setMovementMethod( LinkMovementMethod.getInstance() );
	}

	@Override
	public void onClickSpannableLink ( String link )
	{
		RoutingManager.route( link );
	}
}
