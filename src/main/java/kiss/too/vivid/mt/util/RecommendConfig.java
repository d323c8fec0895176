/*
 * Keeps one publish-name string in the app's default shared preferences behind a single lazily
 * created instance. Reads fall back to a fixed default string until a value has been saved.
 */
package kiss.too.vivid.mt.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class RecommendConfig {
	
	private static final String DEFAULT_UM_ERROR_STRING = "legendteam";
	
	private static final String PUBLISH_NAME = "publish_name";
	
	private static RecommendConfig sRecommendConfig;
	
	private final Context mContext;

	private final SharedPreferences mSharedPreferences;

	private RecommendConfig(Context context) {
		mContext = context;
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	/**
	 * Not synchronized, so only the first caller's context is kept. Contexts passed by later
	 * callers are ignored for the life of the process.
	 */
	public static RecommendConfig getInstance(Context context) {
		if (sRecommendConfig == null) {
			sRecommendConfig = new RecommendConfig(context);
		}
		return sRecommendConfig;
	}
	
	public String getRecommendPublishName() {
		return mSharedPreferences.getString(PUBLISH_NAME, DEFAULT_UM_ERROR_STRING);
	}
	
	public void saveRecommendPublishName(String publishName) {
		mSharedPreferences.edit().putString(PUBLISH_NAME, publishName).commit();
	}

}
