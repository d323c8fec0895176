/*
 * Stand-in for the Kuguo push ad SDK's manager (an ad service, not rebuilt here): it receives no
 * push messages.
 */
package com.kuguo.ad;

import android.content.Context;

public class PushAdsManager {
	private static PushAdsManager sInstance;

	public static PushAdsManager getInstance() {
		if (sInstance == null) {
			sInstance = new PushAdsManager();
		}
		return sInstance;
	}

	public void receivePushMessage(Context context, boolean enabled) {
	}
}
