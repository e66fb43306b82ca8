package com.veldelin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veldelin.app.AppContext;
import com.veldelin.ui.activity.LoginActivity;
import com.veldelin.ui.activity.StudyCenterActivity;
import com.veldelin.ui.util.DialogHelper;
import com.veldelin.ui.util.ThreadPoolUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import coursesite.StudyEndpoints;
import www.ysedu.com.R;

/** What the study-centre and account tests share: a clean login state, logging in, opening the study centre. */
final class StudyHelp {

	/** Where the study centre keeps the cropped avatar. */
	static final File USER_PHOTO = new File("/mnt/sdcard/unifigance/userphoto.png");

	private StudyHelp() {
	}

	static AppContext app() {
		return (AppContext) RuntimeEnvironment.getApplication();
	}

	/** Forgets what earlier tests left in static state. */
	static void reset() {
		// The cookie is static on AppContext and outlives a test. Null starts without a session.
		AppContext.cookie = null;
		// DialogHelper keeps the search toast statically, so it is closed between tests.
		DialogHelper.dismissSearchToast();
		// Deleted so that the crop test's isFile check proves a new save.
		USER_PHOTO.delete();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** Logs in through the login screen as a user does. */
	static void login(String name, String password) throws Exception {
		final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_edt_username, name);
		type(login, R.id.login_edt_password, password);
		login.findViewById(R.id.login_btn).performClick();
		AppHost.waitFor("login", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return login.isFinishing();
			}
		});
		assertTrue(app().isLogin());
	}

	/** Opens the study centre and waits until it has shown the answer of its count request(s). */
	static StudyCenterActivity openStudyCentre() throws Exception {
		return studyCentre().get();
	}

	static ActivityController<StudyCenterActivity> studyCentre() throws Exception {
		// Counted before the screen is built, so the wait sees this screen's own request and
		// tasks.
		final int triggers = StudyEndpoints.triggerHosts.size();
		final long pending = pending();
		ActivityController<StudyCenterActivity> sca = Robolectric.buildActivity(StudyCenterActivity.class).setup();
		// created, and resumed while logged in, it refreshes once or twice: wait until its tasks are done
		AppHost.waitFor("study centre refresh", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Three conditions must hold: a new login-state request, the pool back to its
				// earlier backlog (not zero, since parked tasks never finish), and an idle main
				// looper so the answers are shown.
				return StudyEndpoints.triggerHosts.size() > triggers && pending() <= pending
						&& shadowOf(Looper.getMainLooper()).isIdle();
			}
		});
		return sca;
	}

	/** Tasks of the app's background pool not finished yet (other screens may park some for good). */
	static long pending() throws Exception {
		Field field = ThreadPoolUtil.class.getDeclaredField("pool");
		field.setAccessible(true);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(ThreadPoolUtil.getInstance());
		// Scheduled minus completed, which is queued plus running. ThreadPoolExecutor gives both
		// counts only approximately while tasks run.
		return pool.getTaskCount() - pool.getCompletedTaskCount();
	}

	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The activity the screen started last, built and set up. */
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The intent is consumed here. A missing activity or a different one fails the test.
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
