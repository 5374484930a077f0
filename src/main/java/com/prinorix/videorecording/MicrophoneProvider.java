/*
 * Captures stereo 16-bit PCM audio from the microphone at 44.1 kHz on a dedicated thread and
 * passes each chunk it reads, with a running presentation time in microseconds, to the attached
 * AudioEncoder. start creates and starts that thread, and stop interrupts it. The loop then ends,
 * releases the AudioRecord and reports onProviderStopped, so start and stop must alternate. The
 * encoder can be swapped at any time, and chunks read while it is null are dropped, although their
 * duration still advances the timestamp.
 */
package com.prinorix.videorecording;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;

public class MicrophoneProvider {
    public static final String TAG = "MicrophoneProvider";
    public static final int SAMPLE_RATE = 44100;
    public static final int BIT_PER_SAMPLE = 16;
    public static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    public static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_STEREO;
    public static final int CHANNEL_COUNT = 2;
    private AudioEncoder mAudioEncoder;
    private Thread mMicrophoneThread;

    public void setAudioEncoder(AudioEncoder encoder) {
        mAudioEncoder = encoder;
    }

    public void start(final ProviderStateListener<Void> listener) {
        // A second start without a stop is rejected, so only one capture thread exists per
        // instance.
        if (mMicrophoneThread != null) {
            throw new IllegalStateException("Microphone thread already started!");
        }
        mMicrophoneThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The smallest buffer the platform accepts for this rate and format, used both for
                // the recorder and for each read.
                int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);
                Log.i(TAG, "microphone started");
                Log.d(TAG, "buffer size = " + bufferSize);
                // A direct buffer, which is what AudioRecord.read(ByteBuffer, int) writes into.
                ByteBuffer buffer = ByteBuffer.allocateDirect(bufferSize);

                AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                        SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT, bufferSize);

                recorder.startRecording();
                // The listener is notified on the capture thread, and only after recording has
                // actually begun.
                if (listener != null) {
                    listener.onProviderStarted(null);
                }
                // Microseconds of audio already captured. For example, a 4096-byte read advances
                // it by 1,000,000 * 8 * 4096 / (44100 * 16 * 2) = 23219 under integer division.
                long pts = 0;
                // Runs until stop() interrupts this thread; the interrupt flag is checked once per
                // read.
                while (!Thread.currentThread().isInterrupted()) {
                    ((Buffer) buffer).clear();
                    int readBytes = recorder.read(buffer, bufferSize);
                    // These two error codes skip the chunk without touching pts.
                    if (readBytes == AudioRecord.ERROR_INVALID_OPERATION || readBytes == AudioRecord.ERROR_BAD_VALUE) {
                        Log.e(TAG, "Read error");
                        continue;
                    }
                    ((Buffer) buffer).limit(readBytes);
                    // Marks the samples as native byte order for whoever reads them.
                    buffer.order(ByteOrder.nativeOrder());
                    if (mAudioEncoder != null) {
                        mAudioEncoder.write(buffer, pts);
                    }
                    // advance by the duration of the buffer: bits read divided by the bit rate
                    pts += TimeUnit.MICROSECONDS.convert(1, TimeUnit.SECONDS) * 8 * buffer.remaining() / (SAMPLE_RATE * BIT_PER_SAMPLE * CHANNEL_COUNT);
                }
                // Reached only after an interrupt, so the recorder is freed on this same thread
                // before listeners hear about the stop.
                recorder.release();
                if (listener != null) {
                    listener.onProviderStopped(null);
                }
            }
        });
        mMicrophoneThread.start();
    }

    public void stop() {
        if (mMicrophoneThread == null) {
            throw new IllegalStateException("Microphone thread not started!");
        }
        // The field is cleared at once, so start can run again while the old thread may still be
        // finishing its last read.
        mMicrophoneThread.interrupt();
        mMicrophoneThread = null;
        Log.i(TAG, "Microphone stopped");
    }
}
