package com.veldelin.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.veldelin.service.CoreService;
import com.veldelin.service.OnlineService;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Stack of the app's open activities; AppExit closes them all and stops the app's services.
 */
public class AppManager {

	/**
	 * Created on first use; getAppManager is synchronized so only one instance is made.
	 */
	private static AppManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** Forgets a destroyed activity. */
	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/** Finishes every open activity. */
	public void finishAllActivity() {
		// copy: finish() may call back into removeActivity
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Empty on return, even for activities whose removeActivity has not run yet.
		activityStack.clear();
	}

	/** Ends the app: stops its background services and closes all activities. */
	public void AppExit(Context context) {
		// stopService on a service that is not running only returns false, so each stop may be
		// called in any state.
		context.stopService(new Intent(context, LoginExamineService.class));
		context.stopService(new Intent(context, OnlineService.class));
		context.stopService(new Intent(context, CoreService.class));
		finishAllActivity();
	}
}
