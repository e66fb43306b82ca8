/*
 * Robolectric tests of course finding, run against the AppHost server: keyword search,
 * organisation search, price search and an organisation's course list. Results land in static
 * lists on the activities, such as SearchAllActivity.sfinfo and SearchByJiGou.sfinfo. Loading is
 * asynchronous, so tests poll with waitSize and waitToast, which both go through AppHost.waitFor.
 * favourite lays a screen out and taps the favourite button on a visible row. Whether a favourite
 * reaches the server or local storage is then checked. The last two tests drive
 * PullToRefreshListView and Search_PullDownView directly to check footer and load-more rules.
 */
package com.veldelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.app.AppContext;
import com.veldelin.ui.activity.CourseDetailActivity;
import com.veldelin.ui.activity.KnowledgebaseActivity;
import com.veldelin.ui.activity.SearchAllActivity;
import com.veldelin.ui.activity.SearchByJiGou;
import com.veldelin.ui.activity.SearchByJiPrice;
import com.veldelin.ui.activity.SearchByPriceResultActivity;
import com.veldelin.ui.domain.KnowledgeBaseInfo;
import com.veldelin.ui.util.URLs;
import com.veldelin.ui.widget.PullToRefreshListView;
import com.veldelin.ui.widget.Search_PullDownView;

import coursesite.HomeEndpoints;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import www.ysedu.com.R;

/** Finding courses: by keyword, by organisation, by price, and an organisation's course list. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@BeforeClass
	public static void startServer() throws Exception {
		AppHost.startServer();
	}

	@AfterClass
	public static void stopServer() {
		AppHost.stopServer();
	}

	/**
	 * The result lists and page counters are static, so they outlive an activity. Without this
	 * reset, one test's results would add to the next test's and paging would continue from an old
	 * page.
	 */
	@Before
	public void freshLists() {
		SearchAllActivity.sfinfo.clear();
		SearchAllActivity.page = 1;
		SearchByJiGou.sfinfo.clear();
		SearchByJiGou.page = 1;
	}

	static AppContext app() {
		return (AppContext) RuntimeEnvironment.getApplication();
	}

	/** Logs in through the passport as the app does. */
	static void login(String user, String password) throws Exception {
		// User and password are appended to the query unescaped, so they must be URL-safe.
		// setLogin(true) then marks the app as logged in.
		app().login(URLs.LoginURL + "login.do?ajax=true&j_username=" + user + "&j_password=" + password + "&src=android");
		app().setLogin(true);
	}

	/**
	 * Polls until the list holds exactly size entries. A list that grows past size never satisfies
	 * it.
	 */
	static void waitSize(String what, final List<?> list, final int size) throws Exception {
		AppHost.waitFor(what, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.size() == size;
			}
		});
	}

	/**
	 * Only the most recent toast is compared, and the match must be exact.
	 */
	static void waitToast(final String text) throws Exception {
		AppHost.waitFor("toast " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Taps the favourite button of the row showing the course title. */
	static void favourite(Activity a, ListView list, String title) {
		// Layout has to run first so the list has child views. Only rows on screen are searched,
		// and the test fails if no row carries the title.
		HomeTest.layout(a);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.basetitle);
			if (t != null && title.equals(t.getText().toString())) {
				list.getChildAt(i).findViewById(R.id.btn_shoucang).performClick();
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/**
	 * Takes the next intent the activity started and asserts its target class. The intent is
	 * returned so a test can build the next screen from it.
	 */
	static Intent started(Activity a, Class<?> type) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static SearchAllActivity searchAll(String key) {
		// The key is put in the intent even when it is null, which the screen treats as an empty
		// search.
		Intent intent = new Intent(app(), SearchAllActivity.class).putExtra("key", key);
		return Robolectric.buildActivity(SearchAllActivity.class, intent).setup().get();
	}

	@Test
	public void keywordSearchPagesFiltersByCategoryAndFavouritesToTheServer() throws Exception {
		login("student", "123456");
		SearchAllActivity search = searchAll("循序渐进");
		waitSize("the first page", SearchAllActivity.sfinfo, 20);
		PullToRefreshListView list = (PullToRefreshListView) search.findViewById(R.id.findall_list);
		// Clicking the footer loads the next page into the same static list.
		list.getFooterView().performClick();
		// all 30 courses but the "thw" one
		waitSize("the second page", SearchAllActivity.sfinfo, 29);

		// IT互联网 (category 30) has the four kinds of the id table (3001, 3002, 3003, 3099) and 全部类型
		search.findViewById(R.id.search_pop_btn1).performClick();
		AdapterView<?> grid = (AdapterView<?>) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.find_course_three_gridView);
		grid.performItemClick(null, 0, 0);
		waitSize("the IT courses", SearchAllActivity.sfinfo, 13);
		search.findViewById(R.id.search_pop_btn2).performClick();
		// The second-level grid is the same view, refilled with the chosen category's four kinds
		// plus one entry for all types.
		assertEquals(5, grid.getAdapter().getCount());
		// 平面设计 (3002): courses 102, 110, 118, 126
		grid.performItemClick(null, 1, 1);
		waitSize("the 平面设计 courses", SearchAllActivity.sfinfo, 4);

		// 语言学习 (category 31): courses 104, 105, 112, 113, 120, 121, 128, 129
		search.findViewById(R.id.search_pop_btn1).performClick();
		grid.performItemClick(null, 1, 1);
		waitSize("the filtered results", SearchAllActivity.sfinfo, 8);
		assertEquals("网页设计与制作", SearchAllActivity.sfinfo.get(0).title);
		// the second level was chosen under IT互联网, so there is no third level to open
		search.findViewById(R.id.search_pop_btn3).performClick();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		favourite(search, list, "网页设计与制作");
		waitToast("收藏成功");
		// The server's favourites for this user now hold course 104, so a logged-in favourite goes
		// to the server.
		assertTrue(HomeEndpoints.favourites(AppHost.server, "student").contains(104));

		HomeTest.layout(search);
		// Position 2 is taken as the entry for course 105, whose id must travel to the course
		// screen in the "course_id" extra.
		list.performItemClick(list.getChildAt(2), 2, 0);
		assertEquals("105", started(search, CourseDetailActivity.class).getStringExtra("course_id"));
	}

	@Test
	public void emptyKeywordIsRefusedAndNoResultsAreSaid() throws Exception {
		SearchAllActivity search = searchAll(null);
		// An empty key is refused with a toast as soon as the screen is set up.
		assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.search_et_search_com)).setText("量子力学");
		search.findViewById(R.id.menu_iv_search).performClick();
		waitToast(search.getString(R.string.search_result_null));
		assertTrue(SearchAllActivity.sfinfo.isEmpty());
		((EditText) search.findViewById(R.id.search_et_search_com)).setText("");
		((PullToRefreshListView) search.findViewById(R.id.findall_list)).getFooterView().performClick();
		waitToast("搜索内容不能为空");
	}

	@Test
	public void guestFavouritesAreKeptLocallyUntilTheStoreIsFull() throws Exception {
		// No login happens in this test, so favourites go to the app's local collection.
		SearchAllActivity search = searchAll("循序渐进");
		waitSize("the results", SearchAllActivity.sfinfo, 20);
		ListView list = (ListView) search.findViewById(R.id.findall_list);
		favourite(search, list, "Java编程入门");
		waitToast("收藏成功");
		assertEquals(101, app().getLocalCollection().get(0).courseId);
		favourite(search, list, "Java编程入门");
		// Tapping a course already stored says so instead of adding a duplicate.
		waitToast("您已经收藏了!");

		// Filler entries with ids from 201 upward are saved until the local store reaches
		// LOCAL_COLLECTION_MAX.
		for (int id = 201; app().getLocalCollection().size() < AppContext.LOCAL_COLLECTION_MAX; id++) {
			KnowledgeBaseInfo k = new KnowledgeBaseInfo();
			k.id = String.valueOf(id);
			app().saveLocalCollection(k);
		}
		favourite(search, list, "Android开发实战");
		waitToast(search.getString(R.string.collection_size_full));
		// A favourite on a full store is refused with the full message, and the store keeps its
		// maximum size.
		assertEquals(AppContext.LOCAL_COLLECTION_MAX, app().getLocalCollection().size());
	}

	/** Opens organisation search from course finding and searches "学院"; the screen with its first page. */
	private static SearchByJiGou organisationSearch() throws Exception {
		SearchAllActivity search = searchAll(null);
		((AdapterView<?>) search.findViewById(R.id.find_course_gridView)).performItemClick(null, 0, 0);
		SearchByJiGou orgs = Robolectric.buildActivity(SearchByJiGou.class, started(search, SearchByJiGou.class))
				.setup().get();
		((EditText) orgs.findViewById(R.id.search_et_search_com)).setText("学院");
		orgs.findViewById(R.id.menu_iv_search).performClick();
		waitSize("the first page", SearchByJiGou.sfinfo, 12);
		return orgs;
	}

	@Test
	public void loadingMoreOrganisationsWithTheBoxClearedAsksForAKeyword() throws Exception {
		SearchByJiGou orgs = organisationSearch();
		((EditText) orgs.findViewById(R.id.search_et_search_com)).setText("");
		PullToRefreshListView list = (PullToRefreshListView) orgs.findViewById(R.id.findorg_list);
		list.getFooterView().performClick();
		waitToast("搜索内容不能为空");
		// The refusal also removes the list's footer, so no further load can be asked for.
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void organisationSearchPagesFiltersByTopicAndOpensTheOrganisationsCourses() throws Exception {
		SearchByJiGou orgs = organisationSearch();
		((PullToRefreshListView) orgs.findViewById(R.id.findorg_list)).getFooterView().performClick();
		// The second page adds one organisation to the first page's 12.
		waitSize("the second page", SearchByJiGou.sfinfo, 13);

		// 语言学习 (31): 示例学院, 北方外语学院, 华夏语言学院, 博雅外语学院, 海外留学学院
		orgs.findViewById(R.id.all_sort1).performClick();
		AdapterView<?> grid = (AdapterView<?>) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.find_course_three_gridView);
		grid.performItemClick(null, 1, 1);
		waitSize("the organisations of the topic", SearchByJiGou.sfinfo, 5);
		assertEquals("北方外语学院", SearchByJiGou.sfinfo.get(1).screenName);

		ListView list = (ListView) orgs.findViewById(R.id.findorg_list);
		list.performItemClick(null, 1, 0);
		Intent intent = started(orgs, KnowledgebaseActivity.class);
		// Opening an organisation passes isJG=true and the organisation id in the "ti" extra to
		// its course list.
		assertTrue(intent.getBooleanExtra("isJG", false));
		assertEquals("907", intent.getStringExtra("ti"));

		// the organisation's course list: 12 a page, newest first; a row opens its course
		final KnowledgebaseActivity courses = Robolectric.buildActivity(KnowledgebaseActivity.class, intent).setup().get();
		final ListView main = (ListView) courses.findViewById(R.id.main_list);
		AppHost.waitFor("the organisation's courses", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for an adapter count of 14 on the organisation's course list.
				return main.getAdapter().getCount() == 14;
			}
		});
		HomeTest.layout(courses);
		main.performItemClick(main.getChildAt(2), 2, 0);
		assertEquals("129", started(courses, CourseDetailActivity.class).getStringExtra("course_id"));
		((PullToRefreshListView) main).getFooterView().performClick();
		// The list has no second page, so loading more only toasts.
		waitToast("没有更多数据！");
		favourite(courses, main, "平面构成");
		waitToast("收藏成功");
		// No login happens here, so the favourite lands locally as course 130.
		assertEquals(130, app().getLocalCollection().get(0).courseId);
	}

	@Test
	public void priceRangeGivesTheCoursesInItPagedWithFavourite() throws Exception {
		login("teacher", "654321");
		SearchAllActivity search = searchAll(null);
		((AdapterView<?>) search.findViewById(R.id.find_course_gridView)).performItemClick(null, 1, 1);
		SearchByJiPrice price = Robolectric.buildActivity(SearchByJiPrice.class, started(search, SearchByJiPrice.class))
				.setup().get();
		HomeTest.layout(price);
		// The price bar is the first child of the layout, and its thumbs are moved by raw touch
		// events.
		View bar = ((LinearLayout) price.findViewById(R.id.mlinerlayout)).getChildAt(0);
		// the right thumb from 70 to about 40 (the bar stops at tens): 0 to 200 yuan
		float right = bar.getWidth() - bar.getHeight() / 2f;
		// The bar runs from 0 to 70 over the width minus one thumb. Half a height is the inset,
		// 4/7 of the track reaches 40, and 6 px more lets snapping settle there. For a bar 700
		// wide and 100 high, that gives 50 + 600·4/7 + 6 ≈ 399.
		float at40 = bar.getHeight() / 2f + (bar.getWidth() - bar.getHeight()) * 4 / 7f + 6;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, at40, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, at40, 10, 0));
		price.findViewById(R.id.all_okbtn).performClick();
		Intent intent = started(price, SearchByPriceResultActivity.class);
		assertEquals("0", intent.getStringExtra("priceFloor"));
		assertEquals("200", intent.getStringExtra("priceCeilin"));

		SearchByPriceResultActivity result = Robolectric.buildActivity(SearchByPriceResultActivity.class, intent)
				.setup().get();
		// Price results come 12 to a page, so two pages give 24.
		waitSize("the first page", SearchByPriceResultActivity.list, 12);
		PullToRefreshListView list = (PullToRefreshListView) result.findViewById(R.id.main_list);
		HomeTest.layout(result);
		list.getFooterView().performClick();
		waitSize("the second page", SearchByPriceResultActivity.list, 24);
		favourite(result, list, "数据库基础");
		waitToast("收藏成功");
		assertTrue(HomeEndpoints.favourites(AppHost.server, "teacher").contains(103));

		// a failed favourite says so
		AppHost.stopServer();
		try {
			favourite(result, list, "网页设计与制作");
			waitToast("收藏失败");
		} finally {
			AppHost.startServer();
		}
	}

	@Test
	public void startingTheLoadingFooterDoesNotItselfLoadMore() {
		PullToRefreshListView list = new PullToRefreshListView(app());
		final int[] asked = { 0 };
		list.setOnLoadMoreListener(new PullToRefreshListView.IOnLoadMoreListener() {
			@Override
			public void OnLoadMore() {
				asked[0]++;
			}
		});
		// setAutoLoadMoreListener puts the list in state 1. In that state a footer click must not
		// call the listener.
		list.setAutoLoadMoreListener();
		assertEquals(1, list.getCurLVSType());
		list.getFooterView().performClick();
		assertEquals(0, asked[0]);
		// Once loading completes, a footer click asks for more exactly once, and the state does
		// not return to 0.
		list.onLoadMoreComplete(false);
		list.getFooterView().performClick();
		assertEquals(1, asked[0]);
		assertFalse(list.getCurLVSType() == 0);
	}

	@Test
	public void theSearchListGetsOneFooterAfterItsFirstRefresh() {
		Search_PullDownView view = new Search_PullDownView(app());
		ListView list = view.getListView();
		list.setAdapter(new ArrayAdapter<String>(app(), android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		view.notifyDidRefresh();
		shadowOf(Looper.getMainLooper()).idle();
		// Two items plus the one footer added by the first refresh make a count of 3.
		assertEquals(3, list.getCount());
	}
}
