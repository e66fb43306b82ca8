package com.veldelin.ui.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioGroup;

import com.veldelin.app.AppManager;
import com.veldelin.ui.download.DownloadActivity;
import com.veldelin.ui.message.ASClassRoom;
import com.veldelin.ui.util.DialogHelper;

import www.ysedu.com.R;

/**
 * Main screen: the bottom radio bar switches between the five tab root screens, each running
 * inside this group.
 */
@SuppressWarnings("deprecation")
public class MainActivityGroup extends ActivityGroup implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Tab roots, in the order of the radio buttons: home, search, message (classroom), lixian
	 * (downloads), study centre.
	 */
	private static final Class<?>[] TABS = { ASHomeActivity.class, SearchAllActivity.class,
			ASClassRoom.class, DownloadActivity.class, StudyCenterActivity.class };

	private ViewGroup container;
	private RadioGroup radioGroup;
	/**
	 * -1 until the first tab is shown, so that first switch doesn't record a previous tab;
	 * previous starts at 0, the home tab.
	 */
	private int current = -1;
	private int previous = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_group_bottom5_layout);
		container = (ViewGroup) findViewById(R.id.activity_group_container);
		radioGroup = (RadioGroup) findViewById(R.id.activity_group_radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		// Checking the first button fires onCheckedChanged, which shows the home tab.
		radioGroup.check(radioGroup.getChildAt(0).getId());
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// indexOfChild gives -1 when checkedId is no child of the bar, as after clearCheck, and
		// then nothing happens.
		int i = group.indexOfChild(group.findViewById(checkedId));
		if (i >= 0) {
			showTab(i);
		}
	}

	/** Shows tab i, starting its root screen the first time. */
	private void showTab(int i) {
		// Re-checking the shown tab neither restarts nor re-adds it.
		if (i == current) {
			return;
		}
		if (current >= 0) {
			previous = current;
		}
		current = i;
		// The simple class name is the id in the local activity manager, so coming back to a tab
		// reuses its running root.
		Window window = getLocalActivityManager().startActivity(TABS[i].getSimpleName(),
				new Intent(this, TABS[i]));
		Activity root = getLocalActivityManager().getActivity(TABS[i].getSimpleName());
		// tabGroup lets the root call goBack; roots that aren't AbsSubActivity get no link.
		if (root instanceof AbsSubActivity) {
			((AbsSubActivity) root).tabGroup = this;
		}
		View view = window.getDecorView();
		// Only the shown tab's decor view is ever in the container.
		container.removeAllViews();
		container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Back from a tab root's own return button: to the tab shown before it. */
	public void goBack() {
		// When previous equals current, as when only one tab has been shown, back goes to home.
		radioGroup.check(radioGroup.getChildAt(previous == current ? 0 : previous).getId());
	}

	/** BACK on any tab asks whether to leave the app (before the tab screen sees the key). */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Both down and up are consumed, so the dialog opens once per press, on release.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				DialogHelper.showExitDialog(this);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onBackPressed() {
		DialogHelper.showExitDialog(this);
	}
}
