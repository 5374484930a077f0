/*
 * Checks that when the app's server is stopped before launch, the app stays on SplashActivity and
 * does not reach CODESMainActivity within five seconds.
 */
package com.prinorix.ui;

import com.prinorix.AppTest;

import org.junit.Test;

import stubs.host.Host;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OfflineStartTest extends AppTest {

	@Test
	public void withTheServerStoppedThePhoneStaysOnTheSplash() {
		server.stop();

		Host.launch(null);

		assertFalse(Host.waitFor(() -> Host.current() instanceof CODESMainActivity, 5000));
		assertTrue(Host.current() instanceof SplashActivity);
	}
}
