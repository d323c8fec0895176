package kiss.too.vivid.mt;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.mobclick.android.OnlineConfigServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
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
	}

	private static void clear(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Starts the configuration server of the manifest's setting, serving the given parameters. */
	public static HttpServer serveOnlineConfig(String json) throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		String url = app.getPackageManager().getApplicationInfo(app.getPackageName(),
				PackageManager.GET_META_DATA).metaData.getString("UMENG_ONLINE_CONFIG_URL");
		File params = File.createTempFile("online", ".json");
		Files.write(params.toPath(), json.getBytes("UTF-8"));
		return OnlineConfigServer.start(URI.create(url).getPort(), params);
	}

	/** Runs the main looper until the condition holds, for 5 s at most. */
	public static boolean await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return condition.call();
	}
}
