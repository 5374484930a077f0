/*
 * Checks the update prompt against a content server whose catalog offers 12.2 as a critical
 * update: the prompt's message names the version, the back key leaves it up, and Not now closes it
 * without the later-update hint. Once the stock catalog, offering 12.12, is served again, a fresh
 * update check shows nothing. The test needs 12.2 to count as newer than the app's 12.120, which
 * holds when versions compare as decimals (12.20 > 12.12) but would not hold segment by segment (2
 * < 120).
 */
package com.prinorix.ui.utils.update;

import android.app.Dialog;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prinorix.AppTest;
import com.prinorix.ui.CODESMainActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.host.Host;
import stubs.server.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UpdateTest extends AppTest {

	private static final String PROMPT = "A critical update is available. Please update the app to keep watching. (version 12.2)";

	/** The server offers 12.2 (the app is 12.120) as a critical update. */
	@BeforeClass
	public static void offerACriticalUpdate() throws Exception {
		JsonObject catalog = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(ContentServer.DEFAULT_CATALOG)),
			StandardCharsets.UTF_8)).getAsJsonObject();
		JsonObject app = catalog.getAsJsonArray("apps").get(0).getAsJsonObject();
		app.addProperty("version", "12.2");
		app.addProperty("type", "critical update");
		Path file = Files.createTempFile("catalog", ".json");
		Files.write(file, catalog.toString().getBytes(StandardCharsets.UTF_8));
		// The running server is swapped for one that serves the edited temp copy, while the stock
		// catalog file itself stays unchanged.
		server.stop();
		server = ContentServer.start(0, file);
	}

	@Test
	public void aNewerCriticalVersionPromptsAndCannotBeSkippedAnEqualOnePromptsNothing() {
		CODESMainActivity main = launch(null);
		waitForText(PROMPT);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals(PROMPT, ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
		// A critical prompt ignores back: after settling, the prompt still shows.
		prompt.onBackPressed();
		Host.settle();
		assertTrue(shows(PROMPT));

		click("Not now");
		assertFalse(shows(PROMPT));
		assertFalse(shows("You can update the app later from the Premium page."));

		// The catalog's own offer is 12.12, the version the app runs.
		server.stop();
		restartServer();
		main.checkUpdate();
		// The wait ends once the check has read the stock offer, 12.12, which as a float equals
		// the app's 12.120, so no Update available dialog may follow.
		assertTrue(Host.waitFor(() -> UpdateAvailable.getInstance().getVersionUpdate() == 12.12f, 10000));
		Host.settle();
		assertFalse(shows("Update available"));
	}
}
