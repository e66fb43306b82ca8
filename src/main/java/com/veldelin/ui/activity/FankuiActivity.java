package com.veldelin.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import www.ysedu.com.R;

/**
 * Feedback screen (layout fankui).
 */
public class FankuiActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fankui);
	}
}
