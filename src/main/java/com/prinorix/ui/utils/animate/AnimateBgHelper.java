/*
 * Tints a set of layered background drawables to match the current app section, or endlessly
 * cycles the hue as a hidden effect. A section name is looked up in a static table of
 * colour-adjustment triples. The triple is turned into a ColorFilter and cross-faded from the
 * previous filter on every TransitionDrawable. The last applied filter is kept so that each
 * transition starts from what is already on screen. setDrawables must be called first; until then,
 * animation calls change nothing.
 */
package com.prinorix.ui.utils.animate;

import android.graphics.ColorFilter;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.prinorix.ui.utils.ColorFilterGenerator;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class AnimateBgHelper {

	public final static int ANIMATION_DURATION = 1000;

	/**
	 * Keys are lower-case section names, and each value is a triple in the order given below.
	 * Lookups lower-case the section first, so a key with upper-case letters could never be found.
	 * Two sections may share the same triple, and those switches then fade between identical
	 * tints.
	 */
	public static final HashMap<String, float[]> backgroundsMap = new HashMap<>();

	static {
		//HUE, saturationValue, lightValue
		backgroundsMap.put("home", new float[]{0f, 1f, 0f});
		backgroundsMap.put("shows", new float[]{20f, 1.1f, -0.1f}); //Фильмы
		backgroundsMap.put("games", new float[]{0f, 1.25f, 0.1f});
		backgroundsMap.put("radio", new float[]{40f, 1.25f, -0.1f});
		backgroundsMap.put("books", new float[]{-60f, 1.25f, -0.3f});
		backgroundsMap.put("tools", new float[]{-160f, 0.25f, -0.75f});
		backgroundsMap.put("search", new float[]{0f, 1f, 0f});
		backgroundsMap.put("shows_all", new float[]{20f, 1.25f, -0.2f});
		backgroundsMap.put("shows_boys", new float[]{20f, 1.25f, -0.2f});
		backgroundsMap.put("shows_girls", new float[]{100f, 1f, 0.5f});
		backgroundsMap.put("shows_action", new float[]{150f, 1.25f, -0.8f});
		backgroundsMap.put("shows_comedy", new float[]{-150f, 1.5f, 0.1f});
		backgroundsMap.put("shows_preschool", new float[]{54f, 2.1f, -0.3f});
		backgroundsMap.put("shows_educational", new float[]{-60f, 1.25f, -0.3f});
		backgroundsMap.put("shows_tg_ae", new float[]{-30f, 1.25f, -0.1f});
		backgroundsMap.put("shows_news", new float[]{150f, 1.25f, -0.8f});
		backgroundsMap.put("shows_boomgoggles", new float[]{0f, 1.25f, -0.1f});
		backgroundsMap.put("collections_null", new float[]{20f, 1.1f, -0.1f});

		backgroundsMap.put("games_all", new float[]{54f, 1.75f, -0.2f});
		backgroundsMap.put("games_arcade", new float[]{53f, 1.25f, 0.1f});
		backgroundsMap.put("games_puzzle", new float[]{-100f, 1f, -0.3f});
		backgroundsMap.put("games_strategy", new float[]{20f, 1.5f, -0.9f});
		backgroundsMap.put("games_adventure", new float[]{-150f, 1f, -0.4f});
		backgroundsMap.put("games_sports", new float[]{190f, 1f, -1.2f});
	}

	/**
	 * Starts as the same triple as "home", so the first transition fades from the untinted look.
	 */
	private ColorFilter lastFilter = ColorFilterGenerator.adjustColor(0, 1, 0);
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so this helper must
	 * be created on a thread that has one, such as the UI thread.
	 */
	private final Handler easterEggHandler = new Handler();
	private long easterEggStartTimestamp = 0; //Время начала анимации фона
	private boolean cycleAnimStarted = false;

	private List<TransitionDrawable> mListDrawables;

	/**
	 * Animate background by section
	 *
	 * @param section Section
	 */
	public void animateBackground(@NonNull String section) {
		Timber.d("animateBackground: %s", section);

		// A null result means the section was unknown, and lastFilter is kept so the next
		// transition still starts from the current tint.
		ColorFilter retFilter = animateBackground(lastFilter, section);
		if (retFilter != null)
			this.lastFilter = retFilter;
	}

	/**
	 * Animate background by section
	 *
	 * @param lastFilter Last filter
	 * @param section    Section
	 * @return New filter, or null if the section is unknown
	 */
	private ColorFilter animateBackground(@NonNull ColorFilter lastFilter, @NonNull String section) {
		// Locale.ENGLISH keeps lower-casing fixed regardless of device locale, so "Shows" becomes
		// "shows" even where locale-specific case rules differ.
		float[] backgroundParams = backgroundsMap.get(section.toLowerCase(Locale.ENGLISH));

		if (backgroundParams == null) {
			Timber.tag("RTA").e("Unknown section %s", section);
			return null;
		}

		return animateBackground(lastFilter, backgroundParams);
	}

	public void setDrawables(List<TransitionDrawable> drawables) {
		this.mListDrawables = drawables;
	}

	/**
	 * backgroundParams needs at least three elements. Without drawables it returns the given
	 * filter unchanged, so callers keep their old state rather than recording a tint that was
	 * never shown.
	 */
	public ColorFilter animateBackground(@NonNull ColorFilter lastFilter, float[] backgroundParams) {
		if (mListDrawables != null) {
			ColorFilter nextFilter = ColorFilterGenerator.adjustColor(backgroundParams[0], backgroundParams[1], backgroundParams[2]);

			for (TransitionDrawable mDrawable : mListDrawables) {
				// Layer 0 receives the old filter and layer 1 the new one, so startTransition
				// fades visibly from the previous tint into the new one.
				mDrawable.getDrawable(0).setColorFilter(lastFilter);
				mDrawable.getDrawable(1).setColorFilter(nextFilter);
				mDrawable.startTransition(ANIMATION_DURATION);
			}
			return nextFilter;
		}
		return lastFilter;
	}

	public void easterEgg() {
		// Acts as a toggle: the first call starts the cycle and the next one stops it. Pending
		// callbacks are removed before posting, so only one loop runs.
		if (!cycleAnimStarted) {
			easterEggHandler.removeCallbacks(easterEggRunnable);
			easterEggStartTimestamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
			easterEggHandler.post(easterEggRunnable);

			cycleAnimStarted = true;
		} else {
			stopBackgroundAnimation();
		}
	}

	/**
	 * The current tint stays as lastFilter, so the next section change fades from wherever the
	 * cycle stopped.
	 */
	public void stopBackgroundAnimation() {
		easterEggHandler.removeCallbacks(easterEggRunnable);
		cycleAnimStarted = false;
	}

	private Runnable easterEggRunnable = new Runnable() {
		@Override
		public void run() {
			// The hue grows by 75 per elapsed whole second: 4 seconds after the start it is 300,
			// with saturation 1 and lightness 0.
			float[] params = new float[]{(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - easterEggStartTimestamp) * 75f, 1f, 0f};
			Timber.tag("EasterEgg").d("Hue: " + params[0]);
			ColorFilter retFilter = animateBackground(lastFilter, params);
			if (retFilter != null)
				lastFilter = retFilter;

			// Re-posts itself every ANIMATION_DURATION ms, so each fade finishes just as the next
			// one begins, until removeCallbacks is called.
			easterEggHandler.postDelayed(easterEggRunnable, ANIMATION_DURATION);
		}
	};
}
