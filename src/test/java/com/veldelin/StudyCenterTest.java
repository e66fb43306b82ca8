/*
 * Robolectric tests of the study-centre screen against the local server that AppHost runs for the
 * whole class, with StudyHelp.reset clearing the static cookie, search toast and saved avatar
 * before each test and after the class. A test that needs a user logs in through StudyHelp.login.
 * It then opens StudyCenterActivity with openStudyCentre, which waits for the screen's refresh,
 * and checks views, the app's properties and what the server holds afterwards. Several tests stop
 * the server part-way to check failure paths and start it again so later steps and tests still
 * reach it.
 */
package com.veldelin;

import static com.veldelin.StudyHelp.app;
import static com.veldelin.StudyHelp.follow;
import static com.veldelin.StudyHelp.login;
import static com.veldelin.StudyHelp.openStudyCentre;
import static com.veldelin.StudyHelp.shown;
import static com.veldelin.StudyHelp.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.veldelin.app.ApiClient;
import com.veldelin.ui.activity.CollectActivity;
import com.veldelin.ui.activity.CourseDetailActivity;
import com.veldelin.ui.activity.RegisterActivity;
import com.veldelin.ui.activity.StudyCenterActivity;
import com.veldelin.ui.activity.StudyRecordActivity;
import com.veldelin.ui.domain.KnowledgeBaseInfo;
import com.veldelin.ui.util.URLs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import coursesite.StudyEndpoints;
import www.ysedu.com.R;

/** The study centre: login state, logging out, the avatar, favourites and study records. */
@RunWith(RobolectricTestRunner.class)
public class StudyCenterTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// One server serves every test in the class; it is started here and not once per test.
		AppHost.startServer();
	}

	@AfterClass
	public static void stopServer() {
		// Static state is cleared before the server stops so that the next test class does not
		// start with a leftover cookie.
		StudyHelp.reset();
		AppHost.stopServer();
	}

	@Before
	public void reset() {
		StudyHelp.reset();
	}

	@Test
	public void showsLoginWhenLoggedOutTheUserWhenLoggedInAndReLogsInAGuestSession() throws Exception {
		StudyCenterActivity sca = openStudyCentre();
		assertTrue(shown(sca, R.id.onlogin));
		assertFalse(shown(sca, R.id.yeslogin));
		// The last host the study endpoints recorded must be the site's own host, even while
		// logged out.
		assertEquals("www.coursehub.example", StudyEndpoints.triggerHosts.get(StudyEndpoints.triggerHosts.size() - 1));
		sca.findViewById(R.id.usernameLogin).performClick();
		// Login is started for a result with request code 10001, while registration is started as
		// a plain activity, so each is read from its own queue.
		assertEquals(10001, shadowOf(sca).getNextStartedActivityForResult().requestCode);
		sca.findViewById(R.id.usernamezhuce).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(sca).getNextStartedActivity().getComponent().getClassName());

		login("student", "123456");
		final StudyCenterActivity in = openStudyCentre();
		assertTrue(shown(in, R.id.yeslogin));
		assertFalse(shown(in, R.id.onlogin));
		// The labels carry counts from the server for this user: 0 favourites, 2 custom courses
		// and 6 self-chosen courses.
		assertEquals("学员小明", text(in, R.id.username));
		assertEquals("我的收藏(0)", text(in, R.id.shoucangjiacount));
		assertEquals("定制课程(2)", text(in, R.id.dingzhicount));
		assertEquals("自选课程(6)", text(in, R.id.zixuancount));
		// the server's photo replaces the placeholder
		AppHost.waitFor("photo", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				android.graphics.drawable.Drawable photo = ((ImageView) in.findViewById(R.id.userphoto)).getDrawable();
				// A bitmap width of 160 tells the downloaded photo apart from the placeholder.
				return photo instanceof BitmapDrawable && ((BitmapDrawable) photo).getBitmap().getWidth() == 160;
			}
		});

		// the session ends on the server: a new study centre logs in again with the saved credentials (each time:
		// its onResume refreshes while its first refresh is still logging in)
		for (int i = 0; i < 3; i++) {
			// The logout request ends the session on the server only; each new study centre must
			// then log in again, which the new cookie and the isLogin property confirm on every
			// pass.
			String cookie = app().getProperty("cookie");
			ApiClient.http_get(app(), URLs.LoginURL + "mobilelogout.do?src=android");
			StudyCenterActivity again = openStudyCentre();
			assertEquals("学员小明", text(again, R.id.username));
			assertTrue(app().isLogin());
			assertNotEquals(cookie, app().getProperty("cookie"));
			assertEquals("true", app().getProperty("isLogin"));
		}
		// a saved password with characters that mean something in a query string logs in again as well
		HttpURLConnection register = (HttpURLConnection) new URL(URLs.LoginURL + "register.do").openConnection();
		register.setDoOutput(true);
		// URLEncoder form-encodes the password, so the body sent is
		// j_username=plus&j_password=a%2Bb%26c+d.
		register.getOutputStream().write(("j_username=plus&j_password=" + URLEncoder.encode("a+b&c d", "UTF-8")).getBytes("UTF-8"));
		assertEquals(200, register.getResponseCode());
		// The raw password is stored, so the next automatic login passes only if the app encodes
		// the +, the & and the space itself before sending.
		app().setProperty("username", "plus");
		app().setProperty("password", "a+b&c d");
		ApiClient.http_get(app(), URLs.LoginURL + "mobilelogout.do?src=android");
		assertEquals("plus", text(openStudyCentre(), R.id.username));
	}

	@Test
	public void logoutIsConfirmedAndARestartStaysLoggedOut() throws Exception {
		login("student", "123456");
		final StudyCenterActivity sca = openStudyCentre();
		sca.findViewById(R.id.username).performClick();
		// A click on the user name opens a popup menu; its exit entry opens a confirm dialog, and
		// that dialog's OK button starts the logout.
		PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.exit).performClick();
		assertEquals("您确定要退出登录吗？", text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg_id)));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn_id).performClick();
		// The logout completes asynchronously, so the test polls the isLogin property rather than
		// checking at once.
		AppHost.waitFor("logout", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "false".equals(app().getProperty("isLogin"));
			}
		});
		assertTrue(shown(sca, R.id.onlogin));
		assertFalse(app().isLogin());
		assertEquals("false", app().getProperty("true"));
		// The saved username in the userinfo preferences is emptied, so the screen opened next has
		// no name to log in again with.
		assertEquals("", sca.getSharedPreferences("userinfo", 0).getString("username", null));

		StudyCenterActivity restarted = openStudyCentre();
		assertTrue(shown(restarted, R.id.onlogin));
		assertFalse(shown(restarted, R.id.yeslogin));
		assertFalse(app().isLogin());
		assertNull(app().getCurrentUserLocal());
	}

	@Test
	public void aPickedPictureIsCroppedSavedUploadedAndShown() throws Exception {
		login("student", "123456");
		StudyCenterActivity sca = openStudyCentre();
		sca.findViewById(R.id.userphoto).performClick();
		// Item 0 of the chooser dialog leads to an ACTION_GET_CONTENT request; a content URI as
		// its result then leads to a crop request with a 160-pixel output.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(sca).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(sca).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(sca).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(160, crop.getIntExtra("outputX", 0));

		final Bitmap photo = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF3366CC);
		// The crop returns the bitmap under "data", and the file is checked right after
		// receiveResult, so the activity must write USER_PHOTO before that call returns.
		shadowOf(sca).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertTrue(StudyHelp.USER_PHOTO.isFile());
		final ImageView view = (ImageView) sca.findViewById(R.id.userphoto);
		AppHost.waitFor("new photo shown", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// An identity comparison: the view must show the very bitmap the crop returned,
				// not a copy read back from the file.
				return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() == photo;
			}
		});
		// the user's photo URL now serves the uploaded file
		InputStream in = new URL(URLs.USERPHOTOURL + "1001.png").openStream();
		ByteArrayOutputStream served = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1; b = in.read()) {
			served.write(b);
		}
		in.close();
		assertArrayEquals(Files.readAllBytes(StudyHelp.USER_PHOTO.toPath()), served.toByteArray());
	}

	/**
	 * Builds a minimal favourite whose description repeats the title and whose coursePhoto is
	 * empty.
	 */
	private static KnowledgeBaseInfo course(String id, String title) {
		KnowledgeBaseInfo k = new KnowledgeBaseInfo();
		k.id = id;
		k.title = title;
		k.description = title;
		k.coursePhoto = "";
		return k;
	}

	/**
	 * Clicks the favourites entry, builds the CollectActivity that click started and waits until
	 * its list has an adapter.
	 */
	private static CollectActivity openFavourites(StudyCenterActivity sca) throws Exception {
		sca.findViewById(R.id.shoucang).performClick();
		final CollectActivity collect = follow(sca, CollectActivity.class);
		AppHost.waitFor("favourites", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ListView) collect.findViewById(R.id.shoucangjialist)).getAdapter() != null;
			}
		});
		return collect;
	}

	private static void longPressDelete(CollectActivity collect, int position) {
		ListView list = (ListView) collect.findViewById(R.id.shoucangjialist);
		// Calls the long-click listener directly with a null view and id 0, then confirms with the
		// dialog's delete button, so the listener must not depend on the view argument.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_coll).performClick();
	}

	@Test
	public void favouritesAreListedLocallyAsGuestAndFromTheServerWhenLoggedIn() throws Exception {
		app().saveLocalCollection(course("103", "数据库基础"));
		app().saveLocalCollection(course("105", "Python数据分析"));
		CollectActivity local = openFavourites(openStudyCentre());
		ListView list = (ListView) local.findViewById(R.id.shoucangjialist);
		assertEquals(2, list.getAdapter().getCount());
		longPressDelete(local, 1);
		// The main looper is drained before the stored list is read; deleting row 1, course 105,
		// leaves only course 103.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, app().getLocalCollection().size());
		assertEquals(103, app().getLocalCollection().get(0).courseId);

		// back from a login while the site does not answer: the favourite that could not be uploaded stays
		StudyCenterActivity guest = openStudyCentre();
		guest.findViewById(R.id.usernameLogin).performClick();
		Intent toLogin = shadowOf(guest).getNextStartedActivityForResult().intent;
		AppHost.stopServer();
		// Threads alive before the login result are noted so that only the ones the result starts
		// are joined, each for up to 10 seconds; threads named ThreadPoolUtil are skipped, since
		// pool threads may never end.
		Set<Thread> running = Thread.getAllStackTraces().keySet();
		shadowOf(guest).receiveResult(toLogin, Activity.RESULT_OK, null);
		for (Thread upload : Thread.getAllStackTraces().keySet()) {
			if (!running.contains(upload) && !upload.getName().equals("ThreadPoolUtil")) {
				upload.join(10000);
			}
		}
		AppHost.startServer();
		// With the upload failed, the single local favourite is still stored.
		assertEquals(1, app().getLocalCollection().size());

		// logging in moves the guest's favourite to the account
		login("teacher", "654321");
		// The account also gets course 101 directly, so the count becomes 2: course 101 plus
		// course 103 moved over from the guest.
		app().addcourseFavorite(URLs.BASE_URL03 + "changeFavorite.do?action=addCourseToFavourite&id=101");
		StudyCenterActivity sca = openStudyCentre();
		assertEquals("我的收藏(2)", text(sca, R.id.shoucangjiacount));
		final CollectActivity server = openFavourites(sca);
		final ListView rows = (ListView) server.findViewById(R.id.shoucangjialist);
		assertEquals(2, rows.getAdapter().getCount());
		// Row 1 opens course 101, so the server's list has course 103 in row 0, the row deleted
		// next.
		rows.performItemClick(null, 1, 0);
		Intent open = shadowOf(server).getNextStartedActivity();
		assertEquals(CourseDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("101", open.getStringExtra("course_id"));

		longPressDelete(server, 0);
		AppHost.waitFor("server delete", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows.getAdapter().getCount() == 1;
			}
		});
		// Asks the server directly afterwards: only course 101 is left among the favourites.
		String left = ApiClient.http_get(app(), URLs.MObileURL + "myFavorite.do?action=list&start=1&limit=0&query=1");
		assertTrue(left, left.contains("\"courseId\":101") && !left.contains("\"courseId\":103"));
		// a delete the site does not confirm (the course already left the favourites elsewhere) is said, and the wait ends
		ApiClient.http_get(app(), URLs.MObileURL + "changeFavorite.do?action=deleteCourseFromFavourite&id=101");
		longPressDelete(server, 0);
		AppHost.waitFor("the refusal", () -> "删除失败,请稍候重试".equals(ShadowToast.getTextOfLatestToast()));
		// The delete dialog is closed even when the server refuses the delete.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// the site does not answer: the list says so
		AppHost.stopServer();
		// The finally block starts the server again even when the toast never comes, so later
		// tests still reach it.
		try {
			sca.findViewById(R.id.shoucang).performClick();
			follow(sca, CollectActivity.class);
			AppHost.waitFor("the failure", () -> "网络异常，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			AppHost.startServer();
		}
	}

	@Test
	public void studyRecordsShowAPageLoadMoreAndOpenTheCourse() throws Exception {
		login("student", "123456");
		StudyCenterActivity sca = openStudyCentre();
		sca.findViewById(R.id.xuexijilu).performClick();
		final StudyRecordActivity records = follow(sca, StudyRecordActivity.class);
		// mPullDownView and list are static fields of StudyRecordActivity, read once follow has
		// built the screen.
		final ListView list = StudyRecordActivity.mPullDownView;
		AppHost.waitFor("first page", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return StudyRecordActivity.list.size() == 12;
			}
		});
		// The adapter also counts the pull header row and the footer row, so 14 rows hold the 12
		// records.
		assertEquals(12, list.getAdapter().getCount() - 2);
		assertEquals("Java编程入门", StudyRecordActivity.list.get(0).title);

		// a page that fails to come is asked for again by the next load-more
		AppHost.stopServer();
		// With the server down the load-more click gets no page, and the toast shows that the
		// failure was handled.
		StudyRecordActivity.mPullDownView.getFooterView().performClick();
		AppHost.waitFor("the failed page", () -> "没有更多的数据可加载".equals(ShadowToast.getTextOfLatestToast()));
		AppHost.startServer();
		login("student", "123456");
		HomeTest.layout(records);
		// busy is the pool's count of unfinished tasks before the click; once the count falls back
		// to it, the page task has returned.
		long busy = StudyHelp.pending();
		StudyRecordActivity.mPullDownView.getFooterView().performClick();
		// the page has arrived, its message not yet handled: a touch now lays the rows out as the adapter was told
		while (StudyHelp.pending() > busy) {
			Thread.sleep(20);
		}
		list.onTouchModeChanged(true);
		AppHost.waitFor("second page", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// 15 records: 12 from the first page and 3 from the second, with the last one
				// being the Python course.
				return StudyRecordActivity.list.size() == 15;
			}
		});
		assertEquals("Python数据分析", StudyRecordActivity.list.get(14).title);

		// the header and the footer rows open nothing
		list.performItemClick(null, 0, 0);
		// With 15 records, position 0 is the header and position 16 the footer, since records fill
		// positions 1 to 15.
		list.performItemClick(null, 16, 0);
		assertNull(shadowOf(records).getNextStartedActivity());
		// row 1 is a course; row 2 a package, opened as a snapshot too
		list.performItemClick(null, 1, 0);
		Intent course = shadowOf(records).getNextStartedActivity();
		assertEquals("101", course.getStringExtra("course_id"));
		assertFalse(course.hasExtra("snapshot_id"));
		list.performItemClick(null, 2, 0);
		Intent pack = shadowOf(records).getNextStartedActivity();
		assertEquals("106", pack.getStringExtra("course_id"));
		// A package carries the same id under both course_id and snapshot_id, while a plain course
		// has no snapshot_id at all.
		assertEquals("106", pack.getStringExtra("snapshot_id"));
	}
}
