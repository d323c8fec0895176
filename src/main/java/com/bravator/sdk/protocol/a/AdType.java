/*
 * Stages of an ad; ProtocolCore moves from image to resource as it loads files.
 */
package com.bravator.sdk.protocol.a;

public enum AdType {
	enum_AD_NORMAL, enum_AD_IMAGE, enum_AD_RESOURCE, enum_AD_RESOURCE_HTTP
}
