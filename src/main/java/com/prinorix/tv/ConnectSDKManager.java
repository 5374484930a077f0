/*
 * Manages one casting connection from the app to a TV through Connect SDK. It covers discovery,
 * choosing a device in a picker dialog, connecting and pairing, and sending string commands to the
 * TV app. connectToDevice sets the service app IDs, marks the state CONNECTING, notifies listeners
 * and registers deviceListener before connecting. The library then calls deviceListener, which
 * moves the state to CONNECTED or DISCONNECTED and tells every registered
 * OnConnectionStateListener. The instance also acts as the AppInfoListener for its own
 * sendTVCommand calls, so the TV's replies come back through onSuccess and onError. The connection
 * state, the held device and the playback flags are shared across all these callbacks.
 */
package com.prinorix.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.radio.RadioHolder;
import com.connectsdk.core.AppInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.device.DevicePickerListView;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.CastService;
import com.connectsdk.service.DIALService;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.MultiScreenService;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.command.ServiceCommandError;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Holds one device at a time in mTV; connecting to another replaces the reference without
 * disconnecting the old one first.
 */
public class ConnectSDKManager implements Launcher.AppInfoListener {

    //region Properties

    public static final int DISCONNECTED = 0;
    /**
     * Set by connectToDevice before connect(), so the state reads CONNECTING until deviceListener
     * reports ready or failure.
     */
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;
    public static final int HIDDEN = 3;

    /**
     * Cleared in onDeviceReady when the device's model or friendly name contains a specific
     * substring, and restored to true in onDeviceDisconnected.
     */
    public boolean supportsAACAudio = true;

    /**
     * Non-null from connectToDevice until disconnect, a connection failure or a disconnect event
     * clears it, so hasDevice is already true while connecting.
     */
    private ConnectableDevice mTV;

    private int mTvConnectionState = DISCONNECTED;
    /**
     * Recomputed from the device's services in connectToDevice, and reset when sendTVCommand finds
     * no device or services.
     */
    private boolean playingOnTVApp = false;

    /**
     * Delays the teardown in disconnect by 500 ms after the close command is sent.
     */
    Handler exitHandler = new Handler();

    /**
     * A set, so registering the same listener twice still gives one callback per event; the
     * notification order is not defined.
     */
    private Set<OnConnectionStateListener> listeners = new HashSet<>();

    //endregion

    //region AppInfoListener Methods

    @Override
    public void onSuccess(final AppInfo object) {

        // A reply counts as success only when its "result" value, as a string, equals "success"
        // ignoring case.
        boolean success = false;

        final JSONObject vals = object.getRawData();
        try {
            if(vals.has("result") && vals.get("result").toString().equalsIgnoreCase("success")) {
                success = true;
            }

            // A reply that is not a success is read as a command notification pushed by the TV
            // app.
            if(!success) {

                if(vals.has("command")) {
                    // equals against a String literal, so only string values of "command" match;
                    // any other command is ignored.
                    if (vals.get("command").equals("hide")) {
                        Timber.d("App Was Hidden");
                        mTvConnectionState = HIDDEN;
                    } else if (vals.get("command").equals("exit")) {
                        Timber.d("App Was Closed");
                        disconnect();
                    }
                    else if (vals.get("command").equals("resume")) {
                        Timber.d("App Resumed");
                        mTvConnectionState = CONNECTED;
                    }
                }

            } else {

                if(vals.has("state")) {
                    // "state" must hold a JSON object; only JSONException is caught here, so a
                    // value of another type fails the cast and is not caught.
                    RadioHolder.getStreamManager().setRemoteContent((JSONObject)vals.get("state"));
                }

            }
        } catch(JSONException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onError(ServiceCommandError error) {
        Timber.w("MESSAGE ERROR: " + error.getLocalizedMessage());
    }

    //endregion

    //region Public Methods

    public int getCurrentConnectionState() {
        return mTvConnectionState;
    }

    /**
     * checks if the connected device plays through the dedicated tv application
     *
     * @return is on tv app
     */
    public boolean isPlayingOnTVApp() {
        return playingOnTVApp;
    }

    public void startDiscovery() {
        Timber.i("startDiscovery");
        try {
            // Pairing level ON lets discovery offer services that need pairing; those requests
            // come back through onPairingRequired.
            DiscoveryManager.getInstance().setPairingLevel(DiscoveryManager.PairingLevel.ON);
            DiscoveryManager.getInstance().start();
        } catch (Error err) {
            Timber.e("DiscoveryManager", "Start Discovery Error: " + err);
        }
    }

    public void stopDiscovery() {
        Timber.i("stopDiscovery");
        try {
            DiscoveryManager.getInstance().stop();
        } catch (Error err) {
            Timber.e("DiscoveryManager", "Stop Discovery Error: " + err);
        }
    }

    public void addOnConnectionStateListener(OnConnectionStateListener listener) {
        listeners.add(listener);
    }

    public void removeOnConnectionStateListener(OnConnectionStateListener listener) {
        listeners.remove(listener);
    }

    public void connectToDevice(final ConnectableDevice item) {

        playingOnTVApp = false;

        // If the constants are absent, no app IDs are set and playingOnTVApp stays false.
        ConfigurationManager.getConstants().ifPresent(constants -> {

            // Each matching service overwrites playingOnTVApp, so on a device with several
            // services the last one in iteration order decides.
            for (DeviceService service : item.getServices()) {

                if (service instanceof CastService) {

                    if(!TextUtils.isEmpty(constants.getGoogleCastID())) {
                        // A static setter, so the ID applies to every CastService and not only to
                        // this device.
                        CastService.setApplicationID(constants.getGoogleCastID());
                    }
                    playingOnTVApp = false;

                } else if (service instanceof MultiScreenService) {

                    // The ID and channel are set only when both are configured; playingOnTVApp
                    // still becomes true when either is missing.
                    if(!TextUtils.isEmpty(constants.getTizenID()) && !TextUtils.isEmpty(constants.getTizenChannel())) {
                        MultiScreenService.setApplicationID(constants.getTizenID());
                        MultiScreenService.setChannelID(constants.getTizenChannel());

                    }

                    playingOnTVApp = true;

                } else if (service instanceof DIALService) {

                    playingOnTVApp = true;

                }
            }
        });


        // State and listener notification come before connect(), so listeners hear the request
        // before any deviceListener result.
        mTvConnectionState = CONNECTING;

        for (OnConnectionStateListener listener : listeners) {
            listener.onConnectionRequested();
        }

        mTV = item;
        // The listener is attached before connect() so that no readiness, pairing or failure
        // callback is missed.
        mTV.addListener(deviceListener);
        mTV.connect();
    }

    public void disconnect() {
        Timber.d("disconnect");
        sendTVCommand("state://close");
        exitHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //if the stream manager session is already closed we can disconnect
                if (RadioHolder.getStreamManager() == null || RadioHolder.getStreamManager().closeSession(new Runnable() {
                    @Override
                    public void run() {
                        disconnect();
                    }
                })) {

                    // The device is disconnected and its listener removed even while the
                    // connection attempt is still in progress. mTV is cleared either way.
                    if (mTV != null) {
                        mTV.disconnect();
                        mTV.removeListener(deviceListener);
                    }
                    mTV = null;
                    mTvConnectionState = DISCONNECTED;

                    for (OnConnectionStateListener listener : listeners) {
                        listener.onConnectionEnded();
                    }
                }
            }
        },500);
    }



    /**
     * Accessor used by sendTVCommand; it returns null when no device is held.
     */
    protected ConnectableDevice getTv() {
        return mTV;
    }

    /**
     * Does nothing when no device is held, for example after a failure has already cleared mTV.
     */
    public void sendPair(String code) {
        if(mTV != null) {
            mTV.sendPairingKey(code);
        }
    }

    public void cancelPairing() {
        if(mTV != null) {
            mTV.cancelPairing();
        }
    }

    public boolean hasDevice() {
        return mTV != null;
    }

    public boolean isConnected() {
        // hasDevice can be true while this is false, for example while connecting.
        return mTV != null && mTV.isConnected();
    }

    /**
     * Sends the command only through the first MultiScreenService on the device, with this
     * instance receiving the reply. A device without such a service ignores the command without
     * any error.
     */
    public void sendTVCommand(String command) {

        if(getTv() != null && getTv().getServices() != null) {
            for (DeviceService service : getTv().getServices()) {
                if (service instanceof MultiScreenService) {


                    MultiScreenService multiScreen = (MultiScreenService) service;

                    if (mTvConnectionState == ConnectSDKManager.HIDDEN && !command.equalsIgnoreCase("state://retrieve")) {
                        mTvConnectionState = ConnectSDKManager.CONNECTED;
                        multiScreen.launchApplication();
                    }

                    multiScreen.sendTVCommand(command, this);


                    break;
                }
            }
        } else {
            playingOnTVApp = false;
        }

    }

    /**
     * Builds a dialog around the library's device list. Picking an entry connects and dismisses
     * the dialog, and the fragment's dismiss listener then stops discovery.
     */
    public Dialog getPickerDialog(Activity activity, int message_id) {
        int titleTheme = 4;
        // On API 22 and later the device default alert theme replaces the fixed theme value set
        // just above.
        if(Build.VERSION.SDK_INT >= 22) {
            titleTheme = android.R.style.Theme_DeviceDefault_Dialog_Alert;
        }
        AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(activity, titleTheme);


        DevicePickerListView deviceListView = new DevicePickerListView(activity);

        mDialogBuilder.setView(deviceListView);
        mDialogBuilder.setTitle(message_id);
        mDialogBuilder.setIcon(R.drawable.cast_on);

        final Dialog picker = mDialogBuilder.create();

        deviceListView.setOnItemClickListener((parent, view, position, id) -> {
            connectToDevice((ConnectableDevice)parent.getItemAtPosition(position));
            picker.dismiss();
        });

        return picker;
    }

    //endregion

    //region Device Listener

    private ConnectableDeviceListener deviceListener =
            new ConnectableDeviceListener() {
                // Posts the delayed commands that are sent after the device is ready.
                Handler handler = new Handler();

                @Override
                public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {
                    // FIRST_SCREEN means the user confirms on the TV, so listeners show an alert;
                    // PIN_CODE asks for a code, which comes back through sendPair. Other pairing
                    // types are ignored.
                    switch (pairingType) {
                        case FIRST_SCREEN:
                            for (OnConnectionStateListener listener : listeners) {
                                listener.onPairAlertRequested();
                            }
                            break;

                        case PIN_CODE:
                            for (OnConnectionStateListener listener : listeners) {
                                listener.onPairCodeRequested();
                            }

                            break;

                        default:
                            break;
                    }
                }

                @Override
                public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
                    Timber.w("Failed to connect to " + device.getIpAddress());
                    // The listener is removed before disconnecting, so this teardown produces no
                    // onDeviceDisconnected call from this listener.
                    if (mTV != null) {
                        mTV.removeListener(deviceListener);
                        mTV.disconnect();
                        mTV = null;
                    }
                    mTvConnectionState = DISCONNECTED;

                    for (OnConnectionStateListener listener : listeners) {
                        listener.onConnectionFailed();
                    }
                }

                @Override
                public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {
                }

                @Override
                public void onDeviceReady(ConnectableDevice device) {
                    Timber.d("onDeviceReady");
                    if (device != null) {
                        // Both names must be non-null before either one is checked.
                        if (device.getModelName() != null && device.getFriendlyName() != null &&
                                (device.getModelName().toLowerCase(Locale.ENGLISH).contains("roku") ||
                                device.getFriendlyName().toLowerCase(Locale.ENGLISH).contains("roku"))) {
                            supportsAACAudio = false;
                        }

                        // Only the first MultiScreenService schedules commands, because of the
                        // break below.
                        for (DeviceService service : device.getServices()) {

                            if (service instanceof MultiScreenService) {
                                MultiScreenService multiScreen = (MultiScreenService) service;

                                //Poll tv to see if application is already launched and use shorter delay to send token
                                Integer delay = 2000;
                                // Worked timing: normally initialize runs at 2 s and the token at
                                // 7 s; if the TV is already connected, they run at 0.5 s and 5.5
                                // s.
                                if(multiScreen.isTVConnected()) {
                                    delay = 500;
                                }

                                //Delay sending commands to allow tv to launch application
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        sendTVCommand("state://initialize");

                                        // When a show is current, local playback of the stream is
                                        // disposed and the show id is sent, so the TV takes over
                                        // playback.
                                        if(App.getInstance().getCurrentShow() != null) {
                                            if(RadioHolder.getStreamManager() != null) {
                                                RadioHolder.getStreamManager().dispose(true);
                                            }
                                            sendTVCommand("show://" + App.getInstance().getCurrentShow().getId());
                                        }
                                    }
                                },delay);

                                //Delay sending commands to allow tv to launch application
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        //Send app token
                                        String token = App.getInstance().getToken();
                                        // Without a user token, the literal "anonymous" takes its
                                        // place in the token command.
                                        if (token != null) {
                                            sendTVCommand("token://" + token + "/Android");
                                        } else {
                                            sendTVCommand("token://anonymous/Android");
                                        }
                                    }
                                },delay + 5000);

                                break;
                            }

                        }

                        // Marked CONNECTED at once, before the delayed initialize and token
                        // commands have run.
                        mTvConnectionState = CONNECTED;

                        for (OnConnectionStateListener listener : listeners) {
                            listener.onRegisterSuccess();
                        }
                    } else {
                        // A null device is handled like a disconnect.
                        onDeviceDisconnected(device);
                    }
                }

                @Override
                public void onDeviceDisconnected(ConnectableDevice device) {
                    Timber.d("onDeviceDisconnected");
                    if (device != null) {
                        Timber.d("Failed to connect to " + device.getIpAddress());
                    }

                    // Unlike onConnectionFailed, this path only detaches the listener and does not
                    // call disconnect on the device.
                    supportsAACAudio = true;

                    if (deviceListener != null && mTV != null) {
                        mTV.removeListener(deviceListener);
                    }
                    mTV = null;
                    mTvConnectionState = DISCONNECTED;

                    for (OnConnectionStateListener listener : listeners) {
                        listener.onConnectionEnded();
                    }
                }
            };

    // endregion

    //region Nested Classes

    public interface OnConnectionStateListener {
        /**
         * Typical order of calls: onConnectionRequested, then optionally a pairing request, then
         * onRegisterSuccess or onConnectionFailed, and onConnectionEnded once the connection is
         * closed.
         */
        void onRegisterSuccess();
        void onConnectionRequested();
        void onConnectionFailed();
        void onConnectionEnded();
        void onPairAlertRequested();
        void onPairCodeRequested();
    }

    //endregion
}
