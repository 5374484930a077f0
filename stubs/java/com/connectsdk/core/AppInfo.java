/*
 * Stand-in for Connect SDK's AppInfo: an app on the TV, or a reply from it, with its raw JSON.
 * Only the raw JSON is read, so the id and name are not kept. Not the library's code.
 */
package com.connectsdk.core;

import org.json.JSONObject;

public class AppInfo {

	private JSONObject rawData;

	public void setId(String id) {
	}

	public void setName(String name) {
	}

	public JSONObject getRawData() {
		return rawData;
	}

	public void setRawData(JSONObject rawData) {
		this.rawData = rawData;
	}
}
