/*
 * The value is compared as text with the config's ActionType, so 1 matches "1".
 */
package com.bravator.sdk.protocol.cmd;

/**
 * What a click on an ad does, as the config's Action/ActionType gives it.
 */
public enum ActionType {
	enum_CLICK_TO_INTERACTIVE(1);

	private final int value;

	ActionType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
