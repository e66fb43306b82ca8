package com.veldelin.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import www.ysedu.com.R;

/**
 * Register screen (layout register_layout).
 */
public class RegisterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
	}
}
