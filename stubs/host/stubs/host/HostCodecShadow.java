/*
 * Part of the host (Robolectric plays Android here): the device's media encoders, over
 * Robolectric's ShadowMediaCodec, which passes each buffer through as it came, encoding nothing.
 * What it lacks the host gives: an encoder's input surface, which takes each frame that EGL swaps
 * onto it (Egl below) as one input buffer at the frame's presentation time, a key frame once each
 * I-frame interval, and the end of the stream when the app signals it. GL draws no picture on this
 * host, so a frame's buffer holds only its time. Host.prepare adds the AAC encoder, whose input
 * buffers, as a device's, hold the largest input the app asks for. Registered for every
 * Robolectric run in src/test/resources/robolectric.properties.
 */
package stubs.host;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.shadows.ShadowMediaCodec;

@Implements(MediaCodec.class)
public class HostCodecShadow extends ShadowMediaCodec {

	private static final Map<Surface, HostCodecShadow> inputSurfaces = Collections.synchronizedMap(new IdentityHashMap<>());

	private volatile boolean ended;
	private long nextKeyFrameUs = Long.MIN_VALUE;
	private long lastTimeUs;

	/** The AAC encoder the app asks for, its input buffers as large as its largest input. */
	static void addAacEncoder() {
		addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new CodecConfig(16384, 16384, (in, out) -> out.put(in)));
	}

	@Implementation
	protected Surface createInputSurface() {
		Surface surface = new Surface(new SurfaceTexture(false));
		inputSurfaces.put(surface, this);
		return surface;
	}

	@Implementation
	protected synchronized void signalEndOfInputStream() {
		ended = true;
		native_queueInputBuffer(native_dequeueInputBuffer(-1), 0, 0, lastTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
	}

	/** A frame swapped onto the input surface; dropped when the encoder has no free buffer. */
	private synchronized void frame(long timeNs) {
		int index = ended ? -1 : native_dequeueInputBuffer(0);
		if (index < 0) {
			return;
		}
		ByteBuffer buffer = getBuffer(true, index);
		buffer.putLong(timeNs);
		lastTimeUs = TimeUnit.NANOSECONDS.toMicros(timeNs);
		int flags = 0;
		if (lastTimeUs >= nextKeyFrameUs) {
			flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
			nextKeyFrameUs = lastTimeUs + TimeUnit.SECONDS.toMicros(getInputFormat().getInteger(MediaFormat.KEY_I_FRAME_INTERVAL));
		}
		native_queueInputBuffer(index, 0, buffer.position(), lastTimeUs, flags);
	}

	/**
	 * EGL, over Robolectric's ShadowEGL14: a window surface made over an encoder's input surface
	 * hands that encoder each frame swapped onto it, at the time set for it (EglExt).
	 */
	@Implements(EGL14.class)
	public static class Egl extends ShadowEGL14 {

		private static final Map<EGLSurface, Object> windows = Collections.synchronizedMap(new IdentityHashMap<>());
		private static final Map<EGLSurface, Long> times = Collections.synchronizedMap(new IdentityHashMap<>());

		@Implementation
		protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attributes, int offset) {
			EGLSurface surface = ShadowEGL14.eglCreateWindowSurface(display, config, window, attributes, offset);
			windows.put(surface, window);
			return surface;
		}

		@Implementation
		protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
			HostCodecShadow codec = inputSurfaces.get(windows.get(surface));
			if (codec != null) {
				codec.frame(times.getOrDefault(surface, 0L));
			}
			// This always returns true and draws nothing, even for a surface that is not a valid
			// window surface, for which EGL returns false.
			return true;
		}
	}

	/** The EGL extension that sets the time of the next frame swapped onto a surface. */
	@Implements(EGLExt.class)
	public static class EglExt {

		@Implementation
		protected static boolean eglPresentationTimeANDROID(EGLDisplay display, EGLSurface surface, long nsecs) {
			Egl.times.put(surface, nsecs);
			// This always returns true and keeps the time for any surface, whereas EGL rejects an
			// invalid surface with false.
			return true;
		}
	}
}
