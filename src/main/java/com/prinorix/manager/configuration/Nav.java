/*
 * Holds a section's left and right toolbar buttons. Either list is null when its key is absent,
 * and the setters replace it wholesale.
 */
package com.prinorix.manager.configuration;

import com.prinorix.manager.configuration.plist.PListField;

import java.io.Serializable;
import java.util.List;

/**
 * Toolbar buttons of a section, left and right.
 */
public final class Nav extends BaseConfigEntity implements Serializable {

	/**
	 * listOf gives the element type, which the loader cannot read from a generic field.
	 */
	@PListField(listOf = NavItem.class, value = "left")
	private List<NavItem> left;

	@PListField(listOf = NavItem.class, value = "right")
	private List<NavItem> right;

	public List<NavItem> getLeft() {
		return left;
	}

	public void setLeft( List<NavItem> left ) {
		this.left = left;
	}

	public List<NavItem> getRight() {
		return right;
	}

	public void setRight( List<NavItem> right ) {
		this.right = right;
	}
}
