/*
 * Converts between byte arrays or strings and uppercase hexadecimal text, two digits per byte;
 * toHex(byte[]) is the form FileUtil uses for MD5 checksums.
 */
package com.ixneren.common;

public class Hex64 {

	private final static String  HEX = "0123456789ABCDEF";

	static public String toHex(String str) {
		if (str == null) {
			return null;
		}
		// String conversions in both directions use the platform default charset.
		return toHex(str.getBytes());
	}

	static public String fromHex(String str) {
		if (str == null) {
			return null;
		}
		return new String(toByte(str));
	}

	static public byte[] toByte(String hexEncoded) {
		byte[] result = new byte[hexEncoded.length()/2];
		for (int i=0; i<result.length; ++i) {
			result[i] = Integer.valueOf(hexEncoded.substring(2*i,2*i+2),16).byteValue();
		}
		return result;

	}

	static public String toHex(byte[] buf) {
		if (buf == null)
			return "";
		StringBuffer result = new StringBuffer(2*buf.length);
		for (int i = 0; i < buf.length; i++) {
			appendHex(result, buf[i]);
		}
		return result.toString();
	}

	static private void appendHex(StringBuffer sb, byte b) {
		// Masking the shifted value with 0x0f keeps negative bytes in range, so -1 becomes "FF".
		sb.append(HEX.charAt((b>>4)&0x0f)).append(HEX.charAt(b&0x0f));
	}

}
