package com.veldelin.ui.util;

import java.util.List;

/** Byte array helpers for the chat packets. */
public class ByteUtil {

	/** Concatenates the arrays in list order. */
	public static byte[] sysCopy(List<byte[]> list) {
		int len = 0;
		for (byte[] b : list) {
			len += b.length;
		}
		byte[] result = new byte[len];
		int pos = 0;
		for (byte[] b : list) {
			System.arraycopy(b, 0, result, pos, b.length);
			pos += b.length;
		}
		return result;
	}

	/** The low len bytes of value, low byte first (callers swap them to big-endian). */
	public static byte[] inttoByte(int value, int len) {
		byte[] b = new byte[len];
		for (int i = 0; i < len; i++) {
			b[i] = (byte) (value >> (8 * i));
		}
		return b;
	}

	/** Returns a followed by b. */
	public static byte[] byteMerger(byte[] a, byte[] b) {
		byte[] result = new byte[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}
}
