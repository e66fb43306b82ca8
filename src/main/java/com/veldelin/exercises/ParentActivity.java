package com.veldelin.exercises;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;

/** Base of the exercise screens: no system title, closes on the "finishSelf" broadcast, title-bar hooks. */
public abstract class ParentActivity extends Activity {

	// Any sender of ExercisesActivity.ACTION_1 closes every open exercise screen.
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screens draw their own title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		registerReceiver(finishReceiver, new IntentFilter(ExercisesActivity.ACTION_1));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(finishReceiver);
		super.onDestroy();
	}

	/** Title-bar back action. */
	protected abstract void doAction1();

	/** Title-bar right-button action. */
	protected abstract void doAction2(String arg);
}
