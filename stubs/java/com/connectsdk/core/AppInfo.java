/*
 * Stand-in for Connect SDK's AppInfo: an app on the TV, or a reply from it, with its raw JSON.
 * Not the library's code.
 */
package com.connectsdk.core;

import org.json.JSONObject;

public class AppInfo {

	private String id;
	private String name;
	private JSONObject rawData;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public JSONObject getRawData() {
		return rawData;
	}

	public void setRawData(JSONObject rawData) {
		this.rawData = rawData;
	}
}
