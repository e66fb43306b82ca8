/*
 * Bound and started service that passes new chat text to the open chat screen. Callers reach it
 * through the binder or the static instance. updateNewMSgCome can be called directly, or reached
 * through a start command with action ACTION_COME_NEW_MESSAGE_IN_CHATTING and extra "msg". It
 * wraps the text in a Message for the background handler, which hands it to the registered
 * ChatActivity listener. onCreate must run first, because it builds the binder, the handler thread
 * and the instance.
 */
package com.veldelin.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.veldelin.app.entity.Constants;
import com.veldelin.ui.message.ASClassRoom;
import com.veldelin.ui.message.ChatActivity;

import java.util.Timer;
import java.util.TimerTask;

public class CoreService extends Service implements Constants {
	
	private static final String LOG_TAG = "CoreService";
	
	/**
	 * Volatile so that a handler built in onCreate is seen by sendMessage when another thread
	 * calls it, such as the IMApi reader thread.
	 */
	private volatile ServiceHandler mServiceHandler = null;
	
	private CoreBinder mBinder;
	private TimerTask task;
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null while the service is
	 * not running; IMApi then starts the service with an intent instead.
	 */
	private static CoreService sInstance;

	/**
	 * Message.what code shared by sendMessage and onDoServiceHandle; any other code is ignored
	 * there.
	 */
	private final static int HANDLER_ACTION_COME_NEW_MESSAGE_IN_CHATTING = 256;
	
	private ChatActivity.UpdateNewMSgComeListener mUpdateNewMSgComeListener;
	@Override
	public IBinder onBind(Intent intent) {
		
		return mBinder;
	}

	public class CoreBinder extends Binder {
		
		public CoreService getService() {
			
			return CoreService.this;
		}
	}

	public void onCreate() {
		mBinder = new CoreBinder();

		sInstance = this;
		
		// The handler thread has its own Looper, so messages are handled one at a time, in the
		// order they were sent.
		HandlerThread handlerThread = new HandlerThread("VeldeLin");
		handlerThread.start();

		Looper mServiceLooper = handlerThread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);

		Timer timer = new Timer();
		task = new TimerTask() {
			int index = 0;
			@Override
			public void run() {
				Intent brintent = new Intent ("ACTION_COME_NEW_MESSAGE_IN_CHATTING");
				brintent.putExtra("value", String.valueOf(index));
				CoreService.this.sendBroadcast(brintent);
				index++;
			}
		};
		// schedule with only a delay runs the task once, 500 ms after creation, so a single
		// broadcast with value "0" goes out.
		timer.schedule(task, 500);
	}

	/**
	 * Cancelling stops that run only if the 500 ms have not yet passed; after the run, it changes
	 * nothing.
	 */
	public void stopUpdate(){
		task.cancel();
	}
	
	public void onDestroy() {
		super.onDestroy();
		sInstance = null;
	}

	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			onDoServiceHandle(msg);
		}
	}

	/**
	 * Runs on the "VeldeLin" HandlerThread, not the main thread, so the listener is invoked off the
	 * UI thread.
	 */
	public void onDoServiceHandle(Message msg) {
		
		switch (msg.what) {
		case HANDLER_ACTION_COME_NEW_MESSAGE_IN_CHATTING:
			Bundle data = msg.getData();
			if (mUpdateNewMSgComeListener != null) {
				String  texyMsg = data.getString("value");
				mUpdateNewMSgComeListener.updateTextView(texyMsg);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The text travels under the key "value", which onDoServiceHandle reads back.
	 */
	private void sendMessage(String value, int action) {
	
			Message message = new Message();
			Bundle data = new Bundle();
			data.putString("value", value);
			message.setData(data);
			message.what = action;
			mServiceHandler.sendMessage(message);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		
		// A sticky restart delivers a null intent, which is ignored like unknown actions.
		if (intent != null && intent.getAction() !=null) {
			
			if(intent.getAction().equals("ACTION_COME_NEW_MESSAGE_IN_CHATTING")){	
				
			updateNewMSgCome(intent.getStringExtra("msg")) ;
				
			} else if(intent.getAction().equals("stop")){
				
				stopUpdate();
			}
		}
		
		// Keeps the platform's default start mode.
		return super.onStartCommand(intent, flags, startId);
	}

	public static CoreService getInstance() {
	
		return sInstance;
	}

	private static ASClassRoom.UpdateAllMsgCountListener   listener;

	public void setTvChangeListener(ASClassRoom.UpdateAllMsgCountListener lr) {
		
		this.listener = lr;
	}
	
	public void setUpdateNewMSgComeListener(ChatActivity.UpdateNewMSgComeListener ls){
		
		this.mUpdateNewMSgComeListener = ls;
	}
	
	public void updateNewMSgCome(String tvMsg) {
		
		sendMessage(tvMsg, HANDLER_ACTION_COME_NEW_MESSAGE_IN_CHATTING);
	}
}
