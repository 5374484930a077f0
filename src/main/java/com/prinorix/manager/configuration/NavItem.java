/*
 * A navigation entry built from configuration. Icon, link, title, color and authenticated state
 * are plain values, while the indicator, text, notification and progress blocks are exposed as
 * Optionals, so their absence must be handled. Icon and link also have package-private setters, so
 * only classes in this package can replace them.
 */
package com.prinorix.manager.configuration;

import android.support.annotation.ColorInt;

import com.prinorix.manager.configuration.plist.PListField;
import com.prinorix.utils.Utils;

import java.io.Serializable;

import java8.util.Optional;

public final class NavItem extends BaseConfigEntity implements Serializable {
	
	@PListField("icon")
	private String icon;

	@PListField("link")
	private String link;
	
	@PListField("indicator")
	private Indicator indicator;

	@PListField("authenticated")
	private Authenticated authenticated;

	@PListField("title")
	private String title;
	
	@PListField("text")
	private Text text;
	
	@PListField("notification")
	private Notification notification;
	
	@PListField("color")
	private String color;
	
	@PListField("progress")
	private Progress progress;
	
	public String getIcon() {
		return icon;
	}

	public String getLink() {
		return link;
	}

	public Optional<Indicator> getIndicator() {
		return Optional.ofNullable(indicator);
	}

	public Authenticated getAuthenticated() {
		return authenticated;
	}

	public String getTitle() {
		return title;
	}

	void setIcon( String icon ) {
		this.icon = icon;
	}

	void setLink( String link ) {
		this.link = link;
	}

	public Optional<Text> getText() {
		return Optional.ofNullable(text);
	}
	
	public Optional<Notification> getNotification() {
		return Optional.ofNullable(notification);
	}
	
	public Optional<Progress> getProgress() {
		return Optional.ofNullable(progress);
	}
	
	/**
	 * Unlike AbstractText.getColor, this passes no fallback color, so a missing or bad color
	 * yields whatever the single-argument Utils.parseColor returns.
	 */
	@ColorInt
	public int getColor() {
		return Utils.parseColor(color);
	}
}
