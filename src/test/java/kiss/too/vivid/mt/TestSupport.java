/*
 * Holds helpers shared by the tests. It installs packages through Robolectric's package-manager
 * shadow and nulls the app's static singletons by reflection. It starts the loopback servers on
 * the ports that the manifest's meta-data URLs name, so the app under test reaches the same
 * server. It also polls a condition while running the main looper.
 */
package kiss.too.vivid.mt;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.bravator.server.AdServer;
import com.mobclick.android.OnlineConfigServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/** What the tests share: the device's packages, the singletons' reset and the online configuration. */
public final class TestSupport {

	public static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** The app's singletons outlive a test; each test starts without them. */
	public static void resetSingletons() throws Exception {
		clear(kiss.too.vivid.mt.util.RecommendConfig.class, "sRecommendConfig");
		clear(kiss.too.vivid.mt.util.UmDataLoadManager.class, "sUmDataLoadManager");
		clear(umeng.game.recommend.china.RecommendConfig.class, "sRecommendConfig");
		clear(com.bravator.sdk.protocol.ProtocolManager.class, "instance");
		clear(com.bravator.sdk.protocol.ProtocolCore.class, "instance");
		clear(com.bravator.sdk.ads.AdService.class, "cacheOfflineADs");
		clear(com.bravator.sdk.ads.AdService.class, "offlineImage");
		clear(com.bravator.sdk.cache.FileCache.class, "cleanedUp");
		// This collection is emptied in place rather than replaced like the fields above.
		com.bravator.sdk.ads.AdService.pendingAds.clear();
	}

	private static void clear(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		// setAccessible lets the write through whatever the field's access is. A name that no
		// longer matches makes getDeclaredField throw, and then every test's setUp fails.
		field.setAccessible(true);
		// A primitive can't take null, so a boolean field is set to false and every other field to
		// null. Any field listed here must therefore be a boolean or a reference type.
		field.set(null, field.getType() == boolean.class ? (Object) false : null);
	}

	private static int port(String setting) throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		// The meta-data value is parsed as a URI and only its port is kept; a URL with no port
		// gives -1.
		return URI.create(app.getPackageManager().getApplicationInfo(app.getPackageName(),
				PackageManager.GET_META_DATA).metaData.getString(setting)).getPort();
	}

	/** Starts the configuration server of the manifest's setting, serving the given parameters. */
	public static HttpServer serveOnlineConfig(String json) throws Exception {
		// The JSON is written to a temporary file because OnlineConfigServer.start takes a File.
		File params = File.createTempFile("online", ".json");
		Files.write(params.toPath(), json.getBytes("UTF-8"));
		return OnlineConfigServer.start(port("UMENG_ONLINE_CONFIG_URL"), params);
	}

	/** Starts the ad server of the manifest's setting, serving the ads of a folder. */
	public static AdServer serveAds(File folder) throws Exception {
		return AdServer.start(port("BRAVATOR_AD_SERVER"), folder);
	}

	/** Runs the main looper until the condition holds, for 5 s at most. */
	public static boolean await(Callable<Boolean> condition) throws Exception {
		// Each round sleeps 50 ms so other threads can work, then runs 50 ms of main-looper time
		// so their posted callbacks run. The condition is checked once more after the loop, so a
		// success in the last round still returns true.
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		return condition.call();
	}
}
