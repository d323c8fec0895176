/*
 * Content of an ACK frame; dispatches to handleAck, which reads it as config text.
 */
package com.bravator.sdk.protocol.cmd;

import com.bravator.sdk.protocol.BaseProtocol;

public final class WQAckContent extends WQContent {

	public WQAckContent(byte[] data) {
		super(data);
	}

	@Override
	public CommandAction doAction(BaseProtocol protocol) {
		return protocol.handleAck(this);
	}
}
