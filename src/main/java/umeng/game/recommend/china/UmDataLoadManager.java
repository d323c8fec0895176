/*
 * Decides whether to show a one-time dialog suggesting an app from the market, and refreshes the
 * Umeng online config in the background. recommendApps first needs a network connection, then
 * reads the stored package name and starts loadRecommendData before any other check, so the config
 * refreshes even when no dialog follows. It returns early when the name is empty or shorter than
 * five characters, when the package is installed, or when the stored counter is above zero.
 * Otherwise it increments the counter and shows the dialog. Online config that arrives later saves
 * a publish name and sets the counter back to zero.
 */
package umeng.game.recommend.china;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.mobclick.android.UmengOnlineConfigureListener;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class UmDataLoadManager {
    private static final String TAG = UmDataLoadManager.class.getSimpleName();

    public static final String UM_KEY = "AppPackagaName";

    private static UmDataLoadManager sUmDataLoadManager;

    /**
     * Held weakly so the singleton does not keep an activity alive. It is replaced on every
     * recommendApps call, and all later callbacks read the latest one.
     */
    private WeakReference<Context> mContext;

    private UmDataLoadManager() {

    }

    public static UmDataLoadManager getInstance() {
        if (sUmDataLoadManager == null) {
            sUmDataLoadManager = new UmDataLoadManager();
        }
        return sUmDataLoadManager;
    }

    public void recommendApps(Context context) {
        mContext = new WeakReference<Context>(context);

        if (!NetworkStatusWatcher.isNetworkAvailable(mContext.get())) {
        	return;
        }

        final String recommendAppPackageName = RecommendConfig.getInstance(mContext.get())
                .getRecommendAppPackageName();

        loadRecommendData();

        // Five characters is the minimum accepted length; for example "a.b.c" passes while "abcd"
        // returns here.
        if (TextUtils.isEmpty(recommendAppPackageName) || recommendAppPackageName.length() < 5) {
            return;
        }
        if (isPackageInstalled(mContext.get(), recommendAppPackageName)) {
            return;
        }

        // Only recommend once until the online config resets the counter
        int recommendCount = RecommendConfig.getInstance(context).getRecommendAppCount();
        // A count of zero or below allows one prompt and stores count + 1, so 0 becomes 1. The
        // next call then returns here until the online config resets the counter to 0.
        if (recommendCount <= 0) {
            RecommendConfig.getInstance(context).saveRecommendAppCount(recommendCount + 1);
        } else {
            return;
        }

        new AlertDialog.Builder(mContext.get())
                .setTitle("亲!发现好东东了哟!")
                .setMessage("亲！发现一款十分适合您，十分好用又好玩的程序了哟！尝尝鲜吧！").setPositiveButton("尝鲜", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The market URI opens the store page for the package. If no activity
                            // can handle it, startActivity throws, and the toast tells the user
                            // that no market client was found.
                            Uri uri = Uri.parse("market://details?id=" + recommendAppPackageName);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            mContext.get().startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(mContext.get(), "没有发现市场客户端", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).show();
    }

    private String loadUmData() {
        String umString = MobclickAgent.getConfigParams(mContext.get(), UM_KEY);
        if (!TextUtils.isEmpty(umString)) {
            RecommendConfig.getInstance(mContext.get()).saveRecommendPublishName(umString);
        }
        MobclickAgent.updateOnlineConfig(mContext.get());
        MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener(){
            @Override
            public void onDataReceived(JSONObject data) {
                if (data == null || data.length() == 0) {
                    return;
                }

                try {
                    // getString throws when the key is missing, so the counter reset on the
                    // following line is skipped as well and nothing is saved.
                    RecommendConfig.getInstance(mContext.get()).saveRecommendPublishName(data.getString(UM_KEY));
                    RecommendConfig.getInstance(mContext.get()).saveRecommendAppCount(0);
                } catch (JSONException e) {

                }

            }
        });
        return umString;
    }

    /**
     * Any package the package manager knows about counts as installed; getPackageInfo throws
     * NameNotFoundException for unknown names.
     */
    public boolean isPackageInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packagename, 0);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void loadRecommendData() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String umString = loadUmData();
                if (!TextUtils.isEmpty(umString)) {
                    RecommendConfig.getInstance(mContext.get()).saveRecommendPublishName(umString);
                }
                return null;
            }
        }.execute();
    }

}
