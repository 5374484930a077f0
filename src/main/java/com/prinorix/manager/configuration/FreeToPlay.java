/*
 * Free-to-play settings: an on/off flag, an interval and an optional local notification block.
 */
package com.prinorix.manager.configuration;

import android.support.annotation.Nullable;

import com.prinorix.manager.configuration.plist.PListField;
import com.prinorix.settings.DebugSettings;

import java.io.Serializable;

public class FreeToPlay extends BaseConfigEntity implements Serializable {
	
	@PListField("enabled") @Nullable
	private Boolean enabled;
	
	@PListField("interval") @Nullable
	private Integer interval;
	
	@PListField("local_notification") @Nullable
	private LocalNotification localNotification;
	
	public boolean isEnabled() {
		return enabled != null ? enabled : false;
	}
	
	public int getInterval() {
		// A non-null interval from DebugSettings overrides the configured one, and with neither
		// present the interval is 0; for example, debug 30 with config 600 gives 30.
		Integer freeToPlayInterval = DebugSettings.get().getFreeToPlayInterval();
		if (freeToPlayInterval != null) {
			return freeToPlayInterval;
		} else {
			return interval != null ? interval : 0;
		}
	}
	
	@Nullable
	public LocalNotification getLocalNotification() {
		return localNotification;
	}

}
