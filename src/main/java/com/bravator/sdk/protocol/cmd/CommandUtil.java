/*
 * Static helpers: logging under one tag, small byte helpers, and regex lookup of element text in
 * config XML.
 */
package com.bravator.sdk.protocol.cmd;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Logging, byte and config XML helpers of the protocol.
 */
public final class CommandUtil {
	private static final String TAG = "bravator";

	public static void log(String message) {
		Log.d(TAG, message);
	}

	/** Logs the method that calls it. */
	public static void trace() {
		Log.v(TAG, caller());
	}

	public static void debug() {
		Log.d(TAG, caller());
	}

	public static void logException(Exception e) {
		Log.w(TAG, e);
	}

	private static String caller() {
		// The fixed index holds only when caller is reached through trace or debug; called from
		// any other depth, it logs the wrong frame.
		return Thread.currentThread().getStackTrace()[4].toString();
	}

	public static boolean isEmpty(byte[] data) {
		return data == null || data.length == 0;
	}

	/**
	 * The contents of every element with this name, in document order.
	 */
	public static List<String> getValues(String xml, String name) {
		List<String> values = new ArrayList<String>();
		// Only a bare opening tag matches, so <AdID x="1"> is not found; DOTALL lets contents span
		// lines, and the lazy group stops at the first closing tag. E.g. "<AdID> 7 </AdID>" gives
		// "7".
		Matcher matcher = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
		while (matcher.find()) {
			values.add(matcher.group(1).trim());
		}
		return values;
	}

	/**
	 * The contents of the first element with this name, or an empty string.
	 */
	public static String getValue(String xml, String name) {
		List<String> values = getValues(xml, name);
		// Returns "" rather than null, so callers can test the length without a null check.
		return values.isEmpty() ? "" : values.get(0);
	}

	/**
	 * The file name at the end of a path, after its last '/' or '\'.
	 */
	public static String extractFileName(String path) {
		// E.g. "a/b\\c.png" gives "c.png"; with neither separator both indexes are -1, so the
		// whole path is returned.
		return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
	}

	public static void copyBytes(byte[] dst, int dstPos, byte[] src, int srcPos, int length) {
		// The destination comes first, the reverse of System.arraycopy's argument order.
		System.arraycopy(src, srcPos, dst, dstPos, length);
	}

	public static void clearBytes(byte[] data) {
		Arrays.fill(data, (byte) 0);
	}
}
