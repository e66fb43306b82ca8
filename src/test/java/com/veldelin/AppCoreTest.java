/*
 * Checks core pieces under the screens: ApiClient.http_get against the course-site server,
 * CoreService's restart mode, the guest's local favourites list in AppContext, a screen built on
 * SimpleActivity, and the picture loaders' disk cache. The server is started once for the class.
 * The picture tests mark external storage as mounted and work on files in the cache directory,
 * named by the MD5 of the picture's URL.
 */
package com.veldelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Service;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.veldelin.app.ApiClient;
import com.veldelin.app.AppContext;
import com.veldelin.app.AppException;
import com.veldelin.service.CoreService;
import com.veldelin.ui.domain.KnowledgeBaseInfo;
import com.veldelin.ui.util.ImageLoader;
import com.veldelin.ui.util.MD5Util;
import com.veldelin.ui.util.SyncImageLoader;
import com.veldelin.ui.widget.SimpleActivity;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The rules the screens rest on: HTTP errors become AppException; the guest's local favourites; the
 * simple screen base; the picture cache; the core service.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCoreTest {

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

	@Test
	public void httpGetReadsTheBodyAndTurnsAnErrorAnswerIntoAppException() throws Exception {
		// A known URL returns its body as text; the update file is expected to contain a version
		// element.
		String xml = ApiClient.http_get(app(), "http://stat.coursehub.example/client/android/OrgApp/update.xml");
		assertTrue(xml, xml.contains("<version>"));
		try {
			// The server answers 404 for this page, and http_get must turn that into AppException
			// instead of returning the error body.
			ApiClient.http_get(app(), "http://www.coursehub.example/no-such-page.do");
			fail("a 404 answer must throw");
		} catch (AppException expected) {
		}
	}

	@Test
	public void theCoreServiceRestartedWithoutAnIntentKeepsRunning() {
		CoreService core = Robolectric.buildService(CoreService.class).create().get();
		// A null intent is what Android passes when it restarts a sticky service, so this call
		// must not fail on null and must return START_STICKY again.
		assertEquals(Service.START_STICKY, core.onStartCommand(null, 0, 1));
	}

	private static KnowledgeBaseInfo course(int id) {
		KnowledgeBaseInfo k = new KnowledgeBaseInfo();
		k.id = String.valueOf(id);
		k.title = "课程" + id;
		return k;
	}

	@Test
	public void localFavouritesKeepEachCourseOnceUpToTheCap() throws Exception {
		AppContext app = app();
		// The first save returns true and a repeat of the same id returns false, so each course is
		// kept once; the stored entry turns the string id "1" into courseId 1.
		assertTrue(app.saveLocalCollection(course(1)));
		assertFalse(app.saveLocalCollection(course(1)));
		assertFalse(app.isNotInLocalCollection(course(1)));
		assertTrue(app.isNotInLocalCollection(course(2)));
		assertEquals(1, app.getLocalCollection().get(0).courseId);
		assertEquals("课程1", app.getLocalCollection().get(0).courseName);

		// Course 1 is already saved, so the loop adds courses 2 through LOCAL_COLLECTION_MAX;
		// before each save the list is not yet full, and only after the last one, with exactly the
		// cap stored, does it report full.
		for (int i = 2; i <= AppContext.LOCAL_COLLECTION_MAX; i++) {
			assertFalse(app.getLocalCollectioSizeIsFull());
			app.saveLocalCollection(course(i));
		}
		assertTrue(app.getLocalCollectioSizeIsFull());
		app.clearLocalCollection();
		assertEquals(0, app.getLocalCollection().size());
	}

	/** A screen on the simple base: its content is a text. */
	public static class SimpleScreen extends SimpleActivity {
		/**
		 * Kept so the test can check that the content view made by getDetailView ended up on
		 * screen.
		 */
		View detail;

		@Override
		protected View getDetailView() {
			detail = new TextView(this);
			return detail;
		}
	}

	@Test
	public void aSimpleScreenShowsItsContentUnderTheBar() {
		SimpleScreen screen = Robolectric.buildActivity(SimpleScreen.class).setup().get();
		// isShown is true only if the view and all its parents are visible and attached to the
		// window.
		assertTrue(screen.detail.isShown());
	}

	@Test
	public void aCachedPictureIsReadWithoutKeepingItsFileOpen() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String url = "http://img1.coursehub-img.example/content/pic/course/fd.png";
		// The file is placed where the loaders look for this URL's cached copy, so they read it
		// from disk.
		File cached = new File(Environment.getExternalStorageDirectory() + "/unifigance/picture/" + MD5Util.getMD5(url));
		cached.getParentFile().mkdirs();
		Files.copy(new File("stubs/server/data/picture.png").toPath(), cached.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Counts the process's open file descriptors through /proc/self/fd, so the check works
		// only where that directory exists.
		int open = new File("/proc/self/fd").list().length;
		// 20 rounds make 40 loads; if each left its file open the count would rise by about 40,
		// and the check allows fewer than 10 extra for descriptors opened elsewhere.
		for (int i = 0; i < 20; i++) {
			ImageLoader.loadImageFromUrl(url);
			SyncImageLoader.loadImageFromUrl(url);
		}
		assertTrue(new File("/proc/self/fd").list().length < open + 10);
	}

	@Test
	public void aPictureCutOffPartWayIsNotKeptInTheCache() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Port 0 takes any free port; with a backlog of 1 on loopback this server takes just the
		// one connection the loader makes.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try (Socket s = server.accept()) {
					// one chunk of the picture, then the connection ends
					s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\n"
							+ "Transfer-Encoding: chunked\r\n\r\n4\r\npart\r\n").getBytes("UTF-8"));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
		String url = "http://127.0.0.1:" + server.getLocalPort() + "/cut.png";
		try {
			SyncImageLoader.loadImageFromUrl(url);
			fail("a cut-off picture must fail");
		} catch (IOException expected) {
		} finally {
			// Closed in finally so the port is freed even when the load does not throw.
			server.close();
		}
		// The failed download must leave no file under this URL's cache name, or a later load
		// would read the partial picture.
		assertFalse(new File(Environment.getExternalStorageDirectory() + "/unifigance/picture/" + MD5Util.getMD5(url)).exists());
	}
}
