/*
 * Plays an audio stream on a connected TV through ConnectSDK and reports its lifecycle to an
 * IRadioPlayerObserver. playStream launches the media, keeps the returned LaunchSession and
 * MediaControl, subscribes playStateListener and starts a main-looper poll of position and
 * duration every 100 ms. The int field currentState acts as a small state machine, and pause,
 * resume and stop check it before sending any command. End of stream is reported either by a
 * Finished play state or, after the subscription has reported an error, by the poll finding under
 * one second left. dispose and closeSession unsubscribe, stop the poll and close the launch
 * session before dropping the observer.
 */
package com.prinorix.tv;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prinorix.radio.IRadioPlayer;
import com.prinorix.radio.RadioPlayer;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.command.ServiceSubscription;
import com.connectsdk.service.sessions.LaunchSession;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class RemoteRadioPlayer implements IRadioPlayer {

    /**
     * Codes stored in currentState. Only STARTED and RESUMED count as busy, and pause and stop
     * send commands only from those two.
     */
    private static final int STATE_STARTED = 200;
    private static final int STATE_STOPPED = 201;
    private static final int STATE_END = 204;
    private static final int STATE_PAUSED = 205;
    private static final int STATE_RESUMED = 206;

    private static final int MSG_UPDATE_STATUS = 1;
    private static final int REFRESH_INTERVAL_MS = 100;

    public MediaPlayer mediaPlayer;

    private RadioPlayer.IRadioPlayerObserver observer;

    private LaunchSession launchSession;
    private MediaControl mediaControl;
    private ServiceSubscription<MediaControl.PlayStateListener> subscription;

    /**
     * Starts at 0, which matches no STATE_ constant. From there pause and resume do nothing, and
     * stop only records STATE_STOPPED.
     */
    private int currentState;
    /**
     * Last position in milliseconds from the poll. getCurrentPosition returns it narrowed to int.
     */
    private long currentPosition;
    private long totalDuration = 0;
    /**
     * Set when the play-state subscription reports an error. The poll then decides end of stream
     * from position and duration, and clears the flag after firing once.
     */
    private boolean mForceEnd = false;

    public RemoteRadioPlayer(RadioPlayer.IRadioPlayerObserver observer, ConnectSDKManager connectSDKManager) {
        mediaPlayer = connectSDKManager.getTv().getMediaPlayer();
        this.observer = observer;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    /**
     * Subscribed in playStream. Only Finished changes anything: it marks STATE_END and tells the
     * observer. Playing and Paused leave currentState alone, because the pause and resume methods
     * set it themselves.
     */
    public MediaControl.PlayStateListener playStateListener = new MediaControl.PlayStateListener() {
        @Override
        public void onSuccess(MediaControl.PlayStateStatus playState) {
            Timber.d("PlayState changed | playState = " + playState);
            switch (playState) {
                case Playing:
                    break;
                case Paused:
                    break;
                case Finished:
                    currentState = STATE_END;
                    if (observer != null) {
                        observer.onStreamEnd();
                    }
                    break;
            }
        }

        @Override
        public void onError(ServiceCommandError error) {
            Timber.d("PlayState Listener error = " + error);
            // From here on the polling loop, not this listener, detects the end of the stream.
            mForceEnd = true;
        }
    };

    /**
     * Runs on the main looper. Each MSG_UPDATE_STATUS reschedules itself while launchSession and
     * mediaControl are both non-null. Once either is null, the loop stops after the current pass.
     */
    private Handler mUpdateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == MSG_UPDATE_STATUS) {
                if (launchSession != null && mediaControl != null) {
                    mediaControl.getPosition(new MediaControl.PositionListener() {

                        @Override
                        public void onError(ServiceCommandError error) {
                        }

                        @Override
                        public void onSuccess(Long time) {
                            currentPosition = time;
                            // The duration answer comes back through its own callback. The check
                            // below reads whatever totalDuration earlier polls stored.
                            mediaControl.getDuration(new MediaControl.DurationListener() {
                                @Override
                                public void onError(ServiceCommandError error) {
                                }

                                @Override
                                public void onSuccess(Long totalTime) {
                                    setTotalDuration(totalTime);
                                }
                            });

                            // Both values are truncated to whole seconds. For a duration of 180500
                            // ms and a position of 179900 ms, secondsLeft is 180 - 179 = 1, which
                            // is not below 1. At 180000 ms it becomes 0 and the end fires.
                            if (getTotalDuration() > 0 && mForceEnd) {

                                float secondsLeft = (float) TimeUnit.MILLISECONDS.toSeconds(getTotalDuration())
                                        - TimeUnit.MILLISECONDS.toSeconds(currentPosition);

                                if (secondsLeft < 1f) {
                                    Timber.d("Force Finish due to lack of State Support");
                                    // Clearing the flag first makes the end report fire only once
                                    // per error.
                                    mForceEnd = false;
                                    currentState = STATE_END;
                                    if (observer != null) {
                                        observer.onStreamEnd();
                                    }
                                }
                            }

                        }
                    });
                    // The next poll is queued at once rather than after the replies arrive, so
                    // requests go out every 100 ms whatever the TV's latency.
                    mUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_STATUS, REFRESH_INTERVAL_MS);
                }
            }
        }
    };


    @Override
    public void playStream(String url, String mediaTitle, String mediaDesc, String iconUrl) {
        // If the previous stream was paused, it is resumed and marked RESUMED before the new media
        // launches.
        resumeStream();
        if (mediaPlayer != null) {
            // The final false is ConnectSDK's shouldLoop argument. The stream is always launched
            // with the audio/mp3 MIME type.
            mediaPlayer.playMedia(url, "audio/mp3", mediaTitle, mediaDesc, iconUrl, false, new MediaPlayer.LaunchListener() {
                @Override
                public void onSuccess(MediaPlayer.MediaLaunchObject mediaLauchObject) {
                    // Everything below depends on these two fields. The poll and the pause, resume
                    // and stop commands use mediaControl, and dispose and closeSession use
                    // launchSession.
                    launchSession = mediaLauchObject.launchSession;
                    mediaControl = mediaLauchObject.mediaControl;
                    mediaControl.play(null);

                    subscription = mediaControl.subscribePlayState(playStateListener);
                    // Starts the polling loop, which keeps running until launchSession or
                    // mediaControl is null.
                    mUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_STATUS, REFRESH_INTERVAL_MS);
                    if (observer != null) {
                        observer.onStreamStart();
                    }
                    currentState = STATE_STARTED;
                }

                @Override
                public void onError(ServiceCommandError error) {
                    Timber.e("playStream error " + error);
                }
            });
        } else {
            Timber.e("mediaPlayer == null");
        }
    }

    @Override
    public void pauseStream() {
        if (currentState == STATE_STARTED || currentState == STATE_RESUMED) {
            // The state flips before the TV answers. If the pause fails it still reads PAUSED, and
            // the observer is told only on success.
            currentState = STATE_PAUSED;
            mediaControl.pause(new ResponseListener<Object>() {
                @Override
                public void onSuccess(Object object) {
                    if (observer != null) {
                        observer.onStreamPaused();
                    }
                }

                @Override
                public void onError(ServiceCommandError error) {
                    Timber.e("pauseStream error");
                }
            });
        }
    }

    @Override
    public void resumeStream() {
        if (currentState == STATE_PAUSED) {
            // As in pauseStream, the state changes immediately, and only a successful play reaches
            // the observer.
            currentState = STATE_RESUMED;
            mediaControl.play(new ResponseListener<Object>() {
                @Override
                public void onSuccess(Object object) {
                    if (observer != null) {
                        observer.onStreamResumed();
                    }
                }

                @Override
                public void onError(ServiceCommandError error) {
                    Timber.e("resumeStream error: " + error);
                }
            });
        }
    }

    @Override
    public int getCurrentPosition() {
        return (int) currentPosition;
    }

    @Override
    public void stopStream() {
        // From PAUSED, END or the initial state, no stop command is sent and only the state is
        // recorded.
        if (currentState != STATE_STOPPED) {
            if (currentState == STATE_STARTED || currentState == STATE_RESUMED) {
                mediaControl.stop(new ResponseListener<Object>() {
                    @Override
                    public void onSuccess(Object object) {
                        if (observer != null) {
                            observer.onSteamStop();
                        }
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                        Timber.e("stopStream onError: " + error);
                    }
                });
            }
            // Set whatever the stop reply turns out to be.
            currentState = STATE_STOPPED;
        }
    }

    @Override
    public boolean isBusy() {
        return currentState == STATE_STARTED || currentState == STATE_RESUMED;
    }

    @Override
    public void dispose(OnDisposeSuccessListener listener) {
        // With a session, the listener is called only after the close succeeds. A failed close
        // leaves launchSession and the observer in place, though currentState is already STOPPED.
        if (launchSession != null) {
            if(subscription != null) {
                subscription.removeListener(playStateListener);
            }
            mUpdateHandler.removeMessages(MSG_UPDATE_STATUS);
            launchSession.close(new ResponseListener<Object>() {
                @Override
                public void onSuccess(Object object) {
                    launchSession = null;
                    observer = null;
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }

                @Override
                public void onError(ServiceCommandError error) {
                    Timber.e("dispose error: " + error);
                }
            });
            currentState = STATE_STOPPED;
        } else {
            currentState = STATE_STOPPED;
            if (listener != null) {
                listener.onSuccess();
            }
        }
    }

    /**
     * Returns false while a close is pending, with run invoked on success, and true when there was
     * no session. Unlike dispose, the session branch leaves currentState unchanged.
     */
    public boolean closeSession(Runnable run) {
        if (launchSession != null) {
            if(subscription != null) {
                subscription.removeListener(playStateListener);
            }
            mUpdateHandler.removeMessages(MSG_UPDATE_STATUS);
            launchSession.close(new ResponseListener<Object>() {
                @Override
                public void onSuccess(Object object) {
                    launchSession = null;
                    observer = null;
                    if (run != null) {
                        run.run();
                    }
                }

                @Override
                public void onError(ServiceCommandError error) {
                    Timber.e("Close session error: " + error);
                }
            });
            return false;
        } else {
            currentState = STATE_STOPPED;
        }
        return true;
    }
}
