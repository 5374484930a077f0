/*
 * Describes one drawer entry, filled either from configuration or through the four-argument
 * constructor. Callers tell a link entry from a setting entry by which field is non-null.
 */
package com.prinorix.manager.configuration;

import com.prinorix.manager.configuration.plist.PListField;

import java.util.List;

/**
 * One entry of the drawer menu. A link is routed when tapped; a setting toggles a saved on/off
 * value instead. Platforms, when given, limit the entry to those platforms.
 */
public final class MenuItem extends BaseConfigEntity {

	@PListField("icon")
	private String icon;

	@PListField("title")
	private String title;

	/**
	 * Route target when tapped. A setting entry may leave this null.
	 */
	@PListField("link")
	private String link;

	/**
	 * Key of the saved on/off value that this entry toggles.
	 */
	@PListField("setting")
	private String setting;

	@PListField(listOf = String.class, value = "platforms")
	private List<String> platforms;

	public MenuItem() {
	}

	/**
	 * Entries built here leave platforms null, so they are shown on every platform.
	 */
	public MenuItem( String icon, String title, String link, String setting ) {
		this.icon = icon;
		this.title = title;
		this.link = link;
		this.setting = setting;
	}

	public String getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}

	public String getSetting() {
		return setting;
	}

	/**
	 * Null when the entry is shown on every platform.
	 */
	public List<String> getPlatforms() {
		return platforms;
	}
}
