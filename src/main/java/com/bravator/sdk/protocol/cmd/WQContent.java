/*
 * Base for frame contents: keeps the raw bytes and lets each subclass pick its protocol handler,
 * so the protocol needs no switch on type.
 */
package com.bravator.sdk.protocol.cmd;

import com.bravator.sdk.protocol.BaseProtocol;

import java.nio.charset.StandardCharsets;

/**
 * The content of a frame; each type calls its own handler of the protocol.
 */
public abstract class WQContent {
	protected final byte[] data;

	WQContent(byte[] data) {
		this.data = data;
	}

	public abstract CommandAction doAction(BaseProtocol protocol);

	public final byte[] getData() {
		return data;
	}

	public final String getText() {
		return new String(data, StandardCharsets.UTF_8);
	}
}
