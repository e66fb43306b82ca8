/*
 * Base for pages that swap themselves: replaceView asks the subclass's toFragment for the next
 * page, gives it the bundle as arguments and puts it in the simple_fragment container.
 */
package com.veldelin.ui.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import www.ysedu.com.R;

abstract class MyFragment extends Fragment {

	abstract Fragment toFragment();

	void  addClass(){};
	/**
	 * 替换当前Fragment中的View，效果相当于页面切换。
	 * 
	 * @param bundle
	 */
	public void replaceView(Bundle bundle) {
		Fragment f = toFragment();
		FragmentTransaction mFT = getFragmentManager().beginTransaction();
		f.setArguments(bundle);
		// The page is not added to the back stack, so the system back key does not return to the
		// old page.
		mFT.replace(R.id.simple_fragment, f);
		mFT.commit();
	}

}
