/*
 * Checks that a BaseRoutingListener attached to a plain activity handles a nav route in two ways.
 * It pushes the route as a nav URI onto RoutingManager's stack, and it finishes the activity.
 */
package com.prinorix.manager.routing;

import android.app.Activity;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseRoutingListenerTest {

	/** As over the player: a nav route is kept for the main screen and the screen closes, without routing back to itself. */
	@Test
	public void aNavRouteIsQueuedAndTheActivityFinishes() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BaseRoutingListener listener = new BaseRoutingListener();
		listener.attach(activity);
		// The routing stack is static and outlives single tests, so it is cleared before its top
		// is checked.
		RoutingManager.clearStack();

		assertTrue(RoutingManager.routeToNav("login"));

		assertTrue(activity.isFinishing());
		assertEquals(Uri.parse("nav://login"), RoutingManager.getStackRouting().peek());
		// Detaching keeps this listener and its finished activity out of later routing.
		listener.detach();
	}
}
