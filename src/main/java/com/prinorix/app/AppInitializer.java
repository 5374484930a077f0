/*
 * One-time startup that fills the App's dependency graph. Connect SDK discovery, database-backed
 * storage, global event listeners and networking are set up in that order. Then the initial
 * configuration is loaded and the book, analytics, Facebook and image services start. A static
 * flag is set only after every step has returned, so later calls are skipped, while a call after
 * an exception partway through would run all steps again.
 */
package com.prinorix.app;

import android.os.Environment;
import android.support.annotation.WorkerThread;

import com.prinorix.BuildConfig;
import com.prinorix.R;
import com.prinorix.app.di.GraphImpl;
import com.prinorix.bookengine.BookManager;
import com.prinorix.device.DeviceInfo;
import com.prinorix.event.listener.AuthenticationEventListener;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.AppConfiguration;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.Network;
import com.prinorix.manager.messages.MessageManager;
import com.prinorix.network.ApiClientImpl;
import com.prinorix.network.RequestExecutor;
import com.prinorix.network.connection.ConnectivityMonitorImpl;
import com.prinorix.network.request.DefaultRequestProvider;
import com.prinorix.network.request.modifier.RequestModifierFactory;
import com.prinorix.storage.DatabaseHelper;
import com.prinorix.storage.DownloadsManagerImpl;
import com.prinorix.storage.LocalContentManagerImpl;
import com.prinorix.storage.ObjectStorage;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.DIALService;
import com.facebook.FacebookSdk;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import java8.util.Optional;
import java8.util.stream.RefStreams;

import timber.log.Timber;

@SuppressWarnings("WeakerAccess")
public class AppInitializer {

	/**
	 * Static, so the guard holds across every AppInitializer instance in the process.
	 */
	private static final AtomicBoolean APP_INITIALIZED = new AtomicBoolean();

	private final App application;
	private final GraphImpl diGraph;

	public AppInitializer(final App application) {
		this.application = application;
		this.diGraph = application.getInternalGraph();
	}

	@SuppressWarnings("deprecation")
	@WorkerThread
	public void initializeApplication() {
		if (APP_INITIALIZED.get()) {
			Timber.i("prevented attempt to initialize the app more than one time");
			return;
		}

		initConnectSdk();

		initStorage();
		initGlobalListeners();
		initNetworking();

		diGraph.configurationManager().loadInitialConfiguration();

		BookManager.init(application, BuildConfig.APPLICATION_ID);
		AnalyticsManager.setPulseEnabled(true);

		// Analytics is started only when the constants are present and carry a Flurry key;
		// otherwise the step is skipped.
		ConfigurationManager.getConstants().map(Constants::getFlurryApiKeyAndroid)
				.ifPresent((flurryKey) -> AnalyticsManager.init(application, flurryKey));

		FacebookSdk.sdkInitialize(application);

		diGraph.imageManager().init(application);

		initVideoFileUtils();

		APP_INITIALIZED.set(true);
		App.getInstance().markInitialization();
	}

	private void initVideoFileUtils() {
		// Reset first, so the path stays null when neither storage is available. External app
		// storage is preferred when it is mounted; otherwise internal files are used.
		VideoFileUtils.sAppDir = null;
		String state = Environment.getExternalStorageState();
		File externalDir = application.getExternalFilesDir(null);

		if (Environment.MEDIA_MOUNTED.equals(state) && externalDir != null) {
			VideoFileUtils.sAppDir = externalDir.getAbsolutePath();
		} else if (application.getFilesDir() != null) {
			VideoFileUtils.sAppDir = application.getFilesDir().getAbsolutePath();
		}
	}

	private void initConnectSdk() {
		DIALService.registerApp(application.getString(R.string.connect_sdk_app_name));
		DiscoveryManager.init(application);
	}

	private void initStorage() {
		// One DatabaseHelper backs both the downloads manager and the object storage behind the
		// local content manager.
		DatabaseHelper dbContext = new DatabaseHelper(application);

		application.getInternalGraph().setDownloadsManager(new DownloadsManagerImpl(application, dbContext));

		ObjectStorage storage = new ObjectStorage(dbContext);

		LocalContentManagerImpl contentManager = new LocalContentManagerImpl(storage);
		diGraph.setContentManager(contentManager);
	}

	private void initNetworking() {
		ConnectivityMonitorImpl connectivityMonitor = new ConnectivityMonitorImpl(application);
		connectivityMonitor.start();
		diGraph.setConnectivityMonitor(connectivityMonitor);

		// Reads the configuration that App.onCreate already loaded into the configuration manager;
		// a missing refresh interval becomes 0.
		AppConfiguration appConfiguration = App.graph().configurationManager().getConfig();
		Network requestConfig = appConfiguration.getNetwork();
		int initialRefreshInterval = Optional.ofNullable(App.graph().configurationManager().getConfig().getConfiguration().getRefreshInterval()).orElse(0);
		diGraph.setRequestExecutor(new RequestExecutor(application, requestConfig, initialRefreshInterval));

		diGraph.requestExecutor().clearNetworkCache();

		// Built from the configured request definitions with every known request modifier
		// registered, the same way App.updateAPIClient rebuilds it later.
		ApiClientImpl client = new ApiClientImpl(diGraph.requestExecutor(),
				new DefaultRequestProvider(appConfiguration.getConfiguration().getRequests()),
				new DeviceInfo(application));

		RefStreams.of(RequestModifierFactory.createKnownRequestModifiers())
				.forEach(client::registerRequestModifier);

		diGraph.setApiClient(client);
	}

	private void initGlobalListeners() {
		// Both listeners are registered with the graph before networking is set up and before the
		// initial configuration is loaded.
		diGraph.addGlobalListener(new AuthenticationEventListener());
		diGraph.addGlobalListener(MessageManager.getInstance());
	}
}
