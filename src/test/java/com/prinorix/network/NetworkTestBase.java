/*
 * Base for network tests. It runs AppInitializer on a worker thread and waits until the app
 * reports itself initialized and ConfigurationManager has services. await turns a callback-style
 * request into its result, and failure pulls the DataRequestException out of a failed container.
 */
package com.prinorix.network;

import com.prinorix.AppTest;
import com.prinorix.app.App;
import com.prinorix.app.AppInitializer;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.network.exception.DataRequestException;

import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import stubs.host.Host;

import static org.junit.Assert.assertTrue;

/**
 * The app initialized as InitializationService does it, without its screens: the content server
 * stand-in, the host, and the app's own AppInitializer on a worker thread. Once per test class.
 */
abstract class NetworkTestBase extends AppTest {

	/** Runs the app's initialization and waits until the server's configuration is in place. */
	static void initialize() {
		// Initialization runs on its own thread so that the test thread stays free to poll with
		// Host.waitFor.
		Executors.newSingleThreadExecutor().execute(() -> new AppInitializer(App.getInstance()).initializeApplication());
		assertTrue("the app initializes and loads the server's configuration", Host.waitFor(
				() -> App.getInstance().isInitialized() && !ConfigurationManager.getServices().isEmpty(), 20000));
	}

	/** What a request hands its receiver, on the main thread as the app gets it. */
	static <C> C await(Consumer<Consumer<C>> request) {
		AtomicReference<C> result = new AtomicReference<>();
		request.accept(result::set);
		// The callback's argument must not be null, since null is read as "not answered yet". The
		// wait lasts up to 10 s.
		assertTrue("the request is answered", Host.waitFor(() -> result.get() != null, 10000));
		return result.get();
	}

	static DataRequestException failure(ResponseContainer<?> container) {
		try {
			container.getData();
		} catch (DataRequestException e) {
			return e;
		}
		// A container whose getData() returns normally fails the test.
		throw new AssertionError("the request succeeded");
	}
}
