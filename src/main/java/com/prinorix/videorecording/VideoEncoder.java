package com.prinorix.videorecording;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * H.264 encoder fed through an input Surface (the filter processor draws the filtered camera
 * frames into it). Encoded frames are pulled by drainEncoder after each drawn frame and written to
 * the shared muxer once it has started, beginning with a key frame.
 */
public class VideoEncoder {

    private static final String TAG = "VideoEncoder";
    private static final String MIME_TYPE = "video/avc";
    private static final int FRAME_RATE = 30;
    /**
     * Seconds between key frames.
     */
    private static final int IFRAME_INTERVAL = 1;
    /**
     * Bits per pixel per frame; 1280x720 at 30 fps gives about 5.5 Mbit/s.
     */
    private static final float BITS_PER_PIXEL = 0.2f;
    private static final int TIMEOUT_USEC = 10000;

    private final MediaCodec mMediaCodec;
    private final Surface mInputSurface;
    private final MediaMuxer mMuxer;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private final Recorder.OnEncoderStateListener mEncoderStateListener;
    private final Recorder.OnEncodingCompleteListener mEncodingCompleteListener;

    private int mTrackIndex;
    /**
     * Set by the recorder (from whichever encoder thread starts the muxer), so it is volatile.
     */
    private volatile boolean mIsMuxerStarted;
    private boolean mStopped;
    /**
     * Presentation time of the first written frame; -1 until then. Frames are written relative to
     * it, so the video track starts at 0 like the audio track.
     */
    private long mFirstPresentationTimeUs = -1;

    VideoEncoder(MediaMuxer muxer, int width, int height,
                 Recorder.OnEncoderStateListener encoderStateListener,
                 Recorder.OnEncodingCompleteListener encodingCompleteListener) throws IOException {
        mMuxer = muxer;
        mEncoderStateListener = encoderStateListener;
        mEncodingCompleteListener = encodingCompleteListener;

        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (BITS_PER_PIXEL * FRAME_RATE * width * height));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);

        mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mInputSurface = mMediaCodec.createInputSurface();
        mMediaCodec.start();
    }

    /**
     * The surface to draw frames into.
     */
    public Surface getInputSurface() {
        return mInputSurface;
    }

    /**
     * From now on encoded frames are written. A key frame is asked for, so writing can begin
     * without waiting for the next scheduled one.
     */
    void onMuxerReady() {
        mIsMuxerStarted = true;
        Bundle params = new Bundle();
        params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
        try {
            mMediaCodec.setParameters(params);
        } catch (IllegalStateException e) {
            Log.w(TAG, "Could not request a key frame", e);
        }
    }

    /**
     * Writes whatever output the encoder has ready, without waiting.
     */
    synchronized void drainEncoder() {
        if (!mStopped) {
            drain(false);
        }
    }

    /**
     * Ends the stream on a background thread: the encoder is drained to its end, the audio
     * encoder is stopped through the state listener, the muxer is finished and the completion
     * listener is told whether anything failed.
     */
    void stopRecording() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean hasError = false;
                synchronized (VideoEncoder.this) {
                    if (mStopped) {
                        return;
                    }
                    mStopped = true;
                    try {
                        mMediaCodec.signalEndOfInputStream();
                        drain(true);
                    } catch (RuntimeException e) {
                        Log.e(TAG, "Error while finishing the video stream", e);
                        hasError = true;
                    }
                    try {
                        mMediaCodec.stop();
                    } catch (RuntimeException e) {
                        Log.e(TAG, "Error while stopping the encoder", e);
                        hasError = true;
                    }
                    mMediaCodec.release();
                    mInputSurface.release();
                }

                mEncoderStateListener.onEncodingFinished();

                try {
                    // Throws when nothing was written, e.g. the muxer never started.
                    mMuxer.stop();
                } catch (RuntimeException e) {
                    Log.e(TAG, "Error while finishing the file", e);
                    hasError = true;
                }
                mMuxer.release();
                mEncodingCompleteListener.onEncodingFinished(hasError);
            }
        }, "VideoEncoder stop").start();
    }

    /**
     * @param endOfStream true to keep waiting until the encoder reports the end of the stream
     */
    private void drain(boolean endOfStream) {
        while (true) {
            int index = mMediaCodec.dequeueOutputBuffer(mBufferInfo, endOfStream ? TIMEOUT_USEC : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    break;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The track is added from the codec's own output format, which carries SPS/PPS.
                mTrackIndex = mMuxer.addTrack(mMediaCodec.getOutputFormat());
                mEncoderStateListener.onEncodingStarted();
            } else if (index >= 0) {
                ByteBuffer encodedData = mMediaCodec.getOutputBuffer(index);
                // Codec config data already went to the muxer with the format.
                boolean isConfig = (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                if (!isConfig && mBufferInfo.size > 0) {
                    writeSample(encodedData);
                }
                mMediaCodec.releaseOutputBuffer(index, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
    }

    private void writeSample(ByteBuffer encodedData) {
        if (!mIsMuxerStarted) {
            return;
        }
        if (mFirstPresentationTimeUs < 0) {
            // The file must begin with a key frame; earlier frames are dropped.
            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) == 0) {
                return;
            }
            mFirstPresentationTimeUs = mBufferInfo.presentationTimeUs;
        }
        mBufferInfo.presentationTimeUs -= mFirstPresentationTimeUs;
        encodedData.position(mBufferInfo.offset);
        encodedData.limit(mBufferInfo.offset + mBufferInfo.size);
        mMuxer.writeSampleData(mTrackIndex, encodedData, mBufferInfo);
    }
}
