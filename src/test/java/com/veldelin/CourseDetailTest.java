/*
 * Drives the course detail screen against the course site that AppHost serves. Network type and
 * login state are set by helpers, not through screens. reset runs before each test: it nulls
 * DBHelper's static instance, dismisses the search toast, clears login info and makes Wi-Fi
 * active, so each test starts as a guest on Wi-Fi. open builds a detail screen for a course id and
 * waits until its ViewPager has an adapter, which the later clicks and tab checks need. Tapping a
 * content row leads to an activity started for result, a dialog or a toast; started, toast and
 * AppHost.waitFor collect each of these.
 */
package com.veldelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.veldelin.app.AppContext;
import com.veldelin.ui.activity.ASHomeActivity;
import com.veldelin.ui.activity.CourseDetailActivity;
import com.veldelin.ui.activity.LoginActivity;
import com.veldelin.ui.activity.PlayerActivity;
import com.veldelin.ui.download.DBHelper;
import com.veldelin.ui.util.DialogHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import coursesite.CourseEndpoints;
import www.ysedu.com.R;

/** Course detail: its pages, playing a video or a PDF, buying, favourites and the classmates' comments. */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailTest {

	@BeforeClass
	public static void startServer() throws Exception {
		AppHost.startServer();
	}

	@AfterClass
	public static void stopServer() {
		AppHost.stopServer();
	}

	static AppContext app() {
		return (AppContext) RuntimeEnvironment.getApplication();
	}

	@Before
	public void reset() throws Exception {
		ReflectionHelpers.setStaticField(DBHelper.class, "instance", null);
		DialogHelper.dismissSearchToast();
		app().cleanLoginInfo();
		network("WIFI");
	}

	/** Makes the active network connected, of the given type name ("WIFI" or "MOBILE"). */
	static void network(String name) {
		// The shadow builds a connected NetworkInfo; "WIFI" maps to TYPE_WIFI and any other name
		// to TYPE_MOBILE, with subtype 0 and available set to true.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				name.equals("WIFI") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.CONNECTED);
		// The type name is written by reflection because the factory takes only the numeric type,
		// and getTypeName reads mTypeName.
		ReflectionHelpers.setField(info, "mTypeName", name);
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	/** Logs in at the passport as the login screen does, and keeps the user name. */
	static void login(String user, String password) throws Exception {
		app().login("http://passport.coursehub.example/login.do?ajax=true&j_username=" + user + "&j_password=" + password
				+ "&src=android");
		// After the login request, the login flag, the isLogin property and the userinfo user name
		// are written directly.
		app().setLogin(true);
		app().setProperty("isLogin", "true");
		app().getSharedPreferences("userinfo", 0).edit().putString("username", user).commit();
	}

	/** Opens a course's detail and waits for its pager. */
	static CourseDetailActivity open(String courseId) throws Exception {
		final CourseDetailActivity a = Robolectric.buildActivity(CourseDetailActivity.class,
				new Intent(app(), CourseDetailActivity.class).putExtra("course_id", courseId)).setup().get();
		// A non-null pager adapter is taken as the sign that the course has loaded.
		AppHost.waitFor("course " + courseId, () -> ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter() != null);
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks row i of the course's content items. */
	static void clickItem(Activity a, int i) {
		ListView items = (ListView) a.findViewById(R.id.activity_course_detail_content_layout_lv);
		// performItemClick with a null view and id 0 calls the list's item click listener for
		// position i, whether or not that row is laid out.
		items.performItemClick(null, i, 0);
	}

	static String toast() {
		// Idling the main looper first lets a posted toast appear before the latest text is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the activity to start another for a result. */
	static ShadowActivity.IntentForResult started(final Activity a) throws Exception {
		final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
		// getNextStartedActivityForResult consumes what it returns, so the one-slot array keeps
		// the value that made the condition true.
		AppHost.waitFor("an activity started", () -> (next[0] = shadowOf(a).getNextStartedActivityForResult()) != null);
		return next[0];
	}

	@Test
	public void detailShowsOverviewDescriptionAndItemsInTwoTabsAndAPackageItsCourses() throws Exception {
		CourseDetailActivity a = open("101");
		assertEquals("Java编程入门", text(a, R.id.title));
		assertEquals("课程详情", text(a, R.id.all_title));
		assertEquals("IT互联网>", text(a, R.id.yiji));
		assertEquals("编程开发", text(a, R.id.erji));
		CourseDetailActivity first = open("124");
		// For course 124 the three category labels join to the top category alone, with no
		// trailing ">" and empty lower levels, unlike course 101.
		assertEquals("IT互联网", text(first, R.id.yiji) + text(first, R.id.erji) + text(first, R.id.sanji));
		assertTrue(text(a, R.id.kechengmiaoshu).startsWith("Java编程入门：从零开始"));
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		Button describe = (Button) a.findViewById(R.id.activity_course_detail_describe_btn);
		Button content = (Button) a.findViewById(R.id.activity_course_detail_content_btn);
		// The describe tab moves the pager to page 1 and turns its text 0xff1A91E5; moving back to
		// page 0 turns content blue and describe black, 0xff000000.
		describe.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(0xff1A91E5, describe.getCurrentTextColor());
		assertEquals(3, ((ListView) a.findViewById(R.id.activity_course_detail_content_layout_lv)).getCount());
		pager.setCurrentItem(0);
		assertEquals(0xff1A91E5, content.getCurrentTextColor());
		assertEquals(0xff000000, describe.getCurrentTextColor());

		// Course 106 is a package: its title says series, and its second list shows three courses,
		// of which row 1 opens the detail of course 125.
		CourseDetailActivity pack = open("106");
		assertEquals("系列课程", text(pack, R.id.all_title));
		ListView children = (ListView) pack.findViewById(R.id.activity_course_detail_content_layout_lv02);
		assertEquals(3, children.getCount());
		children.performItemClick(null, 1, 0);
		assertEquals("125", shadowOf(pack).getNextStartedActivity().getStringExtra("course_id"));
	}

	@Test
	public void playingAVideoStreamsItAndTheWatchedTimeIsRecordedAndUploadedLater() throws Exception {
		login("student", "123456");
		CourseDetailActivity a = open("101");
		clickItem(a, 0);
		ShadowActivity.IntentForResult play = started(a);
		// A video item starts PlayerActivity for result with request code 4097, and the streamed
		// URL is first in the playlist.
		assertEquals(4097, play.requestCode);
		assertEquals(PlayerActivity.class.getName(), play.intent.getComponent().getClassName());
		List<String> playlist = play.intent.getStringArrayListExtra("playlist");
		assertEquals("http://www.coursehub.example/media/lesson.flv", playlist.get(0));

		ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, play.intent).setup();
		assertEquals(playlist.get(0), shadowOf((VideoView) player.get().findViewById(R.id.surface_view)).getVideoPath());
		// The pause lets playing time pass, so the studyTime recorded when the player is torn down
		// is not 0.
		Thread.sleep(1500);
		player.pause().stop().destroy();
		// The progress is kept as JSON text in the courceProgress_list property, with the item's
		// id and type.
		String recorded = app().getProperty("courceProgress_list");
		assertTrue(recorded, recorded.contains("\"id\":20001") && recorded.contains("\"type\":\"nc\""));
		assertTrue(recorded, !recorded.contains("\"studyTime\":0"));

		// the home screen sends what was recorded at its next start
		app().getSharedPreferences("userinfo", 0).edit().putString("password", "123456").commit();
		Robolectric.buildActivity(ASHomeActivity.class).setup();
		// CourseEndpoints.PROGRESS, keyed by user name, holds what the site received from the home
		// screen.
		AppHost.waitFor("progress uploaded", () -> CourseEndpoints.PROGRESS.containsKey("student"));
		assertTrue(CourseEndpoints.PROGRESS.get("student").toString().contains("\"id\":20001"));
	}

	@Test
	public void aPdfItemIsFetchedOrDecodedAndHandedToAViewerOrTheMissingViewerIsSaid() throws Exception {
		login("student", "123456");
		CourseDetailActivity a = open("102");
		clickItem(a, 1);
		ShadowActivity.IntentForResult view = started(a);
		assertEquals(Intent.ACTION_VIEW, view.intent.getAction());
		assertEquals("application/pdf", view.intent.getType());
		// The bytes are read as ISO-8859-1 so each byte maps to one char, and the fetched file
		// must start with the PDF header.
		assertTrue(new String(Files.readAllBytes(new File(view.intent.getData().getPath()).toPath()), "ISO-8859-1")
				.startsWith("%PDF-1.4"));

		// checkActivities(true) makes startActivity fail when no activity resolves the intent, so
		// the second tap finds no viewer and the app says so in a toast.
		shadowOf(app()).checkActivities(true);
		clickItem(a, 1);
		AppHost.waitFor("no viewer said", () -> "请安装PDF阅读器！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aPaidCourseAsksToPayAndBuyingGivesAccessWhileATooSmallBalanceIsRefused() throws Exception {
		login("student", "123456");
		CourseDetailActivity a = open("103");
		clickItem(a, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A paid item shows the price dialog and starts nothing until OK is pressed.
		assertEquals("您需支付:￥10.00", ((TextView) dialog.findViewById(R.id.dialog_msg_id)).getText().toString());
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		dialog.findViewById(R.id.dialog_ok_btn_id).performClick();
		AppHost.waitFor("bought", () -> !dialog.isShowing());
		// After buying, the screen reloads with canRead true in its courseInfo field, and the item
		// then starts the player.
		AppHost.waitFor("reloaded", () -> a.courseInfo != null && a.courseInfo.getCanRead());
		clickItem(a, 0);
		assertEquals(PlayerActivity.class.getName(), started(a).intent.getComponent().getClassName());

		// The second user's balance of 5.00 is too small for course 104; the wait matches only the
		// prefix so it ends on the refusal, and then the whole text is checked.
		login("teacher", "654321");
		CourseDetailActivity b = open("104");
		clickItem(b, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn_id).performClick();
		AppHost.waitFor("refused", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("余额不足"));
		assertEquals("余额不足，请到网站充值，当前余额：5.00", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void boughtViewsCountDownUntilTheItemIsRefused() throws Exception {
		login("student", "123456");
		final CourseDetailActivity a = open("104");
		// Each pass waits until row 0 shows the views left, counting 2, 1, 0; while above 0 it
		// plays the item and returns RESULT_OK, which makes the screen reload.
		for (int left = 2; left >= 0; left--) {
			final String shown = String.valueOf(left);
			// the screen reloads when the player returns; its list then shows the views left
			AppHost.waitFor(shown + " views left", () -> shown.equals(((TextView) ((ListView) a.findViewById(
					R.id.activity_course_detail_content_layout_lv)).getAdapter().getView(0, null, null)
					.findViewById(R.id.course_view_times_tv)).getText().toString()));
			if (left > 0) {
				clickItem(a, 0);
				// receiveResult hands the started intent's result back to the detail screen, as
				// the player's return would.
				shadowOf(a).receiveResult(started(a).intent, Activity.RESULT_OK, null);
			}
		}
		// The pending count before the refused tap is the baseline for the check below.
		long busy = StudyHelp.pending();
		clickItem(a, 0);
		AppHost.waitFor("used up", () -> "此课程授权数已用完!".equals(ShadowToast.getTextOfLatestToast()));
		// the worker that asked is free again
		AppHost.waitFor("the worker done", () -> StudyHelp.pending() <= busy);
	}

	@Test
	public void itemsRefusedBeforeAskingTheSite() throws Exception {
		CourseDetailActivity guest = open("101");
		// A guest's tap is sent to the login screen instead.
		clickItem(guest, 0);
		assertEquals(LoginActivity.class.getName(), started(guest).intent.getComponent().getClassName());

		login("student", "123456");
		// Row 2 of course 116 is still converting, and course 130's item type is not supported;
		// both are refused with a toast, without waiting.
		clickItem(open("116"), 2);
		assertEquals("该知识库资料目前正在转换中，\n请稍后进行此操作!", toast());
		clickItem(open("130"), 0);
		assertEquals("暂不支持双视频或三分屏!", toast());

		// open is not used here because it waits for a pager adapter; a missing course is answered
		// with a dialog whose OK finishes the screen.
		CourseDetailActivity missing = Robolectric.buildActivity(CourseDetailActivity.class,
				new Intent(app(), CourseDetailActivity.class).putExtra("course_id", "999")).setup().get();
		// The dialog and its message view are checked for null first, as the latest dialog may not
		// be this one yet.
		AppHost.waitFor("missing said", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog()
				.findViewById(R.id.dialog_msg_id) != null && "该课程或课件不存在".equals(
						((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg_id)).getText().toString()));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn_id).performClick();
		assertTrue(missing.isFinishing());
	}

	@Test
	public void favouriteGoesToTheSiteWhenLoggedInAndToTheLocalListForAGuest() throws Exception {
		login("student", "123456");
		open("105").findViewById(R.id.btn_collect).performClick();
		AppHost.waitFor("collected", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// A logged-in favourite goes to the site, so the local collection stays empty.
		assertEquals(0, app().getLocalCollection().size());
		// the site does not answer: the failure is said
		CourseDetailActivity again = open("107");
		// The site is stopped only after the screen has loaded, so only the favourite request
		// fails; the server is restarted in finally for the rest.
		AppHost.stopServer();
		try {
			again.findViewById(R.id.btn_collect).performClick();
			AppHost.waitFor("the failure", () -> "收藏失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			AppHost.startServer();
		}

		app().cleanLoginInfo();
		// Resetting the toasts keeps the earlier success from meeting the next wait; the guest's
		// favourite then lands in the local list as course 107.
		ShadowToast.reset();
		open("107").findViewById(R.id.btn_collect).performClick();
		AppHost.waitFor("kept locally", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(107, app().getLocalCollection().get(0).courseId);
	}

	@Test
	public void classmatesCommentsAreTheThirdPage() throws Exception {
		CourseDetailActivity a = open("101");
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		// Idling after choosing page 2 lets the comments load; course 101 has two, and the first
		// row shows the commenter's name and text.
		shadowOf(Looper.getMainLooper()).idle();
		ListView comments = (ListView) a.findViewById(R.id.activity_course_detail_assess_layout_lv);
		assertEquals(2, comments.getCount());
		View row = comments.getAdapter().getView(0, null, comments);
		assertEquals("学员小明", ((TextView) row.findViewById(R.id.pl_username)).getText().toString());
		assertEquals("讲得很清楚，适合入门。", ((TextView) row.findViewById(R.id.pinglun)).getText().toString());

		CourseDetailActivity none = open("103");
		((ViewPager) none.findViewById(R.id.viewpager)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		// Course 103 has no comments, so the no-comment view is shown.
		assertEquals(View.VISIBLE, none.findViewById(R.id.nopinglun).getVisibility());
	}
}
