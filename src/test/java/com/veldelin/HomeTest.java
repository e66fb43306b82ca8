/*
 * Checks the home page under Robolectric against the server AppHost runs: the banner, the first
 * and second pages of courses, banner taps, the error panel with its retry, and the auto-login at
 * start. home() builds ASHomeActivity, waits until its course adapter kba exists, then measures
 * and lays out the window at a fixed size so list and pager children can be read. Tests that stop
 * the server or change one of its routes restore it in a finally block, so later tests find it as
 * before. The last test seeds what a login and a guest session leave on the device and waits for
 * the app to upload it.
 */
package com.veldelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.app.AppContext;
import com.veldelin.ui.activity.ASHomeActivity;
import com.veldelin.ui.activity.CourseDetailActivity;
import com.veldelin.ui.activity.KnowledgebaseActivity;
import com.veldelin.ui.activity.SearchAllActivity;
import com.veldelin.ui.domain.KnowledgeBaseInfo;
import com.veldelin.ui.download.Dao;
import com.veldelin.ui.download.DownloadInfo;
import com.veldelin.ui.util.DialogHelper;
import com.veldelin.ui.widget.BannerFragment;

import coursesite.CourseEndpoints;
import coursesite.CourseSiteServer;
import coursesite.HomeEndpoints;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import www.ysedu.com.R;

/** The home page: banner and paged courses, banner taps, the error panel, auto-login at start. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@BeforeClass
	public static void startServer() throws Exception {
		AppHost.startServer();
	}

	@AfterClass
	public static void stopServer() {
		AppHost.stopServer();
	}

	private static AppContext app() {
		return (AppContext) RuntimeEnvironment.getApplication();
	}

	/** Opens the home page and waits for its course list. */
	static ASHomeActivity home() throws Exception {
		// The course list is loaded off the main thread, so building the activity is not enough
		// and the test waits for kba to be set.
		final ASHomeActivity home = Robolectric.buildActivity(ASHomeActivity.class).setup().get();
		AppHost.waitFor("the home list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return home.kba != null;
			}
		});
		// Without a measured and laid-out window the list has no children, and getChildAt would
		// return null.
		layout(home);
		return home;
	}

	static void layout(Activity a) {
		View decor = a.getWindow().getDecorView();
		// Measures the whole window at exactly 480 by 2400 pixels, tall enough for the first page
		// of rows to exist as children.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 2400);
	}

	@Test
	public void homeShowsBannerAndCoursesAndScrollingLoadsTheNextPage() throws Exception {
		final ASHomeActivity home = home();
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
		assertEquals(3, pager.getAdapter().getCount());
		// the tag row and the newest 5 courses of organisation 907 but the "thw" one (平面构成)
		assertEquals(5, home.kba.getCount());
		ListView list = (ListView) home.findViewById(R.id.main_list1);
		assertEquals("新媒体运营", ((TextView) list.getChildAt(2).findViewById(R.id.basetitle)).getText().toString());
		assertEquals("示例学院 发布", ((TextView) list.getChildAt(2).findViewById(R.id.baseorg)).getText().toString());

		// Reports every row as visible, so the last row is on screen, and then an idle scroll
		// state, which is what triggers the next page.
		home.onScroll(list, 0, list.getCount(), list.getCount());
		home.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		AppHost.waitFor("the second page", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The second page adds five courses to the first five.
				return home.kba.getCount() == 10;
			}
		});

		// the footer 找课程 opens course finding
		home.findViewById(R.id.home_btn3).performClick();
		assertEquals(SearchAllActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bannerTapsOpenTheCourseTheLinkOrTheRecommendedList() throws Exception {
		ASHomeActivity home = home();
		BannerFragment banner = (BannerFragment) home.getSupportFragmentManager().findFragmentById(R.id.simple_fragment);
		ViewPager pager = (ViewPager) banner.getView().findViewById(R.id.viewPager);
		// Page 1 is the middle of three, so the pages on either side are kept too and all three
		// are children after layout.
		pager.setCurrentItem(1, false);
		layout(home);
		assertEquals(3, pager.getChildCount());
		Set<String> opened = new HashSet<String>();
		// Each banner page is tapped once; the intents are gathered in a set, so their order does
		// not matter.
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
			Intent intent = shadowOf(home).getNextStartedActivity();
			// A course banner opens CourseDetailActivity, a list banner opens
			// KnowledgebaseActivity, and a link banner sends an intent with no component, an
			// action and a URL.
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(CourseDetailActivity.class.getName())) {
				opened.add("course " + intent.getStringExtra("course_id"));
			} else if (intent.getComponent() != null) {
				assertEquals(KnowledgebaseActivity.class.getName(), intent.getComponent().getClassName());
				opened.add(intent.getStringExtra("type") + " " + intent.getStringExtra("title"));
			} else {
				opened.add(intent.getAction() + " " + intent.getDataString());
			}
		}
		assertEquals(new HashSet<String>(Arrays.asList("course 101", "rec 推荐课程",
				"android.intent.action.VIEW http://www.coursehub.example/activity/spring.html")), opened);

		// the scroll timer ends with the banner
		ScheduledExecutorService timer = ReflectionHelpers.getField(banner, "scheduledExecutorService");
		// Removing the fragment runs its teardown, after which the scroll timer must be shut down.
		home.getSupportFragmentManager().beginTransaction().remove(banner).commit();
		home.getSupportFragmentManager().executePendingTransactions();
		assertTrue(timer.isShutdown());
	}

	@Test
	public void withTheServerDownTheErrorPanelShowsAndRetryReloads() throws Exception {
		// With the server stopped the home load fails and the error panel appears.
		AppHost.stopServer();
		final ASHomeActivity home;
		try {
			home = Robolectric.buildActivity(ASHomeActivity.class).setup().get();
			AppHost.waitFor("the error panel", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return home.findViewById(R.id.home_loadview).getVisibility() == View.VISIBLE;
				}
			});
			assertEquals(View.GONE, home.findViewById(R.id.as_home_lsitview_parentlayout).getVisibility());
		} finally {
			// The server is started again even if the wait fails, so the following tests still
			// have it.
			AppHost.startServer();
		}
		// Tapping the error panel retries; the wait needs both the adapter and the activity it
		// starts.
		home.findViewById(R.id.home_loadview).performClick();
		AppHost.waitFor("the reloaded home", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return home.kba != null && shadowOf(home).peekNextStartedActivity() != null;
			}
		});
		// The retry starts ASHomeActivity again and hides the panel.
		assertEquals(ASHomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.GONE, home.findViewById(R.id.home_loadview).getVisibility());
	}

	@Test
	public void aFailedCourseListShowsTheErrorPanelAndEndsTheWait() throws Exception {
		// the banner comes, the course list fails
		AppHost.server.put("/organization.do?action=showCourseListForOrganizationCourse",
				ex -> CourseSiteServer.send(ex, 500, CourseSiteServer.JSON, "{}"));
		// The route override stays in place only until the finally block restarts the server.
		try {
			final ASHomeActivity home = Robolectric.buildActivity(ASHomeActivity.class).setup().get();
			AppHost.waitFor("the error panel", () -> home.findViewById(R.id.home_loadview).getVisibility() == View.VISIBLE);
			// No search toast is left up once the course list has failed.
			assertNull(DialogHelper.searchToast);
		} finally {
			// The server is stopped and started again after this test.
			AppHost.stopServer();
			AppHost.startServer();
		}
	}

	@Test
	public void autoLoginUploadsGuestFavouritesAuthoritiesAndProgress() throws Exception {
		// what a login leaves behind, as the home page reads it
		app().getSharedPreferences("userinfo", 0).edit().putString("username", "student").putString("password", "123456")
				.commit();
		// Unsent course progress, stored as a property, must be uploaded at login and then
		// cleared.
		app().setProperty("courceProgress_list", "{\"id\":20001,\"isPdf\":\"false\",\"type\":\"nc\",\"uuid\":\"u1\"}");
		KnowledgeBaseInfo course = new KnowledgeBaseInfo();
		course.id = "117";
		// A favourite saved as a guest, course 117, must move to the student's account.
		app().saveLocalCollection(course);
		final Dao dao = new Dao(app());
		// One download of course 104 for the student, so the login can update how many views are
		// left for it.
		dao.saveInfos(Arrays.asList(new DownloadInfo(0, 0, 100, 100, "http://www.coursehub.example/v.flv", 1, "第1讲 视频",
				"20009", "104", "", "student", 3, 0, 1, "0", "", "video")));
		// Clearing the recorded uploads means only this test's upload can satisfy the wait.
		CourseEndpoints.PROGRESS.clear();

		home();
		AppHost.waitFor("the uploads", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// the views left become the student's own on the site (2 of course 104's first item)
				Cursor left = dao.searchshouquanleft("student");
				// The wait finishes only when the views left have become 2, the local favourites
				// are empty and the progress has reached the server.
				boolean updated = left.moveToFirst() && left.getInt(left.getColumnIndex("shouquan")) == 2;
				left.close();
				return updated && app().getLocalCollection().isEmpty()
						&& CourseEndpoints.PROGRESS.containsKey("student");
			}
		});
		assertTrue(app().isLogin());
		// The stored progress arrives as a one-element JSON array for the student.
		assertEquals("[{\"id\":20001,\"isPdf\":\"false\",\"type\":\"nc\",\"uuid\":\"u1\"}]",
				CourseEndpoints.PROGRESS.get("student").get(0));
		assertEquals("", app().getProperty("courceProgress_list"));
		// the guest's favourite is now the user's
		assertTrue(HomeEndpoints.favourites(AppHost.server, "student").contains(117));
	}
}
