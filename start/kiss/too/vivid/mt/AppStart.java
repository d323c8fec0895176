/*
 * Runs the app once for inspection rather than to assert anything. Both loopback servers start
 * from the sample data, and the chosen activity gets 4 s of real time and of main-looper time. Its
 * window is then drawn to a bitmap, with any showing popup and dialog drawn on top. Texts are
 * printed in view-tree order; a view that is not visible is skipped along with all of its
 * children.
 */
package kiss.too.vivid.mt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravator.server.AdServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start under Robolectric, its host here: the stand-in servers of stubs/ run, the
 * activity named by -Dactivity (WelcomeActivity by default) starts, the texts that the screen shows
 * are printed and the screen is saved as target/screen.png. -Dflashplayer=true puts
 * com.adobe.flashplayer on the device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/**
	 * A JUnit test only so that Robolectric's runner hosts it; it asserts nothing.
	 */
	@Test
	public void start() throws Exception {
		HttpServer config = TestSupport.serveOnlineConfig(
				new String(Files.readAllBytes(Paths.get("stubs/data/online_config.json")), "UTF-8"));
		AdServer ads = TestSupport.serveAds(new File("stubs/data/ads"));
		if (Boolean.getBoolean("flashplayer")) {
			TestSupport.install("com.adobe.flashplayer");
		}
		// The property must name an Activity subclass: an unknown name fails in forName and any
		// other class fails in asSubclass.
		Class<?> activityClass = Class.forName(System.getProperty("activity", WelcomeActivity.class.getName()));
		Activity activity = Robolectric.buildActivity(activityClass.asSubclass(Activity.class)).setup().get();
		// 40 rounds of 100 ms sleep plus 100 ms of looper time, so server replies and delayed
		// posts such as the game's 3 s popup land before the capture.
		for (int i = 0; i < 40; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}

		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; a width or height of 0 would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		System.out.println("== " + activityClass.getSimpleName());
		printTexts(screen);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			System.out.println("== popup");
			printTexts(popup.getContentView());
			// The popup is drawn at the canvas origin, not at its place on the screen.
			popup.getContentView().draw(canvas);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			View window = dialog.getWindow().getDecorView();
			printTexts(window);
			// Centres the dialog: on a 480×800 screen a 400×200 dialog is moved by 40 and 300.
			canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		// FileOutputStream does not create folders, so target must already exist.
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("saved target/screen.png");
		config.stop(0);
		ads.close();
	}

	private static void printTexts(View view) {
		// An invisible or gone view is skipped with its whole subtree, so hidden texts are not
		// printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out of the printout.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
