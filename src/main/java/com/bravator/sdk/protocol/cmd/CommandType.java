/*
 * Message codes for the connection's handler; each value is the what number of one message.
 */
package com.bravator.sdk.protocol.cmd;

/**
 * The what codes of the connection's messages.
 */
public enum CommandType {
	enum_SEND_ASYNC(1), enum_SEND_SYNC(2), enum_SEND_NO_RECV(3), enum_RECV(4);

	private final int value;

	CommandType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
