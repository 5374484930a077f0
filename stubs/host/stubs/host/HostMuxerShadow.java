/*
 * Part of the host (Robolectric plays Android here): the device's MP4 muxer and demuxer. The muxer,
 * over Robolectric's ShadowMediaMuxer (which writes each sample's bytes to the file in turn), also
 * keeps what a finished file holds, its tracks' formats and samples, and gives the file's duration
 * (its last sample's time) to Robolectric's ShadowMediaMetadataRetriever. The demuxer (Extractor
 * below) reads those files back, every selected track at once, sample by sample in time order, as
 * a device's does; it stands where Robolectric's ShadowMediaExtractor would, which selects one
 * track at a time and knows no file the muxer wrote. Registered for every Robolectric run in
 * src/test/resources/robolectric.properties.
 */
package stubs.host;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(MediaMuxer.class)
public class HostMuxerShadow extends ShadowMediaMuxer {

	private static final Map<Long, String> paths = new ConcurrentHashMap<>();
	private static final Map<Long, List<Track>> writing = new ConcurrentHashMap<>();
	private static final Map<String, List<Track>> files = new ConcurrentHashMap<>();

	@RealObject
	private MediaMuxer muxer;

	private static final class Track {
		final MediaFormat format;
		final List<Sample> samples = new ArrayList<>();

		Track(MediaFormat format) {
			this.format = format;
		}
	}

	private static final class Sample {
		final byte[] data;
		final long timeUs;
		final int flags;

		Sample(byte[] data, long timeUs, int flags) {
			this.data = data;
			this.timeUs = timeUs;
			this.flags = flags;
		}
	}

	@Implementation
	@Override
	protected void __constructor__(String path, int format) throws IOException {
		super.__constructor__(path, format);
		long id = ReflectionHelpers.getField(muxer, "mNativeObject");
		paths.put(id, path);
		writing.put(id, new ArrayList<>());
	}

	@Implementation
	protected static int nativeAddTrack(long id, String[] keys, Object[] values) {
		Map<String, Object> map = new HashMap<>();
		for (int i = 0; i < keys.length; i++) {
			map.put(keys[i], values[i]);
		}
		writing.get(id).add(new Track(ReflectionHelpers.callConstructor(MediaFormat.class, ClassParameter.from(Map.class, map))));
		return ShadowMediaMuxer.nativeAddTrack(id, keys, values);
	}

	@Implementation
	protected static void nativeWriteSampleData(long id, int trackIndex, ByteBuffer data, int offset, int size, long timeUs, int flags) {
		byte[] sample = new byte[size];
		data.duplicate().get(sample);
		List<Sample> samples = writing.get(id).get(trackIndex).samples;
		synchronized (samples) {
			samples.add(new Sample(sample, timeUs, flags));
		}
		ShadowMediaMuxer.nativeWriteSampleData(id, trackIndex, data, offset, size, timeUs, flags);
	}

	@Implementation
	protected static void nativeStop(long id) {
		ShadowMediaMuxer.nativeStop(id);
		String path = paths.remove(id);
		List<Track> tracks = writing.remove(id);
		long durationUs = 0;
		for (Track track : tracks) {
			for (Sample sample : track.samples) {
				durationUs = Math.max(durationUs, sample.timeUs);
			}
		}
		files.put(path, tracks);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationUs / 1000));
	}

	/** The demuxer: reads back a file the muxer wrote. */
	@Implements(MediaExtractor.class)
	public static class Extractor {

		private List<Track> tracks = new ArrayList<>();
		private final TreeSet<Integer> selected = new TreeSet<>();
		private int[] next = new int[0];

		@Implementation
		protected void setDataSource(String path) {
			// A path the muxer never stopped gives no tracks here, where Android's setDataSource
			// throws an IOException for a source it cannot read.
			tracks = files.getOrDefault(path, new ArrayList<>());
			next = new int[tracks.size()];
		}

		@Implementation
		protected int getTrackCount() {
			return tracks.size();
		}

		@Implementation
		protected MediaFormat getTrackFormat(int index) {
			// Every call gives the very MediaFormat object built when the track was added, so a
			// change to it shows in later calls; Android's extractor builds a new one each time.
			return tracks.get(index).format;
		}

		@Implementation
		protected void selectTrack(int index) {
			selected.add(index);
		}

		/** The selected track whose next sample comes first in time; -1 once all are read. */
		@Implementation
		protected int getSampleTrackIndex() {
			int first = -1;
			for (int index : selected) {
				if (next[index] < tracks.get(index).samples.size() && (first < 0 || sample(index).timeUs < sample(first).timeUs)) {
					first = index;
				}
			}
			return first;
		}

		private Sample sample(int index) {
			return tracks.get(index).samples.get(next[index]);
		}

		@Implementation
		protected long getSampleTime() {
			int index = getSampleTrackIndex();
			return index < 0 ? -1 : sample(index).timeUs;
		}

		@Implementation
		protected int getSampleFlags() {
			int index = getSampleTrackIndex();
			// Only the SAMPLE_FLAG_SYNC bit of the written flags passes; MediaCodec's
			// BUFFER_FLAG_KEY_FRAME has the same value, so a written key frame reads back as sync.
			return index < 0 ? -1 : sample(index).flags & MediaExtractor.SAMPLE_FLAG_SYNC;
		}

		/** The next sample's bytes at the offset; the buffer's position and limit frame them. */
		@Implementation
		protected int readSampleData(ByteBuffer buffer, int offset) {
			int index = getSampleTrackIndex();
			if (index < 0) {
				return -1;
			}
			byte[] data = sample(index).data;
			buffer.clear().position(offset);
			buffer.put(data).flip().position(offset);
			return data.length;
		}

		@Implementation
		protected boolean advance() {
			int index = getSampleTrackIndex();
			if (index >= 0) {
				next[index]++;
			}
			return getSampleTrackIndex() >= 0;
		}
	}
}
