/*
 * Hands a push message to NotificationService the way Firebase delivers one. It checks that the
 * notification posted under NOTIFICATION_ID takes the message as its title, then fires the
 * notification's intent and waits for the redirect route to open GameActivity.
 */
package com.prinorix.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.prinorix.AppTest;
import com.prinorix.app.App;
import com.prinorix.ui.game.GameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushNotificationTest extends AppTest {

	@Test
	public void aPushMessageShowsANotificationThatOpensItsRedirect() throws Exception {
		launch(null);

		// Delivered as Firebase hands a message to the app's messaging service.
		Bundle data = new Bundle();
		// The RemoteMessage is built from this Bundle: message becomes the notification title and
		// redirect the route it opens.
		data.putString("from", "sender");
		data.putString("message", "A new game is here!");
		data.putString("redirect", "game://502");
		Robolectric.buildService(NotificationService.class).create().get().onMessageReceived(new RemoteMessage(data));

		NotificationManager manager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(NotificationService.NOTIFICATION_ID);
		assertEquals("A new game is here!", shadowOf(notification).getContentTitle().toString());

		// Sending the content PendingIntent starts the redirect. Host.waitFor then polls up to 20
		// s for GameActivity.
		notification.contentIntent.send();
		assertTrue(Host.waitFor(() -> Host.current() instanceof GameActivity, 20000));
	}
}
