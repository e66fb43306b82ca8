package com.veldelin.ui.util;

/** Number parsing that falls back to a default. */
public class StringUtils {

	/** Parses s as an int, or returns def when s is null or not a number. */
	public static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** Parses s as a long, or returns def when s is null or not a number. */
	public static long toLong(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return def;
		}
	}
}
