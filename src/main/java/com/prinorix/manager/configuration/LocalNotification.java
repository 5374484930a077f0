/*
 * Local notification settings: an enabled flag that reads false when missing, and a nullable
 * message text.
 */
package com.prinorix.manager.configuration;

import android.support.annotation.Nullable;

import com.prinorix.manager.configuration.plist.PListField;

import java.io.Serializable;

public class LocalNotification extends BaseConfigEntity implements Serializable {
	
	@PListField("enabled") @Nullable
	private Boolean enabled;
	
	@PListField("message") @Nullable
	private String message;
	
	public boolean isEnabled() {
		return enabled != null ? enabled : false;
	}
	
	@Nullable
	public String getMessage() {
		return message;
	}

}
