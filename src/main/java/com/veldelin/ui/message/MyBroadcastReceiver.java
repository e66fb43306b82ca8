package com.veldelin.ui.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 动态注册Receiver
 */
class MyBroadcastReceiver extends BroadcastReceiver 
{
	/**
	 * Each listener holds one callback; setting a new one replaces the old.
	 */
	ICreateClass createClassListener;
	IJoinClass joinClassListener;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		handleReceive(intent);
	}
	/**
	 * Only reads the action; neither listener is ever invoked from here.
	 */
	private void handleReceive(Intent intent) 
	{
		intent.getAction();
	}


	public void setCreateClassListener(ICreateClass createClassListener) {
		this.createClassListener = createClassListener;
	}
	public void setJoinClassListener(IJoinClass joinClassListener) {
		this.joinClassListener = joinClassListener;
	}
	
	interface ICreateClass{
		public void onCreateClass(boolean success,int classId);
	}
	interface IJoinClass{
		public void onJoinClass(boolean success,String className);
	}
}
