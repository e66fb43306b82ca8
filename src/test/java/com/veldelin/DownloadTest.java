/*
 * Exercises downloads end to end under Robolectric: the course page's download popup,
 * DownloadService and AgainDownloadService, the Dao table holding each item's progress and status,
 * the network watcher CheckNetService, and the downloads screen with playback and deletion. Before
 * each test the course-detail state is reset, both services' static downloader maps are emptied,
 * DownloadActivity.biaozhi and CheckNetService.lastType are reset, and the files for the four test
 * ids are deleted; they are deleted again after each test. Helpers seed Dao rows directly and
 * build the Intent the detail screen would send, so tests can start services without the UI.
 * Downloads run on background threads, so tests poll the Dao, toasts or broadcasts through
 * AppHost.waitFor. Cases that need a failing network stop the stub server and restart it in
 * finally.
 */
package com.veldelin;

import static com.veldelin.CourseDetailTest.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.veldelin.ui.activity.CourseDetailActivity;
import com.veldelin.ui.activity.PlayerActivity;
import com.veldelin.ui.download.AgainDownloadService;
import com.veldelin.ui.download.CheckNetService;
import com.veldelin.ui.download.Dao;
import com.veldelin.ui.download.DownloadActivity;
import com.veldelin.ui.download.DownloadInfo;
import com.veldelin.ui.download.DownloadService;
import com.veldelin.ui.download.Downloader;
import com.veldelin.ui.download.MyData;
import com.veldelin.ui.util.ASEncrypt;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import www.ysedu.com.R;

/** Choosing and running downloads, the network check, and the downloads screen. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	/**
	 * Directory the downloads are written to; each item's file is named by its id alone.
	 */
	private static final String DIR = "/mnt/sdcard/unifigance/video/";
	/**
	 * Every id a test writes a file for, so clean can remove them all.
	 */
	private static final String[] IDS = { "20001", "20002", "20003", "20009" };
	/**
	 * Address of the stub server's media file; items given it must end up with the bytes media()
	 * reads from disk, encoded.
	 */
	private static final String URL = "http://www.coursehub.example/media/lesson.flv";

	@BeforeClass
	public static void startServer() throws Exception {
		AppHost.startServer();
	}

	@AfterClass
	public static void stopServer() {
		AppHost.stopServer();
	}

	@Before
	public void reset() throws Exception {
		new CourseDetailTest().reset();
		DownloadService.downloaders.clear();
		AgainDownloadService.downloaders.clear();
		DownloadActivity.biaozhi = 0;
		// Static state outlives a test, so lastType is reset by reflection; the network tests
		// reset it again before each further broadcast they send.
		ReflectionHelpers.setStaticField(CheckNetService.class, "lastType", -1);
		clean();
	}

	@After
	public void clean() {
		for (String id : IDS) {
			new File(DIR + id).delete();
		}
	}

	/**
	 * Reads the unencoded media straight from the stub server's data directory, the bytes a
	 * download fetches.
	 */
	private static byte[] media() throws Exception {
		return Files.readAllBytes(new File("stubs/server/data/media/lesson.flv").toPath());
	}

	/** The media file as a finished download keeps it: the first 1000 bytes XORed with 'a'. */
	private static byte[] encoded() throws Exception {
		// For example, a byte 0x61 becomes 0 and a 0 becomes 0x61; bytes from index 1000 on are
		// unchanged, so the media must be at least 1000 bytes long or this throws.
		byte[] b = media();
		for (int i = 0; i < 1000; i++) {
			b[i] ^= 'a';
		}
		return b;
	}

	private static byte[] file(String id) throws Exception {
		return Files.readAllBytes(new File(DIR + id).toPath());
	}

	/** A row of the download table for the user (status: 0 waiting, 1 downloading, 2 paused). */
	private static void row(String id, String user, int done, int finish, int status) {
		// Each call saves exactly one row through Dao.saveInfos; finish 1 marks an item the
		// downloads screen lists as done, as the playback test relies on.
		new Dao(app()).saveInfos(Arrays.asList(new DownloadInfo(0, 0, 4095, done, URL, finish, "课件" + id, id, "101", "",
				user, -1, 0, status, null, "0", "video")));
	}

	/**
	 * Returns the row count and closes the cursor, so polling loops that call this many times
	 * leave no cursors open.
	 */
	private static int count(Cursor c) {
		int n = c.getCount();
		c.close();
		return n;
	}

	/** The download service's start for the chosen items, all at one address, as the detail screen sends it. */
	private static Intent chosen(String url, String isexist, String... ids) {
		// Each id adds one map to list and one entry to urls, so index i of the one matches index
		// i of the other.
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		ArrayList<String> urls = new ArrayList<String>();
		for (String id : ids) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("id", id);
			item.put("title", "课件" + id);
			item.put("shouquan", "null");
			item.put("isfree", "true");
			item.put("isexist", isexist);
			item.put("contentType", "video");
			list.add(item);
			urls.add(url);
		}
		// snapid is fixed at 101 and type is sent empty for every item.
		return new Intent(app(), DownloadService.class).putExtra("snapid", "101").putExtra("type", "")
				.putExtra("list", list).putStringArrayListExtra("url", urls);
	}

	/** Lets the app's threads run for a while, where nothing shows that they are done. */
	private static void idle(long millis) throws Exception {
		// Hands a clock condition to AppHost.waitFor rather than sleeping, so the wait ends just
		// after millis have passed.
		long end = System.currentTimeMillis() + millis;
		AppHost.waitFor("time", () -> System.currentTimeMillis() > end);
	}

	@Test
	public void aFileShorterThanTheEncodedPartKeepsItsLengthAndDecodesBack() throws Exception {
		// A 5-byte file is shorter than the 1000 encoded bytes; the length must stay 5, and a
		// second pass with the same key must restore the text, since XOR with one key undoes
		// itself.
		File f = File.createTempFile("short", ".pdf");
		f.deleteOnExit();
		Files.write(f.toPath(), "short".getBytes("UTF-8"));
		ASEncrypt.FileEncrypt(f.getPath(), 'a');
		assertEquals(5, f.length());
		ASEncrypt.FileEncrypt(f.getPath(), 'a');
		assertEquals("short", new String(Files.readAllBytes(f.toPath()), "UTF-8"));
	}

	@Test
	public void chosenItemsDownloadOneAtATimeWithProgressAndFinishXorEncoded() throws Exception {
		CourseDetailTest.login("student", "123456");
		CourseDetailActivity a = CourseDetailTest.open("101");
		a.findViewById(R.id.download).performClick();
		// The popup shows only after the detail screen has loaded its items, so the test waits
		// until it is showing.
		AppHost.waitFor("popup", () -> shadowOf(app()).getLatestPopupWindow() != null
				&& shadowOf(app()).getLatestPopupWindow().isShowing());
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.courselist);
		// Three items are offered; only the first two are ticked, each through a row view fetched
		// from the adapter.
		assertEquals(3, list.getCount());
		for (int i = 0; i < 2; i++) {
			((CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.checkbox)).setChecked(true);
		}
		popup.getContentView().findViewById(R.id.quedingxiazai).performClick();
		// A one-element array lets the lambda store the Intent it finds, since locals captured by
		// a lambda must be effectively final.
		Intent[] service = new Intent[1];
		AppHost.waitFor("download service", () -> (service[0] = AppHost.startedService(DownloadService.class)) != null);
		assertEquals("已经缓存到下载列表", ShadowToast.getTextOfLatestToast());

		// Robolectric does not run a started service by itself, so the captured Intent is
		// delivered to a built one.
		Robolectric.buildService(DownloadService.class, service[0]).create().startCommand(0, 1);
		Dao dao = new Dao(app());
		// One row downloading while the other waits with status 0 shows the chosen items run one
		// at a time.
		AppHost.waitFor("first downloading", () -> count(dao.searchdownloading("student")) == 1);
		assertEquals(1, count(dao.searchinfo(0, "student")));
		AppHost.waitFor("both finished", () -> count(dao.searchalldownload("student")) == 2);
		// Each finished file must equal the media with its first 1000 bytes XORed, as encoded()
		// builds it.
		AppHost.waitFor("encoded", () -> Arrays.equals(encoded(), file("20001")) && Arrays.equals(encoded(), file("20002")));
		boolean progress = false;
		// At least one ACTION_UPDATE_DATA broadcast must carry a data extra.
		for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
			progress |= DownloadService.ACTION_UPDATE_DATA.equals(sent.getAction()) && sent.getSerializableExtra("data") != null;
		}
		assertTrue(progress);

		// an item whose address can't be had is not queued, nor the address had before
		a.findViewById(R.id.download).performClick();
		AppHost.waitFor("popup again", () -> shadowOf(app()).getLatestPopupWindow() != popup
				&& shadowOf(app()).getLatestPopupWindow().isShowing());
		View again = shadowOf(app()).getLatestPopupWindow().getContentView();
		ListView left = (ListView) again.findViewById(R.id.courselist);
		((CheckBox) left.getAdapter().getView(0, null, left).findViewById(R.id.checkbox)).setChecked(true);
		// pending() is read before the server stops, so the wait below can tell when the count is
		// back to this level.
		long busy = StudyHelp.pending();
		AppHost.stopServer();
		try {
			again.findViewById(R.id.quedingxiazai).performClick();
			// another screen's task may end meanwhile, so the count alone does not show this one done
			AppHost.waitFor("the failure", () -> StudyHelp.pending() <= busy
					&& ShadowToast.showedToast("该课程已从服务器删除"));
			// No DownloadService start shows that the address fetched for the earlier run was not
			// reused.
			assertNull(AppHost.startedService(DownloadService.class));
		} finally {
			// Restarted in finally, so later tests still reach the server when an assertion fails.
			AppHost.startServer();
		}
	}

	@Test
	public void theDownloadListLeavesOutSwfItemsAndTheCoursePageListsTheSame() throws Exception {
		CourseDetailTest.login("student", "123456");
		CourseDetailActivity a = CourseDetailTest.open("109");
		// Course 109's page lists 3 items, while the download popup offers only 2.
		ListView items = (ListView) a.findViewById(R.id.activity_course_detail_content_layout_lv);
		assertEquals(3, items.getCount());
		a.findViewById(R.id.download).performClick();
		AppHost.waitFor("popup", () -> shadowOf(app()).getLatestPopupWindow() != null
				&& shadowOf(app()).getLatestPopupWindow().isShowing());
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertEquals(2, ((ListView) popup.getContentView().findViewById(R.id.courselist)).getCount());
		// a touch outside closes it
		popup.dismiss();
		// After the popup closes, the page's own list has dropped from 3 to 2 as well.
		assertEquals(2, items.getCount());
	}

	@Test
	public void anItemWhoseFileCannotBeHadKeepsNoRowAndStartsNothing() throws Exception {
		CourseDetailTest.login("student", "123456");
		Dao dao = new Dao(app());
		AppHost.stopServer();
		try {
			// With the server down the file can't be had; idle waits 1.5 seconds because nothing
			// marks the failure, and then the user must have no rows at all.
			Robolectric.buildService(DownloadService.class, chosen(URL, "done", "20001")).create().startCommand(0, 1);
			idle(1500);
			assertEquals(0, count(dao.searchallcourse("student")));
		} finally {
			AppHost.startServer();
		}
	}

	@Test
	public void aSecondStartOfTheDownloadServiceQueuesItsOwnItems() throws Exception {
		CourseDetailTest.login("student", "123456");
		// One item is already downloading with status 1, so the items of both starts below must
		// queue behind it.
		row("20001", "student", 1000, 0, 1);
		Dao dao = new Dao(app());
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class,
				chosen("http://www.coursehub.example/err/doing", "doing", "20002")).create().startCommand(0, 1);
		AppHost.waitFor("first item", () -> count(dao.searchallcourse("student")) == 2);
		// withIntent delivers a second start, id 2, to the same service instance; its item adds
		// the third row while exactly one row stays waiting.
		service.withIntent(chosen(URL, "done", "20003")).startCommand(0, 2);
		AppHost.waitFor("second item", () -> count(dao.searchallcourse("student")) == 3);
		assertEquals(1, count(dao.searchinfo(0, "student")));
	}

	@Test
	public void aWaitingItemChosenAgainReportsItsOwnProgressWhenItsTurnComes() throws Exception {
		CourseDetailTest.login("student", "123456");
		// 20002 already has 1000 bytes done and waits with status 0, and it is chosen again along
		// with two new items.
		row("20002", "student", 1000, 0, 0);
		Dao dao = new Dao(app());
		Robolectric.buildService(DownloadService.class, chosen(URL, "done", "20001", "20002", "20003")).create()
				.startCommand(0, 1);
		AppHost.waitFor("all finished", () -> count(dao.searchalldownload("student")) == 3);
		int started = -1;
		// The first progress broadcast for 20002 with flag false must report 1000, the saved
		// progress, and not start from 0.
		for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
			MyData data = (MyData) sent.getSerializableExtra("data");
			if (started < 0 && DownloadService.ACTION_UPDATE_DATA.equals(sent.getAction()) && !data.flag
					&& "20002".equals(data.courseid)) {
				started = data.progress;
			}
		}
		assertEquals(1000, started);
	}

	@Test
	public void aFinishedDownloadStartsTheNextWaitingOneOnlyWithAnAddressFromTheSite() throws Exception {
		// Only the username is stored, with no login at the site.
		app().getSharedPreferences("userinfo", 0).edit().putString("username", "student").commit();
		row("20001", "student", 4096, 0, 1);
		row("20002", "student", 0, 0, 0);
		Dao dao = new Dao(app());
		// mHandler is read by reflection so the test can send the finish message directly: what 1,
		// arg1 4096, arg2 4095, and the course id as the object.
		Handler handler = ReflectionHelpers.getField(
				Robolectric.buildService(DownloadService.class).create().startCommand(0, 1).get(), "mHandler");
		AppHost.stopServer();
		try {
			handler.sendMessage(Message.obtain(handler, 1, 4096, 4095, "20001"));
			AppHost.waitFor("first finished", () -> count(dao.searchalldownload("student")) == 1);
			idle(1500);
			// After 1.5 seconds the next row still waits: with the server down no address was had,
			// so it did not start.
			assertEquals(1, count(dao.searchinfo(0, "student")));
		} finally {
			AppHost.startServer();
		}
		// A second report for the course already marked finished finds no finished row: the next
		// waiting one starts all the same.
		CourseDetailTest.login("student", "123456");
		handler.sendMessage(Message.obtain(handler, 1, 4096, 4095, "20001"));
		AppHost.waitFor("next finished", () -> count(dao.searchalldownload("student")) == 2);
	}

	@Test
	public void aResumeOnANetworkChangeIsRefusedWhenSignedOutAtTheSiteAndStartsNothingWhenTheSiteIsDown() throws Exception {
		// The app is marked logged in with a stored username but no session at the site, so the
		// resume must be refused with a toast.
		app().setLogin(true);
		app().getSharedPreferences("userinfo", 0).edit().putString("username", "student").commit();
		row("20001", "student", 1000, 0, 1);
		Robolectric.buildService(CheckNetService.class).create();
		// CheckNetService is only created, not given a start command; the connectivity broadcast
		// is what it reacts to.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHost.waitFor("refused", () -> "没有权限下载该课程，请重新登录或联系客服".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(AppHost.startedService(AgainDownloadService.class));

		CourseDetailTest.login("student", "123456");
		// Reset so the next broadcast counts as a change and is handled again.
		ReflectionHelpers.setStaticField(CheckNetService.class, "lastType", -1);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Intent[] service = new Intent[1];
		AppHost.waitFor("resumed", () -> (service[0] = AppHost.startedService(AgainDownloadService.class)) != null);
		assertEquals("20001", service[0].getStringExtra("courseid"));

		// 20001 is marked finished and 20002 added as downloading; with the server down, a network
		// change must start no resume service.
		new Dao(app()).updatefinish(1, "20001");
		row("20002", "student", 0, 0, 1);
		AppHost.stopServer();
		try {
			ReflectionHelpers.setStaticField(CheckNetService.class, "lastType", -1);
			app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			idle(1500);
			assertNull(AppHost.startedService(AgainDownloadService.class));
		} finally {
			AppHost.startServer();
		}
	}

	@Test
	public void onMobileDataWithTheSettingOnDownloadsAreRefusedAndLeavingWifiPausesThem() throws Exception {
		CourseDetailTest.login("student", "123456");
		// On mobile data the course page refuses the download with a toast.
		CourseDetailTest.network("MOBILE");
		CourseDetailTest.open("101").findViewById(R.id.download).performClick();
		assertEquals("您正在使用2G/3G网络，若继续下载请进入学习中心打开网络设置开关", CourseDetailTest.toast());

		// A real Downloader is started and registered in DownloadService.downloaders under its id,
		// where the network change finds it.
		Downloader downloader = new Downloader(URL, DIR, DIR + "20001", 1, app(), new Handler(Looper.getMainLooper()),
				"第1讲 视频", "20001", "101", "", "student", -1, 0, 1, null, "0", "video");
		downloader.getDownloaderInfors();
		assertTrue(downloader.download());
		DownloadService.downloaders.put("20001", downloader);
		Robolectric.buildService(CheckNetService.class).create();
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHost.waitFor("asked", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("您正在使用2G/3G网络,是否继续下载?",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg_id)).getText().toString());
		// Cancelling stops the downloader, moves its row to status 2, and sends an ACTION_CHECK
		// broadcast.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_btn_id).performClick();
		assertFalse(downloader.isdownloading());
		assertEquals(1, count(new Dao(app()).searchinfo(2, "student")));
		boolean check = false;
		for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
			check |= CheckNetService.ACTION_CHECK.equals(sent.getAction());
		}
		assertTrue(check);
	}

	@Test
	public void aDownloadedItemPlaysOfflineAndEditModeDeletesItAndItsFile() throws Exception {
		app().getSharedPreferences("userinfo", 0).edit().putString("username", "student").commit();
		// A finished, encoded file and a row with finish 1 are seeded, so the row appears in the
		// downloaded list.
		Files.write(new File(DIR + "20003").toPath(), encoded());
		row("20003", "student", 4096, 1, 0);
		DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		ListView done = (ListView) screen.findViewById(R.id.list_yixiazai);
		assertEquals(1, done.getCount());
		done.performItemClick(null, 0, 0);
		Intent play = shadowOf(screen).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(DIR + "20003", play.getStringArrayListExtra("playlist").get(0));
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
		String path = shadowOf((VideoView) player.findViewById(R.id.surface_view)).getVideoPath();
		// The player's file must equal the raw media, so the encoded first 1000 bytes are decoded
		// before play.
		assertArrayEquals(media(), Files.readAllBytes(new File(path).toPath()));

		// The delete button turns on edit mode, which shows each row's course_del button.
		screen.findViewById(R.id.delete).performClick();
		View row = done.getAdapter().getView(0, null, done);
		assertEquals(View.VISIBLE, row.findViewById(R.id.course_del).getVisibility());
		row.findViewById(R.id.course_del).performClick();
		AppHost.waitFor("deleted", () -> ((ListView) screen.findViewById(R.id.list_yixiazai)).getCount() == 0);
		assertFalse(new File(DIR + "20003").exists());
	}

	@Test
	public void aDownloadingItemPausesAndResumesFromWhereItStoppedThenTheNextWaitingOneStarts() throws Exception {
		CourseDetailTest.login("student", "123456");
		// The partial file is 4096 bytes long with only the first 1000 media bytes written,
		// matching the row's 1000 bytes done.
		RandomAccessFile part = new RandomAccessFile(DIR + "20001", "rw");
		part.setLength(4096);
		part.write(media(), 0, 1000);
		part.close();
		row("20001", "student", 1000, 0, 1);
		row("20002", "student", 0, 0, 0);
		Downloader downloader = new Downloader(URL, DIR, DIR + "20001", 1, app(), new Handler(Looper.getMainLooper()),
				"第1讲 视频", "20001", "101", "", "student", -1, 0, 1, null, "0", "video");
		DownloadService.downloaders.put("20001", downloader);
		DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		screen.findViewById(R.id.btn_zhengxiazai).performClick();
		ListView downloading = (ListView) screen.findViewById(R.id.list_weixiazai);
		assertEquals(View.VISIBLE, downloading.getVisibility());
		View row = downloading.getAdapter().getView(0, null, downloading);
		assertEquals("正在下载", ((TextView) row.findViewById(R.id.text_status)).getText().toString());
		// Tapping the status pauses the item, and its row moves to status 2.
		row.findViewById(R.id.ll_status).performClick();
		assertEquals(1, count(new Dao(app()).searchinfo(2, "student")));

		row = downloading.getAdapter().getView(0, null, downloading);
		assertEquals("已暂停", ((TextView) row.findViewById(R.id.text_status)).getText().toString());
		// A second tap resumes through AgainDownloadService and sets biaozhi to 1.
		row.findViewById(R.id.ll_status).performClick();
		Intent[] service = new Intent[1];
		AppHost.waitFor("resume service", () -> (service[0] = AppHost.startedService(AgainDownloadService.class)) != null);
		assertEquals(1, DownloadActivity.biaozhi);
		Robolectric.buildService(AgainDownloadService.class, service[0]).create().startCommand(0, 1);
		Dao dao = new Dao(app());
		AppHost.waitFor("both finished", () -> count(dao.searchalldownload("student")) == 2);
		AppHost.waitFor("encoded", () -> Arrays.equals(encoded(), file("20001")) && Arrays.equals(encoded(), file("20002")));
		// Both files end up encoded, and the downloaded list shows both.
		assertEquals(2, ((ListView) screen.findViewById(R.id.list_yixiazai)).getCount());
	}

	@Test
	public void resumingAnItemTheUserMayNotWatchIsRefusedWithTheSitesReason() throws Exception {
		// The teacher may not watch item 20009, so tapping resume shows the site's refusal and
		// starts no service.
		CourseDetailTest.login("teacher", "654321");
		row("20009", "teacher", 0, 0, 2);
		ListView downloading = (ListView) Robolectric.buildActivity(DownloadActivity.class).setup().get()
				.findViewById(R.id.list_weixiazai);
		downloading.getAdapter().getView(0, null, downloading).findViewById(R.id.ll_status).performClick();
		AppHost.waitFor("refused", () -> "没有权限下载该课程，请重新登录或联系客服".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(AppHost.startedService(AgainDownloadService.class));
	}
}
