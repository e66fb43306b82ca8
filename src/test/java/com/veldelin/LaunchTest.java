/*
 * Runs the app's launch path under Robolectric: the splash activity checks the server for an
 * update, then starts the guide on a first run or the main screen after that, and offers an update
 * when the server reports a newer version. launch() builds SplashAcitivity, waits for the next
 * activity the application starts and for the splash to finish. Update tests set the reported
 * version and its answer delay on AppHost.server, and an @After step clears both so the next test
 * sees no update. The accepted-update test starts UpdateService itself from the intent the app
 * sent and checks that the downloaded file matches the APK kept with the server data.
 */
package com.veldelin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.veldelin.service.UpdateService;
import com.veldelin.ui.activity.GuideActivity;
import com.veldelin.ui.activity.MainActivityGroup;
import com.veldelin.ui.activity.SplashAcitivity;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import www.ysedu.com.R;

/** Launch: splash, update check against the stand-in, then the guide or the main screen; the update offer. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@BeforeClass
	public static void startServer() throws Exception {
		AppHost.startServer();
	}

	@AfterClass
	public static void stopServer() {
		AppHost.stopServer();
	}

	@After
	public void noUpdate() {
		// Clears the update version and delay so the next test sees no update.
		AppHost.server.setUpdateVersion(null);
		AppHost.server.setUpdateDelay(0);
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void notFirstRun() {
		// Marks the app as already run, so launch goes to the main screen rather than the guide.
		app().getSharedPreferences("FirstIn", 0).edit().putBoolean("isFirstIn", false).commit();
	}

	/** Waits for the next activity the app starts. */
	private static Intent nextStartedActivity() throws Exception {
		AppHost.waitFor("the next screen", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The splash starts its next screen from the application, so the wait reads the
				// application's shadow, not the activity's.
				return shadowOf(app()).peekNextStartedActivity() != null;
			}
		});
		// Consumes the intent, so each launch reads only the screen that launch started.
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Starts the launcher activity and returns the screen it leads to. */
	private static Intent launch() throws Exception {
		final Activity splash = Robolectric.buildActivity(SplashAcitivity.class).setup().get();
		Intent next = nextStartedActivity();
		AppHost.waitFor("the splash screen to close", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The splash is expected to close itself once it has moved on.
				return splash.isFinishing();
			}
		});
		return next;
	}

	/** Starts the launcher activity and waits for the update dialog. */
	private static Dialog launchToUpdateDialog() throws Exception {
		// A reported version 9.9 is newer than the app, so the splash shows the update dialog.
		AppHost.server.setUpdateVersion("9.9");
		notFirstRun();
		Robolectric.buildActivity(SplashAcitivity.class).setup();
		AppHost.waitFor("the update dialog", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The dialog must be showing, not only created.
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		String msg = ((TextView) dialog.findViewById(R.id.dialog_msg_id)).getText().toString();
		// The dialog message includes the new version number, and a failure prints that message.
		assertTrue(msg, msg.contains("最新版本是V9.9"));
		return dialog;
	}

	@Test
	public void firstStartShowsTheGuideAndLaterStartsTheMainScreen() throws Exception {
		Intent first = launch();
		assertEquals(GuideActivity.class.getName(), first.getComponent().getClassName());
		assertTrue(first.getBooleanExtra(GuideActivity.EXTRA_FIRST_RUN, false));
		assertNull(ShadowDialog.getLatestDialog());

		// Nothing is changed between the two launches, so the main screen shows that the first run
		// was recorded.
		Intent next = launch();
		assertEquals(MainActivityGroup.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void anUpdateFoundAfterTheStartWentOnOffersNothing() throws Exception {
		AppHost.server.setUpdateVersion("9.9");
		// The update answer comes 7000 ms late, after the splash has already moved on.
		AppHost.server.setUpdateDelay(7000);
		notFirstRun();
		// Notes how much work StudyHelp has pending before the launch, so the wait below can tell
		// when the late answer is done.
		long busy = StudyHelp.pending();
		assertEquals(MainActivityGroup.class.getName(), launch().getComponent().getClassName());
		// No dialog is shown once the late answer has been handled, because the start already went
		// on.
		AppHost.waitFor("the late answer", () -> StudyHelp.pending() <= busy);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void withTheSiteDownTheAppStillStarts() throws Exception {
		notFirstRun();
		AppHost.stopServer();
		try {
			assertEquals(MainActivityGroup.class.getName(), launch().getComponent().getClassName());
		} finally {
			AppHost.startServer();
		}
	}

	@Test
	public void acceptedUpdateDownloadsTheApkAndOpensTheInstaller() throws Exception {
		launchToUpdateDialog().findViewById(R.id.dialog_ok_btn_id).performClick();
		// Accepting the update starts UpdateService with the intent read here.
		Intent service = AppHost.startedService(UpdateService.class);
		assertNotNull(service);

		// The test builds the service from the app's intent and starts it itself, with start id 1.
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		AppHost.waitFor("the installer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent next = shadowOf(app()).peekNextStartedActivity();
				return next != null && Intent.ACTION_VIEW.equals(next.getAction());
			}
		});
		Intent install = shadowOf(app()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer intent points to the downloaded file, which must match the APK kept with
		// the server data byte for byte.
		File apk = new File(install.getData().getPath());
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/app.apk").toPath()),
				Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void refusedUpdateGoesOnToTheMainScreen() throws Exception {
		launchToUpdateDialog().findViewById(R.id.dialog_cancel_btn_id).performClick();
		// Refusing starts no download service and goes on to the main screen.
		assertNull(AppHost.startedService(UpdateService.class));
		assertEquals(MainActivityGroup.class.getName(), nextStartedActivity().getComponent().getClassName());
	}
}
