/*
 * Keeps offline ads in the order they were added; getOfflineADs hands out the live list, so a
 * caller's changes show here.
 */
package com.bravator.sdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The ads that may be shown without a connection.
 */
public final class CacheOfflineADs {
	private final List<AdvertisementProperties> offlineADs = new ArrayList<AdvertisementProperties>();

	public void addOfflineAD(AdvertisementProperties ad) {
		offlineADs.add(ad);
	}

	public List<AdvertisementProperties> getOfflineADs() {
		return offlineADs;
	}
}
