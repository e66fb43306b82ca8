package com.veldelin.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veldelin.app.entity.Constants;

/**
 * The action is read but nothing acts on it, so receiving a broadcast has no effect.
 */
public class NotificationBroadCast extends BroadcastReceiver implements Constants{

	@Override
	public void onReceive(Context context, Intent intent) {
		
		intent.getAction();
	}
}
