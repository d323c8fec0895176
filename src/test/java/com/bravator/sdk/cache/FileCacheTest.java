/*
 * Checks FileCache against the Robolectric app's files directory. A missing file loads as null and
 * fails touchFile, a saved one loads back byte for byte, and a zero-length one also fails
 * touchFile. trimCache cuts a folder of 51 old files down to its newest half. Static fields such
 * as FileCache.cleanedUp are reset before each test so that one test's state does not reach the
 * next.
 */
package com.bravator.sdk.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;

import kiss.too.vivid.mt.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileCacheTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
	}

	@Test
	public void savesLoadsAndTouchesFiles() {
		assertNull(FileCache.loadFile(app, "res/", "a.png"));
		assertFalse(FileCache.touchFile("res/", "a.png", app));

		FileCache.saveFile(app, "res/", "a.png", new byte[] { 1, 2 });
		assertArrayEquals(new byte[] { 1, 2 }, FileCache.loadFile(app, "res/", "a.png"));
		assertTrue(FileCache.touchFile("res/", "a.png", app));

		FileCache.saveFile(app, "res/", "empty.png", new byte[0]);
		// A file that exists but holds no bytes counts as absent for touchFile.
		assertFalse(FileCache.touchFile("res/", "empty.png", app));
	}

	@Test
	public void aCacheOverItsLimitKeepsItsNewerHalf() {
		// Two days back, so every file is old. Each file i is then dated i minutes earlier still,
		// which makes f0 the newest and f50 the oldest.
		long twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L;
		for (int i = 0; i < 51; i++) {
			FileCache.saveFile(app, "res/", "f" + i, new byte[] { 1 });
			// saveFile(app, "res/", name) writes to files/bravator/res/name; this path relies on
			// that layout to change the dates.
			new File(app.getFilesDir(), "bravator/res/f" + i).setLastModified(twoDaysAgo - i * 60000L);
		}
		FileCache.trimCache(app);
		String[] left = new File(app.getFilesDir(), "bravator/res").list();
		// Half of 51, rounded up, is 26: f0 to f25 stay and f26 to f50 go.
		assertEquals(26, left.length);
		assertTrue(new File(app.getFilesDir(), "bravator/res/f25").exists());
		assertFalse(new File(app.getFilesDir(), "bravator/res/f26").exists());
	}
}
