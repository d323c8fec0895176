/*
 * Stand-in for the Umeng analytics SDK's online configuration listener (the SDK can't be had here).
 */
package com.mobclick.android;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {
	void onDataReceived(JSONObject data);
}
