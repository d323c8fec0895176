/*
 * Builds an AdService for a view plus a handler tied back to this controller; refresh posts the
 * message that makes that handler ask for a new ad.
 */
package com.bravator.sdk.ads;

import android.content.Context;

/**
 * Holds a view's AdService and the AdHandler that asks it for ads.
 */
public final class AdController {
	public final AdService adService;
	private final AdHandler handler;

	public AdController(Context context) {
		adService = new AdService(context);
		handler = new AdHandler(this);
	}

	/** Message 1 asks for a new ad. */
	public void refresh() {
		handler.sendEmptyMessage(1);
	}
}
