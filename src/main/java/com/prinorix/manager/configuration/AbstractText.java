/*
 * Holds one piece of configured text: its string value, a color string that is turned into a color
 * int on demand, and an optional track key. The track key marks whether the text follows the
 * current user's points or level. Both track checks compare case-insensitively, and a missing
 * track makes both of them false.
 */
package com.prinorix.manager.configuration;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;

import com.prinorix.manager.configuration.plist.PListField;
import com.prinorix.utils.Utils;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AbstractText extends BaseConfigEntity implements Serializable {
	
	private static final String CURRENT_USER_POINTS = "current_user_points";
	private static final String CURRENT_USER_LEVEL = "current_user_level";
	
	/**
	 * This constraint exists only in source, so lint flags any track value other than the two
	 * constants; nothing of it is kept at runtime.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@StringDef({CURRENT_USER_POINTS, CURRENT_USER_LEVEL})
	public @interface Track {}
	
	@PListField("value")
	private String value;
	
	@PListField("color")
	private String color;
	
	@PListField("track")
	private String track;
	
	@Nullable
	public String getTrack() {
		return track;
	}
	
	public boolean trackCurrentUserPoints() {
		return CURRENT_USER_POINTS.equalsIgnoreCase(track);
	}
	
	public boolean trackCurrentUserLevel() {
		return CURRENT_USER_LEVEL.equalsIgnoreCase(track);
	}

	public void setTrack(String track) {
		this.track = track;
	}

	@Nullable
	public String getValue() {
		return value;
	}

	@ColorInt
	public int getColor() {
		// Return pure white if this is undefined.
		return Utils.parseColor(color, Color.WHITE);
	}

}
