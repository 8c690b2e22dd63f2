/*
 * Converts between byte arrays and hex text using a table of upper-case digits. Both directions
 * accept null.
 */
package com.test.typetrans;

/**
 * Conversions between bytes and upper-case hex text.
 */
public class TypeTrans {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * {0x1A, 0x02} gives "1A02"; null gives "".
	 */
	public static String byte2HexString(byte[] data) {
		if (data == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// The shift and mask take the high nibble, then the low one. The mask keeps a negative
			// byte's sign bits out, so (byte) 0xF0 gives "F0".
			sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * "1a02" gives {0x1A, 0x02}; an odd last digit is dropped, null or "" gives an empty array.
	 */
	public static byte[] hexString2ByteArray(String hex) {
		if (hex == null) {
			return new byte[0];
		}
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			// parseInt reads each pair in either case. A pair with non-hex characters throws
			// NumberFormatException.
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return data;
	}
}
