package com.veldelin.ui.util;

import java.security.MessageDigest;

/** MD5 hex digest, used for image cache file names. */
public class MD5Util {

	/** Returns the lower-case hex MD5 of the UTF-8 bytes of s. */
	public static String getMD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 always exist; fall back to the hash code.
			return String.valueOf(s.hashCode());
		}
	}
}
