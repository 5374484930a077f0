/*
 * Runs the radio now-playing screen. It plays a station locally through the RadioManager kept in
 * RadioHolder or, on a phone whose playback runs in a connected TV app, sends commands to that app
 * and mirrors the JSON state it reports back. newInstance stores the station; onCreate makes sure
 * the stream manager is a RadioManager; onViewCreated binds the buttons and calls setUpTrack,
 * which stops any stream, clears the UI and then either requests playback or starts polling the TV
 * app once a second. onResume subscribes this fragment to radio state changes and onPause undoes
 * that. On TV devices a focus index moves over the like, play and next buttons, and the selected
 * one is shown by its alpha.
 */
package com.prinorix.ui.nowplaying;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.RadioStation;
import com.prinorix.livedata.PlaybackItemLiveData;
import com.prinorix.network.ResponseContainer;
import com.prinorix.network.content.BooleanContent;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.radio.RadioHolder;
import com.prinorix.radio.RadioManager;
import com.prinorix.radio.RadioStateObserver;
import com.prinorix.tv.util.KeyNavigationCallback;
import com.prinorix.tv.util.KeyNavigationDispatcher;
import com.prinorix.ui.dialog.DialogFactory;
import com.prinorix.ui.manager.ImageManager;
import com.prinorix.utils.AnimationUtils;
import com.prinorix.ui.utils.PressedEffectStateListDrawable;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class NowPlayingTrackFragment extends BaseNowPlayingFragment implements RadioStateObserver, KeyNavigationCallback {

    /**
     * Bundle key for the serialized RadioStation that setUpTrack reads back.
     */
    private static final String PARAM_STATION = "param_station";

    /**
     * Last thumbnail URL taken from remote state, so setRemoteContent reloads the image only when
     * the URL changes rather than on every one-second poll.
     */
    private String currentThumbnail;
    protected AppCompatCheckBox likeCheckBox;
    protected ImageView nextBtn;

    /**
     * Set to true by skipSong when the stream was playing at the moment of the skip, and never
     * reset to false here; parseErrors reads it on a "Too Many Requests" error to toggle the
     * stream back.
     */
    private boolean wasPlaying = false;
    /**
     * Runs stateRunnable for TV-app polling; clear() removes its pending posts.
     */
    Handler stateTimer = new Handler();
    /**
     * Installed as the root view's key listener in setUpNavigation, with this fragment as its
     * callback.
     */
    private final KeyNavigationDispatcher navigationDispatcher = new KeyNavigationDispatcher(this);
    // 0 = like, 1 = play, 2 = next
    private Integer focusedIndex = 1;

    /**
     * Sets the station as PlaybackItemLiveData's current item before the fragment exists, and
     * stores it under PARAM_STATION so setUpTrack can start it once the view is built.
     */
    public static Fragment newInstance(final RadioStation station) {
        PlaybackItemLiveData.instance().setCurrentItem(station);

        final Fragment f = new NowPlayingTrackFragment();

        final Bundle bundle = new Bundle();
        bundle.putSerializable(PARAM_STATION, station);
        f.setArguments(bundle);

        return f;
    }

    /**
     * With no arguments, setUpTrack finds no station and only refreshes the UI from RadioHolder's
     * current track; nothing new is started.
     */
    public static Fragment newInstance() {
        return new NowPlayingTrackFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Makes sure RadioHolder holds a RadioManager: one is created if none exists, and a
        // manager of another type is disposed and replaced. The many casts to RadioManager below
        // depend on this step.
        super.onCreate(savedInstanceState);
        Timber.d("onCreate");

        if (RadioHolder.getStreamManager() == null) {
            RadioHolder.setStreamManager(new RadioManager(getContext()));
        } else if (!(RadioHolder.getStreamManager() instanceof RadioManager)) {
            RadioHolder.getStreamManager().dispose(true);
            RadioHolder.setStreamManager(new RadioManager(getContext()));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // TV devices get their own layout; both layouts must contain every id looked up in
        // onViewCreated.
        int layoutId = Common.isTV() ? R.layout.layout_tv_radio_station : R.layout.layout_radio_station;
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView imageView = ((ImageView) view.findViewById(R.id.radio_background));
        imageView.setColorFilter(R.color.color_overlay_blur);
        imageView.setImageResource(R.drawable.radio_back);

        nextBtn = (ImageView) view.findViewById(R.id.radio_next_station_btn);
        nextBtn.setImageDrawable(new PressedEffectStateListDrawable(getResources().getDrawable(R.drawable.next_button)));
        nextBtn.setOnClickListener(v -> skipSong());
        // Must run before setUpTrack, which calls setChecked on likeCheckBox.
        prepareLikeCheckBox((AppCompatCheckBox) view.findViewById(R.id.radio_like_btn));

        setUpTrack();

        // Key navigation is wired only on TV devices.
        if (Common.isTV()) setUpNavigation(view);
    }

    /**
     * The root view takes focus so its key listener receives D-pad events. updateFocus then shows
     * the starting index 1 (play) as selected.
     */
    private void setUpNavigation(View view) {
        view.setFocusable(true);
        view.requestFocus();
        view.setOnKeyListener(navigationDispatcher);
        updateFocus();
    }

    /**
     * Dims all three buttons to half alpha. Selection is shown only by alpha, not by Android view
     * focus.
     */
    public void clearFocus() {
        likeCheckBox.setAlpha(0.5f);
        nextBtn.setAlpha(0.5f);
        playBtn.setAlpha(0.5f);
    }

    /**
     * Example: with focusedIndex 2, like and play stay at 0.5 and next is raised to 1.0.
     */
    public void updateFocus() {
        clearFocus();
        if (focusedIndex == 0) {
            likeCheckBox.setAlpha(1.0f);
        } else if (focusedIndex == 1) {
            playBtn.setAlpha(1.0f);
        } else {
            nextBtn.setAlpha(1.0f);
        }
    }

    /**
     * Clamped at 2, so pressing right while next is selected does nothing.
     */
    public void selectNextItem() {
        if (focusedIndex < 2) {
            focusedIndex++;
            updateFocus();
        }
    }

    /**
     * Clamped at 0, so pressing left while like is selected does nothing.
     */
    public void selectPrevItem() {
        if (focusedIndex > 0) {
            focusedIndex--;
            updateFocus();
        }
    }

    /**
     * Fires the selected button's click listener, so the TV select key acts like a touch.
     */
    public void openSelectedItem() {
        if (focusedIndex == 0) likeCheckBox.performClick();
        else if (focusedIndex == 1) playBtn.performClick();
        else if (focusedIndex == 2) nextBtn.performClick();
    }

    /**
     * Returning false leaves the key unhandled by this fragment.
     */
    @Override
    public boolean onAudioTrackPressed(View container) {
        return false;
    }

    @Override
    public boolean onCaptionsPressed(View container) {
        return false;
    }

    @Override
    public boolean onElementAction(View container) {
        openSelectedItem();
        return true;
    }

    @Override
    public boolean onElementActionLongPress(View container) {
        return false;
    }

    /**
     * Back is not consumed here, so it falls through to default handling.
     */
    @Override
    public boolean onNavigationBack(View container) {
        return false;
    }

    @Override
    public boolean onNavigationLeft(View container) {
        selectPrevItem();
        return true;
    }

    @Override
    public boolean onNavigationRight(View container) {
        selectNextItem();
        return true;
    }

    /**
     * Up and down are consumed without effect, which keeps the selection within the single row of
     * buttons.
     */
    @Override
    public boolean onNavigationDown(View container) {
        return true;
    }

    @Override
    public boolean onNavigationUp(View container) {
        return true;
    }

    /**
     * Stores the checkbox, then sets its enabled state and checked-change listener from whether
     * the stream manager is playing right now.
     */
    public void prepareLikeCheckBox(AppCompatCheckBox checkBox) {
        likeCheckBox = checkBox;
        updateLikeBtn(RadioHolder.getStreamManager().isPlaying());
    }

    /**
     * Reached through the checked-change listener that updateLikeBtn installs. The like request
     * goes to RadioManager only when sendTVCommand returns false and the box has just become
     * checked; unchecking sends nothing.
     */
    public void likeTrackChecked() {
        Timber.d("likeTrack");

        if (!sendTVCommand("state://like") && likeCheckBox.isChecked()) {
            Timber.d("requestRadioLike");
            ((RadioManager) RadioHolder.getStreamManager()).requestRadioLike(this::onLikedTrackResponse);
        }
    }

    /**
     * On a true value the box stays checked, RadioManager records the like, the listener is
     * swapped for a no-op so later toggles send nothing, and an alert is shown. Otherwise the box
     * is unchecked. A DataRequestException from getData is only printed.
     */
    public void onLikedTrackResponse(ResponseContainer<BooleanContent> response) {
        Timber.d("onLikedTrackResponse %s", response);
        try {
            if (response.getData().getValue()) {
                likeCheckBox.setChecked(true);
                ((RadioManager) RadioHolder.getStreamManager()).setRadioLiked(true);
                AnimationUtils.setAnimationAtCheckedChangeListener(likeCheckBox, view -> {});
                DialogUtils.showAlert(getActivity(), R.string.track_liked, R.string.track_keep_playing);
            } else {
                likeCheckBox.setChecked(false);
                Timber.w("liker track return %s", response.getData());
            }
        } catch (DataRequestException e) {
            e.printStackTrace();
        }
    }

    /**
     * The title comes from the station name, or from the current track name when the stored
     * station is null. Without a station id the UI is only refreshed. Otherwise the old stream is
     * stopped and the UI cleared before the new station is started.
     */
    private void setUpTrack() {
        RadioStation station = null;

        if (getArguments() != null) {
            station = (RadioStation) getArguments().getSerializable(PARAM_STATION);

            // Only runs when arguments exist, so a fragment built with newInstance() keeps its
            // title unchanged.
            if (station != null && getView() != null) {
                title = station.getName();
                updateToolBar(getView());
            } else if (RadioHolder.getCurrentTrack() != null && getView() != null) {
                title = RadioHolder.getCurrentTrack().name;
                updateToolBar(getView());
            }
        }

        Timber.d("setUpTrack %s", station);

        if (station == null || station.getId() == null) {
            updateInfoUI(false);
            return;
        }

        // Stopping first and then calling clear() drops the old track info and any pending poll
        // before the new station begins.
        if (RadioHolder.getStreamManager().isPlaying()) {
            RadioHolder.getStreamManager().stopStream();
        }

        clear();
        likeCheckBox.setChecked(false);

        // On a phone that is casting to the TV app, the station is sent as a command and polling
        // starts. inactiveCount is reset so the count of inactive polls in setRemoteContent starts
        // again from zero.
        if (!Common.isTV() && App.graph().connectSDKManager().isPlayingOnTVApp()) {
            inactiveCount = 0;
            App.graph().connectSDKManager().sendTVCommand("station://" + station.getId());
            stateTimer.post(stateRunnable);
        } else {
            // Local playback: the progress indicator stays up until the response reaches
            // updateInfoUI, which hides it.
            showProgress();
            ((RadioManager) RadioHolder.getStreamManager()).requestRadioPlay(station.getId(), false);
        }
    }

    @Override
    public void updateInfoUI(boolean isLoading) {
        Timber.d("updateInfoUI: %s", RadioHolder.getCurrentTrack());

        if (RadioHolder.getCurrentTrack() == null || isLoading || (!Common.isTV() && App.graph().connectSDKManager().isPlayingOnTVApp())) {
            setControlsVisible(false);

            tvSongArtistName.setText(R.string.loading);
            drawArtPlaceholder();

        } else {
            setControlsVisible(true);

            imageManager.displayImage(RadioHolder.getCurrentTrack().thumbnailUrl, stationImage, ImageManager.NOW_OPTION_IMAGES);
            // Forces a square image of radio_image_size, but only when the view already has layout
            // params.
            if (stationImage.getLayoutParams() != null) {
                stationImage.getLayoutParams().width = (int) getResources().getDimension(R.dimen.radio_image_size);
                stationImage.getLayoutParams().height = (int) getResources().getDimension(R.dimen.radio_image_size);
                stationImage.requestLayout();
            }

            tvSongName.setText(RadioHolder.getCurrentTrack().name);
            tvSongArtistName.setText(String.format(getString(R.string.radio_artist_prefics), RadioHolder.getCurrentTrack().artist));
            tvSongAlbumName.setText(RadioHolder.getCurrentTrack().album);

            progressBar.setMax((int) RadioHolder.getCurrentTrack().duration);
            progressBar.setProgress(0);
            tvProgressTime.setText(getDurationString(0));
            tvTotalTime.setText(getDurationString((int) RadioHolder.getCurrentTrack().duration));
        }

        // Runs in both branches, so every call hides the progress indicator.
        hideProgress();
    }

    @Override
    protected void onToggleStream() {
        if (RadioHolder.getStreamManager().isPlaying()) {
            RadioHolder.getStreamManager().toggleStream();
        } else if (RadioHolder.getCurrentTrack() != null) {
            RadioHolder.getStreamManager().toggleStream();
        }
    }

    @Override
    public void setRemoteContent(JSONObject obj) {
        boolean willClose = true;
        try {
            JSONObject station;
            if (obj.has("radio")) {
                station = (JSONObject) obj.get("radio");
                if (station.has("state") && station.get("state") != null && station.get("state").toString().equalsIgnoreCase("active")) {
                    willClose = false;
                    setControlsVisible(true);

                    String newThumbnail = station.get("thumbnail_url").toString();
                    // Skips reloading the image when the URL has not changed.
                    if (!newThumbnail.equals(currentThumbnail)) {
                        currentThumbnail = newThumbnail;
                        imageManager.displayImage(newThumbnail, stationImage, ImageManager.NOW_OPTION_IMAGES);
                        if (stationImage.getLayoutParams() != null) {
                            int pixels = (int) getResources().getDimension(R.dimen.radio_image_size);
                            stationImage.getLayoutParams().width = pixels;
                            stationImage.getLayoutParams().height = pixels;
                            stationImage.requestLayout();
                        }
                    }

                    tvSongName.setText(station.get("track_name").toString());
                    tvSongArtistName.setText(String.format(getString(R.string.radio_artist_prefics), station.get("artist_name").toString()));
                    tvSongAlbumName.setText(station.get("album_name").toString());

                    tvSongArtistName.setVisibility(View.VISIBLE);
                    tvSongName.setVisibility(View.VISIBLE);
                    tvSongAlbumName.setVisibility(View.VISIBLE);

                    // Non-numeric duration or progress values are replaced before parsing,
                    // which would throw NumberFormatException on them. Only
                    // JSONException is caught below.
                    String duration = station.get("duration").toString();
                    if (duration.equalsIgnoreCase("nan") || duration.equalsIgnoreCase("infinity") || duration.equalsIgnoreCase("false")) {
                        duration = "7200";
                    }

                    String progress = station.get("progress").toString();
                    if (progress.equalsIgnoreCase("nan") || progress.equalsIgnoreCase("infinity") || progress.equalsIgnoreCase("false")) {
                        progress = "0";
                    }

                    // Fractional seconds are truncated, so a duration of "215.7" gives a maximum
                    // of 215 and a total time built from 215.
                    progressBar.setMax((int) Double.parseDouble(duration));
                    tvProgressTime.setText(getDurationString((int) Double.parseDouble(progress)));
                    tvTotalTime.setText(getDurationString((int) Double.parseDouble(duration)));

                    progressBar.setProgress((int) Double.parseDouble(progress));
                    progressBar.setVisibility(View.VISIBLE);
                    tvProgressTime.setVisibility(View.VISIBLE);
                    tvTotalTime.setVisibility(View.VISIBLE);

                    // Compared as text, so the JSON boolean true and the string "true" both show
                    // the pause icon.
                    if (station.get("is_playing").toString().equalsIgnoreCase("true")) {
                        setUpButton(playBtn, R.drawable.pause_button);
                    } else {
                        setUpButton(playBtn, R.drawable.play_button);
                    }

                    // Guarded because the checkbox may not be bound yet when remote state arrives.
                    if (likeCheckBox != null) {
                        likeCheckBox.setChecked(station.get("is_liked").toString().equalsIgnoreCase("true"));
                    }
                }
            }

            // Example: after 11 inactive replies in a row inactiveCount is 11, which is above 10,
            // so closeNowPlaying runs.
            if (willClose) {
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

    private void setControlsVisible(boolean state) {
        // INVISIBLE keeps each view's space in the layout. The artist name is not hidden because
        // the loading text is shown there.
        int stateIntValue = state ? View.VISIBLE : View.INVISIBLE;
        CODESViewUtils.setVisibility(playBtn, stateIntValue);
        CODESViewUtils.setVisibility(nextBtn, stateIntValue);
        CODESViewUtils.setVisibility(likeCheckBox, stateIntValue);
        CODESViewUtils.setVisibility(progressBar, stateIntValue);
        CODESViewUtils.setVisibility(tvProgressTime, stateIntValue);
        CODESViewUtils.setVisibility(tvTotalTime, stateIntValue);
        CODESViewUtils.setVisibility(tvSongName, stateIntValue);
        CODESViewUtils.setVisibility(tvSongAlbumName, stateIntValue);
    }

    @Override
    public void onResume() {
        // Clears auto-play, then registers this fragment for radio state changes and as the
        // manager's timer. onPause undoes both registrations.
        super.onResume();
        RadioHolder.getStreamManager().clearAutoPlay();
        ((RadioManager) RadioHolder.getStreamManager()).subscribeToRadioStateChanges(this);
        ((RadioManager) RadioHolder.getStreamManager()).setTimer(NowPlayingTrackFragment.this);
    }

    // Polls the TV app for its playback state once a second.
    private Runnable stateRunnable = new Runnable() {
        @Override
        public void run() {
            // On a phone it asks the TV app for its state and reposts itself every 1000 ms until
            // clear() removes it; on a TV device the loop stops.
            if (!Common.isTV()) {
                App.graph().connectSDKManager().sendTVCommand("state://retrieve");
                stateTimer.postDelayed(stateRunnable, 1000);
            }
        }
    };

    @Override
    public void onPause() {

        // If no session is launched, the current track is dropped, and the stream is disposed only
        // when it is not playing, so active playback continues. The unsubscribe and the timer
        // reset happen in every case, before super.onPause.
        if (!RadioHolder.getStreamManager().isSessionLaunched()) {
            RadioHolder.setCurrentTrack(null);
            if (!RadioHolder.getStreamManager().isPlaying()) {
                RadioHolder.getStreamManager().dispose(true);
            }
        }
        ((RadioManager) RadioHolder.getStreamManager()).unSubscribeFromRadioStateChanges();
        ((RadioManager) RadioHolder.getStreamManager()).setTimer(null);
        super.onPause();
    }

    @Override
    public void clear() {
        // Stops TV polling, drops the current track and puts every control back into the stopped,
        // loading state.
        Timber.d("clear");
        if (stateTimer != null && stateRunnable != null) stateTimer.removeCallbacks(stateRunnable);
        RadioHolder.setCurrentTrack(null);
        tvProgressTime.setText(getDurationString(0));
        progressBar.setProgress(0);
        setUpButton(playBtn, R.drawable.play_button);
        setControlsVisible(false);
        tvSongArtistName.setText(R.string.loading);
        drawArtPlaceholder();
    }

    @Override
    public void parseErrors(String errorString) {
        // Checks substrings in order, and the first match wins. Most errors close the screen. "Too
        // Many Requests" keeps it open instead: it toggles the stream back on if skipSong paused
        // it, then refreshes the UI. An unrecognised error closes the screen when its alert is
        // dismissed, or shows a toast and closes at once when the fragment has no activity.
        Timber.w("parseError: %s ", errorString);
        if (errorString.contains("Too Many Devices")) {
            DialogUtils.showAlert(getActivity(), R.string.not_premium_title, R.string.radio_err_many_devices_body);
            closeNowPlaying();
        } else if (errorString.contains("Trial Has Expired")) {
            errorString = getString(R.string.radio_expired_title) + " " + getString(R.string.radio_expired_text);
            DialogUtils.showAlert(getActivity(), R.string.not_premium_title, errorString);
            closeNowPlaying();
        } else if (errorString.contains("General Error")) {
            DialogUtils.showAlert(getActivity(), R.string.not_premium_title, R.string.network_problems);
            closeNowPlaying();
        } else if (errorString.contains("Too Many Requests")) {
            DialogUtils.showAlert(getActivity(), R.string.not_premium_title, R.string.radio_skip);
            if (wasPlaying) RadioHolder.getStreamManager().toggleStream();
            updateInfoUI(false);
        } else {
            if (getActivity() != null) {
                DialogUtils.showAlert(getActivity(), R.string.not_premium_title, errorString, (dialog, which) -> closeNowPlaying());
            } else {
                DialogUtils.showShortToast(App.getInstance().getApplicationContext(), errorString);
                closeNowPlaying();
            }
        }
    }

    @Override
    public void showErrorDialog() {
        // The positive button advances the station of the current track and shows progress; the
        // negative button disposes the stream.
        DialogFactory.createDialogRadioError(getActivity(), R.string.hey,
                R.string.radio_listening, R.string.radio_still_listening,
                R.string.radio_finished, new DialogFactory.DialogListener() {

                    @Override
                    public void onDialogPositiveButtonClick(
                            DialogInterface dialog, int which) {
                        // The station id is read from the current track at click time, so that
                        // track must still be set when the button is pressed.
                        RadioHolder.getStreamManager().clearAutoPlay();
                        ((RadioManager) RadioHolder.getStreamManager()).requestRadioAdvance(RadioHolder.getCurrentTrack().stationId, false);
                        showProgress();
                    }

                    @Override
                    public void onDialogNegativeButtonClick(DialogInterface dialog,
                                                            int which) {
                        RadioHolder.getStreamManager().dispose(true);
                    }
                }
        );
    }

    @Override
    public void updatePlayBtn(boolean isPlaying) {
        // Shows the pause icon while playing and the play icon otherwise.
        if (isPlaying) {
            setUpButton(playBtn, R.drawable.pause_button);
        } else {
            setUpButton(playBtn, R.drawable.play_button);
        }
    }

    @Override
    public void updateLikeBtn(boolean isPlaying) {
        // While playing the box is enabled, and on TV it is brightened only if it holds view
        // focus. If the track is not yet liked, checking the box calls likeTrackChecked; if it is
        // already liked, the listener is a no-op and the box is shown checked. When not playing,
        // the box is disabled and dimmed.
        Timber.d("updateLikeBtn %s", isPlaying);
        if (isPlaying) {
            likeCheckBox.setEnabled(true);
            if (likeCheckBox.isFocused() || !Common.isTV()) {
                likeCheckBox.setAlpha(1.0f);
            }

            if (!((RadioManager) RadioHolder.getStreamManager()).isRadioLiked()) {
                AnimationUtils.setAnimationAtCheckedChangeListener(likeCheckBox, view -> likeTrackChecked());
            } else {
                AnimationUtils.setAnimationAtCheckedChangeListener(likeCheckBox, view -> {});
                likeCheckBox.setChecked(true);
            }

        } else {
            likeCheckBox.setEnabled(false);
            likeCheckBox.setAlpha(0.5f);
        }
    }

    private void skipSong() {
        // Only runs locally, that is, when sendTVCommand returns false, and only when there is a
        // current track. It shows the loading state, records whether the stream was playing,
        // pauses it with toggleStream, unchecks like and asks RadioManager to advance the current
        // track's station.
        Timber.d("skipSong");

        if (!sendTVCommand("state://next") && RadioHolder.getCurrentTrack() != null) {
            updateInfoUI(true);
            if (RadioHolder.getStreamManager().isPlaying()) {
                wasPlaying = true;
            }
            RadioHolder.getStreamManager().clearAutoPlay();
            RadioHolder.getStreamManager().toggleStream();
            likeCheckBox.setChecked(false);
            ((RadioManager) RadioHolder.getStreamManager()).requestRadioAdvance(RadioHolder.getCurrentTrack().stationId, true);
            showProgress();
        }
    }

}
