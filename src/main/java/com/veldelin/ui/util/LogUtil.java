/*
 * Logging wrappers that drop messages unless ISLOG, for i and d, or ISLOG_E, for e, is true. The
 * one-argument forms use the tag LogUtil.
 */
package com.veldelin.ui.util;

import android.util.Log;

public class LogUtil {
	private static String TAG = "LogUtil";
	/**
	 * Both flags start true and nothing in this class changes them, so every call logs until they
	 * are edited here.
	 */
	private static boolean ISLOG = true;//控制是否打印
	private static boolean ISLOG_E = true;//控制是否打印

	public static void i(String tag, String string) {
		if (ISLOG) {

			Log.i(tag, string);
		}
	}

	public static void i( String string) {
		if (ISLOG) {

			Log.i(TAG, string);
		}
	}

	public static void d(String tag, String string) {
		if (ISLOG) {
			Log.d(tag, string);
		}
	}

	public static void d( String string) {
		if (ISLOG) {
			Log.d(TAG, string);
		}
	}

	public static void e(String tag, String string) {
		if (ISLOG_E) {
			Log.i(tag, string);
		}
	}

	public static void e( String string) {
		if(ISLOG_E){
			Log.i(TAG, string);
		}
	}


}
