package com.veldelin.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import www.ysedu.com.R;

/**
 * Login screen (layout login_layout).
 */
public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
	}
}
