/*
 * Receives create-class and join-class result broadcasts and passes each to the one listener set
 * for its kind. A later setter call replaces the earlier listener, and a result that arrives with
 * no listener set is dropped.
 */
package com.veldelin.ui.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veldelin.service.IMApi;

/**
 * 动态注册Receiver
 */
class MyBroadcastReceiver extends BroadcastReceiver 
{
	ICreateClass createClassListener;
	IJoinClass joinClassListener;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		handleReceive(intent);
	}
	/**
	 * Hands the chat server's answer to the listener of its kind.
	 */
	private void handleReceive(Intent intent) 
	{
		String action = intent.getAction();
		// A missing success extra counts as failure, and a missing classId reads as 0.
		boolean success = intent.getBooleanExtra("success", false);
		if (IMApi.ACTION_CREATE_CLASS_RESULT.equals(action) && createClassListener != null) {
			createClassListener.onCreateClass(success, intent.getIntExtra("classId", 0));
		} else if (IMApi.ACTION_JOIN_CLASS_RESULT.equals(action) && joinClassListener != null) {
			joinClassListener.onJoinClass(success, intent.getStringExtra("className"));
		}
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
