package com.veldelin.ui.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

/** Static helpers for toasts, highlighted list text and the contacts reload broadcast. */
public class UIHelper {

	/** Colour of the highlighted name in parseActiveReply. */
	private static final int NAME_COLOR = Color.parseColor("#1E88E5");

	public static void ToastMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ToastMessage(Context context, int msgResId) {
		Toast.makeText(context, msgResId, Toast.LENGTH_SHORT).show();
	}

	/** Returns "name word" with the name in the highlight colour. */
	public static CharSequence parseActiveReply(String name, String word) {
		SpannableStringBuilder sb = new SpannableStringBuilder(name);
		sb.setSpan(new ForegroundColorSpan(NAME_COLOR), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.append(" ").append(word);
		return sb;
	}

	/** Tells the recent-contacts and class lists to reload (they listen for ACTION_IGNORE_MESSAGE). */
	public static void sendBroadcastUpdate(Context context) {
		context.sendBroadcast(new Intent("ACTION_IGNORE_MESSAGE"));
	}
}
