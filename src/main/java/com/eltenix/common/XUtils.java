/*
 * Formats bytes as hex for logs: two upper-case digits per byte, separated by spaces in arrays,
 * and an empty string for null.
 */
package com.eltenix.common;

public class XUtils {
	public static String Byte2Hex(byte b) {
		return String.format("%02X", b & 0xff);
	}

	public static String ByteArrToHex(byte[] arr) {
		StringBuilder sb = new StringBuilder();
		if (arr != null) {
			for (byte b : arr) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(Byte2Hex(b));
			}
		}
		return sb.toString();
	}
}
