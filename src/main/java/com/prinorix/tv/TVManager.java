package com.prinorix.tv;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.radio.RadioHolder;
import com.prinorix.radio.StreamManager;
import com.prinorix.radio.TVStateObserver;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.command.ServiceSubscription;
import com.connectsdk.service.sessions.LaunchSession;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import timber.log.Timber;

public class TVManager implements StreamManager {

    private static final String TAG = "TVManager";
    private static final int MSG_UPDATE_STATUS = 1;

    /**
     * 1000 ms between position polls.
     */
    private static final int REFRESH_INTERVAL_MS = (int) TimeUnit.SECONDS.toMillis(1);

    private ServiceSubscription<MediaControl.PlayStateListener> subscription;

    private ConnectSDKManager connectSDKManager;
    private LaunchSession launchSession;

    private MediaControl mediaControl;
    private TVStateObserver observer;
    private boolean isPlaying;
    private boolean mForceEnd = false;
    private long totalDuration;

    public TVManager(Context context) {
        // The ConnectSDK manager comes from the application graph, not from the constructor
        // arguments.
        this.connectSDKManager = App.graph().connectSDKManager();
    }

    @Override
    public void startStream(String streamLive, Object channelSrc) {
        // Delegates to the six-argument overload with fixed MIME type and metadata and a null
        // observer, so launch results reach no TVStateObserver.
        startStream(streamLive, "video/mp4", "Sintel Trailer", "Blender Open Movie Project", "http://media.example/samples/media/videoIcon.jpg", null);
    }

    /**
     * Re-attaches an observer and restarts polling without resubscribing to play state. The poll
     * keeps running only while the conditions in mUpdateHandler hold.
     */
    public void reconnectToStream(TVStateObserver observer) {
        Timber.d("reconnectToStream ");
        this.observer = observer;
        mUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_STATUS, REFRESH_INTERVAL_MS);
    }

    public void startStream(String videoPath, String mimeType, String title, String description, String iconUrl, TVStateObserver observer) {
        // A null or empty path returns before anything else, leaving the previous observer in
        // place.
        if (videoPath == null || videoPath.length() == 0) {
            Timber.e("Can't start stream - bad videoPath");
            return;
        }
        // Stored before the TV checks, so the new observer is kept even when the launch is refused
        // below.
        this.observer = observer;
        Timber.d("startStream " + videoPath);
        // Detaches the listener from the previous stream's subscription before a new one may be
        // created.
        if (subscription != null) {
            subscription.removeListener(playStateListener);
        }

        if (connectSDKManager == null || connectSDKManager.getTv() == null) {
            Timber.e("Can't start stream");
            return;
        }
        if (connectSDKManager.getTv().getMediaPlayer() == null) {
            Timber.e("Cant' start stream");
            return;
        }

        connectSDKManager.getTv().getMediaPlayer().playMedia(videoPath, mimeType, title, description, iconUrl, false, new MediaPlayer.LaunchListener() {
            @Override
            public void onError(ServiceCommandError error) {
                Timber.w("playMedia onError: " + error.toString());
                if (TVManager.this.observer != null) {
                    // A failed launch is reported to the observer as state 103.
                    TVManager.this.observer.onRadioStateChanged(103);
                }
            }

            @Override
            public void onSuccess(MediaPlayer.MediaLaunchObject object) {
                Timber.d("playMedia onSuccess");
                launchSession = object.launchSession;
                mediaControl = object.mediaControl;
                mediaControl.play(null);

                // Without subscription support the state is only polled
                if (connectSDKManager != null && connectSDKManager.getTv() != null && connectSDKManager.getTv().hasCapability("MediaPlayer.MediaInfo.Subscribe")) {
                    // Only a subscription error sets mForceEnd. On a TV without this capability,
                    // the poll reports position and duration but never ends the stream itself.
                    subscription = mediaControl.subscribePlayState(playStateListener);
                }
                mUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_STATUS, REFRESH_INTERVAL_MS);

                if (connectSDKManager != null && connectSDKManager.getTv() != null && connectSDKManager.getTv().getVolumeControl() != null) {
                    // A one-time volume read, which getVolumeListener forwards to the observer.
                    connectSDKManager.getTv().getVolumeControl().getVolume(getVolumeListener);
                }

                if (TVManager.this.observer != null) {
                    TVManager.this.observer.onRadioStateChanged(100);
                }

                isPlaying = true;

            }
        });
    }

    @Override
    public void stopStream() {
        // Without a MediaControl nothing is sent and the observer is kept.
        if (mediaControl != null) {
            Timber.d("stopStream try to stop media");
            mediaControl.stop(new ResponseListener<Object>() {
                @Override
                public void onError(ServiceCommandError error) {
                    Timber.d("stopStream onError");
                    if (observer != null) {
                        observer.onRadioStateChanged(103);
                    }
                }

                @Override
                public void onSuccess(Object object) {
                    Timber.d("stopStream onSuccess");
                    // isPlaying is cleared only on a successful stop.
                    isPlaying = false;
                }
            });
            // Cleared without waiting for the reply. The poll keeps running while the session
            // exists, but positionListener returns early while observer is null.
            observer = null;
        } else {
            Timber.d("stopStream no media");
        }
    }

    @Override
    public void toggleStream() {
        Timber.d("toggleStream");
        // While the TV app is playing, a single playpause command is sent. Otherwise the direction
        // comes from isPlaying, which flips only when the TV confirms.
        if (connectSDKManager.isPlayingOnTVApp()) {
            connectSDKManager.sendTVCommand("state://playpause");
        } else if (mediaControl != null) {
            if (isPlaying) {
                mediaControl.pause(new ResponseListener<Object>() {
                    @Override
                    public void onError(ServiceCommandError error) {
                        if (observer != null) {
                            observer.onRadioStateChanged(103);
                        }
                    }

                    @Override
                    public void onSuccess(Object object) {
                        isPlaying = false;
                    }
                });
            } else {
                mediaControl.play(new ResponseListener<Object>() {
                    @Override
                    public void onError(ServiceCommandError error) {
                        if (observer != null) {
                            observer.onRadioStateChanged(103);
                        }
                    }

                    @Override
                    public void onSuccess(Object object) {
                        isPlaying = true;
                    }
                });
            }
        }
    }

    @Override
    public void dispose(boolean isInviteMode) {
        Timber.d("dispose");
        // Clears only local state. The launch session, subscription and poll stay in place, and
        // closeSession is what tears those down.
        if (observer != null) {
            observer.clear();
            observer = null;
        }
        isPlaying = false;
        clearAutoPlay();
        RadioHolder.setCurrentEpisode(null);
    }

    public void seekTo(final int seek) {
        if (connectSDKManager.getTv() != null && mediaControl != null && connectSDKManager.getTv().hasCapability("MediaControl.Seek")) {
            mediaControl.seek(TimeUnit.SECONDS.toMillis(seek), new ResponseListener<Object>() {
                @Override
                public void onError(ServiceCommandError error) {
                    Timber.d("seek onError" + seek);
                }

                @Override
                public void onSuccess(Object object) {
                    Timber.d("seek onSuccess " + seek);
                }
            });
        } else if (connectSDKManager.getTv() != null && connectSDKManager.isPlayingOnTVApp()) {
            connectSDKManager.sendTVCommand("state://seek/" + seek);
        } else {
            Timber.w("seek doesn't support");
        }
    }

    public void rewind() {
        // Sent only when the TV advertises rewind. Otherwise the call just logs.
        if (connectSDKManager.getTv() != null && mediaControl != null && connectSDKManager.getTv().hasCapability("MediaControl.Rewind")) {
            mediaControl.rewind(new ResponseListener<Object>() {
                @Override
                public void onError(ServiceCommandError error) {
                    Timber.w("rewind onError");
                }

                @Override
                public void onSuccess(Object object) {
                    Timber.d("rewind onSuccess ");
                }
            });
        } else {
            Timber.w("rewind doesn't support");
        }
    }

    @Override
    public boolean isPlaying() {
        return isPlaying;
    }

    @Override
    public long getTotalDuration() {
        return totalDuration;
    }

    @Override
    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    @Override
    public boolean isSessionLaunched() {
        // Both fields must be set, so after stopStream or a Finished state clears the observer,
        // this returns false even while the session is still open.
        return launchSession != null && observer != null;
    }

    public boolean hasVolumeCapability() {
        if (connectSDKManager.getTv() != null) {
            return connectSDKManager.getTv().hasCapability("VolumeControl.Get");
        }
        return false;
    }

    public boolean setVolume(float newVolume) {
        // Returns true as soon as the request is sent. The null listener means the TV's answer is
        // not reported.
        if (connectSDKManager.getTv() != null && connectSDKManager.getTv().hasCapability("VolumeControl.Get")) {
            connectSDKManager.getTv().getVolumeControl().setVolume(newVolume, null);
            return true;
        }
        return false;
    }

    @Override
    public boolean closeSession(Runnable run) {
        // Returns false while a close is pending, with run invoked only on success, and true when
        // there was no session. A failed close keeps the session and the observer.
        Timber.d(TAG, "close session");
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
                    Timber.e("Close session error", error);
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Forwards Playing as 105, Paused as 104 and Finished as 102. Finished also drops the
     * observer, which ends position updates.
     */
    public MediaControl.PlayStateListener playStateListener = new MediaControl.PlayStateListener() {
        @Override
        public void onSuccess(MediaControl.PlayStateStatus playState) {
            Timber.d("Playstate changed | playState = " + playState);
            switch (playState) {
                case Playing:
                    if (observer != null) {
                        observer.onRadioStateChanged(105);
                    }
                    break;
                case Paused:
                    if (observer != null) {
                        observer.onRadioStateChanged(104);
                    }
                    break;
                case Finished:
                    if (observer != null) {
                        observer.onRadioStateChanged(102);
                        observer = null;
                    }
                    break;
            }
        }

        @Override
        public void onError(ServiceCommandError error) {
            Timber.d("Playstate Listener error = " + error);
            // Switches end detection to positionListener's duration check.
            mForceEnd = true;
        }
    };

    /**
     * Passes the volume from the read made after launch on to the observer.
     */
    private VolumeControl.VolumeListener getVolumeListener = new VolumeControl.VolumeListener() {

        @Override
        public void onSuccess(Float object) {
            if (observer != null) {
                observer.onVolumeChanged(object);
            }
        }

        @Override
        public void onError(ServiceCommandError error) {
            Timber.d("Error getting Volume: " + error);
        }
    };


    /**
     * Keeps the last reported duration. Errors leave the previous value.
     */
    private MediaControl.DurationListener durationListener = new MediaControl.DurationListener() {
        @Override
        public void onSuccess(Long duration) {
            setTotalDuration(duration);
        }

        @Override
        public void onError(ServiceCommandError error) {
        }
    };

     private MediaControl.PositionListener positionListener = new MediaControl.PositionListener() {
        @Override
        public void onError(ServiceCommandError error) {
        }

        @Override
        public void onSuccess(Long pos) {
            Timber.d("positionListener onSuccess");

            // With no TV or no observer, neither the position is forwarded nor the duration
            // requested.
            if (connectSDKManager.getTv() == null || observer == null) {
                return;
            }
            observer.onPositionChanged(pos);

            // The duration is requested through the TV's current MediaControl rather than the
            // stored session control, and its answer is stored asynchronously by durationListener.
            connectSDKManager.getTv().getMediaControl().getDuration(durationListener);

            if (getTotalDuration() > 0 && mForceEnd) {

                // Seconds are truncated first. For a duration of 600000 ms and a position of
                // 598500 ms, secondsLeft is 600 - 598 = 2, which is not below 2. At 599000 ms it
                // is 1 and the end fires once.
                float secondsLeft = (float) TimeUnit.MILLISECONDS.toSeconds(getTotalDuration())
                        - TimeUnit.MILLISECONDS.toSeconds(pos);

                if (secondsLeft < 2f) {
                    Timber.d("Force Finish due to lack of State Support");
                    mForceEnd = false;
                    if (observer != null) {
                        observer.onRadioStateChanged(102);
                        observer = null;
                    }
                }
            }
        }
    };

     private Handler mUpdateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == MSG_UPDATE_STATUS) {
                Timber.d("Updating information");
                // When any condition fails, nothing is rescheduled and polling stops. This
                // includes a TV lacking the position capability, in which case the force-end path
                // can never run.
                if (launchSession != null && mediaControl != null
                        && connectSDKManager.getTv() != null
                        && connectSDKManager.getTv().hasCapability("MediaControl.Position")) {
                    mediaControl.getPosition(positionListener);
                    // Queued immediately rather than after the position reply arrives.
                    mUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_STATUS, REFRESH_INTERVAL_MS);
                }
            }
        }
    };

    @Override
    public void setRemoteContent(JSONObject content) {
        Timber.d("setRemoteContent");

        if (observer != null) {
            // Dropped silently when no observer is attached.
            observer.setRemoteContent(content);
        }
    }

    @Override
    public void clearAutoPlay() {
    }

    @Override
    public int getGlobalRadioIconImage() {
        return R.drawable.now_playing_redirect_tv;
    }
}
