package com.veldelin.app;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.veldelin.app.entity.CurrentUser;
import com.veldelin.ui.util.JsonUtil;
import com.veldelin.ui.util.URLs;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Background watchdog: every few minutes checks that the login session is still valid; when it
 * has expired it tells the user, forgets the login and broadcasts
 * "com.veldelin.loginExaminService.receiver".
 */
public class LoginExamineService extends Service {

	private static final String ACTION_LOGIN_INVALID = "com.veldelin.loginExaminService.receiver";
	/**
	 * 5 * 60 * 1000 = 300000 ms; the first check runs one period after creation, not at once.
	 */
	private static final long PERIOD = 5 * 60 * 1000;

	/** True suppresses the notice (set at exit, and once the notice was shown). */
	public static boolean isPopup = false;

	private Timer timer;
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// A daemon timer; check runs on its thread, so the network call stays off the main thread.
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				check();
			}
		}, PERIOD, PERIOD);
	}

	@Override
	public void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	/** Asks the site for the session's user; a logged-in app whose session is gone is logged out. */
	private void check() {
		final AppContext appContext = (AppContext) getApplication();
		// Offline or logged-out apps are skipped, so a lost network never logs the user out.
		if (!"true".equals(appContext.getProperty("isLogin")) || !appContext.isNetworkConnected()) {
			return;
		}
		CurrentUser user;
		try {
			user = JsonUtil.parserCurrentUser(ApiClient.http_get(appContext, URLs.GET_CURRENT_USER));
		} catch (Exception e) {
			// no answer tells nothing about the session
			return;
		}
		if (user.isSuccess() || isPopup) {
			return;
		}
		// Set before posting, so a later tick cannot queue a second notice for the same expiry.
		isPopup = true;
		// cleanLoginInfo, the toast and the broadcast run on the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				appContext.cleanLoginInfo();
				Toast.makeText(appContext, "登录已失效，请重新登录", Toast.LENGTH_LONG).show();
				sendBroadcast(new Intent(ACTION_LOGIN_INVALID));
			}
		});
	}
}
