/*
 * Hosts a Cocos2d-x book player: onCreate reads the book parameters from the launch intent, and
 * loadBook starts the book once on the GL thread after the window gains focus and a free-space
 * check passes. The isBookLoaded and hasFocus fields gate that launch, and both onResume and
 * onWindowFocusChanged retry it. init lays a translucent title bar over the inherited frame
 * layout. Static methods find the running instance through getContext() and switch to the UI
 * thread to change the bar, save an image to the public Pictures folder, or close the book.
 * Closing runs closeBook on the GL thread before the activity finishes on the UI thread.
 */
package com.prinorix.bookengine;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.cocos2dx.lib.Cocos2dxActivity;

public class BookEngineActivity extends Cocos2dxActivity implements android.view.View.OnClickListener {
    public static final String PARAM_ID = "param_id";
    public static final String PARAM_BOOK_NAME = "param_book_name";
    public static final String PARAM_ASSETS_PATH = "param_assets_path";
    public static final String PARAM_ASSETS_VERSION = "param_assets_version";
    public static final String PARAM_SPLASH_PATH = "param_splash_path";
    public static final String PARAM_GLOBAL_EFFECTS_VOLUME = "param_global_effects_volume";
    public static final String PARAM_BACKGROUND_MUSIC_VOLUME = "param_background_music_volume";
    public static final String PARAM_NARRATION_ENABLED = "param_narration_enabled";
    /**
     * 20 MiB (20,971,520 bytes): if free internal storage is below this, loadBook deletes books
     * before launching one that is not yet downloaded.
     */
    public static final long MIN_MEMORY_SIZE = 20 * 1024 * 1024;

    protected String bookId;
    protected String bookName;
    protected String bookAssetsPath;
    protected String bookAssetsVersion;
    protected String splashPath;
    protected float globalEffectsVolume;
    protected float backgroundMusicVolume;
    protected boolean narrationEnabled;

    private TextView mMiddleText;
    private TextView mRightText;
    private FrameLayout navBar;
    /**
     * Set once a launch has been queued, so later resumes or focus changes do not queue a second
     * one. It also lets the back key close the book. This class never resets it to false.
     */
    private boolean isBookLoaded = false;

    /**
     * The last window-focus state seen by onWindowFocusChanged; loadBook does nothing while it is
     * false.
     */
    boolean hasFocus = false;

    /**
     * Passes only the id, assets path and version, so onCreate reads null for the name and splash
     * path. The volumes and narration flag fall back to their defaults.
     */
    public static void startActivity(Context context, String bookId, String assetsPath, String assetsVersion) {
        Intent intent = new Intent(context, BookEngineActivity.class)
                .putExtra(PARAM_ID, bookId)
                .putExtra(PARAM_ASSETS_PATH, assetsPath)
                .putExtra(PARAM_ASSETS_VERSION, assetsVersion);
        context.startActivity(intent);
    }

    /**
     * Neither overload sets the volume or narration extras, so a launch through either one gets
     * volumes of 1.0f and narration turned on.
     */
    public static void startActivity(Context context, String bookId, String assetsPath, String assetsVersion, String bookName, String splashPath) {
        Intent intent = new Intent(context, BookEngineActivity.class)
                .putExtra(PARAM_ID, bookId)
                .putExtra(PARAM_ASSETS_PATH, assetsPath)
                .putExtra(PARAM_ASSETS_VERSION, assetsVersion)
                .putExtra(PARAM_BOOK_NAME, bookName)
                .putExtra(PARAM_SPLASH_PATH, splashPath);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while the book is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        bookId = getIntent().getStringExtra(PARAM_ID);
        bookName = getIntent().getStringExtra(PARAM_BOOK_NAME);
        bookAssetsPath = getIntent().getStringExtra(PARAM_ASSETS_PATH);
        bookAssetsVersion = getIntent().getStringExtra(PARAM_ASSETS_VERSION);
        splashPath = getIntent().getStringExtra(PARAM_SPLASH_PATH);

        globalEffectsVolume = getIntent().getFloatExtra(PARAM_GLOBAL_EFFECTS_VOLUME ,1.0f);
        backgroundMusicVolume = getIntent().getFloatExtra(PARAM_BACKGROUND_MUSIC_VOLUME ,1.0f);
        narrationEnabled = getIntent().getBooleanExtra(PARAM_NARRATION_ENABLED, true);

        // The folder is created only when it is missing. A failure is only logged, and onCreate
        // goes on either way.
        File booksDir = new File(getFilesDir(), "books");
        boolean success = true;
        if (!booksDir.exists()) {
            success = booksDir.mkdir();
        }

        if (success) {
            Log.d("TAG", "Folder exists: " + booksDir.getAbsolutePath());
        } else {
            Log.e("TAG", "Can't create folder");
        }

    }

    @Override protected void onResume() {
        super.onResume();
        // This call has no effect until hasFocus is true, so a launch after a resume usually comes
        // from onWindowFocusChanged.
        loadBook();
    }

    /**
     * super.init() runs first, and the bar is then added last to the inherited mFrameLayout, so it
     * draws above the views already there.
     */
    @Override public void init() {
        super.init();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        navBar = new FrameLayout(this);
        // ARGB value: black at alpha 0x7F (127 of 255), about half transparent.
        navBar.setBackgroundColor(Color.parseColor("#7F000000"));
        TextView closeText = new TextView(BookEngineActivity.this);
        closeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        closeText.setTextColor(Color.WHITE);
        closeText.setText("X");
        closeText.setOnClickListener(this);
        FrameLayout.LayoutParams leftParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Converts 18 dp to pixels for the current density; on a screen with a density factor of
        // 2.0 this gives 36 px.
        leftParams.leftMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, dm);
        leftParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        navBar.addView(closeText, leftParams);
        mMiddleText = new TextView(BookEngineActivity.this);
        mMiddleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mMiddleText.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams middleParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        middleParams.gravity = Gravity.CENTER;
        navBar.addView(mMiddleText, middleParams);
        mRightText = new TextView(BookEngineActivity.this);
        mRightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mRightText.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams rightParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightParams.rightMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, dm);
        rightParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        navBar.addView(mRightText, rightParams);
        // The bar spans the full width, is 44 dp tall and is pinned to the top.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, dm));
        params.gravity = Gravity.TOP;
        // The bar starts hidden until setTitleBarHidden(false) shows it. INVISIBLE keeps its
        // layout space, unlike GONE.
        navBar.setVisibility(View.INVISIBLE);
        mFrameLayout.addView(navBar,params);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent e) {
        // Back closes the book only after a launch has been queued. The event is still passed to
        // super in every case.
        if (e.getKeyCode() == KeyEvent.KEYCODE_BACK && isBookLoaded) {
            close();
        }
        return super.dispatchKeyEvent(e);
    }

    /**
     * The close "X" is the only view that registers this listener, so every click here means
     * close.
     */
    @Override public void onClick(View v) {
        close();
    }

    public static void updateHeader(String middle, String right) {
        // copy the passed-in strings before handing them to the UI thread
        final String finalMiddle = new String(middle);
        final String finalRight = new String(right);
        // getContext() must return this activity; any other context makes the cast throw
        // ClassCastException. The views are changed only inside runOnUiThread.
        final BookEngineActivity activity = (BookEngineActivity) getContext();
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                activity.mMiddleText.setText(finalMiddle);
                activity.mRightText.setText(finalRight);
            }
        });
    }

    public static void setTitleBarHidden(final boolean hidden) {
        final BookEngineActivity activity = (BookEngineActivity) getContext();
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                // hidden maps to INVISIBLE rather than GONE, so showing and hiding never changes
                // the layout.
                activity.navBar.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    /**
     * Copies the file at path into a new PNG in the public Pictures directory. It then broadcasts
     * a media-scan request for the copy on the UI thread. An IOException from creating or copying
     * is logged, and no broadcast is sent.
     */
    public static void saveImage(String path) {
        final BookEngineActivity activity = (BookEngineActivity) getContext();
        final File newFile;
        try {
            newFile = createImageFile();
            copy(new File(path), newFile);
            activity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(newFile);
                    mediaScanIntent.setData(contentUri);
                    activity.sendBroadcast(mediaScanIntent);
                }
            });
        } catch (IOException e) {
            Log.e("TAG", "Error saving screenshot", e);
        }
    }

    private static File createImageFile() throws IOException {
        // The pattern yields eight date digits, an underscore and six time digits, in the default
        // locale.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // createTempFile puts random characters between prefix and suffix, so two saves in the
        // same second still get distinct names.
        File image = File.createTempFile(imageFileName,  /* prefix */
                ".png",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }

    /**
     * Copies in 1 KB chunks until read returns -1. If dst already exists, FileOutputStream
     * truncates it first.
     */
    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    public static void close() {
        final BookEngineActivity activity = (BookEngineActivity) getContext();
        // closeBook runs on the GL thread first. The header is cleared and the activity finished
        // only from a runnable it queues afterwards, so native teardown ends before finish().
        activity.runOnGLThread(new Runnable() {
            @Override public void run() {
                activity.closeBook();
                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        activity.mMiddleText.setText(null);
                        activity.mRightText.setText(null);
                        activity.finish();
                    }
                });
            }
        });
    }

    /**
     * Launches the book with given id
     */
    public native void launchBookWithID(String id, String bookName, String bookAssetsPath, String bookAssetsVersion, String splashPath, float globalEffectsVolume, float backgroundMusicVolume, boolean narrationEnabled, boolean hasAccelerometer);

    /**
     * Closes the book.
     */
    public native void closeBook();

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Records the focus state and retries loadBook, so the book launches on the first focus
        // gain after it is allowed.
        this.hasFocus = hasFocus;
        loadBook();
    }

    /**
     * An empty hook that subclasses can override. loadBook calls it when free space stays below
     * MIN_MEMORY_SIZE even after deleting every book. isBookLoaded then stays false, so the next
     * resume or focus change tries again.
     */
    protected void showNotEnoughMemoryMessage() {
    }

    public void loadBook() {
        if (hasFocus && !isBookLoaded) {
            // Books already downloaded skip the space check entirely. For others, space under 20
            // MiB triggers deleteAllBooks and a second measurement.
            if (!BookManager.getInstance().isBookDownloaded(bookId)) {
                if (getAvailableInternalMemorySize() < MIN_MEMORY_SIZE) {
                    BookManager.getInstance().deleteAllBooks();
                    if (getAvailableInternalMemorySize() < MIN_MEMORY_SIZE) {
                        showNotEnoughMemoryMessage();
                        return;
                    }
                }
            }

            // The launch runs on the GL thread. The accelerometer feature is checked when the
            // runnable executes.
            runOnGLThread(new Runnable() {
                @Override public void run() {
                    FlurryAgent.logEvent("Launch Book");
                    launchBookWithID(bookId, bookName, bookAssetsPath, bookAssetsVersion, splashPath, globalEffectsVolume, backgroundMusicVolume, narrationEnabled,
                            getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER));
                }
            });

            // Set right after queuing, before the GL runnable runs, so a focus change in between
            // cannot queue a second launch.
            isBookLoaded = true;
        }
    }

    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Both factors are assigned to longs first, so the product is computed in 64 bits. For
        // example, 5,000 blocks of 4,096 bytes gives 20,480,000, just under MIN_MEMORY_SIZE.
        long freeSpace = availableBlocks * blockSize;
        Log.d("MMR", "Free space: " + freeSpace);
        return freeSpace;
    }
}
