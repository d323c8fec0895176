/*
 * Exercises AdData without a server: parsing an XML config, buffering downloaded chunks and
 * reading images and the page package back from FileCache. A config names its files by FileGUID
 * where one is given and otherwise by the last part of FileName, so x/a.png is looked up as a.png
 * under res/. ActionType 2 gives an ad that is not interactive.
 */
package com.bravator.sdk.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bravator.sdk.cache.FileCache;
import com.bravator.sdk.protocol.a.AdData;
import com.bravator.sdk.protocol.a.AdType;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdDataTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void configNamesTheFilesAndTheInteractivePage() throws Exception {
		AdData ad = new AdData();
		// The path is relative, so the test must run with the project root as its working
		// directory.
		ad.parseConfig(new String(Files.readAllBytes(Paths.get("stubs/data/ads/ad1.xml")), "UTF-8"));
		assertEquals(Arrays.asList("ad1.png"), ad.getFileNames());
		assertTrue(ad.isInteractive());
		assertEquals("page1.zip", ad.getPagePackageId());
		assertEquals("index.html", ad.getInteractiveUrl());

		AdData byGuid = new AdData();
		byGuid.parseConfig("<FileGUID>g1</FileGUID><FileName>x/b.png</FileName><Action><ActionType>2</ActionType></Action>");
		assertEquals(Arrays.asList("g1"), byGuid.getFileNames());
		assertFalse(byGuid.isInteractive());
	}

	@Test
	public void chunksGrowTheBufferAndAResourceIsTrimmed() {
		AdData ad = new AdData();
		ad.setAdType(AdType.enum_AD_IMAGE);
		// appendData sets a 4-byte buffer; the 3 and then 2 bytes written overflow it.
		ad.appendData(new byte[4]);
		ad.writeChunk(new byte[] { 1, 2, 3 });
		assertTrue(ad.hasPartialData());
		ad.writeChunk(new byte[] { 4, 5 });
		// After 5 bytes the buffer has grown to 8, twice the 4 it started with, and its unwritten
		// tail stays zero.
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 0, 0, 0 }, ad.getCurrentData());
		ad.writeChunk(new byte[12]);
		// The offset counts bytes written, not buffer size: 3 + 2 + 12 = 17.
		assertEquals(17, ad.getWriteOffset());

		ad.setAdType(AdType.enum_AD_RESOURCE);
		ad.appendData(new byte[4]);
		ad.writeChunk(new byte[] { 1, 2, 3 });
		ad.resetChunk();
		// resetChunk drops the part of a chunk written so far, leaving the 4 zero bytes that were
		// appended.
		assertArrayEquals(new byte[4], ad.getCurrentData());
		ad.writeChunk(new byte[] { 1, 2, 3 });
		ad.writeChunk(new byte[] { 4, 5 });
		ad.advanceIndex();
		// A resource is cut to the 5 bytes written, unlike the image above, which kept its zero
		// padding.
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, ad.loadResourceData(app).get(0));
	}

	@Test
	public void imagesAndThePagePackageLoadFromTheCache() {
		FileCache.saveFile(app, "res/", "a.png", new byte[] { 1 });
		FileCache.saveFile(app, "res/", "p.zip", new byte[] { 2 });
		AdData ad = new AdData();
		ad.parseConfig("<FileName>x/a.png</FileName><FileName>missing.png</FileName><ActionType>1</ActionType><PagePackageID>p.zip</PagePackageID>");
		// Only names found in the cache load: missing.png is left out rather than giving a null
		// entry, so the list holds one image.
		assertEquals(1, ad.loadImages(app).size());
		assertArrayEquals(new byte[] { 1 }, ad.loadImages(app).get(0));
		assertArrayEquals(new byte[] { 2 }, ad.loadResourceData(app).get(0));
	}
}
