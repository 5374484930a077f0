/*
 * Stand-in for Samsung MultiScreen's Service. Here it is the one TV on this machine, "Living Room
 * TV" at 127.0.0.1, which every search finds. The phone reaches it over no network: the TV app it
 * runs is an Application object that keeps its state. Not the library's code.
 */
package com.samsung.multiscreen;

import android.content.Context;
import android.net.Uri;

public class Service {

	private static Service localTv;

	private final String id;
	private final String name;
	private final Uri uri;

	private Application application;
	private boolean refusesConnections;

	private Service(String id, String name, Uri uri) {
		this.id = id;
		this.name = name;
		this.uri = uri;
	}

	/**
	 * The TV on this machine. A test reaches the TV's state through it.
	 */
	public static synchronized Service localTv() {
		if (localTv == null) {
			localTv = new Service("living-room-tv", "Living Room TV", Uri.parse("http://127.0.0.1:8001/api/v2/"));
		}
		return localTv;
	}

	public static Search search(Context context) {
		return new Search();
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Uri getUri() {
		return uri;
	}

	/**
	 * Launching an app on the TV: the new app replaces the one launched before.
	 */
	public Application createApplication(String appId, String channelId) {
		// appId and channelId are not used: every launch gives a fresh in-process TV app, where
		// the library addresses the app and channel they name.
		application = new Application(this);
		return application;
	}

	/**
	 * The app launched last, or null if none was.
	 */
	public Application getApplication() {
		return application;
	}

	/**
	 * While set, the TV answers every connect with an error.
	 */
	public void setRefusesConnections(boolean refusesConnections) {
		this.refusesConnections = refusesConnections;
	}

	boolean refusesConnections() {
		return refusesConnections;
	}

	@Override
	public String toString() {
		return name + " (" + uri + ")";
	}
}
