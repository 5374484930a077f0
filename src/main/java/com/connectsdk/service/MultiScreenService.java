/*
 * Connects to a Samsung multiscreen device that discovery has placed in the ServiceDescription and
 * exchanges command messages with an application on it. connect reads the Service from the
 * description, and launchApplication creates an Application from the static application and
 * channel IDs, which all instances share. The connect, disconnect and error callbacks keep the
 * inherited connected flag in step and notify the listener. sendTVCommand broadcasts on the
 * "command" event and stores a listener; onCommandListener parses each reply to JSON and posts it
 * to that stored listener as an AppInfo. The IDs are read only inside launchApplication, so they
 * must be set before connect.
 */
package com.connectsdk.service;

import android.util.Log;

import com.connectsdk.Utility;
import com.connectsdk.core.AppInfo;
import com.connectsdk.core.Util;
import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.service.capability.CapabilityMethods;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceSubscription;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;
import com.connectsdk.service.sessions.LaunchSession;
import com.samsung.multiscreen.Application;
import com.samsung.multiscreen.Channel;
import com.samsung.multiscreen.Client;
import com.samsung.multiscreen.Message;
import com.samsung.multiscreen.Result;
import com.samsung.multiscreen.Service;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiScreenService extends DeviceService implements Launcher {
    public static final String ID = "MultiScreen";
    /**
     * Static fields shared by every instance; a change takes effect at the next launchApplication
     * call only.
     */
    static String applicationID = "";
    static String channelID = "";

    private Service service;
    private Application mMultiscreenApp;
    private Launcher.AppInfoListener appInfoListener;
    private boolean isExisting = false;

    public MultiScreenService(ServiceDescription serviceDescription,
                              ServiceConfig serviceConfig) throws InstantiationException {
        super(serviceDescription, serviceConfig);
        // Kept because connect reads the discovered Service from this description on every call.
        this.serviceDescription = serviceDescription;
    }

    private ServiceDescription serviceDescription;

    /**
     * With a null service the instance ends up with no device and nothing is launched.
     */
    private void updateServiceAndConnect(Service service) {
        this.service = service;

        if (this.service != null) {
            launchApplication();
        }
    }

    public static void setApplicationID(String identifier) {
        applicationID = identifier;
    }

    public static String getApplicationID() {
        return applicationID;
    }

    public static void setChannelID(String identifier) {
        channelID = identifier;
    }

    public static String getChannelID() {
        return channelID;
    }

    public void launchApplication() {
        if (service == null)
            return;

        // Each call creates a new Application object and replaces mMultiscreenApp.
        mMultiscreenApp = service.createApplication(applicationID, channelID);

        mMultiscreenApp.setConnectionTimeout(20000);

        mMultiscreenApp.setOnDisconnectListener(new Channel.OnDisconnectListener() {
            @Override
            public void onDisconnect(Client client) {
                // Events with a null client are ignored. The listener is told only if the service
                // was connected, and the flag is cleared afterwards, so one connection yields at
                // most one onDisconnect from this callback.
                if (client != null) {
                    if (connected)
                        Util.runOnUI(new Runnable() {
                            @Override
                            public void run() {
                                if (getListener() != null) {
                                    getListener().onDisconnect(MultiScreenService.this, null);
                                }
                            }
                        });
                    connected = false;
                }
            }
        });

        mMultiscreenApp.setOnConnectListener(new Channel.OnConnectListener() {
            @Override
            public void onConnect(Client client) {
                // connected is set before reportConnected is called.
                connected = true;
                reportConnected(true);
            }
        });

        mMultiscreenApp.setOnErrorListener(new Channel.OnErrorListener() {
            @Override
            public void onError(com.samsung.multiscreen.Error error) {
                Log.e("CONNECTSDK", "setOnErrorListener: " + error.toString());
                // Mirrors the disconnect callback: notify only when previously connected, then
                // clear the flag.
                if (connected)
                    Util.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            if (getListener() != null) {
                                getListener().onDisconnect(MultiScreenService.this, null);
                            }
                        }
                    });
                connected = false;
            }
        });

        // Replies on the same "command" event that sendTVCommand publishes to are handled by
        // onCommandListener.
        mMultiscreenApp.addOnMessageListener("command", onCommandListener);

        // The outcome reaches callers through the connect and error listeners above; this result
        // only logs errors.
        mMultiscreenApp.connect(null, 30000, new Result<Client>() {

            @Override
            public void onError(com.samsung.multiscreen.Error error) {
                Log.e("CONNECTSDK", "connect onError: " + error.toString());
            }

            @Override
            public void onSuccess(Client client) {
            }
        });
    }

    /**
     * The command is published only while the app is connected, but the listener is stored either
     * way, so the next reply goes to the most recently passed listener.
     */
    public void sendTVCommand(Object command, AppInfoListener listener) {
        if (mMultiscreenApp != null && mMultiscreenApp.isConnected()) {
            mMultiscreenApp.publish("command", command, "broadcast");
        }
        this.appInfoListener = listener;
    }

    private Channel.OnMessageListener onCommandListener = new Channel.OnMessageListener() {
        @Override
        public void onMessage(Message message) {
            if (message != null && message.getData() != null) {
                try {
                    // The message data's toString() must be JSON; otherwise the stack trace is
                    // printed and no listener is called. The id and name are the literal strings
                    // "id" and "name", and the parsed object is carried as raw data.
                    final JSONObject jsonObject = new JSONObject(message.getData().toString());
                    AppInfo appInfo = new AppInfo() {
                        {
                            setId("id");
                            setName("name");
                            setRawData(jsonObject);
                        }
                    };
                    Util.postSuccess(appInfoListener, appInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public boolean isTVConnected() {
        // Checks the live Application state, while isConnected returns the flag maintained by the
        // callbacks.
        return service != null && mMultiscreenApp != null && mMultiscreenApp.isConnected();
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        // Set by the discovery provider when the device was found.
        final Service service = (Service) this.serviceDescription.getDevice();

        if (this.service != null) {

            // For the same device the app is relaunched only when it is not connected.
            if (this.service.equals(service)) {
                if (!mMultiscreenApp.isConnected())
                    launchApplication();
            } else {
                // When switching devices the old app is disconnected first, and the new device is
                // used in both the success and the error callback, so a failed disconnect does not
                // block the switch.
                if (mMultiscreenApp != null && mMultiscreenApp.isConnected()) {
                    mMultiscreenApp.disconnect(true, new Result<Client>() {
                        @Override
                        public void onSuccess(Client client) {
                            updateServiceAndConnect(service);
                        }

                        @Override
                        public void onError(com.samsung.multiscreen.Error error) {
                            Utility.e("disconnect onError: " + error.getMessage());
                            updateServiceAndConnect(service);
                        }
                    });
                } else {
                    updateServiceAndConnect(service);
                }
            }
        } else {
            updateServiceAndConnect(service);
        }
    }

    public void disconnect() {
        // Does nothing unless the connected flag is set.
        if (!connected)
            return;

        if (isTVConnected())
            mMultiscreenApp.disconnect();

        // Clearing service sends the next connect down the path that launches afresh.
        service = null;
        connected = false;

        if (mServiceReachability != null)
            mServiceReachability.stop();

        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDisconnect(MultiScreenService.this, null);
                }
            }
        });
    }

    public static DiscoveryFilter discoveryFilter() {
        // Pairs ID with the DIAL multiscreen service type; the same ID is what the discovery
        // provider writes into each description.
        return new DiscoveryFilter(ID, "urn:dial-multiscreen-org:service:dial:1");
    }

    @Override
    public boolean isConnectable() {
        return true;
    }

    @Override
    public Launcher getLauncher() {
        return null;
    }

    @Override
    public CapabilityMethods.CapabilityPriorityLevel getLauncherCapabilityLevel() {
        return null;
    }

    @Override
    public void launchApp(String appId, AppLaunchListener listener) {

    }

    @Override
    public void launchAppWithInfo(AppInfo appInfo, AppLaunchListener listener) {

    }

    @Override
    public void launchAppWithInfo(AppInfo appInfo, Object params, AppLaunchListener listener) {

    }

    @Override
    public void launchAppStore(String appId, AppLaunchListener listener) {

    }

    @Override
    public void launchBrowser(String url, AppLaunchListener listener) {

    }

    @Override
    public void launchYouTube(String contentId, AppLaunchListener listener) {

    }

    @Override
    public void launchYouTube(String contentId, float startTime, AppLaunchListener listener) {

    }

    @Override
    public void launchHulu(String contentId, AppLaunchListener listener) {

    }

    @Override
    public void launchNetflix(String contentId, AppLaunchListener listener) {

    }

    @Override
    public void closeApp(LaunchSession launchSession, ResponseListener<Object> listener) {

    }

    @Override
    public void getAppList(AppListListener listener) {

    }

    @Override
    public void getRunningApp(AppInfoListener listener) {

    }

    @Override
    public void getAppState(LaunchSession launchSession, AppStateListener listener) {

    }

    @Override
    public ServiceSubscription<AppStateListener> subscribeAppState(LaunchSession launchSession, AppStateListener listener) {
        return null;
    }

    @Override
    public ServiceSubscription<AppInfoListener> subscribeRunningApp(AppInfoListener listener) {
        return null;
    }

    public Service getDevice() {
        return this.service;
    }

    @Override
    protected void updateCapabilities() {
        // The capabilities are every MediaPlayer capability plus "Launcher.App.Close" and
        // "Launcher.MSF".
        List<String> capabilities = new ArrayList<String>();
        for (String capability : MediaPlayer.Capabilities) {
            capabilities.add(capability);
        }
        capabilities.add("Launcher.App.Close");
        capabilities.add("Launcher.MSF");

        setCapabilities(capabilities);
    }
}
