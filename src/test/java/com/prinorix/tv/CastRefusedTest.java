package com.prinorix.tv;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.prinorix.AppTest;
import com.prinorix.R;
import com.prinorix.app.App;
import com.samsung.multiscreen.Service;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Checks the cast button when the TV that is found refuses to connect. The TV is set to refuse
 * before the app starts, a device is picked through CastTest's helpers, and eight seconds of
 * simulated time pass. The manager must still report CONNECTING, nothing may reach the TV app, and
 * the button's animation must keep running. Stopping casting from the button's dialog then drops
 * the device and returns the button to its off icon.
 */
public class CastRefusedTest extends AppTest {

	/** The refusal is only logged: nothing tells the app, so it waits until casting is stopped. */
	@Test
	public void aTvThatRefusesLeavesTheCastButtonConnectingUntilCastingIsStopped() {
		Service.localTv().setRefusesConnections(true);
		ImageView button = launch("show://101").findViewById(R.id.chromeCastButton);
		CastTest.click(button);
		CastTest.pick("Living Room TV");
		// Advancing the simulated clock lets work scheduled within the next eight seconds run
		// without the test waiting in real time.
		Host.advance(Duration.ofSeconds(8));

		ConnectSDKManager manager = App.graph().connectSDKManager();
		assertEquals(ConnectSDKManager.CONNECTING, manager.getCurrentConnectionState());
		assertFalse(manager.isConnected());
		assertTrue(CastTest.sent().isEmpty());
		assertTrue(((AnimationDrawable) button.getBackground()).isRunning());
		// No failure toast may appear, because the app is never told of the refusal.
		assertNotEquals("Connection failed", ShadowToast.getTextOfLatestToast());

		CastTest.click(button);
		assertTrue(shows("Stop casting to the TV?"));
		click("OK");
		assertTrue(Host.waitFor(() -> !manager.hasDevice(), 3000));
		assertEquals(ConnectSDKManager.DISCONNECTED, manager.getCurrentConnectionState());
		assertEquals(R.drawable.cast_off, shadowOf(button.getBackground()).getCreatedFromResId());
	}
}
