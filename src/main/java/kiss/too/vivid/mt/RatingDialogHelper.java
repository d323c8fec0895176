/*
 * Opens store pages and checks whether a package is installed. It can open the market details page
 * for a package, or a Play store search for the publisher named in RecommendConfig. One shared
 * instance is used, and activities are started from whichever context was passed to the latest
 * getInstance call.
 */
package kiss.too.vivid.mt;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import kiss.too.vivid.mt.util.RecommendConfig;

public class RatingDialogHelper {
	static Context mContext;
	private static RatingDialogHelper mRatingDialogHelper;
	public static final String MARKET_PACKAGE_NAME = "com.android.vending";

	public static RatingDialogHelper getInstance(Context context) {
		// Overwritten on every call, even when the instance already exists.
		mContext = context;
		if (mRatingDialogHelper == null) {
			mRatingDialogHelper = new RatingDialogHelper();
		}
		return mRatingDialogHelper;
	}

	public void doRating(String packageName) {
		try {
			// 发送用户评论, 打开market rating app的设置
			Uri uri = Uri.parse("market://details?id=" + packageName);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			it.addCategory(Intent.CATEGORY_BROWSABLE);

			// If startActivity fails, for example when no app handles the URI, the exception is
			// swallowed and nothing opens.
			mContext.startActivity(it);
		} catch (Exception e) {
		}
	}
	
	public void showMoreGame() {
		try {
			RecommendConfig config = RecommendConfig.getInstance(mContext);
			// The publisher name is appended to the query as it is, after the pub: prefix.
			Uri uri = Uri.parse("http://play.google.com/store/search?q=pub:" + config.getRecommendPublishName());
			Intent it = new Intent(Intent.ACTION_VIEW, uri);

			mContext.startActivity(it);
		} catch (Exception e) {
		}
	}

	public static boolean isPackageInstalled(Context context, String packagename) {
		PackageManager pm = context.getPackageManager();
		boolean installed = false;
		try {
			// getPackageInfo throws NameNotFoundException for an absent package, and the catch
			// turns that into false.
			PackageInfo packageInfo = pm.getPackageInfo(packagename, 0);
			if (packageInfo != null) {
				installed = true;
			} else {
				installed = false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}

		return installed;
	}
}
