/*
 * Fetches the Umeng online-config value under the publish_name key on a background thread and
 * stores it through RecommendConfig. The value MobclickAgent already holds is returned and saved
 * when it is not empty. A refresh is then requested, and a listener registered after that request
 * saves any newer value when the server answers.
 */
package kiss.too.vivid.mt.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.mobclick.android.MobclickAgent;
import com.mobclick.android.UmengOnlineConfigureListener;

import org.json.JSONObject;

public class UmDataLoadManager {
    private static final String TAG = UmDataLoadManager.class.getSimpleName();

    public static final String UM_KEY = "publish_name";

    private static UmDataLoadManager sUmDataLoadManager;

    private final Context mContext;

    private UmDataLoadManager(Context context) {
        this.mContext = context;
    }

    /**
     * Lazily created and not synchronized, so only the first context passed is kept.
     */
    public static UmDataLoadManager getInstance(Context context) {
        if (sUmDataLoadManager == null) {
            sUmDataLoadManager = new UmDataLoadManager(context);
        }
        return sUmDataLoadManager;
    }

    /**
     * Returns the value MobclickAgent currently holds, which can be empty before any refresh has
     * completed.
     */
    private String loadUmData() {
        String srcString = MobclickAgent.getConfigParams(mContext, UM_KEY);
        MobclickAgent.updateOnlineConfig(mContext);
        MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener(){
            @Override
            public void onDataReceived(JSONObject data) {
                Log.d(TAG, " [loadUmData].[onDataReceived] Umeng data had updated, the data is :" + data);
                // Null or empty payloads are ignored. If the key is absent, optString falls back
                // to the stored name, so the saved value stays the same.
                if (data != null && data.length() != 0) {
                    RecommendConfig.getInstance(mContext).saveRecommendPublishName(data.optString(UM_KEY,
                            RecommendConfig.getInstance(mContext).getRecommendPublishName()));
                }
            }
        });
        Log.d(TAG, " [loadUmData] The Umeng data is : umString = " + srcString);
        return srcString;
    }

    public void loadRecommendPic() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String umString = loadUmData();
                if (!TextUtils.isEmpty(umString)) {
                    RecommendConfig.getInstance(mContext).saveRecommendPublishName(umString);
                }
                return null;
            }
        }.execute();
    }

}
