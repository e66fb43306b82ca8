/*
 * Shows the static about page and closes it when either back control is tapped.
 */
package com.veldelin.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import www.ysedu.com.R;

/**
 * About-us screen (layout about): a static page with a back button.
 */
public class AboutUsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		// One listener serves both the return icon and its text label, so a tap on either finishes
		// the screen.
		View.OnClickListener back = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		findViewById(R.id.all_return).setOnClickListener(back);
		findViewById(R.id.all_returntextView1).setOnClickListener(back);
	}
}
