/*
 * Drives the app's network stack end to end against the test server. It loads the initial
 * configuration and checks its requests and sections, then feeds a body whose error is null to two
 * callback adapters, then pages one row from two offsets. After that the server is stopped, so
 * later loads can only be answered from the network_cache folder under the app's cache directory.
 * The order matters: the cached read relies on the page loads made while the server ran, and the
 * backdating of the cache files must come after that read.
 */
package com.prinorix.network;

import com.prinorix.app.App;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.manager.configuration.Row;
import com.prinorix.manager.configuration.Section;
import com.prinorix.network.content.DataContent;
import com.prinorix.network.content.BooleanContent;
import com.prinorix.network.content.InitialConfigurationContent;
import com.prinorix.network.request.DataCallbackAdapter;
import com.prinorix.network.request.OperationStatusCallbackAdapter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ApiClientImplTest extends NetworkTestBase {

	@Test
	public void theAppsClientLoadsTheConfigurationPagesARowAndTheCacheAnswersWithTheServerStopped() throws Exception {
		initialize();

		App.getInstance().updateAPIClient();
		ResponseContainer<InitialConfigurationContent> configuration = await(
				done -> App.graph().apiClient().loadInitialConfiguration(done::accept));
		InitialConfigurationContent content = configuration.getData();
		assertEquals("api/login", content.requests.get("login").getEndpoint());
		assertEquals("POST", content.requests.get("login").getMethod());
		// "::search_max::" in the server's request resolves against the plist's constants
		assertEquals("20", content.requests.get("search").getParameters().get("max"));
		Section home = content.sections.get(0);
		assertEquals("home", home.getSection());
		Row videos = home.getItems().get(2);
		assertEquals("api/row/videos", videos.getEndpoint());
		// a success whose "error" is JSON null reaches the receiver as a success
		String nullError = "{\"error\": null}";
		ResponseContainer<BooleanContent> data = await(done -> new DataCallbackAdapter<>(BooleanContent.class, done::accept).onCachedResponse("", nullError));
		assertNotNull(data.getData());
		ResponseContainer<BooleanContent> status = await(done -> new OperationStatusCallbackAdapter(done::accept).onCachedResponse("", nullError));
		assertTrue(status.getData().getValue());

		RequestExecutor executor = App.graph().requestExecutor();
		DataContent<CODESObject> first = page(executor, videos, 0).getData();
		DataContent<CODESObject> third = page(executor, videos, 2).getData();
		// The row holds five objects. The page from 0 gets all five, and the page from 2 gets the
		// last three, indexes 2 to 4, so its first object is the first page's third.
		assertEquals(5, first.getTotalResults());
		assertEquals(5, first.getObjects().size());
		assertEquals(2, third.getStartIndex());
		assertEquals(3, third.getObjects().size());
		assertEquals(name(first, 2), name(third, 0));

		// From here no response can come over the network, so any data returned must come from the
		// cache.
		server.stop();
		DataContent<CODESObject> cached = page(executor, videos, 0).getData();
		assertEquals(name(first, 4), name(cached, 4));
		// With caching turned off the request must go to the stopped server, so it fails with an
		// I/O error as its cause.
		ContentResponseContainer<CODESObject> uncached = await(done -> executor.loadDataAsync(videos,
				new RequestExecutor.DataRequestParameters().setAllowCaching(false), done::accept));
		assertTrue(failure(uncached).getCause() instanceof java.io.IOException);
		// an entry older than the refresh interval is not served: the stopped server is asked
		for (java.io.File entry : new java.io.File(App.getInstance().getCacheDir(), "network_cache").listFiles()) {
			// Each file is backdated by 24 × 3600 × 1000 = 86,400,000 ms.
			entry.setLastModified(System.currentTimeMillis() - 24 * 3600 * 1000);
		}
		assertTrue(failure(page(executor, videos, 0)).getCause() instanceof java.io.IOException);
	}

	/**
	 * Loads one page of the row starting at the given object index and blocks until the callback
	 * delivers it.
	 */
	private static ContentResponseContainer<CODESObject> page(RequestExecutor executor, Row row, int start) {
		return await(done -> executor.loadDataAsync(row, start, done::accept));
	}

	/**
	 * The cast assumes every object in the row is a CODESContentObject; any other type throws
	 * ClassCastException.
	 */
	private static String name(DataContent<CODESObject> content, int index) {
		return ((CODESContentObject) content.getObjects().get(index)).getName();
	}
}
