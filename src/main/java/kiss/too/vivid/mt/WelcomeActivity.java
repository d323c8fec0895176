/*
 * Entry screen that requires the Flash player package. On each resume, it either builds the
 * welcome layout or shows a dialog that offers the Flash player store page or an exit. The welcome
 * layout has an ads view, a Play button that opens the game activity, and analytics calls. The
 * back key asks for confirmation before finishing. Destroying the screen calls the push ad and ad
 * mediation managers.
 */
package kiss.too.vivid.mt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.admogo.AdMogoManager;
import com.kuguo.ad.PushAdsManager;
import com.mobclick.android.MobclickAgent;

import kiss.too.vivid.mt.siguojunqi.R;

public class WelcomeActivity extends Activity {
	Button mPlayButton;
	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnPlay: {
				// Each tap starts a new game activity on top of this screen, which stays in the
				// back stack.
				Intent intent = new Intent(WelcomeActivity.this, KissTooVividActivity.class);
				startActivity(intent);
				break;
			}
			default:
				break;
			}

		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is built in onResume instead, so it is rebuilt after returning from the Flash
		// store page.
		super.onCreate(savedInstanceState);
	}

	private void showAdsLayout() {
		// Added on top of the current content view as a full-width strip, sized to its own height.
		addContentView(getLayoutInflater().inflate(R.layout.ads, null), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(checkFlashPlayer()){
			// setContentView replaces the previous content, so the ads view added next appears
			// once per resume rather than stacking.
			setContentView(R.layout.welcome_layout);

			showAdsLayout();
			mPlayButton = (Button) findViewById(R.id.btnPlay);
			mPlayButton.setOnClickListener(mClickListener);

			/* 友盟统计分析接口 */
			MobclickAgent.onError(this);
			MobclickAgent.update(this);
			MobclickAgent.setUpdateOnlyWifi(false);
			MobclickAgent.onResume(this);
		}else{
			// Without Flash, a new dialog is shown on every resume, so coming back from the store
			// without installing asks again.
			showAdobeFlashPlayerNeedDialog();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only a resume that found the Flash player called MobclickAgent.onResume.
		if (checkFlashPlayer()) {
			MobclickAgent.onPause(this);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		PushAdsManager.getInstance().receivePushMessage(this, true); 
		AdMogoManager.clear();  
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the activity finishes only through the dialog's
		// confirm button; the cancel button just closes the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// alert dialog to exit application
			new AlertDialog.Builder(this)
					.setTitle(R.string.app_name)
					.setMessage(R.string.exit_dialog_message)
					.setNeutralButton(R.string.exit_dialog_confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							})
					.setNegativeButton(R.string.exit_dialog_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	private void showAdobeFlashPlayerNeedDialog(){
		new AlertDialog.Builder(this)
		.setTitle(R.string.app_name)
		.setMessage(R.string.adobe_flash_need)
		.setPositiveButton(R.string.install_now,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// open the Flash Player page in the market
						RatingDialogHelper
								.getInstance(WelcomeActivity.this)
								.doRating(
										"com.adobe.flashplayer");
					}
				})
		.setNegativeButton(R.string.exit_app,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						WelcomeActivity.this.finish();
					}
				}).show();		
	}
	
	private boolean checkFlashPlayer(){
	     //检查flash player是否安装
        boolean isFlashPlayerInstalled = false;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so the catch
            // is the usual not-installed path.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(
                    "com.adobe.flashplayer", 0);
            if (packageInfo != null) {
                isFlashPlayerInstalled = true;
            }
        }catch (PackageManager.NameNotFoundException e) {
            isFlashPlayerInstalled = false;
        }
        return isFlashPlayerInstalled;
	}
}
