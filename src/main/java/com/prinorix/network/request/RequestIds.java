/*
 * Holds the string ids of configured network requests as compile-time constants grouped by
 * feature, with a private constructor so the class only serves its fields.
 * DefaultRequestProvider.provideRequest compares exact strings, so an id that differs from the
 * configured key in spelling or case ends in NoSuchElementException.
 */
package com.prinorix.network.request;

/**
 * Identifiers of the configured network requests.
 */
public final class RequestIds {
	/*
	 * Data
	 */
	public static final String PERMISSION_UPLOAD = "permission_upload";
	/**
	 * Being compile-time constants, these values are copied into calling classes when they are
	 * compiled, so changing one requires recompiling its callers.
	 */
	public static final String UPLOAD_USER_VIDEO = "upload_user_video";
	public static final String LOGIN = "login";
	/**
	 * The value get_app_versions does not follow the constant name; only the string reaches the
	 * lookup.
	 */
	public static final String APP_UPDATE = "get_app_versions";
	public static final String SEARCH = "search";
	public static final String GET_SECTION = "get_section";

	public static final String FORM_GET_HANDLER = "form_get_handler";
	public static final String FORM_POST_HANDLER = "form_post_handler";

	public static final String PLAYLISTS = "playlists";
	public static final String PLAYLISTS_ADD = "playlists_add";
	public static final String PLAYLISTS_DELETE = "playlists_delete";
	public static final String GET_CUES = "get_cues";
	public static final String ASSETS_COLLECTION = "assets_collection";
	public static final String ASSETS_PLAYLIST = "assets_playlist";
	public static final String ASSETS_SHOW = "assets_show";

	public static final String UPDATE_REACTIONS = "update_reactions";

	public static final String FAVORITES_ADD = "favorites_add";
	public static final String FAVORITES_DELETE = "favorites_delete";

	/**
	 * Name and value are worded differently here and for SHARE_APP, so search for the string when
	 * tracing a configured request.
	 */
	public static final String UPGRADE_TO_PREMIUM = "premium_upgrade";

	public static final String SHARE_APP = "share_this_app";

	public static final String UPLOAD_PROFILE_BACKGROUND = "upload_profile_background";
	public static final String UPLOAD_PROFILE_AVATAR = "upload_profile_avatar";
	public static final String PROFILE_AVATARS = "profile_avatars";
	public static final String PROFILE_NAMES = "profile_names";
	public static final String PROFILE_UPDATE = "profile_update";
	
	public static final String REGISTER = "register";
	/**
	 * register and register_push_device are distinct ids; a map lookup never treats one as a
	 * prefix of the other.
	 */
	public static final String REGISTER_PUSH_DEVICE = "register_push_device";

	/*
	 * Radio
	 */
	public static final String RADIO_PLAY = "radio_play";
	public static final String RADIO_ADVANCE = "radio_advance";
	public static final String RADIO_LIKE = "radio_like";

	/*
	 * Video
	 */
	public static final String INCREMENT_VIEWS = "increment_views";
	
	/**
	 * Start, jump and finish each have their own id rather than one id with a parameter.
	 */
	public static final String VIDEO_START = "video_start";
	public static final String VIDEO_JUMP = "video_jump";
	public static final String FINISH_VIEW = "finish_view";

	public static final String INCREMENT_BOOK_VIEWS = "increment_book_views";
	public static final String INCREMENT_GAME_VIEWS = "increment_game_views";

	public static final String ADD_COMMENT = "add_comment";
	public static final String DELETE_COMMENT = "delete_comment";
	public static final String REPORT_COMMENT = "report_comment";
	public static final String CREATE_POST = "create_post";
	public static final String DELETE_POST = "delete_post";
	public static final String REPORT_POST = "report_post";

	public static final String MESSAGES = "messages";

	public static final String GENERATE_LINK_PREVIEW = "generate_link_preview";

	public static final String FOLLOW_USER = "follow_user";
	public static final String UNFOLLOW_USER = "unfollow_user";
	
	public static final String REGISTER_AD_EVENT = "register_ad_event";
	public static final String REGISTER_VAST_FILL = "register_vast_fill";
	

	public static final String VOTE = "vote";

	// Playlists
	public static final String PLAYLIST_PREVIOUS = "playlist_previous";
	/**
	 * Playlist stepping and single-video stepping use separate id pairs, playlist_next/previous
	 * here and video_next/previous below.
	 */
	public static final String PLAYLIST_NEXT = "playlist_next";

	public static final String VIDEO_NEXT = "video_next";
	public static final String VIDEO_PREVIOUS = "video_previous";
	
	// Search
	public static final String SEARCH_SHOW = "search_show";
	/**
	 * Search per content type is a separate id next to the general SEARCH above.
	 */
	public static final String SEARCH_EPISODE = "search_episode";
	public static final String SEARCH_STATION = "search_station";
	public static final String SEARCH_BOOK = "search_book";
	public static final String SEARCH_GAME = "search_game";

	/**
	 * Private so no instance is created; together with the final class, the type only carries
	 * constants.
	 */
	private RequestIds() {
	}
}
