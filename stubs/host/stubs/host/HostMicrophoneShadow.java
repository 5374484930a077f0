/*
 * Part of the host (Robolectric plays Android here): the device's microphone, for AudioRecord. It
 * stands where Robolectric's ShadowAudioRecord (a final class) would, because that one's minimum
 * buffer for 16-bit stereo at 44.1 kHz (22,050 bytes) is not a whole number of frames, which a
 * device never gives and AudioRecord refuses. Its minimum buffer is 20 ms of frames; a read waits,
 * as on a device, until the host's clock has run for the frames it gives, and gives a 440 Hz tone.
 * Registered for every Robolectric run in src/test/resources/robolectric.properties.
 */
package stubs.host;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(AudioRecord.class)
public class HostMicrophoneShadow {

	@RealObject
	private AudioRecord record;
	private long startedMs = -1;
	private long frames;

	@Implementation
	protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
		// Always 20 ms of frames, not a hardware minimum: 44,100 Hz stereo 16-bit gives 882
		// frames, 3,528 bytes.
		return sampleRate / 50 * channelCount * AudioFormat.getBytesPerSample(audioFormat);
	}

	/** Fills the buffer with 16-bit samples of the tone, once the host's clock has reached them. */
	@Implementation
	protected int native_read_in_direct_buffer(Object buffer, int sizeInBytes, boolean isBlocking) {
		int channels = record.getChannelCount();
		int count = sizeInBytes / (2 * channels);
		if (startedMs < 0) {
			startedMs = SystemClock.uptimeMillis();
		}
		long dueMs = startedMs + (frames + count) * 1000 / record.getSampleRate();
		// isBlocking is ignored, so a non-blocking read waits here too, unlike a device's, which
		// returns at once.
		while (SystemClock.uptimeMillis() < dueMs && !Thread.currentThread().isInterrupted()) {
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		ByteBuffer out = ((ByteBuffer) buffer).duplicate().order(ByteOrder.nativeOrder());
		for (int i = 0; i < count; i++, frames++) {
			short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * frames / record.getSampleRate()));
			for (int c = 0; c < channels; c++) {
				out.putShort(sample);
			}
		}
		return count * 2 * channels;
	}
}
