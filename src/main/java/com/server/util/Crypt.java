/*
 * Holds two unrelated codings: a table-driven byte coding of data lines, whose encode and decode
 * are each other's inverse, and AES decryption of licence keys given as hex, using the fixed KEY.
 */
package com.server.util;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Crypt {
	private static final String KEY = "30606926A8321C021023B903DA09C295";

	/** Decodes an encoded data line byte by byte. */
	public static byte[] newnewdecrypt(byte[] bytes) {
		byte[] result = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			// The & 0xFF turns a signed byte into an index from 0 to 255; for example, byte -1
			// reads entry 255.
			result[i] = Constants.bDeCodeTable[bytes[i] & 0xFF];
		}
		return result;
	}

	/** Encodes a line into the format that newnewdecrypt reads. */
	public static String newnewencrypt(String line) {
		byte[] bytes = line.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = Constants.bEnCodeTable[bytes[i] & 0xFF];
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}

	public static String newencrypt(String line) {
		return newnewencrypt(line);
	}

	/**
	 * Decrypts a licence key (upper-case hex of an AES ciphertext) to its plain text.
	 * Anything that is not a licence key is refused with an IllegalArgumentException.
	 */
	public static String decrypt(String sLicense) {
		if (sLicense == null || sLicense.isEmpty()) {
			throw new IllegalArgumentException("dpi license key is empty");
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(HexFormat.of().parseHex(KEY), "AES"));
			byte[] plain = cipher.doFinal(HexFormat.of().parseHex(sLicense));
			// A new decoder reports bytes that are not valid UTF-8 instead of replacing them.
			// That, a padding failure, or text that is not even-length hex such as "not a key" all
			// end in the one "not valid" refusal.
			return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(plain)).toString();
		} catch (GeneralSecurityException | CharacterCodingException | IllegalArgumentException e) {
			throw new IllegalArgumentException("dpi license key is not valid", e);
		}
	}
}
