/*
 * Immutable pair of frame type and content; WQTransferData.setAction puts both into an outgoing
 * frame, keeping the same content array.
 */
package com.bravator.sdk.protocol.cmd;

/**
 * What a protocol sends next: the frame type and its content.
 */
public final class CommandAction {
	private final ResultCode type;
	private final byte[] content;

	public CommandAction(ResultCode type, byte[] content) {
		this.type = type;
		this.content = content;
	}

	public ResultCode getType() {
		return type;
	}

	public byte[] getContent() {
		return content;
	}
}
