package com.veldelin.ui.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns emoticon codes [\N] in chat text into the images f0..f71; other codes stay text.
 */
public class ExpressionUtil {

	public static SpannableString getExpressionString(Context context, String content, String regex) {
		SpannableString spannable = new SpannableString(content);
		Matcher matcher = Pattern.compile(regex).matcher(content);
		while (matcher.find()) {
			String code = matcher.group();
			int id = context.getResources().getIdentifier("f" + code.substring(2, code.length() - 1), "drawable",
					context.getPackageName());
			if (id != 0) {
				Drawable drawable = context.getResources().getDrawable(id);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}
