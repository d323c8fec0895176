/*
 * Builds and parses protocol frames and decides whether a reply belongs to the current session.
 * setAction keeps the session, so one object can be reused for every outgoing step, and matches
 * adopts the server's session on the first typed reply.
 */
package com.bravator.sdk.protocol.cmd;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * One frame: byte 0 the protocol version, byte 1 the type (a ResultCode value), byte 2 the
 * session's length, then the session and the content.
 */
public final class WQTransferData {
	/**
	 * Always written as byte 0; the parsing constructor does not check it.
	 */
	private static final byte VERSION = 1;
	private byte type;
	private String session;
	private byte[] content;

	public WQTransferData() {
		type = (byte) ResultCode.enum_UNKNOW.getValue();
		session = "";
		content = new byte[0];
	}

	/** A frame too short to hold its header reads as an empty enum_UNKNOW frame. */
	public WQTransferData(byte[] bytes) {
		this();
		// E.g. {1, 2, 3, 'a', 'b', 'c', 9} gives type 2, session "abc" and content {9}; a frame
		// shorter than its stated session keeps the defaults.
		if (bytes != null && bytes.length >= 3 && bytes.length >= 3 + bytes[2]) {
			type = bytes[1];
			session = new String(bytes, 3, bytes[2], StandardCharsets.UTF_8);
			content = Arrays.copyOfRange(bytes, 3 + bytes[2], bytes.length);
		}
	}

	public void copyFrom(WQTransferData other) {
		type = other.type;
		// Shares the content array rather than copying it.
		session = other.session;
		content = other.content;
	}

	public void setAction(CommandAction action) {
		type = (byte) action.getType().getValue();
		// The session is left unchanged, so the next frame goes out in the same session.
		content = action.getContent();
	}

	public byte[] toBytes() {
		byte[] sessionBytes = session.getBytes(StandardCharsets.UTF_8);
		byte[] bytes = new byte[3 + sessionBytes.length + content.length];
		bytes[0] = VERSION;
		bytes[1] = type;
		// The session length has to fit in one byte.
		bytes[2] = (byte) sessionBytes.length;
		System.arraycopy(sessionBytes, 0, bytes, 3, sessionBytes.length);
		System.arraycopy(content, 0, bytes, 3 + sessionBytes.length, content.length);
		return bytes;
	}

	/**
	 * A typed frame of this session matches, and so does one where either session is not set yet;
	 * a frame that opens a session while this one has none gives this one its session.
	 */
	public boolean matches(WQTransferData other) {
		// An untyped frame, such as one too short to parse, never matches.
		if (other.type == ResultCode.enum_UNKNOW.getValue()) {
			return false;
		}
		if (session.length() == 0) {
			// Adopts the other frame's session, even an empty one.
			session = other.session;
			return true;
		}
		// E.g. session "abc" matches "abc" or "", but not "abd".
		return other.session.length() == 0 || session.equals(other.session);
	}

	public byte getType() {
		return type;
	}

	public String getSession() {
		return session;
	}

	public WQContent getContent() {
		// The type byte indexes ResultCode.values() directly, so a byte outside 0 to 5 throws, and
		// enum_UNKNOW and enum_ERROR both become error content.
		switch (ResultCode.values()[type]) {
		case enum_ACK:
			return new WQAckContent(content);
		case enum_SEND:
			return new WQSendContent(content);
		case enum_COMMAND:
			return new WQCommandContent(content);
		case enum_EOF:
			return new WQEofContent(content);
		default:
			return new WQErrorContent(content);
		}
	}

	public void setSession(String session) {
		this.session = session;
	}
}
