/*
 * Plays one video episode with ExoPlayer inside an Activity, and ties playback to cue-based ads,
 * smart-watch remote control, 360° camera moves and next/previous/jump navigation. The static
 * startActivity entry points pack the episode, an optional parent id and optional DRM parameters
 * into the intent. onCreate and onNewIntent read them back and, when the episode has cues and ads
 * are enabled, ask ContentManager to load cues before any player is built. initializePlayer builds
 * the player, DRM session manager and track selector once, then prepares a media source whose type
 * comes from the URL or a container override; releasePlayer saves the play state and position so
 * the next initialization can restore them. Above API 23 the player is created and released in
 * onStart/onStop, and at or below it in onResume/onPause.
 */
package com.prinorix.video;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.Video;
import com.prinorix.entity.cues.Cue;
import com.prinorix.livedata.PlaybackItemLiveData;
import com.prinorix.livedata.VideoServiceLiveData;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.manager.ContentManager;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.network.ContentResponseContainer;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.playback.player.AbstractPlaybackControl;
import com.prinorix.ui.video.AbstractVideoSuggestionActivity;
import com.prinorix.ui.video.AdsActivity;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.StringUtils;
import com.prinorix.utils.Utils;
import com.prinorix.web.RequestHelper;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import java8.util.Optional;

import timber.log.Timber;

@Deprecated
public class OldPlaybackActivity extends Activity implements LoadMiniCoverTask.LoadCoverCallback, SmartWatchReceiver.ActionListener,
	ExoPlayer.EventListener, View.OnClickListener,
	AbstractPlaybackControl.PlaybackControlsListener,
	PlayerView.PlaybackHomeActionListener, ContentManager.OnCuesListener, PlayerView.PlayerTimelineListener {

	/**
	 * Intent extra keys. The three DRM extras are written only when a scheme UUID is supplied, so
	 * initializePlayer uses the presence of the UUID extra alone to decide whether to build a DRM
	 * session manager.
	 */
	private static final String
		KEY_EPISODE = "param_episode",
		KEY_PARENT_ID = "parent_id",
		KEY_DRM_SCHEME_UUID_EXTRA = "drm_scheme_uuid",
		KEY_DRM_LICENSE_URL = "drm_license_url",
		KEY_DRM_KEY_REQUEST_PROPERTIES = "drm_key_request_properties";

	// Activity extras

	private PlayerView playerView;
	/**
	 * Hidden in onCreate; when tapped it copies the episode URL to the clipboard.
	 */
	private TextView debugTextView;
	/**
	 * Shown only while playerNeedsSource is true, that is after a player error or before a source
	 * is prepared; tapping it runs initializePlayer again.
	 */
	private Button retryButton;

	/**
	 * Null whenever the player has been released, so most methods below check it before use.
	 */
	private SimpleExoPlayer player;

	/**
	 * Recreated with each player and set to null on release; the caption and audio methods read
	 * its mapped track info.
	 */
	private DefaultTrackSelector trackSelector;
	private VideoDebugTextHelper debugViewHelper;

	/**
	 * Starts true, then releasePlayer copies the player's play-when-ready flag into it, so a
	 * recreated player resumes in the same playing or paused state.
	 */
	private boolean shouldAutoPlay;
	/**
	 * Set by onTimelineChanged. When true, initializePlayer restores the saved window and
	 * position; when false, it seeks to the stored playback progress. onNewIntent resets it so a
	 * new episode never reuses the old episode's position.
	 */
	private boolean isTimelineStatic;
	/**
	 * Window index and position saved by releasePlayer; the position is C.TIME_UNSET when the
	 * timeline was empty or the window could not be seeked.
	 */
	private int playerWindow;
	private long playerPosition;

	/**
	 * Enabled only for 360° episodes; started in onStart and stopped in onStop.
	 */
	private final VRSensor vrSensor = new VRSensor();

	/**
	 * Built with the shared bandwidth meter and used to load media segments. Manifests for DASH
	 * and SmoothStreaming use a separate factory without the meter.
	 */
	private DataSource.Factory mediaDataSourceFactory;
	private Handler mainHandler;
	private EventLogger eventLogger;

	/**
	 * Scratch object reused for each Timeline.getWindow call.
	 */
	private Timeline.Window window;
	private Video episode;

	private SmartWatchReceiver smartWatchReceiver;
	/**
	 * Filled asynchronously by LoadMiniCoverTask and null until then; sent to the watch with every
	 * state update.
	 */
	private Bitmap miniVideoCover;
	private boolean captionsEnabled = false;
	/**
	 * Overwritten by buildMediaSource with a short tag for the stream type, and sent with view
	 * counts, suggestions and navigation requests.
	 */
	private String deliveryFormat = "hls";
	/**
	 * Set in initializePlayer: "h265" when the episode supports 4K, otherwise "h264".
	 */
	private String videoEncoding = "h264";

	/**
	 * Set to true by next, previous and jump actions. onBackPressed passes its negation to
	 * updateGlobalEpisodeViews, so a view is not counted when leaving for another episode.
	 */
	private Boolean changingContent = false;
	/**
	 * Set when a mid-roll pauses playback; onResume clears it and resumes playback once the ad
	 * screen returns.
	 */
	private Boolean videoPausedForAds = false;
	/**
	 * Number of automatic retries onActionError has made. It is capped at 3 and reset by
	 * releasePlayer.
	 */
	private int playbackRetries = 0;
	/**
	 * True between onResume and onPause; the delayed retry in onActionError checks it both when
	 * scheduling and when running.
	 */
	private Boolean isActive = false;

	private String parentId;

	private float elapsedTimeSeconds = 0f;

	/**
	 * Set when the video reaches its end, so onAllCuesCompleted opens suggestions only after a
	 * post-roll and not after earlier ad breaks.
	 */
	private boolean videoCompleted; //supplementary flag
	/**
	 * True when the current episode has cues; together with Common.DISABLE_ADS it gates cue
	 * loading, cue checks and player start.
	 */
	private boolean hasCues = false; // supplementary flag

	/**
	 * Starts playback with no parent id and no DRM.
	 */
	public static void startActivity(Context context, Video episode) {
		startActivity(context, episode, null);
	}

	public static void startActivity(Context context, Video episode, String parentId) {
		startActivity(context, episode, parentId, null, null, null);
	}

	/**
	 * Builds the intent and starts this activity. It also logs the playing event and, when an API
	 * client exists, counts a video start for the episode.
	 */
	public static void startActivity(
		Context context,
		Video episode,
		@Nullable String parentId,
		@Nullable UUID
			drmSchemeUuid,
		@Nullable String drmLicenseUrl,
		@Nullable String[] drmKeyRequestProperties) {
		Intent intent = new Intent(context, OldPlaybackActivity.class).putExtra(KEY_EPISODE, episode);
		// The license URL and key request properties are attached only together with the UUID;
		// without a UUID, initializePlayer ignores them.
		if (drmSchemeUuid != null) {
			intent.putExtra(KEY_DRM_SCHEME_UUID_EXTRA, drmSchemeUuid.toString());
			intent.putExtra(KEY_DRM_LICENSE_URL, drmLicenseUrl);
			intent.putExtra(KEY_DRM_KEY_REQUEST_PROPERTIES, drmKeyRequestProperties);
		}

		// Always written; when parentId is null, getStringExtra in onCreate returns null.
		intent.putExtra(KEY_PARENT_ID, parentId);

		// Only the start of the activity depends on a non-null context; the analytics event and
		// the start count below run either way.
		if(context != null && intent != null)
			Utils.startActivity(context, intent);
		AnalyticsManager.logEvent(R.string.event_playing_video);

		if (App.graph().apiClient() != null && episode != null) {
			App.graph().apiClient().incrementVideoStart(episode);
		}
	}

	/**
	 * Renderer indices, not track types: they are passed to setRendererDisabled and
	 * getTrackGroups, so they depend on the renderer order of the player built by
	 * ExoPlayerFactory.
	 */
	private static final int TRACK_AUDIO = 1;
	private static final int TRACK_TEXT = 2;

	/**
	 * Static, so bandwidth estimates carry over between players and between activity instances.
	 */
	private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
	/**
	 * Factory used only for the caption and audio selection overrides.
	 */
	private static final TrackSelection.Factory ADAPTIVE_FACTORY = new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
	private static final CookieManager DEFAULT_COOKIE_MANAGER;

	static {
		// Accepts cookies only from the server that set them; onCreate installs it as the
		// process-wide default cookie handler.
		DEFAULT_COOKIE_MANAGER = new CookieManager();
		DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
	}

	// Activity lifecycle

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {

		// Cleared for each new activity instance so a previous completion does not trigger
		// suggestions after ads.
		videoCompleted = false;

		parentId = getIntent().getStringExtra(KEY_PARENT_ID);
		shouldAutoPlay = true;
		// Media data source with the bandwidth meter, so adaptive selection can use the measured
		// throughput.
		mediaDataSourceFactory = buildDataSourceFactory(true);
		mainHandler = new Handler();
		window = new Timeline.Window();
		// The default is replaced only when it is a different handler, so recreating the activity
		// keeps the same cookie store.
		if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
			CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
		}

		// Without the extra, episode stays null and initializePlayer returns at once, so no player
		// is ever built.
		if (getIntent().hasExtra(KEY_EPISODE)) {
			episode = (Video) getIntent().getSerializableExtra(KEY_EPISODE);
		}else {
			episode = null;
		}

		PlaybackItemLiveData.instance().setCurrentItem(episode);

		smartWatchReceiver = new SmartWatchReceiver();

		if (null != episode) {
			vrSensor.setEnabled(episode.is360Video());
		}

		// super.onCreate runs after the non-view fields are set; everything after it needs the
		// inflated layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playback);
		View rootView = findViewById(R.id.root);
		rootView.setOnClickListener(this);

		debugTextView = findViewById(R.id.debug_text_view);
		debugTextView.setVisibility(View.GONE);
		debugTextView.setOnClickListener(this);
		retryButton = findViewById(R.id.retry_button);
		retryButton.setOnClickListener(this);

		playerView = findViewById(R.id.player_view);
		playerView.requestFocus();
		playerView.setControlsListener(this);
		playerView.setHomeActionListener(this);

		// If cues must be loaded first, player creation waits: onStart and onResume build the
		// player only once cues are loaded, or onPreRollCompleted builds it after the pre-roll.
		hasCues = (episode != null && episode.hasCues());
		if (hasCues && !Common.DISABLE_ADS) {
			ContentManager.getInstance().loadCues(this, true);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Releasing first saves the old episode's state and frees the player. Clearing
		// isTimelineStatic makes the next initialization seek to the new episode's stored progress
		// and not the old position.
		releasePlayer();
		isTimelineStatic = false;
		setIntent(intent);
		parentId = intent.getStringExtra(KEY_PARENT_ID);
		episode = intent.hasExtra(KEY_EPISODE) ? (Video) intent.getSerializableExtra(KEY_EPISODE) : null;
		hasCues = (episode != null && episode.hasCues());
		PlaybackItemLiveData.instance().setCurrentItem(episode);
		if (hasCues && !Common.DISABLE_ADS) {
			ContentManager.getInstance().loadCues(this, true);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsManager.onStartSession(this);


		// Paired with the unregister call in onStop.
		smartWatchReceiver.register(this, this);
		vrSensor.start(this, playerView);


		// Above API 23 the player is built in onStart so it exists while the activity is visible
		// but not resumed; it still waits for cues unless there are none or ads are disabled.
		if (Util.SDK_INT > 23 && (ContentManager.getInstance().isCuesLoaded() || !hasCues || Common.DISABLE_ADS)) {
			initializePlayer();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// When online and the first routing stack entry's text contains "video", this screen
		// closes itself at once through onBackPressed.
		if (RequestHelper.isOnline() && !RoutingManager.isEmptyStack() && RoutingManager.getStackRouting().get(0) != null) {
			String topItem = RoutingManager.getStackRouting().get(0).toString();
			if (topItem != null) {
				if (topItem.indexOf("video") > -1) {
					onBackPressed();
				}
			}
		}

		isActive = true;

		// At API 23 or below the player was released in onPause, so it is rebuilt here. On newer
		// versions this only runs if onStart did not build it, for example because cues were not
		// loaded yet.
		if ((Util.SDK_INT <= 23 || player == null) && (ContentManager.getInstance().isCuesLoaded() || !hasCues || Common.DISABLE_ADS)) {
			initializePlayer();
		}

		playerView.initFocus();

		// Resume playback that was paused for ads
		if(videoPausedForAds) {
			// The flag is cleared before playing, so a failed resume is not retried on every later
			// onResume.
			videoPausedForAds = false;

			try{
				playerView.play();
			}catch(Exception e){
				Timber.d("VIDEO Can't Resume Video After Ads");
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		isActive = false;

		// At API 23 and below the player is released on pause; newer versions keep it until
		// onStop.
		if (Util.SDK_INT <= 23) {
			releasePlayer();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		AnalyticsManager.onEndSession(this);

		smartWatchReceiver.unregister(this);
		vrSensor.stop();

		if (Util.SDK_INT > 23) {
			releasePlayer();
		}
	}

	@Override
	public void onBackPressed() {
		// The activity is finished first, while the player is still alive, so progress, watch
		// state and view counts can read its position. The player itself is released later in
		// onPause or onStop.
		super.onBackPressed();
		if (player != null) {
			Timber.i("SMART_WATCH: onBackPressed");
			updateSmartWatchState();

			updateGlobalEpisodeState();
			updateGlobalEpisodeViews(!changingContent);
		}
		// Detaches this activity from ContentManager so cue callbacks stop arriving after leaving.
		ContentManager.getInstance().setOnCuesListener(null);

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Reached after Util.maybeRequestReadExternalStoragePermission asked for storage access
		// for a local file. An empty result, as when the request is cancelled, counts as denied
		// and closes the screen.
		if (grantResults.length > 0
			&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			initializePlayer();
		} else {
			showToast("Storage access denied");
			finish();
		}
	}

	// Activity input

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// See whether the player view wants to handle media or DPAD keys events.
		if (handle360Key(event)) {
			return true;
		}
		// Any key not taken by 360° navigation shows the controller. The event goes to the normal
		// dispatch first and to the player view's media key handling only if that did not consume
		// it.
		playerView.showController();
		return super.dispatchKeyEvent(event) || playerView.dispatchMediaKeyEvent(event);
	}

	/**
	 * Only for 360° episodes with the controller hidden: each D-pad press moves the camera by 10
	 * (left -10 and right +10 on the first axis, up +10 and down -10 on the third). Key-up events
	 * are consumed as well, so they never reach the controller.
	 */
	private boolean handle360Key(KeyEvent event) {
		boolean result = false;
		if (null != episode && episode.is360Video()) {
			if (!playerView.isControllerVisible()) {
				switch (event.getKeyCode()) {
					case KeyEvent.KEYCODE_DPAD_LEFT:
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							playerView.shiftCameraPosition(-10f, 0, 0);
						}
						result = true;
						break;
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							playerView.shiftCameraPosition(10f, 0, 0);
						}
						result = true;
						break;
					case KeyEvent.KEYCODE_DPAD_UP:
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							playerView.shiftCameraPosition(0, 0, 10f);
						}
						result = true;
						break;
					case KeyEvent.KEYCODE_DPAD_DOWN:
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							playerView.shiftCameraPosition(0, 0, -10f);
						}
						result = true;
						break;
				}
			}
		}
		return result;
	}

	// OnClickListener methods

	@Override
	public void onClick(View view) {
		// Retry builds the player if missing and prepares the source again, since a player error
		// left playerNeedsSource true.
		if (view.getId() == R.id.retry_button) {
			initializePlayer();
		} else if (view.getId() == R.id.debug_text_view && episode != null && !TextUtils.isEmpty(episode.getVideoURL())) {
			// Only when the episode has a non-empty URL; the URL is copied as plain text.
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("Video Path", episode.getVideoURL());
			clipboard.setPrimaryClip(clip);
			showToast("Video path copied to clipboard");
		}
	}

	// Internal methods

	private void initializePlayer() {
		Intent intent = getIntent();

		Timber.i("VIDEO_ADS: initialize player %b", player == null);
		// Nothing can play without an episode; the player stays null.
		if (episode == null) {
			return;
		}

		// The player and its listeners are created once per release cycle; later calls only
		// prepare a new source when needed.
		if (null == player) {
			UUID drmSchemeUuid = intent.hasExtra(KEY_DRM_SCHEME_UUID_EXTRA)
				? UUID.fromString(intent.getStringExtra(KEY_DRM_SCHEME_UUID_EXTRA)) : null;
			DrmSessionManager<FrameworkMediaCrypto> drmSessionManager = null;
			if (drmSchemeUuid != null) {
				Timber.d("DRM: video url: %s", episode.getVideoURL());
				Timber.d("DRM: licence uuid: %s", drmSchemeUuid.toString());
				String drmLicenseUrl = intent.getStringExtra(KEY_DRM_LICENSE_URL);
				Timber.d("DRM: licence url: %s", drmLicenseUrl);
				String[] keyRequestPropertiesArray = intent.getStringArrayExtra(KEY_DRM_KEY_REQUEST_PROPERTIES);
				Timber.d("DRM: licence request properties is null: %b", keyRequestPropertiesArray == null);
				HashMap<String, String> keyRequestProperties = null;
				// Flat array of alternating keys and values turned into a map. A trailing unpaired
				// element is dropped, for example ["A","1","B"] gives {A=1}. Arrays shorter than 2
				// give a null map and no extra properties.
				if (null != keyRequestPropertiesArray && keyRequestPropertiesArray.length >= 2) {
					keyRequestProperties = new HashMap<>();
					for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
						keyRequestProperties.put(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
					}
				}
				// If the device cannot handle the scheme, the method logs and returns without a
				// player, so playback does not start.
				try {
					drmSessionManager = buildDrmSessionManager(drmSchemeUuid, drmLicenseUrl, keyRequestProperties);
				} catch (UnsupportedDrmException e) {
					Timber.e(e, "DRM Unsupported for file: %s", episode.getVideoURL());
					return;
				}
			}

			TrackSelection.Factory videoTrackSelectionFactory =
				new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
			trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

			// A null session manager means clear, non-DRM playback.
			player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, new DefaultLoadControl(), drmSessionManager);
			player.addListener(this);

			eventLogger = new EventLogger(trackSelector);
			player.addListener(eventLogger);
			player.addAudioDebugListener(eventLogger);
			player.addVideoDebugListener(eventLogger);
			player.addMetadataOutput(eventLogger);

			playerView.setPlayerTimelineListener(this);
			// Tells the view whether the file is local, based on its URL scheme.
			playerView.setPlayer(player, episode, isStoredVideo());
			player.setPlayWhenReady(shouldAutoPlay);
			debugViewHelper = new VideoDebugTextHelper(player, debugTextView, episode.getVideoURL());
			debugViewHelper.start();
			// Makes the block below prepare a source for the new player.
			playerNeedsSource = true;
		}
		// With a null URL the player exists but is never prepared, and the retry button stays
		// visible.
		if (playerNeedsSource && episode.getVideoURL() != null) {
			Uri videoFileUri = Uri.parse(episode.getVideoURL());
			// For local files that need storage permission, the request is made and preparation
			// stops here; onRequestPermissionsResult calls initializePlayer again if access is
			// granted.
			if (Util.maybeRequestReadExternalStoragePermission(this, videoFileUri)) {
				// The player will be reinitialized if the permission is granted.
				return;
			}

			MediaSource mediaSource = buildMediaSource(videoFileUri, episode.getVideoContainerOverride());

			// Position and state are reset only for a non-static timeline; for a static one the
			// saved position below is restored.
			player.prepare(mediaSource, !isTimelineStatic, !isTimelineStatic);
			if (isTimelineStatic) {
				// C.TIME_UNSET means releasePlayer could not save a seekable position, so playback
				// starts at the window's default position.
				if (playerPosition == C.TIME_UNSET) {
					Timber.d("Seek player to default position");
					player.seekToDefaultPosition(playerWindow);
				} else {
					Timber.d("Seek player to last position");
					player.seekTo(playerWindow, playerPosition);
				}
			} else {
				//VIDEO - seek to the stored playback progress
				player.seekTo(playerWindow, PlaybackProgressTracker.getPlaybackProgress(episode));
				// Counted as a resumed video each time playback starts from stored progress.
				AnalyticsManager.logEvent(R.string.event_resumed_video);
			}
			// Captions start disabled for each newly prepared source unless the user turned them
			// on earlier in this activity.
			if(!captionsEnabled) {
				trackSelector.setRendererDisabled(TRACK_TEXT, true);
				trackSelector.clearSelectionOverrides(TRACK_TEXT);
			}

			// Cleared so a later call does not prepare the same source again, and so the retry
			// button hides.
			playerNeedsSource = false;
			updateButtonVisibilities();
		}

		// Micro Cover
		String microCoverUrl = episode.getThumbnailUrl();
		if(episode.isSupport4K()){
            videoEncoding = "h265";
        }else{
            videoEncoding = "h264";
        }

		// Runs on every initializePlayer call, including retries; the loaded bitmap arrives in
		// onEpisodeMiniCoverLoaded.
		if(microCoverUrl != null) {
			new LoadMiniCoverTask(microCoverUrl, this).execute();
		}
	}

	/**
	 * License requests go over HTTP through a data source without the bandwidth meter, and each
	 * map entry is added as a key request property. A null map adds nothing.
	 */
	private DrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManager(
		UUID uuid,
		String licenseUrl,
		Map<String, String> keyRequestPropertiesArray) throws UnsupportedDrmException {
		HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(
			licenseUrl,
			false,
			buildHttpDataSourceFactory(false));
		if (keyRequestPropertiesArray != null) {
			for (Map.Entry<String, String> entry : keyRequestPropertiesArray.entrySet()) {
				drmCallback.setKeyRequestProperty(entry.getKey(), entry.getValue());
			}
		}
		return new DefaultDrmSessionManager<>(uuid,
			FrameworkMediaDrm.newInstance(uuid),
			drmCallback,
			null,
			mainHandler,
			eventLogger);
	}

	private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
		// Passing null turns off bandwidth metering for this factory.
		return App.getInstance().buildHttpDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
	}

	/**
	 * Picks the media source from the content type and records deliveryFormat as a side effect. A
	 * non-empty override is used as an extension: "m3u8" becomes ".m3u8" and gives HLS. Otherwise
	 * the URL's last path segment is used, so "clip.mpd" gives DASH and "clip.mp4" falls to the
	 * extractor source.
	 */
	private MediaSource buildMediaSource(
		Uri uri,
		String overrideExtension) {

		@C.ContentType int type = Util.inferContentType(!TextUtils.isEmpty(overrideExtension)
			? "." + overrideExtension : uri.getLastPathSegment());
		switch(type) {
			case C.TYPE_DASH:
				deliveryFormat = "mpd";
				// The manifest is fetched without bandwidth metering, while the chunks use the
				// metered mediaDataSourceFactory.
				return new DashMediaSource(uri, buildDataSourceFactory(false),
						new DefaultDashChunkSource.Factory(mediaDataSourceFactory), mainHandler, eventLogger);
			case C.TYPE_SS:
				deliveryFormat = "sl";
				return new SsMediaSource(uri, buildDataSourceFactory(false),
						new DefaultSsChunkSource.Factory(mediaDataSourceFactory), mainHandler, eventLogger);
			case C.TYPE_HLS:
				deliveryFormat = "hls";
				return new HlsMediaSource(uri, mediaDataSourceFactory, mainHandler, eventLogger);
			case C.TYPE_OTHER:
				deliveryFormat = "mp4";
				return new ExtractorMediaSource(uri, mediaDataSourceFactory, new DefaultExtractorsFactory(),
						mainHandler, eventLogger);
			default: {
				// Thrown for any type constant other than the four handled above.
				throw new IllegalStateException("Unsupported type: " + type);
			}
		}
	}

	private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
		return App.getInstance()
			.buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
	}

	private void releasePlayer() {
		// A fresh player gets a full set of three automatic retries.
		playbackRetries = 0;

		if (null != player) {
			debugViewHelper.stop();
			debugViewHelper = null;
			shouldAutoPlay = player.getPlayWhenReady();
			playerWindow = player.getCurrentWindowIndex();
			// Reset first, so the position survives only when the current window is seekable; an
			// empty or unseekable timeline restarts at the default position.
			playerPosition = C.TIME_UNSET;
			Timeline timeline = player.getCurrentTimeline();
			if (timeline.isEmpty()) {

			} else if (timeline.getWindow(playerWindow, window).isSeekable) {
				playerPosition = player.getCurrentPosition();
			}
			player.release();
			player = null;
			trackSelector = null;
			eventLogger = null;
		}

		if (null != playerView) {
			// Drops pending view messages so none run against the released player.
			playerView.removeMessages();
		}
	}

	// Player.EventListener implementation

	@Override
	public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
		// Static when the timeline is non-empty and its last window is not dynamic; an on-demand
		// file gives true, while a live window or an empty timeline gives false.
		isTimelineStatic = !timeline.isEmpty()
			&& !timeline.getWindow(timeline.getWindowCount() - 1, window).isDynamic;
	}

	@Override
	public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
		updateButtonVisibilities();
		// Warns the user when the device has no renderer for the video or audio tracks; a null
		// mapping skips both checks.
		MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
		if (mappedTrackInfo != null) {
			if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_VIDEO)
				== MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
				showToast("Unsupported Video");
			}
			if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_AUDIO)
				== MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
				showToast("Unsupported Audio");
			}
		}
	}

	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

		if(playbackState == Player.STATE_ENDED) {
			showControls();
		}
		updateButtonVisibilities();

	}

	@Override
	public void onPlayerError(ExoPlaybackException e) {
		// An error marks the source as needed and shows the retry button; automatic retries happen
		// separately in onActionError.
		playerNeedsSource = true;
		updateButtonVisibilities();
		showControls();
	}

	@Override
	public void onLoadingChanged(boolean isLoading) {
		// Do nothing.
	}

	@Override
	public void onRepeatModeChanged(int repeatMode) {

	}

	@Override
	public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

	}

	@Override
	public void onPositionDiscontinuity(int reason) {

	}

	@Override
	public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
		// Do nothing.
	}

	@Override
	public void onSeekProcessed() {

	}

	// User controls

	private void updateButtonVisibilities() {

		retryButton.setVisibility(playerNeedsSource ? View.VISIBLE : View.GONE);

	}

	private void showToast(String message) {
		// Uses the application context, so the toast does not hold this activity and can still
		// appear after finish().
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
	}

	/**
	 * True when the player has no prepared source; it drives preparation in initializePlayer and
	 * the retry button's visibility.
	 */
	private boolean playerNeedsSource;

	private void updateGlobalEpisodeState() {
		if(player != null){
			// Progress is stored in milliseconds; initializePlayer seeks to it when the timeline
			// is not static.
			PlaybackProgressTracker.storePlaybackProgress(episode, player.getCurrentPosition());
		}
	}

	/**
	 * Positions are truncated to whole seconds. Live episodes use 0 of 120 so the remaining-time
	 * check always passes. A view is counted and the finish event logged only if more than one
	 * second remains; for example a 600 s video at 599.5 s gives 600 − 599 = 1 and logs nothing.
	 */
	private void updateGlobalEpisodeViews(Boolean countViews) {
		if(player != null) {
			int currentTime = (int) (player.getCurrentPosition() / 1000);
			int episodeDuration = (int) (player.getDuration() / 1000);
			if(episode != null && episode.isLive()){
				currentTime = 0;
				episodeDuration = 120;
			}
			if (countViews && episodeDuration - currentTime > 1) {
				if (App.graph().apiClient() != null && episode != null) {
					App.graph().apiClient().incrementViews(episode,
							currentTime,
							(int) elapsedTimeSeconds,
							deliveryFormat,
							videoEncoding);
				}
			}

			if (episodeDuration - currentTime > 1){
				AnalyticsManager.logVideoFinished(currentTime, episodeDuration);
			}
		}
	}

	private void showControls() {
	}

	private boolean isStoredVideo() {
		if (episode != null && episode.getVideoURL() != null && episode.getVideoURL().length() > 0 &&
				Uri.parse(episode.getVideoURL()) != null) {
			final List<String> remoteSchemes = Arrays.asList("http", "https");
			if (!remoteSchemes.contains(Uri.parse(episode.getVideoURL()).getScheme())) {
				return true;
			}
		}
		return false;
	}

	// Bitmap loading
	@Override
	public void onEpisodeMiniCoverLoaded(@Nullable Bitmap miniCover) {
		// The cover is saved for later updates and pushed to the watch at once.
		miniVideoCover = miniCover;
		Timber.i("SMART_WATCH: onEpisodeMiniCoverLoaded");
		updateSmartWatchState();
	}
	//
	// Smart Watch
	//
	@Override
	public void onUpdateWatchVideoState() {
		Timber.i("SMART_WATCH: onUpdateWatchVideoState");
		updateSmartWatchState();
	}

	@Override
	public void onWatchActionPlay() {
		playerView.play();
		Timber.i("SMART_WATCH: onWatchActionPlay");
		updateSmartWatchState();
	}

	@Override
	public void onWatchActionPause() {
		playerView.pause();
		Timber.i("SMART_WATCH: onWatchActionPause");
		updateSmartWatchState();
	}

	@Override
	public void onWatchActionExit() {
		onActionHome();
	}

	@Override
	public void onWatchActionForward() {
		onActionNextVideo();
	}

	@Override
	public void onWatchActionBackward() {
		onActionPreviousVideo();
	}

	@Override
	public void onWatchActionRewind() {
		playerView.rewind();
		Timber.i("SMART_WATCH: onWatchActionRewind");
		updateSmartWatchState();
	}

	@Override
	public void onWatchActionJump(){
		onActionJump();
	}

	/**
	 * Sends playback state to the watch only while a player exists. A player is only created while
	 * episode is non-null, and it is released before episode is replaced.
	 */
	private void updateSmartWatchState(){
		if(player != null){
			smartWatchReceiver.sendUpdateState(this,
				playerView.isPlayerPrepared(),
				player.getPlayWhenReady(),
				episode.getName(),
				miniVideoCover,
				player.getDuration(),
				player.getCurrentPosition());
		}
	}

	//
	// PlaybackControlsListener
	//
	@Override
	public void onActionVideoReady() {
		Timber.i("SMART_WATCH: onActionVideoReady");
		updateSmartWatchState();
	}

	@Override
	public void onActionHome() {
		// Home leaves the screen the same way Back does.
		onBackPressed();
		updateSmartWatchState();
	}

    /**
     * Snapshot taken at completion for use after the post-roll: lastDuration is in milliseconds
     * and lastAccessed in seconds.
     */
    private long lastDuration;
    private long lastAccessed;

	@Override
	public void onActionVideoComplete() {
		Timber.i("SMART_WATCH: onActionVideoComplete");
		updateSmartWatchState();

        if (player != null) {
            lastDuration = player.getDuration();
            lastAccessed = player.getCurrentPosition()/ 1000;
        } else {
            // fallback value
            lastDuration = 30;
            lastAccessed = 0;
        }

        videoCompleted = true;
        if (hasCues && !Common.DISABLE_ADS) {
			// With cues, completion is passed to ContentManager with -2L; the suggestion screen is
			// then opened from onAllCuesCompleted once the ads finish.
			ContentManager.getInstance().checkCues(-2L);
	    } else {
           // Without ads, suggestions open (or the screen finishes for a stored video) and the
           // screen closes at once.
           startVideoSuggestion();
           onBackPressed();
       }
	}

	@Override
	public void onActionError() {
		// Up to three retries, each rebuilding the player 500 ms later and only if the activity is
		// still active. The count goes up even when no retry is scheduled, and the fourth error
		// logs the saved error details and finishes.
		if (playbackRetries < 3) {
			playbackRetries++;
			Handler handler = new Handler();
			if (isActive) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isActive) {
							initializePlayer();
						}
					}
				}, 500);
			}
		} else {
			AnalyticsManager.logEvent(R.string.event_player_error_on_video, "url", App.getInstance().getPlayerErrorUrl());
			if(App.getInstance().getPlayerErrorPlaybackException() != null) {
				Timber.e(App.getInstance().getPlayerErrorPlaybackException(), "Player error on file: %s", App.getInstance().getPlayerErrorUrl());
				Timber.e(App.getInstance().getPlayerErrorPlaybackException(), "playerFailed [" + App.getInstance().getPlayerErrorTimingString() + "]");
			}

			// Clears the error details held on the App instance so a later session does not report
			// them again.
			App.getInstance().setPlayerErrorPlaybackException(null);
			App.getInstance().setPlayerErrorUrl(null);
			App.getInstance().setPlayerErrorTimingString(null);
        	finish();
		}
	}

	@Override
	public void onActionPause() {
		Timber.i("SMART_WATCH: onActionPause");
		updateSmartWatchState();
	}

	@Override
	public void onActionPlay() {
		Timber.i("SMART_WATCH: onActionPlay");
		updateSmartWatchState();
	}

	@Override
	public DefaultTrackSelector getTrackSelector(){
		return trackSelector;
	}

	@Override
	public void onClosedCaptionsChanged(String language){
		// Enables the first text track group whose first format's language matches ignoring case,
		// so "EN" matches "en". A null language or no match turns captions off. A null mapping
		// returns without changing anything.
		if(language != null){
			MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
			if (mappedTrackInfo == null) {
				return;
			}

			TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(TRACK_TEXT);

			int trackGroupIndex = -1;
			for (int i = 0; i < trackGroups.length; i++) {
				if (trackGroups.get(i) != null
					&& trackGroups.get(i).getFormat(0) != null
					&& trackGroups.get(i).getFormat(0).language != null
					&& language.equalsIgnoreCase(trackGroups.get(i).getFormat(0).language)){
					trackGroupIndex = i;
					break;
				}
			}

			if(trackGroupIndex > -1) {
				trackSelector.setRendererDisabled(TRACK_TEXT, false);
				MappingTrackSelector.SelectionOverride selectionOverride = new MappingTrackSelector.SelectionOverride(
					ADAPTIVE_FACTORY, trackGroupIndex, 0);
				trackSelector.setSelectionOverride(TRACK_TEXT, trackGroups, selectionOverride);
				showToast(StringUtils.getLanguageName(language) + " Closed Captions Enabled");
				captionsEnabled = true;
				player.seekTo(player.getCurrentPosition());  //Forces the player to show cc
				return;
			}
		}

		// Reached for a null or unmatched language: captions are turned off and the flag cleared,
		// so a re-prepared source also keeps them off.
		captionsEnabled = false;
		trackSelector.setRendererDisabled(TRACK_TEXT, true);
		trackSelector.clearSelectionOverrides(TRACK_TEXT);
		showToast("Closed Captions Disabled");
		player.seekTo(player.getCurrentPosition());  //Forces the player to apply the change
	}

	@Override
	public void onAudioTrackChanged(String language) {
		// Same matching as for captions on the audio renderer, but a null or unmatched language
		// leaves the current audio unchanged and shows no message.
		if(language != null){
			MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
			if (mappedTrackInfo == null) {
				return;
			}

			TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(TRACK_AUDIO);

			int trackGroupIndex = -1;
			for (int i = 0; i < trackGroups.length; i++) {
				if (trackGroups.get(i) != null
						&& trackGroups.get(i).getFormat(0) != null
						&& trackGroups.get(i).getFormat(0).language != null
						&& language.equalsIgnoreCase(trackGroups.get(i).getFormat(0).language)){
					trackGroupIndex = i;
					break;
				}
			}

			if(trackGroupIndex > -1) {
				trackSelector.setRendererDisabled(TRACK_AUDIO, false);
				MappingTrackSelector.SelectionOverride selectionOverride = new MappingTrackSelector.SelectionOverride(
						ADAPTIVE_FACTORY, trackGroupIndex, 0);
				trackSelector.setSelectionOverride(TRACK_AUDIO, trackGroups, selectionOverride);
				showToast(StringUtils.getLanguageName(language) + " Audio Track Enabled");
				player.seekTo(player.getCurrentPosition() + 1000);  //Forces the player to switch audio
				return;
			}
		}
	}

	/**
	 * Local videos just close; streamed ones open the suggestion screen with the duration in
	 * milliseconds and the position in whole seconds.
	 */
	private void startVideoSuggestion() {
		if (isStoredVideo()) {
            finish();
		}else if(episode != null && player != null) {
			AbstractVideoSuggestionActivity.startActivityForResult(
					this, episode, deliveryFormat, videoEncoding,
					String.valueOf(player.getDuration()),
					String.valueOf((player.getCurrentPosition() / (long) 1000)),
					parentId,
					0);
		}
	}

	/**
	 * Uses the snapshot from onActionVideoComplete, because by the time all cues finish the player
	 * may no longer hold those values.
	 */
	private void startVideoSuggestionAfterPostRoll() {
        AbstractVideoSuggestionActivity.startActivityForResult
                (this, episode, deliveryFormat, videoEncoding, String.valueOf(lastDuration),
                String.valueOf(lastAccessed), parentId, 0);
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public void onActionJump() {
		// Only one episode request runs at a time; the flag is cleared in onNextContentLoaded or
		// onEpisodeLoadingFailed.
		if(isNewEpisodeIsLoading){
			return;
		}

		isNewEpisodeIsLoading = true;
		// Detaching the timeline listener stops cue and live-end checks while the next episode
		// loads.
		playerView.setPlayerTimelineListener(null);

		VideoServiceLiveData.instance().resetAutoPlays();

		// Progress is saved before the request so returning to this episode later resumes where it
		// stopped.
		updateGlobalEpisodeState();

		if (!App.getInstance().shouldJumpAll()) {
			episode.getCategory();
		}

		changingContent = true;

		DialogUtils.showShortToast(this, getString(R.string.toast_jump_episode));

		if(episode != null) {
			// The episode's duration is what is sent as the current-time argument of the request.
			String currentTime = String.valueOf(episode.getDuration());
			String totalTime = "0";
			if (player != null) {
				totalTime = String.valueOf(player.getCurrentPosition() / (long) 1000);
			}
			if(App.graph() != null && App.graph().apiClient() != null) {
				// The response is handled by onNextContentLoaded, which starts the new episode or
				// undoes the loading state.
				App.graph().apiClient().getContentForJump(episode,
						currentTime,
						deliveryFormat,
						videoEncoding,
						this::onNextContentLoaded);
			} else {
				// Without an API client, the guard is reset and the listener reattached so the
				// user can try again.
				onEpisodeLoadingFailed();
			}
		}
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public void onActionPreviousVideo() {
		// Same guard and flow as onActionJump, asking for the previous item.
		if(isNewEpisodeIsLoading){
			return;
		}

		isNewEpisodeIsLoading = true;
		playerView.setPlayerTimelineListener(null);

		VideoServiceLiveData.instance().resetAutoPlays();

		updateGlobalEpisodeState();

		changingContent = true;

		DialogUtils.showShortToast(this, getString(R.string.toast_previous_episode));

		if (episode != null) {
			String currentTime = String.valueOf(episode.getDuration());
			String totalTime = "0";
			if (player != null) {
				totalTime = String.valueOf(player.getCurrentPosition() / (long) 1000);
			}

			if (App.graph() != null && App.graph().apiClient() != null) {
				App.graph().apiClient().getPreviousContent(episode, currentTime, deliveryFormat, videoEncoding, this::onNextContentLoaded);
			} else {
				onEpisodeLoadingFailed();
			}
		}
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public void onActionNextVideo() {
		// Same guard and flow as onActionJump, asking for the next item.
		if(isNewEpisodeIsLoading){
			return;
		}

		isNewEpisodeIsLoading = true;
		playerView.setPlayerTimelineListener(null);

		VideoServiceLiveData.instance().resetAutoPlays();

		updateGlobalEpisodeState();

		changingContent = true;

		DialogUtils.showShortToast(this, getString(R.string.toast_next_episode));

		if (episode != null) {
			String currentTime = String.valueOf(episode.getDuration());
			String totalTime = "0";
			if (player != null) {
				totalTime = String.valueOf(player.getCurrentPosition() / (long) 1000);
			}

			if (App.graph() != null && App.graph().apiClient() != null) {
				App.graph().apiClient().getNextContent(episode,
						currentTime, deliveryFormat, videoEncoding,
						this::onNextContentLoaded);
			} else {
				onEpisodeLoadingFailed();
			}
        	}
		}

		
	private boolean isNewEpisodeIsLoading;

	/**
	 * Undoes the loading state set by a navigation action: clears the guard and reattaches the
	 * timeline listener.
	 */
	private void onEpisodeLoadingFailed() {
		isNewEpisodeIsLoading = false;
		playerView.setPlayerTimelineListener(this);
	}


	/**
	 * getData may throw DataRequestException, which resets the loading state. On success, the
	 * current screen is closed through onBackPressed, which saves progress and skips the view
	 * count because changingContent is true, and a new instance is started for the loaded Video.
	 */
	private void onNextContentLoaded(final ContentResponseContainer<CODESContentObject> container) {
		try {
			final Optional<CODESContentObject> contentObjectOptional = container.getData().getFirstItem();

			if(!contentObjectOptional.isPresent()) {
				Timber.w("couldn't obtain next episode to watch");
				onEpisodeLoadingFailed();
				return;
			}

			try {
				// A NullPointerException while closing is logged and does not stop the new episode
				// from starting.
				onBackPressed();
			} catch (NullPointerException error) {
				Timber.e(error, "Failed to pop backstack on load next episode");
			}

			// Only Video content can be played here; any other content type counts as a failed
			// load.
			if (!(contentObjectOptional.get() instanceof Video)) {
				Timber.w("wrong type for change content");
				onEpisodeLoadingFailed();
				return;
			}
			// Uses the shortest overload, so the new episode starts with no parent id and no DRM,
			// and a new video start is counted.
			startActivity(this, (Video) contentObjectOptional.get());

			isNewEpisodeIsLoading = false;

		}catch(DataRequestException error){
			Timber.e(error, "Failed to load next episode");
			isNewEpisodeIsLoading = false;
			playerView.setPlayerTimelineListener(this);

		}
	}


	@Override
	public void onMinimizeButtonPressed() {

	}

	@Override
	public void onZoomPressed() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands every activity result, including the ad screen started with
		// ContentManager.REQUEST_CODE_ADS, to ContentManager.
		ContentManager.getInstance().onCuesResult(requestCode, resultCode, data);
	}

	@Override
	public void onPreRollCompleted() {
		// Once the pre-roll is over the player is built; this is where playback starts when cues
		// had to be handled first.
		initializePlayer();
	}

	@Override
	public void onShowPreRoll(boolean useAds, List<Cue> cueList) {
		startAds(cueList);
	}

	@Override
	public void onShowMidRoll(List<Cue> cueList) {
		// The pause is posted to the UI thread, and the flag makes onResume restart playback after
		// the ads. If pausing throws, the flag stays false and playback is not resumed
		// automatically.
		if(player != null && playerView !=  null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						playerView.pause();
						videoPausedForAds = true;
					}catch(Exception e){
						videoPausedForAds = false;
						Timber.d("VIDEO, Unable to Pause for Ads");
					}

				}
			});
		}

		startAds(cueList);
	}

	@Override
	public void onShowPostRoll(List<Cue> cueList) {
		startAds(cueList);
	}

	private void startAds(List<Cue> cues) {
		// Each ad break opens the ad screen with the current episode and the cues for that break.
		AdsActivity.startWith(this, ContentManager.REQUEST_CODE_ADS, episode, cues);
	}

	@Override
	public void onAdClicked(Intent data) {
		// The click URL is passed back to the caller with result code 1, and the player closes.
		String adClickUrl = data.getStringExtra("click_url");
		Intent intent = new Intent();
		intent.putExtra("click_url", adClickUrl);
		setResult(1, intent);
		finish();
	}

	@Override
	public void onAdShowingCompleted() {
		// After an ad, cue checking continues from the current position, or -1L when within the
		// last second: with a 60000 ms duration, 30000 passes through but 59500 becomes -1L.
		// Without a player, the saved position is used, or -1L if it was unset.
		if (null != player) {
			long playerPos = player.getCurrentPosition();
			playerPos = playerPos < (player.getDuration() - 1000) ? playerPos : -1L;
			ContentManager.getInstance().checkCues(playerPos);
		} else {
			Timber.tag("MIDROLL_DEBUG").d("playerPosition: %d", playerPosition);
			ContentManager.getInstance().checkCues(playerPosition != C.TIME_UNSET ? playerPosition : -1L);
		}
	}

	@Override
	public void onAdShowingCanceled() {
		// Cancelling an ad leaves the player screen.
		onBackPressed();
	}

	@Override
	public void onAllCuesCompleted() {
		// Only a break that followed completion leads to suggestions; mid-roll or pre-roll
		// completion does nothing here.
		if (videoCompleted) {
			startVideoSuggestionAfterPostRoll();
			try {
				onBackPressed();
			}catch(IllegalStateException e){
				Timber.d("OldPlaybackActivity, Can't close after all ads");
			}

		}
	}

	@Override
	public void onPlayerTimelineChanged(long currentPosition) {
		// Every position update from the view is checked against the cue list.
		if (hasCues && !Common.DISABLE_ADS) {
			ContentManager.getInstance().checkCues(currentPosition);
		}

		// Close a live stream once its end date has passed
		if(playerView != null && episode != null && episode.isLive()){
			// Compares wall-clock seconds with the live end date. The screen closes only once now
			// is past a non-negative end date: with an end of 1000, time 1001 closes and time 1000
			// does not, and a negative end date never closes it.
			int time = (int)(System.currentTimeMillis()/1000);

			if ((time < episode.getLiveStartDate() || (time > episode.getLiveEndDate() && episode.getLiveEndDate() >= 0))
					&& time > episode.getLiveEndDate() && episode.getLiveEndDate() >= 0) {
				try {
					this.onBackPressed();
				}catch(IllegalStateException e){
					Timber.d("OldPlaybackActivity, Can't close after live stream");
				}
			}
		}
	}

	@Override
	public boolean getHasClosedCaptions() {
		// Local copy; false is returned when no player, and so no selector, exists.
		DefaultTrackSelector trackSelector = this.trackSelector;
		if (trackSelector == null) {
			return false;
		}

		MappingTrackSelector.MappedTrackInfo mappedTrackInfo = this.trackSelector.getCurrentMappedTrackInfo();
		if (mappedTrackInfo == null) {
			return false;
		}

		// Captions count as available only when some text track's first format is English ("en",
		// any case); other languages are ignored.
		boolean foundClosedCaptions = false;
		TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(TRACK_TEXT);
		for (int i = 0; i < trackGroups.length; i++) {
			if (trackGroups.get(i) != null
					&& trackGroups.get(i).getFormat(0) != null
					&& trackGroups.get(i).getFormat(0).language != null
					&& trackGroups.get(i).getFormat(0).language.equalsIgnoreCase("en")) {
				foundClosedCaptions = true;
				break;
			}
		}

		return foundClosedCaptions;
	}

	@Override
	public Context getListenerContext() {
		return this;
	}
}
