/*
 * Places an indicator icon relative to its toolbar button. All numbers are boxed and stay null
 * when absent.
 */
package com.prinorix.manager.configuration;

import com.prinorix.manager.configuration.plist.PListField;

import java.io.Serializable;

/**
 * A small icon drawn over a toolbar button. Position and size are shares of the button size.
 */
public final class Indicator extends BaseConfigEntity implements Serializable {

	@PListField("icon")
	private String icon;

	/**
	 * A share of the button size: 0.5 on a 40 px wide button puts the icon 20 px in.
	 */
	@PListField("x")
	private Float x;

	@PListField("y")
	private Float y;

	@PListField("width")
	private Float width;

	@PListField("height")
	private Float height;

	public String getIcon() {
		return icon;
	}

	public Float getX() {
		return x;
	}

	public Float getY() {
		return y;
	}

	public Float getWidth() {
		return width;
	}

	public Float getHeight() {
		return height;
	}
}
