/*
 * A base activity that shows the base layout and adds the subclass's detail view next to its
 * navigation bar. The back button is rebound to onBackPressed on each resume, and the menu key is
 * consumed.
 */
package com.veldelin.ui.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import www.ysedu.com.R;

/**
 * Subclasses supply their content through getDetailView, which goes below the navigationbar view
 * of the base layout.
 */
public abstract class SimpleActivity extends Activity {

	public NavigationBar bar;
	LinearLayout layout;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.base);
		bar = (NavigationBar) findViewById(R.id.navigationbar);
		// The cast requires the bar's direct parent to be a LinearLayout; any other parent throws
		// ClassCastException.
		layout = (LinearLayout) bar.getParent();
		// Added after the bar and sized to match the parent in both directions.
		layout.addView(getDetailView(), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	}

	public NavigationBar getNavigationBar() {
		return bar;
	}

	/**
	 * This is called during super.onCreate, so fields that a subclass sets later in its own
	 * onCreate are not yet available.
	 */
	protected abstract View getDetailView();

	@Override
	protected void onResume() {
		super.onResume();
		// Because this runs on every resume, it replaces any back-button listener that a subclass
		// set in onCreate.
		getNavigationBar().setBackBtnOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				onBackPressed();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is swallowed
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
	}
}
