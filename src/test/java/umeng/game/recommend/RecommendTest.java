/*
 * Tests the recommendation code of umeng.game.recommend.china, and the publisher name of
 * kiss.too.vivid.mt.util, against a loopback online-configuration server. A dialog offers a
 * package only when a name is stored, the network is up, the name isn't too short and the package
 * isn't installed. The dialog's positive button opens that package's market page, or shows a toast
 * when no app can take the intent. The server is stopped after each test so the next one can bind
 * the port.
 */
package umeng.game.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.fenrozo.recommend.RecommenBannerActivity;
import com.sun.net.httpserver.HttpServer;

import kiss.too.vivid.mt.TestSupport;
import kiss.too.vivid.mt.siguojunqi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import umeng.game.recommend.china.RecommendConfig;
import umeng.game.recommend.china.UmDataLoadManager;

@RunWith(RobolectricTestRunner.class)
public class RecommendTest {
	private HttpServer server;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
	}

	@After
	public void tearDown() {
		if (server != null) {
			// A delay of 0 stops the server at once without waiting for open exchanges.
			server.stop(0);
		}
	}

	private RecommendConfig config() {
		return RecommendConfig.getInstance(app);
	}

	private static void clickRecommendation() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void recommendedAppIsFetchedThenOfferedOnce() throws Exception {
		server = TestSupport.serveOnlineConfig("{\"AppPackagaName\": \"com.example.game\"}");
		// Starting at 1 shows that applying the fetched configuration sets the count to 0, rather
		// than the count merely staying 0.
		config().saveRecommendAppCount(1);
		Activity activity = Robolectric.buildActivity(Umeng_Game_RecommendActivity.class).setup().get();
		assertNotNull(activity.findViewById(R.id.admogo_layout));
		assertTrue(TestSupport.await(() -> config().getRecommendAppPackageName().equals("com.example.game")
				&& config().getRecommendAppCount() == 0));
		// The fetch alone shows nothing; an offer needs a recommendApps call.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		UmDataLoadManager.getInstance().recommendApps(activity);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(offer);
		UmDataLoadManager.getInstance().recommendApps(activity);
		// A second call right after the first makes no new dialog, since the latest one is still
		// the same object.
		assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());
		clickRecommendation();
		assertEquals("market://details?id=com.example.game", shadowOf(activity).getNextStartedActivity().getDataString());

		// The online configuration arrives again and resets the count.
		assertTrue(TestSupport.await(() -> config().getRecommendAppCount() == 0));
		UmDataLoadManager.getInstance().recommendApps(activity);
		assertNotSame(offer, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void bannerShowsTheAdsAndNoNetworkOffersNothing() throws Exception {
		Activity activity = Robolectric.buildActivity(RecommenBannerActivity.class).setup().get();
		assertNotNull(activity.findViewById(R.id.admogo_layout));

		// A null active network leaves the device offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		config().saveRecommendPublishName("com.example.game");
		UmDataLoadManager.getInstance().recommendApps(activity);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Offline, no offer is made and the count stays 0 even with a name stored.
		assertEquals(0, config().getRecommendAppCount());
	}

	@Test
	public void aShortOrInstalledNameIsNotOffered() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The name passed to saveRecommendPublishName is what recommendApps offers, as the later
		// tests show. The first call is for a name too short to offer, the second for a package
		// already installed.
		config().saveRecommendPublishName("com.");
		UmDataLoadManager.getInstance().recommendApps(activity);
		TestSupport.install("com.example.game");
		config().saveRecommendPublishName("com.example.game");
		UmDataLoadManager.getInstance().recommendApps(activity);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, config().getRecommendAppCount());
	}

	@Test
	public void withoutAMarketAppTheButtonShowsAToast() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// With checkActivities on, startActivity throws when no activity matches the intent, as on
		// a device with no market app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		config().saveRecommendPublishName("com.example.game");
		UmDataLoadManager.getInstance().recommendApps(activity);
		clickRecommendation();
		assertEquals("没有发现市场客户端", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void publisherNameIsRefreshedFromTheOnlineConfiguration() throws Exception {
		server = TestSupport.serveOnlineConfig("{\"publish_name\": \"acme\"}");
		// loadRecommendPic starts the online fetch that refreshes the publisher name.
		kiss.too.vivid.mt.util.UmDataLoadManager.getInstance(app).loadRecommendPic();
		assertTrue(TestSupport.await(() -> kiss.too.vivid.mt.util.RecommendConfig.getInstance(app)
				.getRecommendPublishName().equals("acme")));
	}

	@Test
	public void anEmptyOnlineAnswerKeepsThePublisherName() throws Exception {
		server = TestSupport.serveOnlineConfig("{}");
		kiss.too.vivid.mt.util.UmDataLoadManager.getInstance(app).loadRecommendPic();
		// A condition that never holds makes await run the looper for its full 5 s, giving the
		// fetch time to finish before the check.
		TestSupport.await(() -> false);
		// An answer without publish_name keeps the default legendteam.
		assertEquals("legendteam", kiss.too.vivid.mt.util.RecommendConfig.getInstance(app).getRecommendPublishName());
	}
}
