/*
 * Checks the welcome and game screens. Without com.adobe.flashplayer installed, the welcome screen
 * shows an install-or-exit dialog instead of its play button; with it, the play button and an ad
 * layout appear. Play starts KissTooVividActivity, which loads game.html from the assets and after
 * 3 s of looper time shows an ad popup as wide as the screen and 48 dp high. Back asks before
 * exiting, and the more-games search uses the stored publisher name. Robolectric gives each test a
 * fresh application, so a package installed in one test is gone in the next.
 */
package kiss.too.vivid.mt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.PopupWindow;

import java.time.Duration;

import kiss.too.vivid.mt.siguojunqi.R;
import kiss.too.vivid.mt.util.RecommendConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
	}

	/**
	 * Clicks a button of the latest dialog and then idles the main looper, so the work the click
	 * posted has run before the assertions. It returns the dialog so its message can be checked.
	 */
	private static AlertDialog click(int button) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void withoutFlashPlayerAsksToInstallItOrExit() {
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.adobe_flash_need), shadowOf(dialog).getMessage().toString());
		// With the player missing, the play button is absent from the screen.
		assertEquals(null, activity.findViewById(R.id.btnPlay));

		click(AlertDialog.BUTTON_POSITIVE);
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.adobe.flashplayer", market.getDataString());
		// Opening the market leaves the activity running, and the next click goes to the same
		// latest dialog.
		assertFalse(activity.isFinishing());

		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withFlashPlayerShowsPlayAndAdsThenCloses() {
		TestSupport.install("com.adobe.flashplayer");
		ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
		WelcomeActivity activity = controller.get();
		assertNotNull(activity.findViewById(R.id.btnPlay));
		assertNotNull(activity.findViewById(R.id.admogo_layout));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		// Running pause, stop and destroy checks that teardown goes through while ads are shown.
		controller.pause().stop().destroy();
	}

	@Test
	public void playOpensTheGameWithItsPopup() {
		TestSupport.install("com.adobe.flashplayer");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		welcome.findViewById(R.id.btnPlay).performClick();
		Intent intent = shadowOf(welcome).getNextStartedActivity();
		assertEquals(KissTooVividActivity.class.getName(), intent.getComponent().getClassName());

		// The game is built from the intent that play started, so anything that intent carries
		// reaches it.
		ActivityController<KissTooVividActivity> game = Robolectric.buildActivity(KissTooVividActivity.class, intent).setup();
		WebView webView = (WebView) game.get().findViewById(R.id.webview);
		assertEquals("file:///android_asset/game.html", shadowOf(webView).getLastLoadedUrl());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

		// The popup appears only once 3 s of main-looper time has passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertNotNull(popup.getContentView().findViewById(R.id.admogo_layout));
		assertEquals(welcome.getResources().getDisplayMetrics().widthPixels, popup.getWidth());
		// Height is 48 dp rounded to pixels; at density 1.5 that is 72.
		assertEquals(Math.round(48 * welcome.getResources().getDisplayMetrics().density), popup.getHeight());

		game.pause().stop().destroy();
		// Destroying the game activity also destroys its WebView.
		assertTrue(shadowOf(webView).wasDestroyCalled());
	}

	@Test
	public void leavingTheGameWithinThreeSecondsShowsNoPopup() {
		// The activity is destroyed before the popup's 3 s delay runs out.
		Robolectric.buildActivity(KissTooVividActivity.class).setup().pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void backAsksBeforeExiting() {
		TestSupport.install("com.adobe.flashplayer");
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// onKeyDown returns true for back, which consumes the key so the system does not finish
		// the activity on its own.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		click(AlertDialog.BUTTON_NEGATIVE);
		// In the exit dialog the negative button stays, and below the neutral button leaves.
		assertFalse(activity.isFinishing());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = click(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(activity.getString(R.string.exit_dialog_message), shadowOf(dialog).getMessage().toString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void moreGamesSearchesForTheStoredPublisher() {
		// Built without setup, so onCreate has not run; showMoreGame is called on the bare
		// activity.
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).get();
		RatingDialogHelper.getInstance(activity).showMoreGame();
		// With nothing stored, the publisher name is legendteam, the same default RecommendTest
		// sees.
		assertEquals("http://play.google.com/store/search?q=pub:legendteam",
				shadowOf(activity).getNextStartedActivity().getDataString());

		RecommendConfig.getInstance(activity).saveRecommendPublishName("acme");
		RatingDialogHelper.getInstance(activity).showMoreGame();
		assertEquals("http://play.google.com/store/search?q=pub:acme",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void packageCheckSeesOnlyInstalledPackages() {
		// A fresh test has nothing installed, so the player counts as missing until install adds
		// it.
		assertFalse(RatingDialogHelper.isPackageInstalled(RuntimeEnvironment.getApplication(), "com.adobe.flashplayer"));
		TestSupport.install("com.adobe.flashplayer");
		assertTrue(RatingDialogHelper.isPackageInstalled(RuntimeEnvironment.getApplication(), "com.adobe.flashplayer"));
	}
}
