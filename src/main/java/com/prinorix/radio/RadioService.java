/*
 * Plays a radio stream from an Android service that is both started and bound, delegating playback
 * to an IRadioPlayer: a RemoteRadioPlayer when connectSDKManager reports a connection, otherwise a
 * local RadioPlayer. Start intents carry a stop, start or toggle action. Each path requests or
 * abandons audio focus, flips the MediaSession's active flag on API 21+, and posts, updates or
 * cancels one media-style notification under a fixed id. Player callbacks are rebroadcast as a
 * state-changed intent with a numeric radio_state. onStreamStart loads the current track's
 * thumbnail, and when it loads the metadata and artwork go to the media session, or below API 21
 * to a RemoteControlClient.
 */
package com.prinorix.radio;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.RadioTrack;
import com.prinorix.radio.utils.MusicIntentReceiver;
import com.prinorix.tv.RemoteRadioPlayer;
import com.prinorix.ui.manager.ImageLoadingListener;
import com.prinorix.utils.notifications.NotificationUtils;

import timber.log.Timber;

public class RadioService extends Service implements RadioPlayer.IRadioPlayerObserver, AudioManager.OnAudioFocusChangeListener, ImageLoadingListener {

    /**
     * Used both as the channel id and, through the next constant, as the channel's user-visible
     * name.
     */
    public static final String RADIO_NOTIFICATION_CHANNEL_ID = "ottera_id_02";
    public static final String RADIO_NOTIFICATION_CHANNEL_NAME = RADIO_NOTIFICATION_CHANNEL_ID;

    /**
     * Shared by the startForeground placeholder, updateNotification and removeNotification, so
     * every notify replaces and every cancel removes that same single entry.
     */
    private static final int RADIO_NOTIFICATION_ID = 199;
    /**
     * Metadata key handed to MetadataEditor.putBitmap for the artwork on the pre-Lollipop
     * RemoteControlClient path.
     */
    private static final int METADATA_KEY_ARTWORK = 100;

    private AudioManager audioManager;
    /**
     * Replaced on every start action, so the binder and callbacks always see whichever player was
     * assigned last.
     */
    private IRadioPlayer radioPlayer;
    private final IBinder mBinder = new RadioBinder();

    /**
     * Created lazily on the first non-null start command on API 21+, released and set back to null
     * in onUnbind, and re-created by the next start command.
     */
    private MediaSession mSession;
    /**
     * Assigned only below API 21, once a thumbnail finishes loading; it stays null otherwise.
     */
    private RemoteControlClient mRemoteControlClientCompat;
    private ComponentName mMediaButtonReceiverComponent;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // From API 26 the service goes foreground at creation with an empty notification; it uses
        // RADIO_NOTIFICATION_ID, so later notify calls replace this placeholder.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = new NotificationChannel(RADIO_NOTIFICATION_CHANNEL_ID,
                RADIO_NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            mChannel.enableLights(true);
            manager.createNotificationChannel(mChannel);

            startForeground(RADIO_NOTIFICATION_ID, new Notification.Builder(this, RADIO_NOTIFICATION_CHANNEL_ID).build());
        }

        // The first player is chosen by connection state at creation; onRadioStart later disposes
        // it and builds a fresh one.
        if (App.graph().connectSDKManager().isConnected()) {
            radioPlayer = new RemoteRadioPlayer(this, App.graph().connectSDKManager());
        } else {
            radioPlayer = new RadioPlayer(this);
        }

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mMediaButtonReceiverComponent = new ComponentName(this, MusicIntentReceiver.class);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips both session creation and action dispatch, so nothing plays and no
        // notification changes.
        if (intent != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (mSession == null) {
                    initMediaSessions();
                }
            }
            handleIntent(intent);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initMediaSessions() {
        mSession = new MediaSession(getApplicationContext(), "RadioSession");
    }

    /**
     * All actions share request code 1 and the same receiver class; only the Intent action tells
     * their PendingIntents apart.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    private Notification.Action generateAction(int icon, String title, String intentAction) {
        Intent intent = new Intent(getApplicationContext(), NotificationBroadcastReceiver.class);
        intent.setAction(intentAction);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 1, intent, 0);
        return new Notification.Action.Builder(icon, title, pendingIntent).build();
    }

    /**
     * Actions match case-insensitively; a null, empty or unrecognised action is ignored without
     * error.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            if (action.equalsIgnoreCase("com.prinorix.radio.action_radio_stop")) {
                onRadioStop();
            } else if (action.equalsIgnoreCase("com.prinorix.radio.action_radio_start")) {
                onRadioStart(intent);
            } else if (action.equalsIgnoreCase("com.prinorix.radio.action_radio_toggle")) {
                onRadioToggle();
            }
        }
    }

    private void onRadioStop() {
        Timber.d("onRadioStop");
        radioPlayer.stopStream();
        audioManager.abandonAudioFocus(this);

        // Below API 21 the session and notification are left as they are; only playback and audio
        // focus are dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mSession != null && mSession.isActive()) {
                mSession.setActive(false);
            }
            removeNotification();
        }
    }

    /**
     * The choice depends on the current player's type, not only the connection. For example,
     * connected with a local player already assigned takes the else branch and builds another
     * local RadioPlayer.
     */
    private void onRadioStart(Intent intent) {
        Timber.d("onRadioStart");

        if (App.graph().connectSDKManager().isConnected() && radioPlayer instanceof RemoteRadioPlayer) {
            // Playback starts only when the old remote player runs this callback, so the
            // replacement and playStream happen asynchronously.
            radioPlayer.dispose(() -> {

                radioPlayer = new RemoteRadioPlayer(this, App.graph().connectSDKManager());
                playStream(intent);

            });
        } else {
            // The local path disposes and replaces the player at once, then plays on the same
            // call.
            radioPlayer.dispose(null);
            radioPlayer = new RadioPlayer(this);
            playStream(intent);
        }
    }

    private void playStream(Intent intent) {
        // Abandoning first makes the following request a fresh gain, even when this service
        // already held focus.
        audioManager.abandonAudioFocus(this);
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result) {
            String url = intent.getStringExtra("radio_data_source");
            // The "radio_album" extra is passed in the title position; any missing extra is passed
            // on as null.
            String title = intent.getStringExtra("radio_album");
            String artist = intent.getStringExtra("radio_artist");
            String thumbnail = intent.getStringExtra("radio_thumb");
            radioPlayer.playStream(url, title, artist, thumbnail);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (mSession != null && !mSession.isActive()) {
                    mSession.setActive(true);
                }
                // The notification text comes from RadioHolder's current track, not from these
                // extras. If no track is set yet, updateNotification cancels the notification
                // instead.
                updateNotification(true);
            }
        } else {
            // Denied focus is reported like a playback error: state 104 is broadcast and the
            // notification is removed.
            onError();
        }
    }

    private void onRadioToggle() {
        Timber.d("onRadioToggle");

        // isBusy picks the direction. A busy player is paused and gives up focus; an idle one
        // resumes only if focus is granted, and does nothing otherwise.
        if (radioPlayer.isBusy()) {
            radioPlayer.pauseStream();

            audioManager.abandonAudioFocus(this);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (mSession != null && mSession.isActive()) {
                    mSession.setActive(false);
                }

                updateNotification(false);
            }
        } else {
            int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result) {
                radioPlayer.resumeStream();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (mSession != null && !mSession.isActive()) {
                        mSession.setActive(true);
                    }
                    // The notification is rebuilt with a Pause action; the pause branch above
                    // rebuilds it with Play.
                    updateNotification(true);
                }
            }
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mSession != null) {
                // Nulling the field lets the next start command create a new session.
                mSession.release();
                mSession = null;
            }
        }
        Timber.d("onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * Does nothing unless both a non-empty name and a bitmap are given. Below API 21 it registers
     * the media button receiver and builds a new RemoteControlClient on each call.
     */
    private void sendMetadataToScreen(final String trackName, final Bitmap bitmap) {
        if (!TextUtils.isEmpty(trackName) && bitmap != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                updateState(bitmap);
                updateNotification(true);
            } else {
                audioManager.registerMediaButtonEventReceiver(mMediaButtonReceiverComponent);

                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setComponent(mMediaButtonReceiverComponent);
                PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);

                mRemoteControlClientCompat = new RemoteControlClient(mediaPendingIntent);
                mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);

                RemoteControlClient.MetadataEditor editor = mRemoteControlClientCompat.editMetadata(true);
                editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, trackName);
                editor.putBitmap(METADATA_KEY_ARTWORK, bitmap);

                editor.apply();

                audioManager.registerRemoteControlClient(mRemoteControlClientCompat);
            }
        }
    }

    /**
     * Expects mSession and RadioHolder's current track to be non-null. It advertises play/pause,
     * next, previous and stop, and always reports STATE_PLAYING at position 0 with speed 1.0.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void updateState(Bitmap bitmap) {
        RadioTrack track = RadioHolder.getCurrentTrack();

        MediaMetadata.Builder metadataBuilder = new MediaMetadata.Builder();
        metadataBuilder.putString(MediaMetadata.METADATA_KEY_TITLE, track.name);
        metadataBuilder.putString(MediaMetadata.METADATA_KEY_ALBUM, track.album);
        metadataBuilder.putString(MediaMetadata.METADATA_KEY_ARTIST, track.artist);
        metadataBuilder.putString(MediaMetadata.METADATA_KEY_ALBUM_ARTIST, track.artist);
        metadataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, bitmap);

        PlaybackState.Builder playbackBuilder = new PlaybackState.Builder();
        playbackBuilder.setActiveQueueItemId(MediaSession.QueueItem.UNKNOWN_ID);
        playbackBuilder.setActions(PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_SKIP_TO_NEXT
                | PlaybackState.ACTION_SKIP_TO_PREVIOUS | PlaybackState.ACTION_STOP);
        playbackBuilder.setState(PlaybackState.STATE_PLAYING, 0L, 1.0f);

        mSession.setMetadata(metadataBuilder.build());
        mSession.setPlaybackState(playbackBuilder.build());
    }

    /**
     * On API 26+ the channel is checked before cancelling; a null NotificationManager skips the
     * cancel.
     */
    private void removeNotification() {
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtils.checkNotificationChannel(this);
        }

        if (mNotificationManager != null) {
            mNotificationManager.cancel(RADIO_NOTIFICATION_ID);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void updateNotification(boolean isPlaying) {
        RadioTrack track = RadioHolder.getCurrentTrack();
        if (track == null) {
            removeNotification();
            return;
        }
        // Built as ongoing with public visibility, so it stays listed and shows on the lock
        // screen.
        Notification.Builder builder = new Notification.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(RADIO_NOTIFICATION_CHANNEL_ID);
        }
        builder.setOngoing(true);
        builder.setShowWhen(false);
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        builder.setSmallIcon(android.R.drawable.ic_media_play);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.watermark));
        builder.setContentTitle(track.name);
        builder.setContentText(track.artist);
        builder.setContentInfo(track.album);
        builder.setColor(getResources().getColor(R.color.radio_notification_color));

        if (isPlaying) {
            // Both labels send the same toggle action; only the icon and text reflect isPlaying.
            builder.addAction(generateAction(android.R.drawable.ic_media_pause, "Pause", "com.prinorix.radio.action_radio_toggle"));
        } else {
            builder.addAction(generateAction(android.R.drawable.ic_media_play, "Play", "com.prinorix.radio.action_radio_toggle"));
        }

        builder.addAction(generateAction(R.drawable.ic_action_stop, "Stop", "com.prinorix.radio.action_radio_stop"));

        Notification.MediaStyle style = new Notification.MediaStyle();
        // Requires mSession to be set, which onStartCommand does on API 21+ before any path that
        // reaches here.
        style.setMediaSession(mSession.getSessionToken());
        // Indices follow addAction order: 0 is the Play/Pause toggle and 1 is Stop, so both appear
        // in compact view.
        style.setShowActionsInCompactView(0, 1);
        builder.setStyle(style);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= 26) {
            NotificationUtils.checkNotificationChannel(this);
        }

        if (notificationManager != null) {
            notificationManager.notify(RADIO_NOTIFICATION_ID, builder.build());
        }
    }

    /**
     * The state-101 broadcast goes out at once. Artwork and metadata arrive later through
     * onLoadingComplete, and only if a current track exists.
     */
    @Override
    public void onStreamStart() {
        Timber.d("onStreamStart");

        RadioTrack track = RadioHolder.getCurrentTrack();
        if (track != null) {
            App.graph().imageManager().loadImage(track.thumbnailUrl, this);
        }

        sendBroadcast(new Intent("com.prinorix.radio.action_radio_state_changed").
                    putExtra("radio_state", 101));
    }

    @Override
    public void onSteamStop() {
        Timber.d("onStreamStop");
        sendBroadcast(new Intent("com.prinorix.radio.action_radio_state_changed").
                    putExtra("radio_state", 102));
    }

    /**
     * Unlike onRadioStop, this removes the notification on every API level.
     */
    @Override
    public void onError() {
        Timber.d("onError");
        sendBroadcast(new Intent("com.prinorix.radio.action_radio_state_changed").
                    putExtra("radio_state", 104));

        removeNotification();
    }

    @Override
    public void onStreamEnd() {
        Timber.d("onStreamEnd");
        sendBroadcast(new Intent("com.prinorix.radio.action_radio_state_changed").
                    putExtra("radio_state", 100));
    }

    @Override
    public void onDestroy() {
        Timber.d("onDestroy");
        // The notification goes first, then the player is disposed with no callback, then focus
        // and media-button registrations are released.
        removeNotification();
        radioPlayer.dispose(null);
        audioManager.abandonAudioFocus(this);
        audioManager.unregisterRemoteControlClient(mRemoteControlClientCompat);
        audioManager.unregisterMediaButtonEventReceiver(mMediaButtonReceiverComponent);
        super.onDestroy();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Timber.d("onAudioFocusChange");
        // Focus values not listed here, such as AUDIOFOCUS_GAIN_TRANSIENT, fall through with no
        // effect.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                Timber.d("focus : AUDIOFOCUS_GAIN");
                radioPlayer.resumeStream();
                // Calling onStreamStart after a resume reloads the thumbnail and re-broadcasts
                // state 101.
                onStreamStart();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Timber.d("focus : AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                radioPlayer.pauseStream();
                // A duck request is handled like a transient loss: playback pauses and state 102
                // is broadcast instead of the volume being lowered.
                onSteamStop();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Timber.d("focus : AUDIOFOCUS_LOSS_TRANSIENT");
                onSteamStop();
                radioPlayer.pauseStream();
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                Timber.d("focus : AUDIOFOCUS_LOSS");
                radioPlayer.stopStream();
                // Permanent loss stops playback and ends the service, which runs onDestroy's
                // teardown.
                stopSelf();
                break;
        }
    }

    @Override
    public void onStreamPaused() {
        Timber.d("onStreamPaused");
        sendBroadcast(new Intent("com.prinorix.radio.action_radio_state_changed").
                    putExtra("radio_state", 105));
    }

    @Override
    public void onStreamResumed() {
        Timber.d("onStreamResumed");
        sendBroadcast(new Intent("com.prinorix.radio.action_radio_state_changed").
                    putExtra("radio_state", 106));
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    /**
     * Failed or cancelled loads leave the session metadata and notification unchanged.
     */
    @Override
    public void onLoadingFailed(String imageUri, View view, String failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Uses the track current when loading finishes, not the one whose URI was requested, so
        // artwork can pair with a newer track's name.
        RadioTrack track = RadioHolder.getCurrentTrack();
        if (track != null) {
            sendMetadataToScreen(track.name, loadedImage);
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    public class RadioBinder extends Binder {

        /**
         * Returns the field's value at call time; after a start action replaces the player,
         * earlier callers still hold the disposed one.
         */
        IRadioPlayer getRadioPlayer() {
            return radioPlayer;
        }

    }
}
