/*
 * Started service. Each start launches a background thread that calls AppContext.getonline every
 * seven minutes.
 */
package com.veldelin.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.veldelin.app.AppContext;

public class OnlineService  extends Service{
	
	
	private AppContext appContext; // 全局Context
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		appContext = (AppContext)getApplication();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		downgetonline();
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	public void downgetonline() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {

				while(true) {
					getonline();
					try {
						// 7*60*1000 = 420,000 ms. getonline catches its own exceptions, so the
						// loop continues after a failed call.
						Thread.sleep(7*60*1000);
					} catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	   public void getonline() {
		   try {
			appContext.getonline();
		} catch (Exception e) {
			e.printStackTrace();
		}
	   }
}
