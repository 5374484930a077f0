/*
 * Finds Samsung multiscreen devices and turns each into a ServiceDescription for discovery
 * listeners. start creates one Search on first use, attaches the found and lost callbacks, and
 * starts it unless it is already running or starting. The callbacks keep foundServices keyed by
 * the Service id. A new id creates a description and notifies listeners, a repeated id refreshes
 * that description in place without notifying, and a lost id is removed and reported. stop clears
 * the cache, so a later start reports every device as added again.
 */
package com.connectsdk.discovery.provider;

import android.content.Context;

import com.connectsdk.Utility;
import com.connectsdk.core.Util;
import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.discovery.DiscoveryProvider;
import com.connectsdk.discovery.DiscoveryProviderListener;
import com.connectsdk.service.MultiScreenService;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceDescription;
import com.samsung.multiscreen.Search;
import com.samsung.multiscreen.Service;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MultiScreenDiscoveryProvider implements DiscoveryProvider {
    /**
     * Created on the first start and then reused, so its found and lost listeners are attached
     * only once.
     */
    private Search search = null;
    /**
     * Records whether start was requested since the last stop; this is separate from
     * search.isSearching(), which reflects the search itself.
     */
    private boolean isRunning;

    // @cond INTERNAL
    ConcurrentHashMap<String, ServiceDescription> foundServices;
    /**
     * Copy-on-write, so the notify runnables can iterate on the UI thread while listeners are
     * added or removed from other threads.
     */
    CopyOnWriteArrayList<DiscoveryProviderListener> serviceListeners;

    private Context context;

    // @endcond

    public MultiScreenDiscoveryProvider(Context context) {
        // Keyed by Service.getId(); the arguments are initial capacity 8, load factor 0.75 and
        // concurrency level 2.
        foundServices = new ConcurrentHashMap<String, ServiceDescription>(8, 0.75f, 2);
        serviceListeners = new CopyOnWriteArrayList<DiscoveryProviderListener>();
        this.context = context;
    }

    public boolean isDiscovering() {
    	// Reads the live search state, so it is false before the first start and can differ from
    	// isRunning.
    	return search != null && search.isSearching();
   	}

    public void start() {
        if (!isRunning) {
            Utility.d("startDiscovery");
            if (search == null) {
                search = Service.search(context);
                search.setOnServiceFoundListener(mOnServiceFoundListener);
                search.setOnServiceLostListener(mOnServiceLostListener);
            }

            // Calling start again on a search that is already searching or starting is skipped.
            if (search.isSearching() || search.isStarting()) {
                // Search is already running
            } else {
                search.start();
            }

            // Set even when the search was already running, so a later stop will still try to stop
            // it.
            isRunning = true;
        }
    }

    /**
     * Has an effect only after start has created the search; a call made before that is dropped.
     */
    public void setDiscoveryOnStopListener(Search.OnStopListener listener) {
        if (search != null) {
            search.setOnStopListener(listener);
        }
    }

    public void stop() {
        if (isRunning) {
            Utility.d("stopDiscovery");
            if (search != null) {
                // Stops only a search that is running and not already stopping; any exception from
                // stop is swallowed so that isRunning is still reset.
                if (search.isSearching() && !search.isStopping()) {
                    try {
                        search.stop();
                    } catch (Exception e) {}
                }
            }

            isRunning = false;
        }

        // Runs on every stop, even when not running, so restart and rescan drop all known devices
        // and report them again when they are found.
        foundServices.clear();
    }

    public void restart() {
        stop();
        start();
    }

    public void rescan() {
        restart();
    }

    public void reset() {
        foundServices.clear();
        stop();
    }

    public void addListener(DiscoveryProviderListener listener) {
        serviceListeners.add(listener);
    }

    public void removeListener(DiscoveryProviderListener listener) {
        serviceListeners.remove(listener);
    }

    // @cond INTERNAL
    private void notifyListenersThatServiceAdded(final ServiceDescription serviceDescription) {
        // Listeners are called on the UI thread through Util.runOnUI, each receiving this provider
        // and the description.
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                for (DiscoveryProviderListener listener : serviceListeners)
                    listener.onServiceAdded(MultiScreenDiscoveryProvider.this, serviceDescription);
            }
        });
    }

    private void notifyListenersThatServiceLost(final ServiceDescription serviceDescription) {
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                for (DiscoveryProviderListener listener : serviceListeners)
                    listener.onServiceRemoved(MultiScreenDiscoveryProvider.this, serviceDescription);
            }
        });
    }

    private void notifyListenersThatDiscoveryFailed(final ServiceCommandError error) {
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                for (DiscoveryProviderListener listener : serviceListeners)
                    listener.onServiceDiscoveryFailed(MultiScreenDiscoveryProvider.this, error);
            }
        });
    }

    /**
     * Sets the service ID to MultiScreenService.ID and stores the Service object as the device,
     * which MultiScreenService.connect later casts back to a Service.
     */
    private void updateServiceDescription(ServiceDescription serviceDescription, Service service) {
        String name = service.getName();
        String id = service.getId();

        serviceDescription.setDevice(service);
        serviceDescription.setFriendlyName(name);
        serviceDescription.setIpAddress(service.getUri().toString());
        serviceDescription.setServiceID(MultiScreenService.ID);
        serviceDescription.setUUID(id);
    }

    private Search.OnServiceFoundListener mOnServiceFoundListener = new Search.OnServiceFoundListener() {
        @Override
        public void onFound(Service service) {
            Utility.d("Service onFound: " + service);

            String id = service.getId();
            // Only the first sighting of an id notifies listeners; later sightings overwrite name,
            // address and device on the cached object that listeners already hold.
            ServiceDescription foundServiceDescription = foundServices.get(id);

            if (foundServiceDescription == null) {
                ServiceDescription serviceDescription = new ServiceDescription();
                updateServiceDescription(serviceDescription, service);

                foundServices.put(id, serviceDescription);
                notifyListenersThatServiceAdded(serviceDescription);
            } else {
                updateServiceDescription(foundServiceDescription, service);
            }
        }
    };

    private Search.OnServiceLostListener mOnServiceLostListener = new Search.OnServiceLostListener() {
        @Override
        public void onLost(Service service) {
            String id = service.getId();
            ServiceDescription serviceDescription = foundServices.get(id);
            // A lost callback for an id not in the cache is ignored, so removal is reported only
            // for descriptions that were reported as added.
            if (serviceDescription != null) {
                foundServices.remove(id);
                notifyListenersThatServiceLost(serviceDescription);
            }
        }
    };

    // @endcond

    public void setFilters(List<DiscoveryFilter> filters) { }
    public void addDeviceFilter(DiscoveryFilter filter) { }
    public void removeDeviceFilter(DiscoveryFilter filter) { }

    @Override
    public boolean isEmpty() {
        // Reflects the cache, which is empty after stop or reset.
        return foundServices.isEmpty();
    }
}
