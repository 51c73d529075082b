/*
 * Builds, once at class load, the byte tables that Crypt uses to encode and decode data lines.
 */
package com.server.util;

/**
 * Byte tables of the encoded line format. Bytes whose high bits are 111x (lead bytes of Chinese
 * characters) or 0000 (control characters such as '\t' and '\n') stay as they are; every other
 * byte is XORed with the key, so the tables are their own inverse and the tabs still split fields.
 */
public class Constants {
	public static final byte[] bKeys = { 5 };
	public static final byte[] bEnCodeTable = new byte[256];
	public static final byte[] bDeCodeTable = new byte[256];

	static {
		for (int i = 0; i < 256; i++) {
			byte b = (byte) i;
			bEnCodeTable[i] = ((b & 0xE0) == 0xE0 || (b & 0xF0) == 0x00) ? b : (byte) (b ^ bKeys[0]);
			// The decode table is filled at each encoded byte's index. This inverts the encoding
			// because XOR with bKeys[0] leaves unchanged the high four bits that pick a byte's
			// class.
			bDeCodeTable[bEnCodeTable[i] & 0xFF] = b;
		}
	}
}
