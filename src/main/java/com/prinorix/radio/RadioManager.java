/*
 * Drives radio playback from the app side: commands reach RadioService as start intents carrying
 * action strings, while a bound service connection supplies the binder whose player feeds the
 * ProgressTimer. Track requests go through the API client with onDataReceived as callback, which
 * stores the first returned track in RadioHolder and starts streaming it. State broadcasts come
 * back through RadioStateReceiver, which updates isPlaying and the observer, and on a track end
 * requests the next track until autoPlayCount or totalDuration reaches the limits from
 * RadioServiceLiveData. Broadcasts only arrive after registerServiceReceiver, and clearAutoPlay
 * resets the auto-play counters on subscribe and on dispose.
 */
package com.prinorix.radio;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.RadioTrack;
import com.prinorix.event.ErrorNotificationEvent;
import com.prinorix.event.GlobalRadioButtonEvent;
import com.prinorix.event.tv.UpdateToolBarEvent;
import com.prinorix.livedata.RadioServiceLiveData;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Service;
import com.prinorix.network.ContentResponseContainer;
import com.prinorix.network.DataReceiver;
import com.prinorix.network.content.BooleanContent;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.network.request.modifier.DebugRequestModifier;
import com.prinorix.tv.ConnectSDKManager;
import com.prinorix.tv.RemoteRadioPlayer;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import timber.log.Timber;

public class RadioManager implements StreamManager {

    private Context context;
    private RadioStateObserver radioStateObserver;
    private RadioStateReceiver radioStateReceiver;
    /**
     * Created once here; its player is set when the service connects and refreshed on each start
     * broadcast while the binder is present.
     */
    private ProgressTimer progressTimer;
    /**
     * Null until the service connects and again after it disconnects, so every use checks it
     * first.
     */
    private RadioService.RadioBinder binder;
    /**
     * Written only by updatePlayState, dispose and the end branch taken when no observer is
     * subscribed.
     */
    private boolean isPlaying;
    /**
     * Counts track ends that led to an auto-advance attempt; it is compared against the maximum
     * auto-play count on each end.
     */
    private int autoPlayCount;
    /**
     * Seconds of played tracks, added by the player through setTotalDuration when a track starts
     * and compared against the maximum auto-play time.
     */
    private long totalDuration;
    private boolean isRadioLiked;


    public RadioManager(Context context) {
        this.context = context;
        progressTimer = new ProgressTimer();
        Intent serviceIntent = new Intent(context, RadioService.class);
        ServiceConnection serviceConnection = new ServiceConnection() {

            public void onServiceConnected(ComponentName className, IBinder obj) {
                binder = (RadioService.RadioBinder) obj;
                progressTimer.setRadioPlayer(binder.getRadioPlayer());
            }

            public void onServiceDisconnected(ComponentName className) {
                binder = null;
            }

        };

        // Binding through the application context ties the connection to the application rather
        // than to the context passed in, and BIND_AUTO_CREATE creates the service if it is not
        // running.
        this.context.getApplicationContext()
                .bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void startStream(String url, Object data) {
        // data must be a RadioTrack or the cast throws ClassCastException; the intent extras are
        // read from its fields.
        RadioTrack radioTrack = ((RadioTrack) data);
        context.startService(new Intent(context, RadioService.class)
                .setAction("com.prinorix.radio.action_radio_start")
                .putExtra("radio_data_source", radioTrack.trackUrl)
                .putExtra("radio_album", radioTrack.name)
                .putExtra("radio_artist", radioTrack.artist)
                .putExtra("radio_thumb", radioTrack.thumbnailUrl));
    }

    @Override
    public void stopStream() {
        // isPlaying is not changed here; it follows the state broadcast that comes back from the
        // service.
        context.startService(new Intent(context, RadioService.class)
                .setAction("com.prinorix.radio.action_radio_stop"));
    }

    @Override
    public void toggleStream() {
        context.startService(new Intent(context, RadioService.class)
                .setAction("com.prinorix.radio.action_radio_toggle"));
    }

    /**
     * Subscribing resets the auto-play counters, so a new observer starts with the full auto-play
     * allowance.
     */
    public void subscribeToRadioStateChanges(RadioStateObserver radioStateObserver) {
        this.radioStateObserver = radioStateObserver;
        clearAutoPlay();
    }

    public void setTimer(ProgressTimer.ITimerObservable observable) {
        progressTimer.setObserver(observable);
    }

    public void unSubscribeFromRadioStateChanges() {
        radioStateObserver = null;
    }

    @Override
    public void dispose(boolean skipDisconnectSDK) {
        Timber.d("dispose");
        context.startService(new Intent(context, RadioService.class)
                .setAction("com.prinorix.radio.action_radio_stop"));
        this.isPlaying = false;
        clearAutoPlay();
        RadioHolder.setCurrentTrack(null);
    }

    public void registerServiceReceiver(Context context) {
        Timber.d("register radio service receiver");
        // The null check makes repeated calls register only once; unregisterServiceReceiver must
        // get a context that can unregister this same receiver.
        if (radioStateReceiver == null) {
            radioStateReceiver = new RadioStateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.prinorix.radio.action_radio_state_changed");
            intentFilter.addAction("com.prinorix.radio.RadioSettings.LOGOUT");
            intentFilter.addAction("com.prinorix.radio.RadioSettings.PERMISSION_DENIED");
            intentFilter.addAction("com.prinorix.radio.RadioSettings.INTERRUPTED");
            context.registerReceiver(radioStateReceiver, intentFilter);
        }
    }

    public void unregisterServiceReceiver(Context context) {
        Timber.d("unRegister radio service receiver");
        if (radioStateReceiver != null) {
            context.unregisterReceiver(radioStateReceiver);
            radioStateReceiver = null;
        }
    }

    /**
     * Does nothing when no track is current, and then dataReceiver is never called.
     */
    public void requestRadioLike(DataReceiver<BooleanContent> dataReceiver) {
        if (RadioHolder.getCurrentTrack() != null) {
            String trackId = RadioHolder.getCurrentTrack().trackId;
            // In radio debug mode a debug modifier is registered before every request.
            if (Common.DEBUG_RADIO) {
                App.graph().apiClient().registerRequestModifier(new DebugRequestModifier("radio_like"));
            }

            App.graph().apiClient().likeRadioTrack(trackId, getProvider(), dataReceiver);
        }
    }

    public void requestRadioAdvance(String stId, boolean shouldClear) {
        if (Common.DEBUG_RADIO) {
            App.graph().apiClient().registerRequestModifier(new DebugRequestModifier("radio_advance"));
        }
        // The result goes to onDataReceived, which replaces the current track and starts streaming
        // it.
        App.graph().apiClient().radioAdvance(stId, getProvider(), shouldClear, isSupportMp3(), this::onDataReceived);
    }

    public void requestRadioPlay(String stId, boolean allowSkip) {
        if (Common.DEBUG_RADIO) {
            App.graph().apiClient().registerRequestModifier(new DebugRequestModifier("radio_play"));
        }
        App.graph().apiClient().radioPlay(stId, getProvider(), allowSkip, isSupportMp3(), this::onDataReceived);
    }

    /**
     * Uses the provider of the configured "radio" service and falls back to a fixed default when
     * the services map or that entry is missing.
     */
    private String getProvider() {
        Map<String, Service> services = ConfigurationManager.getServices();
        if (services != null && services.get("radio") != null) {
            return services.get("radio").getProvider();
        }
        return "toongoggles";
    }

    /**
     * MP3 is requested only when a TV is connected and it lacks AAC support, for example connected
     * with supportsAACAudio false gives true.
     */
    private boolean isSupportMp3() {
        final ConnectSDKManager manager = App.graph().connectSDKManager();
        return manager.isConnected() && !manager.supportsAACAudio;
    }

    /**
     * getData may throw DataRequestException; an empty list leaves the current track and stream
     * unchanged.
     */
    public void onDataReceived(ContentResponseContainer<RadioTrack> container) {


        try {
            List<RadioTrack> radioTracks = container.getData()
                    .getObjects();
            if (radioTracks.size() > 0) {

                // Only the first returned track is used; it must be stored before startStream,
                // which reads it back from RadioHolder.
                RadioHolder.setCurrentTrack(radioTracks.get(0));
                if (radioStateObserver != null) {
                    radioStateObserver.updateInfoUI(false);
                }
                startStream(RadioHolder.getCurrentTrack().trackUrl, RadioHolder.getCurrentTrack());
            }
        } catch (DataRequestException e) {
            // A subscribed observer handles the error text itself; otherwise the error is shown
            // through app-wide events.
            if (radioStateObserver != null) {
                radioStateObserver.parseErrors(e.getMessage());
            } else {

                parseAndShowErrorsInActivity(e.getMessage());

            }
            e.printStackTrace();

        }
    }

    /**
     * Substrings are checked in order and the first match chooses the text; an unmatched message
     * is shown as it arrived.
     */
    private void parseAndShowErrorsInActivity(String errors) {
        Timber.w("parseError: %s ",errors);
        String title = App.getInstance().getString(R.string.not_premium_title);

        // The rate-limit case only shows a notice and returns, leaving playback, the radio button
        // and the session untouched.
        if(errors.contains("Too Many Requests")){
            String info = App.getInstance().getString(R.string.radio_skip);
            EventBus.getDefault().post(new ErrorNotificationEvent(title,info));
            return;
        }else if (errors.contains("Too Many Devices")){
            errors = App.getInstance().getString(R.string.radio_err_many_devices_body);
        }else if (errors.contains("Trial Has Expired")){
            errors = App.getInstance().getString(R.string.radio_expired_title)+" "+App.getInstance().getString(R.string.radio_expired_text);
        }else if (errors.contains("General Error")){
            errors = App.getInstance().getString(R.string.network_problems);

        }
        // Every other case shows the error, turns the global radio button off and stops playback
        // through dispose.
        EventBus.getDefault().post(new ErrorNotificationEvent(title,errors));
        EventBus.getDefault().post(new GlobalRadioButtonEvent(false));
        dispose(true);

    }


    /**
     * Handles service broadcasts with two different rule sets, depending on whether an observer is
     * subscribed.
     */
    private class RadioStateReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }

            if (intent.getAction().equals("com.prinorix.radio.action_radio_state_changed")) {
                if(Common.isTV()){
                    EventBus.getDefault().post(new UpdateToolBarEvent());
                }

                // A missing extra yields -1, which both switches ignore.
                int state = intent.getIntExtra("radio_state", -1);

                Timber.d("radio state changed: " + state);
                if (radioStateObserver != null) {
                    switch (state) {
                        case 100:
                            Timber.d("radio end");
                            // Auto-advance is considered only while the holder's stream manager
                            // reports playing.
                            if (RadioHolder.getStreamManager().isPlaying()) {
                                ++autoPlayCount;
                                // With a maximum of 3 auto plays, the first and second ends
                                // advance, the third raises the count to 3, fails the check and
                                // shows the auto-play error.
                                if (autoPlayCount < RadioServiceLiveData.instance().getMaxAutoPlays() && totalDuration < RadioServiceLiveData.instance().getMaxAutoTime()) {
                                    if (isPlaying) {
                                        // The next track starts unliked.
                                        isRadioLiked = false;
                                        requestRadioAdvance(RadioHolder.getCurrentTrack().stationId, false);
                                    }
                                    progressTimer.stop();
                                } else {
                                    throwAutoPlayError();
                                }
                            }
                            // Each end marks playback stopped, whether or not a new track was
                            // requested.
                            updatePlayState(false);
                            break;
                        case 101:

                            if (binder != null) {
                                // The binder may have connected after the last time the timer got
                                // a player, so it is refreshed on every start.
                                progressTimer.setRadioPlayer(binder.getRadioPlayer());
                            }
                            Timber.d("radio started " + RadioHolder.getCurrentTrack());

                            if (RadioHolder.getCurrentTrack() != null) {
                                updatePlayState(true);
                                // The timer runs for the current track's duration.
                                progressTimer.startTick(RadioHolder.getCurrentTrack().duration);
                            }
                            break;
                        case 102:
                        // These states stop the timer and then fall through to the same play-state
                        // update as 105.
                        case 104:
                            progressTimer.stop();
                            // fall through
                        case 105:
                            updatePlayState(false);
                            break;
                        case 106:
                            updatePlayState(true);
                            break;
                        default:
                            break;
                    }
                } else {
                    // Without an observer only start and end are handled; the end branch clears
                    // isPlaying before advancing, so a repeated end broadcast cannot request a
                    // second advance.
                    switch (state) {
                        case 101:
                            updatePlayState(true);
                            break;
                        case 100:
                            if (isPlaying) {
                                isPlaying = false;
                                ++autoPlayCount;
                                if (autoPlayCount < RadioServiceLiveData.instance().getMaxAutoPlays() && totalDuration < RadioServiceLiveData.instance().getMaxAutoTime()) {
                                    requestRadioAdvance(RadioHolder.getCurrentTrack().stationId, false);
                                } else {
                                    throwAutoPlayError();
                                }
                            }
                            break;

                        default:
                            break;
                    }
                }

            } else if (intent.getAction().equals("com.prinorix.radio.RadioSettings.LOGOUT")
                    || intent.getAction().equals("com.prinorix.radio.RadioSettings.PERMISSION_DENIED")
                    || intent.getAction().equals("com.prinorix.radio.RadioSettings.INTERRUPTED")) {
                // Any of these actions marks playback stopped and disposes the holder's stream
                // manager.
                updatePlayState(false);
                RadioHolder.getStreamManager().dispose(true);
            }

        }
    }

    /**
     * Returns true only when the close command was sent to a TV app that is playing.
     */
    private boolean sendTVCloseCommand() {
        Timber.d("sendCommand: state://close");
        if (App.graph().connectSDKManager().isPlayingOnTVApp()) {
            App.graph().connectSDKManager().sendTVCommand("state://close");
            return true;
        }
        return false;
    }

    public boolean isRadioLiked() {
        return isRadioLiked;
    }

    public void setRadioLiked(boolean radioLiked) {
        isRadioLiked = radioLiked;
    }

    /**
     * The like button is enabled exactly when playback is on.
     */
    private void updatePlayState(boolean isPlaying) {
        this.isPlaying = isPlaying;
        if (radioStateObserver != null) {
            radioStateObserver.updatePlayBtn(this.isPlaying);
            radioStateObserver.updateLikeBtn(this.isPlaying);
        }
    }

    /**
     * Shows the dialog only when an observer is subscribed; the toggle action is sent as a
     * broadcast, not as a service command.
     */
    private void throwAutoPlayError() {
        if (radioStateObserver != null) {
            radioStateObserver.showErrorDialog();
        }
        context.sendBroadcast(new Intent("com.prinorix.radio.action_radio_toggle"));
    }

    @Override
    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Also clears the liked flag, since a fresh auto-play run starts on an unliked track.
     */
    @Override
    public void clearAutoPlay() {
        this.autoPlayCount = 0;
        this.totalDuration = 0;
        isRadioLiked = false;
    }

    @Override
    public long getTotalDuration() {
        return totalDuration;
    }

    @Override
    public void setTotalDuration(long duration) {
        this.totalDuration = duration;
    }

    /**
     * True only when the service is bound and its binder holds a player.
     */
    @Override
    public boolean isSessionLaunched() {
        return binder != null && binder.getRadioPlayer() != null;
    }

    @Override
    public boolean closeSession(Runnable responseHandler) {
        Timber.d("close session");
        return binder == null || !(binder.getRadioPlayer() instanceof RemoteRadioPlayer) || ((RemoteRadioPlayer) binder.getRadioPlayer()).closeSession(responseHandler);
    }

    @Override
    public void setRemoteContent(JSONObject data) {
        Timber.d("setRemoteContent");
        if (radioStateObserver != null) {
            radioStateObserver.setRemoteContent(data);
        }
    }

    @Override
    public int getGlobalRadioIconImage() {
        return R.drawable.now_playing_redirect;
    }


}
