package com.veldelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Service;

import com.veldelin.app.ApiClient;
import com.veldelin.app.AppContext;
import com.veldelin.app.AppException;
import com.veldelin.service.CoreService;
import com.veldelin.ui.domain.KnowledgeBaseInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the screens rest on: HTTP errors become AppException; the guest's local favourites; the core service. */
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
		String xml = ApiClient.http_get(app(), "http://stat.coursehub.example/client/android/OrgApp/update.xml");
		assertTrue(xml, xml.contains("<version>"));
		try {
			ApiClient.http_get(app(), "http://www.coursehub.example/no-such-page.do");
			fail("a 404 answer must throw");
		} catch (AppException expected) {
		}
	}

	@Test
	public void theCoreServiceRestartedWithoutAnIntentKeepsRunning() {
		CoreService core = Robolectric.buildService(CoreService.class).create().get();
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
		assertTrue(app.saveLocalCollection(course(1)));
		assertFalse(app.saveLocalCollection(course(1)));
		assertFalse(app.saveLocalCollectionContants(course(1)));
		assertTrue(app.saveLocalCollectionContants(course(2)));
		assertEquals(1, app.getLocalCollection().get(0).courseId);
		assertEquals("课程1", app.getLocalCollection().get(0).courseName);

		for (int i = 2; i <= AppContext.LOCAL_COLLECTION_MAX; i++) {
			assertFalse(app.getLocalCollectioSizeIsFull());
			app.saveLocalCollection(course(i));
		}
		assertTrue(app.getLocalCollectioSizeIsFull());
		app.clearLocalCollection();
		assertEquals(0, app.getLocalCollection().size());
	}
}
