package com.veldelin.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import www.ysedu.com.R;

/**
 * About-us screen (layout about).
 */
public class AboutUsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
