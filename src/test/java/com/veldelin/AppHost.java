package com.veldelin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;

import coursesite.CourseSiteServer;

/** What the tests need around the app: the course-site stand-in, nested tab activities, waiting. */
final class AppHost {

	static CourseSiteServer server;

	private AppHost() {
	}

	/** Starts the course-site stand-in on port 80 (the hosts file points the app's host names here). */
	static void startServer() throws Exception {
		if (server == null) {
			// Started once; later calls reuse the running server.
			server = CourseSiteServer.start(80);
		}
	}

	static void stopServer() {
		if (server != null) {
			server.stop();
			// Cleared so the next startServer starts a fresh one.
			server = null;
		}
	}

	/**
	 * Lets MainActivityGroup start its tab activities: on SDK 35 the host's activity launch asks the
	 * SDK sandbox for a system context that Robolectric does not have; this turns that one check off.
	 */
	static void allowNestedActivities() throws Exception {
		Class<?> flags = Class.forName("com.android.sdksandbox.flags.Flags");
		final Class<?> featureFlags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
		Field field = flags.getDeclaredField("FEATURE_FLAGS");
		field.setAccessible(true);
		// The real flags are kept so every other flag answers as before.
		final Object real = field.get(null);
		field.set(null, Proxy.newProxyInstance(featureFlags.getClassLoader(), new Class<?>[] { featureFlags },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						// Only this one flag is forced false; all other calls pass through to the
						// real object.
						return method.getName().equals("sandboxActivitySdkBasedContext") ? Boolean.FALSE
								: method.invoke(real, args);
					}
				}));
	}

	/** The next intent that started a service of that class (others started before it are passed over), or null. */
	static Intent startedService(Class<?> service) {
		Intent intent;
		// Each call takes intents off the recorded queue, so those passed over before a match are
		// gone.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (intent.getComponent().getClassName().equals(service.getName())) {
				return intent;
			}
		}
		return null;
	}

	/** Runs the main looper until condition holds (the app's timers and threads run in real time). */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// The 20-second deadline is wall-clock time, since the app's threads run in real time.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			// idle runs the tasks already posted to the main looper; the sleep gives background
			// threads time.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One more idle runs what the step that met the condition posted.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
