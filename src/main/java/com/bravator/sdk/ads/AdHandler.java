/*
 * Handler that, for message code 1, has the controller's ad service request a new ad using that
 * service's own context; any other code is ignored.
 */
package com.bravator.sdk.ads;

import android.os.Handler;
import android.os.Message;

import com.bravator.sdk.protocol.cmd.CommandUtil;

final class AdHandler extends Handler {
	private AdController controller;

	AdHandler(AdController controller) {
		this.controller = controller;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			controller.adService.requestNewAd(controller.adService.context);
			CommandUtil.log("get new message");
		}
	}
}
