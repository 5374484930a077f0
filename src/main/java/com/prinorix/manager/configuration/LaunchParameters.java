/*
 * Launch parameters holding a link, a key and a list of content objects.
 */
package com.prinorix.manager.configuration;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.manager.configuration.plist.PListField;

import java.util.Collections;
import java.util.List;

public class LaunchParameters extends BaseConfigEntity {
	
	@PListField("link")
	private String link;
	
	@PListField("key")
	private String key;

	private List<CODESContentObject> objects;

	@Nullable
	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	@Nullable
	public String getKey() {
		return key;
	}

	@NonNull
	public List<CODESContentObject> getObjects() {
		return objects != null ? objects : Collections.emptyList();
	}

}
