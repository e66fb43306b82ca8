/*
 * Formats a Date with a pattern chosen by the caller. A new SimpleDateFormat is built on each
 * call, so no formatter is shared between threads.
 */
package com.veldelin.ui.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

/*DateUtil.java
 *
 *时间表示形式转换
 *
 *
 */

public class DateUtil {
	@SuppressLint("SimpleDateFormat")
	public static String do4Format(Date date, String sFormat) {
		SimpleDateFormat sdf = new SimpleDateFormat(sFormat);
		return sdf.format(date);
	}
}
