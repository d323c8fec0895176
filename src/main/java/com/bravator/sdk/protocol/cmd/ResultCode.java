/*
 * Each value's number is also its position in the enum, which WQTransferData.getContent relies on
 * when it indexes values() by the type byte.
 */
package com.bravator.sdk.protocol.cmd;

/**
 * The type of a frame, its byte 1.
 */
public enum ResultCode {
	enum_UNKNOW(0), enum_ACK(1), enum_SEND(2), enum_COMMAND(3), enum_EOF(4), enum_ERROR(5);

	private final int value;

	ResultCode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
