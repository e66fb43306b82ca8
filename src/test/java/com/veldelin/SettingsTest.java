/*
 * Robolectric tests of the study centre's settings list and the crash log sender, run against the
 * AppHost server and using the StudyHelp helpers. Rows are chosen by position: 0 feedback, 1
 * about, 2 guide, 4 clear cache, 5 network, 6 update check. StudyHelp and toasts are reset before
 * each test. After each test the server's update version is set back to null, so a newer version
 * offered by one test does not carry into the next.
 */
package com.veldelin;

import static com.veldelin.StudyHelp.app;
import static com.veldelin.StudyHelp.follow;
import static com.veldelin.StudyHelp.openStudyCentre;
import static com.veldelin.StudyHelp.shown;
import static com.veldelin.StudyHelp.text;
import static com.veldelin.StudyHelp.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.ListView;

import com.veldelin.service.UpdateService;
import com.veldelin.ui.activity.AboutUsActivity;
import com.veldelin.ui.activity.FankuiActivity;
import com.veldelin.ui.activity.GuideActivity;
import com.veldelin.ui.activity.NetWorkSetActivty;
import com.veldelin.ui.activity.SendLogActivity;
import com.veldelin.ui.activity.StudyCenterActivity;
import com.veldelin.ui.util.UncaughtExceptionHandler;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import coursesite.StudyEndpoints;
import www.ysedu.com.R;

/** The study centre's settings rows and sending the log. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@BeforeClass
	public static void startServer() throws Exception {
		AppHost.startServer();
	}

	@AfterClass
	public static void stopServer() {
		AppHost.stopServer();
	}

	@Before
	public void reset() {
		StudyHelp.reset();
		ShadowToast.reset();
	}

	@After
	public void sameVersionAgain() {
		AppHost.server.setUpdateVersion(null);
	}

	/**
	 * Clicks the settings row at that position with no view and id 0. The target screen is then
	 * read from the started intent.
	 */
	private static void row(StudyCenterActivity sca, int position) {
		((ListView) sca.findViewById(R.id.stuty_list)).performItemClick(null, position, 0);
	}

	private static void waitForToast(final String text) throws Exception {
		AppHost.waitFor(text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void feedbackIsSentAboutAndGuideOpenAndTheNetworkSettingIsSavedForDownloads() throws Exception {
		StudyCenterActivity sca = openStudyCentre();
		row(sca, 0);
		final Activity feedback = follow(sca, FankuiActivity.class);
		// Sending with an empty box only toasts. After typing, the test waits for the screen to
		// finish, which marks the send as done.
		feedback.findViewById(R.id.btn_yes).performClick();
		assertEquals("请输入您的意见或建议", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.fankui_text, "希望增加夜间模式");
		type(feedback, R.id.qq, "12345");
		feedback.findViewById(R.id.btn_yes).performClick();
		AppHost.waitFor("feedback sent", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return feedback.isFinishing();
			}
		});
		// The server's last feedback entry pairs the "guest" user with the text and the contact
		// field appended after it.
		assertArrayEquals(new String[] { "guest", "希望增加夜间模式 QQ/邮箱:12345" },
				StudyEndpoints.feedback.get(StudyEndpoints.feedback.size() - 1));

		row(sca, 1);
		Activity about = follow(sca, AboutUsActivity.class);
		assertEquals("关于我们", text(about, R.id.all_title));
		about.findViewById(R.id.all_return).performClick();
		assertTrue(about.isFinishing());

		row(sca, 2);
		// The guide is only checked through the intent the row started, and that screen is never
		// built.
		assertEquals(GuideActivity.class.getName(), shadowOf(sca).getNextStartedActivity().getComponent().getClassName());

		row(sca, 5);
		Activity network = follow(sca, NetWorkSetActivty.class);
		CheckBox allow = (CheckBox) network.findViewById(R.id.cb_zhiding1);
		assertFalse(allow.isChecked());
		allow.performClick();
		// what the download code reads before using mobile data
		assertFalse(app().getSharedPreferences("data", 0).getBoolean("check", true));
		Activity reopened = Robolectric.buildActivity(NetWorkSetActivty.class).setup().get();
		// A fresh network screen reads the saved value back and shows the box checked.
		assertTrue(((CheckBox) reopened.findViewById(R.id.cb_zhiding1)).isChecked());
	}

	@Test
	public void clearingTheCacheDeletesPicturesAndTheUpdateCheckOffersOnlyANewerVersion() throws Exception {
		// A picture cache folder with one file is prepared on external storage before the cache is
		// cleared.
		File pictures = new File(Environment.getExternalStorageDirectory(), "unifigance/picture");
		pictures.mkdirs();
		new File(pictures, "cached").createNewFile();
		StudyCenterActivity sca = openStudyCentre();
		row(sca, 4);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("您确定要清除所有缓存？", text(confirm.findViewById(R.id.dialog_msg_id)));
		confirm.findViewById(R.id.dialog_ok_btn_id).performClick();
		waitForToast("已清除缓存！");
		// Confirming deletes the whole picture folder and closes the dialog.
		assertFalse(pictures.exists());
		assertFalse(confirm.isShowing());

		// update.xml names the installed version
		row(sca, 6);
		waitForToast("没有发现新版本");

		AppHost.server.setUpdateVersion("2.0");
		row(sca, 6);
		// The check runs asynchronously. The test polls until the latest dialog is showing and has
		// the new-version title, since the latest dialog may still be the earlier cache dialog.
		AppHost.waitFor("update dialog", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.dialog_frame_title) != null
						&& "发现新版本".equals(text(d.findViewById(R.id.dialog_frame_title)));
			}
		});
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("您的版本是V1.0\n最新版本是V2.0,是否更新?", text(offer.findViewById(R.id.dialog_msg_id)));
		offer.findViewById(R.id.dialog_ok_btn_id).performClick();
		// Accepting the update starts UpdateService.
		assertNotNull(AppHost.startedService(UpdateService.class));
	}

	@Test
	public void aCrashOpensSendLogWhichShowsTheLogAndHandsItToAMailApp() throws Exception {
		// With external storage mounted, the log screen shows the log path. Before any crash it
		// shows the missing-log message and hides the send button.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity none = Robolectric.buildActivity(SendLogActivity.class).setup().get();
		assertEquals("日志文件不存在", text(none, R.id.rizhilujin));
		assertFalse(shown(none, R.id.log_btn));

		// The handler turns a crash on any thread into a start of the log screen through the
		// application context.
		new UncaughtExceptionHandler(none).uncaughtException(new Thread("worker"), new IllegalStateException("boom"));
		Intent started = shadowOf(app()).getNextStartedActivity();
		assertEquals(SendLogActivity.class.getName(), started.getComponent().getClassName());
		Activity send = Robolectric.buildActivity(SendLogActivity.class, started).setup().get();
		File log = new File(Environment.getExternalStorageDirectory(), "unifigance/info/ASinfo.txt");
		assertEquals(log.getAbsolutePath(), text(send, R.id.rizhilujin));

		send.findViewById(R.id.log_btn).performClick();
		// The send button opens a chooser that wraps ACTION_SEND, with the log file as its stream
		// and a single recipient address.
		Intent chooser = shadowOf(send).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(Uri.fromFile(log), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		assertArrayEquals(new String[] { "mobileservice@support.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}
}
