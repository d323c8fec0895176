/*
 * Singleton facade over ProtocolCore that forwards key, value, flag and mode calls to the core and
 * rebroadcasts ad data and action results to its Observers.
 */
package com.bravator.sdk.protocol;

import android.content.Context;

import com.bravator.sdk.protocol.a.ActionResult;
import com.bravator.sdk.protocol.a.AdData;

import java.util.Observable;

public final class ProtocolManager extends Observable {

	private Context context;
	private static ProtocolManager instance;
	/**
	 * The core is obtained during field initialization, before the constructor body links it back
	 * through setManager.
	 */
	private ProtocolCore core = ProtocolCore.getInstance(this);

	private ProtocolManager() {
		core.setManager(this);
	}

	private ProtocolManager(Context context) {
		this();
		this.context = context;
	}

	/**
	 * Not synchronized; the context from the first call is kept, and contexts passed later are
	 * ignored.
	 */
	public static ProtocolManager getInstance(Context context) {
		if (instance == null) {
			instance = new ProtocolManager(context);
		}
		return instance;
	}

	public final Boolean isConnected() {
		return Boolean.valueOf(core != null && core.isConnected().booleanValue());
	}

	public final void setMode(int mode) throws Exception {
		core.setMode(mode);
	}

	public final void notifyAdResponse(AdData adData) {
		// Observable skips notifyObservers unless setChanged was called first.
		setChanged();
		notifyObservers(adData);
	}

	public final void notifyActionResult(ActionResult actionResult) {
		setChanged();
		notifyObservers(actionResult);
	}

	public final void setValue(String key, int value) throws Exception {
		core.setValue(key, value);
	}

	public final void setFlag(String flag, boolean value) {
		core.setFlag(flag, value);
	}

	public final boolean hasKey(String key) throws Exception {
		return core.hasKey(key);
	}

	public final String getValue(String key) throws Exception {
		return core.getValue(key);
	}

	public final void clearFlag() {
		if (core != null) {
			core.waiting = false;
		}
	}

	public final void setItem(String key, int value) throws Exception {
		core.setItem(key, value);
	}

	public final Context getContext() {
		return context;
	}

	public final void removeKey(String key) {
		core.removeKey(key);
	}

}
