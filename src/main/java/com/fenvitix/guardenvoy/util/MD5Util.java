/*
 * Turns text into its MD5 digest, written as 32 lower-case hex digits: 16 digest bytes at two
 * digits each.
 */
package com.fenvitix.guardenvoy.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/** Lower-case hex MD5 of the UTF-8 bytes of the text. */
	public static String string2MD5(String text) {
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		byte[] digest = md5.digest(text.getBytes(Charset.forName("UTF-8")));
		StringBuilder hex = new StringBuilder(digest.length * 2);
		for (byte b : digest) {
			// Each byte gives two digits, high nibble first. Masking with 0xf drops the sign bits
			// that >> copies in from a negative byte, so the byte 0xA5 gives "a", then "5".
			hex.append(Character.forDigit((b >> 4) & 0xf, 16));
			hex.append(Character.forDigit(b & 0xf, 16));
		}
		return hex.toString();
	}
}
