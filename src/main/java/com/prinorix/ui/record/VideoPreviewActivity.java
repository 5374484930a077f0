/*
 * Shows a just-recorded video and lets the user play, pause and rewind it, save a copy under a
 * typed name, or upload it with a name and description. The video and thumbnail paths arrive as
 * intent extras; the thumbnail is decoded and the save copy is written on AsyncTask background
 * threads that hold the activity only weakly. Uploading starts with a server permission check
 * through the app's API client. If upload is refused, the flow detours through dialogs that
 * collect a parent email address before anything is sent. Each network callback returns early once
 * the activity is finishing or destroyed, so no dialog is built on a dead window.
 */
package com.prinorix.ui.record;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.VideoFileUtils;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.network.FileUploadProgressListener;
import com.prinorix.network.ResponseContainer;
import com.prinorix.network.content.BooleanContent;
import com.prinorix.network.content.PermissionCheckContent;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.ui.utils.PressedEffectStateListDrawable;
import com.prinorix.ui.view.custom.CodesButton;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.SharedPreffUtils;
import com.prinorix.utils.Utils;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import java8.util.Optional;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import timber.log.Timber;

/**
 * Acts as the single click listener for every button it wires up, so onClick must dispatch on view
 * id; any new button registered here needs a matching case there.
 */
public class VideoPreviewActivity extends Activity implements
        View.OnClickListener {

    public static final String KEY_THUMB_PATH = "thumb_path";
    public static final String KEY_VIDEO_PATH = "video_path";

    /**
     * Any name containing one of these strings is rejected by isFilenameValid before the
     * canonical-path check runs.
     */
    private static final String[] ILLEGAL_CHARACTERS = { "/", "\n", "\r",
            "\t", "\0", "\f", "`", "?", "*", "\\", "<", ">", "|", "\"", ":" };

    /**
     * Colors
     */
    @ColorInt protected int textColor;
    /**
     * Theme colours default to 0, which is fully transparent, when ConfigurationManager has no
     * theme.
     */
    @ColorInt protected int buttonEnabledUpperGradient;
    @ColorInt protected int buttonEnabledLowerGradient;
    @ColorInt protected int buttonDisabledUpperGradient;
    @ColorInt protected int buttonDisabledLowerGradient;
    /**
     * Asset
     */
    protected boolean assetUseLightStyle;
    private View blurBackground;
    private VideoView videoView;
    private ImageView btnPlay;
    private ImageView btnPause;
    private ImageView btnRewind;
    private ImageView thumbView;

    private EditText etName;
    private EditText etDescription;

    /**
     * Set once from the intent in onCreate; both the save copy and the upload read the file at
     * this path.
     */
    private String videoPath;
    /**
     * True only between startPreview and stopPreview; onBackPressed reads it to decide whether
     * back pauses playback or leaves the screen.
     */
    private boolean isPlaying;

    /**
     * Holds the spinner shown while saving, so SaveVideoAsync can dismiss it from onPostExecute.
     */
    private ProgressDialog progressDialog;
    private FontManager.Font primaryFont;
    /**
     * Read at construction, so a theme change made later does not affect an activity that already
     * exists.
     */
    private Optional<Theme> theme = ConfigurationManager.getTheme();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        /**
         * Colors
         */
        textColor = theme.map(Theme::getTextColor).orElse(0);
        buttonEnabledUpperGradient = theme.map(Theme::getButtonEnabledUpperGradient).orElse(0);
        buttonEnabledLowerGradient = theme.map(Theme::getButtonEnabledLowerGradient).orElse(0);
        buttonDisabledUpperGradient = theme.map(Theme::getButtonDisabledUpperGradient).orElse(0);
        buttonDisabledLowerGradient = theme.map(Theme::getButtonDisabledLowerGradient).orElse(0);

        assetUseLightStyle = theme.map(Theme::isAssetUseLightStyle).orElse(false);

        primaryFont = App.graph().fontManager().getPrimaryFont();

        videoPath = getIntent().getStringExtra(KEY_VIDEO_PATH);
        String thumbPath = getIntent().getStringExtra(KEY_THUMB_PATH);

        // finish() only schedules closing and does not return, so setup continues; the null check
        // further down is what actually stops it.
        if (TextUtils.isEmpty(videoPath)) {
            finish();
        }

        videoView = (VideoView) findViewById(R.id.video_preview);
        etName = (EditText) findViewById(R.id.et_video_name);
        etDescription = (EditText) findViewById(R.id.et_video_description);
        // Save and send buttons, and the home button below, share the themed styling and route
        // their clicks to onClick.
        setUpButton((CodesButton) findViewById(R.id.btn_save));
        setUpButton((CodesButton) findViewById(R.id.btn_send));

        btnPlay = (ImageView) findViewById(R.id.btn_play);
        btnPlay.setImageDrawable(new PressedEffectStateListDrawable(getResources().getDrawable(R.drawable.play_button)));

        btnPause = (ImageView) findViewById(R.id.btn_pause);
        btnPause.setImageDrawable(new PressedEffectStateListDrawable(getResources().getDrawable(R.drawable.pause_button)));

        btnRewind = (ImageView) findViewById(R.id.btn_rewind);
        btnRewind.setImageDrawable(new PressedEffectStateListDrawable(getResources()
                .getDrawable(R.drawable.rewind_button)));

        View btnReturn = findViewById(R.id.btn_return);
        setUpButton((CodesButton) findViewById(R.id.btn_home));
        thumbView = (ImageView) findViewById(R.id.iv_thumb);

        /**
         * Actions
         */
        etName.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard(textView);
                return true;
            }
            return false;
        });

        etDescription.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard(textView);
                return true;
            }
            return false;
        });

        etDescription.setTypeface(App.graph().fontManager().getPrimaryFont().getTypeFace());
        etName.setTypeface(App.graph().fontManager().getPrimaryFont().getTypeFace());
        btnPlay.setOnClickListener(this);
        btnPause.setOnClickListener(this);
        btnRewind.setOnClickListener(this);
        btnReturn.setOnClickListener(this);

        // A null path leaves through onBackPressed with isPlaying false, which sets
        // RESULT_CANCELED before returning. The return skips handing a null path to the VideoView.
        if (videoPath == null) {
            isPlaying = false;
            onBackPressed();
            return;
        }

        videoView.setVideoPath(videoPath);
        // Play and rewind stay hidden until the player reports the video is prepared, so they
        // cannot be pressed before playback is possible.
        videoView.setOnPreparedListener(mediaPlayer -> {
            btnPlay.setVisibility(View.VISIBLE);
            btnRewind.setVisibility(View.VISIBLE);
        });
        // At the end of playback, stopPreview restores the play button and clears isPlaying.
        videoView.setOnCompletionListener(mediaPlayer -> {
            stopPreview();
        });
        // Decoding the thumbnail off the UI thread keeps a large image from stalling startup; the
        // result lands in thumbView and the blur background.
        ReadImageAsync readImageAsync = new ReadImageAsync(this);
        readImageAsync.execute(thumbPath);
        setUpBlur();
    }

    /**
     * Applies the primary font at its size in dip, the theme text colour and the four gradient
     * colours, passing 40 dp converted to pixels as the gradient's last argument.
     */
    protected void setUpButton(CodesButton codesButton) {
        codesButton.setTypeface(primaryFont.getTypeFace());
        codesButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, primaryFont.getSize());
        codesButton.setTextColor(textColor);
        codesButton.setBackgroundGradient(
                buttonEnabledUpperGradient,
                buttonEnabledLowerGradient,
                buttonDisabledUpperGradient,
                buttonDisabledLowerGradient,
                Utils.convertDpToPixels(40.0F));
        ConfigurationManager.setShadowLayer(codesButton);
        codesButton.setOnClickListener(this);
    }

    /**
     * When blur is enabled, BlurView blurs the activity's content view with radius 20 under a tint
     * whose alpha 0x88 (136 of 255) is about half opaque. Otherwise only a flat tint from
     * resources is used, chosen by the light-style flag.
     */
    private void setUpBlur() {
        blurBackground = findViewById(R.id.blurBackground);
        BlurView blurView = (BlurView) findViewById(R.id.blurView);
        if (Utils.isEnabledBlur()) {
            final View decorView = getWindow().getDecorView();
            ViewGroup rootView = (ViewGroup) decorView.findViewById(android.R.id.content);
            final Drawable windowBackGround = decorView.getBackground();
            // semi-transparent white / black overlay
            if (assetUseLightStyle) {
                blurView.setOverlayColor(0x88FFFFFF);
            } else {
                blurView.setOverlayColor(0x88000000);
            }
            if (blurView != null) {
                blurView.setupWith(rootView)
                        .windowBackground(windowBackGround)
                        .blurAlgorithm(new RenderScriptBlur(this, true))
                        .blurRadius(20);
            }
        } else {
            if (assetUseLightStyle) {
                blurView.setOverlayColor(getResources().getColor(R.color.white_non_blur_shadow));
            } else {
                blurView.setOverlayColor(getResources().getColor(R.color.black_non_blur_shadow));
            }
        }
    }

    /**
     * Holds the activity through a WeakReference so that a pending decode does not keep a closed
     * activity in memory.
     */
    private static class ReadImageAsync extends AsyncTask<String, Void, Bitmap> {

        WeakReference<VideoPreviewActivity> ref;

        ReadImageAsync(VideoPreviewActivity context) {
            this.ref = new WeakReference<>(context);
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            Bitmap bitmap = null;
            try {
                // decodeFile yields null when the file cannot be decoded, so a missing thumbnail
                // simply leaves the views untouched.
                bitmap = BitmapFactory.decodeFile(strings[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                // If the activity has been collected meanwhile, the decoded bitmap is discarded.
                if (ref.get() != null) {
                    ref.get().thumbView.setImageBitmap(result);
                    // The decoded thumbnail also becomes the blur background, but only on API 19
                    // (KitKat) and later.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        ref.get().blurBackground.setBackground(new BitmapDrawable(App.getInstance().getResources(), result));
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press while playing only pauses; a second one cancels the screen with
        // RESULT_CANCELED.
        if (isPlaying) {
            stopPreview();
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_play:
                startPreview();
                break;
            case R.id.btn_pause:
                stopPreview();
                break;
            case R.id.btn_rewind:
                // Seeking to 0 keeps the current play or pause state; it does not start playback.
                videoView.seekTo(0);
                break;
            case R.id.btn_save:
                String saveName = etName.getText().toString();
                // The name must pass the character and canonical-name checks before the spinner is
                // shown and the copy starts with arguments (source path, name).
                if (isFilenameValid(saveName)) {
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setTitle(R.string.preview_save_progress_title);
                    progressDialog.setMessage(getString(R.string.preview_save_progress_message));
                    progressDialog.show();

                    SaveVideoAsync saveVideoAsync = new SaveVideoAsync(this);
                    saveVideoAsync.execute(videoPath, saveName);
                } else {
                    Toast.makeText(VideoPreviewActivity.this, "Video name is not valid",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_send:
                // Sending does not upload directly: it asks the server first, and
                // onPermissionCheckResult decides between upload and the email flow.
                checkPermissions();
                break;

            case R.id.btn_home:
                // Home returns RESULT_OK, unlike return and back, which report RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
                break;

            case R.id.btn_return:
                setResult(RESULT_CANCELED);
                finish();
                stopPreview();
                break;

        }
    }

    private void checkPermissions() {
        App.graph().apiClient().checkUploadPermissions(this::onPermissionCheckResult);
    }


    /**
     * The thumbnail is hidden once playback starts so the video surface shows through.
     */
    private void startPreview() {
        btnPlay.setVisibility(View.INVISIBLE);
        thumbView.setVisibility(View.INVISIBLE);
        btnPause.setVisibility(View.VISIBLE);
        videoView.start();
        isPlaying = true;
    }

    private void stopPreview() {
        videoView.pause();
        btnPause.setVisibility(View.INVISIBLE);
        btnPlay.setVisibility(View.VISIBLE);
        isPlaying = false;
    }

    /**
     * After the character scan, the name must equal the last component of its own canonical file.
     * Example: "." passes the scan, but canonicalising resolves it to a directory whose name is
     * not ".", so it returns false. A plain name such as "clip1" comes back unchanged and passes.
     * An IOException from canonicalising also counts as invalid.
     */
    private boolean isFilenameValid(String filename) {
        File f = new File(filename);
        try {
            for (String illegal : ILLEGAL_CHARACTERS) {
                if (filename.contains(illegal)) {
                    return false;
                }
            }
            return f.getCanonicalFile().getName().equals(filename);
        } catch (IOException e) {
            return false;
        }
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void onPermissionCheckResult(ResponseContainer<PermissionCheckContent> responseContainer) {
        // The server reply can arrive after the user has left; building dialogs on a finishing
        // activity would fail.
        if (isFinishing() || isDestroyed()) return;

        try {
            // getData throws DataRequestException for a failed request; that case only shows a
            // toast and logs.
            PermissionCheckContent permissionCheckContent = responseContainer.getData();
            if (permissionCheckContent.isAllowed()) {
                uploadVideo();
            } else {
                confirmEmail(permissionCheckContent.getForm());
            }
        } catch (DataRequestException e) {
            Toast.makeText(this, "check permission error", Toast.LENGTH_SHORT).show();
            Timber.e(e);
        }
    }


    private void onParentEmailSent(ResponseContainer<PermissionCheckContent> responseContainer) {

        if (isFinishing() || isDestroyed()) return;

        try {
            // The data is read only so a failed request throws and skips the confirmation dialog;
            // the payload itself is not used.
            responseContainer.getData();

            new AlertDialog.Builder(this)
                    .setTitle(R.string.hey)
                    .setMessage(R.string.preview_email_sent_message)
                    .setPositiveButton(android.R.string.ok, (dialog, i) -> dialog.dismiss())
                    .show();

        } catch (final DataRequestException e) {
            Timber.e(e);
        }
    }

    /**
     * Keeps the last email-approval dialog so repeated send taps do not stack duplicates while one
     * is showing.
     */
    private AlertDialog requestConfirmEmail = null;

    private void confirmEmail(PermissionCheckContent.Form form) {

        // Returns without building a new dialog while the previous one is still visible.
        if (requestConfirmEmail != null && requestConfirmEmail.isShowing()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.preview_approve_email_title);
        builder.setMessage(R.string.preview_approve_email_message);
        builder.setNegativeButton(android.R.string.cancel,
                (dialog, which) -> dialog.dismiss());
        builder.setNeutralButton(R.string.preview_send_email_continue,
                (dialog, which) -> {
                    dialog.dismiss();
                    requestParentsEmail(form);
                }
        );

        // Not cancelable, so the user must choose cancel or continue; tapping outside does
        // nothing.
        builder.setCancelable(false);

        requestConfirmEmail = builder.create();
        requestConfirmEmail.show();

    }

    /**
     * Collects a parent email in a single-line field that the filter below keeps free of
     * whitespace. The address is sent only when it matches Patterns.EMAIL_ADDRESS and the server
     * supplied a form; the form's name and token go along with the request.
     */
    private void requestParentsEmail(PermissionCheckContent.Form form) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.preview_send_email_title);
        builder.setMessage(R.string.preview_send_email_message);
        final EditText input = new EditText(this);
        input.setImeOptions((EditorInfo.IME_FLAG_NO_EXTRACT_UI));
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        input.setFilters(new InputFilter[]{filter});
        builder.setView(input);
        builder.setPositiveButton(R.string.preview_send_email_continue, (dialog, which) -> {
            String email = input.getText().toString();
            if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                // A valid address is also stored in shared preferences before the request, even if
                // the request later fails.
                dialog.dismiss();
                SharedPreffUtils.setParentEmailAddress(email);
                if (form != null) {
                    App.graph().apiClient().sendParentEmail(email, form.getName(), form.getToken(), this::onParentEmailSent);
                } else {
                    Toast.makeText(VideoPreviewActivity.this, "This feature is not available at this time", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(VideoPreviewActivity.this, R.string.txt_email_error, Toast.LENGTH_SHORT).show();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    // Rejects any input containing whitespace
    InputFilter filter = (source, start, end, dest, dstart, dend) -> {
        for (int i = start; i < end; i++) {
            if (Character.isWhitespace(source.charAt(i))) {
                return "";
            }
        }
        return null;
    };

    /**
     * Kept in a field so onVideoUploaded can dismiss it from the network callback.
     */
    private ProgressDialog uploadDialog;

    /**
     * Shows a non-cancelable horizontal progress dialog, then uploads the file at videoPath with
     * the current name and description text. The name is not validated here as it is for saving.
     */
    private void uploadVideo() {
        uploadDialog = new ProgressDialog(this);
        uploadDialog.setTitle(R.string.preview_upload_title);
        uploadDialog.setMessage(getString(R.string.preview_upload_message));
        uploadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        uploadDialog.setCancelable(false);
        uploadDialog.show();
        String videoName = etName.getText().toString();
        String description = etDescription.getText().toString();
        // Progress values are posted to the UI thread, so the dialog is updated there whichever
        // thread reports progress.
        FileUploadProgressListener progressListener = progress ->
                runOnUiThread(() -> uploadDialog.setProgress(progress));
        App.graph().apiClient().uploadVideo(new File(videoPath), videoName,
                description, progressListener, this::onVideoUploaded);
    }

    /**
     * The progress dialog is dismissed on both outcomes. Only a successful upload's OK button
     * finishes the screen with RESULT_OK; a failure leaves the user on the preview to retry.
     */
    private void onVideoUploaded(ResponseContainer<BooleanContent> responseContainer) {
        if (isFinishing() || isDestroyed()) return;
        try {
            responseContainer.getData();
            uploadDialog.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.preview_upload_success_title)
                    .setMessage(R.string.preview_upload_success_message)
                    .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        setResult(RESULT_OK);
                        finish();
                    })
                    .show();
        } catch (DataRequestException e) {
            Timber.e(e);
            uploadDialog.dismiss();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.preview_upload_fail_title)
                    .setMessage(R.string.preview_upload_fail_message)
                    .setPositiveButton(android.R.string.ok, (dialog, i) -> dialog.dismiss())
                    .show();
        }
    }

    /**
     * Copies the recorded video to a save location on a background thread and reports the result
     * back to the activity held weakly.
     */
    private static class SaveVideoAsync extends AsyncTask<String, Void, String> {
        WeakReference<VideoPreviewActivity> ref;

        public SaveVideoAsync(VideoPreviewActivity context) {
            this.ref = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(String... strings) {
            String oldPath = null;
            String newPath = null;

            File sourcefile = null;
            if (strings.length > 0) {
                oldPath = strings[0];
                sourcefile = new File(oldPath);
            }
            // A missing name argument is passed on as null to createSaveVideoPath.
            String saveName = strings.length > 1 ? strings[1] : null;
            newPath = VideoFileUtils.createSaveVideoPath(saveName);
            File destfile = new File(newPath);

            // Yields the absolute destination path only when a source was given and the copy
            // succeeded; otherwise null, which onPostExecute shows as an error dialog.
            return ((sourcefile != null
                    && copyFile(sourcefile, destfile))) ? destfile.getAbsolutePath() : null;
        }

        /**
         * Copies the source file over the destination; false when either cannot be read or written.
         */
        private static boolean copyFile(File sourcefile, File destfile) {
            // try-with-resources closes both the source and the buffered sink, which also flushes
            // buffered bytes before the file is closed.
            try (Source source = Okio.source(sourcefile); BufferedSink sink = Okio.buffer(Okio.sink(destfile))) {
                sink.writeAll(source);
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // If the activity is gone, the result is dropped without showing any toast or dialog.
            VideoPreviewActivity activity = ref.get();
            if (activity == null) {
                return;
            }
            // progressDialog is set before this task starts, but the check also covers an activity
            // whose dialog field was never assigned.
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            if (result != null) {
                Toast.makeText(activity, activity.getString(R.string.video_saved),
                        Toast.LENGTH_SHORT).show();
            } else {
                // The error dialog cannot be dismissed by tapping outside; only its OK button
                // closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.preview_save_error_text)
                        .setMessage(R.string.preview_save_error_message)
                        .setCancelable(false)
                        .setNegativeButton(R.string.ok,
                                (dialog, id) -> dialog.cancel());

                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }
}
