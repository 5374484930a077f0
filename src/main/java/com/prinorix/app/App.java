/*
 * Application singleton whose onCreate measures the display, sets up crash reporting and the
 * dependency graph, loads the configuration and starts the advertising-id lookup and the RAM
 * check; other code reaches it through getInstance() and graph(). It holds shared session state:
 * the auth token with its expiry, written to SharedPreffUtils and reread by getToken, the current
 * show, the jump-all flag and the last player error. Login changes go out as local broadcasts, and
 * the Cocos2dx helper callbacks do nothing.
 */
package com.prinorix.app;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.prinorix.AppUtil;
import com.prinorix.BuildConfig;
import com.prinorix.R;
import com.prinorix.app.di.Graph;
import com.prinorix.app.di.GraphImpl;
import com.prinorix.device.DeviceInfo;
import com.prinorix.entity.Show;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.network.ApiClientImpl;
import com.prinorix.network.request.DefaultRequestProvider;
import com.prinorix.network.request.modifier.RequestModifierFactory;
import com.prinorix.utils.SharedPreffUtils;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import java8.util.stream.RefStreams;

import org.cocos2dx.lib.Cocos2dxHelper;

import timber.log.Timber;

public class App extends MultiDexApplication
		implements Cocos2dxHelper.Cocos2dxHelperListener {

	/**
	 * Sent through LocalBroadcastManager by refreshApp, so only receivers in this process see it.
	 */
	public static final String ACTION_LOGIN_STATUS_CHANGED = "com.prinorix.app.action.action_login_status_changed";

	/**
	 * Null until onCreate assigns it, so getInstance returns null before then.
	 */
	private static App sInstance;

	public static App getInstance() {
		return sInstance;
	}

	public boolean appWasOpened = false;

	/** Mark when the initialization has run */
	private final AtomicBoolean initialized = new AtomicBoolean();
	private AppActivityLifecycleCallback appActivityLifecycleCallback;
	private String deviceIDFA;
	private Point deviceSize;
	private Point screenSize;
	private GraphImpl diGraph;
	private Show currentShow;
	private String userAgent;
	private String authToken;
	private int expires;
	private boolean jumpAllEnabled;

	/**
	 * Details of the last player error; the getters substitute defaults when a value is unset.
	 */
	private String playerErrorUrl = null;
	/** The time as a String when the player stopped playing. */
	private String playerErrorTimingString = null;
	private ExoPlaybackException playerErrorPlaybackException = null;


	/**
	 * Set by performRAMCheck during onCreate.
	 */
	public boolean isHighRAMDevice = false;

	public boolean analyticsInitialized = false;
	public String loginPromptFrom;

	public void requestDeviceIDFA() {
		// Looks up the advertising id off the main thread. Any Play Services or I/O failure, or a
		// null info, leaves the result null. onPostExecute runs on the main thread and stores it,
		// so getDeviceIDFA returns "" until then.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(final Void... params) {
				AdvertisingIdClient.Info adInfo = null;
				try {
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
				} catch (GooglePlayServicesNotAvailableException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				String deviceIDFA = null;
				if (adInfo != null) {
					try {
						deviceIDFA = adInfo.getId();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
				return deviceIDFA;
			}

			@Override
			protected void onPostExecute(final String advertId) {
				App.this.deviceIDFA = advertId;
			}
		}.execute();
	}

	/**
	 * Get the device ID For Advertising.
	 * It is requested asynchronously, so it may not be available yet.
	 * @return the advertising id, or an empty string if it is not known
	 */
	public String getDeviceIDFA() {
		if (this.deviceIDFA != null) {
			return this.deviceIDFA;
		}
		return "";
	}

	public Point getDeviceSize() {
		return this.deviceSize;
	}

	public static Graph graph() {
		// Needs onCreate to have run: getInstance() is null before that, and diGraph is assigned
		// just after sInstance.
		return getInstance().diGraph;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		appActivityLifecycleCallback = new AppActivityLifecycleCallback();
		registerActivityLifecycleCallbacks(appActivityLifecycleCallback);

		// deviceSize is the default display's metrics size. screenSize comes from getDisplaySize,
		// which may report the panel's physical resolution instead.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		deviceSize = new Point();
		deviceSize.x = dm.widthPixels;
		deviceSize.y = dm.heightPixels;
		screenSize = getDisplaySize(wm.getDefaultDisplay());

		AppUtil.onCreate(this);

		// Set before the graph is built and before performRAMCheck, which reaches the context
		// through getInstance().
		sInstance = this;

		diGraph = new GraphImpl();
		// Loaded here so that AppInitializer can later read this configuration when it sets up
		// networking.
		diGraph.configurationManager().loadConfiguration(this);

		try {
			// Any RuntimeException while building the ExoPlayer user agent falls back to a fixed
			// string.
			userAgent = Util.getUserAgent(this, "CODESVideoPlayer");
		} catch(RuntimeException exception) {
			userAgent = "Dalvik/1.4.0 (Linux; U; Android Unknown Version; Unknown Device)";
		}

		jumpAllEnabled = true;

		loginPromptFrom = "Lock";

		requestDeviceIDFA();
		performRAMCheck();
	}

	@Nullable
	public AppActivityLifecycleCallback getAppActivityLifecycleCallback() {
		return appActivityLifecycleCallback;
	}

	public Point getScreenSize() {
		return screenSize;
	}

	public boolean isInitialized() {
		return initialized.get();
	}

	public void markInitialization() {
		initialized.set(true);
	}

	GraphImpl getInternalGraph() {
		return diGraph;
	}

	public Show getCurrentShow() {
		return currentShow;
	}

	public void setCurrentShow(final Show show) {
		currentShow = show;
	}

	/**
	 * Creates a new instance of {@link DataSource.Factory} that can be used to create data sources for media chunks.
	 *
	 * @return a new {@link DataSource.Factory}
	 */
	public DataSource.Factory buildDataSourceFactory(final DefaultBandwidthMeter bandwidthMeter) {
		// Network URIs go to the HTTP factory below, so both factories share this app's user agent
		// and the given bandwidth meter.
		return new DefaultDataSourceFactory(this, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter));
	}

	/**
	 * Creates a new instance of {@link HttpDataSource.Factory} that can be used to instance data sources for media chunks.
	 *
	 * @return a new {@link HttpDataSource.Factory}
	 */
	public HttpDataSource.Factory buildHttpDataSourceFactory(final DefaultBandwidthMeter bandwidthMeter) {
		return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
	}

	public void logout() {
		// The token is cleared first, so the broadcasts sent by updateUserInfo report the user as
		// logged out. Downloads, recent history, favorites and the network cache are then wiped,
		// and a connected TV app is switched to an anonymous token.
		setToken(null, 0);
		updateUserInfo();
		UserInfoLiveData.updateUserInfo(null);

		SharedPreffUtils.setUserPassword(null);
		AnalyticsManager.setUserId(null);
		AnalyticsManager.logEvent(R.string.event_logged_out);

		// clear cached data
		//noinspection WrongThread
		graph().downloadsManager().removeAllDownloads();
		graph().localContentManager().clearLocalRecentlyWatched();
		graph().localContentManager().clearFavorites();
		graph().requestExecutor().clearNetworkCache();

		sendBroadcast(new Intent("com.prinorix.radio.RadioSettings.LOGOUT"));

		if (graph().connectSDKManager().isPlayingOnTVApp()) {
			graph().connectSDKManager().sendTVCommand("token://anonymous/Android");
		}
	}

	public void refreshApp() {
		final LocalBroadcastManager instance = LocalBroadcastManager.getInstance(this);
		instance.sendBroadcast(new Intent(ACTION_LOGIN_STATUS_CHANGED));
	}

	public String getToken() {
		// Expiry is compared in Unix seconds, and the stored expiry is reread only once the cached
		// one has passed. With now 1000 and stored "1500", expires becomes 1500 and a non-empty
		// token is returned. With stored "900" or nothing stored, expires becomes 0 and the result
		// is null. Integer.valueOf throws NumberFormatException on non-numeric text.
		int now = (int) (System.currentTimeMillis() / 1000);
		if (expires < now) {
			String tokenExpireStr = SharedPreffUtils.getTokenExpire();
			if (TextUtils.isEmpty(tokenExpireStr)) {
				expires = 0;
			} else {
				expires = Integer.valueOf(tokenExpireStr);
			}

			if (expires < now) {
				//Token was expired, or expires == 0
				expires = 0;
			}
		}

		// An empty cached token is reloaded from preferences, so after logout clears it the stored
		// value decides the result.
		if (TextUtils.isEmpty(authToken)) {
			authToken = SharedPreffUtils.getToken();
		}

		// Double check that we actually have a good token.
		return (expires > 0) && !TextUtils.isEmpty(authToken) ? authToken : null;
	}

	public void updateUserInfo() {
		refreshApp();
		sendBroadcastForUpdateLoginBtn();

		if (graph().connectSDKManager().isPlayingOnTVApp()) {
			graph().connectSDKManager().sendTVCommand("token://" + getToken() + "/Android");
		}
	}

	public void sendBroadcastForUpdateLoginBtn() {

		Intent intent = new Intent("update-login-btn");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	public void setToken(final String token, final int expiresIn) {

		// Setting the same non-empty token again with no lifetime is ignored, which keeps the
		// stored expiry.
		if (!TextUtils.isEmpty(token) && token.equals(authToken) && expiresIn == 0) {
			return;
		}

		// divide by 1000 since this operates in seconds, not milliseconds (as System.currentTimeMillis() returns)
		int expires = (int) ((System.currentTimeMillis() / 1000) + expiresIn);

		// The expiry is written only to preferences, and getToken picks it up once its cached
		// expiry has passed. For example, now 1000 s with expiresIn 3600 stores 4600.
		authToken = token;
		SharedPreffUtils.setToken(authToken);

		SharedPreffUtils.setTokenExpire(expires);
	}

	public void setMaxVideoResolution(final int customResolution) {
		// Only logs whether the configured resolution is below the device maximum; no setting is
		// changed.
		int deviceCapability = new DeviceInfo(this).getMaxSupportedResolution();
		if (customResolution < deviceCapability) {
			Timber.tag("Device").d("Restricted to " + customResolution + "p by Configuration");
		} else {
			Timber.tag("Device").d("Approved to " + customResolution + "p by Configuration");
		}
	}

	public boolean shouldJumpAll() {
		return jumpAllEnabled;
	}

	public void setShouldJumpAll(final boolean jumpAll) {
		jumpAllEnabled = jumpAll;
	}

	public void updateAPIClient() {
		// Rebuilds the API client from the current configuration's request definitions, registers
		// every known request modifier and swaps the client into the graph, the same way
		// AppInitializer builds it at startup.
		ApiClientImpl client = new ApiClientImpl(
				diGraph.requestExecutor(),
				new DefaultRequestProvider(graph().configurationManager().getConfig().getConfiguration().getRequests()),
				new DeviceInfo(this));

		RefStreams.of(RequestModifierFactory.createKnownRequestModifiers())
				.forEach(client::registerRequestModifier);

		diGraph.setApiClient(client);
	}

	@Override
	public void runOnGLThread(Runnable r) {
		// no-op, on some games it pushes actions to gl thread, so can be used to queue network call from engine.
	}

	@Override
	public void showDialog(String title, String message) {
		// no-op, on some games it shows toast/modal dialog, game uses this method internally
	}

	public static String getAppVersionName() {
			return BuildConfig.VERSION_NAME;
	}

	private void performRAMCheck() {
		// Any exception, such as a null ActivityManager, leaves the flag false.
		try {
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) getInstance().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(mi);
			// total memory in gigabytes
			double availableMegs = mi.totalMem / 1073741824.0;
			// Strictly greater than 2, so a device that reports exactly 2 GB total is not marked
			// high-RAM.
			if(availableMegs > 2){
				isHighRAMDevice = true;
			}else{
				isHighRAMDevice = false;
			}
		} catch (Exception e) {
			isHighRAMDevice = false;
		}
	}

	public boolean isUHD() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Point disp = getDisplaySize(wm.getDefaultDisplay());
		Timber.tag("DEVICE").d("WIDTH: " + disp.x + " HEIGHT: " + disp.y);
		// Both dimensions must reach 3840x2160, so a 1920x1080 panel gives false.
		return disp.x >= 3840 && disp.y >= 2160;
	}

	public Point getDisplaySize(Display display) {
		Point size = new Point();

		// The checks run in order and the first match wins. On SHIELD the sys.display-size
		// property is read: "3840x2160" splits into Point(3840, 2160), while an empty value or one
		// without exactly two parts falls through. BRAVIA models with the qfhd panel feature, or
		// with "4K" in the model name, count as 3840x2160. Otherwise the size comes from the
		// display API for the running SDK level.
		if (Build.MODEL.toLowerCase(Locale.ROOT).contains("shield")) {
			// Special case for NVIDIA SHIELD devices; read the size from the system property.
			String displaySize = getPropValueString("sys.display-size");
			if (!displaySize.isEmpty()) {
				String[] parts = displaySize.split("x");
				if (parts.length == 2) {
					return new Point(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
				}
			}
		}

		if (Build.MODEL != null && Build.MODEL.startsWith("BRAVIA") && getPackageManager().hasSystemFeature("com.sony.dtv.hardware.panel.qfhd")) {
				return new Point(3840, 2160);
		}

		if (Build.MODEL != null && Build.MODEL.contains("BRAVIA") && Build.MODEL.contains("4K")) {
				return new Point(3840, 2160);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getDisplaySizeV23(display, size);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			getDisplaySizeV17(display, size);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			getDisplaySizeV16(display, size);
		} else {
			getDisplaySizeV9(display, size);
		}

		return size;
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void getDisplaySizeV23(Display display, Point size) {
		// Uses the physical size of the first supported mode; with no modes the point stays at
		// 0x0.
		Display.Mode[] modes = display.getSupportedModes();
		if (modes.length > 0) {
			size.x = modes[0].getPhysicalWidth();
			size.y = modes[0].getPhysicalHeight();
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void getDisplaySizeV17(Display display, Point size) {
		display.getRealSize(size);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void getDisplaySizeV16(Display display, Point size) {
		display.getSize(size);
	}

	private void getDisplaySizeV9(Display display, Point size) {
		size.x = display.getWidth();
		size.y = display.getHeight();
	}

	@SuppressWarnings("unchecked")
	protected String getPropValueString(String key) {
		String ret = "";

		try {
			// SystemProperties is reached by reflection. Its get method is static, so the receiver
			// passed to invoke is ignored. Any failure is logged and yields "", which
			// getDisplaySize treats as no value.
			Class SystemProperties = Class.forName("android.os.SystemProperties");

			//Parameters Types
			Class[] paramTypes= {String.class};
			Method get = SystemProperties.getMethod("get", paramTypes);

			//Parameters
			Object[] params = new Object[1];
			params[0] = new String(key);

			ret = (String)get.invoke(SystemProperties, params);
		} catch(Exception e) {
			Timber.tag("NvGetProp").e(e.getMessage());
			ret = "";
		}

		return ret;
	}

	public void setPlayerErrorUrl(String url) {
		playerErrorUrl = url;
	}

	public String getPlayerErrorUrl() {
		if (playerErrorUrl != null) {
			return playerErrorUrl;
		} else {
			return "Unknown URL";
		}
	}

	/**
	 * Set the player error time.
	 * @param time timing in seconds as a string.
	 */
	public void setPlayerErrorTimingString(String time) {
		playerErrorTimingString = time;
	}

	/**
	 * Get the player time for a error event.
	 * @return Returns a string representing the timing the player stopped. Returns -1 if unspecified.
	 */
	public String getPlayerErrorTimingString() {
		if (playerErrorTimingString != null) {
			return playerErrorTimingString;
		} else {
			return "-1";
		}
	}

	public void setPlayerErrorPlaybackException(ExoPlaybackException playbackException) {
		playerErrorPlaybackException = playbackException;
	}

	public ExoPlaybackException getPlayerErrorPlaybackException() {
		return playerErrorPlaybackException;
	}
}
