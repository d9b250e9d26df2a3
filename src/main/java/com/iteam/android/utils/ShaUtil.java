package com.iteam.android.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 digests.
 */
public class ShaUtil {

	/**
	 * SHA-256 of the UTF-8 bytes of text, as lower-case hex.
	 */
	public static String toSha256String(String text) throws NoSuchAlgorithmException {
		// Every Java platform must support SHA-256. A null text throws NullPointerException.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder(digest.length * 2);
		for (byte b : digest) {
			// The mask turns a negative byte into 0-255, so each byte gives exactly two hex
			// digits. For example, byte -1 becomes 255, which prints as "ff".
			sb.append(String.format("%02x", b & 0xff));
		}
		// Always 64 characters, because the digest is 32 bytes.
		return sb.toString();
	}
}
