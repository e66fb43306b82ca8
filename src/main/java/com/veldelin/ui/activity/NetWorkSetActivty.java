package com.veldelin.ui.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import www.ysedu.com.R;

/**
 * Network setting screen (layout wangluo): the switch allows downloads over mobile data, stored
 * as preference "data"/"check" = false, which the download code reads (default true = ask first).
 */
public class NetWorkSetActivty extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wangluo);
		final SharedPreferences netSp = getSharedPreferences("data", MODE_PRIVATE);
		CheckBox allow = (CheckBox) findViewById(R.id.cb_zhiding1);
		// The box is the inverse of "check": checked stores false, and a missing key shows
		// unchecked.
		allow.setChecked(!netSp.getBoolean("check", true));
		allow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Written on every toggle, so leaving needs no save step.
				netSp.edit().putBoolean("check", !isChecked).commit();
			}
		});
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
