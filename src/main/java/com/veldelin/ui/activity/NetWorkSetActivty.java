package com.veldelin.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import www.ysedu.com.R;

/**
 * Network setting screen (layout wangluo).
 */
public class NetWorkSetActivty extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wangluo);
	}
}
