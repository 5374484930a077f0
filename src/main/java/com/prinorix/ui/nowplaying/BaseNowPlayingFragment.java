/*
 * Provides the shared radio now-playing screen and leaves stream toggling and info rendering to
 * subclasses. onCreate reads colors, the cast flag and fonts; onViewCreated then binds and styles
 * the views and wires the play button. onResume and onPause pair the connection-state listener off
 * TV and sync the play/pause icon. Play presses go to a TV app through sendTVCommand first and
 * reach the local stream only when none is playing. Closing tears the stream down, posts a
 * radio-button event and pops the back stack, while ProgressTimer ticks feed the time label and
 * progress bar.
 */
package com.prinorix.ui.nowplaying;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.event.GlobalRadioButtonEvent;
import com.prinorix.livedata.RadioServiceLiveData;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.ContentManager;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.radio.ProgressTimer;
import com.prinorix.radio.RadioHolder;
import com.prinorix.tv.ConnectSDKManager;
import com.prinorix.ui.base.rows.BaseToolsFragment;
import com.prinorix.ui.manager.ImageManager;
import com.prinorix.ui.utils.PressedEffectStateListDrawable;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.FontManager;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Implementing both interfaces lets timer ticks update progress and connection callbacks drive the
 * cast button's visibility.
 */
public abstract class BaseNowPlayingFragment extends BaseToolsFragment
        implements ProgressTimer.ITimerObservable, ConnectSDKManager.OnConnectionStateListener {

    protected ImageManager imageManager = App.graph().imageManager();
    protected ImageView playBtn, stationImage;
    /**
     * closeNowPlaying resets this to 0.
     */
    protected int inactiveCount = 0;
    protected TextView tvProgressTime, tvTotalTime, tvSongName, tvSongArtistName, tvSongAlbumName;
    protected ProgressBar progressBar;
    protected boolean castEnabled;
    /**
     * Falls back to 0, a fully transparent color, when no theme is present; it colors the song
     * name and album text.
     */
    protected @ColorInt int appColor;
    private FontManager.Font primaryFont, secondaryFont;
    /**
     * Stays null until setUpChromeCastButton finds it in the view, which onResume only triggers
     * off TV.
     */
    private ImageView buttonChromeCast;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Colors, cast flag and fonts are read once here and must be set before onViewCreated,
        // because the prepare methods use them.
        appColor = theme.map(Theme::getAppColor).orElse(0);
        castEnabled = constants.map(Constants::isCastEnabled).orElse(false);
        title = getString(R.string.radio);
        primaryFont = App.graph().fontManager().getPrimaryFont();
        secondaryFont = App.graph().fontManager().getPrimaryFont();
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Timber.d("onViewCreated");
        updateToolBar(view);
        // A null listener still makes the root clickable, so taps on empty areas are consumed
        // instead of reaching views behind the fragment.
        view.setOnClickListener(null);

        // init player & options
        playBtn = (ImageView) view.findViewById(R.id.radio_play_btn);

        stationImage = (ImageView) view.findViewById(R.id.radio_station_image);
        progressBar = (ProgressBar) view.findViewById(R.id.radio_progress_bar);
        // The layout's default progress drawable is kept when no theme is present.
        theme.ifPresent(theme -> progressBar.setProgressDrawable(generateProgressDrawable(theme)));

        // Each prepare method stores its view in the matching field, which later code such as
        // onTick writes to.
        prepareSongNameTextView((TextView) view.findViewById(R.id.radio_song_name));
        prepareSongArtistTextView((TextView) view.findViewById(R.id.radio_song_artist));
        prepareSongAlbumTextView((TextView) view.findViewById(R.id.radio_song_album));
        prepareTotalTimeTextView((TextView) view.findViewById(R.id.radio_total_time));
        prepareProgressTimeTextView((TextView) view.findViewById(R.id.radio_progress_time));

        // Starts with the play icon; onResume swaps it to pause if the stream is already playing.
        setUpButton(playBtn, R.drawable.play_button);

        // While a TV app is playing, play/pause is forwarded there and the local stream is left
        // untouched.
        playBtn.setOnClickListener(v -> {
            if (!sendTVCommand("state://playpause")) {
                onToggleStream();
            }
        });
        // Long press closes the screen and returns true to consume the event, so no click fires
        // after it.
        playBtn.setOnLongClickListener(v -> {
            closeNowPlaying();
            return true;
        });
        // closeNowPlaying posts the matching false event.
        if (RadioServiceLiveData.instance().radioEnabled()) {
            EventBus.getDefault().post(new GlobalRadioButtonEvent(true));
        }
    }

    /**
     * A null button is ignored; the same wrapping is used for the initial icon and for the swaps
     * in onResume.
     */
    protected void setUpButton(final ImageView button, @DrawableRes final int drawable) {
        if (button == null) return;
        button.setImageDrawable(new PressedEffectStateListDrawable(getResources().getDrawable(drawable)));
    }

    private void prepareSongNameTextView(final TextView view) {
        tvSongName = view;
        tvSongName.setTypeface(primaryFont.getTypeFace());
        tvSongName.setTextSize(primaryFont.getSize());
        tvSongName.setTextColor(appColor);
        ConfigurationManager.setShadowLayer(tvSongName);
    }

    /**
     * The artist line uses the inherited textColor, while the name and album lines use appColor.
     */
    private void prepareSongArtistTextView(final TextView view) {
        tvSongArtistName = view;
        tvSongArtistName.setTypeface(primaryFont.getTypeFace());
        tvSongArtistName.setTextSize(primaryFont.getSize());
        tvSongArtistName.setTextColor(textColor);
        ConfigurationManager.setShadowLayer(tvSongArtistName);
    }

    private void prepareSongAlbumTextView(final TextView view) {
        tvSongAlbumName = view;
        tvSongAlbumName.setTypeface(primaryFont.getTypeFace());
        tvSongAlbumName.setTextSize(primaryFont.getSize());
        tvSongAlbumName.setTextColor(appColor);
        ConfigurationManager.setShadowLayer(tvSongAlbumName);
    }

    /**
     * Both time labels use secondaryFont rather than primaryFont.
     */
    private void prepareTotalTimeTextView(final TextView view) {
        tvTotalTime = view;
        tvTotalTime.setTypeface(secondaryFont.getTypeFace());
        tvTotalTime.setTextSize(secondaryFont.getSize());
        tvTotalTime.setTextColor(textColor);
        ConfigurationManager.setShadowLayer(tvTotalTime);
    }

    private void prepareProgressTimeTextView(final TextView view) {
        tvProgressTime = view;
        tvProgressTime.setTypeface(secondaryFont.getTypeFace());
        tvProgressTime.setTextSize(secondaryFont.getSize());
        tvProgressTime.setTextColor(textColor);
        ConfigurationManager.setShadowLayer(tvProgressTime);
    }

    protected abstract void onToggleStream();

    /**
     * ProgressBar looks up the layers by these ids, so the background and progress ids must stay
     * set. The ClipDrawable reveals the colored shape from the start edge in proportion to its
     * level. For example, progress 30 of max 100 colors 30% of the width.
     */
    protected Drawable generateProgressDrawable(final Theme theme) {
        // White background with the progress clipped horizontally in the app's secondary color
        ShapeDrawable backgroundShape = new ShapeDrawable();
        backgroundShape.getPaint().setColor(Color.WHITE);
        ShapeDrawable progressShape = new ShapeDrawable();
        progressShape.getPaint().setColor(theme.getAppSecondaryColor());
        ClipDrawable clipDrawable = new ClipDrawable(progressShape, Gravity.START, ClipDrawable.HORIZONTAL);

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {backgroundShape, clipDrawable});
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);
        return layerDrawable;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This condition matches the one in onPause, so the listener is added and removed in
        // pairs; TV builds get neither the cast button nor the listener.
        if (!Common.isTV()) {
            setUpChromeCastButton();
            App.graph().connectSDKManager().addOnConnectionStateListener(this);
        }
        // The icon is re-synced on every resume because playback may have changed while the
        // fragment was paused.
        if (RadioHolder.getStreamManager().isPlaying()) {
            setUpButton(playBtn, R.drawable.pause_button);
        } else {
            setUpButton(playBtn, R.drawable.play_button);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume adds the listener again.
        if (!Common.isTV()) {
            App.graph().connectSDKManager().removeOnConnectionStateListener(this);
        }
    }

    public abstract void updateInfoUI(final boolean withRotation);

    /**
     * The square sizing is skipped when the view has no layout params or the fragment is not
     * added, but the placeholder is still displayed.
     */
    protected void drawArtPlaceholder() {
        if (stationImage.getLayoutParams() != null && isAdded()) {
            stationImage.getLayoutParams().width = (int) (getResources().getDimension(R.dimen.radio_image_size));
            stationImage.getLayoutParams().height = (int) (getResources().getDimension(R.dimen.radio_image_size));
            stationImage.requestLayout();
        }

        imageManager.displayImage(R.drawable.square_placeholder, stationImage, ImageManager.NOW_OPTION_IMAGES);
    }

    /**
     * The stream is disposed in every case, while stopStream runs only when no TV app took the
     * close command.
     */
    protected void closeNowPlaying() {
        ContentManager.getInstance().setOnCuesListener(null);
        Timber.d("closeNowPlaying");
        inactiveCount = 0;
        EventBus.getDefault().post(new GlobalRadioButtonEvent(false));
        RadioHolder.getStreamManager().dispose(true);
        if (!sendTVCommand("state://close")) RadioHolder.getStreamManager().stopStream();
        // revert back to last menu
        if (getActivity() != null && isAdded()) {
            try {
                popBackStackSafely();
            } catch (IllegalStateException e) {
                Timber.e("Unable to pop now playing back stack after save instance");
            }
        }
    }

    /**
     * Returns true only when a TV app is playing and the command was forwarded; callers treat
     * false as the cue to act locally.
     */
    protected boolean sendTVCommand(String cmd) {
        Timber.d("sendCommand: %s", cmd);
        if (App.graph().connectSDKManager().isPlayingOnTVApp()) {
            App.graph().connectSDKManager().sendTVCommand(cmd);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hours are dropped through the modulo. For example, 3725 gives minutes (3725 % 3600) / 60 = 2
     * and seconds 3725 % 60 = 5, so the result is "02 : 05".
     */
    protected String getDurationString(int seconds) {
        int minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;
        return twoDigitString(minutes) + " : " + twoDigitString(seconds);
    }

    /**
     * Pads single digits to two characters, so 7 becomes "07", 0 becomes "00" and 42 stays "42".
     */
    private String twoDigitString(int number) {
        if (number == 0) return "00";
        if (number / 10 == 0) return "0" + number;
        return String.valueOf(number);
    }

    @Override
    public void onTick(final long millisUntilFinished) {
        // The same tick value goes to both the label formatter and the bar, so both read it in one
        // unit.
        tvProgressTime.setText(getDurationString((int) millisUntilFinished));
        progressBar.setProgress((int) millisUntilFinished);
    }

    /**
     * The icon and click listener are reset on each call; the button is visible only when casting
     * is enabled and a device is present.
     */
    protected void setUpChromeCastButton() {
        if (getView() == null) return;
        buttonChromeCast = (ImageView) getView().findViewById(R.id.ivRight);
        buttonChromeCast.setImageResource(R.drawable.cast_on);
        if (castEnabled && App.graph().connectSDKManager().hasDevice()) {
            buttonChromeCast.setVisibility(View.VISIBLE);
        } else {
            buttonChromeCast.setVisibility(View.GONE);
        }
        buttonChromeCast.setOnClickListener(view -> {
            // The isAdded check keeps the dialog from opening once the fragment is detached, since
            // the dialog needs the activity.
            if (isAdded()) onChromeCastButtonClicked();
        });
    }

    /**
     * Does nothing without a device. The dialog cannot be dismissed by back or outside taps, and
     * only "yes" disconnects, hides the button and closes the screen.
     */
    public void onChromeCastButtonClicked() {
        Timber.d("onChromeCastButtonClicked");
        if (App.graph().connectSDKManager().hasDevice()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.confirm_stop_casting);
            builder.setPositiveButton(android.R.string.yes, (dialog, id) -> {
                Timber.d("unregistered connection");
                App.graph().connectSDKManager().disconnect();
                buttonChromeCast.setVisibility(View.GONE);
                closeNowPlaying();
            });
            builder.setNegativeButton("No", (dialog, id) -> dialog.cancel());
            builder.setCancelable(false);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**************************************************************************************
     * Connect SDK Listener
     **************************************************************************************/

    @Override
    public void onConnectionFailed() {
        // Failure and end both hide the cast button, and onRegisterSuccess shows it again.
        CODESViewUtils.setVisibility(buttonChromeCast, View.GONE);
    }

    @Override
    public void onConnectionEnded() {
        CODESViewUtils.setVisibility(buttonChromeCast, View.GONE);
    }

    /**
     * The request and pairing phases need no UI change here.
     */
    @Override
    public void onConnectionRequested() {

    }

    @Override
    public void onPairAlertRequested() {

    }

    @Override
    public void onPairCodeRequested() {

    }

    @Override
    public void onRegisterSuccess() {
        CODESViewUtils.setVisibility(buttonChromeCast, View.VISIBLE);
    }

}
