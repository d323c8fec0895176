/*
 * Turns updates from ProtocolManager into ad state on AdService. A loaded AdData with non-empty
 * config and a non-empty first image is parsed into AdvertisementProperties, and its first
 * resource blob is saved under the ad's resource directory. The ad is then either added to the
 * shared offline cache, with a pending save flagged, or queued in the shared pendingAds list under
 * that list's lock. A successful ActionResult goes to the view at index 0 of pendingViews, which
 * is then removed.
 */
package com.bravator.sdk.ads;

import com.bravator.sdk.model.AdvertisementProperties;
import com.bravator.sdk.model.CacheOfflineADs;
import com.bravator.sdk.protocol.ProtocolManager;
import com.bravator.sdk.protocol.cmd.CommandUtil;
import com.bravator.sdk.protocol.a.ActionResult;
import com.bravator.sdk.protocol.a.AdData;
import com.bravator.sdk.util.StreamSaver;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

final class AdObserver implements Observer
{
	private AdService adService;

	AdObserver(AdService adService)
	{
		this.adService = adService;
	}

	@Override
	public final void update(Observable sender, Object data)
	{
		CommandUtil.trace();
		if (sender instanceof ProtocolManager)
		{
			if (data instanceof AdData)
			{
				AdData adData = (AdData) data;
				if (adData.isLoaded() && adData.getConfigData().length() > 0)
				{
					List<byte[]> imageList = adData.loadImages(adService.context);
					// A null list, an empty list or a zero-length first image drops the ad without
					// any log.
					if (imageList != null && imageList.size() != 0 && imageList.get(0) != null && imageList.get(0).length != 0)
					{
						adService.pojoXml = adService.pojoXmlFactory.createPojoXml();
						AdvertisementProperties pojo = (AdvertisementProperties) adService.pojoXml.getPojo(adData.getConfigData(), AdvertisementProperties.class);
						pojo.setImageList(imageList);

						// Any failure here is swallowed and the ad is still registered, including
						// an empty resource list, whose get(0) throws.
						try
						{
							ByteArrayInputStream is = new ByteArrayInputStream(adData.loadResourceData(adService.context).get(0));
							StreamSaver.save(is, AdService.getResourceDir(adService.context, pojo.getAdID()));
						} catch (Exception e)
						{
						}

						CommandUtil.log("AdID:" + pojo.getAdID() + " Type:" + pojo.getType() + "  ActionType:" + pojo.getAction().getActionType() + "  offline:"
								+ pojo.getIsOffline() + "  ImageList count:" + adData.loadImages(adService.context).size());
						if (pojo.getIsOffline().equals("Y"))
						{
							if (AdService.cacheOfflineADs == null)
							{
								AdService.cacheOfflineADs = new CacheOfflineADs();
							}
							AdService.cacheOfflineADs.addOfflineAD(pojo);
							adService.loadImages();
							adService.pendingSave = true;
						} else
						{
							synchronized (AdService.pendingAds)
							{
								AdService.pendingAds.add(pojo);
								CommandUtil.debug();
							}
						}
					}
				}
			} else if (data instanceof ActionResult)
			{
				if (((ActionResult) data).isSuccess())
				{
					CommandUtil.log("Got IA result");
					adService.pendingViews.get(0).onActionResult();
					adService.pendingViews.remove(0);
				}
			}
		}
	}
}
