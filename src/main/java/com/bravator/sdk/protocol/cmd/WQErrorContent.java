/*
 * Content of an ERROR frame; dispatches to handleError.
 */
package com.bravator.sdk.protocol.cmd;

import com.bravator.sdk.protocol.BaseProtocol;

/**
 * Byte 0 is the error code.
 */
public final class WQErrorContent extends WQContent {

	public WQErrorContent(byte[] data) {
		super(data);
	}

	public int getErrorCode() {
		// Masked so the byte reads as 0 to 255, e.g. 0xE1 gives 225, not -31; empty content reads
		// as 0.
		return data.length > 0 ? data[0] & 0xff : 0;
	}

	@Override
	public CommandAction doAction(BaseProtocol protocol) {
		return protocol.handleError(this);
	}
}
