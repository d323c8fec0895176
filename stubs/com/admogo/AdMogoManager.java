/*
 * Stand-in for the AdMogo ad SDK's manager (an ad service, not rebuilt here): clear() releases
 * nothing.
 */
package com.admogo;

public class AdMogoManager {

	public static void clear() {
	}
}
