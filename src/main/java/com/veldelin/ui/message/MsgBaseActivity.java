/*
 * Base screen that sets the layout a subclass names and shows the subclass's header title in the
 * head_title view, which each such layout must contain. A null title keeps the layout's own text.
 */
package com.veldelin.ui.message;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import www.ysedu.com.R;

public abstract class MsgBaseActivity extends FragmentActivity{

	protected TextView header_title ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutRes());
		header_title = (TextView) findViewById(R.id.head_title);
		String headerTitle = getHeaderTitle();
		if(headerTitle!=null){
			
			header_title.setText(headerTitle);
		}
	
	}
	
	public abstract String getHeaderTitle();
	public abstract int getLayoutRes();

}
