/*
 * Checks the configuration plists bundled with the app as App loads them, and checks the loader's
 * reference resolution on a dictionary built by hand. A value written as ::key:: is looked up
 * first in the string resources, then in the constants and theme dictionaries. A key found nowhere
 * is kept as its bare name in a string field and rejected for a field of any other type.
 */
package com.prinorix.manager.configuration;

import com.dd.plist.NSDictionary;
import com.prinorix.app.App;
import com.prinorix.manager.configuration.plist.PListLoader;
import com.prinorix.network.request.RequestIds;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class PlistConfigurationTest {

	@Test
	public void theShippedPlistsLoadTheNetworkEveryRequestAndTheSections() throws Exception {
		AppConfiguration config = App.graph().configurationManager().getConfig();

		assertEquals("http://", config.getNetwork().getProtocol());
		assertEquals("127.0.0.1:8642", config.getNetwork().getHost());
		// Every public static field of RequestIds holds a request name. Each name must have a
		// configured request whose endpoint is "api/" followed by that name, for example a name x
		// has endpoint api/x.
		for (Field id : RequestIds.class.getFields()) {
			String name = (String) id.get(null);
			Request request = config.getConfiguration().getRequests().get(name);
			assertNotNull(name, request);
			assertEquals("api/" + name, request.getEndpoint());
		}
		assertEquals("POST", config.getConfiguration().getRequests().get(RequestIds.LOGIN).getMethod());

		Section home = config.getConfiguration().getSections().get(0);
		assertEquals("home", home.getSection());
		// "::section_home::" and "::row_latest_videos::" are string resources
		assertEquals("Home", home.getTitle());
		// Item index 2 of the home section is the latest-videos row.
		Row videos = home.getItems().get(2);
		assertEquals("Latest Videos", videos.getTitle());
		assertEquals("api/row/videos", videos.getEndpoint());
		List<String> names = new ArrayList<>();
		for (Section section : config.getConfiguration().getSections()) {
			names.add(section.getSection());
		}
		// The comparison is a list comparison, so sections must come in exactly this order.
		assertEquals(Arrays.asList("home", "mystuff", "radio", "feed", "comments", "notifications", "followers_info",
				"categories"), names);
	}

	@Test
	public void aReferenceResolvesFromStringsThenConstantsAndOneThatResolvesNowhereLoadsAsItsKey() {
		NSDictionary constants = new NSDictionary();
		constants.put("greeting", "Hello");
		NSDictionary network = new NSDictionary();
		// ::nowhere:: matches no resource and no constant, so the host field keeps the bare key
		// "nowhere".
		network.put("host", "::nowhere::");
		NSDictionary dict = new NSDictionary();
		dict.put("constants", constants);
		dict.put("network", network);
		// app_name exists as a string resource, which is asked first. greeting exists only in
		// constants.
		dict.put("name", "::app_name::");
		dict.put("target", "::greeting::");

		AppConfiguration config = new AppConfiguration();
		loader(dict).loadObjectFromDict(config, dict);
		assertEquals("Wash TV", config.getName());
		assertEquals("Hello", config.getTarget());
		assertEquals("nowhere", config.getNetwork().getHost());

		// a field that is not a string cannot take the bare key
		constants.put("premium_enabled", "::nowhere::");
		try {
			loader(dict).loadObjectFromDict(new AppConfiguration(), dict);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("field premiumEnabled has wrong type", e.getMessage());
		}
	}

	/** The resolvers PlistHelper gives the loader: string resources, then constants and theme. */
	private static PListLoader loader(NSDictionary dict) {
		PListLoader loader = new PListLoader();
		// Resolvers are consulted in the order they are added, so string resources come before the
		// dictionaries.
		loader.addReferenceResolver(PListLoader.newStringReferenceResolver(App.getInstance()));
		loader.addReferenceResolver(PListLoader.newDictReferenceResolver(
				(NSDictionary) dict.get("constants"), (NSDictionary) dict.get("theme")));
		return loader;
	}
}
