/*
 * Turns each ACTION_MESSAGE_NOTIFY broadcast into a posted notification whose tap opens
 * ChatActivity with that chat's dstId, className and chatType.
 */
package com.veldelin.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veldelin.app.entity.Constants;
import com.veldelin.ui.message.ChatActivity;

import www.ysedu.com.R;

/**
 * Shows a notification for a chat message whose chat is not open (IMApi.ACTION_MESSAGE_NOTIFY, extras
 * dstId, className, chatType, text); tapping it opens the chat.
 */
public class NotificationBroadCast extends BroadcastReceiver implements Constants{

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (IMApi.ACTION_MESSAGE_NOTIFY.equals(intent.getAction())) {
			// dstId is both the notification id and the PendingIntent request code. Two messages
			// for id 12 therefore leave one notification, and FLAG_UPDATE_CURRENT puts the newer
			// extras on it. A class and a person with the same id share that slot.
			int dstId = intent.getIntExtra("dstId", 0);
			Intent chat = new Intent(context, ChatActivity.class);
			// Required because the activity is started from a receiver context, outside any task.
			chat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			chat.putExtra("dstId", dstId);
			chat.putExtra("className", intent.getStringExtra("className"));
			chat.putExtra("chatType", intent.getIntExtra("chatType", 0));
			Notification notification = new Notification.Builder(context)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(intent.getStringExtra("className"))
					.setContentText(intent.getStringExtra("text"))
					.setAutoCancel(true)
					.setContentIntent(PendingIntent.getActivity(context, dstId, chat, PendingIntent.FLAG_UPDATE_CURRENT
							| PendingIntent.FLAG_IMMUTABLE))
					.build();
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(dstId, notification);
		}
	}
}
