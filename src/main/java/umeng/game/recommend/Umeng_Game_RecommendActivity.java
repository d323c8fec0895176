/*
 * Shows the ads layout and, on creation, asks the Umeng recommendation manager to check the
 * network and possibly prompt once for a recommended app.
 */
package umeng.game.recommend;

import android.app.Activity;
import android.os.Bundle;

import kiss.too.vivid.mt.siguojunqi.R;

import umeng.game.recommend.china.UmDataLoadManager;

public class Umeng_Game_RecommendActivity extends Activity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ads);
        UmDataLoadManager.getInstance().recommendApps(this);
    }
}
