/*
 * Part of the host (Robolectric plays Android here): a SurfaceView's surface, over Robolectric's
 * ShadowSurfaceView, whose holder has none. The host gives a shown SurfaceView its surface and
 * takes it back once the view is gone, telling the holder's callbacks (created and changed, then
 * destroyed), as a device's window does. VideoView and GLSurfaceView keep Robolectric's own
 * shadows, and so no surface. Registered for every Robolectric run in
 * src/test/resources/robolectric.properties.
 */
package stubs.host;

import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@Implements(SurfaceView.class)
public class HostSurfaceViewShadow extends ShadowSurfaceView {

	private Surface surface;
	private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		@Override
		public Surface getSurface() {
			return surface;
		}
	};

	public HostSurfaceViewShadow() {
		// The holder that Robolectric's getHolder gives is this one, which has the surface.
		ReflectionHelpers.setField(ShadowSurfaceView.class, this, "fakeSurfaceHolder", holder);
	}

	void createSurface(int width, int height) {
		surface = new Surface(new SurfaceTexture(false));
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(PixelFormat.RGBA_8888, width, height);
	}

	void destroySurface() {
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceDestroyed(holder);
		}
		surface.release();
		// From here, as before createSurface, getSurface gives null, where a device's SurfaceView
		// always returns its one Surface, which is invalid until created and after destroyed.
		surface = null;
	}
}
