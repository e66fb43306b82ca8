package com.veldelin.ui.message;

import android.content.Context;
import android.text.SpannableString;

/**
 * Turns emoticon codes in chat text into images; for now it returns the text as it is.
 */
public class ExpressionUtil {

	public static SpannableString getExpressionString(Context context, String content, String regex) {
		return new SpannableString(content);
	}
}
