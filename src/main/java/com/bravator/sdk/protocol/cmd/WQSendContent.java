/*
 * Content of a SEND frame, one chunk of a file; handleSend copies its bytes into the current file.
 */
package com.bravator.sdk.protocol.cmd;

import com.bravator.sdk.protocol.BaseProtocol;

public final class WQSendContent extends WQContent {

	public WQSendContent(byte[] data) {
		super(data);
	}

	@Override
	public CommandAction doAction(BaseProtocol protocol) {
		return protocol.handleSend(this);
	}
}
