/*
 * Shows a user's profile header (name, biography, categories, post/follower/following counts,
 * avatar and background) above the section content handled by the base class. Arguments supply
 * either a UserInfo, a user id or a ready Section. With a section, the view is filled at once;
 * with only an id, sendRequest fetches the section and onDataReceived fills it. The userInfo and
 * userId fields are shared by the follow, edit and image-picking paths. typePickedImage is set
 * just before the crop screen opens and read when its result arrives. For the signed-in user's own
 * profile, edit controls replace the follow button, and picked images are uploaded and pushed to
 * UserInfoLiveData.
 */
package com.prinorix.ui.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.UserInfo;
import com.prinorix.entity.social.CODESCategory;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.manager.configuration.Section;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.manager.routing.custom.SpannableObject;
import com.prinorix.network.ContentResponseContainer;
import com.prinorix.network.ResponseContainer;
import com.prinorix.network.content.BooleanContent;
import com.prinorix.network.content.SectionContent;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.ui.CODESMainActivity;
import com.prinorix.ui.view.custom.RoundRectLayout;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.DrawableUtils;
import com.prinorix.utils.StringUtils;
import com.prinorix.utils.Utils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class UserProfileFragment extends BaseHeaderSectionFragment implements AppBarLayout.OnOffsetChangedListener
										, Utils.OnClickSpannableListener {
	
	private static final String  KEY_USER    = "key_user";
	private static final String  KEY_USER_ID = "UserId";
	private static final int MAX_CATEGORY_COUNT = 3;
	private static final int USER_BIO_MAX_LINES = 6;
	
	protected int dividerHeightPx;

	private String   userId;
	private UserInfo userInfo;
	
	private TextView detailsView;
	private TextView followView;
	private TextView showMoreView;
	private TextView postsValueView;
	private TextView followersValueView;
	private TextView followingValueView;

	private ViewGroup    categoriesView;

	private ImageView editProfileButton;
	private ImageView editBannerView;
	private ImageView editAvatarView;

	private AppBarLayout appBarLayout;
	private String typePickedImage = null;

	/**
	 * The id is stored under KEY_USER_ID, so onCreate reads it only when no UserInfo is passed
	 * under KEY_USER.
	 */
	public static UserProfileFragment newInstance( final String userId ) {
		final UserProfileFragment fragment = new UserProfileFragment();
		final Bundle              args     = new Bundle();
		args.putString( KEY_USER_ID,userId );
		fragment.setArguments( args );
		return fragment;
	}
	
	public static UserProfileFragment newInstance( final UserInfo userInfo ) {
		final UserProfileFragment fragment = new UserProfileFragment();
		final Bundle              args     = new Bundle();
		args.putSerializable( KEY_USER,userInfo );
		fragment.setArguments( args );
		return fragment;
	}
	
	/**
	 * The section and its index go under the "section" and "group_index" keys; this class never
	 * reads them back itself.
	 */
	public static UserProfileFragment newInstance( final Section section ,final int sectionIndex ) {
		final UserProfileFragment fragment = new UserProfileFragment();
		final Bundle              args     = new Bundle();
		args.putSerializable( "section" ,section );
		args.putInt( "group_index" ,sectionIndex );
		fragment.setArguments( args );
		return fragment;
	}
	
	@Override
	public void onCreate( @Nullable final Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		
		// With no theme, the divider height is 0, so the avatar ring drawn in onViewCreated gets a
		// zero border.
		dividerHeightPx  = theme.map( Theme::getDividerHeightPx ).orElse( 0 );
		
		final Bundle extra = getArguments();
		if ( extra != null ) {
			// A passed UserInfo takes precedence: its id wins over any KEY_USER_ID string in the
			// same bundle.
			userInfo = (UserInfo) extra.getSerializable( KEY_USER );
			if ( userInfo != null ) {
				userId = userInfo.getId();
			}
			else {
				userId = extra.getString( KEY_USER_ID );
			}
		}
		// Marking the first header as "profile" is what later lets updateFollowLabel and the image
		// pickers treat it as an editable own profile. Headers from a section fetched in
		// onDataReceived are not marked here.
		if ( section != null && !section.getHeaders().isEmpty()) {
			final UserInfo userInfo = (UserInfo) section.getHeaders().get( 0 );
			if ( userInfo != null ) {
				userInfo.setDisplayType( "profile" );
			}
		}

		AnalyticsManager.logEvent( R.string.event_user_profile_viewed );
	}
	
	@Nullable
	@Override
	public View onCreateView( @NonNull final LayoutInflater inflater ,@Nullable final ViewGroup container ,@Nullable final Bundle savedInstanceState ) {
		return inflater.inflate( R.layout.fragment_user_info ,container ,false );
	}
	
	@Override
	public void onViewCreated( @NonNull final View view ,@Nullable final Bundle savedInstanceState ) {
		super.onViewCreated( view ,savedInstanceState );
		
		// The toolbar is refreshed before the title is known; updateTitle refreshes it again once
		// a section supplies the username.
		onUpdateToolBar();

		appBarLayout = view.findViewById( R.id.main_appbar );
		final View headerContainerView = view.findViewById( R.id.headerContainerView );
		detailsView = view.findViewById( R.id.detailsView );
		categoriesView = view.findViewById( R.id.categoriesView );
		followView = view.findViewById( R.id.followView );
		editProfileButton = view.findViewById( R.id.edit_profile_button );
		editBannerView = view.findViewById( R.id.editBannerView );
		editAvatarView = view.findViewById( R.id.editAvatarView );
		showMoreView = view.findViewById( R.id.moreDetailsView );
		
		CODESViewUtils.setVisibility( userNameView ,View.GONE );
		initLabelTextView( view ,R.id.postsLabelView );
		initLabelTextView( view ,R.id.followersLabelView );
		initLabelTextView( view ,R.id.followingLabelView );
		postsValueView       = initValueTextView( view ,R.id.postsValueView );
		followersValueView   = initValueTextView( view ,R.id.followersValueView );
		followingValueView   = initValueTextView( view ,R.id.followingValueView );
		Utils.applyFont( detailsView ,secondaryFont );
		Utils.applyFontWithSize( followView ,primaryFont ,secondaryFont.getSize() );
		Utils.applyFontWithSize(showMoreView, primaryFont, errorFont.getSize());
		CODESViewUtils.setMargins( detailsView ,edgeMarginPx ,edgeMarginPx ,edgeMarginPx ,0 );
		CODESViewUtils.setMargins( editBannerView ,edgeMarginPx );
		CODESViewUtils.setMargins( editProfileButton ,edgeMarginPx );
		CODESViewUtils.setMargins( followView ,edgeMarginPx );
		CODESViewUtils.setMargins( showMoreView, edgeMarginPx, edgeMarginPx, edgeMarginPx, 0);
		followView.setOnClickListener( this );

		RoundRectLayout roundRectLayout = view.findViewById( R.id.imageLayout );
		// A corner radius of half the image size turns the rounded rectangle into a circle, e.g.
		// 100 px gives radius 50.
		roundRectLayout.setCornerRadius( getResources().getDimension(R.dimen.user_profile_image_size) * 0.5f );
		roundRectLayout.setBorderPx( Color.WHITE, dividerHeightPx );

		followView.setTextColor( appColor );
		showMoreView.setTextColor( appColor );
		// Choose header background color depending on theme (dark/light)
		final int headerBackgroundColor = Utils.isDark( textColor ) ? Color.WHITE : Color.BLACK;
        headerContainerView.setBackgroundColor( headerBackgroundColor );
        // The gradient runs from half to full opacity of the header colour, fading the cut-off
        // biography into the "more" button behind it.
        showMoreView.setBackground( DrawableUtils.getGradientDrawable( Utils.adjustAlpha(headerBackgroundColor, .5f),
								Utils.adjustAlpha(headerBackgroundColor, 1f),false) );
		// Registered here and removed in onDestroyView, so the listener never outlives this view.
		appBarLayout.addOnOffsetChangedListener( this );
		editProfileButton.setOnClickListener( this );
		avatarView.setOnClickListener( this );
		showMoreView.setOnClickListener( this );
		// A ready section is drawn immediately. Only a non-empty userId with no section triggers a
		// network fetch. With neither, the header stays empty.
		if ( section != null ) {
			updateTitle();
			setUpContent();
			// Only for the signed-in user's own header does the view follow UserInfoLiveData, so
			// edits made elsewhere redraw it.
			if( !section.getHeaders().isEmpty()
					&& UserInfoLiveData.isCurrentUser( ( (UserInfo) section.getHeaders().get( 0 ) ).getUid() ) )
				UserInfoLiveData.instance().observe( this ,this::updateUserInfo );
		}
		else if ( !TextUtils.isEmpty( userId ) ) {
			sendRequest();
		}

		View backgroundContainer = view.findViewById(R.id.backgroundContainer);
		if (backgroundContainer != null){
			// A 16/9 ratio matches the 16:9 crop used for picked backgrounds.
			CODESViewUtils.adjustHeight(backgroundContainer, 16/9f);
		}
	}
	
	/**
	 * Null input is ignored. Each block runs only if that optional part is present, so missing
	 * social data leaves the old text in place.
	 */
	private void updateUserInfo( UserInfo userInfo ){
		if(userInfo == null)
			return;
		userInfo.getSocial().ifPresent( userSocial -> {
			// Max lines is reset to unlimited first, so the line count measured after layout is
			// the full biography's. The post waits for that layout. For example, 9 lines is cut to
			// 6 and the "more" button is shown, while 4 lines hides it.
			detailsView.setMaxLines( Integer.MAX_VALUE );
			detailsView.setText( createBiography( userInfo.getScreenName() ,userSocial.getBiography() ) );
			detailsView.post( () -> {
				if(detailsView.getLineCount() > USER_BIO_MAX_LINES) {
					detailsView.setMaxLines(USER_BIO_MAX_LINES);
					showMoreView.setVisibility(View.VISIBLE);
				} else {
					showMoreView.setVisibility(View.GONE);
				}
			});
			postsValueView.setText( userSocial.getNumPosts() );
			followersValueView.setText( userSocial.getNumFollowers() );
			followingValueView.setText( userSocial.getNumFollowing() );
		} );
		userInfo.getMeta().ifPresent( userMeta -> {
			initCategories( userMeta.getCategories() );
		} );
		userInfo.getGamification().ifPresent( gamification -> {
			pointsValueView.setText( gamification.getPoints() );
		} );
		updateAvatar( userInfo.getAvatar() );
		updateBackground( userInfo.getBackground() );
	}
	
	@Override
	public void onDestroyView() {
		// The app bar is null if onViewCreated never ran, so removal is skipped.
		if (appBarLayout != null){
			appBarLayout.removeOnOffsetChangedListener( this );
		}
		super.onDestroyView();
	}
	
	private void updateTitle() {
		// Needs a view because onUpdateToolBar works on it. An empty header list leaves the title
		// unchanged.
		if ( getView() != null && section != null && !section.getHeaders().isEmpty() ) {
			final UserInfo userInfo = (UserInfo) section.getHeaders().get( 0 );
			if ( userInfo != null ) {
				title = userInfo.getUsername();
				onUpdateToolBar();
			}
		}
	}
	
	private void sendRequest() {
		showProgress();
		// The reply arrives in onDataReceived, which hides the progress shown here.
		App.graph().apiClient().getUserSection( userId ,this::onDataReceived );
	}
	
	private void onDataReceived( final ResponseContainer<SectionContent> container ) {
		try {
			final Section section = container.getData();
			
			if ( section != null ) {
				this.section = section;
				
				updateTitle();
				
				// A section with no items is kept and titled, and only the header contents are
				// filled in.
				if ( !section.getItems().isEmpty() ) {
					setUpContent();
				}
				else if ( !section.getHeaders().isEmpty() ) {
					userInfo = (UserInfo) section.getHeaders().get( 0 );
					updateUserInfo( userInfo );
					updateFollowLabel();
				}
			}
		} catch (final DataRequestException dre) {
			// getData throws when the request failed; the error is only printed. The finally block
			// still hides the progress, and the previous section is kept.
			dre.printStackTrace();
		} finally {
			hideProgress();
		}
	}
	
	@Override
	protected void setUpContent() {
		// The header fields are set before super.setUpContent, so userInfo and userId are current
		// when the base class builds the items.
		if ( !section.getHeaders().isEmpty() ) {
			userInfo = (UserInfo) section.getHeaders().get( 0 );
			userId = userInfo.getId();
			updateUserInfo( userInfo );
			updateFollowLabel();
		}
		super.setUpContent();
	}

	private Spannable createBiography( final String name, final String biography){
		final String formattedBiography = StringUtils.createBiography( name ,biography );
		// The formatted text is made clickable with this fragment as listener, so links land in
		// onClickSpannableLink.
		return StringUtils.makeSpannable( formattedBiography, this, postStatusAttributeColor );
	}
	
	private void updateFollowLabel() {
		// userInfo must be non-null here. Edit controls appear only when the shown user is the
		// signed-in one and the header is marked "profile". Every other case shows the follow
		// button.
		if ( UserInfoLiveData.isCurrentUser( userInfo.getPrimaryId() ) && userInfo.isDisplayType( "profile" ) ) {
			followView.setVisibility( View.GONE );

			editProfileButton.setVisibility(View.VISIBLE);
			editBannerView.setVisibility(View.VISIBLE);
			editAvatarView.setVisibility(View.VISIBLE);
			// The pencil icon is placed on the avatar's edge, using the position computed in
			// getEditAvatarIconPosition.
			PointF point = getEditAvatarIconPosition();

			editAvatarView.setX( point.x );

			editAvatarView.setY( point.y );
		}
		else {

			editProfileButton.setVisibility( View.GONE );
			editBannerView.setVisibility( View.GONE );
			editAvatarView.setVisibility( View.GONE );
			followView.setVisibility( View.VISIBLE );
			userInfo.getSocial().ifPresent( userSocial -> {
				// Without social data the button keeps whatever text it had.
				followView.setText( getString( userSocial.isFollowing()? R.string.unfollow: R.string.follow ) );
			} );

		}
	}

	private void initCategories( final List<CODESCategory> categories){
		// Old chips are removed on each call, so repeated updates never duplicate them. An empty
		// list leaves the container empty, at whatever visibility it already had.
		categoriesView.removeAllViews();
		if ( categories.isEmpty() )
			return;
		categoriesView.setVisibility( View.VISIBLE );
		// The screen width is split into three slots after four margins. For example, 1080 px with
		// 16 px margins gives (1080 - 64) / 3 = 338 px (integer division drops .67). More than
		// three categories overflow that width.
		final int categoryViewWidth = (getResources().getDisplayMetrics().widthPixels - edgeMarginPx * 4 ) / MAX_CATEGORY_COUNT;
		final int categoryViewHeight = getResources().getDimensionPixelSize( R.dimen.user_category_view_height );
		final float categoryRadius = categoryViewHeight * 0.5f;
		for (final CODESCategory category : categories) {
			final TextView categoryView = new TextView( getContext() );
			categoryView.setText( category.getName() );
			categoryView.setBackground( DrawableUtils.getRoundDrawable( appColor, categoryRadius ) );
			Utils.applyFontWithSize(categoryView, primaryFont, errorFont.getSize());
			categoryView.setTextColor( Color.WHITE );
			categoryView.setGravity( Gravity.CENTER );
			categoryView.setOnClickListener( view -> {
				// While the header is collapsed, the first tap only expands it; routing happens on
				// a tap once it is fully expanded.
				if ( !isHeaderExpanded() ) {
					appBarLayout.setExpanded( true );
				} else {
					RoutingManager.route( category );
				}
			} );
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( categoryViewWidth, categoryViewHeight);
			params.setMargins( edgeMarginPx, edgeMarginPx, 0, edgeMarginPx);
			categoriesView.addView( categoryView, params );
		}
	}
	
	@Override
	public void onClick( final View v ) {
		final Context context = getContext();

		switch ( v.getId() ) {
			case R.id.edit_profile_button: {
				final Uri         uri = new Uri.Builder().scheme( "form" ).authority( "profile_edit" ).build();
				RoutingManager.route( uri );
				break;
			}

            case R.id.avatarView: {
                selectAvatarImage();
                break;
            }

			case R.id.headerBackgroundView: {
				selectBackgroundImage();
				break;
			}

			case R.id.followView: {
				toggleFollow();
				break;
			}

			case R.id.postsLabelView:
			case R.id.postsValueView: {
				if (appBarLayout != null) {
					// Collapsing the header brings the posts content below into view.
					appBarLayout.setExpanded( false );
				}
				break;
			}

			case R.id.followersLabelView:
			case R.id.followersValueView: {
				// Follow lists open only inside CODESMainActivity; in any other host the tap does
				// nothing.
				if ( context instanceof CODESMainActivity ) {
					( (CODESMainActivity) context ).openAsChildFragment( FollowFragment.newInstance( userInfo ,FollowFragment.DisplayType.FOLLOWERS ),null );
				}
				break;
			}

			case R.id.followingLabelView:
			case R.id.followingValueView: {
				if ( context instanceof CODESMainActivity ) {
					( (CODESMainActivity) context ).openAsChildFragment( FollowFragment.newInstance( userInfo, FollowFragment.DisplayType.FOLLOWING ),null );
				}
				break;
			}
			case R.id.pointsLabelView:
			case R.id.pointsValueView: {
				RoutingManager.routeToNav( "leaderboard" );
				break;
			}

			case R.id.moreDetailsView:{
				openMoreDetails();
				break;
			}
		}
	}

	private void openMoreDetails() {
		// This reads the signed-in user's data from UserInfoLiveData only when the profile shown
		// is the signed-in user's own; otherwise the userInfo field of the profile being shown.
		final UserInfo userInfo = this.userInfo != null && UserInfoLiveData.isCurrentUser( this.userInfo )
				? UserInfoLiveData.instance().getValue() : this.userInfo;
		if(userInfo == null)
			return;
		userInfo.getSocial()
				.ifPresent(userS -> {
					// The screen name serves both as the title and inside the formatted biography,
					// matching what createBiography shows in the header.
					final SpannableObject spannableObject = new SpannableObject(userInfo.getScreenName(),
							StringUtils.createBiography(userInfo.getScreenName(), userS.getBiography()));
					RoutingManager.route(spannableObject);
				});
	}

	private void selectBackgroundImage() {
		// Only the signed-in user's own "profile" header can change its background; any other case
		// returns without opening the cropper.
		if ( userInfo == null || ! userInfo.isDisplayType( "profile" ) || !UserInfoLiveData.isCurrentUser( userInfo ) )
				return;
		final Context context = getContext();
		if(context == null)
			return;
		// Set before the crop activity starts so onActivityResult knows which upload to make.
		typePickedImage = "background";
		// Crops a 16:9 rectangle, requested at 1920x1080 and saved as JPEG.
		CropImage.activity()
				.setCropShape(CropImageView.CropShape.RECTANGLE)
				.setAspectRatio(16,9)
				.setRequestedSize(1920,1080)
				.setOutputCompressFormat( Bitmap.CompressFormat.JPEG )
				.start( context, this );
	}

	private void selectAvatarImage() {
		// The same guard as selectBackgroundImage, applied to the avatar.
		if ( userInfo == null || ! userInfo.isDisplayType( "profile" ) || !UserInfoLiveData.isCurrentUser( userInfo ) )
			return;

		final Context context = getContext();
		if(context == null)
			return;
		typePickedImage = "avatar";
		// A square crop shown as an oval, requested at 1280x1280 and saved as JPEG.
		CropImage.activity()
				.setCropShape(CropImageView.CropShape.OVAL)
				.setAspectRatio(1,1)
				.setRequestedSize(1280,1280)
				.setOutputCompressFormat( Bitmap.CompressFormat.JPEG )
				.start( context, this );
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results carrying this request code are handled. The picked type is cleared for
		// success, error and cancel alike, so a stale type cannot tag a later result.
		if (requestCode == 203) {
			CropImage.ActivityResult result = CropImage.getActivityResult( data );
			if ( resultCode == Activity.RESULT_OK ) {
				uploadImage( result.getUri().getPath(), typePickedImage );
			} else if ( resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE ) {
				Timber.e( result.getError() );
			}
			typePickedImage=null;
		}
	}

	private void uploadImage( String path, String type ){
		Timber.d("ImageUri: %s, type: %s", path, type);

		// The name uses the signed-in user's id, not the profile's userId. For example,
		// "avatar_42_<millis>.jpg", or "avatar_0_<millis>.jpg" when no id is known.
		final UserInfo user = UserInfoLiveData.instance().getValue();
		final String userId = user != null ? user.getPrimaryId() : "";

		String imageName = String.format(Locale.getDefault(), "%1$s_%2$s_%3$d.jpg",
				type,
				TextUtils.isEmpty( userId )? "0" : userId,
				System.currentTimeMillis() );

		// A null or unknown type matches neither branch, so nothing is uploaded.
		if ("avatar".equalsIgnoreCase( type )) {
			App.graph().apiClient().uploadAvatar( new File( path ), imageName,
					container -> onAvatarUploaderResult( container ) );
		} else if ("background".equalsIgnoreCase( type )) {
			App.graph().apiClient().uploadProfileBackground( new File( path ), imageName,
					container -> onBackgroundUploaderResult( container ) );
		}
	}

	private void onAvatarUploaderResult( ContentResponseContainer<UserInfo> container ){
		try {
			// getData throws DataRequestException on a failed upload, which skips the view and
			// live-data updates. An empty list still logs success.
			final List<UserInfo> children = container.getData().getObjects();
			if ( !children.isEmpty() ) {
				final UserInfo child = children.get( 0 );
				updateAvatar( child.getAvatar() );
				// Updating UserInfoLiveData also lets other screens observing it show the new
				// avatar.
				UserInfoLiveData.instance().updateAvatarUrl( children.get( 0 ).getAvatar() );
			}
			Timber.d( "Avatar uploaded successful" );
		} catch (DataRequestException e) {
			e.printStackTrace();
		}
	}

	private void onBackgroundUploaderResult( ContentResponseContainer<UserInfo> container ){
		try {
			final List<UserInfo> children = container.getData().getObjects();
			if ( !children.isEmpty() ) {
				final UserInfo child = children.get( 0 );
				updateBackground( child.getBackground() );
				// The new background URL is stored in UserInfoLiveData, as with the avatar.
				UserInfoLiveData.instance().updateBackgroundUrl( children.get( 0 ).getBackground() );
			}
			Timber.d( "Profile background uploaded successful" );
		} catch (DataRequestException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds where the icon's centre sits on the avatar circle at 225 degrees. Cosine and sine are
	 * both about -0.707 there, and Android's y axis points down, so that point is upper-left. For
	 * example, a radius of 50 gives centre 14.64, and a 24 px icon is offset by 12 to 2.64.
	 */
	private PointF getEditAvatarIconPosition() {
		final float imageSize = getResources().getDimension(R.dimen.edit_image_size);

		final float avatarSizeR = getResources().getDimension(R.dimen.user_profile_image_size)/2;

		final double avatarIconAngle = 225d;
		final double angle = Math.toRadians(avatarIconAngle);
		final double radius = avatarSizeR;
		final double centerX = radius + Math.cos(angle) * radius;
		final double centerY = radius + Math.sin(angle) * radius;

		return new PointF( (float)centerX - imageSize/2 , (float)centerY - imageSize/2);
	}
	
	private void toggleFollow() {
		// Signed-out users get a toast and no request. With no social data, nothing happens
		// either.
		if (!UserInfoLiveData.isLoggedIn() ) {
			DialogUtils.showShortToast( getContext(), R.string.login_to_follow );
			return;
		}
		userInfo.getSocial().ifPresent( userSocial -> {
			if ( userSocial.isFollowing() ) {
				// current is the state being requested: false to unfollow, true to follow.
				App.graph().apiClient().unFollowUser( userId , container -> onFollowDataReceived( container, false ) );
			}
			else {
				App.graph().apiClient().followUser( userId , container -> onFollowDataReceived( container, true ) );
			}
		} );
	}
	
	private void onFollowDataReceived( final ResponseContainer<BooleanContent> container, final boolean current ) {
		try {
			// Throws DataRequestException when the request failed
			container.getData();
			
			userInfo.getSocial().ifPresent( userSocial -> {
				// Local state is set only after the request succeeded, and only once per change.
				// Follower and following counts are adjusted in place rather than fetched again.
				if ( userSocial.isFollowing() == current )
					return;
				// Following changes the signed-in user's following count in the live data and this
				// user's follower count on screen by one.
				userSocial.setFollowing( current );
				if ( current ) {
					UserInfoLiveData.instance().incrementFollowing();
					followersValueView.setText( userSocial.incrementNumFollowers() );
				}
				else {
					UserInfoLiveData.instance().decrementFollowing();
					followersValueView.setText( userSocial.decrementNumFollowers() );
				}
				updateFollowLabel();
			} );
		} catch (final DataRequestException dre) {
			dre.printStackTrace();
		}
	}
	
	@Override
	public void onClickSpannableLink( final String link ) {
	}


	@Override
	public void onOffsetChanged( final AppBarLayout appBarLayout, final int i ) {
		if ( categoriesView != null ) {
			// The chips dim to half opacity whenever the header is not fully expanded, hinting
			// that a tap will expand it first.
			categoriesView.setAlpha(isHeaderExpanded() ? 1.0f : 0.5f);
		}
	}

	public boolean isHeaderExpanded() {
		// The bar counts as expanded only when its bottom equals its height, meaning its top edge
		// sits at 0. A missing bar counts as collapsed.
		return appBarLayout != null ? ( appBarLayout.getHeight() - appBarLayout.getBottom() == 0 ) : false;
	}
}
