/*
 * Drives the login and registration screens through Robolectric against the course-site server
 * AppHost starts once for the class, and reads each outcome from toasts, activity results, app
 * properties and shared preferences. Every test begins from StudyHelp.reset. The submit helper
 * clicks a form's button and then polls until the screen finishes or a toast appears, which is how
 * both refusals and successes are detected. The first test also hands the login result back to the
 * study centre and waits for that screen to refresh.
 */
package com.veldelin;

import static com.veldelin.StudyHelp.app;
import static com.veldelin.StudyHelp.follow;
import static com.veldelin.StudyHelp.openStudyCentre;
import static com.veldelin.StudyHelp.text;
import static com.veldelin.StudyHelp.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.veldelin.app.ApiClient;
import com.veldelin.app.entity.CurrentUser;
import com.veldelin.app.entity.LoginResult;
import com.veldelin.ui.activity.LoginActivity;
import com.veldelin.ui.activity.RegisterActivity;
import com.veldelin.ui.activity.StudyCenterActivity;
import com.veldelin.ui.domain.KnowledgeBaseInfo;
import com.veldelin.ui.util.JsonUtil;
import com.veldelin.ui.util.URLs;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import www.ysedu.com.R;

/** Logging in and registering, and the answers that refuse them. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * AppHost keeps the server in a static field and starts it only when none is running, so one
	 * server serves every test in the class.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		AppHost.startServer();
	}

	@AfterClass
	public static void stopServer() {
		StudyHelp.reset();
		AppHost.stopServer();
	}

	/**
	 * Resets the shared helper state before each test, so no test relies on what an earlier one
	 * left behind.
	 */
	@Before
	public void reset() {
		StudyHelp.reset();
	}

	/** Fills in and sends a form, then waits for the answer: the screen closes or says why not. */
	private static void submit(final Activity form, int button) throws Exception {
		// Clears the last toast first. Without this, the wait below could return at once on a
		// toast from an earlier submit; the second login attempt would still see "用户名或密码错误" from
		// the first.
		ShadowToast.reset();
		form.findViewById(button).performClick();
		// Runs the main looper until the form closes (success) or a toast names the reason
		// (refusal), and fails the test after 20 seconds if neither happens.
		AppHost.waitFor("answer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return form.isFinishing() || ShadowToast.getTextOfLatestToast() != null;
			}
		});
	}

	private static void login(Activity login, String name, String password) throws Exception {
		type(login, R.id.login_edt_username, name);
		type(login, R.id.login_edt_password, password);
		submit(login, R.id.login_btn);
	}

	@Test
	public void loginRefusesAWrongPasswordThenLogsInUploadsGuestFavouritesAndTheStudyCentreShowsIt() throws Exception {
		// A guest favourite is saved before logging in, so the test can check that login moves it
		// to the account.
		KnowledgeBaseInfo k = new KnowledgeBaseInfo();
		k.id = "108";
		k.title = "商务英语写作";
		app().saveLocalCollection(k);
		ActivityController<StudyCenterActivity> controller = StudyHelp.studyCentre();
		StudyCenterActivity sca = controller.get();
		sca.findViewById(R.id.usernameLogin).performClick();
		// The study centre starts LoginActivity for a result, and the same intent builds the login
		// screen, so its result can be fed back to the study centre later.
		Intent toLogin = shadowOf(sca).getNextStartedActivityForResult().intent;
		Activity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();

		login(login, "student", "wrong");
		// A wrong password only shows the server's message: the screen stays open and the app is
		// not logged in.
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertFalse(app().isLogin());

		login(login, "student", "123456");
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// the state the auto-login at start leaves
		assertEquals("true", app().getProperty("true"));
		assertEquals("true", app().getProperty("isLogin"));
		assertEquals("student", app().getProperty("username"));
		assertEquals("123456", app().getProperty("password"));
		// The session cookie is stored as a JSESSIONID value taken from the login answer.
		assertTrue(app().getProperty("cookie").startsWith("JSESSIONID="));
		SharedPreferences userinfo = app().getSharedPreferences("userinfo", 0);
		assertEquals("student", userinfo.getString("username", ""));
		assertEquals("123456", userinfo.getString("password", ""));
		// 1001 is the account id the server gives "student"; ChatTest also expects it as the app's
		// sender id.
		assertEquals(1001, app().getCurrentUserLocal().getAccountId());
		// The local list is now empty and the server's favourites list holds course 108, so the
		// guest favourite was uploaded instead of kept locally.
		assertTrue(app().getLocalCollection().isEmpty());
		String favourites = ApiClient.http_get(app(), URLs.MObileURL + "myFavorite.do?action=list&start=1&limit=0&query=1");
		assertTrue(favourites, favourites.contains("\"courseId\":108"));

		// Delivers LoginActivity's result code and intent to the study centre as the system would
		// after the login screen closes.
		shadowOf(sca).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		// Records the current size of triggerHosts, so the wait below can tell that a new request
		// came from the refresh after resume.
		final int triggers = coursesite.StudyEndpoints.triggerHosts.size();
		// back on screen after the login
		controller.pause().resume();
		final StudyCenterActivity shown = sca;
		AppHost.waitFor("refresh", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return coursesite.StudyEndpoints.triggerHosts.size() >= triggers + 1 && "学员小明".equals(text(shown, R.id.username));
			}
		});
		// The count label shows the one course uploaded from the guest list.
		assertEquals("我的收藏(1)", text(sca, R.id.shoucangjiacount));
	}

	@Test
	public void loginRefusesOrganisationManagersAndInHouseUsersWithTheServersMessage() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login(login, "orgboss", "111111");
		assertEquals("机构管理员暂不能登录手机版", ShadowToast.getTextOfLatestToast());
		// The same screen is reused; submit clears the earlier toast, so this assertion sees only
		// the second server message.
		login(login, "staff", "222222");
		assertEquals("内训用户暂不能登录手机版", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertFalse(app().isLogin());
	}

	@Test
	public void registerRefusesATakenNameThenCreatesTheUserAndLogsIn() throws Exception {
		StudyCenterActivity sca = openStudyCentre();
		sca.findViewById(R.id.usernamezhuce).performClick();
		Activity register = follow(sca, RegisterActivity.class);
		type(register, R.id.register_edt_email, "s@example.com");
		type(register, R.id.register_edt_username, "student");
		type(register, R.id.register_edt_password, "abc");
		submit(register, R.id.to_register_btn);
		// "student" already exists on the server, so registering it is refused with the server's
		// message and the form stays open.
		assertEquals("该用户名已被注册", ShadowToast.getTextOfLatestToast());
		assertFalse(register.isFinishing());

		type(register, R.id.register_edt_username, "newbie");
		// a password with characters that mean something in a query string
		type(register, R.id.register_edt_password, "a+b&c d");
		submit(register, R.id.to_register_btn);
		assertTrue(register.isFinishing());
		assertEquals("true", app().getProperty("isLogin"));
		assertEquals("newbie", app().getCurrentUserLocal().getUsername());

		// the new account logs in again later
		app().cleanLoginInfo();
		// Logging in again needs the stored password to match what was typed, including the plus,
		// ampersand and space.
		StudyHelp.login("newbie", "a+b&c d");
	}

	@Test
	public void registeringFromTheLoginScreenEndsTheLoginToo() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.register_btn).performClick();
		Intent toRegister = shadowOf(login).getNextStartedActivityForResult().intent;
		Activity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
		type(register, R.id.register_edt_username, "second");
		type(register, R.id.register_edt_password, "pw2");
		submit(register, R.id.to_register_btn);
		// RegisterActivity's result goes back to the login screen that started it, and that alone
		// is enough for the login screen to finish with RESULT_OK.
		shadowOf(login).receiveResult(toRegister, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	@Test
	public void answersWithoutTheirNumbersParseAsAFailedLoginAndAGuest() throws Exception {
		// A failed answer with no status number must still give a non-zero status, so it cannot be
		// mistaken for success.
		LoginResult result = JsonUtil.parserLoginResult("{\"success\":false,\"message\":\"系统繁忙\"}");
		assertTrue(result.getsS() != 0);
		assertEquals("系统繁忙", result.getMessage());
		// A user answer with no id gives account id 0 and takes its name from screenName.
		CurrentUser user = JsonUtil.parserCurrentUser("{\"success\":false,\"screenName\":\"guest\"}");
		assertEquals(0, user.getAccountId());
		assertEquals("guest", user.getUsername());
	}
}
