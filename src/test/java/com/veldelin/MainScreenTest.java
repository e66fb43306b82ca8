/*
 * Checks the first-run guide, the main screen's five tabs with their back handling, and the exit
 * confirmation, under Robolectric. guide() builds GuideActivity with or without the first-run
 * extra; the guide shows a start button only on its last page and leads to MainActivityGroup only
 * on a first run. The tab tests run MainActivityGroup with nested activities allowed, so each
 * tab's screen is a child activity of the group. The exit test saves a download, confirms the exit
 * dialog and then reads the download state and the stopped services from the application's shadow.
 */
package com.veldelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.veldelin.service.CoreService;
import com.veldelin.service.OnlineService;
import com.veldelin.app.LoginExamineService;
import com.veldelin.ui.activity.ASHomeActivity;
import com.veldelin.ui.activity.AbsSubActivity;
import com.veldelin.ui.activity.GuideActivity;
import com.veldelin.ui.activity.MainActivityGroup;
import com.veldelin.ui.activity.SearchAllActivity;
import com.veldelin.ui.activity.StudyCenterActivity;
import com.veldelin.ui.download.AgainDownloadService;
import com.veldelin.ui.download.CheckNetService;
import com.veldelin.ui.download.Dao;
import com.veldelin.ui.download.DownloadActivity;
import com.veldelin.ui.download.DownloadInfo;
import com.veldelin.ui.download.DownloadService;
import com.veldelin.ui.message.ASClassRoom;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import www.ysedu.com.R;

/** The guide, the main screen's tabs and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@BeforeClass
	public static void startServer() throws Exception {
		AppHost.startServer();
	}

	@AfterClass
	public static void stopServer() {
		AppHost.stopServer();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static Activity guide(boolean firstRun) {
		Intent intent = new Intent(app(), GuideActivity.class).putExtra(GuideActivity.EXTRA_FIRST_RUN, firstRun);
		// The first-run extra decides whether the last page's button starts the main screen or
		// only closes the guide.
		return Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
	}

	@Test
	public void guidePagesSwipeAndTheLastLeadsToTheMainScreen() {
		Activity guide = guide(true);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		View start = guide.findViewById(R.id.btn_yes);
		// The guide has three pages, and the start button shows only on the third.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		assertEquals(View.GONE, start.getVisibility());
		pager.setCurrentItem(2);
		assertEquals(View.VISIBLE, start.getVisibility());

		// On a first run the button closes the guide and starts the main screen.
		start.performClick();
		assertTrue(guide.isFinishing());
		assertEquals(MainActivityGroup.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

		// opened again from the settings, it just closes
		Activity again = guide(false);
		((ViewPager) again.findViewById(R.id.viewpager)).setCurrentItem(2);
		again.findViewById(R.id.btn_yes).performClick();
		assertTrue(again.isFinishing());
		// Opened again with the extra false, the guide closes and starts nothing.
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void eachTabOpensItsRootScreenAndGoingBackReturnsToTheTabBefore() throws Exception {
		// MainActivityGroup hosts its tab screens through a local activity manager, which is run
		// here as nested activities.
		AppHost.allowNestedActivities();
		MainActivityGroup group = Robolectric.buildActivity(MainActivityGroup.class).setup().get();
		RadioGroup bar = (RadioGroup) group.findViewById(R.id.activity_group_radioGroup);
		Class<?>[] roots = { ASHomeActivity.class, SearchAllActivity.class, ASClassRoom.class,
				DownloadActivity.class, StudyCenterActivity.class };
		String[] labels = { "首页", "找课程", "班级", "离线", "学习中心" };
		// There is one radio button for each tab's root screen, in the order of the arrays above.
		assertEquals(roots.length, bar.getChildCount());
		for (int i = 0; i < roots.length; i++) {
			bar.getChildAt(i).performClick();
			// Idling lets the group switch the child activity before its class is checked.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertEquals(labels[i], ((TextView) bar.getChildAt(i)).getText().toString());
			assertEquals(roots[i], group.getLocalActivityManager().getCurrentActivity().getClass());
		}

		// After the loop the current tab is the study centre; tapping the second tab makes the
		// search screen current.
		bar.getChildAt(1).performClick();
		AbsSubActivity search = (AbsSubActivity) group.getLocalActivityManager().getCurrentActivity();
		// Going back with a result returns to the tab shown before, the study centre, without
		// finishing the search screen.
		search.gobackWithResult(1, search.getIntent());
		assertEquals(StudyCenterActivity.class, group.getLocalActivityManager().getCurrentActivity().getClass());
		assertFalse(search.isFinishing());
	}

	@Test
	public void backOnATabRootAsksToExitAndYesPausesDownloadsAndEndsTheApp() throws Exception {
		Dao dao = new Dao(app());
		// One download for user u, so the exit can be checked to have paused it.
		dao.saveInfos(Arrays.asList(new DownloadInfo(0, 0, 100, 10, "http://www.coursehub.example/v.flv", 0, "课件",
				"7", "0", "", "u", 0, 0, 1, "0", "", "video")));
		AppHost.allowNestedActivities();
		MainActivityGroup group = Robolectric.buildActivity(MainActivityGroup.class).setup().get();
		Activity home = group.getLocalActivityManager().getCurrentActivity();

		// Back on a tab's root screen asks whether to leave the app rather than closing the
		// screen.
		home.onBackPressed();
		TextView msg = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg_id);
		assertEquals("是否退出示例学院客户端？", msg.getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn_id).performClick();

		// Confirming finishes the group and its current child activity and sets
		// LoginExamineService.isPopup.
		assertTrue(group.isFinishing());
		assertTrue(home.isFinishing());
		assertTrue(LoginExamineService.isPopup);
		// After the exit the saved download is expected under searchinfo with 2 for user u.
		Cursor paused = dao.searchinfo(2, "u");
		assertEquals(1, paused.getCount());
		paused.close();
		Set<String> stopped = new HashSet<String>();
		Intent intent;
		// Drains the stopped-service intents into a set, so the check below does not depend on the
		// order they were stopped in.
		while ((intent = shadowOf(app()).getNextStoppedService()) != null) {
			stopped.add(intent.getComponent().getClassName());
		}
		// Each of these six services must have been stopped on exit.
		for (Class<?> service : new Class<?>[] { DownloadService.class, AgainDownloadService.class,
				CheckNetService.class, LoginExamineService.class, OnlineService.class, CoreService.class }) {
			assertTrue(service.getSimpleName(), stopped.contains(service.getName()));
		}
	}
}
