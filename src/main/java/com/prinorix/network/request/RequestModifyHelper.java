package com.prinorix.network.request;

import android.support.annotation.NonNull;

import com.prinorix.app.App;
import com.prinorix.device.DeviceInfo;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.Theme;

import java.util.Map;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

/**
 * Rewrites marker values in configured request parameters into concrete numbers before sending.
 */
public class RequestModifyHelper {
	// variable placeholders
	private static final String VALUE_CONTENT_THUMB_WIDTH = "::content_thumb_width::";
	private static final String VALUE_CONTENT_THUMB__SLIDER_WIDTH = "::content_thumb_slider_width::";
	private static final String VALUE_SEARCH_MAX = "::search_max::";
	private static final String VALUE_AVATAR_MAX = "::avatar_max::";
	private static final String VALUE_FAVORITES_MAX = "::favorites_max::";
	private static final String VALUE_TIME_CURRENT = "::time_current::";
	private static final String VALUE_TIME_ELAPSED = "::time_elapsed::";

	/**
	 * Replace variable placeholders from the given parameters.
	 *
	 * @param parameters
	 */
	public static void processParameters(@NonNull final Map<String, String> parameters) {
		// The device thumbnail size is computed once and reused for every width parameter below.
		int contentThumbWidth = new DeviceInfo(App.getInstance().getApplicationContext())
				.getThumbnailSize();
		boolean done = false;
		// check if image_width uses standard thumbnail variable
		done = checkParameter(parameters, RequestParameters.IMAGE_WIDTH,
				VALUE_CONTENT_THUMB_WIDTH, contentThumbWidth);
		// Once a marker matches, the value becomes a number and no other marker can match it. The
		// done flag only skips redundant lookups.
		if (!done) {
			// check if image_width uses the variable for slider thumbnail
			done = checkParameter(parameters, RequestParameters.IMAGE_WIDTH,
					VALUE_CONTENT_THUMB__SLIDER_WIDTH,
					ConfigurationManager.getTheme()
							.map(Theme::getContentThumbSliderWidth)
							.orElse(0));
		}
		// check if related image widths use the variable
		checkParameter(parameters, RequestParameters.R_IMAGE_WIDTH,
				VALUE_CONTENT_THUMB_WIDTH, contentThumbWidth);
		checkParameter(parameters, RequestParameters.N_IMAGE_WIDTH,
				VALUE_CONTENT_THUMB_WIDTH, contentThumbWidth);
		checkParameter(parameters, RequestParameters.P_IMAGE_WIDTH,
				VALUE_CONTENT_THUMB_WIDTH, contentThumbWidth);

		// maximum number of items
		done = checkParameter(parameters, RequestParameters.MAX, VALUE_SEARCH_MAX,
				ConfigurationManager.getConstants()
						.map(Constants::getSearchMax).orElse(0));
		// MAX accepts one of three markers, and the first match wins. Missing constants give "0".
		if (!done) {
			done = checkParameter(parameters, RequestParameters.MAX, VALUE_AVATAR_MAX,
					ConfigurationManager.getConstants()
							.map(Constants::getAvatarMax).orElse(0));
		}
		if (!done) {
			checkParameter(parameters, RequestParameters.MAX, VALUE_FAVORITES_MAX,
					ConfigurationManager.getConstants()
							.map(Constants::getFavoritesMax).orElse(0));
		}
	}

	/**
	 * Replace value of a given parameter name with the new value if
	 * original value matches the given pattern.
	 *
	 * @param parameters     given parameters
	 * @param parameterName  name of the parameter
	 * @param marker         variable value definition
	 * @param insertedValue  real value to replace variable description
	 * @return {@code true} if variable value found, {@code false} otherwise
	 */
	private static boolean checkParameter(@NonNull final Map<String, String> parameters,
			@NonNull final String parameterName, @NonNull final String marker, final int insertedValue) {
		// Markers match case-insensitively. A missing key gives null, which never matches, so
		// absent parameters are not added.
		if (marker.equalsIgnoreCase(parameters.get(parameterName))) {
			// Writes into the caller's map, so that map must be mutable. Example:
			// "::content_thumb_width::" with a thumbnail size of 320 becomes "320".
			parameters.put(parameterName, String.valueOf(insertedValue));

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Replace dynamic parameters for the log request.
	 * <p>
	 *     Provided dynamic values:
	 *     <ul>
	 *         <li>time_current</li>
	 *         <li>time_elapsed</li>
	 *     </ul>
	 * </p>
	 * <p>
	 *     In case when value matches given constant the actual value, provided
	 *     with corresponding parameter, will replace it. The given value is not
	 *     modified in other cases.
	 * </p>
	 *
	 * @param parameters   original parameters with variable values
	 * @param timeCurrent  current time value
	 * @param timeElapsed  elapsed time value
	 * @return new instance of parameters Map with replaced values
	 */
	public static Map<String, String> prepareLogParameters(@NonNull final Map<String, String> parameters, final String timeCurrent,
			final String timeElapsed) {
		// Builds a new map and leaves the input untouched. Unlike checkParameter, markers here
		// match case-sensitively.
		return StreamSupport.stream(parameters.entrySet())
				.collect(Collectors.toMap(
						Map.Entry::getKey,
						e -> {
							String value = e.getValue();

							String result = value;
							// Example: {"seconds": "::time_elapsed::"} with timeElapsed "12"
							// yields {"seconds": "12"}. Other values are copied as they are.
							if (VALUE_TIME_CURRENT.equals(value)) {
								result = timeCurrent;
							} else if (VALUE_TIME_ELAPSED.equals(value)) {
								result = timeElapsed;
							}

							return result;
						}));
	}
}
