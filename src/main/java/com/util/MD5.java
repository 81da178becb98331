/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as lowercase hex.
 */
package com.util;

import java.security.MessageDigest;

public class MD5 {

	/**
	 * 字符串的 MD5（32 位小写十六进制）
	 */
	public static String getStringMD5String(String str) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
		StringBuilder builder = new StringBuilder();
		for (byte b : digest) {
			// Masking with 0xff stops negative bytes from sign-extending, so each byte prints as
			// exactly two digits, e.g. -1 becomes ff.
			builder.append(String.format("%02x", b & 0xff));
		}
		return builder.toString();
	}
}
