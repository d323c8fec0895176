/*
 * Hands out a new PojoXml on each call; the mapper keeps no state.
 */
package com.bravator.sdk.model;

public final class PojoXmlFactory {

	/** The mapper that builds AdvertisementProperties from an ad's config XML. */
	public PojoXml createPojoXml() {
		return new PojoXml();
	}
}
