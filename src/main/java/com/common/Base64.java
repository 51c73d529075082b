/*
 * Decodes a Base64 value with Java's MIME decoder and reads the bytes as UTF-8, where malformed
 * sequences become replacement characters.
 */
package com.common;

import java.nio.charset.StandardCharsets;

public class Base64 {
	/** The UTF-8 text of a Base64 value; characters outside the Base64 alphabet are skipped. */
	public static String decode(String value) {
		return new String(java.util.Base64.getMimeDecoder().decode(value), StandardCharsets.UTF_8);
	}
}
