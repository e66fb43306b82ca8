/*
 * Footer bar built on the scaling RelativeLayout base. Every constructor ends in init, which sets
 * the navigation background and a full-width layout whose height scales with the screen.
 */
package com.veldelin.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;

import www.ysedu.com.R;

public class HomeFooter extends ASRelativeLayout {

	public HomeFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public HomeFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HomeFooter(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		setBackgroundResource(R.drawable.bg_navigation);
		// The height uses the X factor: 75 with scalX 1.2 gives 90 pixels.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,getIntForScalX(75));
		setLayoutParams(layoutParams);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}

}
