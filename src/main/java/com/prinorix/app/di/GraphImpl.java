/*
 * Acts as the app's service registry, where each manager getter either builds its object lazily on
 * first request or returns whatever an earlier setter stored. Image, cast, font, configuration and
 * content managers are created on demand and then reused. The API client, request executor,
 * downloads manager, connectivity monitor and local content manager stay null until their setters
 * are called, so setup must call those first. The class also keeps global event listeners and
 * registers them with the default EventBus.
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
import com.prinorix.ui.manager.UILImageManagerImpl;
import com.prinorix.utils.FontManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GraphImpl implements Graph {

    /**
     * Holds a strong reference to each global listener; nothing here removes them or unregisters
     * them from EventBus.
     */
    private final List<Object> globalListeners = new ArrayList<>();
    private ImageManager mImageManager;
    private ConnectSDKManager mConnectSDKManager;
    private FontManager mFontManager;
    private ConfigurationManager mConfigManager;
    private ContentManager mContentManager;
    private ApiClient apiClient;
    private RequestExecutor requestExecutor;
    private DownloadsManager downloadsManager;
    private ConnectivityMonitor connMonitor;
    /**
     * Backs localContentManager and setContentManager; it is separate from mContentManager, which
     * holds the ContentManager.
     */
    private LocalContentManager contentManager;

    /**
     * The object is added to the list before registration, so if EventBus rejects it, for example
     * because it is already registered or has no subscriber methods, the list still keeps it.
     */
    public void addGlobalListener(Object observable) {
        globalListeners.add(observable);
        EventBus.getDefault().register(observable);
    }

    @Override
    public ImageManager imageManager() {
        // Double-checked creation: the unlocked check skips the lock once the instance exists, and
        // the check inside the lock stops two threads from both creating one.
        if (mImageManager == null) {
            synchronized (ImageManager.class) {
                if (mImageManager == null) {
                    mImageManager = new UILImageManagerImpl();
                }
            }
        }
        return mImageManager;
    }

    @Override
    public ConnectSDKManager connectSDKManager() {
        // Unlike imageManager, this lazy creation takes no lock.
        if (mConnectSDKManager == null)
            mConnectSDKManager = new ConnectSDKManager();
        return mConnectSDKManager;
    }

    @Override
    public FontManager fontManager() {
        if (mFontManager == null)
            mFontManager = new FontManager();
        return mFontManager;
    }

    @Override
    public ConfigurationManager configurationManager() {
        if (mConfigManager == null)
            mConfigManager = new ConfigurationManager();
        return mConfigManager;
    }

    @Override
    public ContentManager contentManager() {
        if (mContentManager == null) mContentManager = new ContentManager();
        return mContentManager;
    }

    @Override
    public RequestExecutor requestExecutor() {
        return requestExecutor;
    }

    public void setRequestExecutor(RequestExecutor requestExecutor) {
        this.requestExecutor = requestExecutor;
    }

    @Override
    public ApiClient apiClient() {
        return apiClient;
    }

    public void setApiClient(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    @Override
    public DownloadsManager downloadsManager() {
        return downloadsManager;
    }

    public void setDownloadsManager(DownloadsManager downloadsManager) {
        this.downloadsManager = downloadsManager;
    }

    @Override
    public LocalContentManager localContentManager() {
        return contentManager;
    }

    @Override
    public ConnectivityMonitor connectivityMonitor() {
        return connMonitor;
    }

    public void setConnectivityMonitor(ConnectivityMonitor connMonitor) {
        this.connMonitor = connMonitor;
    }

    public void setContentManager(LocalContentManager contentManager) {
        this.contentManager = contentManager;
    }
}
