/*
 * Content of an EOF frame, which ends one file; dispatches to handleEof, which does not read it.
 */
package com.bravator.sdk.protocol.cmd;

import com.bravator.sdk.protocol.BaseProtocol;

public final class WQEofContent extends WQContent {

	public WQEofContent(byte[] data) {
		super(data);
	}

	@Override
	public CommandAction doAction(BaseProtocol protocol) {
		return protocol.handleEof(this);
	}
}
