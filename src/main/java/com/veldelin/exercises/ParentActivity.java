package com.veldelin.exercises;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import www.ysedu.com.R;

/** Base of the exercise screens: no system title, title-bar hooks. */
public abstract class ParentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Subclasses must call this before setContentView: requestWindowFeature throws once
		// content has been set.
		super.onCreate(savedInstanceState);
		// The screens draw their own title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Wires the title bar once the screen's layout is set: all_return and all_okbtn go to the
	 * screen's onClick, or else to doAction1 and doAction2 (with the button's text).
	 */
	@Override
	public void onContentChanged() {
		// Runs on every setContentView, so the buttons of a new layout are wired again.
		super.onContentChanged();
		final View back = findViewById(R.id.all_return);
		final View ok = findViewById(R.id.all_okbtn);
		// A screen that implements OnClickListener receives both clicks itself; doAction1 and
		// doAction2 are then not called from here.
		View.OnClickListener listener = this instanceof View.OnClickListener ? (View.OnClickListener) this
				: new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v == back) {
							doAction1();
						} else {
							doAction2(v instanceof TextView ? ((TextView) v).getText().toString() : null);
						}
					}
				};
		// Either button may be missing from the layout; findViewById then returns null and it is
		// skipped.
		if (back != null) {
			back.setOnClickListener(listener);
		}
		if (ok != null) {
			ok.setOnClickListener(listener);
		}
	}

	/** Title-bar back action. */
	protected abstract void doAction1();

	/** Title-bar right-button action. */
	protected abstract void doAction2(String arg);
}
