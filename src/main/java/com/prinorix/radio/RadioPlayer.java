/*
 * Wraps a MediaPlayer with a small state field and reports each transition to an
 * IRadioPlayerObserver. The constructor wires the MediaPlayer listeners, playStream sets the
 * source and prepares asynchronously, and onPrepared then starts playback and reports the start.
 * On each start the track's length in seconds is added to the stream manager's total duration,
 * which feeds the auto-play limit.
 */
package com.prinorix.radio;

import android.media.MediaPlayer;

import java.io.IOException;

public class RadioPlayer implements IRadioPlayer, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    /**
     * mCurrentState begins at 0, which matches none of these constants, so pause and resume do
     * nothing until a stream has started.
     */
    private static final int STATE_STOPPED = 201;
    private static final int STATE_ERROR = 203;
    private static final int STATE_END = 204;
    private static final int STATE_STARTED = 200;
    private static final int STATE_PAUSED = 205;
    private static final int STATE_RESUMED = 206;
    private int mCurrentState;
    public MediaPlayer mediaPlayer;

    private IRadioPlayerObserver observer;

    public RadioPlayer(IRadioPlayerObserver observer) {
        this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.setOnBufferingUpdateListener(this);
        this.mediaPlayer.setOnPreparedListener(this);
        this.mediaPlayer.setOnCompletionListener(this);
        this.observer = observer;
    }

    @Override
    public void playStream(String streamUrl, String album, String artist, String thumbnailUrl) {
        // resumeStream acts only when paused; in any other state it does nothing.
        resumeStream();
        try {
            mediaPlayer.setDataSource(streamUrl);
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException | IllegalStateException e) {
            notifyRadioObserver(STATE_ERROR);
        } catch (IOException e) {
            try {
                mediaPlayer.setDataSource(streamUrl.concat("?song.mp3"));
                mediaPlayer.prepareAsync();
            } catch (IllegalArgumentException | IllegalStateException | IOException e1) {
                notifyRadioObserver(STATE_ERROR);
            }
        }
    }

    @Override
    public void pauseStream() {
        // Pausing is allowed only from the started or resumed states; otherwise no callback fires.
        if (mCurrentState == STATE_STARTED || mCurrentState == STATE_RESUMED) {
            mCurrentState = STATE_PAUSED;
            mediaPlayer.pause();
            notifyRadioObserver(STATE_PAUSED);
        }
    }

    @Override
    public void resumeStream() {
        if (mCurrentState == STATE_PAUSED) {
            mediaPlayer.start();
            mCurrentState = STATE_RESUMED;
            notifyRadioObserver(STATE_RESUMED);
        }
    }

    @Override
    public int getCurrentPosition(){
         return mediaPlayer.getCurrentPosition();
    }

    @Override
    public void stopStream() {
        // Repeated calls do nothing once stopped; MediaPlayer.stop is called only while started or
        // resumed, and reset always runs before the state changes.
        if (mCurrentState != STATE_STOPPED) {
            if (mCurrentState == STATE_STARTED || mCurrentState == STATE_RESUMED) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mCurrentState = STATE_STOPPED;
            notifyRadioObserver(STATE_STOPPED);
        }
    }

    /**
     * Nothing is reported when no observer is set.
     */
    private void notifyRadioObserver(int state) {
        if (observer != null) {
            switch (state) {
                case STATE_STARTED:
                    if (mediaPlayer != null && RadioHolder.getStreamManager() != null) {
                        // getDuration is in milliseconds and integer division truncates, so a
                        // 185400 ms track adds 185 seconds.
                        RadioHolder.getStreamManager()
                                .setTotalDuration(RadioHolder.getStreamManager().getTotalDuration() + mediaPlayer.getDuration() / 1000);
                    }
                    observer.onStreamStart();
                    break;
                case STATE_STOPPED:
                    observer.onSteamStop();
                    break;
                case STATE_END:
                    observer.onStreamEnd();
                    break;
                case STATE_PAUSED:
                    observer.onStreamPaused();
                    break;
                case STATE_RESUMED:
                    observer.onStreamResumed();
                    break;
                case STATE_ERROR:
                    observer.onError();
                    break;
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Called once prepareAsync succeeds; this is the only place the state becomes
        // STATE_STARTED.
        mp.start();
        mCurrentState = STATE_STARTED;
        notifyRadioObserver(STATE_STARTED);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Resetting after completion leaves the MediaPlayer ready to take a new data source before
        // STATE_END is reported.
        mp.stop();
        mp.reset();
        mCurrentState = STATE_END;
        notifyRadioObserver(STATE_END);
    }

    @Override
    public void dispose(OnDisposeSuccessListener disposeSuccessListener) {
        if (mediaPlayer.isPlaying()) mediaPlayer.stop();
        mCurrentState = STATE_STOPPED;
        // After release the MediaPlayer cannot be reused; the STOPPED state makes a later
        // stopStream do nothing.
        mediaPlayer.release();
    }

    @Override
    public boolean isBusy() {
        return mCurrentState == STATE_STARTED || mCurrentState == STATE_RESUMED;
    }


    /**
     * Each callback matches one reported state, and onSteamStop is spelled as declared.
     */
    public interface IRadioPlayerObserver {

        void onSteamStop();

        void onStreamPaused();

        void onStreamResumed();

        void onError();

        void onStreamStart();

        void onStreamEnd();
    }
}
