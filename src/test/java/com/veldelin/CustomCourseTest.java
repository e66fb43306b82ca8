/*
 * Drives the chosen-course and custom-package screens under Robolectric against the stub server
 * that AppHost starts once for the class and stops after it. Each test logs in through SearchTest,
 * builds an activity, and waits until that activity's static list reaches the size the stub data
 * yields. It then lays the screen out so ListView rows exist, checks row texts, and reads the
 * Intent a row click starts. The package test chains screens: the Intent captured from the package
 * list is fed to the detail activity, whose tab buttons and category popup each refill static
 * lists that the test polls.
 */
package com.veldelin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veldelin.ui.activity.CourseDetailActivity;
import com.veldelin.ui.activity.DingzhiActivity;
import com.veldelin.ui.activity.DingzhiDetailActivity;
import com.veldelin.ui.activity.ZixuanCourseActivity;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import www.ysedu.com.R;

/** The study centre's course lists: chosen courses and custom packages. */
@RunWith(RobolectricTestRunner.class)
public class CustomCourseTest {

	/**
	 * Runs once before any test, so every login and list fetch in the class reaches the same stub
	 * server.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		AppHost.startServer();
	}

	@AfterClass
	public static void stopServer() {
		AppHost.stopServer();
	}

	@Test
	public void chosenCoursesShowTheirProgressAndARowOpensTheCourse() throws Exception {
		SearchTest.login("student", "123456");
		ZixuanCourseActivity chosen = Robolectric.buildActivity(ZixuanCourseActivity.class).setup().get();
		// The list fills in the background, so the test polls the static field before touching any
		// view; reading rows earlier would find none.
		SearchTest.waitSize("the chosen courses", ZixuanCourseActivity.list, 6);
		// Layout is needed because getChildAt only returns rows the ListView has already laid out.
		HomeTest.layout(chosen);
		ListView list = (ListView) chosen.findViewById(R.id.zixuanlist);
		assertEquals("Java编程入门", ((TextView) list.getChildAt(1).findViewById(R.id.choose_organization)).getText().toString());
		assertEquals("40%", ((TextView) list.getChildAt(1).findViewById(R.id.custom_choose_progress)).getText().toString());
		// Row 4 is clicked with id 0, and the started Intent must carry both the course id and the
		// snapshot id as strings.
		list.performItemClick(list.getChildAt(4), 4, 0);
		Intent intent = SearchTest.started(chosen, CourseDetailActivity.class);
		assertEquals("107", intent.getStringExtra("course_id"));
		assertEquals("7001", intent.getStringExtra("snapshot_id"));
	}

	@Test
	public void aPackageShowsItsCoursesByTabAndTheCategoryPopupFiltersAndDrillsDown() throws Exception {
		SearchTest.login("student", "123456");
		DingzhiActivity packages = Robolectric.buildActivity(DingzhiActivity.class).setup().get();
		SearchTest.waitSize("the packages", DingzhiActivity.dingzhiList, 2);
		HomeTest.layout(packages);
		ListView list = (ListView) packages.findViewById(R.id.dingzhilist);
		assertEquals("2/5", ((TextView) list.getChildAt(0).findViewById(R.id.custom_course_studycourse)).getText().toString());
		assertEquals("40%", ((TextView) list.getChildAt(0).findViewById(R.id.custom_course_study_progress)).getText().toString());
		list.performItemClick(list.getChildAt(0), 0, 0);

		// The detail screen is built from the Intent the package row started, so it receives
		// whatever extras that row put there.
		final DingzhiDetailActivity detail = Robolectric.buildActivity(DingzhiDetailActivity.class,
				SearchTest.started(packages, DingzhiDetailActivity.class)).setup().get();
		SearchTest.waitSize("all its courses", DingzhiDetailActivity.all_courseDetailList, 5);
		// Each tab button refills its own static list; 2 learnt plus 3 others make up the 5
		// courses, which matches the 2/5 shown on the package row.
		detail.findViewById(R.id.cdetail_btn_free).performClick();
		SearchTest.waitSize("the learnt ones", DingzhiDetailActivity.yes_courseDetailList, 2);
		detail.findViewById(R.id.cdetail_btn_rec).performClick();
		SearchTest.waitSize("the others", DingzhiDetailActivity.no_courseDetailList, 3);
		detail.findViewById(R.id.cdetail_btn_all).performClick();

		// 筛选: 全部课程 and organisation 907's first-level categories; IT互联网's arrow shows its subcategories
		detail.findViewById(R.id.shaixuan).performClick();
		final List<?> categories = DingzhiDetailActivity.dingzhifenleilist;
		SearchTest.waitSize("the categories", categories, 4);
		// The popup is not in the activity's view tree, so it is fetched from the shadow
		// application and measured and laid out by hand, 480 wide and at most 800 tall, before its
		// rows can be read.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		final ListView popList = (ListView) popup.getContentView().findViewById(R.id.dingzhipop_list);
		HomeTest.layout(detail);
		popup.getContentView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		popup.getContentView().layout(0, 0, 480, 800);
		// Row 0 holds 全部课程, so row 1 is the first first-level category; the leading spaces are
		// part of the text the row shows.
		assertEquals("    IT互联网", ((TextView) popList.getChildAt(1).findViewById(R.id.tv_fenlei)).getText().toString());
		popList.getChildAt(1).findViewById(R.id.image).performClick();
		// The arrow replaces the list's entries instead of adding to them: the size stays 4 while
		// entry 1 becomes a subcategory, so both conditions are polled together.
		AppHost.waitFor("the subcategories", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return categories.size() == 4 && "编程开发".equals(DingzhiDetailActivity.dingzhifenleilist.get(1).categoryName);
			}
		});
		// 编程开发 keeps Java编程入门 alone
		popList.performItemClick(null, 1, 0);
		AppHost.waitFor("the filtered courses", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return DingzhiDetailActivity.all_courseDetailList.size() == 1;
			}
		});
		// courseId is compared as an int here, while the started Intent below carries the same id
		// as the string 101.
		assertEquals(101, DingzhiDetailActivity.all_courseDetailList.get(0).courseId);
		HomeTest.layout(detail);
		ListView courses = (ListView) detail.findViewById(R.id.custom_course_detail_list);
		courses.performItemClick(courses.getChildAt(0), 0, 0);
		assertEquals("101", SearchTest.started(detail, CourseDetailActivity.class).getStringExtra("course_id"));
	}
}
