/*
 * Process-wide singleton created eagerly at class load; it adds a local override flag to the radio
 * service value and gives the radio's defaults for the auto-play limits.
 */
package com.prinorix.livedata;

import static java8.util.Objects.nonNull;

/**
 * Holds the "radio" service of the configuration.
 */
public class RadioServiceLiveData extends ConfigurationServiceLiveData
{
	private static RadioServiceLiveData instance = new RadioServiceLiveData();

	/**
	 * Can force the radio on but never off, since radioEnabled ORs it with the service value.
	 */
	private boolean radioEnabled = false;

	public static RadioServiceLiveData instance()
	{
		return instance;
	}

	private RadioServiceLiveData() {}

	/**
	 * The radio is on when the service says it is enabled, or when it was forced on.
	 */
	public boolean radioEnabled()
	{
		return radioEnabled || ( nonNull( getValue() ) && getValue().isEnabled() );
	}

	public void setRadioEnabled( boolean radioEnabled )
	{
		this.radioEnabled = radioEnabled;
	}

	@Override
	protected int getDefaultMaxAutoPlays()
	{
		// The radio's default cap on automatic plays.
		return 10;
	}

	@Override
	protected int getDefaultMaxAutoTime()
	{
		// 4 hours in seconds (14400), as for video.
		return 4 * 3600;
	}
}
