/*
 * Drives the video recording screen. It opens a camera through CameraProvider and routes its
 * frames through FilterProcessor to an on-screen surface. While recording, frames also go to a
 * Recorder's video encoder input surface, and MicrophoneProvider feeds audio to its audio encoder.
 * Each start/stop cycle adds one VideoPart to videoList, and DurationLooper turns the running
 * total into timer text and progress, capped at three minutes. Finishing needs at least fifteen
 * seconds of parts; the merge runs in VideoCreationService, reports back through
 * VideoCreationReceiver callbacks, and the result opens VideoPreviewActivity.
 */
package com.prinorix.ui.record;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.VideoFileUtils;
import com.prinorix.entity.VideoPart;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.ui.utils.PressedEffectStateListDrawable;
import com.prinorix.ui.utils.adapter.FilterRecyclerAdapter;
import com.prinorix.videorecording.FilterProcessor;
import com.prinorix.videorecording.MicrophoneProvider;
import com.prinorix.videorecording.ProviderStateListener;
import com.prinorix.videorecording.Recorder;
import com.prinorix.videorecording.VideoCreationReceiver;
import com.prinorix.videorecording.VideoCreationService;
import com.prinorix.videorecording.camera.CameraProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Acts as its own click listener, merge-progress listener, filter-change listener and recorder
 * duration-limit listener, so all those callbacks land on the methods below.
 */
public class RecordingActivity extends Activity implements View.OnClickListener, VideoCreationReceiver.OnVideoCreationListener, FilterRecyclerAdapter.OnFilterApplied, Recorder.OnDurationLimitListener {

    private static final String TAG = "recordingActivity";
    /**
     * Request code for the preview screen; onActivityResult acts only on this code together with
     * RESULT_OK.
     */
    private static final int CODE_PREVIEW = 1;
    /**
     * 15000 ms; the finish button refuses to merge parts whose summed duration is below this.
     */
    private static final long MIN_VIDEO_DURATION = 1000 * 15;
    /**
     * 180000 ms; it is also the progress bar's max, so bar progress is measured in milliseconds.
     */
    private static final int MAX_VIDEO_DURATION = 1000 * 60 * 3;
    /**
     * Added to the time limit handed to Recorder, so a part may run up to 900 ms past the
     * remaining nominal time before onDurationLimitReached can fire.
     */
    private static final int ADDITIONAL_DURATION = 900;
    /**
     * Window in ms within which a second back press discards recorded parts and closes the screen.
     */
    private static final long BACK_PRESS_DELAY = 2000;
    /**
     * How long in ms the applied filter's name stays visible.
     */
    private static final long FILTER_NAME_TIMEOUT = 3000;
    private Recorder recorder;
    private MicrophoneProvider microphoneProvider;
    private CameraProvider cameraProvider;
    private View startBtn;
    private View stopBtn;
    private ImageView backBtn;
    private View finishBtn;
    private View cleanBtn;
    private TextView tvDuration;
    private RecyclerView recyclerView;
    private CheckBox cameraSwitch;
    private TextView tvFilterName;
    private ProgressDialog waitDialog;
    /**
     * Parts recorded so far, in order. They are appended in onRecordingComplete, cleared by the
     * clean button, handed to the merge service, and deleted after a confirmed preview.
     */
    private ArrayList<VideoPart> videoList = new ArrayList<>();
    private DurationLooper timeLooper = new DurationLooper();
    private FilterProcessor filterProcessor;
    private VideoCreationReceiver videoCreationReceiver;
    private ProgressDialog progressDialog;
    /**
     * True from startRecording until stopRecording; it blocks back navigation and makes onStop
     * stop the recording.
     */
    private boolean isRecording;
    /**
     * Formatter writes into formatBuilder; getDurationString empties the builder before each use
     * so the text doesn't accumulate.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;
    /**
     * Time of the previous back press that reached the double-press check; because it starts at 0,
     * the first press only shows the hint.
     */
    private long lastBackPressed = 0l;
    private Handler filterNameHandler = new Handler();
    private ProgressBar progressBar;
    /**
     * Hides the filter label; it is posted by onFilterApplied and cancelled in onStop.
     */
    private Runnable filterNameRunnable = new Runnable() {
        @Override
        public void run() {
            if (tvFilterName != null) {
                tvFilterName.setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recording_acitivity);
        filterProcessor = new FilterProcessor();
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        videoCreationReceiver = new VideoCreationReceiver(new Handler());
        recyclerView = findViewById(R.id.filters_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new FilterRecyclerAdapter(filterProcessor, this));
        startBtn = findViewById(R.id.btn_start);
        stopBtn = findViewById(R.id.btn_stop);
        backBtn = findViewById(R.id.btn_back);
        backBtn.setImageDrawable(new PressedEffectStateListDrawable(getResources().getDrawable(R.drawable.exit_button_left)));
        finishBtn = findViewById(R.id.btn_finish);
        cleanBtn = findViewById(R.id.btn_clean);
        tvDuration = findViewById(R.id.tv_duration);
        cameraSwitch = findViewById(R.id.camera_switch);
        tvFilterName = findViewById(R.id.tv_filter_name);
        progressBar = findViewById(R.id.progressBar);
        Typeface font = App.graph().fontManager().getPrimaryFont().getTypeFace();

        tvDuration.setTypeface(font);
        tvFilterName.setTypeface(font);

        startBtn.setOnClickListener(this);
        stopBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        finishBtn.setOnClickListener(this);
        cleanBtn.setOnClickListener(this);

        waitDialog = new ProgressDialog(this);
        waitDialog.setTitle(R.string.hey);
        waitDialog.setMessage(getString(R.string.creating_video_wait_dialog_message));
        waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        waitDialog.setCancelable(false);
        progressBar.setMax(MAX_VIDEO_DURATION);
        progressBar.setProgress(0);
        // Checked selects camera id 0 and unchecked selects id 1. The handler returns early when
        // no camera is open yet or the wanted id is already open. Otherwise it reopens the camera
        // at 1280x720, shows the spinner, and disables the switch until onProviderStarted
        // re-enables it.
        cameraSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            int backCameraId = 1;
            int frontCameraId = 0;
            int camId = !isChecked ? backCameraId : frontCameraId;
            if (cameraProvider == null || cameraProvider.getCurrentCameraParams() == null || cameraProvider.getCurrentCameraParams().id == camId) {
                return;
            }
            cameraProvider.openCamera(new CameraProvider.CameraParams(camId, 1280, 720));
            waitDialog.show();
            cameraSwitch.setEnabled(false);
        });
        SurfaceView surfaceView = findViewById(R.id.surface_view);
        // The display surface is registered with the filter processor only between surfaceCreated
        // and surfaceDestroyed.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                filterProcessor.addFullFrameSurface(surfaceHolder.getSurface());
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                filterProcessor.removeFullFrameSurface(surfaceHolder.getSurface());
            }
        });
        cameraProvider = new CameraProvider(getDeviceDefaultOrientation(), 2);
        // On camera failure, dismisses the spinner and asks the user what to do. The button
        // labelled with the platform's yes string retries with the same id choice as onStart; the
        // other button finishes the activity. The dialog is not cancelable, so one of the two must
        // be chosen.
        cameraProvider.addOnCameraFailListener(param -> {
            if (waitDialog != null && waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
            final Activity activityContext = this;
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activityContext);
            alertDialog.setTitle(R.string.hey)
                    .setMessage(R.string.creating_video_camera_fail_massage)
                    .setCancelable(false)
                    .setNegativeButton(android.R.string.yes, (dialog, id) -> {
                        dialog.cancel();
                        if (cameraProvider.getNumberOfCameras() <= 1) {
                            waitDialog.show();
                            cameraProvider.openCamera(new CameraProvider.CameraParams(0, 1280, 720));
                        } else {
                            waitDialog.show();
                            cameraProvider.openCamera(new CameraProvider.CameraParams(1, 1280, 720));
                        }
                    })
                    .setPositiveButton(android.R.string.no, (dialog, id) -> {
                        dialog.cancel();
                        finish();
                    });
            alertDialog.create().show();
        });
        // When the camera is up, the spinner closes and the filter processor gets the provider
        // plus a rect covering the whole preview, e.g. 0,0,1280,720 if the camera reports that
        // size. With one camera or fewer the switch is removed entirely; otherwise it is
        // re-enabled after a switch.
        cameraProvider.addCameraStateListener(new ProviderStateListener<CameraProvider.CameraParams>() {
            @Override
            public void onProviderStarted(CameraProvider.CameraParams cameraParams) {
                waitDialog.dismiss();
                filterProcessor.setCameraProvider(cameraProvider, new Rect(0, 0, cameraParams.previewWidth, cameraParams.previewHeight));
                if (cameraProvider.getNumberOfCameras() <= 1) {
                    cameraSwitch.setVisibility(View.GONE);
                } else {
                    cameraSwitch.setEnabled(true);
                }
            }

            @Override
            public void onProviderStopped(CameraProvider.CameraParams cameraParams) {

            }
        });
    }

    @Override
    public void onDestroy() {
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        // onStop has posted the camera's close; the camera thread ends after it.
        cameraProvider.release();
        super.onDestroy();
    }

    /**
     * Returns the display's natural orientation. A current rotation of 0 or 180 with a landscape
     * configuration, or 90 or 270 with a portrait one, means the unrotated shape is landscape;
     * every other combination yields portrait.
     */
    private int getDeviceDefaultOrientation() {

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        Configuration config = getResources().getConfiguration();

        int rotation = windowManager.getDefaultDisplay().getRotation();

        if (((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) &&
                config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || ((rotation == Surface.ROTATION_90
                || rotation == Surface.ROTATION_270) &&
                config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            return Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }


    /**
     * Keeps the screen on while visible. Opens camera id 0 if the device reports one camera or
     * fewer, otherwise id 1, at 1280x720. The spinner stays up until onProviderStarted dismisses
     * it. Attaching the receiver listener here pairs with clearing it in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (cameraProvider.getNumberOfCameras() <= 1) {
            waitDialog.show();
            cameraProvider.openCamera(new CameraProvider.CameraParams(0, 1280, 720));
        } else {
            waitDialog.show();
            cameraProvider.openCamera(new CameraProvider.CameraParams(1, 1280, 720));
        }
        videoCreationReceiver.setListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The recording is stopped before the camera is closed, so the encoder surface is detached
        // from the filter processor first.
        if (isRecording && recorder != null) {
            stopRecording();
        }
        waitDialog.dismiss();
        cameraProvider.closeCamera();
        videoCreationReceiver.setListener(null);
        tvFilterName.setVisibility(View.INVISIBLE);
        // Cancels a pending hide, since the label has just been hidden directly.
        filterNameHandler.removeCallbacks(filterNameRunnable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A confirmed preview means the merged video is kept, so the part files are deleted off
        // the UI thread and the screen closes. Any other result leaves the parts for more
        // recording.
        if (resultCode == RESULT_OK && requestCode == CODE_PREVIEW) {
            new RemovePartsAsync(videoList).execute();
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_start:
                // Recording requires a non-empty login token; without one the user gets the login
                // prompt instead.
                if (TextUtils.isEmpty(App.getInstance().getToken())) {
                    showAlertWithLoginPrompt(getString(R.string.hey),
                            getResources().getString(R.string.record_login));
                } else {
                    startRecording();
                }
                break;
            case R.id.btn_stop:
                stopRecording();
                break;
            case R.id.btn_back:
                finish();
                break;
            // Resets the timer text, the bar and the parts list, so the next DurationLooper start
            // counts from zero.
            case R.id.btn_clean:
                tvDuration.setText(getDurationString(0));
                progressBar.setProgress(0);
                videoList.clear();
                break;
            case R.id.btn_finish:
                // Sums the part durations. For example, parts of 8000 and 6000 ms total 14000,
                // which is below 15000, so the minimum alert shows instead of the merge service
                // starting with a new output path.
                if (videoList.size() > 0) {
                    long duration = 0;
                    for (VideoPart part : videoList) {
                        duration += part.getDuration();
                    }
                    if (duration >= MIN_VIDEO_DURATION) {
                        Intent intent = VideoCreationService.getStartIntent(this, videoCreationReceiver, videoList, VideoFileUtils.createFullVideoPath());
                        startService(intent);
                    } else {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        alertDialog.setTitle(R.string.hey)
                                .setMessage(R.string.record_minimum)
                                .setCancelable(false)
                                .setNegativeButton(R.string.ok, (dialog, id) -> dialog.cancel());
                        alertDialog.create().show();
                    }
                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setTitle(R.string.hey);
                    alertDialog.setMessage(R.string.creating_video_record_video_first);
                    alertDialog.setCancelable(false);
                    alertDialog.setNegativeButton(android.R.string.ok, (dialog, which) -> dialog.dismiss());
                    alertDialog.create().show();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While recording, back is refused with a toast; with no parts it behaves normally. With
        // parts, a second press within 2000 ms finishes. Presses at 10000 and 11500 ms finish
        // because 11500 <= 12000, while a press at 12500 only shows the hint again and becomes the
        // new reference time.
        if (isRecording) {
            Toast.makeText(this, getString(R.string.creating_video_back_while_recording), Toast.LENGTH_SHORT).show();
        } else if (videoList.size() == 0) {
            super.onBackPressed();
        } else {
            long current = System.currentTimeMillis();
            if (current <= lastBackPressed + BACK_PRESS_DELAY) {
                finish();
            } else {
                Toast.makeText(this, getString(R.string.creating_video_back_press_message), Toast.LENGTH_SHORT).show();
            }

            lastBackPressed = current;
        }
    }

    @Override
    public void onVideoCreationStarted() {
        // Creates a new non-cancelable 0-100 dialog each time a merge starts; the progress and
        // error callbacks check it for null.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(R.string.creating_video);
        progressDialog.show();
    }

    @Override
    public void onVideoCreationProgress(int progress) {
        Timber.d("progress " + progress);
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    @Override
    public void onVideoCreationError() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.creating_video_error_title)
                .setMessage(R.string.creating_video_error_message)
                .setCancelable(false)
                .setNegativeButton(R.string.ok, (dialog, id) -> dialog.cancel());
        alertDialog.create().show();
    }

    @Override
    public void onVideoCreationFinished(String videoPath, String thumbPath) {
        progressDialog.dismiss();
        Timber.d("finished video: " + videoPath);
        Timber.d("finished thumbnail: " + thumbPath);
        Intent intent = new Intent(this, VideoPreviewActivity.class);
        intent.putExtra("video_path", videoPath);
        intent.putExtra("thumb_path", thumbPath);
        startActivityForResult(intent, CODE_PREVIEW);
    }

    @Override
    public void finish() {
        videoCreationReceiver.clear();
        super.finish();
    }

    /**
     * Tears down in reverse of onRecordingStarted. The processor's recorder is cleared, the
     * encoder's input surface is detached, and the microphone is stopped, unlinked from the
     * encoder and dropped; then the recorder stops. Nulling microphoneProvider also makes a late
     * onRecordingStarted return early. The method returns at once when no recorder has been
     * created.
     */
    private void stopRecording() {
        if (recorder == null) {
            return;
        }
        Timber.d("Stop recording");
        filterProcessor.setRecorder(null);

        if (recorder.getVideoEncoder() != null) {
            filterProcessor.removeFullFrameSurface(recorder.getVideoEncoder().getInputSurface());
        }

        if (microphoneProvider != null) {
            microphoneProvider.stop();
            microphoneProvider.setAudioEncoder(null);
            microphoneProvider = null;
        }

        if (recorder != null) {
            recorder.stopRecording();
        }
        isRecording = false;
        hideViews(false);
    }

    /**
     * Sum of all recorded parts; DurationLooper starts counting from this value.
     */
    private long getTotalDuration() {
        long duration = 0;
        for (VideoPart part : videoList) {
            duration += part.getDuration();
        }
        return duration;
    }

    /**
     * Refuses to start within 300 ms of the cap: with 179700 ms or more recorded, only a toast
     * appears. Otherwise the limit passed to Recorder is the remaining time plus 900 ms; for
     * example, 60000 ms recorded gives 180000 + 900 - 60000 = 120900 ms. The recorder and its file
     * are created only after the microphone reports it started, so recorder is unchanged until
     * then.
     */
    private void startRecording() {
        int duration = 0;
        for (VideoPart part : videoList) {
            duration += part.getDuration();
        }
        if (duration >= MAX_VIDEO_DURATION - 300) {
            Toast.makeText(this, R.string.max_record_duration, Toast.LENGTH_SHORT).show();
            return;
        }

        isRecording = true;
        microphoneProvider = new MicrophoneProvider();
        int finalDuration = duration;
        microphoneProvider.start(new ProviderStateListener<Void>() {
            @Override
            public void onProviderStarted(Void aVoid) {
                File recordFile = new File(VideoFileUtils.createVideoPartPath());
                recorder = new Recorder();
                recorder.setOnDurationLimitListener(RecordingActivity.this);
                recorder.startRecording(recordFile.getAbsolutePath(), new Rect(0, 0, 1280, 720), MAX_VIDEO_DURATION + ADDITIONAL_DURATION - finalDuration, new Recorder.OnRecordingStateListener() {
                    @Override
                    public void onRecordingStarted() {
                        // If teardown runs between the start request and this callback, for
                        // example stopRecording nulling microphoneProvider, the method returns
                        // without wiring the encoders.
                        if (recorder == null
                                || recorder.getAudioEncoder() == null
                                || recorder.getVideoEncoder() == null
                                || microphoneProvider == null
                                || timeLooper == null
                                || filterProcessor == null) {
                            return;
                        }
                        // Starts the on-screen timer. Then it routes microphone audio to the audio
                        // encoder and filtered frames to the video encoder's input surface, and
                        // only after that hands the recorder to the processor.
                        timeLooper.start();
                        microphoneProvider.setAudioEncoder(recorder.getAudioEncoder());
                        filterProcessor.addFullFrameSurface(recorder.getVideoEncoder().getInputSurface());
                        filterProcessor.setRecorder(recorder);
                    }

                    @Override
                    public void onRecordingComplete(String finalfile, long duration) {
                        Timber.d("onRecordingComplete " + finalfile + " duration " + duration);
                        timeLooper.stop();
                        // Zero-length parts are not kept, so they neither count toward the total
                        // nor reach the merge.
                        if (duration > 0) {
                            videoList.add(new VideoPart(finalfile, duration));
                        }
                    }
                });

            }


            @Override
            public void onProviderStopped(Void aVoid) {

            }
        });
        hideViews(true);
    }

    /**
     * Swaps the control set so that only the stop button shows while recording. A camera switch
     * already set to GONE (one camera) stays gone.
     */
    private void hideViews(boolean hide) {
        startBtn.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        finishBtn.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        cleanBtn.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        backBtn.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        stopBtn.setVisibility(hide ? View.VISIBLE : View.INVISIBLE);
        if (cameraSwitch.getVisibility() != View.GONE) {
            cameraSwitch.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        }
        if (!hide) {
            Timber.d("Views shown");
        } else {
            Timber.d("Views hidden");
        }
    }

    /**
     * Formats milliseconds as m:ss. For example, 125000 gives 125 s, which is 5 seconds and 2
     * minutes, so "2:05". Minutes wrap at 60, and the shared builder is emptied first so each call
     * returns only the new text.
     */
    private String getDurationString(long timeMills) {
        long seconds = timeMills / 1000;
        seconds = seconds % 60;
        long minuts = (timeMills / 1000) / 60;
        minuts = minuts % 60;
        formatBuilder.setLength(0);
        return formatter.format("%01d:%02d", minuts, seconds).toString();
    }

    @Override
    public void onFilterApplied(int filterName) {
        tvFilterName.setText(filterName);
        tvFilterName.setVisibility(View.VISIBLE);
        filterNameHandler.removeCallbacks(filterNameRunnable);
        filterNameHandler.postDelayed(filterNameRunnable, FILTER_NAME_TIMEOUT);
    }

    @Override
    public void onDurationLimitReached() {
        runOnUiThread(() -> {
            stopRecording();
            Toast.makeText(RecordingActivity.this, R.string.max_record_duration, Toast.LENGTH_SHORT).show();
            timeLooper.stop();
            tvDuration.setText(getDurationString(MAX_VIDEO_DURATION));
            progressBar.setProgress(MAX_VIDEO_DURATION);
        });
    }

    /**
     * Copies File objects into its own list at construction, so later changes to videoList don't
     * change which files are deleted. Deletion runs in the background and failures are only
     * printed.
     */
    private static class RemovePartsAsync extends AsyncTask<Void, Void, Void> {
        private List<File> mFilesToRemove = new ArrayList<>();

        RemovePartsAsync(List<VideoPart> videoParts) {
            for (VideoPart part : videoParts) {
                mFilesToRemove.add(new File(part.getPath()));
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (File file : mFilesToRemove) {
                if (file.exists()) {
                    try {
                        file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
    }

    /**
     * Elapsed-time ticker on the main thread. Each tick adds the real time since the last tick to
     * start, which begins at the recorded total, so the display continues from previous parts. For
     * example, starting at 30000 ms, a tick 105 ms later shows 0:30 and sets the bar to 30105.
     */
    private class DurationLooper {
        private long start = 0;
        private long sysLast;
        /**
         * The runnable only sends message 1; the handler callback does the work and reposts the
         * runnable, so the loop runs until stop clears the queue.
         */
        private Runnable mRunnable = () -> this.mHandler.sendEmptyMessage(1);
        Handler mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                start += System.currentTimeMillis() - sysLast;
                tvDuration.setText(getDurationString(start));
                progressBar.setProgress((int) start);
                sysLast = System.currentTimeMillis();
                mHandler.postDelayed(mRunnable, 100);
                return true;
            }
        });

        public void start() {
            start = getTotalDuration();
            // Removing a queued runnable first keeps a restart from running two tick chains at
            // once.
            mHandler.removeCallbacks(mRunnable);
            sysLast = System.currentTimeMillis();
            mHandler.postDelayed(mRunnable, 100);
        }

        public void stop() {
            // Clears both the reposted runnable and any queued message, which ends the loop.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Both buttons log the choice along with the user state. Login pushes "record" then
     * "loginregister" onto the routing manager and finishes this screen; cancel just closes the
     * dialog. A null title or message shows nothing.
     */
    private void showAlertWithLoginPrompt(String title, String message) {
        RecordingActivity contextActivity = this;
        if (title == null || message == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton(getString(R.string.login_register), (DialogInterface.OnClickListener) (dialog, which) -> {
            HashMap<String, String> analyticsInfo = new HashMap<>();
            analyticsInfo.put("User State", UserInfoLiveData.getUserState());
            analyticsInfo.put("Alert", "Login/Register");
            AnalyticsManager.logEvent(R.string.event_recording_alert, analyticsInfo);
            RoutingManager.addNavRoute("record");
            RoutingManager.addNavRoute("loginregister");
            contextActivity.finish();
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            HashMap<String, String> analyticsInfo = new HashMap<>();
            analyticsInfo.put("User State", UserInfoLiveData.getUserState());
            analyticsInfo.put("Alert", "Cancel");
            AnalyticsManager.logEvent(R.string.event_recording_alert, analyticsInfo);
            dialog.cancel();
        });
        builder.setCancelable(false);
        builder.create().show();
    }
}
