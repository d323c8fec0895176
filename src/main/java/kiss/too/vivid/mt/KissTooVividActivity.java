/*
 * Shows the game page from the app's bundled assets in a WebView with plugins enabled, and asks
 * the recommendation manager to recommend apps. Three seconds after setup, it shows the ads layout
 * in a popup across the top of the screen. The delayed task is kept so that onDestroy can remove
 * it and dismiss any popup it showed.
 */
package kiss.too.vivid.mt;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import kiss.too.vivid.mt.siguojunqi.R;
import kiss.too.vivid.mt.util.DisplayManager;

import umeng.game.recommend.china.UmDataLoadManager;

public class KissTooVividActivity extends Activity {
    WebView mWebView;
    PopupWindow mPopupWindow;
    /**
     * Kept in a field so the same Runnable instance can later be removed from the WebView's queue.
     */
    Runnable mShowPopup;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        initView();

        UmDataLoadManager manager = UmDataLoadManager.getInstance();
        manager.recommendApps(this);
    }

    private void initView() {
        mWebView = (WebView) findViewById(R.id.webview);

        mWebView.getSettings().setPluginsEnabled(true);
        mWebView.loadUrl("file:///android_asset/game.html");

        mShowPopup = new Runnable() {
            @Override
            public void run() {
                PopupWindow popupWindow = new PopupWindow(KissTooVividActivity.this);
                View contentView = LayoutInflater.from(KissTooVividActivity.this).inflate(
                        R.layout.ads, null);
                popupWindow.setContentView(contentView);
                // Sized to the full screen width and 48 dip tall, converted by
                // DisplayManager.dipToPixel.
                popupWindow.update(0, 0, getResources().getDisplayMetrics().widthPixels,
                        DisplayManager.dipToPixel(48));
                popupWindow.showAtLocation(mWebView, Gravity.TOP, 0, 0);
                // Stored so onDestroy can dismiss the popup once it has been shown.
                mPopupWindow = popupWindow;
            }
        };
        // Posting through the WebView runs the task on the UI thread once 3000 ms have passed.
        mWebView.postDelayed(mShowPopup, 1000 * 3);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A popup that is shown closes with the screen, and one not yet shown never shows.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        if (mWebView != null) {
            mWebView.removeCallbacks(mShowPopup);
            // Let the webview do some clear work.
            mWebView.destroy();
        }
    }

}
