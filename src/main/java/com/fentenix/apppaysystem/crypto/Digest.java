/*
 * Returns the MD5 of a string's UTF-8 bytes as lower-case hex. Each byte becomes two digits, so
 * the 16-byte digest always yields 32 characters.
 */
package com.fentenix.apppaysystem.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Digest {

	/** @return 字符串 UTF-8 字节的 MD5，32 位小写十六进制 */
	public static String hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder builder = new StringBuilder();
			for (byte b : digest) {
				// With a Byte, %02x prints the unsigned value in two digits, so byte -85 becomes
				// "ab" and byte 5 becomes "05".
				builder.append(String.format("%02x", b));
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException e) {
			// Java platforms are required to provide MD5, so this case is only wrapped as an
			// unchecked exception.
			throw new IllegalStateException(e);
		}
	}
}
