/*
 * Runs a remote "now playing" screen for one video episode, played through a TVManager that
 * RadioHolder holds as the shared stream manager, either by streaming it directly or by sending
 * commands to a TV app. onCreate makes sure that shared manager is a TVManager. onViewCreated
 * wires the seek bar, the volume bar and the buttons, then starts the episode from the arguments
 * or reopens the one RadioHolder already holds. In TV-app mode a main-thread handler polls the app
 * and setRemoteContent redraws the screen from each JSON reply; otherwise the stream manager
 * reports through onRadioStateChanged and onPositionChanged. Episodes with cues get ads through
 * ContentManager, whose callbacks pause the stream, launch AdsActivity and then resume or finish
 * playback.
 */
package com.prinorix.ui.nowplaying;

import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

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
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.network.ContentResponseContainer;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.radio.RadioHolder;
import com.prinorix.radio.TVStateObserver;
import com.prinorix.tv.TVManager;
import com.prinorix.ui.manager.ImageManager;
import com.prinorix.ui.utils.PressedEffectStateListDrawable;
import com.prinorix.ui.video.AbstractVideoSuggestionActivity;
import com.prinorix.ui.video.AdsActivity;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.DialogUtils;
import com.prinorix.video.PlaybackProgressTracker;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class NowPlayingEpisodeFragment extends BaseNowPlayingFragment implements TVStateObserver, View.OnClickListener, ContentManager.OnCuesListener {

    /**
     * Argument key under which newInstance serializes the episode for onViewCreated to read.
     */
    private static final String PARAM_EPISODE = "param_episode";
    private SeekBar mVolumeBar;
    /**
     * Episode on screen; clear() nulls it, and several handlers check it before acting.
     */
    private Video episode;
    private String parentId;
    /**
     * Updated from stream state callbacks and TV-app replies; the ad callbacks use it to choose
     * between toggling (pausing) and stopping the stream.
     */
    private boolean isPlaying;
    /**
     * Read by updateInfoUI to place the progress bar; set to 0 when playback completes.
     */
    private long currentProgress;
    /**
     * True while the user drags the progress bar, so that onPositionChanged does not overwrite the
     * dragged position.
     */
    private boolean isUserSeeking = false;
    /**
     * Copied from the episode only in setUpNewEpisode's local-stream branch; gates every cue load
     * and cue check.
     */
    private boolean hasCues = false;
    /**
     * Set when a mid-roll pauses a playing stream; onResume toggles the stream back on and then
     * clears it.
     */
    private Boolean videoPausedForAds = false;
    /**
     * Sent as the elapsed-time figure when views are reported.
     */
    private float elapsedTimeSeconds = 0;
    /**
     * Set when playback reports completion; onAllCuesCompleted uses it to choose between finishing
     * the screen and resuming the video.
     */
    private boolean videoCompleted;

    /**
     * Publishes the episode as the current playback item before the fragment exists and stores it
     * in the arguments, so that onViewCreated starts it as a new episode.
     */
    public static Fragment newInstance(Video episode) {
        PlaybackItemLiveData.instance().setCurrentItem(episode);
        Timber.d("newInstance");
        Fragment fragment = new NowPlayingEpisodeFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_EPISODE, episode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates no arguments, so onViewCreated reopens RadioHolder's current episode if it has one.
     */
    public static NowPlayingEpisodeFragment newInstance() {
        return new NowPlayingEpisodeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoCompleted = false;
        // Code throughout this class casts the shared manager to TVManager, so one is created if
        // none exists, and any other kind is disposed before being replaced.
        if (RadioHolder.getStreamManager() == null) {
            RadioHolder.setStreamManager(new TVManager(getContext()));
        } else if (!(RadioHolder.getStreamManager() instanceof TVManager)) {
            RadioHolder.getStreamManager().dispose(true);
            RadioHolder.setStreamManager(new TVManager(getContext()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the playback item that newInstance published.
        PlaybackItemLiveData.instance().setCurrentItem(null);
        // The TV app is polled only while this screen is there: its replies reach this fragment.
        stateTimer.removeCallbacks(stateRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on return from AdsActivity: if a mid-roll paused a playing stream, toggling resumes
        // it. The flag is cleared on every resume.
        if (videoPausedForAds) {
            if (episode != null && RadioHolder.getStreamManager() != null) {
                RadioHolder.getStreamManager().toggleStream();
            }
        }
        videoPausedForAds = false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_tv_remote, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bars are wired before the episode is set up, because updateInfoUI then sets their
        // max and progress.
        setUpProgressBar();
        setUpVolumeBar();
        setUpButton((ImageView) view.findViewById(R.id.ui_media_controller_rewind), R.drawable.rewind_button);
        setUpButton((ImageView) view.findViewById(R.id.ui_media_controller_backward), R.drawable.previous_button);
        setUpButton((ImageView) view.findViewById(R.id.ui_media_controller_forward), R.drawable.next_button);
        // Arguments win; without them the screen resumes whatever RadioHolder holds, and with
        // neither it stays empty.
        if (getArguments() != null) {
            setUpNewEpisode((Video) getArguments().getSerializable(PARAM_EPISODE), null);
        } else if (RadioHolder.getCurrentEpisode() != null) {
            reopenEpisode();
        }
    }

    @Override
    protected void setUpButton(ImageView button, @DrawableRes int resDrawable) {
        // Skips missing views and a detached fragment, since getResources needs an attached
        // fragment.
        if (button == null) {
            return;
        }

        if (getActivity() == null || !isAdded()) {
            return;
        }

        // The fragment is the click listener of every button set up here; onClick tells them apart
        // by view id.
        button.setImageDrawable(new PressedEffectStateListDrawable(getResources().getDrawable(resDrawable)));
        button.setOnClickListener(this);
    }

    /**
     * Sets the base-class title from the episode and redraws the toolbar; does nothing when there
     * is no episode.
     */
    private void updateTitle() {
        if (episode != null) {
            Timber.d("updateTitle %s", episode.getName());
            title = episode.getName();
            updateToolBar(getView());
        }
    }

    /**
     * Seeks only once, when the drag ends, to the bar's value at release, rather than once per
     * step of the drag.
     */
    private void setUpProgressBar() {
        ((SeekBar) progressBar).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isUserSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isUserSeeking = false;
                TVManager streamManager = (TVManager) RadioHolder.getStreamManager();
                streamManager.seekTo(seekBar.getProgress());
            }
        });
    }

    /**
     * Background layer uses the secondary color; the progress layer is the app color in a
     * ClipDrawable clipped horizontally from the start. The layer ids let ProgressBar find both
     * layers and set the clip level from its progress.
     */
    @Override
    protected Drawable generateProgressDrawable(Theme appTheme) {
        ShapeDrawable background = new ShapeDrawable();
        background.getPaint().setColor(appTheme.getAppSecondaryColor());

        ShapeDrawable foreground = new ShapeDrawable();
        foreground.getPaint().setColor(appTheme.getAppColor());

        ClipDrawable progress = new ClipDrawable(foreground, Gravity.START, ClipDrawable.HORIZONTAL);

        LayerDrawable finalDrawable = new LayerDrawable(new Drawable[]{background, progress});
        finalDrawable.setId(0, android.R.id.background);
        finalDrawable.setId(1, android.R.id.progress);

        return finalDrawable;
    }

    /**
     * With volume capability the bar runs 0 to 100 and starts at 50; a user value of 75 is sent as
     * 0.75. Without it the container is made INVISIBLE, which keeps its layout space.
     */
    public void setUpVolumeBar() {

        if (getView() == null) {
            return;
        }
        TVManager tvManager = (TVManager) RadioHolder.getStreamManager();
        if (tvManager.hasVolumeCapability()) {
            mVolumeBar = (SeekBar) getView().findViewById(R.id.volume_progress_bar);
            mVolumeBar.setMax(100);
            mVolumeBar.setProgress(50);
            mVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Ignores programmatic changes such as onVolumeChanged's setProgress, so a
                    // volume reported by the device is not sent back to it.
                    if (fromUser) {
                        TVManager tvManager = (TVManager) RadioHolder.getStreamManager();
                        tvManager.setVolume(mVolumeBar.getProgress() / (float) 100.0);
                    }
                }
            });
        } else {
            getView().findViewById(R.id.volume_container).setVisibility(View.INVISIBLE);
        }


    }

    /**
     * Reuses RadioHolder's episode and registers this fragment again as the stream observer; in
     * TV-app mode it also resends the video command and restarts polling with the inactive counter
     * at zero.
     */
    private void reopenEpisode() {
        Timber.d("reopenEpisode");
        episode = RadioHolder.getCurrentEpisode();
        updateTitle();
        updateInfoUI(false);
        if (App.graph().connectSDKManager().isPlayingOnTVApp()) {
            Timber.d("playing on tv");
            inactiveCount = 0;
            ((TVManager) RadioHolder.getStreamManager()).reconnectToStream(this);
            App.graph().connectSDKManager().sendTVCommand("video://" + RadioHolder.getCurrentEpisode().getId());
            stateTimer.post(stateRunnable);
        } else {
            ((TVManager) RadioHolder.getStreamManager()).reconnectToStream(this);
        }
    }

    /**
     * A null episode is ignored. Otherwise it stores the episode, fills the UI, publishes it to
     * RadioHolder and counts a start. In TV-app mode the app is commanded and polled. Else, with
     * cues and ads on, the cues are loaded and onPreRollCompleted starts the stream; without them
     * the stream starts at once.
     */
    public void setUpNewEpisode(final Video episode, String parentId) {
        Timber.d("setEpisode: %s", episode);
        if (episode != null) {
            this.episode = episode;
            updateTitle();
            this.parentId = parentId;
            updateInfoUI(false);
            RadioHolder.setCurrentEpisode(episode);
            if (App.graph().apiClient() != null && episode != null) {
                App.graph().apiClient().incrementVideoStart(episode);
            }
            if ((App.graph().connectSDKManager()).isPlayingOnTVApp()) {
                // Resets the counter so that setRemoteContent's limit on inactive replies counts
                // from this episode.
                inactiveCount = 0;
                // The TV app's state replies reach this screen as the stream manager's observer.
                ((TVManager) RadioHolder.getStreamManager()).reconnectToStream(this);
                App.graph().connectSDKManager().sendTVCommand("video://" + RadioHolder.getCurrentEpisode().getId());
                stateTimer.post(stateRunnable);
            } else {
                hasCues = episode.hasCues();
                if (hasCues && !Common.DISABLE_ADS) {
                    // The stream is not started here; the pre-roll callbacks start it.
                    ContentManager.getInstance().loadCues(this, true);
                } else {
                    startStream(episode);
                }
            }
        }
    }


    /**
     * Prefers the widescreen thumbnail when it is non-empty. The MIME type is fixed, and this
     * fragment is passed in as the observer of the stream.
     */
    private void startStream(Video episode) {
        final String MIME_TYPE = "video/mp4";
        String artUrl = episode.getThumbnailUrl();
        if (!TextUtils.isEmpty(episode.getWidescreenThumbnailUrl())) {
            artUrl = episode.getWidescreenThumbnailUrl();
        }

        ((TVManager) RadioHolder.getStreamManager()).startStream(episode.getVideoURL(), MIME_TYPE, episode.getName(), episode.getDescription(), artUrl, this);
    }

    /**
     * Bound to the main looper, so the polling runnable and the UI updates it leads to run on the
     * main thread.
     */
    Handler stateTimer = new Handler(Looper.getMainLooper());

    /**
     * Polls the TV app for state once a second on the main thread by reposting itself. clear()
     * and onDestroy remove it.
     */
    private Runnable stateRunnable = new Runnable() {
        @Override
        public void run() {
            sendTVCommand("state://retrieve");
            stateTimer.postDelayed(stateRunnable, 1000);
        }
    };


    /**
     * Reads a TV-app state reply. An active ad hides the controls and shows a wait message; an
     * active video shows the controls with its details. Each reply with neither active adds to
     * inactiveCount, and the eleventh in a row (about eleven seconds at one poll a second) closes
     * the screen.
     */
    @Override
    public void setRemoteContent(JSONObject json) {
        Timber.d("setRemoteContent %s", json);
        try {
            boolean inActive = true;
            // The ad block runs first, so if both are active the video block shows the controls
            // again.
            if (json.has("ad")) {
                JSONObject ad = (JSONObject) json.get("ad");
                if (ad.has("state") && ad.get("state") != null) {
                    if (ad.get("state").toString().equalsIgnoreCase("active")) {
                        inActive = false;
                        setControlsVisible(false);
                        tvSongArtistName.setText(R.string.ad_playing_please_wait);
                        drawArtPlaceholder();
                    }
                }
            }

            if (json.has("video")) {
                JSONObject videoJson = (JSONObject) json.get("video");
                if (videoJson.has("state") && videoJson.get("state") != null) {
                    if (videoJson.get("state").toString().equalsIgnoreCase("active")) {
                        setControlsVisible(true);
                        inActive = false;
                        String artUrl = videoJson.get("thumbnail_url").toString();

                        imageManager.displayImage(artUrl, stationImage, ImageManager.NOW_OPTION_IMAGES);
                        if (stationImage.getLayoutParams() != null) {
                            int width = (int) getResources().getDimension(R.dimen.radio_image_size);

                            stationImage.getLayoutParams().width = width;
                            // 0.5625 is 9/16, so a width of 320 gives a height of 180.
                            stationImage.getLayoutParams().height = (int) (width * 0.5625);
                            stationImage.requestLayout();
                        }
                        tvSongName.setText(videoJson.getString("name"));
                        tvSongArtistName.setText(videoJson.getString("parent_name"));
                        tvSongName.setVisibility(View.VISIBLE);
                        tvSongAlbumName.setVisibility(View.GONE);

                        progressBar.setVisibility(View.VISIBLE);
                        tvProgressTime.setVisibility(View.VISIBLE);
                        tvTotalTime.setVisibility(View.VISIBLE);

                        String duration = videoJson.get("duration").toString();
                        // Non-numeric durations such as "nan" fall back to 7200, so that
                        // parseDouble below gets a number.
                        if (duration.equalsIgnoreCase("nan") || duration.equalsIgnoreCase("infinity") || duration.equalsIgnoreCase("false")) {
                            duration = "7200";
                        }

                        String progress = videoJson.get("progress").toString();
                        if (progress.equalsIgnoreCase("nan") || progress.equalsIgnoreCase("infinity") || progress.equalsIgnoreCase("false")) {
                            progress = "0";
                        }
                        // Values are parsed as doubles and truncated, so "95.8" becomes 95.
                        progressBar.setMax((int) Double.parseDouble(duration));
                        tvProgressTime.setText(getDurationString((int) Double.parseDouble(progress)));
                        tvTotalTime.setText(getDurationString((int) Double.parseDouble(duration)));

                        progressBar.setProgress((int) Double.parseDouble(progress));

                        // Compares as text, so both a JSON true and the string "true" count as
                        // playing.
                        if (videoJson.get("is_playing").toString().equalsIgnoreCase("true")) {
                            setUpButton(playBtn, R.drawable.pause_button);
                            isPlaying = true;
                        } else {
                            setUpButton(playBtn, R.drawable.play_button);
                            isPlaying = false;
                        }
                    }
                }
            }

            if (inActive) {
                inactiveCount++;
                tvSongArtistName.setText(R.string.loading);
                drawArtPlaceholder();
                if (inactiveCount > 10) {
                    closeNowPlaying();
                }
            } else {
                inactiveCount = 0;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * In TV-app mode it shows a loading placeholder until setRemoteContent fills the screen; with
     * a local episode it shows that episode's art, names and times; with neither it shows loading.
     */
    @Override
    public void updateInfoUI(boolean isStartingNextEpisode) {
        Timber.d("updateInfoUI");
        if ((App.graph().connectSDKManager()).isPlayingOnTVApp()) {
            setControlsVisible(false);
            tvSongArtistName.setText(R.string.loading);
            drawArtPlaceholder();
        } else if (episode != null) {
            setControlsVisible(true);
            String artUrl = episode.getThumbnailUrl();
            if (!TextUtils.isEmpty(episode.getWidescreenThumbnailUrl())) {
                artUrl = episode.getWidescreenThumbnailUrl();
            }
            imageManager.displayImage(artUrl, stationImage, ImageManager.NOW_OPTION_IMAGES);
            if (stationImage.getLayoutParams() != null) {
                int width = (int) getResources().getDimension(R.dimen.radio_image_size);

                stationImage.getLayoutParams().width = width;
                stationImage.getLayoutParams().height = (int) (width * 0.5625);
                stationImage.requestLayout();
            }
            tvSongName.setText(episode.getName());
            tvSongArtistName.setText(episode.getParentName());
            tvSongName.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            tvProgressTime.setVisibility(View.VISIBLE);
            tvTotalTime.setVisibility(View.VISIBLE);
            int duration = (int) episode.getDuration();
            // A zero duration becomes a max of 100, so the bar has a range; the total-time text
            // still shows the real duration.
            if (duration == 0) {
                duration = 100;
            }
            progressBar.setMax(duration);
            tvProgressTime.setText(getDurationString(0));
            tvTotalTime.setText(getDurationString((int) episode.getDuration()));
            progressBar.setProgress((int) currentProgress);
        } else {
            setControlsVisible(false);
            tvSongArtistName.setText(R.string.loading);
            drawArtPlaceholder();
        }
    }

    @Override
    protected void onToggleStream() {
        // Toggles when there is an episode or playback is marked as playing.
        if (episode != null || isPlaying) {
            RadioHolder.getStreamManager().toggleStream();
        }
    }

    private void setControlsVisible(boolean isVisible) {
        // INVISIBLE rather than GONE keeps the layout in place while controls are hidden.
        int visible = (isVisible) ? View.VISIBLE : View.INVISIBLE;


        CODESViewUtils.setVisibility(playBtn, visible);
        CODESViewUtils.setVisibility(progressBar, visible);
        CODESViewUtils.setVisibility(tvProgressTime, visible);
        CODESViewUtils.setVisibility(tvTotalTime, visible);
        CODESViewUtils.setVisibility(tvSongName, visible);
        CODESViewUtils.setVisibility(tvSongAlbumName, visible);
    }

    /**
     * Codes 100 and 105 mark playing and show the pause button (100 only with an episode); 101,
     * 103 and 104 mark stopped; 102 ends the video.
     */
    @Override
    public void onRadioStateChanged(int state) {
        Timber.d("onRadioStateChanged: %s", state);
        switch (state) {
            case 100:
                if (episode != null) {
                    isPlaying = true;
                    setUpButton(playBtn, R.drawable.pause_button);
                }
                break;
            case 101:
            case 103:
            case 104:
                isPlaying = false;
                setUpButton(playBtn, R.drawable.play_button);
                break;
            // With cues the finish steps wait for the post-roll and run in onAllCuesCompleted
            // through videoCompleted; without cues they run here: count the autoplay, offer
            // suggestions, save progress and close.
            case 102:
                setUpButton(playBtn, R.drawable.play_button);
                currentProgress = 0;
                videoCompleted = true;
                if (hasCues && !Common.DISABLE_ADS) {
                    // -2 requests the post-roll cues
                    ContentManager.getInstance().checkCues(-2L);
                } else {
                    VideoServiceLiveData.instance().incrementAutoPlays((int) Math.ceil(progressBar.getMax()));
                    if (isAdded()) {
                        openVideoSuggestionScreen();
                    }
                    updateEpisodeState();
                    closeNowPlaying();
                }
                isPlaying = false;
                setUpButton(playBtn, R.drawable.play_button);
                break;
            case 105:
                isPlaying = true;
                setUpButton(playBtn, R.drawable.pause_button);
                break;
        }
    }

    /**
     * Converts milliseconds to whole seconds, so 65400 shows as 65. Updates are dropped while the
     * user drags. If the session is not launched yet the stream is started, and cues are checked
     * with the raw millisecond position.
     */
    @Override
    public void onPositionChanged(long position) {
        Timber.d("onPositionChanged %s", position);
        if (!isUserSeeking) {
            int progress = (int) TimeUnit.MILLISECONDS.toSeconds(position);
            progressBar.setProgress(progress);
            tvProgressTime.setText(getDurationString(progress));
            if (RadioHolder.getStreamManager() != null && !RadioHolder.getStreamManager().isSessionLaunched()) {
                Timber.d("Ads Start stream");
                if (episode != null) {
                    startStream(episode);
                }
            }
            if (hasCues && !Common.DISABLE_ADS) {
                ContentManager.getInstance().checkCues(position);
            }
        }
    }

    @Override
    public void onVolumeChanged(float volume) {
        if (mVolumeBar != null) {
            mVolumeBar.setProgress((int) (volume * 100));
        }
    }

    /**
     * Reset media controller state
     */
    @Override
    public void clear() {
        // Stops polling, resets progress and controls, and forgets the episode here and in
        // RadioHolder, after which the handlers guarded by episode do nothing.
        Timber.d("clear");

        if (stateTimer != null && stateRunnable != null) {
            stateTimer.removeCallbacks(stateRunnable);
        }
        tvProgressTime.setText(getDurationString(0));
        progressBar.setProgress(0);
        setUpButton(playBtn, R.drawable.play_button);
        setControlsVisible(false);
        tvSongArtistName.setText(R.string.loading);
        drawArtPlaceholder();

        RadioHolder.setCurrentEpisode(null);
        episode = null;
    }

    @Override
    public void onClick(View v) {
        // Each button first tries the TV-app command; when sendTVCommand returns false it acts
        // locally: toggle, seek to 0, next or previous episode.
        int id = v.getId();
        if (id == R.id.radio_play_btn) {
            if (!sendTVCommand("state://playpause")) {
                onToggleStream();
            }
        } else if (id == R.id.ui_media_controller_rewind) {
            if (!sendTVCommand("state://rewind")) {
                TVManager tvManager = (TVManager) RadioHolder.getStreamManager();
                tvManager.seekTo(0);
            }
        } else if (id == R.id.ui_media_controller_forward) {
            if (!sendTVCommand("state://next")) {
                loadNextEpisode();
            }
        } else if (id == R.id.ui_media_controller_backward) {
            if (!sendTVCommand("state://previous")) {
                loadPreviousEpisode();
            }
        }
    }

    /**
     * Resets autoplays, saves progress and reports views before asking for the next content from
     * the current position; the reply arrives in onNextContentLoaded.
     */
    private void loadNextEpisode() {
        Timber.d("loadNextEpisode");
        if (episode == null) {
            return;
        }

        VideoServiceLiveData.instance().resetAutoPlays();
        updateEpisodeState();
        incrementViews();

        DialogUtils.showShortToast(getContext(), getString(R.string.toast_next_episode));

        App.graph().apiClient().getNextContent(
                episode,
                String.valueOf(progressBar.getProgress()),
                "hls",
                "h264",
                container -> onNextContentLoaded(container)
        );

        AnalyticsManager.logEvent(R.string.event_selected_next_video);
    }

    /**
     * Reports the bar position and elapsed seconds with the view, and logs the finish as position
     * against the bar's max.
     */
    private void incrementViews() {
        App.graph().apiClient().incrementViews(
                episode,
                progressBar.getProgress(),
                (int) elapsedTimeSeconds,
                "hls",
                "h264"
        );

        AnalyticsManager.logVideoFinished(progressBar.getProgress(), progressBar.getMax());
    }

    /**
     * Same steps as loadNextEpisode but asks for the previous content; both replies go to
     * onNextContentLoaded.
     */
    private void loadPreviousEpisode() {
        Timber.d("loadPreviousEpisode");
        VideoServiceLiveData.instance().resetAutoPlays();
        updateEpisodeState();
        incrementViews();

        DialogUtils.showShortToast(getContext(), getString(R.string.toast_previous_episode));

        App.graph().apiClient().getPreviousContent(
                episode,
                String.valueOf(progressBar.getProgress()),
                "hls",
                "h264",
                container -> onNextContentLoaded(container)
        );
        AnalyticsManager.logEvent(R.string.event_selected_previous_video);

    }

    /**
     * Starts only the first returned object, keeping parentId; nothing happens if the episode was
     * cleared meanwhile or the list is empty, and request errors are only logged.
     */
    private void onNextContentLoaded(ContentResponseContainer<CODESContentObject> container) {
        try {
            List<CODESContentObject> episodes = container.getData().getObjects();
            if (episode != null && !episodes.isEmpty()) {
                setUpNewEpisode((Video) episodes.get(0), parentId);
                AnalyticsManager.logEvent(R.string.event_playing_video);
            }
        } catch (DataRequestException error) {
            Timber.e(error);
        }
    }

    private void openVideoSuggestionScreen() {
        Timber.d("openVideoSuggestionScreen");
        AbstractVideoSuggestionActivity.startActivity(
                getActivity(),
                episode,
                "hls",
                "h264",
                Integer.toString(progressBar.getMax()),
                Integer.toString(progressBar.getProgress()),
                null
        );
    }

    /**
     * Stores the playback progress of the current video
     */
    private void updateEpisodeState() {
        // Bar seconds become milliseconds, so a value of 95 is stored as 95000.
        PlaybackProgressTracker.storePlaybackProgress(episode, progressBar.getProgress() * 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands every result to ContentManager, including the REQUEST_CODE_ADS result from
        // startCues.
        ContentManager.getInstance().onCuesResult(requestCode, resultCode, data);
    }

    @Override
    public void onPreRollCompleted() {
        Timber.d("adsDidCompletePreRoll");
        // The stream was not started for episodes with cues; it starts once the pre-roll is done.
        startStream(episode);
    }

    @Override
    public void onShowPreRoll(boolean completedPreRoll, List<Cue> cues) {
        // Pauses a playing stream or stops an idle one before the ads; unlike a mid-roll it does
        // not set videoPausedForAds, so onResume will not toggle it.
        if (isPlaying) {
            RadioHolder.getStreamManager().toggleStream();
        } else {
            RadioHolder.getStreamManager().stopStream();
        }
        startCues(cues);
    }

    @Override
    public void onShowMidRoll(List<Cue> cues) {
        if (isPlaying) {
            // Flagged so that onResume restarts the video once AdsActivity returns.
            videoPausedForAds = true;
            RadioHolder.getStreamManager().toggleStream();
        } else {
            RadioHolder.getStreamManager().stopStream();
        }
        startCues(cues);
    }

    @Override
    public void onShowPostRoll(List<Cue> cues) {
        startCues(cues);
    }

    private void startCues(List<Cue> cues) {
        // Launched for a result with REQUEST_CODE_ADS, which comes back through onActivityResult.
        AdsActivity.startWith(this, ContentManager.REQUEST_CODE_ADS, episode, cues);
    }

    @Override
    public void onAdClicked(Intent data) {
        String link = data.getStringExtra("click_url");
        RoutingManager.route(link);
        closeNowPlaying();
    }

    @Override
    public void onAdShowingCompleted() {
        if (isAdded()) {
            int currentSecond = progressBar.getProgress();
            // Checks cues at the current second, or at -1 within the last second. With duration
            // 300, second 299 gives -1 (-1000 ms); second 120 gives 120000 ms.
            int idMidRoll = (currentSecond >= (episode.getDuration() - 1.0)) ? -1 : currentSecond;
            ContentManager.getInstance().checkCues(TimeUnit.SECONDS.toMillis(idMidRoll));
        }
    }

    @Override
    public void onAdShowingCanceled() {
        // Cancelling the ads closes the whole screen.
        closeNowPlaying();
    }

    @Override
    public void onAllCuesCompleted() {
        // After a post-roll it runs the deferred finish steps; after any other cues it resumes the
        // video if it is not playing.
        if (videoCompleted) {
            VideoServiceLiveData.instance().incrementAutoPlays((int) Math.ceil(progressBar.getMax()));
            if (isAdded()) {
                openVideoSuggestionScreen();
            }
            updateEpisodeState();
            closeNowPlaying();
        } else {
            if (!RadioHolder.getStreamManager().isPlaying()) {
                RadioHolder.getStreamManager().toggleStream();
            }
        }
    }
}
