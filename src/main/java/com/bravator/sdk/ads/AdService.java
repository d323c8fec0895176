/*
 * Registers an observer on the protocol manager when built, after trimming the file cache, and
 * asks ProtocolCore for ads. Loaded ads end up in static state that every view shares: the offline
 * cache, the pending queue and the offline image. Views read these statics from the UI thread,
 * which is why ADView locks the pending queue when it takes from it.
 */
package com.bravator.sdk.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.bravator.sdk.cache.FileCache;
import com.bravator.sdk.model.AdvertisementProperties;
import com.bravator.sdk.model.CacheOfflineADs;
import com.bravator.sdk.model.PojoXml;
import com.bravator.sdk.model.PojoXmlFactory;
import com.bravator.sdk.protocol.ProtocolCore;
import com.bravator.sdk.protocol.ProtocolManager;
import com.bravator.sdk.widget.ADView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the protocol for ads; its AdObserver puts the loaded ones in the offline cache or on the
 * queue that the views show from.
 */
public final class AdService {
	/**
	 * Static, so every AdService and view shares the same offline ads; loadImages needs it set and
	 * non-empty.
	 */
	static CacheOfflineADs cacheOfflineADs;
	/**
	 * Shared by every view; ADView takes from index 0 while holding a lock on this list.
	 */
	public static final List<AdvertisementProperties> pendingAds = new ArrayList<AdvertisementProperties>();
	/** The newest offline ad's first image, shown while no other ad is waiting. */
	public static Bitmap offlineImage;
	final Context context;
	final PojoXmlFactory pojoXmlFactory = new PojoXmlFactory();
	PojoXml pojoXml;
	boolean pendingSave;
	/** The views whose action waits for its result, oldest first. */
	public final List<ADView> pendingViews = new ArrayList<ADView>();

	AdService(Context context) {
		// Holding the application context rather than a view's keeps the view's activity from
		// living as long as this service.
		this.context = context.getApplicationContext();
		FileCache.trimCache(this.context);
		// Nothing moves into the cache or the queue until this observer is registered.
		ProtocolManager.getInstance(this.context).addObserver(new AdObserver(this));
	}

	void requestNewAd(Context context) {
		// The request goes through the shared ProtocolCore, which starts a new session; the ad
		// reaches the observer later, not this method.
		ProtocolCore.getInstance(ProtocolManager.getInstance(context)).requestAd();
	}

	void loadImages() {
		List<AdvertisementProperties> ads = cacheOfflineADs.getOfflineADs();
		// Takes the first image of the last offline ad added; an empty offline list or image list
		// throws here.
		byte[] image = ads.get(ads.size() - 1).getImageList().get(0);
		offlineImage = BitmapFactory.decodeByteArray(image, 0, image.length);
	}

	/** The folder of an ad's page package, under the cache's "res/" folder. */
	public static String getResourceDir(Context context, String adId) {
		// Uses external storage when it is mounted and the app's private files folder otherwise;
		// e.g. adId "1001" gives root/bravator/res/1001.
		File root = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory()
				: context.getFilesDir();
		return new File(root, "bravator/res/" + adId).getPath();
	}
}
