/*
 * Top bar built in code on the scaling RelativeLayout base. init sets the background and a scaled
 * height, then adds a back button on the left and a title that spans the bar. Callers set the
 * title text and the back button's click listener, and setLoginStyle makes the bar, the button and
 * the title visible.
 */
package com.veldelin.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import www.ysedu.com.R;

public class NavigationBar extends ASRelativeLayout {

	private static final int ID_BACK = 12041816;
	private static final int ID_TITLE = 12041820;

	private LinearLayout.LayoutParams navIconLP;
	private RelativeLayout.LayoutParams backBtnLP;
	private RelativeLayout.LayoutParams titleLP;

	private ImageTextBtn backBtn;
	private ASTextView title;

	public NavigationBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NavigationBar(Context context) {
		super(context);
		init();
	}

	private void init() {
		setBackgroundResource(R.drawable.bg_navigation);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,getIntForScalX(75));
		setLayoutParams(layoutParams);
		setGravity(Gravity.CENTER_HORIZONTAL);
		navIconLP = new LinearLayout.LayoutParams(getIntForScalX(56),getIntForScalX(56));
		initBack();
		initTitle();
	}

	private void initBack() {
		backBtnLP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The left margin is 18 raw pixels and does not go through the scale helpers.
		backBtnLP.leftMargin = 18;
		backBtnLP.addRule(RelativeLayout.CENTER_VERTICAL);
		backBtn = new ImageTextBtn(context);
		// The back arrow is drawn as the button's background, and the ImageTextBtn icon and label
		// are left unset.
		backBtn.setBackgroundResource(R.drawable.navigation_back);
		backBtn.setId(ID_BACK);
		backBtn.setGravity(Gravity.CENTER);
		backBtn.setLayoutParams(backBtnLP);
		addView(backBtn);
	}

	private void initTitle() {
		// The title spans the whole width with centered text, so it stays centered on the bar
		// whatever the back button's size.
		titleLP = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		titleLP.addRule(RelativeLayout.CENTER_VERTICAL);
		titleLP.setMargins(0, 2, 0, 2);
		title = new ASTextView(context);
		// Marquee scrolling runs only while the view is focused, which is why ASTextView always
		// reports itself as focused.
		title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		title.setSingleLine(true);
		// 29 is scaled by X and divided by density; with scalX 1 and density 2 that gives 14.5 sp.
		title.setTextSize(29 * scalX / density);
		title.setId(ID_TITLE);
		title.setGravity(Gravity.CENTER);
		title.setLayoutParams(titleLP);
		addView(title);
	}

	public void setBackBtnOnClick(View.OnClickListener onClickListener) {
		backBtn.setOnClickListener(onClickListener);
	}

	public void setHomeStyle() {
	}
	
	public void setLoginStyle() {// 登陆界面有返回按钮(等同于我的界面导航栏)
		backBtn.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		setVisibility(View.VISIBLE);
	}

	public void setTitle(String titleStr) {
		title.setText(titleStr);
	}

	private class ASTextView extends TextView {

		public ASTextView(Context context) {
			super(context);
			// getColor here is the enclosing bar's helper, which resolves resource ids through the
			// bar's context.
			setTextColor(getColor(R.color.navigation_text_while));
			setShadowLayer(1, 1, 1, getColor(R.color.navigation_text_shade));
		}
		
		@Override
		public boolean isFocused() {
			return true;
		}
	}

}
