/*
 * Robolectric tests of the ad path: loaded ads handed straight to the manager, a controller's ad
 * request against a local AdServer serving the stub ads folder, and a full run from the banner
 * activity's layout through a click that opens the ad's page. Singletons are reset before each
 * test, and the server is closed after it.
 */
package com.bravator.sdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;

import com.bravator.sdk.cache.FileCache;
import com.bravator.sdk.protocol.ProtocolManager;
import com.bravator.sdk.protocol.a.ActionResult;
import com.bravator.sdk.protocol.a.AdData;
import com.bravator.sdk.widget.ADView;
import com.bravator.server.AdServer;
import com.fenrozo.recommend.RecommenBannerActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import kiss.too.vivid.mt.TestSupport;
import kiss.too.vivid.mt.siguojunqi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdServiceTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private AdServer server;

	@Before
	public void setUp() throws Exception {
		// AdService's lists and image are static, so each test needs them reset before it starts.
		TestSupport.resetSingletons();
	}

	@After
	public void tearDown() throws Exception {
		if (server != null) {
			server.close();
		}
	}

	/**
	 * Builds an AdData straight from config text and marks it loaded, skipping the network
	 * exchange.
	 */
	private static AdData loadedAd(String config) {
		AdData ad = new AdData();
		ad.parseConfig(config);
		ad.setLoaded(true);
		return ad;
	}

	@Test
	public void loadedAdsGoOfflineOrToThePendingQueue() throws Exception {
		// Built first so its AdService's observer is registered before any ad reaches the manager.
		AdController controller = new AdController(app);
		// The image is cached up front so the observer can load ad1.png for the ads that name it.
		FileCache.saveFile(app, "res/", "ad1.png", Files.readAllBytes(Paths.get("stubs/data/ads/ad1.png")));
		ProtocolManager manager = ProtocolManager.getInstance(app);

		// IsOffline "Y" puts the ad in the offline cache and sets the offline image, leaving the
		// pending queue empty.
		manager.notifyAdResponse(loadedAd("<AdID>7</AdID><IsOffline>Y</IsOffline><FileName>ad1.png</FileName>"));
		assertEquals("7", AdService.cacheOfflineADs.getOfflineADs().get(0).getAdID());
		assertNotNull(AdService.offlineImage);
		assertTrue(AdService.pendingAds.isEmpty());

		// "N" queues the ad for views and leaves the offline cache at one ad.
		manager.notifyAdResponse(loadedAd("<AdID>8</AdID><IsOffline>N</IsOffline><FileName>ad1.png</FileName>"));
		assertEquals("8", AdService.pendingAds.get(0).getAdID());
		assertEquals(1, AdService.cacheOfflineADs.getOfflineADs().size());

		// none.png is not in the cache, so this ad is not queued.
		manager.notifyAdResponse(loadedAd("<AdID>9</AdID><IsOffline>N</IsOffline><FileName>none.png</FileName>"));
		assertEquals(1, AdService.pendingAds.size());

		ADView first = new ADView(app, null);
		ADView second = new ADView(app, null);
		controller.adService.pendingViews.add(first);
		controller.adService.pendingViews.add(second);
		// A failed result leaves both views waiting.
		manager.notifyActionResult(new ActionResult(false));
		assertEquals(2, controller.adService.pendingViews.size());
		// A success removes the oldest view, leaving the second one first.
		manager.notifyActionResult(new ActionResult(true));
		assertSame(second, controller.adService.pendingViews.get(0));
		assertEquals(1, controller.adService.pendingViews.size());
	}

	@Test
	public void messageOneRequestsANewAd() throws Exception {
		// Serves the stub ads folder locally, so refresh's message leads to a real exchange.
		server = TestSupport.serveAds(new File("stubs/data/ads"));
		new AdController(app).refresh();
		// Waits for the exchange to finish on its own threads; the ad served has id 1001.
		assertTrue(TestSupport.await(() -> !AdService.pendingAds.isEmpty()));
		assertEquals("1001", AdService.pendingAds.get(0).getAdID());
	}

	@Test
	public void theAdsLayoutShowsAnAdWhoseClickOpensItsPage() throws Exception {
		server = TestSupport.serveAds(new File("stubs/data/ads"));
		Activity activity = Robolectric.buildActivity(RecommenBannerActivity.class).setup().get();
		ADView view = (ADView) ((ViewGroup) activity.findViewById(R.id.admogo_layout)).getChildAt(0);
		// No image yet right after setup, since the ad arrives asynchronously.
		assertNull(view.getDrawable());
		assertTrue(TestSupport.await(() -> view.getDrawable() != null));

		// The click sends the served ad's action; the page opens only after the reply comes back.
		view.performClick();
		assertTrue(TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
		File page = new File(AdService.getResourceDir(app, "1001"), "index.html");
		assertEquals(Uri.fromFile(page), shadowOf(activity).getNextStartedActivity().getData());
		// The page file exists, showing the package was unpacked under the ad's resource folder.
		assertTrue(page.isFile());
	}
}
