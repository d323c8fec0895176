/*
 * Stand-in for the Umeng analytics SDK (the SDK can't be had here). Analytics and update checks do
 * nothing. The online configuration is real: a JSON object of parameters fetched from the server
 * that the manifest's UMENG_ONLINE_CONFIG_URL names, kept on the device and handed to the listener.
 */
package com.mobclick.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONObject;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	private static UmengOnlineConfigureListener sListener;

	public static void onError(Context context) {
	}

	public static void update(Context context) {
	}

	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/**
	 * Returns the value kept from the last fetch, or an empty string.
	 */
	public static String getConfigParams(Context context, String key) {
		return settings(context).getString(key, "");
	}

	public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
		sListener = listener;
	}

	/**
	 * Fetches the parameters in the background, keeps them, and hands them to the listener on the
	 * main thread.
	 */
	public static void updateOnlineConfig(Context context) {
		final Context appContext = context.getApplicationContext();
		new Thread() {
			@Override
			public void run() {
				try {
					String url = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(),
							PackageManager.GET_META_DATA).metaData.getString("UMENG_ONLINE_CONFIG_URL");
					InputStream in = new URL(url).openStream();
					final JSONObject params = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
					in.close();
					SharedPreferences.Editor editor = settings(appContext).edit();
					for (Iterator<String> keys = params.keys(); keys.hasNext();) {
						String key = keys.next();
						editor.putString(key, params.getString(key));
					}
					editor.commit();
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (sListener != null) {
								sListener.onDataReceived(params);
							}
						}
					});
				} catch (Exception e) {
					Log.w(TAG, "online config not fetched", e);
				}
			}
		}.start();
	}

	private static SharedPreferences settings(Context context) {
		return context.getSharedPreferences("mobclick_online_config", Context.MODE_PRIVATE);
	}
}
