/*
 * Immutable result of an ad's action; ProtocolCore sets success only when the server answers "OK".
 */
package com.bravator.sdk.protocol.a;

/**
 * The server's answer to an ad's action.
 */
public final class ActionResult {
	private final boolean success;

	public ActionResult(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}
}
