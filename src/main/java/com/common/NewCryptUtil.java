/*
 * Passes licence-key decryption straight to Crypt.decrypt, with its empty and not-valid refusals,
 * while licensekey always throws, so no key is produced here.
 */
package com.common;

import com.server.util.Crypt;

public class NewCryptUtil {
	public static String decrypt(String sEncrypt) {
		return Crypt.decrypt(sEncrypt);
	}

	/** Licence keys are issued by the product's owner, not by this program. */
	public static String licensekey(UserPrivilege user) {
		throw new UnsupportedOperationException("licence keys are not issued here");
	}
}
