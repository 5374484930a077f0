/*
 * Hosts an HTML game in a full-screen WebView and optionally runs a pre-roll ad first. onCreate
 * reads the Game from the intent, sizes and pads the WebView so the game's design size fits the
 * screen, and then either asks ContentManager for cues or sets the orientation straight away.
 * ContentManager listener callbacks launch AdsActivity and later mark the pre-roll done, which
 * lets startGame and onResume load the game URL. Play time runs from startGame to back press, and
 * a session longer than 15 seconds is reported to the API client.
 */
package com.prinorix.ui.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.Game;
import com.prinorix.entity.cues.Cue;
import com.prinorix.livedata.PlaybackItemLiveData;
import com.prinorix.manager.ContentManager;
import com.prinorix.ui.utils.PressedEffectStateListDrawable;
import com.prinorix.ui.video.AdsActivity;
import com.prinorix.ui.view.custom.GameWebView;
import com.prinorix.utils.Utils;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.List;

import timber.log.Timber;

public class GameActivity extends Activity implements ContentManager.OnCuesListener {

  private static final String PARAM_GAME = "param_game";

  private GameWebView webView;
  /**
   * True when the game has ad cues; together with Common.DISABLE_ADS it picks the ad path or the
   * direct path in onCreate, onResume and onPreRollCompleted.
   */
  private boolean hasCues;
  /**
   * Set only in onPreRollCompleted; until then onResume will not load the game on the ad path.
   */
  private boolean preRollDone;
  /**
   * Millisecond time of the last startGame; 0 means no timed session, so sentIncrementGame reports
   * nothing.
   */
  private long startGameTime;
  private Game game;
  private Uri uri;

  public static void startActivity(@NonNull Context context, @NonNull Game game) {
    // Records the game as recently watched before launching, so the list updates even if the
    // activity later bails out.
    App.graph().localContentManager().addToRecentlyWatched(game);
    Utils.startActivity(context,
        new Intent(context, GameActivity.class)
            .putExtra(PARAM_GAME, game));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    game = (Game) getIntent().getSerializableExtra(PARAM_GAME);

    // With no game extra there is nothing to show; leaving through onBackPressed is harmless
    // because sentIncrementGame returns early on a null game.
    if (game == null) {
      onBackPressed();
      return;
    }
    PlaybackItemLiveData.instance().setCurrentItem(game);

    // A null game URL falls back to a bundled asset path, so uri is never null after this point.
    uri = Uri.parse(game.url == null ? "file:///android_asset/html/nonexistent.html" : game.url);
    hasCues = game.hasCues();

    // A missing orientation defaults to "1", which setOrientation maps to sensor landscape.
    if (game.orientation == null) {
      game.orientation = "1";
    }

    setContentView(R.layout.activity_game);

    final ImageView btnDone = (ImageView) findViewById(R.id.btnDone);
    btnDone.setOnClickListener(v -> onBackPressed());
    btnDone.setImageDrawable(new PressedEffectStateListDrawable(
        getResources().getDrawable(R.drawable.exit_button_left)));
    webView = (GameWebView) findViewById(R.id.game_view);
    setUpWebView(webView);

    //Define width and height
    String carouselW;
    String carouselH;
    // Fallback design size is 320x480 for orientation "0" and 480x320 otherwise; width and height
    // must be numeric strings, since parseFloat below throws on anything else.
    if (game.width != null) {
      carouselW = game.width;
    } else {
      carouselW = "0".equals(game.orientation) ? "320" : "480";
    }
    if (game.height != null) {
      carouselH = game.height;
    } else {
      carouselH = "0".equals(game.orientation) ? "480" : "320";
    }
    Timber.d("Width: %s", carouselW);
    Timber.d("Height: %s", carouselH);

    //Get screen width, height
    Display display = getWindowManager().getDefaultDisplay();
    // Reads the display's x size once under a portrait request and once under a landscape request;
    // if both reads agree, the y size is used as the second dimension.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    Point size = new Point();
    display.getSize(size);
    int fullW = size.x;
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    size = new Point();
    display.getSize(size);
    int fullH = size.x;
    if (fullW == fullH) {
      size = new Point();
      display.getSize(size);
      fullH = size.y;
    }
    Timber.d("Original Full W: " + fullW + " H: " + fullH);
    // A width of "0" skips all scaling and margins. A height of "0" with a non-zero width gives a
    // heightScale of 0 and therefore a scale of 0.
    if (!carouselW.equals("0")) {
      // Converts 50 dp to pixels, rounding to nearest; at density 3.0 this is (int)(150.5) = 150.
      int offsetH = (int) (50 * Resources.getSystem().getDisplayMetrics().density + 0.5);
      float figureW;
      float figureH;
      // Landscape ("1") puts the long screen side across; any other orientation puts the short
      // side across. The close button strip is then taken from the vertical extent.
      if (!"1".equals(game.orientation)) {
        figureW = Math.min(fullW, fullH);
        // Subtract the height of our close button.
        figureH = Math.max(fullW, fullH) - offsetH;
      } else {
        figureW = Math.max(fullW, fullH);
        // Subtract the height of our close button.
        figureH = Math.min(fullW, fullH) - offsetH;
      }
      int statusHeight = 0;
      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
      if (resourceId > 0) {
        statusHeight = getResources().getDimensionPixelSize(resourceId);
      }
      Timber.d("Status H: %s", statusHeight);
      figureH -= statusHeight;
      Timber.d("Usable Width: " + figureW + " Height: " + figureH);
      float widthScale = 0;
      float heightScale = 0;
      if (Float.parseFloat(carouselW) > 0) {
        widthScale = figureW / Float.parseFloat(carouselW);
      }
      if (Float.parseFloat(carouselH) > 0) {
        heightScale = figureH / Float.parseFloat(carouselH);
      }
      //Define new scale
      float scale = Math.min(widthScale, heightScale);
      float newW = Float.parseFloat(carouselW) * scale;
      float newH = Float.parseFloat(carouselH) * scale;
      Timber.d("Final W: " + newW + " H: " + newH);
      Timber.d("True W: " + figureW + " H: " + figureH);
      int hPad = (int) ((figureW - newW) * 0.5); //left right
      int vPad = (int) ((figureH - newH) * 0.5); //top bottom
      Timber.d("Scale: %s", scale);
      Timber.d("Padding W: " + hPad + " H: " + vPad);
      webView.setInitialScale((int) (scale * 100));
      FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView.getLayoutParams();
      params.setMargins(hPad, vPad, hPad, vPad); // substitute parameters for left, top, right, bottom
      webView.setLayoutParams(params);
    }
    // On the ad path orientation is set later, in onPreRollCompleted.
    if (hasCues && !Common.DISABLE_ADS) {
      ContentManager.getInstance().loadCues(this, false);
    } else {
      setOrientation(uri, game.orientation);
    }
  }

  @SuppressLint("SetJavaScriptEnabled")
  private void setUpWebView(WebView webView) {
    Timber.d("setUpWebView");
    if (webView != null) {
      webView.setBackgroundColor(0);
      webView.setFocusable(false);
      webView.setHorizontalScrollBarEnabled(false);
      webView.setHorizontalScrollbarOverlay(false);
      webView.setVerticalScrollBarEnabled(false);
      webView.setVerticalScrollbarOverlay(false);
      webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
      WebSettings webSettings = webView.getSettings();
      webSettings.setJavaScriptEnabled(true);
      webSettings.setAllowFileAccess(true);
      webSettings.setSupportZoom(true);
      webSettings.setBuiltInZoomControls(false);
      webSettings.setLoadWithOverviewMode(true);
      webSettings.setUseWideViewPort(true);
      webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

      webSettings.setDomStorageEnabled(true);
      webSettings.setDatabaseEnabled(true);
      webSettings.setAppCacheEnabled(true);
      // Web storage is cached in the app's own "gameWebView/cache" directory under the application
      // context.
      File cacheDir = StorageUtils.getOwnCacheDirectory(webView.getContext()
          .getApplicationContext(), "gameWebView/cache");
      webSettings.setAppCachePath(cacheDir.getAbsolutePath());
    }
  }

  private void setOrientation(Uri uri, String orientation) {
    Timber.d("setOrientation: " + orientation + " " + uri);
    // A purely numeric last path segment in the game URL wins over the orientation field. For
    // example, a URL ending in "/0" forces portrait even when orientation is "1".
    String lastPath = uri.getLastPathSegment();
    int requestedOrientation;
    if (lastPath != null && TextUtils.isDigitsOnly(lastPath)) {
      requestedOrientation = Integer.parseInt(lastPath);
    } else if (!TextUtils.isEmpty(orientation) && TextUtils.isDigitsOnly(orientation)) {
      requestedOrientation = Integer.parseInt(orientation);
    } else {
      //Unknown value, keep the current orientation
      Timber.w("Wrong requested orientation %s", orientation);
      requestedOrientation = -1;
    }
    // Only 0 (sensor portrait) and 1 (sensor landscape) change the orientation; -1 and any other
    // number leave the current one.
    switch (requestedOrientation) {
      case 0:
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        break;
      case 1:
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        break;
    }
  }

  private void startGame() {
    Timber.d("startGame");
    if (webView != null) {
      // Reloads from the start each time, so every resume restarts the game page.
      webView.loadUrl(uri.toString());
      startGameTime = System.currentTimeMillis();
      sendBroadcast(new Intent("com.prinorix.radio.RadioSettings.INTERRUPTED"));
    }
  }

  /**
   * Reports whole seconds played, counting a session only when it lasted more than 15 seconds. For
   * example, 20,000 ms gives a score of 20, which is sent. The start time is reset afterwards, so
   * a second call without a new startGame reports nothing.
   */
  private void sentIncrementGame() {
    if (game == null) {
      return;
    }
    long stopGameTime = System.currentTimeMillis();
    int score = 0;
    if (startGameTime > 0) {
      score = (int) (stopGameTime - startGameTime) / 1000;
    }
    if (score > 15) {
      if (App.graph() != null && App.graph().apiClient() != null) {
        App.graph().apiClient().incrementGameViews(game, score);
      }
    }
    startGameTime = 0;
  }

  @Override
  public void onBackPressed() {
    // Back press, the close button and a cancelled ad all end here, so every exit through them
    // counts the session.
    super.onBackPressed();
    sentIncrementGame();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Mirrors the onCreate branch. In the ad path, onPreRollCompleted starts the game first, and
    // later resumes reload it.
    if (!hasCues || Common.DISABLE_ADS || preRollDone) {
      startGame();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Swaps the game page out so it stops running in the background; onResume loads uri again.
    webView.loadUrl("file:///android_asset/html/nonexistent.html");
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (webView != null) {
      webView.loadUrl("about:blank");
    }
    webView = null;
    // Detaches from the shared ContentManager and clears the current item so neither keeps
    // pointing at this destroyed activity.
    ContentManager.getInstance().setOnCuesListener(null);
    PlaybackItemLiveData.instance().setCurrentItem(null);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results from AdsActivity, launched with REQUEST_CODE_ADS, are passed to ContentManager,
    // which drives the remaining listener callbacks.
    ContentManager.getInstance().onCuesResult(requestCode, resultCode, data);
  }

  @Override
  public void onPreRollCompleted() {
    // Starts the game here rather than waiting for onResume, but only on the ad path; the direct
    // path already starts it from onResume.
    if (uri != null && game != null) {
      preRollDone = true;
      setOrientation(uri, game.orientation);
      if (hasCues && !Common.DISABLE_ADS) {
        startGame();
      }
    }
  }

  @Override
  public void onShowPreRoll(boolean isPreRollEnabled, final List<Cue> cues) {
    AdsActivity.startWith(this, ContentManager.REQUEST_CODE_ADS, game, cues, getIntent().getStringExtra("category"));
  }

  @Override
  public void onShowMidRoll(List<Cue> cues) {
    //do nothing
  }

  @Override
  public void onShowPostRoll(List<Cue> cues) {
    //do nothing
  }

  @Override
  public void onAdClicked(Intent data) {
    final String clickUrl = data.getStringExtra("click_url");
    final Intent intent = new Intent();
    intent.putExtra("click_url", clickUrl);
    setResult(Activity.RESULT_FIRST_USER, intent);
    finish();
  }

  @Override
  public void onAdShowingCompleted() {
    ContentManager.getInstance().checkCues(-1L);
  }

  @Override
  public void onAdShowingCanceled() {
    onBackPressed();
  }

  @Override
  public void onAllCuesCompleted() {
    //do nothing
  }

}
