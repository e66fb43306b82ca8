package com.veldelin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.veldelin.app.AppManager;
import com.veldelin.ui.util.DialogHelper;

/**
 * Base of the app's screens: registers with AppManager, goes back inside MainActivityGroup when it
 * hosts the screen as a tab, and asks to exit on BACK at a tab root.
 */
public class AbsSubActivity extends FragmentActivity {

	/** The tab host running this screen as a tab root (set by it), else null. */
	MainActivityGroup tabGroup;

	/**
	 * Every screen built on this class registers once per creation, paired with removeActivity in
	 * onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Leaves this screen: as a tab, back to the previous tab; standalone, finishes with the result.
	 */
	public void gobackWithResult(int resultCode, Intent data) {
		// A tab root steps back through its host; the result is not delivered in that case.
		if (tabGroup != null) {
			tabGroup.goBack();
		} else {
			setResult(resultCode, data);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if (tabGroup != null) {
			// a tab root: BACK asks whether to leave the app
			DialogHelper.showExitDialog(tabGroup);
		} else {
			super.onBackPressed();
		}
	}
}
