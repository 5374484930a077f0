package com.prinorix.ui.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.prinorix.R;
import com.prinorix.entity.Book;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.Game;
import com.prinorix.entity.Video;
import com.prinorix.entity.cues.Cue;
import com.prinorix.manager.ContentManager;
import com.prinorix.playback.FullScreenLandscapeActivity;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Special {@link Activity} that is designed to run a series of {@link Cue}s. This Activity is launched via
 * the {@code startWith} methods.
 * The Result of this Activity indicates the result of the Action
 * <ul>
 *     <li>{@link #RESULT_CANCEL} when the action was cancelled</li>
 *     <li>{@link #RESULT_CLICK} when the ad was clicked</li>
 *     <li>{@link #RESULT_COMPLETE} when the actions were completed</li>
 * </ul>
 *
 * An AdsActivity will run through a list of {@link Cue}s and play them one by one until no
 * {@link Cue}s remain.
 */
public class AdsActivity extends FullScreenLandscapeActivity implements AdFragment.AdFragmentListener {

	/**
	 * Result code when the ads were cancelled
	 */
	public static final int RESULT_CANCEL = 0;
	/**
	 * Result code when an ad was clicked
	 */
	public static final int RESULT_CLICK = 1;
	/**
	 * Result code when all ads were completed
	 */
	public static final int RESULT_COMPLETE = 2;

	/**
	 * String param used to send the click url when {@link #RESULT_CLICK}
	 */
	public static final String CLICK_URL = "click_url";

	/**
	 * The {@link CODESContentObject} object associated with the ads
	 */
	public static final String PARAM_CONTENT = "content";
	/**
	 * Intent key; the value selects the isFromGame flag passed to each AdFragment.
	 */
	private static final String PARAM_IS_FROM_GAME = "isFromGame";
	private static final String PARAM_LIST_ADS = "param_list_ads";

	private AdFragment adFragment;
	private CODESContentObject content;
	private String videoId;
	private boolean isFromGame = false;
	/**
	 * Replaced in onCreate by the list from the intent. tryPlayNextAds consumes it from the front.
	 */
	private List<Cue> listCues = new ArrayList<>();
	/**
	 * Captured before any cue is removed, so the position numbering stays stable.
	 */
	private Integer totalAdZones = 0;
	private boolean adCancelled = false;

	/**
	 * Launches the {@link AdsActivity} with the provided parameters. This is meant to be used with {@link Game}s.
	 * The Result is {@link #RESULT_CANCEL} when the cancelled or {@link #RESULT_COMPLETE} when finished successfully.
	 *
	 * @param activity the activity to launch this Ads Activity from.
	 * @param requestCode the request code for the intent.
	 * @param game the game.
	 * @param cueList a {@link List<Cue>} of {@link Cue}s that should be associated with this {@link Game}.
	 * @param category the category of the ads
	 */
	public static void startWith(Activity activity, int requestCode,Game game, List<Cue> cueList, String category) {
		// Game launches set isFromGame to true. The cast requires an ArrayList (or null); any
		// other List type throws ClassCastException.
		Intent intent = new Intent(activity, AdsActivity.class);

		intent.putExtra(PARAM_IS_FROM_GAME, true);
		intent.putExtra(PARAM_LIST_ADS, (ArrayList<Cue>)cueList);

		if(game != null){
			intent.putExtra(PARAM_CONTENT, game);

			intent.putExtra("id", game.getId());
			intent.putExtra("category", category);
		}

		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Launches the {@link AdsActivity} with the provided parameters. This is meant to be used with {@link Book}s.
	 * The Result is {@link #RESULT_CANCEL} when the cancelled or {@link #RESULT_COMPLETE} when finished successfully.
	 *
	 * @param activity the activity to launch this Ads Activity from.
	 * @param requestCode the request code for the intent.
	 * @param book the book.
	 * @param cueList a {@link List<Cue>} of {@link Cue}s that should be associated with this {@link Book}.
	 */
	public static void startWith(Activity activity, int requestCode,Book book, List<Cue> cueList) {
		Intent intent = new Intent(activity, AdsActivity.class);

		// Book launches also set isFromGame to true. No category is sent, so the background fade
		// in setBackground is skipped.
		intent.putExtra(PARAM_IS_FROM_GAME, true);
		intent.putExtra(PARAM_LIST_ADS, (ArrayList<Cue>)cueList);

		if(book != null){
			intent.putExtra(PARAM_CONTENT, book);
			intent.putExtra("id", book.getId());
		}

		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Launches the {@link AdsActivity} with the provided parameters. The Result is {@link #RESULT_CANCEL}
	 * when the cancelled or {@link #RESULT_COMPLETE} when finished successfully.
	 *
	 * @param activity the activity to launch this Ads Activity from.
	 * @param requestCode the request code for the intent.
	 * @param video the video.
	 * @param cueList a {@link List<Cue>} of {@link Cue}s that should be associated with this {@link Video}.
	 */
	public static void startWith(Activity activity, int requestCode, Video video, List<Cue> cueList){
		if(activity == null) return;

		Intent intent = createIntent(activity, video, cueList);

		if (intent == null) return;

		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Launches the {@link AdsActivity} with the provided parameters. The Result is {@link #RESULT_CANCEL}
	 * when the cancelled or {@link #RESULT_COMPLETE} when finished successfully.
	 *
	 * @param fragment the fragment to launch this Ads Activity from.
	 * @param requestCode the request code for the intent.
	 * @param video the video.
	 * @param cueList a {@link List<Cue>} of {@link Cue}s that should be associated with this {@link Video}.
	 */
	public static void startWith(Fragment fragment, int requestCode, Video video, List<Cue> cueList){
		if(fragment.getContext() == null) return;

		Intent intent = createIntent(fragment.getContext(), video, cueList);
		if (intent == null) return;

		fragment.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Returns null only for a null context. Video launches set isFromGame to false and also pass
	 * the format.
	 */
	private static Intent createIntent(Context context, Video video, List<Cue> cueList) {
		if (context == null) return null;

		Intent intent = new Intent(context, AdsActivity.class);

		intent.putExtra(PARAM_IS_FROM_GAME, false);
		intent.putExtra(PARAM_LIST_ADS, (ArrayList<Cue>)cueList);

		if(video != null){
			intent.putExtra(PARAM_CONTENT, video);

			intent.putExtra("id", video.getId());
			intent.putExtra("format", video.getFormat());
			intent.putExtra("category", video.getCategory());
		}
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		setContentView(R.layout.activity_ads);

		isFromGame = getIntent().getBooleanExtra(PARAM_IS_FROM_GAME, false);
		listCues = (List<Cue>) getIntent().getSerializableExtra(PARAM_LIST_ADS);

		// With no cues, or a null first cue, the activity returns here: no ad plays and no result
		// is set.
		if(listCues == null || listCues.isEmpty() ||  listCues.get(0) == null) return;

		totalAdZones = listCues.size();
		videoId = getIntent().getStringExtra("id");

		// Content stays null when the launcher passed no content object.
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(PARAM_CONTENT)) {
			content = (CODESContentObject) getIntent().getSerializableExtra(PARAM_CONTENT);
		}

		setBackground();

		tryPlayNextAds();
	}

	private void setBackground() {
		if (!TextUtils.isEmpty(getIntent().getStringExtra("category")))
		{
			View viewBg = findViewById(R.id.ads_bg);
			if (viewBg != null)
			{
				// Fades the background to 40% opacity over one second and holds it. This runs only
				// when a category was sent.
				AlphaAnimation animation = new AlphaAnimation(1.0f, 0.4f);
				animation.setDuration(1000);
				animation.setFillAfter(true);

				viewBg.startAnimation(animation);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Raising the flag makes any later adFinished callback return without tracking or starting
		// the next cue.
		adCancelled = true;
		if(adFragment != null){
			adFragment.cancel();
		}

		setResult(RESULT_CANCEL, new Intent());
		// Exceptions from super are caught and logged, so a back press never crashes this screen.
		try{
			super.onBackPressed();
		} catch (IllegalStateException ex) {
			Timber.e("Illegal State when Closing Nav Activity");
		} catch (NullPointerException ex) {
			Timber.e("Null Pointer when Closing Nav Activity");
		}
	}
	@Override
	public void adCanceled() {
		adCancelled = true;
		if(adFragment != null){
			adFragment.cancel();
		}

		setResult(RESULT_CANCEL, new Intent());
		finish();
	}

	@Override
	public void adFinished() {
		if(adCancelled) return;

		ContentManager.handleCompleteTrackingEvent();
		ContentManager.handleCloseTrackingEvent();
		// RESULT_COMPLETE is set only once no cue remains.
		if(!tryPlayNextAds()){
			setResult(RESULT_COMPLETE, new Intent());
			finish();
		}
	}

	@Override
	public void adClicked(String clickUrl) {
		// A click ends the whole run; the remaining cues are not played.
		Intent intent = new Intent();
		intent.putExtra(CLICK_URL, clickUrl);
		setResult(RESULT_CLICK, intent);
		finish();
	}

	public boolean tryPlayNextAds(){
		// Clears a cancel left by the previous cue before the next one starts.
		adCancelled = false;
		if(listCues.isEmpty()) return false;
		try{
			// While finishing, this returns false without consuming a cue.
			if (!isFinishing()) {
				// remove(0) is evaluated before the subtraction, so the position is 1-based. With
				// 3 cues the first call leaves 2, giving 3 - 2 = 1 of 3.
				adFragment = AdFragment.newInstance(content, isFromGame, listCues.remove(0), videoId, false, 0, totalAdZones - listCues.size(), totalAdZones);
				getSupportFragmentManager().beginTransaction().replace(R.id.container, adFragment).commit();
				return true;
			}
		} catch(IllegalStateException ex){
			ex.printStackTrace();
		} catch (IndexOutOfBoundsException ex) {
			ex.printStackTrace();
		}
		return false;
	}
}
