/*
 * Lists every service the app exposes as a no-argument accessor, so code fetches managers, the
 * network client and executor, storage managers and the connectivity monitor from one object.
 * Whether repeated calls return the same instance depends on the implementing class.
 */
package com.prinorix.app.di;

import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.ContentManager;
import com.prinorix.network.ApiClient;
import com.prinorix.network.RequestExecutor;
import com.prinorix.network.connection.ConnectivityMonitor;
import com.prinorix.storage.DownloadsManager;
import com.prinorix.storage.LocalContentManager;
import com.prinorix.tv.ConnectSDKManager;
import com.prinorix.ui.manager.ImageManager;
import com.prinorix.utils.FontManager;

/**
 * The app's services, reached through App.graph().
 */
public interface Graph {

    ImageManager imageManager();

    ConnectSDKManager connectSDKManager();

    FontManager fontManager();

    ConfigurationManager configurationManager();

    ContentManager contentManager();

    RequestExecutor requestExecutor();

    ApiClient apiClient();

    DownloadsManager downloadsManager();

    LocalContentManager localContentManager();

    ConnectivityMonitor connectivityMonitor();
}
