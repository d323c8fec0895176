/*
 * A clickable image view that, on first attach, builds its own AdController, requests an ad and
 * polls the shared pending queue on the UI thread every 500 ms until it takes one. Until then it
 * shows the offline image if there is one; after that it stops polling and shows the ad's first
 * image. A click on a click-to-interactive ad queues this view on its AdService and sends the ad's
 * action, and onActionResult then opens the ad's page file from its unpacked package.
 */
package com.bravator.sdk.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bravator.sdk.ads.AdController;
import com.bravator.sdk.ads.AdService;
import com.bravator.sdk.model.AdvertisementProperties;
import com.bravator.sdk.protocol.ProtocolCore;
import com.bravator.sdk.protocol.ProtocolManager;
import com.bravator.sdk.protocol.cmd.ActionType;

import java.io.File;

/**
 * The SDK's start: once on screen it asks for an ad and shows the first image of the oldest
 * pending one. A click on an interactive ad sends its action; its result opens the ad's page.
 */
public class ADView extends ImageView implements View.OnClickListener, Runnable {
	private AdController controller;
	private AdvertisementProperties ad;

	public ADView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A view builds a controller and requests an ad only on its first attach.
		if (controller == null) {
			controller = new AdController(getContext());
			controller.refresh();
			post(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removes the pending poll so a detached view stops running it.
		removeCallbacks(this);
		super.onDetachedFromWindow();
	}

	/** Shows the oldest pending ad, or the offline one while none has come. */
	@Override
	public void run() {
		// Locked so two views never take the same ad.
		synchronized (AdService.pendingAds) {
			if (!AdService.pendingAds.isEmpty()) {
				ad = AdService.pendingAds.remove(0);
			}
		}
		// Once ad is set, run no longer posts itself, so the view keeps showing that ad.
		if (ad != null) {
			// An empty or null image list throws here.
			byte[] image = ad.getImageList().get(0);
			setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
		} else {
			if (AdService.offlineImage != null) {
				setImageBitmap(AdService.offlineImage);
			}
			// Polls again in 500 ms.
			postDelayed(this, 500);
		}
	}

	@Override
	public void onClick(View v) {
		// The action type is compared as text, e.g. value 1 matches "1"; ads built by PojoXml
		// always have an Action object, since it builds every nested field.
		if (ad != null && String.valueOf(ActionType.enum_CLICK_TO_INTERACTIVE.getValue()).equals(ad.getAction().getActionType())) {
			// Queued before the action is sent, so the view is waiting when the result arrives;
			// results go to waiting views oldest first.
			controller.adService.pendingViews.add(this);
			ProtocolCore.getInstance(ProtocolManager.getInstance(getContext())).sendAction(ad.getAdID());
		}
	}

	/** Opens the ad's interactive page from its saved page package. */
	public void onActionResult() {
		post(new Runnable() {
			@Override
			public void run() {
				// Reads ad when the posted code runs; the path is the ad's resource folder plus
				// the config's FileURL, e.g. .../bravator/res/1001/index.html.
				File page = new File(AdService.getResourceDir(getContext(), ad.getAdID()), ad.getInteractive().getFileURL());
				// NEW_TASK lets the activity start from a context that is not an activity.
				getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromFile(page)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		});
	}
}
