/*
 * Part of the host (Robolectric plays Android here): when the app binds one of its own services,
 * the host creates that service, as Android does, and hands its binder to the connection.
 * Registered for every Robolectric run in src/test/resources/robolectric.properties.
 */
package stubs.host;

import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class HostContextShadow extends ShadowContextImpl {

	@Implementation
	@Override
	protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
		Host.prepareBinding(intent);
		boolean bound = super.bindService(intent, connection, flags);
		Host.forgetBinding();
		return bound;
	}
}
