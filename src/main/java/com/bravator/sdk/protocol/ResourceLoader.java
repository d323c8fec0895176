/*
 * Reads an ad's files straight from FileCache's "res/" folder on each call; init has nothing to
 * set up, so the calls need no order.
 */
package com.bravator.sdk.protocol;

import android.content.Context;

import com.bravator.sdk.cache.FileCache;

/**
 * Reads an ad's files from the cache's "res/" folder.
 */
public final class ResourceLoader {

	/** Nothing to prepare: each file is read from FileCache when it is asked for. */
	public static void init() {
	}

	/** Returns null when the file is not in the cache. */
	public static byte[] load(Context context, String fileName) {
		return FileCache.loadFile(context, "res/", fileName);
	}
}
