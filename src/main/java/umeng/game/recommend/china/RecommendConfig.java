/*
 * Keeps the recommended app's package name and app count in the default shared preferences,
 * through one instance built lazily on first call.
 */
package umeng.game.recommend.china;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class RecommendConfig {

	/**
	 * The key's spelling must stay as it is, or values already saved can no longer be found.
	 */
	private static final String APP_PACKAGE_NAME = "AppPackagaName";

	private static final String APP_COUNT = "recommend_app_count";

	private static RecommendConfig sRecommendConfig;

	private final SharedPreferences mSharedPreferences;

	private RecommendConfig(Context context) {
		// The default preferences are shared with any other code in the app that uses them.
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Creates one shared instance on first use. The first caller's context is kept for all later
	 * calls.
	 */
	public static RecommendConfig getInstance(Context context) {
		if (sRecommendConfig == null) {
			sRecommendConfig = new RecommendConfig(context);
		}
		return sRecommendConfig;
	}

	/**
	 * Returns an empty string when no package name has been stored yet.
	 */
	public String getRecommendAppPackageName() {
		return mSharedPreferences.getString(APP_PACKAGE_NAME, "");
	}

	/**
	 * Stores the recommended app's package name, the online AppPackagaName value.
	 */
	public void saveRecommendPublishName(String packageName) {
		// commit writes the value before returning.
		mSharedPreferences.edit().putString(APP_PACKAGE_NAME, packageName).commit();
	}

	public int getRecommendAppCount() {
		// Returns 0 when no count has been saved.
		return mSharedPreferences.getInt(APP_COUNT, 0);
	}

	public void saveRecommendAppCount(int count) {
		mSharedPreferences.edit().putInt(APP_COUNT, count).commit();
	}
}
