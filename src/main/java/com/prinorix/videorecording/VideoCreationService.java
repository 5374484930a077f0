/*
 * Runs as an IntentService, so start intents are handled one at a time on a worker thread.
 * onHandleIntent unpacks the receiver, part list and output path, reports started, and calls
 * mergeParts. mergeParts copies encoded samples from each part's MediaExtractor into a single
 * MediaMuxer without re-encoding, and reports progress as it goes. On any IO or runtime failure
 * the partial file is deleted and an error is sent. On success createThumbnail grabs the first
 * frame, and the finished result carries both paths.
 */
package com.prinorix.videorecording;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;

import com.prinorix.app.VideoFileUtils;
import com.prinorix.entity.VideoPart;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Joins the recorded parts, in order, into one MP4 file and grabs a thumbnail of it. Its progress
 * goes back through the VideoCreationReceiver given in the start intent: started, progress in
 * percent, then finished (with the video and thumbnail paths) or error.
 */
public class VideoCreationService extends IntentService {

    /**
     * Intent keys used only here; getStartIntent and onHandleIntent must agree on them.
     */
    private static final String EXTRA_RECEIVER = "extra_receiver";
    private static final String EXTRA_PARTS = "extra_parts";
    private static final String EXTRA_OUTPUT_PATH = "extra_output_path";

    /**
     * Result codes and bundle keys, as VideoCreationReceiver reads them.
     */
    private static final int RESULT_STARTED = 0;
    private static final int RESULT_PROGRESS = 1;
    private static final int RESULT_ERROR = 2;
    private static final int RESULT_FINISHED = 3;
    private static final String KEY_PROGRESS = "key_progress";
    private static final String KEY_OUTPUT = "key_output";
    private static final String KEY_THUMBNAIL = "key_thumbnail";

    /**
     * Large enough for one encoded 720p frame.
     */
    private static final int SAMPLE_BUFFER_SIZE = 1024 * 1024;

    public VideoCreationService() {
        super("VideoCreationService");
    }

    /**
     * @param parts      the recorded parts, joined in this order
     * @param outputPath where the joined video is written
     */
    public static Intent getStartIntent(Context context, VideoCreationReceiver receiver,
                                        List<VideoPart> parts, String outputPath) {
        // The list is copied into an ArrayList because putExtra needs a Serializable and List is
        // not one. The VideoPart elements must be Serializable as well.
        return new Intent(context, VideoCreationService.class)
                .putExtra(EXTRA_RECEIVER, receiver)
                .putExtra(EXTRA_PARTS, new ArrayList<>(parts))
                .putExtra(EXTRA_OUTPUT_PATH, outputPath);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RECEIVER);
        List<VideoPart> parts = (List<VideoPart>) intent.getSerializableExtra(EXTRA_PARTS);
        String outputPath = intent.getStringExtra(EXTRA_OUTPUT_PATH);

        // Sent before any work, with an empty bundle, since the result code alone carries the
        // meaning.
        receiver.send(RESULT_STARTED, new Bundle());
        try {
            mergeParts(parts, outputPath, receiver);
        } catch (IOException | RuntimeException e) {
            // Catches any failure, including the IllegalStateException that MediaMuxer throws when
            // it is misused.
            Timber.e(e, "video creation failed");
            //noinspection ResultOfMethodCallIgnored
            new File(outputPath).delete();
            receiver.send(RESULT_ERROR, new Bundle());
            return;
        }

        Bundle result = new Bundle();
        result.putString(KEY_OUTPUT, outputPath);
        // createThumbnail can return null, and that null is stored under KEY_THUMBNAIL as it is.
        result.putString(KEY_THUMBNAIL, createThumbnail(outputPath));
        receiver.send(RESULT_FINISHED, result);
    }

    /**
     * Copies the samples of every part into one muxer. The tracks (one video, one audio) are taken
     * from the first part; each later part is shifted by the durations of the parts before it.
     */
    private void mergeParts(List<VideoPart> parts, String outputPath, ResultReceiver receiver)
            throws IOException {
        // Durations are taken as milliseconds and turned into microseconds, the unit of sample
        // times. Example: parts of 3000 and 4500 ms give 7,500,000 us.
        long totalDurationUs = 0;
        for (VideoPart part : parts) {
            totalDurationUs += part.getDuration() * 1000;
        }

        // Creating the muxer creates or truncates the output file. Tracks must be added before
        // start, and samples can be written only after it.
        MediaMuxer muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // Muxer track per kind of track, "video" or "audio".
        Map<String, Integer> muxerTracks = new HashMap<>();
        // One buffer is reused for every sample of every part and cleared before each read.
        ByteBuffer buffer = ByteBuffer.allocate(SAMPLE_BUFFER_SIZE);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long offsetUs = 0;
        boolean firstPart = true;
        // Starts at -1, so the first computed value, even 0, differs and is always sent.
        int reportedProgress = -1;

        try {
            for (VideoPart part : parts) {
                MediaExtractor extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(part.getPath());
                    // Extractor track index -> muxer track index.
                    Map<Integer, Integer> trackMap = new HashMap<>();
                    for (int i = 0; i < extractor.getTrackCount(); i++) {
                        MediaFormat format = extractor.getTrackFormat(i);
                        String kind = getTrackKind(format);
                        if (kind == null) {
                            continue;
                        }
                        // Muxer tracks can be added only before muxer.start, so only the first
                        // part adds them, at most one per kind. A later part's tracks are matched
                        // to these by kind.
                        if (firstPart && !muxerTracks.containsKey(kind)) {
                            muxerTracks.put(kind, muxer.addTrack(format));
                        }
                        // Tracks of a kind the first part lacked are left unselected, so the
                        // extractor skips their samples.
                        if (muxerTracks.containsKey(kind)) {
                            extractor.selectTrack(i);
                            trackMap.put(i, muxerTracks.get(kind));
                        }
                    }
                    // start comes after all of the first part's tracks are added and before any
                    // sample is written, the order MediaMuxer requires.
                    if (firstPart) {
                        muxer.start();
                        firstPart = false;
                    }

                    while (true) {
                        // clear resets position and limit before each read; readSampleData writes
                        // from offset 0 and returns the byte count.
                        buffer.clear();
                        info.offset = 0;
                        info.size = extractor.readSampleData(buffer, 0);
                        // A negative size means this part has no more samples in the selected
                        // tracks.
                        if (info.size < 0) {
                            break;
                        }
                        long sampleTimeUs = extractor.getSampleTime();
                        // Example: a sample at 500,000 us in the second part, after a first part
                        // of 3000 ms, gets 3,500,000 us.
                        info.presentationTimeUs = offsetUs + sampleTimeUs;
                        // MediaExtractor.SAMPLE_FLAG_SYNC has the value of BUFFER_FLAG_KEY_FRAME.
                        info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                                ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                        // getSampleTrackIndex gives the extractor track of the current sample, and
                        // trackMap turns it into the muxer track. Only selected tracks are read,
                        // so every index found has a mapping.
                        muxer.writeSampleData(trackMap.get(extractor.getSampleTrackIndex()), buffer, info);

                        if (totalDurationUs > 0) {
                            // The written timestamp as a share of the total, capped at 100.
                            // Example: 3,500,000 of 7,500,000 us gives 350,000,000 / 7,500,000 =
                            // 46.
                            int progress = (int) Math.min(100, info.presentationTimeUs * 100 / totalDurationUs);
                            // A progress message is sent only when the whole percent differs from
                            // the last one sent, rather than once per sample.
                            if (progress != reportedProgress) {
                                reportedProgress = progress;
                                Bundle progressData = new Bundle();
                                progressData.putInt(KEY_PROGRESS, progress);
                                receiver.send(RESULT_PROGRESS, progressData);
                            }
                        }
                        extractor.advance();
                    }
                } finally {
                    // Released in finally, so an exception partway through a part still frees the
                    // extractor before the muxer is released.
                    extractor.release();
                }
                // The offset grows by the part's stated duration, not by its last sample time, so
                // parts join at their declared lengths.
                offsetUs += part.getDuration() * 1000;
            }
            // stop finishes the MP4. It is skipped when an exception is thrown, but release in the
            // finally still runs.
            muxer.stop();
        } finally {
            muxer.release();
        }
    }

    @Nullable
    private static String getTrackKind(MediaFormat format) {
        // KEY_MIME tells the track type; any kind other than video or audio gets null and is not
        // copied.
        String mime = format.getString(MediaFormat.KEY_MIME);
        if (mime.startsWith("video/")) {
            return "video";
        } else if (mime.startsWith("audio/")) {
            return "audio";
        }
        return null;
    }

    /**
     * Saves the video's first frame as a PNG.
     *
     * @return the thumbnail path, or null when no frame could be read or written
     */
    @Nullable
    private static String createThumbnail(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // With time 0 and the default option, this returns the sync frame nearest the start,
            // or null when no frame can be decoded.
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame == null) {
                return null;
            }
            String thumbnailPath = VideoFileUtils.createThumbnailPath();
            try (OutputStream out = new FileOutputStream(thumbnailPath)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return thumbnailPath;
        } catch (IOException | RuntimeException e) {
            Timber.e(e, "could not create the thumbnail");
            return null;
        } finally {
            try {
                // release declares IOException, hence the nested catch; a failure here is only
                // logged.
                retriever.release();
            } catch (IOException e) {
                Timber.w(e);
            }
        }
    }
}
