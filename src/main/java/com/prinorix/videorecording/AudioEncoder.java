package com.prinorix.videorecording;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Straightforward AAC encoder based on {@link android.media.MediaCodec}
 */
@SuppressLint("NewApi")
public class AudioEncoder {

    private static final String MIME_TYPE = "audio/mp4a-latm";
    /**
     * 0x40000 is 262144 bits per second.
     */
    private static final int BIT_RATE = 0x40000;

    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNEL_COUNT = 2;
    /**
     * A chunk larger than the codec input buffer makes write throw. With 16-bit stereo PCM, 16384
     * bytes is 4096 frames, about 93 ms at 44100 Hz.
     */
    private static final int MAX_INPUT_SIZE = 16384;
    private static final int CODEC_PROFILE = MediaCodecInfo.CodecProfileLevel.AACObjectLC;

    public static final String TAG = "AudioEncoder";
    private static final int TIMEOUT = 1000;

    protected MediaCodec mMediaCodec;
    protected MediaMuxer mMuxer;
    protected int mSoundIndex = -1;
    protected boolean mIsMuxerStarted = false;
    protected Thread mAudioEncodeTread = null;

    private Recorder.OnEncoderStateListener mEncoderStateListener;

    public AudioEncoder(MediaMuxer muxer, Recorder.OnEncoderStateListener listener) {
        mMuxer = muxer;
        mEncoderStateListener = listener;
    }

    protected void prepareEncoder() {
        final MediaFormat audioFormat =
                new MediaFormat();

        // required
        audioFormat.setString(MediaFormat.KEY_MIME, MIME_TYPE);
        audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, CODEC_PROFILE);
        audioFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, SAMPLE_RATE);
        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, CHANNEL_COUNT);
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, MAX_INPUT_SIZE);
        try {
            mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
            mMediaCodec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // When createEncoderByType throws, mMediaCodec is not assigned. While it is null,
            // write and sendEndOfStream only log a warning and return.
            mMediaCodec.start();
        } catch (IOException e) {
            // provided sound parameters is not supported
            e.printStackTrace();
        }
    }

    /**
     * Muxer ready can allow encoder thread start muxing encoded data to muxer.
     */
    public void onMuxerReady() {
        mIsMuxerStarted = true;
    }

    /**
     * Put list of bytes to encoder. Chunk will be encoded.
     * If you encode PCM audio with more than one channels, every channel sample must
     * be interlaced. For example, two channel sound file: 0L 0R 1L 1R 2L 2R ... 789L 789R. In this
     * case when create buffer for writing to encoder, it have to be so: 0L 0R 1L 1R ... 127L 127R.
     * If there is no free input buffer tries wait one for few millis, and if
     * input buffer was not founded only logs a warning.
     * IMPORTANT: write data only after onEncoderPrepared, otherwise the chunk is dropped
     * with a warning.
     *
     * @param chunk piece for recording. It might have any size, but if size will be too big for
     *              encoder input buffer, it will be thrown {@link IllegalArgumentException}
     * @param presentation will be used for encoder in pts field in encoded sample
     */
    public void write(ByteBuffer chunk, long presentation) {
        if (mMediaCodec == null) {
            Log.w(TAG, "Encoder is not ready yet. You should wait onEncoderPrepared");
            return;
        }
        // on some devices returns -1 if there is not available input buffer
        final int bufferIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT);
        if (bufferIndex >= 0) {
            final ByteBuffer inputBuffer = mMediaCodec.getInputBuffers()[bufferIndex];
            if (inputBuffer.capacity() < chunk.remaining()) {
                throw new IllegalArgumentException("Too big chunk: capacity " + inputBuffer.capacity() + " size " + chunk.remaining());
            }

            // mark and reset undo the advance made by put. This keeps chunk.remaining() equal to
            // the number of bytes copied; without reset the queued size would be 0. The caller's
            // buffer position is left unchanged.
            chunk.mark(); // store original position
            inputBuffer.clear();
            inputBuffer.put(chunk);
            chunk.reset(); // restore original position

            Log.d("Encoder", "write to encoder " + chunk.position() + " " + chunk.remaining());
            // data was copied to the start of the input buffer
            mMediaCodec.queueInputBuffer(bufferIndex, 0, chunk.remaining(), presentation, 0);
        } else {
            Log.w(TAG, "Unknown error");
        }
    }

    /**
     * All data was converted and encoder does not need anything more. Method should be called when PCM was
     * ended.
     */
    public void sendEndOfStream() {
        if (mMediaCodec == null) {
            Log.w(TAG, "Encoder is not ready yet. You should wait onEncoderPrepared");
            return;
        }

        // waiting for free input buffer.
        final int bufferIndex = mMediaCodec.dequeueInputBuffer(-1);
        if (bufferIndex >= 0) {
            mMediaCodec.queueInputBuffer(
                    bufferIndex, 0, 0, 0,
                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        } else {
            Log.w(TAG, "Unknown error");
        }
    }

    /**
     * Method waits while encoder will stop encoding data. It expects {@link #sendEndOfStream()}
     * was called, otherwise tread will be busy for all time.
     */
    public void waitStop() {
        if (mAudioEncodeTread != null) {
            try {
                mAudioEncodeTread.join();
            } catch (InterruptedException e) {
                // An interrupt while joining is rethrown unchecked, so callers of waitStop need
                // not handle InterruptedException.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Start encoding. Thread that used for converting encoded data to bytes array will be
     * started.
     */
    public void start() {
        Log.d(TAG, "Start encoder");
        // Only one encoding thread may run at a time. The thread clears this field as it exits.
        if (mAudioEncodeTread != null) {
            Log.w(TAG, "Encoder already started");
            return;
        }

        mAudioEncodeTread = new Thread(mEncodingRunnable, "AudioEncoder thread");
        mAudioEncodeTread.start();
    }

    /**
     * Called when output format was changed
     * By default it adds sound track in muxer.
     */
    protected void onOutputFormatChanged() {
        Log.d(TAG, "New format " + mMediaCodec.getOutputFormat());
        if (mMuxer != null) {
            MediaFormat format = mMediaCodec.getOutputFormat();
            // The track must be added from the codec's own output format, which carries the codec
            // specific data. Until this runs, mSoundIndex is -1 and encoded samples are only
            // logged.
            mSoundIndex = mMuxer.addTrack(format);
            mEncoderStateListener.onEncodingStarted();
        }
    }

    private Runnable mEncodingRunnable = new Runnable() {
        @Override
        public void run() {
            boolean eos = false;
            while (!eos) {
                // Thread.interrupted clears the interrupt flag while checking it.
                if (Thread.interrupted()) {
                    break;
                }
                try {
                    final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    // A timeout of -1 blocks until output is ready, so the interrupt check above
                    // only runs between buffers.
                    final int bufferIndex = mMediaCodec.dequeueOutputBuffer(
                            bufferInfo, -1);
                    if (bufferIndex >= 0) {
                        // encoded sample

                        if (mMuxer != null && !mIsMuxerStarted) {
                            // Blocks until the muxer is started (the recorder notifies on the
                            // muxer object), because MediaMuxer rejects samples written before it
                            // is started. The flag is read again under the lock, so a start that
                            // came before the wait is not missed. An interrupt during this wait
                            // ends the loop through the catch below.
                            synchronized (mMuxer) {
                                while (!mIsMuxerStarted) {
                                    mMuxer.wait();
                                }
                            }
                        }

                        final ByteBuffer encodedData = mMediaCodec.getOutputBuffers()[bufferIndex];
                        encodedData.position(bufferInfo.offset);
                        encodedData.limit(bufferInfo.offset + bufferInfo.size);
                        // only plain samples are written, flagged samples are skipped
                        if (bufferInfo.size > 0 && bufferInfo.flags == 0) {
                            // Every written AAC sample is marked as a sync sample.
                            bufferInfo.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;

                            if (mMuxer != null && mSoundIndex >= 0) {
                                Log.i(TAG, "Write audio to muxer: " + bufferInfo.size + " bytes with " +
                                        bufferInfo.presentationTimeUs + " presentation time");
                                mMuxer.writeSampleData(mSoundIndex, encodedData, bufferInfo);
                            } else {
                                Log.i(TAG, "Write to muxer: " + bufferInfo.size + " bytes with " +
                                        bufferInfo.presentationTimeUs + " presentation time");
                            }
                        }
                        // releases encodedData
                        mMediaCodec.releaseOutputBuffer(bufferIndex, true);
                        eos = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                        if (eos) {
                            Log.d(TAG, "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
                        }
                    } else {
                        switch (bufferIndex) {
                            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                                Log.d(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
                                break;
                            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                                Log.d(TAG, "New format " + mMediaCodec.getOutputFormat());
                                onOutputFormatChanged();
                                break;
                            case MediaCodec.INFO_TRY_AGAIN_LATER:
                                Log.d(TAG, "dequeueOutputBuffer timed out!");
                                break;
                            default:
                                Log.w(TAG, "Unknown error");
                        }
                    }
                } catch (InterruptedException e) {
                    // it is normal behaviour if encoding ends
                    Log.i(TAG, "Encoding thread was interrupted! It's normal");
                    e.printStackTrace();
                    break;
                }
            }
            // Teardown runs on the encoding thread after the loop, and the listener is told before
            // the codec is stopped. Once mMediaCodec is null, write and sendEndOfStream return
            // early.
            Log.i(TAG, "Close encoder");
            mEncoderStateListener.onEncodingFinished();
            mMediaCodec.stop();
            mMediaCodec.release();
            mMediaCodec = null;
            mMuxer = null;
            mAudioEncodeTread = null;
        }
    };
}
