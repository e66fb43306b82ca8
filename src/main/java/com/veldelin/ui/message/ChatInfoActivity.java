/*
 * Screen that supplies only its layout to MsgBaseActivity and returns no header title.
 */
package com.veldelin.ui.message;

import www.ysedu.com.R;

public class ChatInfoActivity extends MsgBaseActivity {

	@Override
	public int getLayoutRes() {
		return R.layout.activity_chatinfo;
	}

	@Override
	public String getHeaderTitle() {
		return null;
	}

}
