/*
 * Settings, mapped from a plist, for one button's logged-in look, read through getters only. The
 * three nested sections come back as Optionals, while the scalar values are boxed and may be null.
 */
package com.prinorix.manager.configuration;

import com.prinorix.manager.configuration.plist.PListField;

import java.io.Serializable;

import java8.util.Optional;

/**
 * The variant of a toolbar button shown while a user is logged in: its own icon, link and badges,
 * a rounded border, and optionally the user's avatar in place of the icon.
 */
public final class Authenticated extends BaseConfigEntity implements Serializable {

	@PListField("icon")
	private String icon;

	@PListField("link")
	private String link;

	/**
	 * A boxed Boolean, so an absent key stays null and can be told apart from false.
	 */
	@PListField("is_avatar")
	private Boolean isAvatar;

	@PListField("corner_radius")
	private Integer cornerRadius;

	@PListField("border_color")
	private String borderColor;

	/**
	 * Boxed like the corner radius, so null means the plist gave no value rather than zero.
	 */
	@PListField("border_width")
	private Float borderWidth;

	@PListField("indicator")
	private Indicator indicator;

	@PListField("notification")
	private Notification notification;

	@PListField("text")
	private Text text;

	public String getIcon() {
		return icon;
	}

	public String getLink() {
		return link;
	}

	/**
	 * Any value given, even false, shows the avatar.
	 */
	public Boolean getIsAvatar() {
		return isAvatar;
	}

	public Integer getCornerRadius() {
		return cornerRadius;
	}

	public String getBorderColor() {
		return borderColor;
	}

	public Float getBorderWidth() {
		return borderWidth;
	}

	public Optional<Indicator> getIndicator() {
		// The field is wrapped on each call, so a missing section gives an empty Optional rather
		// than null.
		return Optional.ofNullable(indicator);
	}

	public Optional<Notification> getNotification() {
		return Optional.ofNullable(notification);
	}

	public Optional<Text> getText() {
		return Optional.ofNullable(text);
	}
}
