/*
 * Dialog in the Dialog style that shows a message view inflated from a layout and centered in its
 * window; setLoadText changes that message while the dialog exists.
 */
package com.veldelin.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import www.ysedu.com.R;

public class LoadingDialog extends Dialog {

	private LayoutInflater inflater;

	private Context mContext;

	private WindowManager.LayoutParams lp;

	private TextView loadtext;

	public LoadingDialog(Context context) {
		super(context, R.style.Dialog);
		mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.search_toast_layout, null);
		loadtext = (TextView)layout.findViewById(R.id.search_dialog_msg);
		setContentView(layout);
		// The window attributes are read, given center gravity and written back, because editing
		// the copy alone does not move the window.
		lp = getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		getWindow().setAttributes(lp);
	}
	
	public void setLoadText(String content) {
		loadtext.setText(content);
	}
}
