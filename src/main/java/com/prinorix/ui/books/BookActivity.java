/*
 * Opens the book engine for a Book, packing the book data and the user's audio settings into the
 * launch intent, and holds loading back behind ads when the book has cues. onCreate publishes the
 * book as the current playback item, then either asks ContentManager to load cues or loads the
 * book at once. Cue callbacks start the ad screen for a pre-roll and call loadBook once all cues
 * are done. loadBook records a start time that closeBook uses to report the time spent viewing.
 */
package com.prinorix.ui.books;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.bookengine.BookEngineActivity;
import com.prinorix.entity.Book;
import com.prinorix.entity.cues.Cue;
import com.prinorix.livedata.PlaybackItemLiveData;
import com.prinorix.manager.ContentManager;
import com.prinorix.ui.video.AdsActivity;
import com.prinorix.utils.SharedPreffUtils;
import com.prinorix.utils.Utils;

import java.util.List;

public class BookActivity extends BookEngineActivity implements ContentManager.OnCuesListener {
    public static final String PARAM_HAS_CUES = "param_has_cues";
    public static final String PARAM_ADS_URL = "param_ads_url";
    public static final String PARAM_BOOK = "param_book";

    private boolean hasCues;
    private long startGameTime;
    private Book book;

    /**
     * Adds the book to recently watched before launching. Stored volumes on a 0–100 scale are sent
     * as 0.0–1.0 (80 becomes 0.8), and the narration flag is the inverse of the disabled setting.
     */
    public static void startActivity(Context context, Book book, String adUrl) {
        App.graph().localContentManager().addToRecentlyWatched(book);

        Intent intent = new Intent(context, BookActivity.class)
                .putExtra(PARAM_BOOK, book)
                .putExtra(PARAM_HAS_CUES, book.hasCues())
                .putExtra(PARAM_ADS_URL, adUrl)
                .putExtra("param_id", book.getId())
                .putExtra("param_assets_path", book.url)
                .putExtra("param_assets_version", book.version)
                .putExtra("param_book_name", book.getName())
                .putExtra("param_splash_path", book.splashURL)
                .putExtra("param_narration_enabled", !SharedPreffUtils.isDisabledNarration())
                .putExtra("param_global_effects_volume", SharedPreffUtils.getEffectVolume() / 100f)
                .putExtra("param_background_music_volume", SharedPreffUtils.getMusicVolume() / 100f);

        Utils.startActivity(context, intent);
    }

    @Override
    public void loadBook() {
        super.loadBook();

        // Viewing time is counted from the moment the engine has been asked to load the book.
        startGameTime = System.currentTimeMillis();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        hasCues = intent.getBooleanExtra(PARAM_HAS_CUES, false);
        book = (Book) intent.getSerializableExtra(PARAM_BOOK);

        PlaybackItemLiveData.instance().setCurrentItem(book);

        // The cue path is skipped entirely when ads are disabled globally.
        if (hasCues && !Common.DISABLE_ADS) {
            ContentManager.getInstance().loadCues(this, false);
        } else {
            loadBook();
        }
    }

    private void sentIncrementGame() {
        int secSpent = 0;
        long gameFinishTime = System.currentTimeMillis();
        if (startGameTime > 0) {
            // Elapsed milliseconds become whole seconds, e.g. 20500 ms gives 20.
            secSpent = (int) (gameFinishTime - startGameTime) / 1000;
        }
        // Only sessions longer than 15 seconds are reported; exactly 15 is not.
        if (secSpent > 15) {
            App.graph().apiClient().incrementBookViews(book, secSpent);
        }
        // Reset so that a second close without a new loadBook computes 0 seconds and reports
        // nothing.
        startGameTime = 0;
    }

    @Override
    public void closeBook() {
        super.closeBook();

        sentIncrementGame();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ContentManager.getInstance().setOnCuesListener(null);
        PlaybackItemLiveData.instance().setCurrentItem(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded to ContentManager, including results from the ad
        // screen started with REQUEST_CODE_ADS.
        ContentManager.getInstance().onCuesResult(requestCode, resultCode, data);
    }

    @Override
    public void onShowPreRoll(boolean isAuto, List<Cue> cues) {
        // The ad screen is launched for a result under REQUEST_CODE_ADS, so its outcome returns
        // through onActivityResult.
        AdsActivity.startWith(this, ContentManager.REQUEST_CODE_ADS, book, cues);
    }

    @Override
    public void onShowMidRoll(List<Cue> cues) {

    }

    @Override
    public void onShowPostRoll(List<Cue> cues) {

    }

    @Override
    public void onPreRollCompleted() { }

    @Override
    public void onAdClicked(Intent data) {
        // An ad click ends the book and returns result code 1 with the click URL to the caller.
        String clickUrl = data.getStringExtra("click_url");
        Intent intent = new Intent();
        intent.putExtra("click_url", clickUrl);
        setResult(1, intent);
        finish();
    }

    @Override
    public void onAdShowingCompleted() {
        // After an ad finishes, ContentManager is asked to check the remaining cues.
        ContentManager.getInstance().checkCues(-1L);
    }

    @Override
    public void onAdShowingCanceled() {
        // Cancelling the ad behaves like pressing back.
        onBackPressed();
    }

    @Override
    public void onAllCuesCompleted() {
        // The book only loads once ContentManager reports that every cue has completed.
        loadBook();
    }
}
