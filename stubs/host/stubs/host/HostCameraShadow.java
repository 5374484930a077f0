/*
 * Part of the host (Robolectric plays Android here): the phone's camera, over Robolectric's
 * ShadowCamera, sends its preview frames into the SurfaceTexture the app gives it, 30 a second of
 * the host's clock, as a device's camera does; the texture (Texture below) tells its listener of
 * each frame and latches the frame's time on updateTexImage. The frames hold no picture.
 * Registered for every Robolectric run in src/test/resources/robolectric.properties.
 */
package stubs.host;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.lang.ref.WeakReference;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceTexture;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(Camera.class)
public class HostCameraShadow extends ShadowCamera {

	/**
	 * Frames come every 33 ms of the looper clock, about 30 a second, whatever preview fps range
	 * the app sets in Camera.Parameters; a device's camera follows that range.
	 */
	private static final long FRAME_MS = 33;

	private final Handler frames = new Handler(Looper.getMainLooper());
	private volatile SurfaceTexture texture;

	@Implementation
	protected void setPreviewTexture(SurfaceTexture surfaceTexture) {
		texture = surfaceTexture;
	}

	@Implementation
	@Override
	protected void startPreview() {
		super.startPreview();
		frames.removeCallbacksAndMessages(null);
		frames.postDelayed(this::frame, FRAME_MS);
	}

	private void frame() {
		SurfaceTexture target = texture;
		if (isPreviewing() && target != null) {
			Shadow.<Texture>extract(target).queued.add(SystemClock.elapsedRealtimeNanos());
			ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
					ClassParameter.from(WeakReference.class, new WeakReference<>(target)));
			frames.postDelayed(this::frame, FRAME_MS);
		}
	}

	/** A SurfaceTexture: the frames queued to it, latched in turn, each with its time. */
	@Implements(SurfaceTexture.class)
	public static class Texture extends ShadowSurfaceTexture {

		private final Queue<Long> queued = new ConcurrentLinkedQueue<>();
		private volatile long timestamp;

		@Implementation
		protected void nativeUpdateTexImage() {
			Long next = queued.poll();
			if (next != null) {
				timestamp = next;
			}
		}

		@Implementation
		protected long nativeGetTimestamp() {
			return timestamp;
		}
	}
}
