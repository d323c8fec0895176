/*
 * Encodes and decodes command contents and sends replies and new commands to different protocol
 * handlers.
 */
package com.bravator.sdk.protocol.cmd;

import com.bravator.sdk.protocol.BaseProtocol;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Byte 0 is 1 when the command answers one, then the command's text.
 */
public final class WQCommandContent extends WQContent {

	public WQCommandContent(byte[] data) {
		super(data);
	}

	public static byte[] encode(boolean reply, String command) {
		byte[] text = command.getBytes(StandardCharsets.UTF_8);
		// E.g. encode(false, "AD") gives {0, 'A', 'D'}.
		byte[] data = new byte[text.length + 1];
		data[0] = (byte) (reply ? 1 : 0);
		System.arraycopy(text, 0, data, 1, text.length);
		return data;
	}

	public String getCommand() {
		// Needs at least the flag byte; the rest is decoded as UTF-8.
		return new String(Arrays.copyOfRange(data, 1, data.length), StandardCharsets.UTF_8);
	}

	@Override
	public CommandAction doAction(BaseProtocol protocol) {
		// Empty content counts as a new command, not a reply.
		return data.length > 0 && data[0] == 1 ? protocol.handleCommandReply(this) : protocol.handleCommand(this);
	}
}
