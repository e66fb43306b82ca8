package com.veldelin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.app.AppContext;
import com.veldelin.service.IMApi;
import com.veldelin.ui.message.ASClassRoom;
import com.veldelin.ui.message.CreateClassFragmentActivity;
import com.veldelin.ui.message.db.DatabaseUtil;
import com.veldelin.ui.util.URLs;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import chat.ChatServer;
import www.ysedu.com.R;

/** The classroom tests' setting: both stand-ins, the app logged in as student (1001), and its screens. */
abstract class ClassroomBase {

	/**
	 * Not final: the sign-in failure test stops it and puts a new server here, which stopServers
	 * then stops.
	 */
	static ChatServer chat;

	@BeforeClass
	public static void startServers() throws Exception {
		AppHost.startServer();
		chat = ChatServer.start();
	}

	@AfterClass
	public static void stopServers() {
		chat.stop();
		AppHost.stopServer();
	}

	@Before
	public void freshDatabase() {
		// Every test starts with an empty database.
		DatabaseUtil.setInstance();
	}

	@After
	public void endSession() {
		IMApi.close();
		// a chat screen left open by a test counts as open for the next
		IMApi.setChatting(0, -1);
		// The database is replaced again so nothing leaks into the next test class.
		DatabaseUtil.setInstance();
	}

	static AppContext app() {
		return (AppContext) RuntimeEnvironment.getApplication();
	}

	/** Logs in through the app (as its login screen and start do), which starts the chat session. */
	static void login(String user, String password) throws Exception {
		// The credentials travel as query parameters of the login URL.
		app().login(URLs.LoginURL + "login.do?ajax=true&j_username=" + user + "&j_password=" + password + "&src=android");
	}

	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		AppHost.waitFor(what, condition);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void waitForToast(final String text) throws Exception {
		waitFor("toast " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Only the latest toast counts: a match replaced by a later toast is missed.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Creates a class on the create screen; its number from the success page. */
	static int createInApp(String name) throws Exception {
		ActivityController<CreateClassFragmentActivity> c = Robolectric.buildActivity(CreateClassFragmentActivity.class).setup();
		final Activity a = c.get();
		((EditText) a.findViewById(R.id.ed_create_class_name)).setText(name);
		a.findViewById(R.id.create_class_finish_btn).performClick();
		waitFor("created", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.findViewById(R.id.create_class_onfinish_classid) != null;
			}
		});
		assertTrue(text(a, R.id.create_class_onfinish_classname).equals(name));
		// Drops the "班级号 : " prefix; a changed label makes parseInt throw.
		int classId = Integer.parseInt(text(a, R.id.create_class_onfinish_classid).replace("班级号 : ", ""));
		// entering the class leaves the screen
		a.findViewById(R.id.enter_class_tBtn).performClick();
		Intent chat = started(a);
		assertTrue(a.isFinishing() && chat.getIntExtra("dstId", 0) == classId);
		// Ends the screen's lifecycle so it no longer listens after the test moves on.
		c.pause().stop().destroy();
		return classId;
	}

	/** Types a class number on a new join screen and taps join; the screen. */
	static Activity joinInApp(String number) {
		// Page index 2 opens the create screen on its join page.
		Intent intent = new Intent(app(), CreateClassFragmentActivity.class).putExtra("fragmentIndex", 2);
		Activity a = Robolectric.buildActivity(CreateClassFragmentActivity.class, intent).setup().get();
		tapJoin(a, number);
		return a;
	}

	/** Types a class number on the join screen and taps join. */
	static void tapJoin(Activity join, String number) {
		((EditText) join.findViewById(R.id.ed_join_class_name)).setText(number);
		join.findViewById(R.id.join_class_tbtn).performClick();
	}

	/**
	 * Each call builds a new screen, which loads the lists afresh.
	 */
	static ASClassRoom classRoom() {
		return Robolectric.buildActivity(ASClassRoom.class).setup().get();
	}

	/** The texts of a list's rows at that view id (name, badge). */
	static String rows(Activity a, int list) {
		ListView lv = (ListView) a.findViewById(list);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			android.view.View row = lv.getAdapter().getView(i, null, lv);
			TextView badge = (TextView) row.findViewById(R.id.main_tab_message_account);
			s.append(text(row, R.id.group_name))
					.append(badge.getVisibility() == android.view.View.VISIBLE ? "(" + badge.getText() + ")" : "")
					.append(row.findViewById(R.id.message_forbided).getVisibility() == android.view.View.VISIBLE ? "[静]" : "")
					.append(";");
		}
		return s.toString();
	}

	static String text(android.view.View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The next activity started by a (its intent). */
	static Intent started(Activity a) {
		// Takes the intent off the queue, so a second call sees the next one; null if none was
		// started.
		return shadowOf(a).getNextStartedActivity();
	}
}
