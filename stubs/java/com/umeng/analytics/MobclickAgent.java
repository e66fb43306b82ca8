// Stand-in for Umeng analytics' com.umeng.analytics.MobclickAgent (no package on Maven Central): sends nothing.
package com.umeng.analytics;

import android.content.Context;

/** Page-visit analytics hooks; this stand-in records and sends nothing. */
public class MobclickAgent {

	/**
	 * Both hooks are empty in this stub; Umeng's own SDK records session start and end.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
