/*
 * Stand-in for Connect SDK's Launcher capability: launching and watching apps on a TV. Not the
 * library's code.
 */
package com.connectsdk.service.capability;

import com.connectsdk.core.AppInfo;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceSubscription;
import com.connectsdk.service.sessions.LaunchSession;

public interface Launcher extends CapabilityMethods {

	Launcher getLauncher();

	CapabilityPriorityLevel getLauncherCapabilityLevel();

	void launchApp(String appId, AppLaunchListener listener);

	void launchAppWithInfo(AppInfo appInfo, AppLaunchListener listener);

	void launchAppWithInfo(AppInfo appInfo, Object params, AppLaunchListener listener);

	void launchAppStore(String appId, AppLaunchListener listener);

	void launchBrowser(String url, AppLaunchListener listener);

	void launchYouTube(String contentId, AppLaunchListener listener);

	void launchYouTube(String contentId, float startTime, AppLaunchListener listener);

	void launchHulu(String contentId, AppLaunchListener listener);

	void launchNetflix(String contentId, AppLaunchListener listener);

	void closeApp(LaunchSession launchSession, ResponseListener<Object> listener);

	void getAppList(AppListListener listener);

	void getRunningApp(AppInfoListener listener);

	void getAppState(LaunchSession launchSession, AppStateListener listener);

	ServiceSubscription<AppStateListener> subscribeAppState(LaunchSession launchSession, AppStateListener listener);

	ServiceSubscription<AppInfoListener> subscribeRunningApp(AppInfoListener listener);

	interface AppInfoListener extends ResponseListener<AppInfo> {
	}

	/**
	 * Empty here, like the two listeners below, so it has no onSuccess or onError; in Connect SDK
	 * each is a ResponseListener, of a LaunchSession, an app list or an app state.
	 */
	interface AppLaunchListener {
	}

	interface AppListListener {
	}

	interface AppStateListener {
	}
}
