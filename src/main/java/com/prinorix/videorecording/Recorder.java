/*
 * Drives one MP4 recording. startRecording creates the muxer, then the audio encoder, then the
 * video encoder on a background thread. The muxer starts only when both encoders have reported
 * onEncodingStarted, and after that each encoder is told it is ready. Every camera frame delivered
 * to onFrameAvailable drains the video encoder and checks elapsed time against the duration limit.
 * stopRecording stops the video encoder. Its finish callback ends the audio stream and waits for
 * it, and the completion callback then reads the file's duration and reports it.
 */
package com.prinorix.videorecording;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

@TargetApi(18)
public class Recorder implements SurfaceTexture.OnFrameAvailableListener {
    private MediaMuxer mMuxer;
    /**
     * Set by the encoders' start callbacks and reset by startRecording; startMuxer needs both to
     * be true.
     */
    private boolean isAudioCodedReady, isVideoCodedReady;
    private VideoEncoder mVideoEncoder;
    private AudioEncoder mAudioEncoder;
    private String mVideoFilePath;
    private OnRecordingStateListener onRecordingStateListener;
    private OnDurationLimitListener onDurationLimitListener;
    /**
     * -1 means no frame has been seen yet in this recording; otherwise it holds the first frame's
     * timestamp in milliseconds.
     */
    private long startTimestamp;
    private long durationLimit;

    public void setOnDurationLimitListener(OnDurationLimitListener listener) {
        onDurationLimitListener = listener;
    }

    public void startRecording(String path, final Rect recordingRect, long durationLimitMillis, OnRecordingStateListener listener) {
        // Resets all per-recording state before the worker thread starts, so a new recording never
        // sees values from the previous one.
        startTimestamp = -1;
        durationLimit = durationLimitMillis;
        mVideoFilePath = path;
        onRecordingStateListener = listener;
        isAudioCodedReady = false;
        isVideoCodedReady = false;
        // Setup runs off the caller's thread. An IOException is rethrown as a RuntimeException on
        // this worker thread, so it never reaches the caller of startRecording.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The muxer has to exist before either encoder is built, because both take it
                    // in their constructors.
                    initMuxer();
                    initAudioCodec();
                    initVideoCodec(recordingRect.width(), recordingRect.height());
                    if (onRecordingStateListener != null) {
                        // Called once both encoders are built, which may be before the muxer has
                        // actually started.
                        onRecordingStateListener.onRecordingStarted();
                    }
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }).start();
    }

    public AudioEncoder getAudioEncoder() {
        return mAudioEncoder;

    }

    public VideoEncoder getVideoEncoder() {
        return mVideoEncoder;
    }

    /**
     * Only the video encoder is stopped directly; audio is ended by the video encoder's
     * onEncodingFinished callback.
     */
    public void stopRecording() {
        if (mVideoEncoder != null) {
            mVideoEncoder.stopRecording();
        }
    }

    private void initMuxer() throws IOException {
        File f = new File(mVideoFilePath);
        //noinspection ResultOfMethodCallIgnored
        f.getParentFile().mkdirs();
        try {
            //noinspection ResultOfMethodCallIgnored
            f.createNewFile();
            mMuxer = new MediaMuxer(f.toString(),
                    MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            Timber.e(e);
            throw e;
        }
    }

    private void initVideoCodec(int recatngleWidth, int recatngleHeight) throws IOException {

        mVideoEncoder = new VideoEncoder(mMuxer, recatngleWidth, recatngleHeight, new OnEncoderStateListener() {
            @Override
            public void onEncodingStarted() {
                isVideoCodedReady = true;
                startMuxer();
            }

            @Override
            public void onEncodingFinished() {
                // Audio is finished and waited for here, so the audio track is complete before the
                // completion callback runs.
                mAudioEncoder.sendEndOfStream();
                mAudioEncoder.waitStop();
            }
        }, new OnEncodingCompleteListener() {
            @Override
            public void onEncodingFinished(boolean hasError) {
                if (onRecordingStateListener != null) {
                    if (hasError) {
                        Log.w("Rec", "Recording finished with error!");
                        // -1 stands in for the duration so that listeners can tell a failed
                        // recording apart.
                        onRecordingStateListener.onRecordingComplete(mVideoFilePath, -1);
                    } else {
                        // The duration comes from the written file's metadata in milliseconds, not
                        // from frame timestamps.
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(mVideoFilePath);
                        long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        onRecordingStateListener.onRecordingComplete(mVideoFilePath, duration);
                    }
                }
            }
        });
    }

    private void initAudioCodec() {
        mAudioEncoder = new AudioEncoder(mMuxer, new OnEncoderStateListener() {
            @Override
            public void onEncodingStarted() {
                isAudioCodedReady = true;
                startMuxer();
            }

            @Override
            public void onEncodingFinished() {

            }
        });
        // The encoder is prepared and started at once, while video setup is still pending.
        mAudioEncoder.prepareEncoder();
        mAudioEncoder.start();
    }


    private void startMuxer() {
        // Called by both encoders' start callbacks; only the second caller finds both flags set
        // and starts the muxer.
        if (isVideoCodedReady && isAudioCodedReady) {
            // The muxer's monitor is held while starting it and informing the encoders, and
            // notifyAll wakes any thread waiting on that same monitor.
            synchronized (mMuxer) {
                mMuxer.start();

                mVideoEncoder.onMuxerReady();
                mAudioEncoder.onMuxerReady();
                mMuxer.notifyAll();
            }
        }

    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Drains encoded video output once for every camera frame delivered.
        mVideoEncoder.drainEncoder();
        if (startTimestamp == -1) {
            startTimestamp = TimeUnit.NANOSECONDS.toMillis(surfaceTexture.getTimestamp());
        }

        // Elapsed time is measured from the first frame's timestamp. For example, with a 15000 ms
        // limit and a first frame at 2000 ms, the limit fires on the first frame stamped at 17000
        // ms or later.
        if (onDurationLimitListener != null && (TimeUnit.NANOSECONDS.toMillis(surfaceTexture.getTimestamp()) - startTimestamp) >= durationLimit) {
            onDurationLimitListener.onDurationLimitReached();
            // The listener is cleared after firing, so it is notified only once for each time it
            // is set.
            onDurationLimitListener = null;
        }
    }

    public interface OnRecordingStateListener {
        void onRecordingStarted();

        void onRecordingComplete(String videoFile, long durationMills);
    }

    interface OnEncoderStateListener {
        void onEncodingStarted();

        void onEncodingFinished();
    }

    interface OnEncodingCompleteListener {
        void onEncodingFinished(boolean hasError);
    }

    public interface OnDurationLimitListener {
        void onDurationLimitReached();
    }
}
